/*
 * Tests word search from the home screen's filter panel and the WordSearchActivity it starts. The
 * home screen splits the typed text into words, keeping case, "?" and quoted phrases, and passes
 * them as the "words" extra. The results activity lists each note containing every word, whatever
 * the case, including notes inside capsa folders. A tapped result opens the note view with the
 * note's file name and folder. A second test checks that every SearchResultEvent on the app's bus
 * holds the matches found up to its own posting.
 */
package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.events.SearchResultEvent;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 14: word search from the filter panel's search field. */
@RunWith(RobolectricTestRunner.class)
public class WordSearchTest {

    @Test
    public void findsTheNotesHavingEveryWordAlsoInCapsasAndOpensOne() {
        CapsaManager manager = CapsaManager.getInstance();
        manager.createNote(CapsaPath.ROOT, "# Shopping\nbuy red apples and milk", null);
        manager.createNote(CapsaPath.ROOT, "# Recipe\napple pie with Milk", null);
        manager.createNote(CapsaPath.ROOT, "# Trip\nred car, milk", null);
        // Garden becomes a capsa so that Seeds, created in /garden, can only be found by searching
        // inside capsas; Garden itself has neither word.
        CapsaNote garden = manager.createNote(CapsaPath.ROOT, "# Garden\nto do", null);
        manager.createNewCapsa(garden);
        manager.createNote(new CapsaPath("/garden"), "# Seeds\nmilk thistle, apple tree", null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Trip is waited for because the list fills in after loading.
        AppRun.until(() -> AppRun.text(home.getWindow().getDecorView()).contains("Trip"));
        // The sticky view is clicked to show the filter panel with the search field.
        home.findViewById(R.id.sticky).performClick();
        AppRun.settle();
        EditText field = (EditText) home.findViewById(R.id.searchWords);

        // Sending an empty field must start nothing, even after a second of looper time for
        // delayed posts.
        home.findViewById(R.id.sendSearchImageView).performClick(); // nothing typed yet
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(home).getNextStartedActivity());

        field.setText("appl? MILK");
        // The keyboard's send action starts the search like the send button.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent search = shadowOf(home).getNextStartedActivity();
        // The words keep their case and the "?" as typed.
        assertArrayEquals(new String[]{"appl?", "MILK"}, search.getStringArrayExtra("words"));
        // The field is cleared once the search is sent.
        assertEquals("", field.getText().toString());

        WordSearchActivity results = Robolectric.buildActivity(WordSearchActivity.class, search).setup().get();
        AppRun.until(() -> AppRun.text(results.getWindow().getDecorView()).contains("Recipe"));
        String shown = AppRun.text(results.getWindow().getDecorView());
        // The title joins the words with ", ".
        assertEquals("appl?, MILK", results.getTitle().toString());
        // "appl?" is matched by "apples" and "apple", and "MILK" by "milk" and "Milk", so
        // Shopping, Recipe and Seeds match; Trip has no apple and Garden has neither word.
        assertTrue(shown, shown.contains("Shopping") && shown.contains("Seeds"));
        assertFalse(shown, shown.contains("Trip") || shown.contains("Garden"));

        RecyclerView list = (RecyclerView) results.findViewById(R.id.note_list_query);
        // Only the card showing Seeds is tapped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.text(list.getChildAt(i)).contains("Seeds")) {
                list.getChildAt(i).findViewById(R.id.noteCard).performClick();
            }
        }
        Intent open = shadowOf(results).getNextStartedActivity();
        assertEquals(NoteViewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("seeds.md", open.getStringExtra("capsanotefilename"));
        // The folder extra names the capsa the note lives in, not the root.
        assertEquals("/garden", open.getStringExtra("currentsubpath"));

        // Quotes keep a phrase together.
        home.findViewById(R.id.sticky).performClick();
        AppRun.settle();
        // The quotes keep "red car" as one word without the quotes, and the comma only separates
        // it from milk.
        field.setText("\"red car\", milk");
        home.findViewById(R.id.sendSearchImageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertArrayEquals(new String[]{"red car", "milk"}, shadowOf(home).getNextStartedActivity().getStringArrayExtra("words"));
    }

    @Test
    public void eachPostedResultListKeepsTheMatchesFoundWhenItWasPosted() {
        CapsaManager manager = CapsaManager.getInstance();
        manager.createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        manager.createNote(CapsaPath.ROOT, "# Recipe\nmilk", null);
        manager.createNote(CapsaPath.ROOT, "# Trip\nmilk", null);
        ResultReader reader = new ResultReader();
        // The reader is registered on the app's bus before the activity starts, so it receives
        // every event the search posts.
        AppCapsa.getInstance().getBus().register(reader);

        Robolectric.buildActivity(WordSearchActivity.class, new Intent()
                .putExtra("words", new String[]{"milk"}).putExtra("currentsubpath", "/")).setup();
        // At least three events are waited for, one for each note containing milk.
        AppRun.until(() -> reader.lists.size() >= 3);
        // The first list still holds one note after later matches were found, so each event
        // carries its own list and not a list that keeps growing.
        assertEquals(1, reader.lists.get(0).size()); // the first match alone, as it was posted
    }

    /** Reads the posted result lists on the main thread, as the result list does. */
    public static class ResultReader {
        /**
         * A CopyOnWriteArrayList lets the test's polling read the lists while events are being
         * added.
         */
        final List<List<CapsaNoteData>> lists = new CopyOnWriteArrayList<>();

        /**
         * On greenrobot EventBus, a method named onEventMainThread receives events of its
         * parameter type on the main thread.
         */
        public void onEventMainThread(SearchResultEvent event) {
            lists.add(event.getCapsaNoteData());
        }
    }
}
