/*
 * Keeps the Dropbox account manager in a static field that each new SyncManager overwrites, and
 * opens the Dropbox file system for the linked account. getDbxFileSystem returns null when no
 * account is linked, or after an authorization failure, which also unlinks the account, so later
 * calls find none linked.
 */
package com.ixrebex.capsaandroid.sync;

import android.content.Context;

import com.dropbox.sync.android.DbxAccountManager;
import com.dropbox.sync.android.DbxException;
import com.dropbox.sync.android.DbxFileSystem;

public class SyncManager {

    private static DbxAccountManager mAccountManager;

    public SyncManager(Context context) {
        mAccountManager = DropboxAccountConfig.getAccountManager(context);
    }

    public DbxAccountManager getAccountmanager() {
        return mAccountManager;
    }

    public DbxFileSystem getDbxFileSystem() {
        if (mAccountManager.hasLinkedAccount()) {
            try {
                return DbxFileSystem.forAccount(mAccountManager.getLinkedAccount());
            } catch (DbxException.Unauthorized e) {
                e.printStackTrace();

                //Unlink Dropbox
                mAccountManager.unlink();
            }
        }
        return null;
    }
}
