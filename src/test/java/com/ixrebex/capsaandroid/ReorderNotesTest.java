/*
 * A Robolectric test of drag-to-reorder in MainActivity's note list, with the list layout chosen
 * over the grid. Three root notes are shown. drag sends touch events to a row's handle, and titles
 * reads the first letter of each shown title. The test checks that a drop in place changes and
 * writes nothing, and that a move reorders the rows and writes capsa-order to the root
 * .capsaproperties. The new order must then survive a sticky NOTELIST update and a fresh
 * MainActivity.
 */
package com.ixrebex.capsaandroid;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ReorderNotesTest {

    @Test
    public void aRowDraggedByItsHandleKeepsItsNewPlaceAfterAReloadAndARestart() throws Exception {
        CapsaManager manager = CapsaManager.getInstance();
        manager.createNote(CapsaPath.ROOT, "# Alpha\na", null);
        manager.createNote(CapsaPath.ROOT, "# Bravo\nb", null);
        manager.createNote(CapsaPath.ROOT, "# Charlie\nc", null);
        AppPreferences preferences = new AppPreferences(RuntimeEnvironment.getApplication());
        preferences.setGridView(false);
        File properties = new File(preferences.getFullStorePath(), ".capsaproperties");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.notesList);
        AppRun.until(() -> list.getChildCount() == 3);
        String before = titles(list);
        // read gives "" while the file does not exist, so this baseline works before anything has
        // been stored.
        String storedBefore = read(properties);

        // Dropped where it was: nothing moves and nothing is written.
        drag(list, 1, 1);
        assertEquals(before, titles(list));
        assertEquals(storedBefore, read(properties));

        drag(list, 0, 2);
        // Moving row 0 to row 2 rotates the first letter to the end: "ABC" becomes "BCA".
        String moved = before.substring(1) + before.charAt(0);
        assertEquals(moved, titles(list));
        StringBuilder order = new StringBuilder();
        // Turns each letter into its note file name: "BCA" gives
        // "bravo.md","charlie.md","alpha.md".
        for (char letter : moved.toCharArray()) {
            order.append(order.length() == 0 ? "" : ",").append('"')
                    .append(letter == 'A' ? "alpha" : letter == 'B' ? "bravo" : "charlie").append(".md\"");
        }
        assertTrue(read(properties), read(properties).contains("\"capsa-order\":[" + order + "]"));

        // A saved note makes the list reload.
        AppCapsa.getInstance().getBus().postSticky(
                new InterfaceUpdateEvent(CapsaPath.ROOT, InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));
        AppRun.settle();
        AppRun.until(() -> list.getChildCount() == 3);
        assertEquals(moved, titles(list));

        // The old activity is destroyed, so the new one can only get the order from what was
        // stored.
        controller.pause().stop().destroy();
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView againList = (RecyclerView) again.findViewById(R.id.notesList);
        AppRun.until(() -> againList.getChildCount() == 3);
        assertEquals(moved, titles(againList));
    }

    private static String read(File file) throws Exception {
        // Returns "" for a missing file instead of failing, and decodes the content as UTF-8.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
    }

    /** First letters of the shown titles, top to bottom. */
    private static String titles(RecyclerView list) {
        StringBuilder letters = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            letters.append(AppRun.text(list.getChildAt(i).findViewById(R.id.noteTitle)).charAt(0));
        }
        return letters.toString();
    }

    /** Presses the handle of row from, moves the finger by the distance to row to, and lets go. */
    private static void drag(RecyclerView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.noteHandler);
        // The handle's bounds in its own coordinates, shifted into the list's coordinates on the
        // next line.
        Rect bounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        list.offsetDescendantRectToMyCoords(handle, bounds);
        // The finger ends at the handle's center plus the distance between the two rows' tops:
        // with rows at tops 0 and 200 and a center at 50, y is 250; when from equals to, y stays
        // at the center.
        float y = bounds.centerY() + list.getChildAt(to).getTop() - list.getChildAt(from).getTop();
        long down = SystemClock.uptimeMillis();
        // All three events share one down time; the move comes at +50 ms and the release at +100
        // ms, both at the target height.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, bounds.centerX(), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, bounds.centerX(), y, 0));
        AppRun.settle();
    }
}
