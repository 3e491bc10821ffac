/*
 * Serves note text, rendered HTML, attachment files and note thumbnails to other apps as read-only
 * streams. CapsaUriMatcher sorts each URI into a code from its first and last path segments.
 * getType and getStreamTypes report MIME types from that code. openFile turns the URI into a
 * CapsaPath, checks that it exists, opens an InputStream for the code and hands the data back
 * through a pipe that a TransferThread fills. Query, insert, update and delete change nothing, and
 * onCreate sets up the CapsaManager singleton before any request is served.
 */
package com.ixrebex.capsaandroid.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.sync.AndroidImageResizeEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * ************WARNING : TO BE USED FROM ANOTHER APPS ONLY************************
 * CapsaContentProvider helps in accessing the notes and its attachments.
 * it is used from other applications to access the notes content
 * the notes and attachments are accessible from Uris like:
 *      content://com.ixrebex.capsaandroid.lite.provider/notes/
 *      content://com.ixrebex.capsaandroid.lite.provider/attachments/
 * the content provider constructs a path from the URI and uses that path to find
 * the notes or attachments. Then provides the content
 *
 */
public class CapsaContentProvider extends ContentProvider {

    /**
     * One stateless matcher is shared by getType, getStreamTypes and openFile, so all three sort a
     * URI the same way.
     */
    private static final CapsaUriMatcher URI_MATCHER = new CapsaUriMatcher();

