/*
 * Stand-in for the retired Dropbox Sync SDK (com.dropbox.sync.android). This file: the account
 * manager. Linking a Dropbox account was a sign-in with the Dropbox service, which can't be had
 * here, so this stand-in links at once when asked, without any sign-in screen, and reports the
 * result to the asking fragment the way the sign-in activity would: through
 * Fragment.onActivityResult(requestCode, Activity.RESULT_OK, null), posted on the main looper so
 * it arrives after startLink has returned.
 *
 * The link state is kept in the app's SharedPreferences (file "dropbox_sync_standin"), so a linked
 * account stays linked after the app restarts. The linked account's files live in a folder on
 * this machine, by default <app files dir>/dropbox; the system property "capsa.dropbox.dir" names
 * another folder (read when the manager is made). Unlinking does not delete that folder: it plays
 * the part of the Dropbox server, whose files outlive a link.
 */
package com.dropbox.sync.android;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public final class DbxAccountManager {

    private static final String TAG = "DbxAccountManager";

    /** Names the folder that holds the account's files, instead of <files dir>/dropbox. */
    static final String DIR_PROPERTY = "capsa.dropbox.dir";

    private static final String PREFS_NAME = "dropbox_sync_standin";
    private static final String KEY_LINKED = "linked";
    private static final String KEY_USER_NAME = "user_name";
    private static final String DEFAULT_USER_NAME = "Dropbox User";

    /** One manager per application context. The manager holds no reference to the context. */
    private static final Map<Context, DbxAccountManager> MANAGERS = new WeakHashMap<>();

    private final SharedPreferences state;
    private final File root;
    private DbxAccount linkedAccount;

    private DbxAccountManager(SharedPreferences state, File root) {
        this.state = state;
        this.root = root;
        if (state.getBoolean(KEY_LINKED, false)) {
            linkedAccount = new DbxAccount(state.getString(KEY_USER_NAME, DEFAULT_USER_NAME), root);
        }
    }

    /**
     * The manager of the app that context belongs to; every call for the same app gives the same
     * manager. The app key and secret are accepted as they are: there is no service to check them.
     */
    public static DbxAccountManager getInstance(Context context, String appKey, String appSecret) {
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        Context app = context.getApplicationContext();
        if (app == null) {
            app = context;
        }
        synchronized (MANAGERS) {
            DbxAccountManager manager = MANAGERS.get(app);
            if (manager == null) {
                String dir = System.getProperty(DIR_PROPERTY);
                File root = (dir != null && !dir.isEmpty()) ? new File(dir) : new File(app.getFilesDir(), "dropbox");
                manager = new DbxAccountManager(app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE), root);
                MANAGERS.put(app, manager);
            }
            return manager;
        }
    }

    public synchronized boolean hasLinkedAccount() {
        return linkedAccount != null;
    }

    /** The linked account, or null when none is linked. */
    public synchronized DbxAccount getLinkedAccount() {
        return linkedAccount;
    }

    /**
     * Links the account and tells fragment through onActivityResult(requestCode, RESULT_OK, null)
     * once the main looper runs. A fragment that is no longer added by then gets no result, as
     * with a real activity result.
     */
    public void startLink(final Fragment fragment, final int requestCode) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment is null");
        }
        link();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, Activity.RESULT_OK, null);
                } else {
                    Log.w(TAG, "link result for request " + requestCode + " dropped: the fragment is gone");
                }
            }
        });
    }

    /** Unlinks the account, if one is linked. Its file system stops working; its files stay. */
    public void unlink() {
        DbxAccount account;
        synchronized (this) {
            account = linkedAccount;
            linkedAccount = null;
            state.edit().putBoolean(KEY_LINKED, false).commit();
        }
        if (account != null) {
            account.unlinked();
        }
    }

    private synchronized void link() {
        if (linkedAccount == null) {
            String userName = state.getString(KEY_USER_NAME, DEFAULT_USER_NAME);
            state.edit().putBoolean(KEY_LINKED, true).putString(KEY_USER_NAME, userName).commit();
            linkedAccount = new DbxAccount(userName, root);
            Log.i(TAG, "account \"" + userName + "\" linked; its files are kept in " + root.getAbsolutePath());
        }
    }
}
