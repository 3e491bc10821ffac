/*
 * Hosts one note: it works out which note to show, loads it through loader 101002, and swaps
 * fragments in R.id.mainLayout. The note comes from intent extras, from saved state or from a VIEW
 * URI. The "noteViewer" tag holds the capsa viewer, the single viewer or the editor, and
 * "noteInfo" overlays (variables, attachments) are added on the back stack above it.
 * currentSubPath and hasCapsa are set in onCreate before onStart starts the loader, which reads
 * its arguments from the intent extras, so setStateFromAction writes the resolved note back into
 * those extras. A drawer fragment tagged "noteDrawer" plus an ActionBarDrawerToggle drive
 * navigation, and the toggle icon doubles as a back arrow while a fragment supplies its own
 * listener.
 */
package com.ixrebex.capsaandroid;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import butterknife.InjectView;

import com.crashlytics.android.Crashlytics;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.fragments.AttachmentListFragment;
import com.ixrebex.capsaandroid.fragments.DrawerNoteViewFragment;
import com.ixrebex.capsaandroid.fragments.NoteCapsaFragment;
import com.ixrebex.capsaandroid.fragments.NoteEditFragment;
import com.ixrebex.capsaandroid.fragments.NoteSingleFragment;
import com.ixrebex.capsaandroid.fragments.VariablesListFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.interfaces.BackInterceptFragment;
import com.ixrebex.capsaandroid.interfaces.NoteContainerFragment;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.loaders.CapsaNoteLoader;

import java.net.IDN;
import java.util.List;

/**
 * Note Activity containers.
 */
public class NoteViewActivity extends BaseCapsaActivity implements AttachmentListFragment.AttachmentClickListener {
    public static final String TAG = NoteViewActivity.class.getSimpleName();
    private DrawerNoteViewFragment mDrawerFragment;
    private ActionBarDrawerToggle mDrawerToggle;

    /**
     * setupDrawer reads this right after super.onCreate, so NoteViewActivity$$ViewInjector.inject
     * must have run by then.
     */
    @InjectView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;

    @InjectView(R.id.drawer)
    View mDrawerView;
    /**
     * Picks NoteCapsaFragment (true) or NoteSingleFragment (false) as the viewer, and is saved in
     * onSaveInstanceState so a restore needs no lookup.
     */
    private boolean hasCapsa;

    /**
     * Passes the capsa flag already known from noteData, which avoids a CapsaManager lookup.
     */
    public static void openActivity(Activity activity, CapsaNoteData noteData) {
        openActivity(activity, noteData.getNoteFileName(), noteData.getSubPath(), noteData.isCapsaAttached());
    }


    /**
     * Uses getName() of fullPath as the file name and getParent() as the sub path.
     */
    public static void openActivity(Activity activity, CapsaPath fullPath) {
        openActivity(activity, fullPath.getName(), fullPath.getParent());
    }

    public static void openActivity(Activity activity, String notefilename, CapsaPath currentSubPath) {
        openActivity(activity, notefilename, currentSubPath, null);
    }

    /**
     * A null hasCapsa means "look it up". The boxed Boolean lets callers tell "unknown" apart from
     * false.
     */
    public static void openActivity(Activity activity, String notefilename, CapsaPath currentSubPath, Boolean hasCapsa) {

        // The method is static and may run before anything has set up CapsaManager, so it
        // initializes it here from the stored preferences.
        if(!CapsaManager.isInitialized()) {
                /* Initialize Capsa Manager*/
            AppPreferences preferences = new AppPreferences(activity);
            CapsaManager.initialize(preferences.getDataManager());
        }

        // A missing note shows an error toast and starts nothing.
        if(!CapsaManager.getInstance().existNote(currentSubPath, notefilename)) {
            Helper.getInstance().showErrorToast(activity, R.string.error_note_exist);
        } else {
            if(hasCapsa == null) {
                hasCapsa = CapsaManager.getInstance().hasCapsa(currentSubPath, notefilename);
            }
            Intent i = new Intent(activity, NoteViewActivity.class);
            // The flag is always put, so NoteViewActivity.setStateFromBundle takes its containsKey
            // branch.
            i.putExtra("hascapsa", hasCapsa);

            i.putExtra("capsanotefilename", notefilename);
            i.putExtra("currentsubpath", currentSubPath.toString());
            activity.startActivity(i);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }

    }

