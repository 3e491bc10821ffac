/*
 * Covers editing an existing note in NoteViewActivity: the markdown format bar, variable
 * suggestions, links, the date, pictures from the camera and gallery, the attachment chooser, tag
 * chips, editor preferences, Cancel and recreation. Each test seeds notes through CapsaManager,
 * then opens the note with the extras the home list sends and taps Edit through clickEdit. It
 * drives the views directly, then reads the saved .md file and the HTML loaded into the viewer's
 * WebView. pickPicture answers camera and gallery requests by hand, stopping and restarting the
 * editor around them.
 */
package com.ixrebex.capsaandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.fragments.NoteEditFragment;
import com.ixrebex.capsaandroid.fragments.NoteSingleFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditNoteTest {

    @Test
    public void formatBarTagsSuggestionsLinksDateAndPicturesAreSavedAndRendered() throws Exception {
        // The shopping note gets the tag food and one png attachment. Ideas provides a second note
        // for the note-link dialog.
        CapsaNote shop = CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk $price 3", new String[]{"food"});
        CapsaManager.getInstance().attachFile(shop, new ByteArrayInputStream(new byte[]{1}), "png");
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Ideas\n$author me", null);
        // editor_autosuggest_vars is switched on so that "$pr" can be completed from the $price
        // variable already in the note.
        PreferenceManager.getDefaultSharedPreferences(AppCapsa.getInstance()).edit().putBoolean("editor_autosuggest_vars", true).commit();
        // Registers the Media provider under the authority "media" before the editor opens.
        Robolectric.buildContentProvider(Media.class).create("media");
        // Makes ACTION_IMAGE_CAPTURE resolve, in the package manager, to an activity cam.Camera in
        // package "cam".
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "cam";
        camera.activityInfo.name = "cam.Camera";
        shadowOf(AppCapsa.getInstance().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        ActivityController<NoteViewActivity> viewer = openEditor("shopping.md");
        NoteViewActivity a = viewer.get();
        MultiAutoCompleteTextView text = (MultiAutoCompleteTextView) a.findViewById(R.id.editText);
        LinearLayout bar = (LinearLayout) a.findViewById(R.id.formatBar);
        // Selecting "milk" and pressing bold yields "**milk**" in the saved text.
        int milk = text.getText().toString().indexOf("milk");
        text.setSelection(milk, milk + 4);
        bar.getChildAt(0).performClick();                   // bold
        text.setSelection(text.length());
        type(text, "first");
        // Numbered turns "first" into "1. first". Enter continues with "1. ", indent pushes that
        // line four spaces in, and outdent brings "third" back, giving "1. first", "    1.
        // second", "1. third".
        bar.getChildAt(7).performClick();                   // numbered
        type(text, "\nsecond");                             // Enter continues the list
        bar.getChildAt(12).performClick();                  // indent
        type(text, "\nthird");
        bar.getChildAt(11).performClick();                  // outdent
        type(text, "\n\nitem");
        // After a blank line, bulleted gives "* item" and heading gives "# Top".
        bar.getChildAt(8).performClick();                   // bulleted
        type(text, "\n\nTop");
        bar.getChildAt(10).performClick();                  // heading
        type(text, "\n");
        // Typing "soft" over the selected placeholder yields "*soft*". Moving the cursor to the
        // end afterwards keeps the next markers outside the italics.
        bar.getChildAt(1).performClick();                   // italic, placeholder selected
        type(text, "soft");
        text.setSelection(text.length());
        bar.getChildAt(2).performClick();                   // strikethrough
        type(text, "old");
        text.setSelection(text.length());
        // Code with no selection inserts a fenced block. "x=1" lands inside it, which saves as
        // three backticks, x=1, three backticks on separate lines.
        bar.getChildAt(13).performClick();                  // code
        type(text, "x=1");
        text.setSelection(text.length());
        type(text, "cost $pr");
        AppRun.settle();
        // Only variables starting with "$pr" survive the filter, so the first item is $price.
        // Clicking item 0 below completes "$pr" to "$price".
        assertEquals("$price", text.getAdapter().getItem(0));
        // Under Robolectric the window reports GONE, so the filter does not pop the list up itself.
        text.showDropDown();
        ((ListPopupWindow) ReflectionHelpers.getField(text, "mPopup")).performItemClick(0);

        type(text, " ");
        bar.getChildAt(4).performClick();                   // link to a web address
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog url = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) url.findViewById(R.id.editTextTitle)).setText("Site");
        ((EditText) url.findViewById(R.id.editTextAddress)).setText("http://example.com");
        url.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        text.setSelection(text.length());
        type(text, " ");
        bar.getChildAt(4).performClick();                   // link to a note
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppRun.settle();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        ListView notes = (ListView) choose.findViewById(R.id.listViewCapsas);
        AppRun.until(() -> notes.getAdapter().getCount() == 2);
        shadowOf(notes).performItemClick(1);
        choose.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        text.setSelection(text.length());
        type(text, " ");
        // Accepting the date dialog's default inserts the current date. The assertion below builds
        // the same value with ISO8601DateParser.formatDate.
        bar.getChildAt(14).performClick();                  // date
        AppRun.settle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        text.setSelection(text.length());
        type(text, " ");
        // The expected text below holds no trace of notes.txt.
        pickPicture(viewer, bar, 1, Uri.fromFile(file("notes.txt")));   // gallery, not a picture: refused
        text.setSelection(text.length());
        // The camera result is inserted as "![image](shopping.1.jpg)". The output file the test
        // wrote no longer exists once the result is handled.
        Uri shot = pickPicture(viewer, bar, 0, null);                    // camera
        assertFalse(new File(shot.getPath()).exists());
        // The index-based clicks in these tests depend on this bar of sixteen buttons.
        assertEquals(16, bar.getChildCount());
        text.setSelection(text.length());
        type(text, " ");
        // Item 2 opens the attachment chooser, a dialog fragment under tag "dialog" in the edit
        // fragment's child manager. Its first grid cell inserts "![image](shopping.png)".
        bar.getChildAt(5).performClick();                   // an attachment of the note
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppRun.settle();
        GridView grid = (GridView) a.getSupportFragmentManager().findFragmentByTag("noteViewer")
                .getChildFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.attachment_grid);
        shadowOf(grid).performItemClick(0);

        EditText tags = (EditText) a.findViewById(R.id.tagsView);
        tags.requestFocus();
        type(tags, "todo,");
        for (int i = 0; i < 5; i++) {   // the first backspace turns the todo chip back into text
            tags.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        }
        type(tags, "veg");
        // Done swaps the noteViewer fragment for NoteSingleFragment. The wait also needs the
        // WebView to have received HTML, which is read below.
        CreateNoteTest.menu(a, R.id.itemEditNoteDone);
        AppRun.until(() -> a.getSupportFragmentManager().findFragmentByTag("noteViewer") instanceof NoteSingleFragment
                && a.findViewById(R.id.noteView) != null && shadowOf((WebView) a.findViewById(R.id.noteView)).getLastLoadDataWithBaseURL() != null);

        String saved = new String(Files.readAllBytes(new File(new AppPreferences(a).getFullStorePath(), "shopping.md").toPath()), "UTF-8");
        String date = com.ixrebex.capsa.utils.ISO8601DateParser.formatDate(java.util.Calendar.getInstance());
        // The tag line ":food:veg: " precedes the body, and the body must end with exactly the
        // text built step by step above.
        assertTrue(saved, saved.contains(":food:veg: \n") && saved.endsWith("# Shopping\n**milk** $price 3\n"
                + "1. first\n    1. second\n1. third\n\n* item\n\n# Top\n*soft*~~old~~\n```\nx=1\n```\n"
                + "cost $price [Site](http://example.com) [Ideas](capsa://ideas) " + date
                + " ![image](shopping.1.jpg) ![image](shopping.png)\n"));
        String html = shadowOf((WebView) a.findViewById(R.id.noteView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<strong>milk</strong>") && html.contains("<s>old</s>") && html.contains("<img src=\"capsaimg://shopping.1.jpg\""));
    }

    @Test
    public void doneKeepsAnInsertionMadeAfterTheTagsWereEdited() throws Exception {
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        NoteViewActivity a = openEditor("shopping.md").get();
        EditText tags = (EditText) a.findViewById(R.id.tagsView);
        tags.requestFocus();
        type(tags, "todo,");
        ((LinearLayout) a.findViewById(R.id.formatBar)).getChildAt(0).performClick();   // bold
        String shown = ((EditText) a.findViewById(R.id.editText)).getText().toString();
        CreateNoteTest.menu(a, R.id.itemEditNoteDone);
        AppRun.until(() -> a.getSupportFragmentManager().findFragmentByTag("noteViewer") instanceof NoteSingleFragment);

        String saved = new String(Files.readAllBytes(new File(new AppPreferences(a).getFullStorePath(), "shopping.md").toPath()), "UTF-8");
        assertTrue(saved, shown.contains("**") && saved.contains(":todo:") && saved.endsWith(shown + "\n"));
    }

    @Test
    public void editorPreferencesTakeEffectAndCancelKeepsTheOldText() throws Exception {
        CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        PreferenceManager.getDefaultSharedPreferences(AppCapsa.getInstance()).edit()
                .putBoolean("editor_monospace", true).putInt("editor_fontsize", 23)
                .putBoolean("editor_autocorrect", false).putBoolean("editor_autocapitalize", true)
                .putBoolean("editor_markdown_bar", false).putBoolean("editor_hide_action_bar", true).commit();

        NoteViewActivity a = openEditor("shopping.md").get();
        EditText text = (EditText) a.findViewById(R.id.editText);
        // Each preference gets one check: size 23, a non-default typeface for monospace, no
        // suggestions and sentence caps with auto-correct masked in so that it must be off, a
        // hidden format bar and a hidden action bar.
        assertEquals(23f, text.getTextSize(), 0.01);
        assertNotEquals(Typeface.DEFAULT, text.getTypeface());
        int flags = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        assertEquals(flags, text.getInputType() & (flags | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT));
        assertEquals(View.GONE, a.findViewById(R.id.formatBar).getVisibility());
        assertFalse(a.getSupportActionBar().isShowing());

        text.setSelection(text.length());
        type(text, "junk");
        // Cancel returns to the viewer and shows the action bar again. The file keeps its old text
        // without "junk".
        CreateNoteTest.menu(a, R.id.menu_item_edit_cancel);
        assertTrue(a.getSupportFragmentManager().findFragmentByTag("noteViewer") instanceof NoteSingleFragment);
        assertTrue(a.getSupportActionBar().isShowing());
        String saved = new String(Files.readAllBytes(new File(new AppPreferences(a).getFullStorePath(), "shopping.md").toPath()), "UTF-8");
        assertTrue(saved, saved.endsWith("# Shopping\nmilk\n"));
    }

    @Test
    public void thePictureChooserOfTheNotesAttachmentsSurvivesARecreation() throws Exception {
        CapsaNote shop = CapsaManager.getInstance().createNote(CapsaPath.ROOT, "# Shopping\nmilk", null);
        CapsaManager.getInstance().attachFile(shop, new ByteArrayInputStream(new byte[]{1}), "png");
        ActivityController<NoteViewActivity> viewer = openEditor("shopping.md");
        ((LinearLayout) viewer.get().findViewById(R.id.formatBar)).getChildAt(5).performClick();
        // Item 2 of the picture dialog opens the chooser of the note's attachments.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);   // an attachment of the note
        AppRun.settle();
        // recreate() tears the activity down and rebuilds it from saved state. The chooser must
        // return with one view in its fragment_container.
        viewer.recreate();   // e.g. the device turned
        AppRun.settle();
        android.support.v4.app.DialogFragment chooser = (android.support.v4.app.DialogFragment) viewer.get().getSupportFragmentManager()
                .findFragmentByTag("noteViewer").getChildFragmentManager().findFragmentByTag("dialog");
        assertEquals(1, ((ViewGroup) chooser.getView().findViewById(R.id.fragment_container)).getChildCount());
    }

    /**
     * Picks item `item` of the picture dialog; the editor is stopped while the started app runs
     * and gets its result as it starts again. Returns the camera's output file.
     */
    private static Uri pickPicture(ActivityController<NoteViewActivity> viewer, LinearLayout bar, int item, Uri picked) throws Exception {
        NoteViewActivity a = viewer.get();
        bar.getChildAt(5).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        Intent started = shadowOf(a).getNextStartedActivityForResult().intent;
        // The editor is paused, stopped and its state saved before the other app would run, as
        // when that app covers it.
        viewer.pause().stop().saveInstanceState(new Bundle());
        // A camera request carries a file Uri in EXTRA_OUTPUT, and the test writes one byte there
        // as the photo. A gallery request has none, so picked becomes the result's data.
        Uri shot = started.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (shot != null) {
            Files.write(new File(shot.getPath()).toPath(), new byte[]{9});
        }
        // Restart comes before the result and resume after it, because onActivityResult runs
        // before onResume.
        viewer.restart();
        shadowOf(a).receiveResult(started, Activity.RESULT_OK, picked == null ? null : new Intent().setData(picked));
        viewer.resume();
        AppRun.settle();
        return shot;
    }

    private static File file(String name) throws Exception {
        // A fresh temp directory on each call keeps file names from clashing.
        File f = new File(Files.createTempDirectory("pick").toFile(), name);
        Files.write(f.toPath(), new byte[]{5});
        return f;
    }

    /** Opens the note as the home list does and taps Edit in its action panel. */
    static ActivityController<NoteViewActivity> openEditor(String name) {
        // The extras are hascapsa false, the file name, and the root path as currentsubpath.
        Intent intent = new Intent(AppCapsa.getInstance(), NoteViewActivity.class)
                .putExtra("hascapsa", false)
                .putExtra("capsanotefilename", name)
                .putExtra("currentsubpath", CapsaPath.ROOT.toString());
        ActivityController<NoteViewActivity> viewer = Robolectric.buildActivity(NoteViewActivity.class, intent).setup();
        clickEdit(viewer.get());
        return viewer;
    }

    static NoteViewActivity clickEdit(NoteViewActivity a) {
        String edit = a.getString(R.string.item_edit_note);
        // The Edit label appears in the panel opened by note_action_button. Its parent row, not
        // the label itself, receives the click.
        AppRun.until(() -> find(a.getWindow().getDecorView(), edit) != null);
        a.findViewById(R.id.note_action_button).performClick();
        ((View) find(a.getWindow().getDecorView(), edit).getParent()).performClick();
        // The wait ends only when the edit fragment shows non-empty text, so the note content is
        // loaded before any typing.
        AppRun.until(() -> a.getSupportFragmentManager().findFragmentByTag("noteViewer") instanceof NoteEditFragment
                && a.findViewById(R.id.editText) != null && ((TextView) a.findViewById(R.id.editText)).length() > 0);
        AppRun.settle();
        return a;
    }

    /**
     * A depth-first search of the view tree for a TextView whose text equals s. EditText matches
     * too. It returns the first hit, or null.
     */
    static TextView find(View v, String s) {
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** Types as a keyboard does: each key replaces the selection and leaves the cursor after it. */
    static void type(EditText view, String text) {
        for (char c : text.toCharArray()) {
            // The selection may run backwards, so start and end are ordered first.
            int s = Math.min(view.getSelectionStart(), view.getSelectionEnd());
            int e = Math.max(view.getSelectionStart(), view.getSelectionEnd());
            // With the cursor set at the end, replacing the range leaves the cursor just after the
            // new character. For example, with the range 2 to 6 selected, typing x puts x at 2 and
            // the cursor at 3.
            Selection.setSelection(view.getText(), e);
            view.getText().replace(s, e, String.valueOf(c));
        }
    }

    /**
     * Stands in for the media provider, which Robolectric lacks: starting the camera with a file
     * output makes the framework ask it to scan that file.
     */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every method name gets the same answer: the argument turned into a file Uri under
            // EXTRA_STREAM.
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * The remaining operations do nothing and return null or 0.
         */
        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