    /**
     * Sorts a URI only by its first segment (notes, attachments or thumb) and its last one; the
     * segments in between do not change the code.
     */
    private static class CapsaUriMatcher {
        /**
         * Determines the operation corresponding to a given content URI.
         *
         * @param uri Uri to be checked
         * @return the operation ID , 1 = /notes/folder , 2 = /notes/file , 3 = /notes/file.html
         * 4 = /attachments/file , 5 = /attachments/folder , 6 = /attachments/.../attachment (full path)
         * 7 = /thumb/file ,  -1 = unknown
         */
        public int match(Uri uri) {
            int opId = -1; //unknown operation
            String lastPathParameter = uri.getLastPathSegment();
            // A URI with no path has no last segment and is unknown; otherwise the path has at
            // least one segment, so segments.get(0) below is in range.
            if (lastPathParameter == null)
                return opId;

            // if path contains /notes  we are refering to notes
            List<String> segments = uri.getPathSegments();
            if (segments.get(0).equals("notes")) { //we are refering to the notes
                // The checks run in order and the first match wins: a last segment that passes
                // both the folder-name and the note-name test is reported as a folder (1), not as
                // a note (2).
                if (CapsaPath.isValidCapsaName(lastPathParameter)) {
                    return 1;
                }
                if (CapsaPath.isValidNoteFileName(lastPathParameter)) {
                    return 2;
                }
                // Example: notes/note1.html splits into note1 and html, which gives code 3 when
                // note1 passes isValidCapsaName; any other extension falls through to -1.
                String fileNameNoExt = CapsaPath.getFileNameNoExtension(lastPathParameter);
                String ext = CapsaPath.getFileExtension(lastPathParameter);
                if (CapsaPath.isValidCapsaName(fileNameNoExt) && ext.equals("html"))
                    return 3;
            } else {
                if (segments.get(0).equals("attachments")) { //we are refering to the attachments
                    // Under attachments a folder name gives 5, a note file name gives 4 and an
                    // attachment name gives 6; getType treats 4 as a directory.
                    if (CapsaPath.isValidCapsaName(lastPathParameter)) {
                        return 5;
                    }
                    if (CapsaPath.isValidNoteFileName(lastPathParameter))
                        return 4;
                    if (CapsaPath.isValidAttachmentName(lastPathParameter))
                        return 6;
                } else {
                    if (segments.get(0).equals("thumb")) {
                        if (CapsaPath.isValidNoteFileName(lastPathParameter))
                            return 7;
                    }
                }
            }

            return opId;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The provider is read-only: delete, insert and update change nothing and report no rows
        // or Uri.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        String mime_type;
        // Codes 1, 4 and 5 get directory types; codes 2, 3, 6 and 7 get item types.
        switch (URI_MATCHER.match(uri)) {
            case 1: //folder
                mime_type = "vnd.android.cursor.dir/com.ixrebex.capsa_notes";
                break;
            case 2:
                mime_type = "vnd.android.cursor.item/com.ixrebex.capsa_notes";
                break;
            case 3:
                mime_type = "vnd.android.cursor.item/com.ixrebex.capsa_notes";
                break;
            case 4:
                mime_type = "vnd.android.cursor.dir/com.ixrebex.capsa_attachments";
                break;
            case 5: //folder
                mime_type = "vnd.android.cursor.dir/com.ixrebex.capsa_attachments";
                break;
            case 6:
                mime_type = "vnd.android.cursor.item/com.ixrebex.capsa_attachments";
                break;
            case 7: //this is the thumbnail
                mime_type = "vnd.android.cursor.item/com.ixrebex.capsa_attachments";
                break;
            default: //error
                // An unknown URI (-1) fails here instead of returning null.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }
        return mime_type;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        String[] mime_type;
        // mimeTypeFilter is not applied: the full list for the code is returned, and the image
        // codes list both PNG and JPEG without looking at the file.
        switch (URI_MATCHER.match(uri)) {
            case 2:
                mime_type = new String[]{"text/plain"};
                break;
            case 3:
                mime_type = new String[]{"text/html"};
                break;
            case 6:
                mime_type = new String[]{"image/png", "image/jpeg"};
                break;
            case 7:
                mime_type = new String[]{"image/png", "image/jpeg"};
                break;
            default: // folders, attachment lists and unknown forms have no stream
                mime_type = null;
        }
        return mime_type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        // A provider can be created before any other component of the app runs, so the
        // CapsaManager singleton is set up here from the stored data manager unless it is already
        // set up.
        AppPreferences appPreferences = new AppPreferences(getContext());
        if (!CapsaManager.isInitialized())
            CapsaManager.initialize(appPreferences.getDataManager());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No cursor is offered; other apps read content only through openFile.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int op = URI_MATCHER.match(uri);
        // Only the stream codes 2, 3, 6 and 7 can be opened; codes 1, 4 and 5 and an unknown URI
        // (-1) are refused.
        if ((op != 2) &&
                (op != 3) &&
                (op != 6) &&
                (op != 7)) {
            throw new FileNotFoundException("Multiple items at " + uri);
        }
        // For an HTML URI the built path names the .md note, so the existence check below tests
        // the markdown file.
        CapsaPath cp = createCapsaPath(uri);
        if (cp == null)
            throw new FileNotFoundException("File not found at " + uri);
        if (!CapsaManager.getInstance().getFileSystem().exists(cp))
            throw new FileNotFoundException("File not found at " + uri);
        InputStream is;

        // Each failure becomes a FileNotFoundException, the one checked exception openFile
        // declares, so callers see a single error type.
        try {
            is = capsaOpenFileHelper(op, cp);
            if (is == null)
                throw new FileNotFoundException("InputStream null: File not found at " + uri);
        } catch (UnsupportedEncodingException e) {
            throw new FileNotFoundException("File bad encoded " + uri);
        }
        return getParcelFromInputStream(is, mode);
    }

    /**
     * The path is split into parent folder and file name because the note and attachment lookups
     * take them separately; any code other than 2, 3, 6 or 7 returns null, which openFile reports
     * as not found.
     */
    private InputStream capsaOpenFileHelper(int matchType, CapsaPath filePath) throws UnsupportedEncodingException {
        InputStream is = null;
        CapsaPath subPath = filePath.getParent();
        String fileName = filePath.getName();
        switch (matchType) {
            case 2://notes except html
                CapsaNote cnMD = CapsaManager.getInstance().getNote(subPath, fileName);
                // The note's output text is sent as UTF-8 bytes; getBytes declares
                // UnsupportedEncodingException, although UTF-8 is always supported.
                String content = cnMD.getOutput();
                is = new ByteArrayInputStream(content.getBytes("UTF-8"));
                break;
            case 3:
                CapsaNote cnHTML = CapsaManager.getInstance().getNote(subPath, fileName);
                // Code 3 renders the note to HTML instead of returning its text.
                String contentHTML = CapsaManager.getInstance().renderNote(cnHTML, new AndroidImageResizeEncoder());
                is = new ByteArrayInputStream(contentHTML.getBytes("UTF-8"));
                break;
            case 6: //full path attachments
                is = CapsaManager.getInstance().getFileSystem().getFileInputStream(filePath);
                break;
            case 7://thumbnail of a note: its first attachment or an empty picture
                List<String> attachments = CapsaManager.getInstance().getAttachments(subPath, fileName);
                // With no attachments, a 1x1 ARGB_8888 bitmap is encoded to PNG in memory so the
                // caller still gets an image; PNG is lossless, so the quality value 0 is ignored.
                if (attachments.size() == 0) {
                    //create an empty picture to return
                    Bitmap.Config conf = Bitmap.Config.ARGB_8888;
                    Bitmap bmp = Bitmap.createBitmap(1, 1, conf);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 0, bos);
                    byte[] bitmapdata = bos.toByteArray();
                    is = new ByteArrayInputStream(bitmapdata);
                } else { //read the first picture
                    // The thumbnail is the first attachment in the returned list, resolved inside
                    // the note's own folder.
                    CapsaPath thumb_path = new CapsaPath(subPath, attachments.get(0));
                    is = CapsaManager.getInstance().getFileSystem().getFileInputStream(thumb_path);
                }
                break;
        }
        return is;
    }

