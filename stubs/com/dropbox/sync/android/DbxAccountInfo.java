/*
 * Stand-in for the retired Dropbox Sync SDK (com.dropbox.sync.android). This file: the account's
 * user details, of which the app reads only userName.
 */
package com.dropbox.sync.android;

public final class DbxAccountInfo {

    /** The user's name as it would be shown to them. */
    public final String userName;

    DbxAccountInfo(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        return "DbxAccountInfo{userName=" + userName + "}";
    }
}
