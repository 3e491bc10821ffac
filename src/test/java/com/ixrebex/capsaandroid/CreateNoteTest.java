/*
 * Drives note creation end to end under Robolectric. Two notes are seeded through CapsaManager,
 * the home screen's fab yields an ACTION_CREATE_DOCUMENT intent, and that intent is replayed into
 * NoteViewActivity three times. The first run types a heading, body and tags and taps Done, and
 * the test then checks the saved .md file and the resumed home list. The later runs leave by
 * Cancel and by the toolbar arrow, and must add no file. The static menu helper is also called
 * from EditNoteTest.
 */
package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.fragments.NoteEditFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateNoteTest {

    @Test
    public void fabOpensEditorAndDoneSavesNewNoteShownInHomeList() throws Exception {
        // Two seeded notes give a known count, so "3 notes" after saving shows that exactly one
        // note was added.
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Ideas\nmore", null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        AppRun.until(() -> AppRun.text(home.get().getWindow().getDecorView()).contains("2 notes"));

        home.get().findViewById(R.id.fab).performClick();
        // The click only records the start request instead of launching the editor. The intent is
        // captured here and passed to openEditor by hand, and the same intent is reused for every
        // later run.
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, intent.getAction());
        // Home is paused and stopped while the editor covers it, so the later restart().resume()
        // replays a return to the home screen.
        home.pause().stop();

        ActivityController<NoteViewActivity> created = openEditor(intent);
        NoteViewActivity editor = created.get();
        type(editor, R.id.editText, "# Groceries\nbread and $price: 3");
        type(editor, R.id.tagsView, "food,veg");
        menu(editor, R.id.itemEditNoteDone);

        // The file name is expected to follow the typed heading: "# Groceries" becomes
        // groceries.md under the store path from AppPreferences.
        File md = new File(new AppPreferences(editor).getFullStorePath(), "groceries.md");
        AppRun.until(md::exists);
        String saved = new String(Files.readAllBytes(md.toPath()), "UTF-8");
        // The $price text checks that the body is saved verbatim, and both comma-separated tags
        // must appear in the file.
        assertTrue(saved, saved.contains("bread and $price: 3") && saved.contains("food") && saved.contains("veg"));

        created.pause().stop();
        home.restart().resume();
        AppRun.until(() -> AppRun.text(home.get().getWindow().getDecorView()).contains("Groceries"));
        assertTrue(AppRun.text(home.get().getWindow().getDecorView()).contains("3 notes"));

        home.pause().stop();
        // Cancel, and Home (the toolbar arrow) on an untouched note, save nothing and close the activity.
        for (boolean cancel : new boolean[]{true, false}) {
            ActivityController<NoteViewActivity> controller = openEditor(intent);
            NoteViewActivity other = controller.get();
            if (cancel) {
                type(other, R.id.editText, "# Scrap\nnothing");
                menu(other, R.id.menu_item_edit_cancel);
            } else {
                // The arrow has no id here, so every ImageButton child of the toolbar is clicked.
                for (int i = 0; i < other.getToolbar().getChildCount(); i++) {
                    if (other.getToolbar().getChildAt(i) instanceof ImageButton) {
                        other.getToolbar().getChildAt(i).performClick();
                    }
                }
            }
            // Both branches must end with the activity finishing. Destroying it releases the
            // controller before the next pass.
            AppRun.until(other::isFinishing);
            controller.pause().stop().destroy();
        }
        // Still three .md files means neither Cancel after typing nor the arrow wrote a note. The
        // names are printed if the count differs.
        String[] names = new AppPreferences(editor).getFullStorePath().list((d, n) -> n.endsWith(".md"));
        assertEquals(Arrays.toString(names), 3, names.length);
    }

    static ActivityController<NoteViewActivity> openEditor(Intent intent) {
        // setup() runs create through resume. The wait needs the edit fragment under tag
        // noteViewer, the editText view and a recorded options menu, because type and menu rely on
        // all three.
        ActivityController<NoteViewActivity> controller = Robolectric.buildActivity(NoteViewActivity.class, intent).setup();
        NoteViewActivity activity = controller.get();
        AppRun.until(() -> {
            View text = activity.findViewById(R.id.editText);
            return activity.getSupportFragmentManager().findFragmentByTag("noteViewer") instanceof NoteEditFragment
                    && text != null && shadowOf(activity).getOptionsMenu() != null;
        });
        AppRun.settle();
        return controller;
    }

    static void type(NoteViewActivity activity, int id, String text) {
        // Each character replaces the range between selection start and end, so text that is
        // already selected is overwritten as a keyboard would overwrite it.
        EditText view = (EditText) activity.findViewById(id);
        view.requestFocus();
        for (char c : text.toCharArray()) {
            view.getText().replace(view.getSelectionStart(), view.getSelectionEnd(), String.valueOf(c));
        }
    }

    static void menu(NoteViewActivity activity, int id) {
        // The item comes from the menu Robolectric recorded and is handed straight to
        // onMenuItemSelected with feature id 0, without clicking any toolbar view.
        Menu menu = shadowOf(activity).getOptionsMenu();
        activity.onMenuItemSelected(0, menu.findItem(id));
        AppRun.settle();
    }
}
