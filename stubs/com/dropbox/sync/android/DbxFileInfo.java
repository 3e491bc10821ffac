/*
 * Stand-in for the retired Dropbox Sync SDK (com.dropbox.sync.android). This file: what the file
 * system reports about one file or folder. The app reads the fields path and modifiedTime.
 */
package com.dropbox.sync.android;

import java.util.Date;

public final class DbxFileInfo {

    /** Where the file or folder is. */
    public final DbxPath path;

    /** When the file or folder was last changed. */
    public final Date modifiedTime;

    DbxFileInfo(DbxPath path, Date modifiedTime) {
        this.path = path;
        this.modifiedTime = modifiedTime;
    }

    @Override
    public String toString() {
        return "DbxFileInfo{" + path + ", modified " + modifiedTime.getTime() + "}";
    }
}
