/*
 * Covers a note with a capsa, a sub-folder with notes of its own, opened in NoteViewActivity. The
 * @Before step builds the shared setup: Trip and Home note in the root, a capsa for Trip whose
 * sub-path is kept in sub, and Tickets and Hotel inside it. The tests check the tabbed layout, the
 * split layout chosen by a preference together with the filter panel after a views update, and
 * that renaming Trip moves the folder in which list taps and searches start. openTrip builds the
 * viewer from an intent directly, without going through the home list.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;
import com.ixrebex.capsaandroid.fragments.NoteSingleFragment;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CapsaFolderTest {

    /**
     * Owner of the capsa; its data gives the file name passed in the opening intent.
     */
    private CapsaNote trip;
    /**
     * Path of Trip's sub-folder; the tests compare the currentsubpath extras with its string form.
     */
    private CapsaPath sub;

    @Before
    public void notes() {
        CapsaManager manager = CapsaManager.getInstance();
        trip = manager.createNote(CapsaPath.ROOT, "# Trip\nplan", null);
        manager.createNote(CapsaPath.ROOT, "# Home note\nx", null);
        manager.createNewCapsa(trip);
        // Read after createNewCapsa, and the two notes below are created in this path.
        sub = trip.getData().getCapsaSubPath();
        manager.createNote(sub, "# Tickets\nt", null);
        manager.createNote(sub, "# Hotel\nh", null);
    }

    @Test
    public void aTappedCapsaNoteShowsItsNoteAndOnTheListTabOnlyItsSubFolder() {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView homeList = (RecyclerView) home.get().findViewById(R.id.notesList);
        // The home list shows only the two root notes, not Tickets or Hotel from the sub-folder.
        AppRun.until(() -> homeList.getChildCount() == 2);
        BrowseNotesTest.row(homeList, "Trip").performClick();
        Intent opened = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();

        NoteViewActivity activity = Robolectric.buildActivity(NoteViewActivity.class, opened).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        AppRun.until(() -> AppRun.text(pager).contains("Tickets"));
        // The tab strip is found by the TABS tag on the toolbar, and its first child holds one
        // view per tab, so its texts read Note then List.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.getToolbar().findViewWithTag("TABS")).getChildAt(0);
        assertEquals("Note\nList\n", AppRun.text(tabs));
        // The viewer opens on the note page, index 0, with the note colour on the toolbar.
        assertEquals(0, pager.getCurrentItem());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("noteViewer")
                .getChildFragmentManager().getFragments().get(0) instanceof NoteSingleFragment);
        assertEquals(color(R.color.color_note), ((ColorDrawable) activity.getToolbar().getBackground()).getColor());

        BrowseNotesTest.row(tabs, "List").performClick();
        // The pager scrolls on animation frames, which Robolectric does not draw: run them here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After the clock has moved a second, computeScroll finishes the pager's scroll, so the
        // current item reads 1.
        pager.computeScroll();
        AppRun.settle();
        assertEquals(1, pager.getCurrentItem());
        // The toolbar colour follows the page: color_capsa once the list page is shown.
        assertEquals(color(R.color.color_capsa), ((ColorDrawable) activity.getToolbar().getBackground()).getColor());
        String list = AppRun.text(pager);
        assertTrue(list, list.contains("2 notes") && list.contains("Hotel"));
        // Home note lives in the root, so its absence shows the list holds only the sub-folder's
        // notes.
        assertFalse(list, list.contains("Home note"));

        RecyclerView subList = (RecyclerView) pager.findViewById(R.id.notesList);
        BrowseNotesTest.row(subList, "Hotel").performClick();
        // A tapped sub-folder note opens with currentsubpath set to the capsa's folder, not the
        // root.
        assertEquals(sub.toString(), shadowOf(activity).getNextStartedActivity().getStringExtra("currentsubpath"));

        // The floating button asks for a new document in the sub-folder being shown.
        activity.findViewById(R.id.fab).performClick();
        Intent created = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, created.getAction());
        assertEquals(sub.toString(), created.getStringExtra("currentsubpath"));
    }

    @Test
    public void splitShowsNoteAndListSideBySideAndKeepsTheSubFoldersFiltersAfterAnUpdate() {
        // commit writes the split preference synchronously, before the activity built below reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("noteview_split", true).commit();
        CapsaManager manager = CapsaManager.getInstance();
        // Each folder gets a filter with its own name, so the panel text shows which folder's
        // filters were loaded.
        CapsaProperties rootProperties = manager.getCapsaProperties(CapsaPath.ROOT, true);
        rootProperties.addView("Home filter", "SELECT FILENAME");
        manager.saveCapsaPropertiesFile(rootProperties);
        CapsaProperties tripProperties = manager.getCapsaProperties(sub, true);
        tripProperties.addView("Trip filter", "SELECT FILENAME");
        manager.saveCapsaPropertiesFile(tripProperties);

        NoteViewActivity activity = openTrip();
        View listPane = activity.findViewById(R.id.list_layout);
        AppRun.until(() -> AppRun.text(listPane).contains("Tickets"));
        // In split mode there is no tab strip; note and list sit in their own panes, note_layout
        // and list_layout.
        assertNull(activity.getToolbar().findViewWithTag("TABS"));
        assertTrue(AppRun.text(listPane).contains("2 notes"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("noteViewer").getChildFragmentManager()
                .findFragmentById(R.id.note_layout) instanceof NoteSingleFragment);

        // Saving or deleting a filter in the sub-folder posts this update; the panel must still
        // show the sub-folder's filters, not the home folder's.
        AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(sub, InterfaceUpdateEvent.ELEMENT_TO_UPDATE.VIEWS));
        // Lets the posted update reach its subscribers before the panel is opened and read.
        AppRun.settle();
        // Clicking the sticky view is what shows the filter panel read below.
        activity.findViewById(R.id.sticky).performClick();
        AppRun.settle();
        String panel = AppRun.text(activity.findViewById(R.id.filterFragment));
        assertTrue(panel, panel.contains("Trip filter"));
        assertFalse(panel, panel.contains("Home filter"));
    }

    @Test
    public void aRenamedCapsaNoteListsAndSearchesItsMovedSubFolder() {
        // No split preference is set here, so the viewer uses the tabbed pager.
        NoteViewActivity activity = openTrip();
        View pager = activity.findViewById(R.id.pager);
        AppRun.until(() -> AppRun.text(pager).contains("Tickets"));
        // The action button shows note_action_panel, whose first child holds the actions, and
        // Rename is found among them by its text.
        activity.findViewById(R.id.note_action_button).performClick();
        BrowseNotesTest.row((ViewGroup) ((ViewGroup) activity.findViewById(R.id.note_action_panel)).getChildAt(0), "Rename").performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(rename).getView()).setText("journey");
        // The dialog's view is the name field; renaming to journey moves the capsa folder to
        // /journey, which both checks below expect.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();

        // Hotel is still listed in the pager after the rename, and tapping it must open it in the
        // moved folder.
        BrowseNotesTest.row((ViewGroup) pager.findViewById(R.id.notesList), "Hotel").performClick();
        assertEquals("/journey", shadowOf(activity).getNextStartedActivity().getStringExtra("currentsubpath"));
        // Opens the search panel; a search for hotel must also start in /journey.
        activity.findViewById(R.id.sticky).performClick();
        AppRun.settle();
        ((EditText) activity.findViewById(R.id.searchWords)).setText("hotel");
        activity.findViewById(R.id.sendSearchImageView).performClick();
        // Moves the main looper's clock by a second so delayed work runs before the next started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("/journey", shadowOf(activity).getNextStartedActivity().getStringExtra("currentsubpath"));
    }

    /** Opens the trip note, which has a capsa, from the root. */
    private NoteViewActivity openTrip() {
        // Carries the same three extras a tapped home row sends: the capsa flag, the note's file
        // name and the root as "/".
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NoteViewActivity.class)
                .putExtra("hascapsa", true)
                .putExtra("capsanotefilename", trip.getData().getNoteFileName())
                .putExtra("currentsubpath", "/");
        return Robolectric.buildActivity(NoteViewActivity.class, open).setup().get();
    }

    private static int color(int id) {
        // Reads a colour resource from the application, to be compared with the toolbar's
        // ColorDrawable.
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }
}
