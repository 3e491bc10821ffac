/*
 * Root screen of the app, showing the note collection at the top path inside a tagged main
 * fragment. The constructor and getCurrentSubPath fix the path to the root. onCreate writes the
 * preference defaults and adds the fragment on a first launch. Back presses go to that fragment
 * first when it implements BackInterceptFragment, and it decides whether the activity closes. The
 * settings screen is opened for a result. Result code 12341 means the storage location changed:
 * the main fragment is marked for reload, the path is cleared and the watcher switches file
 * systems. The root path is restored when FileSystemReadyEvent arrives over the bus, which is
 * subscribed only between onResume and onPause.
 */
package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.events.FileSystemReadyEvent;
import com.ixrebex.capsaandroid.fragments.NoteCapsaContentFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.interfaces.BackInterceptFragment;
import com.ixrebex.capsaandroid.lite.R;

public class MainActivity extends BaseCapsaActivity {
    /**
     * currentSubPath comes from BaseCapsaActivity and is set here so it is already the root before
     * any lifecycle callback runs.
     */
    public MainActivity() {
        currentSubPath = CapsaPath.ROOT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.getToolbar().setLogo(R.drawable.ic_logo);

        // With readAgain false, defaults from the preferences XML are applied only if that has not
        // been done before, so user changes are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // On recreation the fragment manager restores "mainFragment", so it is only added the
        // first time.
        if (savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            NoteCapsaContentFragment noteCapsaContentFragment = NoteCapsaContentFragment.initialize();
            fragmentTransaction.replace(R.id.mainLayout, noteCapsaContentFragment, "mainFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        boolean close = true;

        // The tag must match the one used in onCreate, or the fragment is never asked and back
        // always closes.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("mainFragment");
        if ((fragment != null) && BackInterceptFragment.class.isInstance(fragment)) {
            close = ((BackInterceptFragment) fragment).shouldCloseActivityOnBack();
        }

        if (close) {
            super.onBackPressed();
        }
    }

    @Override
    protected int getMainLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void onResume() {
        super.onResume();

        // registerSticky also delivers any sticky event already posted, so a FileSystemReadyEvent
        // posted while paused is still handled on return.
        AppCapsa.getInstance().getBus().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        AppCapsa.getInstance().getBus().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!super.onOptionsItemSelected(item)) {

            if (item.getItemId() == R.id.itemSettings) {
                Intent intent = new Intent(this, PreferencesActivity.class);
                // The request code 34567 must match the case in onActivityResult for the settings
                // result to be handled.
                startActivityForResult(intent, 34567);
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 34567:
                resultChangePreferences(resultCode, data);
                break;
        }
    }

    private void resultChangePreferences(int resultCode, Intent data) {
        // Any other result code leaves the file system and the current path unchanged.
        if (resultCode == 12341) {

            NoteCapsaContentFragment noteCapsaContentFragment = (NoteCapsaContentFragment)
                    getSupportFragmentManager().findFragmentByTag("mainFragment");
            // This cast assumes the tagged fragment is the one added in onCreate, so the lookup
            // must not return null.
            noteCapsaContentFragment.setBoundToReload();

            // The "copycontents" extra decides whether existing files are carried over to the new
            // location; it defaults to false.
            boolean copyFiles = data.getBooleanExtra("copycontents", false);

            AppPreferences appPreferences = new AppPreferences(MainActivity.this);

            // The path is cleared before switching so nothing reads the old location while the new
            // file system is prepared. onEventMainThread sets it back to the root.
            getNoteHolderController().setCapsaSubPath(null);
            AppCapsa.getInstance().getFileSystemWatcher().switchFileSystem(appPreferences, copyFiles);
        }
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(FileSystemReadyEvent event) {
        getNoteHolderController().setCapsaSubPath(CapsaPath.ROOT);
    }

    @Override
    public CapsaPath getCurrentSubPath() {
        return CapsaPath.ROOT;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
