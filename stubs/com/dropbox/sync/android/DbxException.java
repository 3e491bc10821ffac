/*
 * Stand-in for the retired Dropbox Sync SDK (com.dropbox.sync.android), which can no longer be
 * downloaded and whose servers are gone. This file: the SDK's checked exception. It extends
 * IOException because the app opens files in methods that only declare IOException.
 * Only the nested type the app catches, Unauthorized, is present.
 */
package com.dropbox.sync.android;

import java.io.IOException;

public class DbxException extends IOException {

    public DbxException(String message) {
        super(message);
    }

    public DbxException(String message, Throwable cause) {
        super(message, cause);
    }

    /** The account is not (or no longer) linked, so its files cannot be reached. */
    public static class Unauthorized extends DbxException {
        public Unauthorized(String message) {
            super(message);
        }
    }
}
