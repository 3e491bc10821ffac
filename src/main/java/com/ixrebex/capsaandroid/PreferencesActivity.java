/*
 * Hosts the settings screen as one preference fragment and, on leaving, asks whether notes should
 * be copied when the storage backend was changed while the screen was open. The fragment reads and
 * writes AppPreferences directly, and each storage action refreshes the two storage rows. These
 * actions are choosing a local folder, linking the remote account and unlinking it. The activity
 * compares the data manager captured when the screen first opened with the one AppPreferences
 * builds now, and that baseline survives rotation through the non-configuration instance. The copy
 * answer is handed back with setResult as code 12341 and a boolean "copycontents" extra.
 */
package com.ixrebex.capsaandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.webkit.WebView;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.ixrebex.capsa.io.CapsaDataManager;
import com.ixrebex.capsaandroid.fragments.ChooseLocalFolderDialogFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.helpers.LocalStoragePath;
import com.ixrebex.capsaandroid.interfaces.LocalStorageChooserListener;
import com.ixrebex.capsaandroid.lite.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

import org.markdown4j.Markdown4jProcessor;

public class PreferencesActivity extends ActionBarActivity implements LocalStorageChooserListener {

    /**
     * Set in onCreate: a new fragment on first creation, otherwise the instance the fragment
     * manager restored under the "preferences" tag. onBackPressed and the retained-instance hook
     * both read it.
     */
    private PreferencesFragment preferenceFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppPreferences appPreferences = new AppPreferences(this);
        // The theme has to be applied before super.onCreate so that views created there use the
        // dark style, which is why AppPreferences is read ahead of the superclass call.
        if (appPreferences.getDisplayDarkTheme()) {
            this.setTheme(R.style.CapsaTheme_Dark_Preferences);
        }
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager has already restored it and adding again would stack a second copy over the
        // content view.
        if (savedInstanceState == null) {
            preferenceFragment = new PreferencesFragment();
            getFragmentManager().beginTransaction().replace(android.R.id.content, preferenceFragment, "preferences").commit();
        } else {
            // Looked up by the same tag used when adding, so the field refers to the restored
            // instance.
            preferenceFragment = (PreferencesFragment)getFragmentManager().findFragmentByTag("preferences");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses toasts attached to this activity when it leaves the foreground, so they do not
        // linger over the next screen.
        SuperActivityToast.cancelAllSuperActivityToasts();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Keeps the fragment's baseline data manager across a configuration change, so a storage
     * change made before the screen turned is still seen on leaving.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return preferenceFragment.currentDataManager;
    }

