package com.ixrebex.capsaandroid.sync;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixrebex.capsa.io.ImageResizeEncoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shrinks attachment images for notes rendered to a single HTML file (the provider's .html form),
 * where CapsaManager.renderNote inlines each image as "data:image/<extension>;base64,...".
 *
 * Images up to MAX_WIDTH pixels wide are returned as they are. Wider ones are scaled down to
 * MAX_WIDTH with their aspect kept and encoded again in the format their extension names (PNG for
 * "png", JPEG otherwise), so the MIME type core writes still matches the bytes. Data that cannot
 * be decoded as an image gives null, and core then keeps the original src.
 */
public class AndroidImageResizeEncoder implements ImageResizeEncoder {

    private static final int MAX_WIDTH = 1024;
    private static final int JPEG_QUALITY = 85;

    /**
     * The stream is read to its end and closed. filename may be a file name or, as core passes
     * it, just the extension ("png").
     */
    @Override
    public byte[] getEncodedImage(InputStream is, String filename) throws IOException {
        byte[] original;
        try {
            original = readAll(is);
        } finally {
            is.close();
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(original, 0, original.length, bounds);

        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        if (bounds.outWidth <= MAX_WIDTH) {
            return original;
        }

        // Power-of-two subsampling that keeps the width at or above MAX_WIDTH, e.g. 4000 px
        // decodes at 2000 px (sample 2); the exact size is reached by scaling afterwards.
        BitmapFactory.Options decode = new BitmapFactory.Options();
        decode.inSampleSize = 1;
        while (bounds.outWidth / (decode.inSampleSize * 2) >= MAX_WIDTH) {
            decode.inSampleSize *= 2;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(original, 0, original.length, decode);
        if (bitmap == null) {
            return null;
        }

        if (bitmap.getWidth() > MAX_WIDTH) {
            int height = Math.max(1, Math.round((float) bitmap.getHeight() * MAX_WIDTH / bitmap.getWidth()));
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, MAX_WIDTH, height, true);
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }

        Bitmap.CompressFormat format = "png".equalsIgnoreCase(getExtension(filename))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        boolean encoded = bitmap.compress(format, JPEG_QUALITY, out);
        bitmap.recycle();

        return encoded ? out.toByteArray() : null;
    }

    private static String getExtension(String filename) {
        if (filename == null) {
            return "";
        }
        int dot = filename.lastIndexOf('.');
        return dot >= 0 ? filename.substring(dot + 1) : filename;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8 * 1024];
        int count;
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
