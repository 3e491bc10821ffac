/*
 * Returns the Dropbox account manager for this app's key and secret, built from the application
 * context.
 */
package com.ixrebex.capsaandroid.sync;

import android.content.Context;

import com.dropbox.sync.android.DbxAccountManager;

public final class DropboxAccountConfig {

	public static DbxAccountManager getAccountManager(Context context) {
		return DbxAccountManager
				.getInstance(context.getApplicationContext(),
						"YOUR_APP_KEY", "YOUR_APP_SECRET");
	}
}