    @Override
    public void onBackPressed() {
        // When the storage backend differs from the baseline, the activity stays open until the
        // user answers the copy dialog (finishOnDismiss is true). Otherwise it closes without
        // setting a result.
        if (preferenceFragment.dataManagerChanged()) {
            askForCopyBetweenFileSystems(preferenceFragment.getPreferenceDataManager(), true);
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow goes through the same check as the back key, so either
                // way out asks about copying.
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Both buttons set result code 12341 and differ only in the "copycontents" flag.
     * finishOnDismiss decides whether answering also closes the activity; with false the result is
     * set but the screen stays.
     */
    private void askForCopyBetweenFileSystems(CapsaDataManager newDataManager, boolean finishOnDismiss) {
        // Ask if the contents of the current dataManager should be written
        // to the new dataManger
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.copy_contents);
        builder.setMessage(R.string.copy_contents_text);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent data = new Intent();
                data.putExtra("copycontents", true);
                setResult(12341, data);
                if (finishOnDismiss) {
                    finish();
                }
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent data = new Intent();
                data.putExtra("copycontents", false);
                setResult(12341, data);
                if (finishOnDismiss) {
                    finish();
                }
            }
        });

        AlertDialog dialog = builder.create();
        // The back key and outside touches cannot dismiss the dialog, so the user must pick yes or
        // no and a result is set before the activity finishes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public void pathChosen(LocalStoragePath path) {
        // Forwards the chosen folder to the fragment registered under the "preferences" tag. That
        // fragment saves the path and switches storage to local.
        PreferencesFragment pf = (PreferencesFragment) getFragmentManager().findFragmentByTag("preferences");
        pf.changeLocalStoragePath(path);
    }

    @Override
    public void pathCanceled() {

    }

    /**
     * Lists the settings and applies changes to AppPreferences right away. The storage choice is
     * compared with the snapshot taken in the first onCreate.
     */
    public static class PreferencesFragment extends PreferenceFragment {
        /**
         * These two rows are kept so updateFileSystemPrefsPrefText can retitle and enable them
         * after every storage change.
         */
        private Preference localStoragePref;
        private Preference dropboxLinkPref;
        private AppPreferences appPreferences;

        // The CapsaDatamanager used when the preferences were opened
        private CapsaDataManager currentDataManager;

        /**
         * Builds a fresh data manager from the current preferences and compares it with the
         * baseline using CapsaDataManager.equals. Whatever that equality treats as the same
         * storage counts as no change.
         */
        public boolean dataManagerChanged() {
            CapsaDataManager newDataManager = appPreferences.getDataManager();

            if (!newDataManager.equals(currentDataManager)) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Built anew from current preferences on each call. It is the manager passed to the copy
         * dialog when leaving.
         */
        public CapsaDataManager getPreferenceDataManager() {
            return appPreferences.getDataManager();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            addPreferencesFromResource(R.xml.preferences);

            appPreferences = new AppPreferences(getActivity());
            // This is the baseline that dataManagerChanged compares against. After a configuration
            // change it is the one kept by the activity, not one built from the changed settings.
            currentDataManager = (CapsaDataManager) ((PreferencesActivity) getActivity()).getLastCustomNonConfigurationInstance();
            // Null on first open, because nothing has been retained yet. The baseline is then
            // taken from the preferences as they stand before any edit on this screen.
            if (currentDataManager == null) {
                currentDataManager = appPreferences.getDataManager();
            }

            CheckBoxPreference darkTheme = (CheckBoxPreference) findPreference("display_dark_theme");
            // Returning true lets the checkbox store the new value. The theme is only applied when
            // an activity runs onCreate, hence the restart offer.
            darkTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    askForRestart();
                    return true;
                }
            });

        	localStoragePref = findPreference("local_storage_preference");
            localStoragePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openLocalFolderChooser();
                    return true;
                }
            });

        	dropboxLinkPref = findPreference("dropbox_preference");
            dropboxLinkPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The row works as a toggle: on Local it starts linking, and on Dropbox it
                    // switches storage back to local.
                    AppPreferences.FILESYSTEM fileSystem = appPreferences.getFileSystemType();
                    switch (fileSystem) {
                        case Local:
                            linkDropbox();
                            break;
                        case Dropbox:
                            unlinkDropbox();
                            break;
                    }
                    return true;
                }
            });
            // Sets the initial titles and the enabled state to match the stored file system before
            // the user touches anything.
            updateFileSystemPrefsPrefText();

            Preference licensesButton = findPreference("about_licenses");
            licensesButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    openLicensesDialog();
                    return true;
                }
            });

            Preference versionButton = findPreference("about_version");
            String versionSummaryBaseString = getActivity().getResources().getString(R.string.configure_about_version_summary);
            // "N/A" is kept if the package lookup fails, so String.format still fills the
            // summary's placeholder.
            String versionString = "N/A";
            try {
                versionString = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            String versionSummary = String.format(versionSummaryBaseString, versionString);
            versionButton.setSummary(versionSummary);

            Preference contactButton = findPreference("about_contact");
            contactButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@notes-app.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                            getActivity().getResources().getString(R.string.email_subject));
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    try {
                        // The chooser lets the user pick any app that handles message/rfc822. If
                        // no app can, an error toast is shown instead of the exception escaping.
                        startActivity(Intent.createChooser(emailIntent,
                                getActivity().getResources().getString(R.string.email_dialog)));
                    } catch (ActivityNotFoundException ex) {
                        Helper.getInstance().showErrorToast(getActivity(), R.string.email_error);
                    }
                    return true;
                }
            });


            Preference googlePlusButton = findPreference("about_googleplus");
            googlePlusButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Opens the community page in whichever app handles a VIEW intent for that web
                    // address.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://community.example/notes-app"));
                    startActivity(browserIntent);
                    return true;
                }
            });

            // In the lite version add a support button to the About category
            if ("LITE".equals("LITE")) {
                // The support row is created at runtime and appended to the About category, after
                // the rows declared in the XML resource.
                PreferenceCategory catAbout = (PreferenceCategory) findPreference("cat_about");
                Preference supportPreference = new Preference(getActivity());
                supportPreference.setTitle(R.string.configure_about_support);
                supportPreference.setSummary(R.string.configure_about_support_summary);
                catAbout.addPreference(supportPreference);
                supportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        final String appPackageName = "com.ixrebex.capsaandroid.full";
                        try {
                            // Tries the store app's scheme first. If no activity handles it, the
                            // fallback opens the web listing for the same package id.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        return true;
                    }
                });
            }

        }

        private void openLocalFolderChooser() {
            // The chooser dialog starts at the currently saved path and reports back through the
            // activity's pathChosen or pathCanceled.
            AppPreferences appPreferences = new AppPreferences(getActivity());
            LocalStoragePath filePath = appPreferences.getLocalStoragePath();
            ChooseLocalFolderDialogFragment.newInstance(filePath).show(getFragmentManager(), "dialog");
        }

        private void askForRestart() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.ask_for_restart_title);
            builder.setMessage(R.string.ask_for_restart);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Start the activity again for a theme refresh
                    Intent restartIntent = getActivity().getBaseContext().getPackageManager()
                            .getLaunchIntentForPackage( getActivity().getBaseContext().getPackageName() );
                    // With FLAG_ACTIVITY_CLEAR_TOP, activities above an existing instance of the
                    // launch activity are removed, so the app comes back through a freshly created
                    // screen that picks up the new theme.
                    restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(restartIntent);
                }
            });
            // Answering no only closes the dialog. The checkbox value is already saved and takes
            // effect the next time an activity is created.
            builder.setNegativeButton(R.string.no, null);
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

        /**
         * Receive the "activity result" when a child activity, such as the Dropbox authentication
         * activity, returns a value.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

            // 12340 is the request code passed to startDbxLinkAccount in linkDropbox. Only a
            // RESULT_OK return switches storage to Dropbox and refreshes the rows; other request
            // codes go to the superclass.
            if (requestCode == 12340) {
                if (resultCode == Activity.RESULT_OK) {
                    Helper.getInstance().showConfirmToast(getActivity(), "Account Linked");
                    appPreferences.setFileSystem(AppPreferences.FILESYSTEM.Dropbox);
                    updateFileSystemPrefsPrefText();
                } else {
                    Helper.getInstance().showInfoToast(getActivity(), "Account not linked");
                }
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }

        /**
         * Open up a dialog fragment and show the licenses in html format
         */
        private void openLicensesDialog() {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setTitle(R.string.configure_about_licenses);

            Resources res = getResources();
            InputStream licensesStream = res.openRawResource(R.raw.licenses);

            // Reads the raw resource in 1024-character chunks until read returns -1. A zero-length
            // read appends nothing and the loop continues.
            final char[] buffer = new char[1024];
            final StringBuilder out = new StringBuilder();

            Reader reader = null;
            String licensesHtml = null;
            try {
                reader = new InputStreamReader(licensesStream, "UTF-8");
                int rsz;
                try {
                    while ((rsz = reader.read(buffer, 0, buffer.length)) >= 0) {
                        out.append(buffer, 0, rsz);
                    }
                } finally {
                    // Closing the reader in finally also closes the underlying resource stream,
                    // even when a read throws.
                    reader.close();
                }

                // Convert the markdown to html
                Markdown4jProcessor processor = new Markdown4jProcessor();

                // The licenses file is markdown and is turned into HTML here for the WebView.
                licensesHtml = processor.process(out.toString());

            } catch (UnsupportedEncodingException e) {
            } catch (IOException e) {
            }

            // If there was an error, return a string saying there was an error
            if (licensesHtml == null) {
                licensesHtml = "Error retrieving licenses info";
            }

            WebView wv = new WebView(getActivity());
            wv.getSettings().setDefaultTextEncodingName("utf-8");
            // The charset is declared both in the MIME type and as the default text encoding, so
            // non-ASCII characters in license names render as read.
            wv.loadData(licensesHtml, "text/html; charset=UTF-8", "UTF-8");

            alert.setView(wv);
            alert.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });

            alert.show();
        }

        /**
         * Change the local path used for storage
         *
         * @param newPath
         */
        public void changeLocalStoragePath(LocalStoragePath newPath) {
            // The order matters: the path is saved and the file system set to Local before the
            // refresh, which reads both back. Picking a folder therefore always moves storage to
            // local, even when the remote account was active.
            appPreferences.saveLocalStorePath(newPath);
            appPreferences.setFileSystem(AppPreferences.FILESYSTEM.Local);
            Helper.getInstance().showConfirmToast(getActivity(), R.string.path_updated);
            updateFileSystemPrefsPrefText();
        }

        private void linkDropbox() {
            // Without a linked account this starts the authentication flow, and the file system
            // changes only later, in onActivityResult, on success. With a linked account it
            // switches at once.
            if (!appPreferences.hasDbxLinkedAccount()) {
                appPreferences.startDbxLinkAccount(this, 12340);
            } else {
                appPreferences.setFileSystem(AppPreferences.FILESYSTEM.Dropbox);
                Helper.getInstance().showConfirmToast(getActivity(), "Account Linked");
            }
            // Runs immediately, so while authentication is still pending the rows still show local
            // storage.
            updateFileSystemPrefsPrefText();
        }

        private void unlinkDropbox() {
            // Sets storage back to local, and the refresh re-enables the folder row.
            appPreferences.setFileSystem(AppPreferences.FILESYSTEM.Local);
            Helper.getInstance().showConfirmToast(getActivity(), R.string.account_unlinked);
            updateFileSystemPrefsPrefText();
        }

        private void updateFileSystemPrefsPrefText() {
            AppPreferences.FILESYSTEM fileSystem = appPreferences.getFileSystemType();

            // The folder row always shows the saved local path, even while remote storage is
            // active.
            localStoragePref.setTitle(appPreferences.getLocalStoragePath().getFullLabel());
            switch (fileSystem) {
                case Local:
                    dropboxLinkPref.setTitle(R.string.configure_dropbox_link);
                    localStoragePref.setEnabled(true);
                    break;
                case Dropbox:
                    dropboxLinkPref.setTitle(R.string.configure_dropbox_unlink);
                    // While remote storage is active the folder row cannot be tapped, so a new
                    // local path can only be chosen after switching back to local.
                    localStoragePref.setEnabled(false);
                    break;
            }
        }

    }
}
