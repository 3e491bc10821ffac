/*
 * Reads and writes the app's settings in the default shared preferences and turns the stored
 * storage choice into a data manager for the notes. The stored file system name is parsed
 * leniently, so a missing or unknown value counts as Local. getDataManager and
 * commitFileSystemChange both check whether a Dropbox account is linked, and both rewrite the
 * setting to Local when it is not. The local folder is kept as three strings (base path, sub path,
 * label) and read back as a LocalStoragePath. If any of the three is missing, a default is chosen
 * from the external storage state.
 */
package com.ixrebex.capsaandroid.helpers;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dropbox.sync.android.DbxPath;
import com.ixrebex.capsa.io.CapsaDataManager;
import com.ixrebex.capsa.io.CapsaFileSystemLocal;
import com.ixrebex.capsaandroid.db.CapsaDBAndroid;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.sync.CapsaFileSystemDropbox;
import com.ixrebex.capsaandroid.sync.SyncManager;

import java.io.File;

public class AppPreferences {

    Context context;
    SharedPreferences sharedPreferences;
    SyncManager syncManager;

    public enum FILESYSTEM {
        Local, Dropbox;

        /**
         * valueOf throws on null and on any name that is not a constant, and both cases return
         * Local. The match is case sensitive: "Dropbox" gives Dropbox, but "dropbox" gives Local.
         */
        public static FILESYSTEM fromString(String myEnumString) {
            try {
                return valueOf(myEnumString);
            } catch (Exception ex) {
                // For error cases
                return Local;
            }
        }
    }

    public AppPreferences(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        syncManager = new SyncManager(context);
    }

    /**
     * Stores the constant's name under "filesystem". apply writes to disk later, but the in-memory
     * preferences change at once, so a following getFileSystemType already sees the new value.
     */
    public void setFileSystem(FILESYSTEM newFileSystem) {
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putString("filesystem", newFileSystem.toString());
        preferencesEditor.apply();
    }

    public FILESYSTEM getFileSystemType() {
        return FILESYSTEM.fromString(sharedPreferences.getString("filesystem", FILESYSTEM.Local.toString()));
    }

    /**
     * Builds a new manager on every call from the current setting. Dropbox with a linked account
     * pairs the Dropbox file system, rooted at the top folder, with an Android database. Local
     * uses only the local file system at getFullStorePath.
     */
    public CapsaDataManager getDataManager() {

        CapsaDataManager manager = null;

        FILESYSTEM type = getFileSystemType();

        switch (type) {

            case Dropbox:

                // A Dropbox setting with no linked account is rewritten to Local, so later reads
                // agree with the manager returned here.
                if (!syncManager.getAccountmanager().hasLinkedAccount()) {
                    setFileSystem(FILESYSTEM.Local);
                    manager = new CapsaDataManager(getFileSystemLocal());
                } else {
                    CapsaFileSystemDropbox fs = new CapsaFileSystemDropbox(syncManager.getDbxFileSystem(), DbxPath.ROOT);
                    CapsaDBAndroid db = new CapsaDBAndroid(context);
                    manager = new CapsaDataManager(fs, db);
                }

                break;
            case Local:
                manager = new CapsaDataManager(getFileSystemLocal());
                break;
            // Any constant not handled above is reset to Local and served from local storage.
            default:

                setFileSystem(FILESYSTEM.Local);
                manager = new CapsaDataManager(getFileSystemLocal());
                break;
        }

        return manager;

    }

    public boolean getDisplayDarkTheme() {
        return sharedPreferences.getBoolean("display_dark_theme", false);
    }

    public boolean getGridView() {
        return sharedPreferences.getBoolean("viewgrid", true);
    }

    public void setGridView(boolean gridView) {
        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putBoolean("viewgrid", gridView);
        preferencesEditor.apply();
    }

    public boolean getEditorMonospace() {
        return sharedPreferences.getBoolean("editor_monospace", false);
    }

    /**
     * Both font sizes fall back to integer resources until the user stores a value.
     */
    public int getNoteViewFontSize() {
        return sharedPreferences.getInt("noteview_fontsize", context.getResources().getInteger(R.integer.default_text_size));
    }

    public int getNoteEditorFontSize() {
        return sharedPreferences.getInt("editor_fontsize", context.getResources().getInteger(R.integer.default_text_editor_size));
    }

    public boolean getNoteViewHardwareAccelerated() {
        return sharedPreferences.getBoolean("display_hardwareaccelerated", true);
    }

