/*
 * Stand-in for the retired Dropbox Sync SDK (com.dropbox.sync.android). This file: an open file of
 * the synced file system (see DbxFileSystem). Reads and writes go straight to the file kept on
 * this machine; text is UTF-8. Closing a file that was written tells the file system's sync
 * status listeners. Closing also closes any stream still open from this file.
 */
package com.dropbox.sync.android;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class DbxFile {

    private final DbxFileSystem fileSystem;
    private final DbxPath path;
    private final File file;
    private final List<Closeable> streams = new ArrayList<>();
    private boolean closed;
    private boolean written;

    DbxFile(DbxFileSystem fileSystem, DbxPath path, File file) {
        this.fileSystem = fileSystem;
        this.path = path;
        this.file = file;
    }

    /** The whole content, read as UTF-8 text. */
    public String readString() throws IOException {
        checkOpen();
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Replaces the whole content with text, written as UTF-8. */
    public void writeString(String text) throws IOException {
        checkOpen();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        synchronized (this) {
            written = true;
        }
        Files.write(file.toPath(), bytes);
    }

    /** A stream over the content. */
    public FileInputStream getReadStream() throws IOException {
        checkOpen();
        FileInputStream in = new FileInputStream(file);
        track(in);
        return in;
    }

    /** A stream that replaces the content (the file is emptied first). */
    public FileOutputStream getWriteStream() throws IOException {
        checkOpen();
        FileOutputStream out = new FileOutputStream(file);
        synchronized (this) {
            written = true;
        }
        track(out);
        return out;
    }

    /** Closes the file; calling it again does nothing. */
    public void close() {
        List<Closeable> open;
        boolean changed;
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            open = new ArrayList<>(streams);
            streams.clear();
            changed = written;
        }
        for (Closeable stream : open) {
            try {
                stream.close();
            } catch (IOException ignored) {
                // The stream was already closed or is broken; the file is closed either way.
            }
        }
        if (changed) {
            fileSystem.fileWritten();
        }
    }

    @Override
    public String toString() {
        return "DbxFile{" + path + "}";
    }

    private synchronized void track(Closeable stream) {
        streams.add(stream);
    }

    private void checkOpen() throws DbxException {
        synchronized (this) {
            if (closed) {
                throw new DbxException("file is closed: " + path);
            }
        }
        fileSystem.checkUsable();
    }
}
