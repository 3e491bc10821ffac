/*
 * Seeds the root folder with two notes, starts MainActivity and waits through AppRun until the
 * screen shows one title; the other title and the count of two must then be on that same screen.
 */
package com.ixrebex.capsaandroid;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsToTheHomeScreenWithTheNotesOfItsFolder() {
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Ideas\nmore", null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Polls the decor view's texts while the looper runs, so the test fails after thirty
        // seconds if loading never shows the list.
        AppRun.until(() -> AppRun.text(activity.getWindow().getDecorView()).contains("Shopping"));

        String screen = AppRun.text(activity.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Ideas"));
        assertTrue(screen, screen.contains("2 notes"));
    }
}