    /**
     * nFileName and curContent are kept from onCreateLoader so that onLoadFinished can build a new
     * note from the same file name.
     */
    private LoaderManager.LoaderCallbacks<CapsaNote> noteLoaderCallback
            = new LoaderManager.LoaderCallbacks<CapsaNote>() {
        private String nFileName;
        private String curContent;

        @Override
        public Loader<CapsaNote> onCreateLoader(int id, Bundle args) {
            // The default is "" because launchActivityNewNote sends an empty file name.
            nFileName = args.getString("capsanotefilename", "");
            curContent = args.getString("capsanotecontent", null);
            return new CapsaNoteLoader(NoteViewActivity.this, getCurrentSubPath(), nFileName, curContent);
        }

        @Override
        public void onLoadFinished(Loader<CapsaNote> loader, CapsaNote data) {

            CapsaNoteLoader capsaNoteLoader = (CapsaNoteLoader) loader;
            // The menu is invalidated after setup so that options depending on the loaded note are
            // rebuilt.
            if (data != null) {
                setUpNoteHolderController(data, capsaNoteLoader.getParentData());
                supportInvalidateOptionsMenu();

            } else if (Intent.ACTION_CREATE_DOCUMENT.equals(getIntent().getAction())) {
                // A null result under ACTION_CREATE_DOCUMENT means the note does not exist yet, so
                // a note is fetched for the current sub path and nFileName instead of failing.
                data = CapsaManager.getInstance().getNote(getCurrentSubPath(), nFileName);
                // Parsed like the editor's working copy (default header vars), so an untouched
                // new note compares equal and is not saved.
                data.setNoteContent("");
                setUpNoteHolderController(data, capsaNoteLoader.getParentData());
            } else {
                // Under any other action a null load means the note can't be opened, so the
                // activity closes.
                Helper.getInstance().showErrorToast(NoteViewActivity.this, R.string.error_note_exist);
                finish();
            }

        }

        @Override
        public void onLoaderReset(Loader<CapsaNote> loader) {
        }
    };
    /**
     * Returns true only if the drawer was open, which lets onBackPressed spend a back press on
     * closing it.
     */
    private boolean closeDrawer() {
        boolean wasOpened = false;
        if (mDrawerFragment.isDrawerOpen()) {
            mDrawerFragment.closeDrawer();
            wasOpened = true;
        }
        return wasOpened;
    }

    public void openEditor() {
        setNoteEditorFragment();
    }

    public void closeEditor() {
        setNoteViewerFragment();
    }

    /**
     * Set drawers icon state for position offset
     */
    public void animateDrawerToggle(float slide) {
        // An offset of 0 shows the hamburger and 1 shows the arrow; the drawer itself does not
        // move.
        mDrawerToggle.onDrawerSlide(mDrawerLayout, slide);
    }

    /**
     * The arrow runs backListener, and setDrawerToggleListener locks the drawer closed while it
     * shows.
     */
    public void animateDrawerToggleToArrow(View.OnClickListener backListener) {
        setDrawerToggleListener(backListener);
        animateDrawerToggleFromTo(0,1);
    }

    public void animateDrawerToggleToHamburguer() {
        setDrawerToggleListener(null);
        animateDrawerToggleFromTo(1,0);
    }

