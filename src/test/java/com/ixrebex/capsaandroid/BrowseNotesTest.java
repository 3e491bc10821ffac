/*
 * Drives MainActivity's note list end to end. Two root notes are shown, one with a PNG attachment
 * and one given a capsa: first in a staggered grid, then in a linear list after the toolbar
 * switch. A tapped row starts NoteViewActivity with the note's file name, folder and capsa flag.
 * The layout choice is saved in AppPreferences, so a second MainActivity, built after the first is
 * destroyed, opens as a list. A second test covers the empty folder, and row finds a shown child
 * of any ViewGroup by its text.
 */
package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseNotesTest {

    @Test
    public void showsTheHomeNotesAsAGridThenAKeptListAndOpensATappedNote() throws Exception {
        CapsaManager manager = CapsaManager.getInstance();
        CapsaNote trip = manager.createNote(CapsaPath.ROOT, "# Trip\nplan", null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to PNG gives real image bytes for the attachment; the test
        // later waits for Trip's thumbnail to get a drawable.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        manager.attachFile(trip, new ByteArrayInputStream(png.toByteArray()), "png");
        CapsaNote shop = manager.createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        // The Shopping row is checked below for what this capsa brings: the handler colour
        // color_capsa and a hascapsa extra of true.
        manager.createNewCapsa(shop);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notesList);
        // RecyclerView children are only the laid-out rows, so both must be there before row() can
        // find them.
        AppRun.until(() -> list.getChildCount() == 2);
        String screen = AppRun.text(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Trip") && screen.contains("Shopping") && screen.contains("2 notes"));
        assertTrue(list.getLayoutManager() instanceof StaggeredGridLayoutManager);
        // The thumbnail appears only after background work, so this waits for it; Shopping has no
        // attachment, and its thumbnail stays without a drawable.
        AppRun.until(() -> ((ImageView) row(list, "Trip").findViewById(R.id.noteThumb)).getDrawable() != null);
        assertNull(((ImageView) row(list, "Shopping").findViewById(R.id.noteThumb)).getDrawable());
        assertEquals(activity.getResources().getColor(R.color.color_capsa),
                ((ColorDrawable) row(list, "Shopping").findViewById(R.id.noteHandler).getBackground()).getColor());

        // The item's title names the layout it switches to, not the current one: List view while
        // the grid is shown.
        MenuItem switchItem = activity.getToolbar().getMenu().findItem(R.id.itemSwitchListView);
        assertEquals("List view", switchItem.getTitle().toString());
        assertTrue(activity.getToolbar().getMenu().performIdentifierAction(R.id.itemSwitchListView, 0));
        AppRun.until(() -> list.getChildCount() == 2);
        assertTrue(list.getLayoutManager() instanceof LinearLayoutManager);
        assertEquals("Grid view", switchItem.getTitle().toString());
        // The switch is written to preferences, and the restarted activity at the end relies on it
        // to open as a list.
        assertFalse(new AppPreferences(activity).getGridView());

        row(list, "Shopping").performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoteViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(shop.getData().getNoteFileName(), opened.getStringExtra("capsanotefilename"));
        // The root folder is passed as the path string "/".
        assertEquals("/", opened.getStringExtra("currentsubpath"));
        assertTrue(opened.getBooleanExtra("hascapsa", false));

        // A note deleted behind the list's back is not opened.
        manager.deleteNote(CapsaPath.ROOT, trip);
        // No looper run happens between the delete and the click, so the stale Trip row is still
        // there to tap, and the click must start nothing.
        row(list, "Trip").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The first activity goes through its whole lifecycle before a new one is built; with Trip
        // deleted, the new one shows a single row and the singular "1 note".
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView againList = (RecyclerView) again.findViewById(R.id.notesList);
        AppRun.until(() -> againList.getChildCount() == 1);
        assertTrue(againList.getLayoutManager() instanceof LinearLayoutManager);
        assertTrue(AppRun.text(again.getWindow().getDecorView()).contains("1 note"));
    }

    @Test
    public void anEmptyFolderShowsTheEmptyView() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.until(() -> AppRun.text(activity.getWindow().getDecorView()).contains("No notes here yet"));
        // The count line is still shown when the folder is empty, as "0 notes".
        assertTrue(AppRun.text(activity.getWindow().getDecorView()).contains("0 notes"));
    }

    /** The shown row (or child) whose texts contain the given text. */
    static View row(ViewGroup list, String title) {
        // Takes any ViewGroup, so the tests also use it on tab strips and action panels; the first
        // child whose texts contain the title wins, even if that title is only part of a longer
        // text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.text(list.getChildAt(i)).contains(title)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every shown text of the group, so it is clear what was there
        // instead.
        throw new AssertionError("no row " + title + " in " + AppRun.text(list));
    }
}
