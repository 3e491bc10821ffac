/*
 * Tests a note opened by tapping its home-screen card, and every action in its action panel:
 * rendering, tags, image loading, rename, adding and removing a capsa, moving, editing and
 * deleting. openFromHome() drives the home list and starts the note activity the tap asks for.
 * action() opens the panel and presses a caption, then lets queued work run. The effects are
 * checked on the views, on which fragment is tagged "noteViewer", and on sorted file listings
 * under the storage root.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.fragments.NoteCapsaFragment;
import com.ixrebex.capsaandroid.fragments.NoteEditFragment;
import com.ixrebex.capsaandroid.fragments.NoteSingleFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: a note tapped on the home screen is shown and acted on through its action panel. */
@RunWith(RobolectricTestRunner.class)
public class ViewNoteTest {

    @Test
    public void aTappedNoteIsShownRenamedGivenACapsaThatIsRemovedAndMoved() throws Exception {
        CapsaManager manager = CapsaManager.getInstance();
        // The ":food:home:" suffix on the variable line gives the note two tags, which the tag
        // list shows as "food\nhome\n".
        CapsaNote shopping = manager.createNote(CapsaPath.ROOT,
                "# Shopping\n$price 3 :food:home:\nTotal ${&price}\n\n![pic](shopping.png)", null);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        manager.attachFile(shopping, new ByteArrayInputStream(png.toByteArray()), "png");
        // Ideas becomes a capsa, a folder "ideas" next to ideas.md; later it is the only entry the
        // Move chooser offers.
        manager.createNewCapsa(manager.createNote(CapsaPath.ROOT, "# Ideas\nmore", null));

        ActivityController<NoteViewActivity> controller = openFromHome("Shopping");
        NoteViewActivity note = controller.get();
        WebView web = (WebView) note.findViewById(R.id.noteView);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("Total 3") && html.contains("src=\"capsaimg://shopping.png\""));
        assertEquals("food\nhome\n", AppRun.text(note.findViewById(R.id.tagListView)));
        // A one-element array carries the response out of the lambda run on the loader thread.
        WebResourceResponse[] image = new WebResourceResponse[1];
        Thread loader = new Thread(() -> image[0] = shadowOf(web).getWebViewClient()
                .shouldInterceptRequest(web, "capsaimg://shopping.png")); // the WebView asks off the main thread
        loader.start();
        AppRun.until(() -> !loader.isAlive());
        // A non-null response shows the client answered the capsaimg request itself.
        assertNotNull(image[0]);

        // A press on the action button that the system cancels leaves the button shown.
        View button = note.findViewById(R.id.note_action_button);
        long down = SystemClock.uptimeMillis();
        // A down and then a cancel at the same point, 50 ms apart, imitate a press the system
        // takes back.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        assertEquals(View.VISIBLE, button.getVisibility());

        action(note, "Rename");
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(rename).getView();
        name.setText("Groceries, week 2?");
        // The field changes the text as it is typed: letters are lowercased, the comma and space
        // become one underscore, and the other space and the question mark one underscore each.
        assertEquals("groceries_week_2_", name.getText().toString());
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // Renaming moves both the note file and its attachment to the new base name; the ideas
        // capsa is untouched.
        assertEquals("[.capsa, .capsaproperties, groceries_week_2_.md, groceries_week_2_.png, ideas, ideas.md]", files(""));
        assertEquals("groceries_week_2_.md", ((TextView) note.findViewById(R.id.file_name)).getText().toString());

        controller.pause().resume(); // as when the share chooser covers the note for a while
        action(note, "Add capsa");
        // Adding a capsa creates a folder with the note's base name and switches the viewer to the
        // capsa fragment, which shows the empty-folder text.
        assertTrue(new File(store(), "groceries_week_2_").isDirectory());
        assertTrue(viewer(note) instanceof NoteCapsaFragment);
        AppRun.until(() -> AppRun.text(viewer(note).getView()).contains(note.getString(R.string.empty_folder)));
        // The toasts become the failure message, so an unexpected finish shows why.
        assertFalse(AppRun.toasts(), note.isFinishing());

        // Removing asks first; after confirmation the folder is gone and the single-note fragment
        // is back.
        action(note, "Remove capsa");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        assertFalse(new File(store(), "groceries_week_2_").exists());
        assertTrue(viewer(note) instanceof NoteSingleFragment);

        action(note, "Move");
        // The chooser is a DialogFragment tagged "dialog" in the viewer's child fragment manager,
        // and its list fills in later, hence the wait.
        DialogFragment chooser = (DialogFragment) viewer(note).getChildFragmentManager().findFragmentByTag("dialog");
        ListView capsas = (ListView) chooser.getDialog().findViewById(R.id.listViewCapsas);
        AppRun.until(() -> AppRun.text(capsas).equals("Ideas\n"));
        shadowOf(capsas).performItemClick(0);
        AppRun.settle();
        ((AlertDialog) chooser.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // The note and its image move into the ideas folder together, and the root keeps only the
        // capsa files and Ideas.
        assertEquals("[.capsa, .capsaproperties, groceries_week_2_.md, groceries_week_2_.png]", files("ideas"));
        assertEquals("[.capsa, .capsaproperties, ideas, ideas.md]", files(""));
        // After a move the note activity finishes.
        assertTrue(note.isFinishing());
    }

