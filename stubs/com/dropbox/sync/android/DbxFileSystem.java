/*
 * Stand-in for the retired Dropbox Sync SDK (com.dropbox.sync.android). This file: the synced file
 * system of an account. The Dropbox servers can't be had, so this is a small working replacement
 * that keeps the account's files in a folder on this machine (see DbxAccountManager for which
 * folder) and does the real work there: a DbxPath "/a/b.md" is the file <folder>/a/b.md.
 *
 * Sync, as the callers see it:
 * - The first sync (making sure the account's folder exists) runs when the file system is made,
 *   so hasSynced() is true from then on. Should the folder not be creatable, hasSynced() tries
 *   again on every call and, once it succeeds, tells the listeners.
 * - Every change (create, createFolder, delete, move, and closing a DbxFile that was written) is
 *   stored at once, and then every registered SyncStatusListener is told through
 *   onSyncStatusChange(this), on the thread that made the change.
 * - After the account is unlinked every method throws DbxException.Unauthorized.
 * Names are compared case-sensitively, as the folder on this machine does.
 */
package com.dropbox.sync.android;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DbxFileSystem {

    private static final String TAG = "DbxFileSystem";

    /** Told whenever the sync status of the file system changes. */
    public interface SyncStatusListener {
        void onSyncStatusChange(DbxFileSystem fs);
    }

    private final DbxAccount account;
    private final File root;
    private final Object lock = new Object();
    private final List<SyncStatusListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean synced;
    private volatile boolean shutDown;

    DbxFileSystem(DbxAccount account, File root) {
        this.account = account;
        this.root = root;
        firstSync();
    }

    /** The file system of a linked account; the same object on every call for that account. */
    public static DbxFileSystem forAccount(DbxAccount account) throws DbxException.Unauthorized {
        if (account == null) {
            throw new IllegalArgumentException("account is null");
        }
        return account.fileSystem();
    }

    public DbxAccount getAccount() {
        return account;
    }

    /** True once the first sync has completed. */
    public boolean hasSynced() throws DbxException {
        checkUsable();
        if (!synced && firstSync()) {
            notifyListeners();
        }
        return synced;
    }

    public void addSyncStatusListener(SyncStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSyncStatusListener(SyncStatusListener listener) {
        listeners.remove(listener);
    }

    public boolean exists(DbxPath path) throws DbxException {
        synchronized (lock) {
            checkUsable();
            return file(path).exists();
        }
    }

    /** True if path is a folder; false if it is a file or nothing is there. */
    public boolean isFolder(DbxPath path) throws DbxException {
        synchronized (lock) {
            checkUsable();
            return file(path).isDirectory();
        }
    }

    /** True if path is a file; false if it is a folder or nothing is there. */
    public boolean isFile(DbxPath path) throws DbxException {
        synchronized (lock) {
            checkUsable();
            return file(path).isFile();
        }
    }

    /**
     * Makes a new empty file at path, and the folders above it if missing, and opens it. The
     * returned DbxFile must be closed.
     *
     * @throws DbxException if something already is at path, or a file is where a folder must be
     */
    public DbxFile create(DbxPath path) throws DbxException {
        File file;
        synchronized (lock) {
            checkUsable();
            if (path.isRoot()) {
                throw new DbxException("cannot create a file at the root");
            }
            file = file(path);
            if (file.exists()) {
                throw new DbxException("already exists: " + path);
            }
            makeFolders(file.getParentFile(), path);
            try {
                if (!file.createNewFile()) {
                    throw new DbxException("already exists: " + path);
                }
            } catch (IOException e) {
                throw new DbxException("cannot create " + path + ": " + e.getMessage(), e);
            }
        }
        notifyListeners();
        return new DbxFile(this, path, file);
    }

    /**
     * Makes the folder at path and any missing folders above it. A folder that already exists is
     * left as it is.
     *
     * @throws DbxException if a file is at path or above it
     */
    public void createFolder(DbxPath path) throws DbxException {
        synchronized (lock) {
            checkUsable();
            File folder = file(path);
            if (folder.isDirectory()) {
                return;
            }
            if (folder.exists()) {
                throw new DbxException("a file is already at " + path);
            }
            makeFolders(folder, path);
        }
        notifyListeners();
    }

    /**
     * Deletes the file or folder at path; a folder goes with everything in it.
     *
     * @throws DbxException if nothing is at path, path is the root, or the deletion fails
     */
    public void delete(DbxPath path) throws DbxException {
        synchronized (lock) {
            checkUsable();
            if (path.isRoot()) {
                throw new DbxException("cannot delete the root folder");
            }
            File file = file(path);
            if (!file.exists()) {
                throw new DbxException("not found: " + path);
            }
            if (!deleteTree(file)) {
                throw new DbxException("could not delete all of " + path);
            }
        }
        notifyListeners();
    }

    /**
     * Moves or renames the file or folder at from to to, making the folders above to if missing.
     *
     * @throws DbxException if nothing is at from, something is at to, to lies inside from, or the
     *                      move fails
     */
    public void move(DbxPath from, DbxPath to) throws DbxException {
        synchronized (lock) {
            checkUsable();
            if (from.equals(to)) {
                if (!file(from).exists()) {
                    throw new DbxException("not found: " + from);
                }
                return;
            }
            if (from.isRoot()) {
                throw new DbxException("cannot move the root folder");
            }
            if (to.isWithin(from)) {
                throw new DbxException("cannot move " + from + " into itself (" + to + ")");
            }
            File source = file(from);
            File target = file(to);
            if (!source.exists()) {
                throw new DbxException("not found: " + from);
            }
            if (target.exists()) {
                throw new DbxException("already exists: " + to);
            }
            makeFolders(target.getParentFile(), to);
            try {
                Files.move(source.toPath(), target.toPath());
            } catch (IOException e) {
                throw new DbxException("cannot move " + from + " to " + to + ": " + e, e);
            }
        }
        notifyListeners();
    }

    /**
     * What is directly inside the folder at path, sorted by name.
     *
     * @throws DbxException if nothing is at path or it is a file
     */
    public List<DbxFileInfo> listFolder(DbxPath path) throws DbxException {
        synchronized (lock) {
            checkUsable();
            File folder = file(path);
            if (!folder.exists()) {
                throw new DbxException("not found: " + path);
            }
            if (!folder.isDirectory()) {
                throw new DbxException("not a folder: " + path);
            }
            String[] names = folder.list();
            if (names == null) {
                throw new DbxException("cannot list " + path);
            }
            Arrays.sort(names);
            List<DbxFileInfo> result = new ArrayList<>(names.length);
            for (String name : names) {
                result.add(info(new DbxPath(path, name), new File(folder, name)));
            }
            return result;
        }
    }

    /**
     * Opens the file at path for reading and writing. The returned DbxFile must be closed.
     *
     * @throws DbxException if nothing is at path or it is a folder
     */
    public DbxFile open(DbxPath path) throws DbxException {
        synchronized (lock) {
            checkUsable();
            File file = file(path);
            if (!file.exists()) {
                throw new DbxException("not found: " + path);
            }
            if (!file.isFile()) {
                throw new DbxException("not a file: " + path);
            }
            return new DbxFile(this, path, file);
        }
    }

    /** @throws DbxException if nothing is at path */
    public DbxFileInfo getFileInfo(DbxPath path) throws DbxException {
        synchronized (lock) {
            checkUsable();
            File file = file(path);
            if (!file.exists()) {
                throw new DbxException("not found: " + path);
            }
            return info(path, file);
        }
    }

    @Override
    public String toString() {
        return "DbxFileSystem{" + account.getAccountInfo().userName + " in " + root + "}";
    }

    //region Package-private helpers

    /** Called by a DbxFile that was written, once it is closed. */
    void fileWritten() {
        notifyListeners();
    }

    void checkUsable() throws DbxException.Unauthorized {
        if (shutDown) {
            throw new DbxException.Unauthorized("the account \"" + account.getAccountInfo().userName + "\" was unlinked");
        }
    }

    void shutDown() {
        shutDown = true;
        listeners.clear();
    }

    //endregion

    //region Private helpers

    /** Makes sure the account's folder exists; true once that is so. */
    private boolean firstSync() {
        synchronized (lock) {
            if (!synced && (root.isDirectory() || root.mkdirs())) {
                synced = true;
                return true;
            }
            return false;
        }
    }

    private File file(DbxPath path) {
        if (path == null) {
            throw new IllegalArgumentException("path is null");
        }
        File file = root;
        for (String name : path.names()) {
            file = new File(file, name);
        }
        return file;
    }

    private static DbxFileInfo info(DbxPath path, File file) {
        return new DbxFileInfo(path, new java.util.Date(file.lastModified()));
    }

    private static void makeFolders(File folder, DbxPath forPath) throws DbxException {
        if (folder.isDirectory()) {
            return;
        }
        if (!folder.mkdirs() && !folder.isDirectory()) {
            throw new DbxException("cannot make the folders for " + forPath + " (a file is in the way?)");
        }
    }

    private static boolean deleteTree(File file) {
        boolean ok = true;
        if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    ok &= deleteTree(child);
                }
            }
        }
        return file.delete() && ok;
    }

    private void notifyListeners() {
        if (shutDown) {
            return;
        }
        for (SyncStatusListener listener : listeners) {
            try {
                listener.onSyncStatusChange(this);
            } catch (RuntimeException e) {
                Log.w(TAG, "a sync status listener failed", e);
            }
        }
    }

    //endregion
}
