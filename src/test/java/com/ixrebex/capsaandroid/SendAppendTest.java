/*
 * Robolectric tests for SendAppendActivity, which takes a plain-text ACTION_SEND share and appends
 * the text to a note the user picks in a chooser dialog. Each test builds its notes and capsas
 * through the CapsaManager singleton, then starts the activity with share. It drives the dialog's
 * list and buttons with pick, and finally reads the note files straight from the store folder.
 * Unchosen notes are snapshotted before the share and compared afterwards, so the tests check that
 * only the chosen note changed.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: text shared from another app is appended to a chosen note. */
@RunWith(RobolectricTestRunner.class)
public class SendAppendTest {

    /**
     * Resolves the path against the store folder from AppPreferences and decodes the bytes as
     * UTF-8, so assertions see the file exactly as written to disk and not through CapsaManager.
     */
    private static String read(String path) throws Exception {
        File file = new File(new AppPreferences(RuntimeEnvironment.getApplication()).getFullStorePath(), path);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static SendAppendActivity share(String text) {
        // This is the intent another app's share would send; setup() takes the activity through
        // create, start and resume, so the chooser dialog exists by the time the activity is
        // returned.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        return Robolectric.buildActivity(SendAppendActivity.class, intent).setup().get();
    }

    /** Clicks the entry with this title once the chooser lists it. */
    private static void pick(ListView notes, String title) {
        // The list fills asynchronously, so the click waits until the title is shown; checking for
        // the title plus a newline avoids matching a row that only begins with it.
        AppRun.until(() -> AppRun.text(notes).contains(title + "\n"));
        for (int i = 0; i < notes.getCount(); i++) {
            // Equality against the whole row text picks exactly this entry, e.g. "Projects\n", and
            // not one whose text merely contains it.
            if (AppRun.text(notes.getChildAt(i)).equals(title + "\n")) {
                shadowOf(notes).performItemClick(i);
                return;
            }
        }
        // Reached when the title appears in the list's text but no single child row equals it.
        throw new AssertionError(title + " is not listed");
    }

    @Test
    public void sharedTextIsAppendedToTheNoteChosenInsideACapsa() throws Exception {
        CapsaManager manager = CapsaManager.getInstance();
        // Fixture: two root notes, one of which becomes a capsa holding two notes of its own.
        manager.createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        CapsaNote projects = manager.createNote(CapsaPath.ROOT, "# Projects\nall", null);
        manager.createNewCapsa(projects);
        CapsaPath capsa = projects.getData().getCapsaSubPath();
        manager.createNote(capsa, "# Roadmap\nfirst step", null);
        manager.createNote(capsa, "# Budget\nnone", null);
        // Snapshot of the two notes that must come through the share unchanged.
        String others = read("shopping.md") + read(capsa + "/budget.md");

        SendAppendActivity activity = share("second step");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView notes = chooser.findViewById(R.id.listViewCapsas);
        // The first pick opens the Projects capsa so its notes are listed; the second selects
        // Roadmap inside it.
        pick(notes, "Projects");
        pick(notes, "Roadmap");
        chooser.getButton(BUTTON_POSITIVE).performClick();
        // Starting the viewer happens after OK asynchronously; peek leaves the intent in place so
        // getNextStartedActivity below still returns it.
        AppRun.until(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("roadmap.md", opened.getStringExtra("capsanotefilename"));
        assertEquals(capsa.toString(), opened.getStringExtra("currentsubpath"));
        String roadmap = read(capsa + "/roadmap.md");
        // The original text must survive with the shared text at the very end; trim tolerates a
        // trailing newline after it.
        assertTrue(roadmap, roadmap.contains("# Roadmap\nfirst step\n") && roadmap.trim().endsWith("\nsecond step"));
        assertEquals(others, read("shopping.md") + read(capsa + "/budget.md"));
    }

    @Test
    public void cancelOrOkWithoutAChoiceLeavesTheNotesAsTheyWere() throws Exception {
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        String before = read("shopping.md");

        SendAppendActivity cancelled = share("bread");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        pick(chooser.findViewById(R.id.listViewCapsas), "Shopping");
        // Cancel after a pick must finish the activity without writing.
        chooser.getButton(BUTTON_NEGATIVE).performClick();
        AppRun.until(cancelled::isFinishing);

        SendAppendActivity noChoice = share("bread");
        // OK with nothing picked must show "Choose a note first" and finish, again without
        // writing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        AppRun.until(noChoice::isFinishing);
        assertTrue(AppRun.windows().contains("Choose a note first"));

        assertNull(shadowOf(cancelled).getNextStartedActivity());
        assertNull(shadowOf(noChoice).getNextStartedActivity());
        // One comparison covers both shares, since neither may have touched the note.
        assertEquals(before, read("shopping.md"));
    }

    @Test
    public void goingUpBeforeAnOpenedCapsaHasLoadedListsOnlyTheNotesAbove() {
        CapsaManager manager = CapsaManager.getInstance();
        manager.createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        CapsaNote projects = manager.createNote(CapsaPath.ROOT, "# Projects\nall", null);
        manager.createNewCapsa(projects);
        for (String title : new String[]{"Roadmap", "Budget", "Plan"}) {
            manager.createNote(projects.getData().getCapsaSubPath(), "# " + title + "\nx", null);
        }

        share("bread");
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        ListView notes = chooser.findViewById(R.id.listViewCapsas);
        pick(notes, "Projects");
        // Up is pressed right after opening Projects, so a late listing of /projects must not
        // replace the root listing.
        chooser.findViewById(R.id.buttonUpCapsa).performClick();   // while /projects still loads
        AppRun.settle();
        String shown = AppRun.text(notes);
        // Two rows means the root listing: Projects and Shopping, without Roadmap, Budget or Plan.
        assertEquals(shown, 2, notes.getCount());
        assertTrue(shown, shown.contains("Projects\n") && shown.contains("Shopping\n"));
    }
}