    // Streams the content through a pipe read by the caller
    private synchronized ParcelFileDescriptor getParcelFromInputStream(InputStream in, String mode) throws FileNotFoundException {
        ParcelFileDescriptor[] pipe;
        try {
            // The caller gets the read end pipe[0] at once while a TransferThread fills the write
            // end. AutoCloseOutputStream closes pipe[1] when the thread closes its stream, and the
            // reader then sees end of file. synchronized covers only creating the pipe and
            // starting the thread, not the copy itself.
            pipe = ParcelFileDescriptor.createPipe();
            new TransferThread(in, new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])).start();
        } catch (IOException e) {
            Log.e(this.getClass().getSimpleName(), "Exception opening pipe", e);
            // An IOException from createPipe is logged and rethrown as FileNotFoundException.
            throw new FileNotFoundException("Could not open pipe");
        }
        return (pipe[0]);
    }

    /**
     * Copies one InputStream to one OutputStream on its own thread, so openFile can return before
     * the content has been read.
     */
    static class TransferThread extends Thread {
        InputStream in;
        OutputStream out;

        TransferThread(InputStream in, OutputStream out) {
            this.in = in;
            this.out = out;
        }

        @Override
        public void run() {
            byte[] buf = new byte[8192];
            int len;
            try {
                // Copies in chunks of up to 8192 bytes until read returns -1. An IOException, such
                // as a write after the reader closed its end, stops the copy and is only logged,
                // so the reader just sees the stream end early.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (IOException e) {
                Log.e(this.getClass().getSimpleName(), "Exception transferring file", e);
            } finally {
                // Both are closed also when the reader went away early, so neither the source nor
                // the write end of the pipe stays open.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Validates the Uri searching for notes or attachments.
     * It creates a CapsaPath from the Uri to give access to the file
     * @param uri
     * @return CapsaPath of the file
     */
    private CapsaPath createCapsaPath(Uri uri) {
        CapsaPath cp;
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 0)
            return null;
        // The first segment only selects the tree and is then dropped; the rest become the path.
        // Example: notes/test/folder/note1.html gives /test/folder/note1.md, and a URI made of
        // only notes, attachments or thumb gives ROOT.
        if (segments.get(0).equals("notes") || segments.get(0).equals("attachments") || segments.get(0).equals("thumb")) {
            if (segments.size() == 1)
                cp = CapsaPath.ROOT;
            else{
                StringBuilder csbSubfolderPath = new StringBuilder();
                for (int i=1;i<segments.size();i++) {
                    String currentPathPart = segments.get(i);
                    // A segment that is empty, is . or .., or holds a slash or NUL makes the whole
                    // URI unresolvable, and openFile reports it as not found.
                    if (!isPlainPathSegment(currentPathPart))
                        return null;
                    csbSubfolderPath.append("/");
                    // an html request maps to the markdown note
                    if (i == (segments.size()-1) && CapsaPath.getFileExtension(currentPathPart).equals("html")){
                        currentPathPart = CapsaPath.getFileNameNoExtension(currentPathPart)+".md";
                    }
                    csbSubfolderPath.append(currentPathPart);
                }

                cp = new CapsaPath(csbSubfolderPath.toString());
            }
        } else {
            cp = null;
        }
        return cp;
    }

    /**
     * Accepts a segment only if it names exactly one entry, so no segment can refer to the current
     * or parent folder or add further levels.
     */
    private static boolean isPlainPathSegment(String segment) {
        return segment != null
                && segment.length() > 0
                && !segment.equals(".")
                && !segment.equals("..")
                && segment.indexOf('/') < 0
                && segment.indexOf('\0') < 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // As with delete, nothing is written and 0 rows are reported.
        return 0;
    }
}
