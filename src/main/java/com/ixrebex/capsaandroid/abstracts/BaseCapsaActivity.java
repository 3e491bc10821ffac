/*
 * Base activity that applies the dark theme from the stored preferences, initializes the shared
 * CapsaManager once, and then inflates the layout that the subclass names. It owns one note holder
 * controller and one capsa holder controller, which callers fill through the setUp methods and
 * read through the getters. When the activity pauses, it clears sticky items from both controllers
 * and cancels all activity toasts. Subclasses supply the layout id and the current sub path.
 */
package com.ixrebex.capsaandroid.abstracts;

import android.os.Bundle;

import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.controllers.CapsaHolderController;
import com.ixrebex.capsaandroid.controllers.NoteHolderController;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

/**
 * Contains common com.ixrebex.capsaandroid activity methods
 */
public abstract class BaseCapsaActivity extends ToolbarActivity {


    private NoteHolderController noteHolderController;

    private CapsaHolderController capsaHolderController;

    protected CapsaPath currentSubPath;

    abstract protected int getMainLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Getting appPreferences
        AppPreferences appPreferences = new AppPreferences(this);


        // The theme is set before super.onCreate and setContentView so that the inflated views
        // pick up the dark style.
        if (appPreferences.getDisplayDarkTheme()) {
            setTheme(R.style.CapsaTheme_Dark);
        }


        // Both controllers are created before anything else, so onPause can call them without null
        // checks.
        noteHolderController = new NoteHolderController();
        capsaHolderController = new CapsaHolderController();

        super.onCreate(savedInstanceState);

        // Initializate CapsaManager
        if (!CapsaManager.isInitialized()) {
            // CapsaManager is process-wide state. Only the first activity created passes it a data
            // manager, and later activities reuse that one even if the preference has changed
            // since.
            CapsaManager.initialize(appPreferences.getDataManager());
        }

        // This is called from onCreate, so a subclass must return the id without relying on fields
        // it sets up later in its own onCreate.
        setContentView(getMainLayoutId());

    }


    /**
     * The null check creates the controller lazily, in case this runs before onCreate has created
     * it.
     */
    public void setUpCapsaHolderController(CapsaProperties capsaProperties) {
        if (capsaHolderController == null) {
            capsaHolderController = new CapsaHolderController();
        }
        capsaHolderController.setCapsaProperties(capsaProperties);
    }

    public CapsaHolderController getCapsaHolderController() {
        return capsaHolderController;
    }

    /**
     * Stores the note together with the data of the capsa it belongs to.
     */
    public void setUpNoteHolderController(CapsaNote note, CapsaNoteData parentCapsaData) {
        if (noteHolderController == null) {
            noteHolderController = new NoteHolderController();
        }

        noteHolderController.setCapsaNote(note, parentCapsaData);
    }


    public NoteHolderController getNoteHolderController() {
        return noteHolderController;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // These calls assume onCreate has already created both controllers.
        getNoteHolderController().removeStickies();
        getCapsaHolderController().removeStickies();

        SuperActivityToast.cancelAllSuperActivityToasts();



    }


    @Override
    protected void onStop() {
        super.onStop();
    }




    /**
     * Subclasses report which capsa sub path the screen is currently showing.
     */
    public abstract CapsaPath getCurrentSubPath();



}
