/*
 * Stand-in for the retired Dropbox Sync SDK (com.dropbox.sync.android). This file: a linked
 * Dropbox account. It knows its user details and the folder on this machine that holds its files,
 * and owns the one DbxFileSystem made for it. Once unlinked it stays dead: linking again gives a
 * new DbxAccount.
 */
package com.dropbox.sync.android;

import java.io.File;

public final class DbxAccount {

    private final DbxAccountInfo info;
    private final File root;
    private boolean linked = true;
    private DbxFileSystem fileSystem;

    DbxAccount(String userName, File root) {
        this.info = new DbxAccountInfo(userName);
        this.root = root;
    }

    public DbxAccountInfo getAccountInfo() {
        return info;
    }

    synchronized boolean isLinked() {
        return linked;
    }

    /** The account's file system, made (and first synced) on the first call. */
    synchronized DbxFileSystem fileSystem() throws DbxException.Unauthorized {
        if (!linked) {
            throw new DbxException.Unauthorized("the account \"" + info.userName + "\" is no longer linked");
        }
        if (fileSystem == null) {
            fileSystem = new DbxFileSystem(this, root);
        }
        return fileSystem;
    }

    void unlinked() {
        DbxFileSystem fs;
        synchronized (this) {
            linked = false;
            fs = fileSystem;
            fileSystem = null;
        }
        if (fs != null) {
            fs.shutDown();
        }
    }

    @Override
    public String toString() {
        return "DbxAccount{" + info.userName + (isLinked() ? "" : ", unlinked") + "}";
    }
}
