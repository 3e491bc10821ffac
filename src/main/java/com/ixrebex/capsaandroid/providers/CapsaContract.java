package com.ixrebex.capsaandroid.providers;

import android.net.Uri;
import android.provider.BaseColumns;

import com.ixrebex.capsa.io.CapsaPath;

/**
 * A central source of references for CapsaContentProvider.
 * In this app it effectively is the URI to use from other applications to access the notes:
 * <p/>
 * Sample note1.md
 * is in URI: content://com.ixrebex.capsaandroid.lite.provider/notes/note1.md
 * Sample note2.md is in folder test/folder
 * is in URI: content://com.ixrebex.capsaandroid.lite.provider/notes/test/folder/note2.md
 * <p/>
 * The HTML version of note1.md
 * is in URI: content://com.ixrebex.capsaandroid.lite.provider/notes/note1.html
 * <p/>
 * Attachments are found under /attachments/ and a note's thumbnail under /thumb/.
 * <p/>
 * This class contains the Uris and paths for the Content Provider.
 */
public class CapsaContract {
    /**
     * Root of every URI the provider serves.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.ixrebex.capsaandroid.lite.provider");

    /**
     * Notes columns from which data can be retrieved.
     */
    public static final class Notes implements BaseColumns {

        public static final Uri CONTENT_URI = Uri.withAppendedPath(CapsaContract.CONTENT_URI, "notes");

        /**
         * Returns a Uri of the form content://com.ixrebex.capsaandroid.lite.provider/notes/path
         *
         * @param path of the note
         * @return Uri the CapsaNote/CapsaNoteData
         */
        public static final Uri CONTENT_URI_PATH(CapsaPath path) {
            // substring(1) drops the path's leading slash, e.g. /test/folder/note2.md appends
            // test/folder/note2.md.
            return Uri.withAppendedPath(CONTENT_URI, path.toString().substring(1));
        }

        /**
         * Returns a HTML Uri of the form content://com.ixrebex.capsaandroid.lite.provider/notes/path/note.html from CapsaPath
         *
         * @param path of the note
         * @return Uri the CapsaNote/CapsaNoteData
         */
        public static final Uri CONTENT_HTML_URI_PATH(CapsaPath path) {
            // Swaps the extension for html, e.g. /test/note1.md gives notes/test/note1.html; the
            // provider maps that back to the md file.
            String fileName = path.getName();
            String fileNameNoExt = CapsaPath.getFileNameNoExtension(fileName);
            CapsaPath fullPath = new CapsaPath(path.getParent(), fileNameNoExt);
            return Uri.withAppendedPath(CONTENT_URI, fullPath.toString().substring(1) + ".html");
        }
    }
}
