/*
 * Shows the notes under one sub-path that match a search query, as a list fragment inside a
 * toolbar screen. The intent action selects one of three modes. A temporary filter offers a save
 * item, a saved filter shows its name and offers deletion, and a static filter shows only its
 * name. The folder's CapsaProperties are loaded in the background, and save and delete stay
 * inactive until they arrive, because both edit those properties and write them back through
 * CapsaManager. The sub-path goes onto the event bus as a sticky event, so subscribers that
 * register later still receive it, and it is removed when the activity pauses.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.abstracts.ToolbarActivity;
import com.ixrebex.capsaandroid.events.CapsaListSubPathEvent;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;
import com.ixrebex.capsaandroid.fragments.NoteListFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.loaders.CapsaPropertiesLoader;

public class FilteredListActivity extends ToolbarActivity {
    private static final String CLASSNAME = FilteredListActivity.class.getName();
    /**
     * The class-name prefix keeps these action strings distinct from actions defined elsewhere.
     */
    public static final String ACTION_SAVED_FILTER = CLASSNAME + ".saved_filter";
    public static final String ACTION_TEMP_FILTER = CLASSNAME + ".temp_filter";
    public static final String ACTION_STATIC_FILTER = CLASSNAME + ".static_filter";

    private CapsaPath currentSubPath;
    private String filterName;
    private String findQuery;
    private CapsaProperties cProperties;

    /**
     * Builds a loader for the current sub-path; onCreate must set currentSubPath before initLoader
     * triggers onCreateLoader.
     */
    private LoaderManager.LoaderCallbacks<CapsaProperties> capsaPropertiesLoaderCallback = new LoaderManager.LoaderCallbacks<CapsaProperties>() {
        @Override
        public Loader<CapsaProperties> onCreateLoader(int id, Bundle args) {
            return new CapsaPropertiesLoader(FilteredListActivity.this, currentSubPath);
        }

        @Override
        public void onLoadFinished(Loader<CapsaProperties> loader, CapsaProperties properties) {
            // A null result is taken as a failure to read the folder's files, so the screen closes
            // instead of running without properties.
            if (properties == null) {
                //We just assume it's an error loading with the files
                Helper.getInstance().showErrorToast(FilteredListActivity.this, R.string.error_loading_capsa_info);
                FilteredListActivity.this.finish();
            } else {
                cProperties = properties;
            }
        }

        @Override
        public void onLoaderReset(Loader<CapsaProperties> loader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPreferences appPreferences = new AppPreferences(this);

        // The theme is chosen before super.onCreate and setContentView so the inflated views use
        // the dark style.
        if(appPreferences.getDisplayDarkTheme()){
            setTheme(R.style.CapsaTheme_Dark);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtered);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        // The extras must carry "query" and "subpath"; "filtername" is optional and defaults to an
        // empty name.
        Bundle bundle = getIntent().getExtras();
        findQuery = bundle.getString("query");
        currentSubPath = new CapsaPath(bundle.getString("subpath"));
        AppCapsa.getInstance().getBus().postSticky(new CapsaListSubPathEvent(currentSubPath));

        if (bundle.containsKey("filtername")) {
            filterName = bundle.getString("filtername");
        } else {
            filterName = "";
        }

        // Only on a first launch: after recreation the fragment manager restores the "LIST"
        // fragment, and adding another would duplicate it.
        if (savedInstanceState == null) {
            boolean savedGridView = appPreferences.getGridView();

            NoteListFragment fragment = NoteListFragment.initialize(findQuery, savedGridView);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.notes_list, fragment, "LIST");
            fragmentTransaction.commit();

        }

        // On recreation initLoader reattaches to the existing loader with this id instead of
        // starting a new load.
        getSupportLoaderManager().initLoader(101001, getIntent().getExtras(), capsaPropertiesLoaderCallback);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing uses a fade instead of the default transition.
        overridePendingTransition( android.R.anim.fade_in, android.R.anim.fade_out );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu follows the current action, so changing the action and invalidating the menu
        // switches the temporary-filter menu to the saved one.
        if (getIntent().getAction().equals(ACTION_TEMP_FILTER)) {
            getMenuInflater().inflate(R.menu.filtered_list, menu);
        } else if (getIntent().getAction().equals(ACTION_SAVED_FILTER)) {
            getMenuInflater().inflate(R.menu.filtered_list_saved, menu);
            setTitle(filterName);
        } else if (getIntent().getAction().equals(ACTION_STATIC_FILTER)) {
            setTitle(filterName);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items the base class handles are consumed first. Unhandled save or delete taps are
        // ignored while cProperties is still null.
        if (!super.onOptionsItemSelected(item)) {
            int itemId = item.getItemId();
            if (itemId == android.R.id.home) {
                finish();
                return true;
            }
            if (cProperties != null) {

                if (itemId == R.id.menu_item_save_filter) {
                    promptForSaveFilter();
                    return true;
                } else if (itemId == R.id.menu_item_delete_filter) {
                    promptForDeleteFilter();
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    private void promptForSaveFilter() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.item_save_filter);
        dialog.setMessage(R.string.save_filter_message);

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        dialog.setView(input);


        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String newName = input.getText().toString();

                // An empty name is silently ignored and nothing is saved.
                if (!"".equals(newName)) {
                    saveFilter(newName);
                }
            }
        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) { }
        });

        dialog.show();
    }

    private void promptForDeleteFilter(){
        Helper.getInstance().confirmDialog(this, R.string.confirm_delete_title,
                R.string.confirm_delete_filter, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFilter();
                    }
                }, null);
    }

    /**
     * Stores the current query as a view under the given name, persists the properties and turns
     * this screen into a saved filter. The action is changed before invalidateOptionsMenu, so the
     * rebuilt menu gets the delete item and the new title.
     */
    private void saveFilter(String name){
        // A sticky event tells views listing this folder's saved filters to refresh, even if they
        // register after it is posted.
        AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(currentSubPath, InterfaceUpdateEvent.ELEMENT_TO_UPDATE.VIEWS));

        filterName = name;

        cProperties.addView(filterName, findQuery);

        CapsaManager.getInstance().saveCapsaPropertiesFile(cProperties);

        getIntent().setAction(ACTION_SAVED_FILTER);

        invalidateOptionsMenu();

        Helper.getInstance().showConfirmToast(this, R.string.view_saved);
    }

    /**
     * Removes the view matching filterName, persists the properties and closes the screen, since
     * the filter it showed no longer exists.
     */
    private void deleteFilter(){
        AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(currentSubPath, InterfaceUpdateEvent.ELEMENT_TO_UPDATE.VIEWS));

        cProperties.removeView(filterName);

        CapsaManager.getInstance().saveCapsaPropertiesFile(cProperties);

        finish();

        Helper.getInstance().showConfirmToast(this, R.string.view_deleted);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears the sub-path posted in onCreate so it does not reach screens opened later.
        AppCapsa.getInstance().getBus().removeStickyEvent(CapsaListSubPathEvent.class);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
