/*
 * Contract producing encoded image bytes from a stream and file name.
 */
package com.ixrebex.capsa.io;

import java.io.IOException;
import java.io.InputStream;

public interface ImageResizeEncoder {
    public byte[] getEncodedImage(InputStream is, String filename) throws IOException;
}