    public boolean getNoteViewSplit() {
        return sharedPreferences.getBoolean("noteview_split", false);
    }

    public boolean getEditorAutoCorrect() {
        return sharedPreferences.getBoolean("editor_autocorrect", true);
    }

    public boolean getEditorAutoCapitalize() {
        return sharedPreferences.getBoolean("editor_autocapitalize", false);
    }

    public boolean getEditorAutoSuggestVars() {
        return sharedPreferences.getBoolean("editor_autosuggest_vars", false);
    }

    public boolean getMarkdownBar() {
        return sharedPreferences.getBoolean("editor_markdown_bar", true);
    }

    public boolean getEditorHideActionBar() {
        return sharedPreferences.getBoolean("editor_hide_action_bar", false);
    }

    /**
     * If any one of the three keys is missing, all three stored values are ignored, so a partly
     * saved path never mixes with the default.
     */
    public LocalStoragePath getLocalStoragePath() {

        String basePath = sharedPreferences.getString("localbasepath", null);
        String path = sharedPreferences.getString("localsubpath", null);
        String basePathLabel = sharedPreferences.getString("localbasepathlabel", null);

        if (basePath == null ||
            path == null ||
            basePathLabel == null
            ) {
            return getDefaultStorePath();
        } else {
            return new LocalStoragePath(new File(basePath), path, basePathLabel);
        }

    }

    /**
     * For example, base /sdcard with sub path "notes" gives /sdcard/notes/CapsaNotes.
     */
    public File getFullStorePath() {

        return getLocalStoragePath().getFullStorePath();

    }

    /**
     * Stores the sub path as given, not normalised. LocalStoragePath normalises it each time it is
     * read.
     */
    public void saveLocalStorePath(LocalStoragePath path) {

        SharedPreferences.Editor preferencesEditor = sharedPreferences.edit();
        preferencesEditor.putString("localbasepath", path.getBasePath().getAbsolutePath());
        preferencesEditor.putString("localsubpath", path.getSubPath());
        preferencesEditor.putString("localbasepathlabel", path.getBasePathLabel());
        preferencesEditor.apply();

    }


    /**
     * Brings the account link and the setting into agreement after a switch. Dropbox without a
     * link falls back to Local. Local with a linked account unlinks it, so choosing Local also
     * disconnects Dropbox.
     */
    public void commitFileSystemChange() {

        FILESYSTEM type = getFileSystemType();

        switch (type) {

            case Dropbox:
                if (!syncManager.getAccountmanager().hasLinkedAccount()) {
                    setFileSystem(FILESYSTEM.Local);
                }
                break;

            case Local:
                if (syncManager.getAccountmanager().hasLinkedAccount()) {
                    syncManager.getAccountmanager().unlink();
                }
                break;

        }

    }

    /**
     * Creates a new local file system each time, so a changed store path takes effect on the next
     * call.
     */
    public CapsaFileSystemLocal getFileSystemLocal() {
        return new CapsaFileSystemLocal(getFullStorePath().getAbsolutePath());
    }

    /**
     * Starts linking only when no account is already linked. The fragment and request code are
     * passed through to the account manager.
     */
    public void startDbxLinkAccount(Fragment fragment, int callbackRequestCode) {

        if (!syncManager.getAccountmanager().hasLinkedAccount()) {
            syncManager.getAccountmanager().startLink(fragment, callbackRequestCode);
        }

    }

    public boolean hasDbxLinkedAccount() {
        return syncManager.getAccountmanager().hasLinkedAccount();
    }

    /**
     * Uses the external storage root, labelled "Storage", only when the media is mounted
     * read-write. Read-only media or any other state falls back to the app's internal files
     * directory, labelled "AppFolder". Both choices use an empty sub path, which LocalStoragePath
     * reads as the separator.
     */
    public LocalStoragePath getDefaultStorePath() {

        File basePath;
        String subPath;
        String basePathLabel;

        String state = Environment.getExternalStorageState();

        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        // Read-only media is rejected as well, because notes have to be written there.
        if (mExternalStorageAvailable && mExternalStorageWriteable) {
            basePath = Environment.getExternalStorageDirectory();
            subPath = "";
            basePathLabel = "Storage";
        } else {
            basePath = context.getFilesDir();
            subPath = "";
            basePathLabel = "AppFolder";
        }

        return new LocalStoragePath(basePath, subPath, basePathLabel);
    }

}
