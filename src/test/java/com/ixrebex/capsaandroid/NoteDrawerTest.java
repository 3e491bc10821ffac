/*
 * Robolectric tests that open a note nested inside a capsa in NoteViewActivity and drive its
 * navigation drawer through the toolbar toggle. The @Before method makes a root note into a capsa
 * and writes a child note with two variables and two attachments. It then waits until the note's
 * ViewSwitcher shows the loaded content. Each test taps drawer items and checks the shown
 * fragment, the files on disk, the started intents, and how a recreate and back presses treat the
 * drawer. The toggle, back and slide helpers draw frames themselves, so drawer animations finish
 * before any assertion.
 */
package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.fragments.AttachmentListFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 19: the note drawer shows the note's variables and attachments and leads up and home. */
@RunWith(RobolectricTestRunner.class)
public class NoteDrawerTest {

    private ActivityController<NoteViewActivity> controller;

    @Before
    public void openRoadmapInsideTheProjectsCapsa() throws Exception {
        CapsaManager manager = CapsaManager.getInstance();
        CapsaNote projects = manager.createNote(CapsaPath.ROOT, "# Projects\nall", null);
        // createNewCapsa turns the Projects note into a capsa, and the Roadmap note is then
        // written under that capsa's sub path; the intent below reaches it as roadmap.md in
        // /projects.
        manager.createNewCapsa(projects);
        CapsaNote roadmap = manager.createNote(projects.getData().getCapsaSubPath(),
                "# Roadmap\n$cost 12 $owner \"Ann\"\nfirst step", null);
        // Two attachments of different types; the first test expects them named roadmap.png and
        // roadmap.1.jpg, so the second one gets a numbered name.
        manager.attachFile(roadmap, new ByteArrayInputStream(new byte[]{1}), "png");
        manager.attachFile(roadmap, new ByteArrayInputStream(new byte[]{2}), "jpg");
        controller = Robolectric.buildActivity(NoteViewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NoteViewActivity.class)
                        .putExtra("capsanotefilename", "roadmap.md").putExtra("currentsubpath", "/projects")).setup();
        ViewSwitcher content = (ViewSwitcher) controller.get().findViewById(R.id.noteSwitcher);
        // Child 1 of the switcher is taken as the loaded note, so the tests never assert on the
        // loading state.
        AppRun.until(() -> content.getDisplayedChild() == 1);
    }

    @Test
    public void theDrawerListsVariablesAndAttachmentsAndOpensTheParentNoteAndHome() {
        NoteViewActivity note = controller.get();
        View drawer = toggle(note);
        // Drawer text, top to bottom: the title, the file name, the three items Note, Variables
        // and Attachments, then the two actions, parent note and Root.
        assertEquals("Roadmap\nroadmap.md\nNote\nVariables\nAttachments\nProjects\nRoot\n", AppRun.text(drawer));

        // Item 1 is Variables; the regex drops the notedate and title entries, so only the note's
        // own variables are compared, in the order the list shows them.
        item(note, 1).performClick();
        AppRun.settle();
        assertEquals("owner\nAnn\ncost\n12\n", AppRun.text(note.findViewById(R.id.variables_list_view))
                .replaceAll("notedate\n.*\n|title\nRoadmap\n", ""));

        // Choosing an item closes the drawer, so it is opened again before item 2, Attachments, is
        // tapped.
        toggle(note);
        item(note, 2).performClick();
        AppRun.settle();
        GridView attachments = (GridView) note.findViewById(R.id.attachment_grid);
        assertEquals("roadmap.png\nroadmap.1.jpg\n", AppRun.text(attachments));
        shadowOf(attachments).performItemClick(0);
        // Item 0 of the attachment's option dialog deletes the file; the toast, the grid and the
        // folder on disk must then all agree.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Delete
        AppRun.settle();
        assertEquals(note.getString(R.string.file_deleted) + "\n", AppRun.toasts());
        assertEquals("roadmap.1.jpg\n", AppRun.text(attachments));
        // Sorted folder listing: the capsa's own two files, the remaining attachment and the note
        // itself.
        assertEquals("[.capsa, .capsaproperties, roadmap.1.jpg, roadmap.md]", files("projects"));

        ViewGroup actions = (ViewGroup) toggle(note).findViewById(R.id.drawer_actions);
        // The parent action must start NoteViewActivity on projects.md in / with hascapsa set, and
        // finish the current activity.
        actions.getChildAt(0).performClick(); // Projects, the parent note
        Intent up = shadowOf(note).getNextStartedActivity();
        assertEquals(NoteViewActivity.class.getName(), up.getComponent().getClassName());
        assertEquals("projects.md", up.getStringExtra("capsanotefilename"));
        assertEquals("/", up.getStringExtra("currentsubpath"));
        assertTrue(up.getBooleanExtra("hascapsa", false));
        assertTrue(note.isFinishing());
        actions.getChildAt(1).performClick(); // Root
        assertEquals(MainActivity.class.getName(), shadowOf(note).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSelectedItemSurvivesARotationAndBackClosesTheDrawerThenReturnsToTheNote() {
        // Selects Attachments and lets the drawer close before the activity is recreated, so the
        // selection has to survive the recreate.
        toggle(controller.get());
        item(controller.get(), 2).performClick();
        slide(controller.get());

        NoteViewActivity note = controller.recreate().get();
        AppRun.settle();
        // The info fragment is looked up by its tag "noteInfo"; after the recreate it must still
        // be the attachment list, and item 2's label must stay bold.
        assertTrue(note.getSupportFragmentManager().findFragmentByTag("noteInfo") instanceof AttachmentListFragment);
        assertEquals(Typeface.DEFAULT_BOLD, label(note, 2).getTypeface());
        assertEquals(Typeface.DEFAULT, label(note, 0).getTypeface());

        // The drawer's parent is the DrawerLayout whose open state is checked.
        DrawerLayout layout = (DrawerLayout) toggle(note).getParent();
        assertTrue(layout.isDrawerOpen(GravityCompat.START));
        // Back presses act in order: the first closes the open drawer, the second removes the info
        // fragment and makes item 0 bold again, and only the third finishes the activity.
        back(note);
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertTrue(note.getSupportFragmentManager().findFragmentByTag("noteInfo") instanceof AttachmentListFragment);
        back(note);
        assertNull(note.getSupportFragmentManager().findFragmentByTag("noteInfo"));
        assertEquals(Typeface.DEFAULT_BOLD, label(note, 0).getTypeface());
        assertFalse(note.isFinishing());
        back(note);
        assertTrue(note.isFinishing());
    }

    /** Taps the toolbar's drawer toggle and lets the drawer slide; returns the drawer. */
    private static View toggle(NoteViewActivity note) {
        // Clicks every ImageButton child of the toolbar; the drawer toggle is taken to be among
        // them.
        ViewGroup toolbar = note.getToolbar();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        slide(note);
        return note.findViewById(R.id.drawer);
    }

    private static void back(NoteViewActivity note) {
        // slide runs after onBackPressed so a closing drawer has finished moving before
        // isDrawerOpen is checked.
        note.onBackPressed();
        slide(note);
    }

    /**
     * The drawer moves as the window draws its frames; Robolectric draws none by itself, so the
     * frames are drawn here while the clock moves on.
     */
    private static void slide(NoteViewActivity note) {
        // Forty frames of 20 ms each move the main looper's clock by 800 ms, drawing the decor
        // view into a 480 by 800 bitmap after each step.
        Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 40; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            note.getWindow().getDecorView().draw(canvas);
        }
    }

    private static View item(NoteViewActivity note, int index) {
        // Index into the drawer's item rows: 0 Note, 1 Variables, 2 Attachments, as the first test
        // shows.
        return ((ViewGroup) note.findViewById(R.id.drawer_elements)).getChildAt(index);
    }

    private static TextView label(NoteViewActivity note, int index) {
        // Child 1 of an item row is its TextView label; a bold typeface marks the selected item.
        return (TextView) ((ViewGroup) item(note, index)).getChildAt(1);
    }

    private static String files(String folder) {
        // Lists the folder under the app's store path and sorts the names, since File.list returns
        // them in no set order.
        String[] names = new File(new AppPreferences(RuntimeEnvironment.getApplication()).getFullStorePath(), folder).list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }
}