    @Test
    public void editOpensTheEditorAndDeleteAsksThenRemovesTheNoteItsAttachmentsAndItsCapsa() throws Exception {
        CapsaManager manager = CapsaManager.getInstance();
        CapsaNote shopping = manager.createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        // Two attachments with different extensions, both of which deletion must remove.
        manager.attachFile(shopping, new ByteArrayInputStream(new byte[]{1}), "png");
        manager.attachFile(shopping, new ByteArrayInputStream(new byte[]{2}), "jpg");
        manager.createNewCapsa(shopping);
        // A note inside the capsa folder, so deletion has a non-empty capsa to remove.
        manager.createNote(shopping.getData().getCapsaSubPath(), "# Milk\nsemi", null);
        manager.createNote(CapsaPath.ROOT, "# Ideas\nmore", null);

        NoteViewActivity note = openFromHome("Shopping").get();
        action(note, "Edit");
        assertTrue(viewer(note) instanceof NoteEditFragment);
        // Back from the editor returns to the capsa fragment, because this note has a capsa.
        note.onBackPressed();
        AppRun.settle();
        assertTrue(viewer(note) instanceof NoteCapsaFragment);

        action(note, "Delete");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // A note with a capsa gets the confirmation text meant for that case.
        assertEquals(note.getString(R.string.confirm_delete_note_with_capsa), shadowOf(confirm).getMessage().toString());
        // The negative button cancels: nothing is removed and the activity stays open.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertFalse(note.isFinishing());
        action(note, "Delete");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        // Confirming removes the note, both attachments and the capsa folder with the note inside
        // it, leaving only Ideas in the root.
        assertEquals("[.capsa, .capsaproperties, ideas.md]", files(""));
        // Exactly one toast, the deletion notice.
        assertEquals(note.getString(R.string.note_deleted) + "\n", AppRun.toasts());
        assertTrue(note.isFinishing());
    }

    /** Taps the note's card on the home screen and starts the activity the tap asks for. */
    private static ActivityController<NoteViewActivity> openFromHome(String title) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View screen = home.get().getWindow().getDecorView();
        // The list fills in after loading, so the title is waited for before cards are searched.
        AppRun.until(() -> AppRun.text(screen).contains(title));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.notesList);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A card whose text starts with the title line is the one tapped; any other card with
            // that title line is tapped as well.
            if (AppRun.text(list.getChildAt(i)).startsWith(title + "\n")) {
                list.getChildAt(i).findViewById(R.id.noteCard).performClick();
            }
        }
        // Home is paused and stopped, as when the note activity covers it.
        home.pause().stop();
        // The intent the tap started is built into the activity, so the test opens the note with
        // exactly the extras the home screen sends.
        ActivityController<NoteViewActivity> note = Robolectric.buildActivity(NoteViewActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        ViewSwitcher content = (ViewSwitcher) note.get().findViewById(R.id.noteSwitcher);
        // The second child of the switcher is what the tests wait for before acting on the note.
        AppRun.until(() -> content.getDisplayedChild() == 1);
        return note;
    }

    /** Opens the action panel with its button and presses the action with this caption. */
    private static void action(NoteViewActivity note, String caption) {
        note.findViewById(R.id.note_action_button).performClick();
        // The panel's first child holds the action buttons.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) note.findViewById(R.id.note_action_panel)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Each caption is compared with a trailing newline, the form in which AppRun.text gave
            // the tag list's lines.
            if (AppRun.text(buttons.getChildAt(i)).equals(caption + "\n")) {
                buttons.getChildAt(i).performClick();
                AppRun.settle();
                return;
            }
        }
        // The failure lists the captions that are present.
        throw new AssertionError(caption + " is not in " + AppRun.text(buttons));
    }

    private static Fragment viewer(NoteViewActivity note) {
        // The viewer fragment is replaced as the note changes between single, capsa and edit
        // views, so it is looked up again on each call.
        return note.getSupportFragmentManager().findFragmentByTag("noteViewer");
    }

    private static File store() {
        return new AppPreferences(RuntimeEnvironment.getApplication()).getFullStorePath();
    }

    private static String files(String folder) {
        // For a missing folder, list() returns null and the sort throws NullPointerException; the
        // listing is sorted so the comparisons do not depend on file system order.
        String[] names = new File(store(), folder).list();
        Arrays.sort(names);
        return Arrays.toString(names);
    }
}