    private void animateDrawerToggleFromTo(float from, float to) {

        // Runs 300 ms with deceleration, feeding each frame's value to animateDrawerToggle. For
        // the arrow it goes from 0 to 1, and for the hamburger from 1 to 0.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(from,to );
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float offset = (Float) animation.getAnimatedValue();
                animateDrawerToggle(offset);
            }
        });
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * Set the given listener to the drawer toggle
     */
    public void setDrawerToggleListener(View.OnClickListener listener) {

        // A non-null listener replaces the drawer behaviour and locks the drawer closed so a swipe
        // can't open it. Null restores the open/close toggle and unlocks the drawer.
        if (listener != null) {
            getToolbar().setNavigationOnClickListener(listener);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        } else {
            getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDrawerLayout.isDrawerOpen(mDrawerView)) {
                        mDrawerLayout.closeDrawer(mDrawerView);
                    } else {
                        mDrawerLayout.openDrawer(mDrawerView);
                    }
                }
            });
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }


    @Override
    protected int getMainLayoutId() {
        return R.layout.activity_note;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before state is set because onBackPressed and closeDrawer rely on mDrawerFragment,
        // and the toolbar colour and toggle are needed for any fragment.
        setupDrawer();

        // On recreation only the fields are restored; the "noteViewer" fragment already present is
        // left in place.
        if(savedInstanceState != null) {
            setStateFromBundle(savedInstanceState);
        } else {
            Bundle args = getIntent().getExtras();

            // A new note goes straight into the editor.
            if(Intent.ACTION_CREATE_DOCUMENT.equals(getIntent().getAction())) {
                setStateFromBundle(args);
                setNoteEditorFragment();
            } else {
                if(Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                    // Resolves the URI and writes the note into the intent extras. On failure it
                    // calls finish().
                    setStateFromAction();
                } else {
                    setStateFromBundle(args);
                }
                setNoteViewerFragment();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The same id is used by reloadNote's restartLoader. initLoader reuses an existing loader,
        // so a repeated onStart delivers the cached note instead of loading it again.
        getSupportLoaderManager().initLoader(101002, getIntent().getExtras(), noteLoaderCallback);
    }

    private void setupDrawer() {
        //Set appbarlayout
        getToolbar().setBackgroundResource(R.color.color_note);

        /* Set Custom ActionBarToggle - Hamburguer */
        mDrawerToggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, getToolbar(), R.string.open, R.string.close);

        // The drawer fragment is reused by tag after recreation so that no second copy is added.
        mDrawerFragment = (DrawerNoteViewFragment) getSupportFragmentManager().findFragmentByTag("noteDrawer");

        if(mDrawerFragment == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            mDrawerFragment = DrawerNoteViewFragment.initialize();
            fragmentTransaction.replace(R.id.drawer, mDrawerFragment, "noteDrawer");
            fragmentTransaction.commit();
        }

        // Called even for a reused fragment so it is bound to this instance's DrawerLayout.
        mDrawerFragment.setDrawerLayout(mDrawerLayout);

    }

    /**
     * Drops "capsanotecontent" so the loader reads the note under newFileName and not earlier
     * supplied text. The restart makes onLoadFinished set up the controller again.
     */
    public void reloadNote(String newFileName) {
        getNoteHolderController().removeStickies();

        Bundle args = getIntent().getExtras();
        args.putString("capsanotefilename", newFileName);
        args.remove("capsanotecontent");
        getSupportLoaderManager().restartLoader(101002, args, noteLoaderCallback);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /*
     * Manager Setters
     */
    private void setStateFromBundle(Bundle args) {


        // "currentsubpath" must be present; every path into this method puts it.
        currentSubPath = new CapsaPath(args.getString("currentsubpath"));

        // Without the key, an empty file name (a new note from launchActivityNewNote) gives false,
        // and any other name is looked up in CapsaManager.
        if(args.containsKey("hascapsa")) {
            hasCapsa = args.getBoolean("hascapsa");
        } else {
            String noteFileName = args.getString("capsanotefilename", "");
            if(!TextUtils.isEmpty(noteFileName)) {
                hasCapsa = CapsaManager.getInstance().hasCapsa(currentSubPath, noteFileName);
            } else {
                hasCapsa = false;
            }
        }
    }

    private void setStateFromAction() {
        //Called from link or other activity
        Intent intent = getIntent();
        if(intent.getData() == null) {
            Helper.getInstance().showErrorToast(this, R.string.error_load_note);
            finish();

        } else {
            String basePath = intent.getData().getHost();
            String path = intent.getData().getPath();

            if(basePath == null || path == null) {
                Helper.getInstance().showErrorToast(this, R.string.error_load_note);
                Crashlytics.log(Log.ERROR, TAG,
                        "Base path or path is null, from URI: " + intent.getData().toString());
                finish();
                return;
            }
            // IDN.toUnicode turns ASCII-encoded ("xn--") labels back into Unicode, so
            // internationalized names match the stored folder and file names.
            basePath = IDN.toUnicode(basePath);
            path = IDN.toUnicode(path);

            //Change to the absolute path reference, interpreting the host part of the URI as if it were a directory
            CapsaPath fullNotePath = null;
            if (!TextUtils.isEmpty(path)) {

                if (!path.endsWith(".md")) {
                    path += ".md";
                }

                if (CapsaPath.isValid(basePath) && CapsaPath.isValid(path)) {
                    fullNotePath = new CapsaPath(new CapsaPath(basePath), path);
                }

            } else {

                if (!basePath.endsWith(".md")) {
                    basePath += ".md";
                }

                if (CapsaPath.isValid(basePath)) {
                    fullNotePath = new CapsaPath(CapsaPath.ROOT, basePath);
                }
            }

            if(fullNotePath != null) {

                // The name and sub path are written into the intent extras because onStart passes
                // those extras to the loader.
                String noteFileName = fullNotePath.getName();
                currentSubPath = fullNotePath.getParent();
                hasCapsa = CapsaManager.getInstance().hasCapsa(currentSubPath, noteFileName);
                getIntent().putExtra("capsanotefilename", noteFileName);
                getIntent().putExtra("currentsubpath", currentSubPath.toString());


            } else {
                //Show error and go back
                Helper.getInstance().showErrorToast(this, R.string.error_path_validation);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replaces the fragment only when the "noteViewer" fragment is missing or is not a
     * NoteContainerFragment. Replacing such a fragment also animates the toggle back to the
     * hamburger.
     */
    private void setNoteViewerFragment() {
        Fragment noteFragment = getSupportFragmentManager().findFragmentByTag("noteViewer");
        if (noteFragment == null || !NoteContainerFragment.class.isInstance(noteFragment)) {
            if (noteFragment != null) {
                animateDrawerToggleToHamburguer();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (hasCapsa) {
                noteFragment = NoteCapsaFragment.initialize();
            } else {
                noteFragment = NoteSingleFragment.initialize();
            }
            fragmentTransaction.replace(R.id.mainLayout, noteFragment, "noteViewer");
            fragmentTransaction.commit();
        }
    }

    /**
     * Shares the "noteViewer" tag, so the editor and the viewer replace each other in the same
     * container.
     */
    private void setNoteEditorFragment() {
        Fragment noteFragment = getSupportFragmentManager().findFragmentByTag("noteViewer");
        if (noteFragment == null || !NoteEditFragment.class.isInstance(noteFragment)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            noteFragment = NoteEditFragment.initialize();
            fragmentTransaction.replace(R.id.mainLayout, noteFragment, "noteViewer");
            fragmentTransaction.commit();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    /**
     * Unlike setNoteViewerFragment, this always replaces the viewer. Any "TABS" view left on the
     * toolbar is removed so that the new viewer doesn't find a stale one.
     */
    public void switchNoteViewerFragment(boolean newState) {
        hasCapsa = newState;
        //Remove previous tabs
        final View view =  getToolbar().findViewWithTag("TABS");
        if(view != null) {
            getToolbar().removeView(view);
        }

        Fragment newFragment;
        if(hasCapsa) {
            newFragment = NoteCapsaFragment.initialize();
        } else {
            newFragment = NoteSingleFragment.initialize();
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.mainLayout, newFragment, "noteViewer");
        fragmentTransaction.commit();

        /* Post the note holder and capsa sub path sticky events again for the new note viewer */

        if(getNoteHolderController() != null) {
            // Passes the current note and parent data back to the controller so the new fragment
            // receives them.
            getNoteHolderController().setCapsaNote(getNoteHolderController().getCapsaNote(), getNoteHolderController().getParentData());
        }


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The file name is saved only once a note has loaded. hasCapsa is saved so that
        // setStateFromBundle needs no lookup on restore.
        if(getCapsaNote() != null ) {
            outState.putString("capsanotefilename", getCapsaNote().getData().getNoteFileName());
        }
        outState.putString("currentsubpath", currentSubPath.toString());
        outState.putBoolean("hascapsa", hasCapsa);
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer. Otherwise, when a side view is selected, it
        // returns to the note view (option 0). Only on the note view may the "noteViewer" fragment
        // block closing.
        boolean drawerCollapsed = closeDrawer();

        if (!drawerCollapsed) {
            //If drawer was not closed
            if(mDrawerFragment.getOptionSelected() == 0) {
                if(checkFragmentsToClose()) {//Let the fragments intercept the back press
                    finish();
                }
            } else {
                mDrawerFragment.setSelection(0);
                displayNoteView();

            }
        }
    }

    /**
     * Returns true unless the "noteViewer" fragment implements BackInterceptFragment and declines.
     */
    private boolean checkFragmentsToClose() {
        boolean close = true;
        Fragment f = getSupportFragmentManager().findFragmentByTag("noteViewer");
        if(f != null && BackInterceptFragment.class.isInstance(f)) {
            close = ((BackInterceptFragment)f).shouldCloseActivityOnBack();
        }
        return close;
    }

    public CapsaNote getCapsaNote() {
        return getNoteHolderController().getCapsaNote();
    }

    /*
    * Overriden methods
    */

    @Override
    public CapsaPath getCurrentSubPath() {
        return currentSubPath;
    }

    @Override
    public void finish() {
        // Matches the fade transition used when openActivity starts this activity.
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /*
    * Navigation (Attach/Vars...etc)
    */
    public void displayNoteView() {
        displayNoteView(false);
    }

    /**
     * In this class only the "noteInfo" overlays are added to the back stack, so popping one entry
     * returns to the note. The immediate pop finishes before the method returns.
     */
    public void displayNoteView(boolean fromDrawerClick) {
        closeDrawer();
        if(fromDrawerClick) {
            mDrawerFragment.setSelection(0);
        }
        int stackNumber = getSupportFragmentManager().getBackStackEntryCount();
        if(stackNumber > 0) {
            getSupportFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Adds the overlay above the viewer instead of replacing it, so the viewer keeps its state.
     * Any earlier overlay is popped first so that one overlay at most stays on the back stack.
     * addToBackStack lets back or displayNoteView remove it.
     */
    public void displayVariablesView() {
        closeDrawer();

        Fragment f = getSupportFragmentManager().findFragmentByTag("noteInfo");
        if (f == null || !(f instanceof VariablesListFragment)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            VariablesListFragment fragment = VariablesListFragment.initialize(getCapsaNote().getData().getNoteVars());
            //Pop other stored fragment.
            int stackNumber = getSupportFragmentManager().getBackStackEntryCount();
            if(stackNumber > 0) {
                getSupportFragmentManager().popBackStack();
            }

            fragmentTransaction.add(R.id.mainLayout, fragment, "noteInfo");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
    }

    /**
     * Works like displayVariablesView, but the attachment names for the current note are copied
     * into an array for AttachmentListFragment.initialize.
     */
    public void displayAttachmentsView() {
        closeDrawer();

        Fragment f = getSupportFragmentManager().findFragmentByTag("noteInfo");
        if (f == null || !(f instanceof AttachmentListFragment)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out);
            List<String> attachments = CapsaManager.getInstance().getAttachments(getCapsaNote());
            String[] attachmentsArray = attachments.toArray(new String[attachments.size()]);
            AttachmentListFragment fragment = AttachmentListFragment.initialize(attachmentsArray, getCurrentSubPath());

            //Pop other stored fragment.
            int stackNumber = getSupportFragmentManager().getBackStackEntryCount();
            if(stackNumber > 0) {
                getSupportFragmentManager().popBackStack();
            }

            fragmentTransaction.add(R.id.mainLayout, fragment, "noteInfo");
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onItemAttachmentClick(final String attachmentName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.attachments);

        String[] options =  {getResources().getString(R.string.delete)};
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if (CapsaManager.getInstance().deleteAttachment(getCapsaNote(), attachmentName)) {
                            Fragment fragment = getSupportFragmentManager().findFragmentByTag("noteInfo");
                            if (fragment instanceof AttachmentListFragment) {
                                List<String> attachments = CapsaManager.getInstance().getAttachments(getCapsaNote());
                                ((AttachmentListFragment) fragment).refresh(attachments);

                            }
                            Helper.getInstance().showConfirmToast(NoteViewActivity.this, R.string.file_deleted);
                        }
                        break;
                }
            }
        });
        builder.show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the configuration changes to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }
}
