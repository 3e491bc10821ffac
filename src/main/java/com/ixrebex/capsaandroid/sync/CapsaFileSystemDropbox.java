/*
 * Adapts the Dropbox Sync file system to the CapsaFileSystem interface and roots every CapsaPath
 * under a fixed base folder. Each operation turns its CapsaPath into a DbxPath through getDbxPath
 * and calls the matching DbxFileSystem method. A caught exception is printed and replaced by a
 * neutral result such as false, 0, null or an empty list, so callers see a value rather than an
 * exception. The file system counts as ready once it has finished its first sync; registerListener
 * reports that moment once, and unRegisterReadyListener detaches the listener. The inner stream
 * classes keep a DbxFile open until their close is called.
 */
package com.ixrebex.capsaandroid.sync;

import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFile;
import com.dropbox.sync.android.DbxFileInfo;
import com.dropbox.sync.android.DbxFileSystem;
import com.dropbox.sync.android.DbxPath;
import com.ixrebex.capsa.io.CapsaFileSystem;
import com.ixrebex.capsa.io.CapsaPath;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CapsaFileSystemDropbox extends CapsaFileSystem {

    private DbxFileSystem syncFileSystem;
    /**
     * Root folder that every CapsaPath is resolved under, and the prefix stripped from listed
     * entries; equals compares its string form.
     */
    private DbxPath basePath;
    /**
     * Listener added by registerListener, kept so it can be removed when it is replaced or
     * unregistered; null when none is attached.
     */
    private DbxFileSystem.SyncStatusListener statusListener;

    public CapsaFileSystemDropbox(DbxFileSystem syncFileSystem, DbxPath basePath) {
        this.syncFileSystem = syncFileSystem;
        this.basePath = basePath;
    }

    @Override
    public boolean exists(CapsaPath path){
        DbxPath dbxPath = getDbxPath(path);

        boolean result;
        try {
            // A failed query is reported as not existing, so the caller cannot tell an error from
            // a missing path.
            result = syncFileSystem.exists(dbxPath);
        } catch (DbxException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean isFolder(CapsaPath path) {
        DbxPath dbxPath = getDbxPath(path);

        boolean result;
        try {
            result = syncFileSystem.isFolder(dbxPath);
        } catch (DbxException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean isFile(CapsaPath path) {
        DbxPath dbxPath = getDbxPath(path);

        boolean result;
        try {
            result = syncFileSystem.isFile(dbxPath);
        } catch (DbxException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean createFile(CapsaPath path) {
        DbxPath dbxPath = getDbxPath(path);

        boolean result;
        DbxFile dbxFile = null;
        try {
            // create makes the file, and the handle is closed at once because only the file's
            // presence is wanted here.
            dbxFile = syncFileSystem.create(dbxPath);
            result = dbxFile != null;
            dbxFile.close();
        } catch (DbxException e) {
            result = false;
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public boolean createFolder(CapsaPath path) {
        DbxPath dbxPath = getDbxPath(path);

        boolean result;
        try {
            // Success means createFolder returned without throwing.
            syncFileSystem.createFolder(dbxPath);
            result = true;
        } catch (DbxException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean delete(CapsaPath path) {
        DbxPath dbxPath = getDbxPath(path);

        boolean result;
        try {
            syncFileSystem.delete(dbxPath);
            result = true;
        } catch (DbxException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean move(CapsaPath oldPath, CapsaPath newPath) {
        DbxPath oldDbxPath = getDbxPath(oldPath);
        DbxPath newDbxPath = getDbxPath(newPath);

        boolean result;
        try {
            syncFileSystem.move(oldDbxPath, newDbxPath);
            result = true;
        } catch (DbxException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public synchronized List<CapsaPath> listFolder(CapsaPath path) {
        DbxPath dbxPath = getDbxPath(path);

        // If listing throws a DbxException, the method returns this empty list rather than null.
        List<CapsaPath> result = new ArrayList<>();
        try {
            List<DbxFileInfo> files = syncFileSystem.listFolder(dbxPath);

            for (DbxFileInfo fileInfo : files) {
                // Cuts basePath's string form off the entry's full path: with base "/Capsa" and
                // entry "/Capsa/notes.txt", relPath is "/notes.txt", which getDbxPath maps back to
                // the same entry.
                String relPath = fileInfo.path.toString().substring(basePath.toString().length(), fileInfo.path.toString().length());
                // Entries whose relative form CapsaPath rejects are skipped instead of failing the
                // whole listing.
                if (CapsaPath.isValid(relPath)) {
                    CapsaPath newPath = new CapsaPath(relPath);
                    result.add(newPath);
                }
            }
        } catch (DbxException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public InputStream getFileInputStream(CapsaPath path) {
        // Returns null when the file cannot be opened or its stream cannot be obtained, so callers
        // must check before reading.
        CapsaInputStreamDropbox inputStream = null;
        try {
            inputStream = new CapsaInputStreamDropbox(path);
        } catch (DbxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    @Override
    public OutputStream getFileOutputStream(CapsaPath path) {
        // Null on failure, as with the input stream.
        CapsaOutputStreamDropbox outputStream = null;
        try {
            outputStream = new CapsaOutputStreamDropbox(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return outputStream;
    }

    @Override
    public synchronized String readStringContent(CapsaPath path) {
        DbxPath dbxPath = getDbxPath(path);

        // Starts as the empty string but becomes null on any failure, so null means an error while
        // "" is a readable empty file.
        String content = "";
        DbxFile file = null;
        try {
            file = syncFileSystem.open(dbxPath);
            // The inner finally closes the DbxFile even when reading throws, before the outer
            // catch turns the failure into null.
            try {
                content = file.readString();
            } finally {
                file.close();
            }
        } catch (DbxException e) {
            e.printStackTrace();
            content = null;
        } catch (IOException e) {
            e.printStackTrace();
            content = null;
        }

        return content;
    }

    @Override
    public synchronized void writeStringContent(CapsaPath path, String string) {
        DbxPath dbxPath = getDbxPath(path);

        DbxFile file = null;
        try {
            // Uses open rather than create on the path; errors are only printed, so the caller
            // gets no signal that a write failed.
            file = syncFileSystem.open(dbxPath);
            try {
                file.writeString(string);
            } finally {
                file.close();
            }
        } catch (DbxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public long getLastModified(CapsaPath path) {
        DbxPath dbxPath = getDbxPath(path);

        long result;
        try {
            DbxFileInfo info = syncFileSystem.getFileInfo(dbxPath);
            // The value is milliseconds since the epoch. It is 0 when the file info cannot be
            // read or there is none, as for a path that does not exist.
            result = info == null ? 0 : info.modifiedTime.getTime();
        } catch (DbxException e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the linked accounts have the same user name and the base paths have the same
        // string form; the account info is fetched again on each call.
        if (o instanceof CapsaFileSystemDropbox) {
            CapsaFileSystemDropbox other = (CapsaFileSystemDropbox) o;
            String currUName = this.syncFileSystem.getAccount().getAccountInfo().userName;
            String otherUName = other.syncFileSystem.getAccount().getAccountInfo().userName;
            return currUName.equals(otherUName) && this.basePath.toString().equals(other.basePath.toString());
        }
        return false;
    }

    //region Private Methods

    private DbxPath getDbxPath(CapsaPath path) {
        String pathString = path.toString();
        // One leading slash is removed so the rest is taken as a child relative to basePath:
        // "/notes.txt" becomes "notes.txt" under the base.
        if (pathString.startsWith("/")) {
            pathString = pathString.substring(1);
        }
        return new DbxPath(basePath, pathString);
    }

    //endregion

    //region CapsaFileSystem Methods

    @Override
    public boolean ready() {
        boolean result;
        try {
            // Ready means the first sync has completed; an error counts as not ready.
            result = syncFileSystem.hasSynced();
        } catch (DbxException e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void registerListener(final FileSystemReadyListener listener) {
        // The previous listener is removed first, so this object has at most one listener attached
        // at a time.
        if (this.statusListener != null) {
            syncFileSystem.removeSyncStatusListener(statusListener);
        }
        this.statusListener = new DbxFileSystem.SyncStatusListener() {
            // Per-registration flag: onReady fires on the first status change at which hasSynced
            // is true, and never again for this listener; a new registration starts over at false.
            private boolean ready = false;

            @Override
            public void onSyncStatusChange(DbxFileSystem dbxFileSystem) {
                try {
                    if (!ready && dbxFileSystem.hasSynced()) {
                        listener.onReady();
                        ready = true;
                    }
                } catch (DbxException e) {
                    e.printStackTrace();
                }
            }
        };
        syncFileSystem.addSyncStatusListener(this.statusListener);
    }

    @Override
    public void unRegisterReadyListener() {
        // Does nothing when no listener is registered; clearing the field lets a later
        // registerListener skip the removal.
        if (this.statusListener != null) {
            syncFileSystem.removeSyncStatusListener(this.statusListener);
            this.statusListener = null;
        }
    }

    //endregion

    //region InputStream

    public class CapsaInputStreamDropbox extends InputStream {
        DbxFile file;
        FileInputStream stream;

        /**
         * Opens the Dropbox file and reads through its read stream; the DbxFile stays open until
         * close.
         */
        public CapsaInputStreamDropbox(CapsaPath path) throws DbxException, IOException {
            super();
            file = syncFileSystem.open(getDbxPath(path));
            try {
                stream = file.getReadStream();
            } catch (IOException e) {
                // The caller gets no stream to close, so the opened file is closed here.
                file.close();
                throw e;
            }
        }

        @Override
        public int read() throws IOException {
            // Only the single-byte read is overridden, so InputStream's default array reads call
            // it once per byte.
            return stream.read();
        }

        @Override
        public void close() throws IOException {
            super.close();
            // The stream is closed before the DbxFile that supplied it.
            stream.close();
            file.close();
        }
    }

    //endregion

    //region OutputStream

    public class CapsaOutputStreamDropbox extends OutputStream {
        DbxFile file;
        FileOutputStream stream;

        /**
         * Opens the file for writing; all three write forms pass straight through to the file's
         * write stream.
         */
        public CapsaOutputStreamDropbox(CapsaPath path) throws IOException {
            super();
            file = syncFileSystem.open(getDbxPath(path));
            try {
                stream = file.getWriteStream();
            } catch (IOException e) {
                // The caller gets no stream to close, so the opened file is closed here.
                file.close();
                throw e;
            }
        }

        @Override
        public void write(int oneByte) throws IOException {
            stream.write(oneByte);
        }

        @Override
        public void write(byte[] buffer) throws IOException {
            stream.write(buffer);
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            stream.write(buffer, offset, count);
        }

        @Override
        public void close() throws IOException {
            super.close();
            // The stream is closed before the DbxFile that supplied it, as in the input stream.
            stream.close();
            file.close();
        }
    }

    //endregion
}
