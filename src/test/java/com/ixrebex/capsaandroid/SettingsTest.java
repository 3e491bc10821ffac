/*
 * Robolectric tests for PreferencesActivity, opened from the toolbar menu of MainActivity.
 * openSettings builds home with two notes once per test, starts settings for a result and stops
 * home. returnToHome restarts home, delivers the settings result and only then resumes, so home
 * reacts to the result the way Android orders it. The fields carry this shared state between the
 * helpers. Other helpers tap preferences through the fragment's list rows, choose folders by their
 * LocalStoragePath sub-path, press dialog buttons and let the app settle, and search view trees by
 * type.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.helpers.LocalStoragePath;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 20: the settings screen, from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Controller of home, kept so that returnToHome can restart and resume the same instance.
     */
    private ActivityController<MainActivity> home;
    private MainActivity main;
    /**
     * The for-result start recorded from home; its intent builds the settings screen and is handed
     * back with the result.
     */
    private ShadowActivity.IntentForResult settings;
    /**
     * Controller of the current settings screen, used to recreate it as a device rotation would.
     */
    private ActivityController<PreferencesActivity> shown;

    @Test
    public void choosingAnotherFolderCopiesTheNotesAndTheHomeListShowsThatFolder() throws Exception {
        PreferencesActivity prefs = openSettings();
        File files = prefs.getFilesDir();
        // A notes folder with one note, which the copy must later merge with the current two.
        Files.createDirectories(new File(files, "work/CapsaNotes").toPath());
        Files.write(new File(files, "work/CapsaNotes/Travel.md").toPath(), "# Travel\nPorto".getBytes());
        // A plain file in the files folder, which the folder chooser must not list.
        Files.write(new File(files, "readme.txt").toPath(), "not a folder".getBytes());
        PreferenceFragment fragment = fragment(prefs);
        assertEquals("Version 1.0", fragment.findPreference("about_version").getSummary());

        click(fragment, "local_storage_preference");
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView folders = chooser.findViewById(R.id.listViewFolders);
        AppRun.until(() -> folders.getCount() == 2); // CapsaNotes and work; not readme.txt
        // Entering /work and then going Up checks the navigation both ways before /work is entered
        // for good.
        folders.performItemClick(null, position(folders, "/work"), 0);
        AppRun.until(() -> AppRun.text(chooser.getWindow().getDecorView()).contains("/work/CapsaNotes"));
        chooser.findViewById(R.id.buttonUpFolder).performClick();
        AppRun.until(() -> folders.getCount() == 2);
        folders.performItemClick(null, position(folders, "/work"), 0);
        // Inside /work only CapsaNotes is left to list.
        AppRun.until(() -> folders.getCount() == 1);
        press(chooser, AlertDialog.BUTTON_POSITIVE);
        // The storage preference now shows the chosen folder.
        assertTrue(AppRun.text(prefs.getWindow().getDecorView()).contains("AppFolder/work/CapsaNotes"));

        // Leaving through the action bar's Up after a storage change asks whether to copy the
        // notes.
        up(prefs);
        AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(AppRun.text(copy.getWindow().getDecorView()).contains("Copy the current notes"));
        press(copy, AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.isFinishing());
        returnToHome(prefs);

        // 3 notes: Travel, already there, plus Shopping and Ideas copied over.
        AppRun.until(() -> AppRun.text(main.getWindow().getDecorView()).contains("3 notes"));
        String home = AppRun.text(main.getWindow().getDecorView());
        assertTrue(home, home.contains("Travel") && home.contains("Shopping") && home.contains("Ideas"));
        assertTrue(new File(files, "work/CapsaNotes/shopping.md").isFile());
    }

    @Test
    public void leavingAsksToCopyOnlyAfterAStorageChange() {
        // A view saved in the root properties of the current folder, so that later the filter
        // panel can be shown not to carry it over to the new folder.
        CapsaProperties home = CapsaManager.getInstance().getCapsaProperties(CapsaPath.ROOT, true);
        home.addView("Home filter", "SELECT FILENAME");
        CapsaManager.getInstance().saveCapsaPropertiesFile(home);
        PreferencesActivity prefs = openSettings();
        click(fragment(prefs), "local_storage_preference");
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppRun.until(() -> ((ListView) chooser.findViewById(R.id.listViewFolders)).getCount() == 1);
        press(chooser, AlertDialog.BUTTON_POSITIVE); // the folder in use
        // The folder did not change, so Back finishes at once and no copy dialog opens.
        prefs.onBackPressed();
        assertTrue(prefs.isFinishing());
        // The chooser is still the latest dialog, proving that no copy question was shown.
        assertEquals(chooser, ShadowAlertDialog.getLatestDialog());
        returnToHome(prefs);

        prefs = openSettings();
        new File(prefs.getFilesDir(), "other").mkdirs(); // a folder with no notes folder yet
        click(fragment(prefs), "local_storage_preference");
        AlertDialog other = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView folders = other.findViewById(R.id.listViewFolders);
        AppRun.until(() -> folders.getCount() == 2);
        folders.performItemClick(null, position(folders, "/other"), 0);
        // /other has nothing inside yet, so the list is empty.
        AppRun.until(() -> folders.getCount() == 0);
        press(other, AlertDialog.BUTTON_POSITIVE);
        // The pending change must survive recreation, so Back on the new instance still asks to
        // copy.
        prefs = shown.recreate().get(); // the device turns before Back
        prefs.onBackPressed();
        AlertDialog copy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(AppRun.text(copy.getWindow().getDecorView()).contains("Copy the current notes"));
        // Declining the copy leaves the new folder empty; home then shows 0 notes, though the
        // notes folder is created.
        press(copy, AlertDialog.BUTTON_NEGATIVE);
        returnToHome(prefs);
        AppRun.until(() -> AppRun.text(main.getWindow().getDecorView()).contains("0 notes"));
        assertTrue(new File(prefs.getFilesDir(), "other/CapsaNotes").isDirectory());
        assertFalse(new File(prefs.getFilesDir(), "other/CapsaNotes/shopping.md").exists());
        main.findViewById(R.id.sticky).performClick(); // the filter panel follows the switch
        AppRun.settle();
        String panel = AppRun.text(main.findViewById(R.id.filterFragment));
        assertFalse(panel, panel.contains("Home filter"));
    }

    @Test
    public void darkThemeRestartsTheAppAndEveryScreenIsDark() {
        PreferencesActivity prefs = openSettings();
        assertNotNull(prefs.getSupportActionBar());
        click(fragment(prefs), "display_dark_theme");
        press((AlertDialog) ShadowAlertDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Accepting the theme change restarts the app at MainActivity.
        Intent restart = shadowOf(prefs).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity dark = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        PreferencesActivity darkPrefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        // The dividerColor theme attribute resolves to the dark colour on both screens, home and
        // settings.
        assertEquals(color(R.color.divider_dark), dividerColor(dark));
        assertEquals(color(R.color.divider_dark), dividerColor(darkPrefs));
        assertNotNull(darkPrefs.getSupportActionBar());
    }

    @Test
    public void aboutItemsAndViewerSettingsTakeEffect() {
        PreferencesActivity prefs = openSettings();
        PreferenceFragment fragment = fragment(prefs);
        click(fragment, "about_licenses");
        // The licenses dialog loads its HTML into a WebView, found by searching the dialog's view
        // tree.
        WebView licenses = find(ShadowAlertDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        assertTrue(shadowOf(licenses).getLastLoadData().data.contains("<strong>Android Support Library</strong>"));
        click(fragment, "about_contact");
        // Contact starts a chooser, and its EXTRA_INTENT holds the mail intent.
        Intent mail = shadowOf(prefs).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@notes-app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click(fragment, "about_googleplus");
        assertEquals("https://community.example/notes-app", shadowOf(prefs).getNextStartedActivity().getDataString());

        // Each click flips a check preference; the effects are checked below as a software layer
        // on the viewer's WebView and a side-by-side layout for a capsa.
        click(fragment, "display_hardwareaccelerated");
        click(fragment, "noteview_split");
        click(fragment, "noteview_fontsize");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);   // 20
        AppRun.settle();
        // The list item choice is saved and shown as the preference summary.
        assertEquals("20", fragment.findPreference("noteview_fontsize").getSummary());
        NoteViewActivity.openActivity(main, "shopping.md", CapsaPath.ROOT);
        NoteViewActivity single = Robolectric.buildActivity(NoteViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        WebView note = find(single.getWindow().getDecorView(), WebView.class);
        // The viewer applies the font size asynchronously, so the test waits for it.
        AppRun.until(() -> note.getSettings().getDefaultFontSize() == 20);
        assertEquals(View.LAYER_TYPE_SOFTWARE, note.getLayerType());

        CapsaNote trip = CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Trip\nPorto", null);
        CapsaManager.getInstance().createNewCapsa(trip);
        NoteViewActivity.openActivity(main, trip.getData());
        NoteViewActivity capsa = Robolectric.buildActivity(NoteViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppRun.settle();
        // In split mode there is no pager; the note and the list share one screen.
        assertNull(capsa.findViewById(R.id.pager));
        assertNotNull(capsa.findViewById(R.id.list_layout)); // note and list side by side
    }

    @Test
    public void goingUpBeforeAnOpenedFolderHasLoadedListsTheFolderAbove() {
        PreferencesActivity prefs = openSettings();
        new File(prefs.getFilesDir(), "work/CapsaNotes").mkdirs();
        click(fragment(prefs), "local_storage_preference");
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView folders = chooser.findViewById(R.id.listViewFolders);
        AppRun.until(() -> folders.getCount() == 2);
        folders.performItemClick(null, position(folders, "/work"), 0);
        chooser.findViewById(R.id.buttonUpFolder).performClick();   // while /work still loads
        AppRun.settle();
        // position throws when a path is missing, so the two calls below serve as assertions that
        // both root folders are listed.
        assertEquals(2, folders.getCount());
        position(folders, "/work");
        position(folders, "/CapsaNotes");
    }

    /** Home with two notes, then its menu item "Settings". */
    private PreferencesActivity openSettings() {
        // Home is built only on the first call; a second call in the same test reuses the stopped
        // home that returnToHome brought back.
        if (main == null) {
            CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
            CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Ideas\nmore", null);
            home = Robolectric.buildActivity(MainActivity.class).setup();
            main = home.get();
            AppRun.until(() -> AppRun.text(main.getWindow().getDecorView()).contains("Shopping"));
        }
        main.getToolbar().getMenu().performIdentifierAction(R.id.itemSettings, 0);
        settings = shadowOf(main).getNextStartedActivityForResult();
        // The request code must match the one home expects when the result comes back.
        assertEquals(34567, settings.requestCode);
        // Pausing and stopping home follows what Android does when settings covers it.
        home.pause().stop();
        shown = Robolectric.buildActivity(PreferencesActivity.class, settings.intent).setup();
        return shown.get();
    }

    /** Home starts again and gets the result before it resumes, as on Android. */
    private void returnToHome(PreferencesActivity prefs) {
        home.restart();
        shadowOf(main).receiveResult(settings.intent, shadowOf(prefs).getResultCode(), shadowOf(prefs).getResultIntent());
        home.resume();
    }

    static PreferenceFragment fragment(PreferencesActivity prefs) {
        return (PreferenceFragment) prefs.getFragmentManager().findFragmentByTag("preferences");
    }

    /** Taps the row of the preference, as the list of the screen does. */
    static void click(PreferenceFragment fragment, String key) {
        // android.R.id.list is the fragment's own list; rows are matched to the preference by
        // identity.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        Preference preference = fragment.findPreference(key);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == preference) {
                list.performItemClick(null, i, i);
                // Settling lets any dialog or activity start that the click triggers finish before
                // the caller checks for it.
                AppRun.settle();
                return;
            }
        }
        throw new AssertionError(key);
    }

    private static int position(ListView folders, String subPath) {
        for (int i = 0; i < folders.getCount(); i++) {
            // The folder adapter holds LocalStoragePath items, which are matched on their
            // sub-path.
            if (((LocalStoragePath) folders.getItemAtPosition(i)).getSubPath().equals(subPath)) {
                return i;
            }
        }
        throw new AssertionError(subPath);
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppRun.settle();
    }

    /** The Up button of the action bar. */
    private static void up(PreferencesActivity prefs) {
        // The first ImageButton in the action bar's view tree is taken as the Up button.
        find(prefs.findViewById(android.support.v7.appcompat.R.id.action_bar), ImageButton.class).performClick();
        AppRun.settle();
    }

    private static int dividerColor(android.app.Activity activity) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so data holds the final colour value rather than a
        // resource reference.
        activity.getTheme().resolveAttribute(R.attr.dividerColor, value, true);
        return value.data;
    }

    private int color(int id) {
        return main.getResources().getColor(id);
    }

    /**
     * Depth-first search in child order; returns the first view of the type, the root itself
     * included, or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
