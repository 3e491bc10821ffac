/*
 * Exercises switching note storage between the local store and CapsaFileSystemDropbox from the
 * settings screen. Each test reaches PreferencesActivity through the home toolbar's Settings item,
 * toggles dropbox_preference, and leaves with Back. When a change is pending, a copy question
 * appears, and its answer decides whether the existing notes are copied. The settings result is
 * then delivered to the shared MainActivity by hand, and the home list, CapsaManager's file system
 * and the files on disk are checked. The main and settings fields carry state between helpers, so
 * openSettings must run before leave.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.preference.Preference;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaFileSystemLocal;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.sync.CapsaFileSystemDropbox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 21: keeping the notes in Dropbox storage (the stand-in of stubs/). */
@RunWith(RobolectricTestRunner.class)
public class DropboxStorageTest {

    /**
     * Built by the first openSettings call in a test, after two notes are seeded. Later settings
     * visits in the same test return results to this same home.
     */
    private MainActivity main;
    /**
     * The most recent settings start request. leave uses its intent when it delivers the result to
     * main.
     */
    private ShadowActivity.IntentForResult settings;

    @Test
    public void linkingDropboxCopiesTheNotesThereAndTheHomeListShowsThem() {
        PreferencesActivity prefs = openSettings();
        // One click links the account. The entry then offers unlinking, and the local storage
        // choice is disabled.
        SettingsTest.click(SettingsTest.fragment(prefs), "dropbox_preference");
        Preference link = SettingsTest.fragment(prefs).findPreference("dropbox_preference");
        assertEquals("Unlink Dropbox account", link.getTitle().toString());
        assertFalse(SettingsTest.fragment(prefs).findPreference("local_storage_preference").isEnabled());
        // Answering yes to the copy question is what puts shopping.md and ideas.md into the
        // dropbox folder under the app's files dir.
        leave(prefs, AlertDialog.BUTTON_POSITIVE);

        AppRun.until(() -> AppRun.text(main.getWindow().getDecorView()).contains("Shopping"));
        assertTrue(AppRun.text(main.getWindow().getDecorView()).contains("Ideas"));
        assertTrue(CapsaManager.getInstance().getFileSystem() instanceof CapsaFileSystemDropbox);
        File dropbox = new File(main.getFilesDir(), "dropbox");
        assertTrue(new File(dropbox, "shopping.md").isFile() && new File(dropbox, "ideas.md").isFile());
    }

    @Test
    public void notesAreCreatedListedEditedMovedAndDeletedInDropbox() throws Exception {
        // Answering no links the account without copying, so the home list starts at "0 notes" in
        // the new store.
        leave(clickDropbox(), AlertDialog.BUTTON_NEGATIVE);
        AppRun.until(() -> AppRun.text(main.getWindow().getDecorView()).contains("0 notes"));
        File dropbox = new File(main.getFilesDir(), "dropbox");
        CapsaManager capsa = CapsaManager.getInstance();
        CapsaNote walk = capsa.createNote(CapsaPath.ROOT, "# Walk\npark", null);
        CapsaNote bills = capsa.createNote(CapsaPath.ROOT, "# Bills\nrent", null);
        CapsaNote trips = capsa.createNote(CapsaPath.ROOT, "# Trips\nPorto", null);
        // The expected order is creation order, and each file name comes from its note's heading.
        assertEquals("[walk.md, bills.md, trips.md]", names(CapsaPath.ROOT));

        trips.setNoteContent("# Trips\nPorto and Lisbon");
        assertTrue(capsa.saveNote(trips));
        assertTrue(new String(Files.readAllBytes(new File(dropbox, "trips.md").toPath())).contains("Lisbon"));
        // The move below targets /trips, so this folder-making call on the trips note has to come
        // first.
        capsa.createNewCapsa(trips);
        assertTrue(capsa.moveNote(bills, new CapsaPath("/trips"), null));
        assertTrue(capsa.deleteNote(CapsaPath.ROOT, walk));
        assertEquals("[trips.md]", names(CapsaPath.ROOT));
        assertEquals("[bills.md]", names(new CapsaPath("/trips")));
        // The move and the delete must show on disk as well: bills.md sits inside the trips
        // folder, and walk.md is gone.
        assertTrue(new File(dropbox, "trips/bills.md").isFile());
        assertFalse(new File(dropbox, "walk.md").exists());

        // A fresh home screen reads the same store. Only Trips is left at the root, which gives "1
        // note".
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.until(() -> AppRun.text(home.getWindow().getDecorView()).contains("Trips"));
        assertTrue(AppRun.text(home.getWindow().getDecorView()).contains("1 note"));
    }

