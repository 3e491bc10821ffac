package com.ixrebex.capsaandroid.helpers;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream that can be rewound to a saved position, so one stream can be read twice: first
 * for an image's bounds, then for its pixels.
 *
 * savePosition returns a token for the current position; reset(token) goes back to it as long as
 * no more than the given read limit was read since. Only the last saved position is kept.
 *
 * markSupported stays false on purpose: a reader that used mark/reset itself (BitmapFactory on
 * some versions) would otherwise replace the saved position.
 */
public class MarkableInputStream extends InputStream {

    private final InputStream in;

    // Bytes read (or skipped) through this stream so far.
    private long position = 0;

    private long savedPosition = -1;
    private long savedLimit = -1;

    public MarkableInputStream(InputStream in) {
        // The wrapped stream does the buffering, so it must support mark/reset.
        if (!in.markSupported()) {
            in = new BufferedInputStream(in);
        }
        this.in = in;
    }

    /**
     * Saves the current position. Up to readLimit bytes may be read before reset(token) stops
     * working.
     */
    public long savePosition(int readLimit) {
        in.mark(readLimit);
        savedPosition = position;
        savedLimit = position + readLimit;
        return position;
    }

    /**
     * Goes back to the position savePosition returned as token. Throws if that is not the last
     * saved position, or if more than its read limit has been read since.
     */
    public void reset(long token) throws IOException {
        if (token != savedPosition || position > savedLimit) {
            throw new IOException("Cannot reset to position " + token + " (saved " + savedPosition
                    + ", limit " + savedLimit + ", now at " + position + ")");
        }
        in.reset();
        position = token;
    }

    @Override
    public int read() throws IOException {
        int b = in.read();
        if (b != -1) {
            position++;
        }
        return b;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int count = in.read(buffer, offset, length);
        if (count > 0) {
            position += count;
        }
        return count;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        long skipped = in.skip(byteCount);
        if (skipped > 0) {
            position += skipped;
        }
        return skipped;
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
    }
}
