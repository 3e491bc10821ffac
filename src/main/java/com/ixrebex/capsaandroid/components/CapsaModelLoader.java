package com.ixrebex.capsaandroid.components;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaPath;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Glide stream loader that turns a CapsaPath model into an InputStream. Width and height are
 * ignored, so every requested size is decoded from the same stream.
 */
public class CapsaModelLoader implements StreamModelLoader<CapsaPath> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(CapsaPath model, int width, int height) {
        return new CapsaDataFetcher(model);
    }

    public static class CapsaDataFetcher implements DataFetcher<InputStream> {

        private CapsaPath capsaPath;
        private InputStream data;

        public CapsaDataFetcher(CapsaPath path) {
            this.capsaPath = path;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            // The stream is kept so that cleanup can close it once Glide has finished decoding.
            data = capsaOpenFileHelper(capsaPath);
            return data;
        }

        @Override
        public void cleanup() {
            // data stays null if loadData never ran or no attachment matched the name, so there is
            // nothing to close.
            if (data != null) {
                try {
                    data.close();
                } catch (IOException e) {
                    if (Log.isLoggable("CapsaDataFetcher", Log.VERBOSE)) {
                        Log.v("CapsaDataFetcher", "Failed to close data", e);
                    }
                }
            }
        }

        @Override
        public String getId() {

            // ToDo Note : Should be based on the content DateModified instead of the current time.
            // The id changes every minute, so cached thumbnails expire after that.
            int timeInMinutes = (int)(System.currentTimeMillis() / 1000 / 60);

            // The cache id is the whole minute count since the epoch plus the path, e.g.
            // "28000000_" + path. Loads of one path within the same minute share a cache entry.
            return String.valueOf(timeInMinutes) + "_" + capsaPath.toString();
        }

        @Override
        public void cancel() {
            // ToDo Note : This fetcher does not support cancellation.
        }

        private InputStream capsaOpenFileHelper(CapsaPath filePath) throws UnsupportedEncodingException {

            // If the capsaPath filename is not an attachment id lookup the attachment on the mainNote and perform the getFileInputStream.
            // Notes. If you pass an attachment id it will just be performed normally.

            InputStream is;
            CapsaPath subPath = filePath.getParent();
            String fileName = filePath.getName();

            // A name that is not a valid attachment name is taken as a display file name and
            // resolved through the note's attachment list.
            boolean thumb = CapsaPath.isValidAttachmentName(filePath.getName()) == false;

            // If it is a thumb-nail type, then this will look up the AttachmenID then do the 'getFileInputStream'
            // Ex. mainNote.0001  filename = myImage.bmp    attachmentUUID = tres5435451 then
            // this function calls inputStream = getFileInputStream(mainNote.tres5435451)
            if (thumb) {
                List<String> attachments = CapsaManager.getInstance().getAttachments(subPath, fileName);
                // With no match the fetcher returns a null stream instead of throwing.
                if (attachments.size() == 0) {
                    // No attachment found for this name.
                    is = null;
                } else {
                    // When several attachments share the name, only the first one is used.
                    CapsaPath thumb_path = new CapsaPath(subPath, attachments.get(0));
                    is = CapsaManager.getInstance().getFileSystem().getFileInputStream(thumb_path);
                }
            }
            // If it is a normal attached UUID lookup, then call 'getFileInputStream' normally.
            else {
                is = CapsaManager.getInstance().getFileSystem().getFileInputStream(filePath);
            }

            return is;
        }
    }

    /**
     * Each build returns a new loader that holds no state, so teardown has nothing to release.
     */
    public static class Factory implements ModelLoaderFactory<CapsaPath, InputStream> {

        @Override
        public ModelLoader<CapsaPath, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new CapsaModelLoader();
        }

        @Override
        public void teardown() {
            // Do nothing
        }

    }
}