    @Test
    public void unlinkingGoesBackToLocalStorage() {
        // Linking and unlinking again in one visit changes nothing, so nothing is asked.
        PreferencesActivity prefs = clickDropbox();
        // The second click undoes the first, so Back must finish the screen without showing a new
        // dialog.
        SettingsTest.click(SettingsTest.fragment(prefs), "dropbox_preference");
        leaveUnasked(prefs);

        // Link without copying, make a settings visit with no change, then unlink without copying.
        // The local notes such as Shopping return, and the linked-account flag is cleared.
        leave(clickDropbox(), AlertDialog.BUTTON_NEGATIVE);
        AppRun.until(() -> AppRun.text(main.getWindow().getDecorView()).contains("0 notes"));
        leaveUnasked(openSettings());
        leave(clickDropbox(), AlertDialog.BUTTON_NEGATIVE);
        AppRun.until(() -> AppRun.text(main.getWindow().getDecorView()).contains("Shopping"));
        assertTrue(CapsaManager.getInstance().getFileSystem() instanceof CapsaFileSystemLocal);
        assertFalse(new AppPreferences(main).hasDbxLinkedAccount());
    }

    /** Home with two local notes, then its menu item "Settings". */
    private PreferencesActivity openSettings() {
        // Seeding happens once per test, so a second settings visit does not create duplicate
        // notes.
        if (main == null) {
            CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
            CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Ideas\nmore", null);
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppRun.until(() -> AppRun.text(main.getWindow().getDecorView()).contains("Shopping"));
        }
        // The Settings action starts an activity for a result. The recorded request is kept, and
        // PreferencesActivity is built from its intent.
        main.getToolbar().getMenu().performIdentifierAction(R.id.itemSettings, 0);
        settings = shadowOf(main).getNextStartedActivityForResult();
        return Robolectric.buildActivity(PreferencesActivity.class, settings.intent).setup().get();
    }

    private PreferencesActivity clickDropbox() {
        PreferencesActivity prefs = openSettings();
        SettingsTest.click(SettingsTest.fragment(prefs), "dropbox_preference");
        return prefs;
    }

    /** Back, the answer to the copy question, and the result to the home screen. */
    private void leave(PreferencesActivity prefs, int copyAnswer) {
        prefs.onBackPressed();
        // The dialog raised by Back is the copy question. copyAnswer is one of AlertDialog's
        // BUTTON_ constants.
        AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        copy.getButton(copyAnswer).performClick();
        AppRun.settle();
        // The result code and intent that prefs set are passed to main explicitly, together with
        // the captured request intent.
        shadowOf(main).receiveResult(settings.intent, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
    }

    private static void leaveUnasked(PreferencesActivity prefs) {
        // Comparing the count of shown dialogs before and after Back proves that nothing was
        // asked.
        int dialogs = ShadowAlertDialog.getShownDialogs().size();
        prefs.onBackPressed();
        assertTrue(prefs.isFinishing());
        assertEquals(dialogs, ShadowAlertDialog.getShownDialogs().size());
    }

    private static String names(CapsaPath folder) {
        List<String> names = new ArrayList<>();
        // Headers of the folder are fetched with the flag true, and their file names are joined
        // into a list string such as "[walk.md, bills.md]".
        for (CapsaNoteData note : CapsaManager.getInstance().getNotesHeaders(folder, true)) {
            names.add(note.getNoteFileName());
        }
        return names.toString();
    }
}
