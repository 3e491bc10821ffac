/*
 * Runs the note editor screen: a multi-line Markdown field with list-aware Enter handling, a
 * formatting bar, variable suggestions and a tag field, all working on the note held by a
 * NoteEditorManager. The manager comes from saved state in onCreate or from the sticky
 * NoteHolderControllerEvent delivered once onResume registers on the event bus, and that event
 * runs setupEditor, which loads text and tags into the views. Text goes back to the manager
 * through updateContent (on focus loss, activity results, state saving and closing), while tags
 * reach it through the token callbacks. Formatting buttons post MdTagEvents to the same bus, so
 * they are handled only while the fragment is registered, between onResume and onPause. List and
 * heading edits rebuild the whole text line by line through the nested ListLine parser and the
 * shared orderedNumber counter. closeEditor saves unless the edit was cancelled and then hands
 * control back to the NoteViewActivity.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.TextKeyListener;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.caverock.androidsvg.SVGImageView;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.NoteViewActivity;
import com.ixrebex.capsaandroid.WizardQueryActivity;
import com.ixrebex.capsaandroid.components.TagsCompletionView;
import com.ixrebex.capsaandroid.components.VariableTokenizer;
import com.ixrebex.capsaandroid.events.MdTagEvent;
import com.ixrebex.capsaandroid.events.NoteHolderControllerEvent;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.helpers.NoteEditorManager;
import com.ixrebex.capsaandroid.interfaces.BackInterceptFragment;
import com.ixrebex.capsaandroid.interfaces.CapsaNoteChooserListener;
import com.ixrebex.capsaandroid.lite.R;
import com.tokenautocomplete.TokenCompleteTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

/**
 * The interfaces bring in four callbacks: onFinishEditDialog for the date picker's text,
 * shouldCloseActivityOnBack for the back key, noteChosen and noteCanceled for the note-link
 * chooser, and onTokenAdded and onTokenRemoved for the tag field.
 */
public class NoteEditFragment extends Fragment implements DatePickerDialogFragment.DatePickerDialogListener, BackInterceptFragment, CapsaNoteChooserListener, TokenCompleteTextView.TokenListener {

    /**
     * Bound in onCreateView and set back to null in onDestroyView, so it can only be used while
     * the fragment's view exists.
     */
    @InjectView(R.id.editText)
    MultiAutoCompleteTextView editText;
    /**
     * Holds the note's tags as string tokens; it starts out with the manager's tags and reports
     * later additions and removals back to the manager.
     */
    @InjectView(R.id.tagsView)
    TagsCompletionView tagsView;

    /**
     * Null until the first NoteHolderControllerEvent arrives, unless onCreate rebuilt it from
     * saved state; closeEditor and updateContent both handle the null case.
     */
    protected NoteEditorManager noteEditorManager;

    /**
     * The camera writes to this fixed file; the file is deleted again once it has been attached.
     */
    private Uri mImageCameraCaptureUri;

    /**
     * Read from preferences in onCreateView; when it is true, closeEditor shows the action bar
     * again.
     */
    boolean mustHideActionBarOnEdit = false;

    /**
     * Kept so that setupEditor, which runs again on each note event, can find the format bar
     * inside it.
     */
    private View mainView;

    /**
     * Only the cancel menu item clears this; closeEditor saves the note only while it is true.
     */
    boolean saveOnClose = true;

    /**
     * Shared by every ListLine and every instance of this fragment: each toString of an ordered
     * line pre-increments it, so the numbers depend on the order in which lines are printed.
     * changeListItem resets it to 0 at the start and wherever a list run breaks or changes level.
     */
    private static int orderedNumber = 0;

    /**
     * Taken from the holder controller on each note event, before setupEditor runs; setupButtons
     * offers the query button only when this is non-empty.
     */
    private String[] availableCapsaVars;

    /**
     * Parses one editor line into an indent level (four spaces per level), a type name and its
     * content, and prints it back in normalized Markdown.
     */
    private static class ListLine {

        /**
         * Leading spaces set the level, then the rest of the line is checked in this order:
         * ordered item, unordered item, heading, otherwise plain ("none").
         */
        public static ListLine create(String line) {
            int i;
            for (i = 0; i < line.length(); i++) {
                if (line.charAt(i) != '\u0020') {
                    break;
                }
            }
            String content = line.substring(i);
            // Integer division drops partial indents: 6 spaces give level 1, 3 spaces give level
            // 0.
            int newLevel = i / 4;
            if (content.length() > 0) {
                // An ordered item needs digits, a dot and one whitespace character, so "12.x"
                // stays plain text.
                if (content.matches("^[0-9]+\\.\\s.*")) {
                    int c;
                    for (c = 0; c < content.length(); c++) {
                        if (!Character.isDigit(content.charAt(c))) {
                            break;
                        }
                    }
                    // Skips the digits plus two characters, the dot and one whitespace character:
                    // "  12. milk" becomes level 0, content "milk".
                    return new ListLine("ordered", newLevel, content.substring(c + 2));
                } else if (content.matches("^(\\*|\\+|\\-)\\s.*")) {
                    // Drops the marker and its following whitespace character, so "- a", "+ a" and
                    // "* a" all give content "a" and are printed back as "* a".
                    return new ListLine("unordered", newLevel, content.substring(2));
                } else if (content.matches("^[#]+.*")) {
                    int c;
                    for (c = 0; c < content.length(); c++) {
                        if (content.charAt(c) != '\u0023') {
                            break;
                        }
                    }
                    String headerType = "head3";
                    // One '#' gives head1, two give head2, and three or more give head3, so "####
                    // x" is printed back as "### x".
                    switch (c) {
                        case 1:
                            headerType = "head1";
                            break;
                        case 2:
                            headerType = "head2";
                            break;
                        default:
                            headerType = "head3";
                            break;
                    }
                    // Skips the spaces after the hashes, so the content starts at the heading
                    // text.
                    for (; c < content.length(); c++) {
                        if (content.charAt(c) != '\u0020') {
                            break;
                        }
                    }
                    return new ListLine(headerType, newLevel, content.substring(c));
                }
            }
            // Plain lines keep any spaces beyond the last full level: 6 spaces before "x" give
            // level 1 and content "  x", so toString restores the same 6 spaces.
            content = line.substring(newLevel * 4);
            return new ListLine("none", newLevel, content);
        }

        /**
         * One of "ordered", "unordered", "head1", "head2", "head3" or "none", as set by create or
         * by changeListItem.
         */
        private String type;
        private int level = 0;
        private String content;

        public String getListTypeName() {
            return type;
        }

        public void setListTypeName(String newType) {
            type = newType;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int i) {
            // Clamped at 0, so outdenting a line that is already at level 0 leaves it there.
            level = Math.max(i, 0);
        }

        @Override
        public String toString() {
            StringBuilder newLine;
            newLine = new StringBuilder();
            for (int j = 0; j < getLevel(); j++) {
                newLine.append("\u0020\u0020\u0020\u0020");
            }
            if (type.equals("ordered")) {
                // Pre-increments, so the first ordered line after a reset prints "1. ".
                newLine.append(String.valueOf(++orderedNumber));
                newLine.append(". ");
            } else if (type.equals("unordered")) {
                newLine.append("* ");
            } else if (type.equals("head1")) {
                newLine.append("# ");
            } else if (type.equals("head2")) {
                newLine.append("## ");
            } else if (type.equals("head3")) {
                newLine.append("### ");
            }
            newLine.append(getContent());
            return newLine.toString();
        }

        public String getContent() {
            return content;
        }

        /**
         * Private: lines are made through create, or inside this class, as with the sentinel line
         * in changeListItem.
         */
        private ListLine(String type, int level, String content) {
            this.type = type;
            this.level = level;
            this.content = content;
        }

        @Override
        public boolean equals(Object o) {

            return o instanceof ListLine ? ((ListLine) o).type.equals(type) : false;

        }

        /**
         * Only ordered and unordered lines count as lists; headings and plain lines do not.
         */
        public boolean isList() {
            return type.equals("ordered") || type.equals("unordered");
        }


    }

    /**
     * Takes no arguments: the note arrives later through the sticky NoteHolderControllerEvent.
     */
    public static NoteEditFragment initialize() {
        return new NoteEditFragment();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Enables the options menu that supplies the cancel, done and home items handled in
        // onOptionsItemSelected.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Both pickPicture's camera intent and the 10002 result branch read this same path.
        mImageCameraCaptureUri = Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(),
                "tmp_capsa_image.jpg"));

        // Rebuilds the note from the three strings written in onSaveInstanceState; with the
        // manager already present, the next note event only replaces its note through
        // setCapsaNote.
        if (savedInstanceState != null) {
            CapsaPath capsaPath = new CapsaPath(savedInstanceState.getString("currentsubpath"));

            String noteFilename = savedInstanceState.getString("capsanotefilename");
            String noteContent = savedInstanceState.getString("capsanotecontent");

            CapsaNote cNote = new CapsaNote(capsaPath);
            cNote.setNoteContent(noteContent);
            cNote.getData()
                    .setSubPath(capsaPath);
            cNote.getData()
                    .setNoteFileName(noteFilename);
            noteEditorManager = new NoteEditorManager(capsaPath, cNote, noteContent);

        } else {
            // Log the view of the note
            AppCapsa.getInstance().getTracker().sendScreen("edit note");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; ButterKnife.inject then fills editText and tagsView from this
        // view.
        mainView = inflater.inflate(R.layout.fragment_editor, null);

        ButterKnife.inject(this, mainView);

        // check the preferences for the editor
        AppPreferences appPreferences = new AppPreferences(getActivity());
        mustHideActionBarOnEdit = appPreferences.getEditorHideActionBar();

        // The host must be a NoteViewActivity, or the cast throws.
        final NoteViewActivity parentActivity = (NoteViewActivity) getActivity();
        // Either hides the action bar for the whole edit, or turns the drawer toggle into an arrow
        // that closes and saves like the done item.
        if (mustHideActionBarOnEdit) {
            parentActivity.getSupportActionBar()
                    .hide();
        } else {
            parentActivity.animateDrawerToggleToArrow(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeEditor();
                }
            });
        }

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // With a sticky registration the last NoteHolderControllerEvent is delivered again on
        // every resume, so setupEditor reruns whenever the fragment comes back.
        AppCapsa.getInstance().getBus().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pending tag text is turned into a token before unregistering; after this, neither
        // MdTagEvents nor note events reach the fragment until onResume.
        completeTags();
        AppCapsa.getInstance().getBus().unregister(this);
    }

    private void completeTags() {
        // Completes only non-empty tag text whose last character is not a comma: typing "work"
        // then leaving the field turns it into a token, which onTokenAdded passes to the manager.
        if (tagsView != null && tagsView.getText() != null && tagsView.getText()
                .length() > 0 &&
                tagsView.getText()
                        .charAt(tagsView.getText()
                                .length() - 1) != ',') {
            tagsView.performCompletion();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this reset editText and tagsView are null, which is why updateContent and
        // completeTags check for null.
        ButterKnife.reset(this);
    }

    /**
     * Delivered on the main thread, so the views can be changed directly; it also runs each time
     * the sticky event is re-delivered on resume.
     */
    public void onEventMainThread(NoteHolderControllerEvent event) {

        final NoteViewActivity parentActivity = (NoteViewActivity) getActivity();
        availableCapsaVars = parentActivity.getCapsaHolderController().getAvailableCapsaVars();
        // The first event builds the manager from the activity's current sub-path and the note's
        // content; later events only swap the note through setCapsaNote.
        if (noteEditorManager == null) {
            noteEditorManager = new NoteEditorManager(parentActivity.getCurrentSubPath(), event.getCapsaNote(), event.getCapsaNote()
                    .getNoteContent());
        } else {
            noteEditorManager.setCapsaNote(event.getCapsaNote());
        }

        final AppPreferences appPreferences = new AppPreferences(getActivity());
        setupEditor(mainView, appPreferences);
        // The toolbar shows the note's title while editing.
        parentActivity.getToolbar()
                .setTitle(noteEditorManager.getCapsaNote()
                        .getData()
                        .getNoteTitle());

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.note_edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu items that super already handles return true straight away; only the rest reach
        // this switch.
        if (!super.onOptionsItemSelected(item)) {

            switch (item.getItemId()) {
                // Cancel closes without saving; saveOnClose stays false for the rest of this
                // fragment's life.
                case R.id.menu_item_edit_cancel: {
                    saveOnClose = false;
                    closeEditor();
                    return true;
                }
                // The home arrow and the done item both close and save.
                case android.R.id.home:
                case R.id.itemEditNoteDone: {
                    closeEditor();
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Copies the current text into the manager first, so unsaved typing lands in the bundle;
        // the keys must match those read in onCreate.
        updateContent();
        outState.putStringArray("capsavars", availableCapsaVars);
        outState.putString("currentsubpath", noteEditorManager.getCurrentSubPath()
                .toString());
        outState.putString("capsanotefilename", noteEditorManager.getCapsaNote()
                .getData()
                .getNoteFileName());
        outState.putString("capsanotecontent", noteEditorManager.getNoteContent());

    }


    /**
     * Applies the editor preferences, loads the manager's text and tags, installs the
     * list-continuation watcher and suggestions, and rebuilds the format bar; it runs on every
     * note event.
     */
    private void setupEditor(View mainView, final AppPreferences appPreferences) {
        // The font size preference is applied in scaled pixels.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, appPreferences.getNoteEditorFontSize());
        if (appPreferences.getEditorMonospace()) {
            editText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/DroidSansMono.ttf"));
        }
        boolean capitalizeSentences = appPreferences.getEditorAutoCapitalize();
        // With autocorrect on, a TextKeyListener with auto text handles capitalization; with it
        // off, suggestions are turned off and capitalization is requested through the input-type
        // flag instead.
        if (appPreferences.getEditorAutoCorrect()) {
            editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
            TextKeyListener input;
            if (capitalizeSentences) {
                input = TextKeyListener.getInstance(true, TextKeyListener.Capitalize.SENTENCES);
            } else {
                input = TextKeyListener.getInstance(true, TextKeyListener.Capitalize.NONE);
            }
            editText.setKeyListener(input);
        } else {
            editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            if (capitalizeSentences) {
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
        }

        // Multi-line mode makes Enter insert a newline, which the watcher below reacts to.
        editText.setSingleLine(false);

        // Replaces whatever the field holds with the manager's copy, so text not yet passed to
        // updateContent is lost here.
        editText.setText(noteEditorManager.getNoteContent());

        editText.addTextChangedListener(new TextWatcher() {

            // Set by onTextChanged when a newline was typed and consumed by afterTextChanged;
            // lineToCheck is the cursor's line and posToModify the newline's index.
            boolean checkLine;
            int lineToCheck;
            int posToModify;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A true flag here means the change came from the watcher's own replace in
                // afterTextChanged, so it is cleared without checking, and the "\n" that the
                // replace inserts is not taken as a new Enter.
                if (checkLine) {
                    checkLine = false;
                } else {
                    // Only a change whose inserted text begins with a newline, such as pressing
                    // Enter, triggers the list handling.
                    if (s.subSequence(start, start + count)
                            .toString()
                            .startsWith("\n")) {
                        checkLine = true;
                        // The cursor is already past the new newline, so lines[lineToCheck - 1]
                        // below is the line that Enter just ended.
                        lineToCheck = detectLineCursor();
                        posToModify = start;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkLine) {
                    if (lineToCheck > 0) {
                        // The -1 limit keeps trailing empty strings, so line indexes match those
                        // of detectLineCursor.
                        String[] lines = s.toString()
                                .split("\\r?\\n", -1);
                        ListLine ll = ListLine.create(lines[lineToCheck - 1]);
                        if (ll.isList()) {
                            // Enter on an empty item ends the list: for "* a\n* " the range from
                            // the start of "* " through the new newline becomes "\n", leaving "*
                            // a\n\n".
                            if (ll.getContent()
                                    .trim()
                                    .equals("")) {
                                s.replace(posToModify - lines[lineToCheck - 1]
                                        .length(), posToModify + 1, "\n");
                            } else {
                                // Otherwise the next line gets the same indent and marker: Enter
                                // after "    * x" starts the new line with "    * ".
                                StringBuilder sb = new StringBuilder();
                                for (int i = 0; i < ll.getLevel(); i++) {
                                    sb.append("\u0020\u0020\u0020\u0020");
                                }
                                if (ll.getListTypeName()
                                        .equals("ordered")) {
                                    // New ordered items always start as "1. "; reindent then
                                    // renumbers them, so Enter after "1. a\n2. b" yields "3. ".
                                    sb.append("1. ");
                                } else if (ll.getListTypeName()
                                        .equals("unordered")) {
                                    sb.append("* ");
                                }
                                s.replace(posToModify + 1, posToModify + 1, sb);
                            }
                            // reindent rewrites the whole text with setText and puts the cursor at
                            // the end of the cursor's line.
                            reindent();
                        } else {
                            // Plain lines and headings only carry their indent over, so a level 0
                            // line inserts nothing.
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < ll.getLevel(); i++) {
                                sb.append("\u0020\u0020\u0020\u0020");
                            }
                            s.replace(posToModify + 1, posToModify + 1, sb);
                        }
                    }
                    // Cleared even when lineToCheck was 0, so the next typed newline is checked
                    // afresh.
                    checkLine = false;
                }
            }
        });

        // Suggests the names of variables found in sibling notes, with a "$" prefix and "notedate"
        // left out: ["a", "notedate"] becomes ["$a"].
        if (appPreferences.getEditorAutoSuggestVars()) {
            ArrayList<String> siblingVars = getSiblingCapsaVars();
            // Walks backwards so that removing an entry does not shift entries not yet visited.
            for (int i = siblingVars.size() - 1; i >= 0; i--) {
                String varName = siblingVars.get(i);
                if (!varName.equals("notedate")) {
                    siblingVars.set(i, "$" + varName);
                } else {
                    siblingVars.remove(i);
                }
            }

            ArrayAdapter<String> variableAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_dropdown_single, R.id.item, siblingVars);
            editText.setAdapter(variableAdapter);
        }

        editText.setTokenizer(new VariableTokenizer());

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus copies the text into the manager.
                if (!hasFocus) {
                    updateContent();
                }
            }
        });

        // Tag suggestions are the sorted union of the sibling notes' tags; duplicate tokens are
        // refused.
        ArrayList<String> siblingTags = getSiblingCapsaTags();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, siblingTags);
        tagsView.setAdapter(adapter);
        tagsView.allowDuplicates(false);
        for (String tag : noteEditorManager.getTags()) {
            tagsView.addObject(tag);
        }
        // The listener is set after the note's own tags are added, so only later changes reach the
        // manager through onTokenAdded and onTokenRemoved.
        tagsView.setTokenListener(this);
        tagsView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Leaving the tag field turns any half-typed tag into a token.
                if (!v.hasFocus()) {
                    completeTags();
                }
            }
        });

        // setup tool bar buttons
        LinearLayout toolBar = (LinearLayout) ButterKnife.findById(mainView, R.id.formatBar);
        // setupEditor runs again on each note event (e.g. back from the query wizard or a
        // picture app), so the buttons of the previous run are dropped first.
        toolBar.removeAllViews();

        // With the Markdown bar turned off the bar is hidden and no buttons are created.
        if (appPreferences.getMarkdownBar()) {
            setupButtons(toolBar);
        } else {
            toolBar.setVisibility(View.GONE);
        }

        // The keyboard is requested only when the editor actually gained focus.
        if (editText.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity's toolbar may carry a view tagged "TABS"; it is removed while this editor
        // is shown.
        super.onActivityCreated(savedInstanceState);
        final NoteViewActivity parentActivity = (NoteViewActivity) getActivity();
        if (parentActivity != null) {
            View tabs = parentActivity.getToolbar()
                    .findViewWithTag("TABS");
            if (tabs != null) {
                parentActivity.getToolbar()
                        .removeView(tabs);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10001 is the request code that openQueryWizard uses; the wizard returns the query in
        // "resultquery".
        if (requestCode == 10001) {
            if (resultCode == Activity.RESULT_OK) {

                String query = data.getStringExtra("resultquery");
                addQueryText(query);
                // Copied into the manager like the pictures below: the note event re-sent when the
                // activity starts again runs setupEditor, which resets the text from the manager.
                updateContent();
            }
        } else if (requestCode == 10002) {
            // 10002 is the camera request from pickPicture; the photo is attached only if the file
            // exists at mImageCameraCaptureUri, and the file is deleted afterwards.
            if (resultCode == Activity.RESULT_OK) {

                File f = new File(mImageCameraCaptureUri.getPath());
                if (f.exists()) {
                    saveAttachment(mImageCameraCaptureUri);
                    updateContent();

                    f.delete();
                }
            }
        } else if (requestCode == 10003) {

            // 10003 is the gallery chooser request; its result carries the picked image's URI in
            // data.
            if (resultCode == Activity.RESULT_OK) {
                Uri uri = data.getData();
                saveAttachment(uri);
                updateContent();
            }
        }
    }

    /**
     * Attaches the content behind uri to the note's temporary copy and inserts an image link for
     * it, or shows an error toast.
     */
    private void saveAttachment(Uri uri) {
        try {
            ContentResolver cr = getActivity().getContentResolver();
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String mimeType = cr.getType(uri);
            // The extension comes from the resolver's MIME type first; with none, the text after
            // the URI's last dot is used, so ".../a.png" gives "png", and a URI with no dot gives
            // an empty extension.
            String extension = mime.getExtensionFromMimeType(mimeType);
            InputStream is;

            is = cr.openInputStream(uri);
            if (extension == null) {
                int index = uri.toString()
                        .lastIndexOf(".");
                if (index != -1) {
                    extension = uri.toString()
                            .substring(index + 1);
                } else {
                    extension = "";
                }
            }
            String fileName = null;
            try {
                // On an IOException the file name stays null, which leads to the error toast
                // below.
                fileName = CapsaManager.getInstance()
                        .attachFile(noteEditorManager.getCapsaNoteTemp(), is, extension);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                fileName = null;
            }
            if (fileName != null) {
                // Calls the MdTagEvent handler directly instead of posting to the bus; replace
                // mode puts "![image](name)" in place of the selection.
                onEventMainThread(new MdTagEvent("![image](", fileName, ")", true));
                AppCapsa.getInstance().getTracker().sendEvent("editor", "add image");
            } else {
                Helper.getInstance().showErrorToast(getActivity(), R.string.error_saving_file);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Helper.getInstance().showErrorToast(getActivity(), R.string.error_saving_file);
        }
    }

    /**
     * Receives the format bar's events from the bus and the image links from saveAttachment.
     */
    public void onEventMainThread(MdTagEvent event) {
        insertMdCode(event.getTagStart(), event.getContent(), event.getTagEnd(), event.shouldReplaceContent());
    }

    private void insertMdCode(String tagStart, String middle, String tagEnd, boolean shouldReplace) {
        // Clamps the selection ends to 0 and orders them, so a backwards selection or a missing
        // cursor (-1) still gives start <= end.
        final int start = Math.min(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));
        final int end = Math.max(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));

        // Replace mode writes tagStart + middle + tagEnd over the selection and leaves the
        // selection where the editor puts it.
        if (shouldReplace) {
            String text = tagStart + middle + tagEnd;
            editText.getText()
                    .replace(start, end, text, 0, text.length());
        } else {
            CharSequence textToTag;
            boolean empty = false;
            // Wrap mode puts the tags around the selected text: selecting "abc" for bold gives
            // "**abc**".
            if (start != end) {
                textToTag = editText.getText()
                        .subSequence(start, end);
            } else {
                textToTag = middle;
                empty = true;
            }
            textToTag = tagStart + textToTag + tagEnd;
            editText.getText()
                    .replace(start, end, textToTag, 0, textToTag.length());
            // With no selection the placeholder is inserted and selected: bold at offset 5 inserts
            // "**strong text**" and selects 7 to 18, so typing replaces the placeholder.
            if (empty) {
                int selectionStart = start + tagStart.length();
                int selectionEnd = selectionStart + middle.length();
                editText.setSelection(selectionStart, selectionEnd);
            }
        }
    }

    /**
     * Hides the keyboard, restores the action bar if it was hidden, saves unless cancelled, then
     * either finishes the activity or returns it to the note view.
     */
    private void closeEditor() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

        if (mustHideActionBarOnEdit) {
            final NoteViewActivity parentActivity = (NoteViewActivity) getActivity();
            parentActivity.getSupportActionBar()
                    .show();
        }
        NoteViewActivity activity = (NoteViewActivity) getActivity();

        // Without a manager no note ever arrived, so there is nothing to save.
        if (noteEditorManager == null) {
            if (Intent.ACTION_CREATE_DOCUMENT.equals(activity.getIntent()
                    .getAction())) {
                activity.finish();
            } else {
                activity.closeEditor();
            }
        } else {
            // The text and tags are copied into the manager before saveNote, whichever field had
            // focus: the format bar inserts text without giving the editor focus.
            tagsView.clearFocus();
            editText.clearFocus();
            updateContent();
            if (saveOnClose) {
                // saves the note
                noteEditorManager.saveNote(getActivity());
            }
            // The file name is read after saveNote, when the save may have set it.
            String fileName = noteEditorManager.getCapsaNote()
                    .getData()
                            .getNoteFileName();

            if (Intent.ACTION_CREATE_DOCUMENT.equals(activity.getIntent()
                    .getAction())) {
                // In a create-document flow an empty file name finishes the activity instead of
                // returning to a note view.
                if (!TextUtils.isEmpty(fileName)) {
                    if (noteEditorManager.hasBeenModified()) {
                        activity.reloadNote(fileName);
                    }
                    activity.closeEditor();
                } else {
                    activity.finish();
                }
            } else {
                // The note is reloaded only when the manager reports a change.
                if (noteEditorManager.hasBeenModified()) {
                    activity.reloadNote(fileName);
                }
                activity.closeEditor();
            }
        }
    }

    /**
     * Completes pending tag text first, so the manager holds both the tags and the text; the null
     * checks let it run before the first note event or after onDestroyView.
     */
    public void updateContent() {
        completeTags();
        if (noteEditorManager != null && editText != null) {

            noteEditorManager.setNoteContent(editText.getText()
                    .toString());
        }
    }

    /**
     * Fills the bar in a fixed order (text styles, link and picture, lists, heading, indents,
     * code, date, query) with separators between the groups.
     */
    private void setupButtons(LinearLayout toolBar) {

        View buttonBold = createToolBarButton(R.drawable.ic_format_bold_white_48px, toolBar);
        buttonBold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bold with no selection inserts "**strong text**" with the placeholder selected.
                addMDTag("**", "strong text", true);
            }

        });

        View buttonItalic = createToolBarButton(R.drawable.ic_format_italic_white_48px, toolBar);
        buttonItalic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMDTag("*", "emphasized text", true);
            }
        });

        View buttonStrike = createToolBarButton(R.drawable.ic_format_strikethrough_white_48px, toolBar);
        buttonStrike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMDTag("~~", "strikethrough text", true);
            }
        });

        createToolBarSeparator(toolBar);

        View buttonInsertLink = createToolBarButton(R.drawable.ic_insert_link_white_48px, toolBar);
        buttonInsertLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linkChooser();

            }
        });

        View buttonPicture = createToolBarButton(R.drawable.ic_insert_photo_white_48px, toolBar);
        buttonPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickPicture();

            }
        });

        createToolBarSeparator(toolBar);

        View buttonOrderedList = createToolBarButton(R.drawable.ic_format_list_numbered_white_48px, toolBar);
        buttonOrderedList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeListItem("ordered");
            }
        });

        View buttonUnorderedList = createToolBarButton(R.drawable.ic_format_list_bulleted_white_48px, toolBar);
        buttonUnorderedList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeListItem("unordered");
            }
        });

        createToolBarSeparator(toolBar);

        View buttonHeading = createToolBarButton(R.drawable.ic_format_size_white_48px, toolBar);
        buttonHeading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These buttons act on the cursor's line through changeListItem.
                changeListItem("cycleHeading");
            }
        });

        View buttonOutdent = createToolBarButton(R.drawable.ic_format_indent_decrease_white_48px, toolBar);
        buttonOutdent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeListItem("indentLeft");
            }
        });

        View buttonIndent = createToolBarButton(R.drawable.ic_format_indent_increase_white_48px, toolBar);
        buttonIndent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeListItem("indentRight");
            }
        });

        View buttonCode = createToolBarButton(R.drawable.ic_format_code_white_48px, toolBar);
        buttonCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code tag is used on both sides, so no selection gives "\n```\ncode\n```\n",
                // a fenced block on its own lines.
                addMDTag("\n```\n", "code", true);
            }
        });

        View buttonCalendar = createToolBarButton(R.drawable.ic_insert_invitation_white_48px, toolBar);
        buttonCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked date comes back as text through onFinishEditDialog.
                DatePickerDialogFragment newFragment = DatePickerDialogFragment.newInstance(Calendar.getInstance());
                newFragment.show(getChildFragmentManager(), "datePicker");
            }
        });

        createToolBarSeparator(toolBar);

        // Relies on onEventMainThread setting availableCapsaVars before setupEditor calls this.
        if (availableCapsaVars.length > 0) {
            View buttonQuery = createToolBarButton(R.drawable.ic_search_white_48px, toolBar);
            buttonQuery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openQueryWizard();

                }
            });
        }
    }

    /**
     * Makes a square button of the ic_toolbar size with a left margin and returns it so the caller
     * can attach a click listener.
     */
    private SVGImageView createToolBarButton(int res, LinearLayout parentLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.ic_toolbar), (int) getResources().getDimension(R.dimen.ic_toolbar));
        params.leftMargin = (int) getResources().getDimension(R.dimen.margin_spacing);

        SVGImageView im = new SVGImageView(getActivity());
        im.setImageResource(res);
        im.setBackgroundResource(R.drawable.selectable_background_capsa);

        parentLayout.addView(im, params);
        return im;
    }

    /**
     * A separator is one pixel wide and as tall as the buttons.
     */
    private View createToolBarSeparator(LinearLayout parentLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, (int) getResources().getDimension(R.dimen.ic_toolbar));
        params.leftMargin = (int) getResources().getDimension(R.dimen.margin_spacing);
        View v = getActivity().getLayoutInflater().inflate(R.layout.toolbar_separator, null);
        parentLayout.addView(v, params);
        return v;
    }

    private int detectLineCursor() {
        String[] textLines;
        textLines = editText.getText()
                .toString()
                .split("\\r?\\n", -1);
        final int start = Math.min(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));

        int i = 0;
        int pos = start;
        while (i < textLines.length) {
            // Uses <= so that a cursor at the end of a line belongs to that line, not the next.
            if (pos <= textLines[i].length()) {
                break;
            }
            pos -= (textLines[i].length() + 1);
            i++;
        }
        return i;
    }

    private void reindent() {
        changeListItem(null);
    }

    /**
     * Rebuilds the whole text: the cursor's line gets the requested change (none when listType is
     * null), then every line's level and numbering are recomputed against the lines above it.
     */
    private void changeListItem(String listType) {

        orderedNumber = 0;

        int i;
        int cursorLine;
        int cursorPos = 0;

        cursorLine = detectLineCursor();

        String[] textLines;
        textLines = editText.getText()
                .toString()
                .split("\\r?\\n", -1);
        StringBuilder newText = new StringBuilder();

        // A sentinel plain line with level 0 and empty content comes first, so the first real line
        // has a previous level and the backward scan always stops.
        ArrayList<ListLine> previousListLines = new ArrayList<ListLine>();
        previousListLines.add(new ListLine("none", 0, ""));
        for (i = 0; i < textLines.length; i++) {
            String line = textLines[i];
            ListLine currentListLine = ListLine.create(line);

            if (listType != null) {
                if (cursorLine == i) {

                    String type = currentListLine.getListTypeName();
                    // Only the cursor's line changes: indents move it one level; heading cycles
                    // head1, head2, head3, none, and any other type starts at head1.
                    if (listType.equals("indentRight")) {
                        currentListLine.setLevel(currentListLine.getLevel() + 1);
                    } else if (listType.equals("indentLeft")) {
                        currentListLine.setLevel(currentListLine.getLevel() - 1);
                    } else if (listType.equals("cycleHeading")) {
                        if (type.equals("head1")) {
                            type = "head2";
                        } else if (type.equals("head2")) {
                            type = "head3";
                        } else if (type.equals("head3")) {
                            type = "none";
                        } else {
                            type = "head1";
                        }
                    } else if (type.equals(listType)) {
                        type = "none";
                    } else {
                        type = listType;
                    }
                    currentListLine.setListTypeName(type); // change the type
                }
            }

            boolean inList = false;
            // A line is in a list when a list line appears above it before any line with empty
            // content; non-empty plain lines between them do not end the run.
            for (int l = previousListLines.size() - 1; l >= 0; l--) {
                ListLine prev = previousListLines.get(l);
                if (prev.isList()) {
                    inList = true;
                    break;
                } else {
                    if (prev.getContent()
                            .equals("")) {
                        break;
                    }
                }
            }
            // recalculate the level
            int currentLevel = previousListLines.get(previousListLines.size() - 1)
                    .getLevel();
            if (inList) {
                // A line may go at most one level deeper than the line before it: a level 3 item
                // under a level 0 item becomes level 1, and its numbering restarts.
                if (currentListLine.getLevel() > currentLevel) {
                    currentListLine.setLevel(currentLevel + 1);
                    orderedNumber = 0;
                } else if (currentListLine.getLevel() < currentLevel) {
                    orderedNumber = 0;
                }
            } else {
                // Outside a list, list lines are forced to level 0, so indenting the first item
                // after a blank line has no effect.
                if (currentListLine.isList()) {
                    currentListLine.setLevel(0);
                } 
                orderedNumber = 0;
            }

            // toString consumes orderedNumber for ordered lines, so it has to run after the resets
            // above.
            String newLine = currentListLine.toString();
            newText.append(newLine);
            if (i < textLines.length - 1) {
                newText.append("\n");
            }

            // Any non-list line ends the numbering run for the lines that follow.
            if (!currentListLine.isList()) {
                orderedNumber = 0;
            }

            // Adds the new lengths of the lines before the cursor's line plus their newlines, then
            // that whole line, so the cursor ends up at the end of its line.
            if (i < cursorLine) {
                cursorPos += newLine.length() + 1;
            } else if (i == cursorLine) {
                cursorPos += newLine.length();
            }

            previousListLines.add(currentListLine);
        }
        // setText replaces the text and its spans; the selection is kept within the new length.
        editText.setText(newText);
        int lastPos = Math.max(0, newText.length());
        editText.setSelection(Math.min(cursorPos, lastPos));
    }

    /**
     * Gives the query wizard the variable names of the collection and of this note; the result
     * comes back under request code 10001.
     */
    private void openQueryWizard() {
        Intent i = new Intent(getActivity(), WizardQueryActivity.class);
        String[] availableLocalVars = noteEditorManager.getCapsaNote()
                .getData()
                .getNoteVars()
                .keySet()
                .toArray(new String[noteEditorManager.getCapsaNote()
                        .getData()
                        .getNoteVars()
                        .keySet()
                        .size()]);
        i.putExtra("availablevars", availableCapsaVars);
        i.putExtra("availablelocalvars", availableLocalVars);
        startActivityForResult(i, 10001);
    }

    private void addQueryText(String text) {
        // The returned query is wrapped as "${query}" and replaces the selection.
        String s = "${" + text + "}";
        final int start = Math.min(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));
        final int end = Math.max(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));
        editText.getText()
                .replace(start, end, s, 0, s.length());
        // Log the query added to the note
        AppCapsa.getInstance().getTracker().sendEvent("editor", "add query");
    }

    /**
     * Posts to the bus rather than editing directly; with surround false the closing tag is empty.
     */
    private void addMDTag(String tag, CharSequence placeholder, boolean surround) {
        AppCapsa.getInstance()
                .getBus()
                .post(new MdTagEvent(tag, placeholder.toString(), surround ? tag : "", false));
    }

    private void linkChooser() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.insert_link);
        String[] items = {getResources().getString(R.string.insert_link_note), getResources().getString(R.string.insert_link_web)};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Item 0 opens the note chooser, whose pick comes back through noteChosen; item 1
                // asks for a web address.
                switch (i) {
                    case 0:
                        ChooseCapsaNoteDialogFragment dialog = ChooseCapsaNoteDialogFragment.newInstance(CapsaPath.ROOT);
                        dialog.show(getChildFragmentManager(), "dialog");
                        dialogInterface.dismiss();
                        break;
                    case 1:
                        insertLink();
                        dialogInterface.dismiss();
                        break;
                }
            }
        });
        builder.show();
    }

    private void pickPicture() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.insert_image);

        // Three parallel lists keep each entry's intent, label and request code at the same index.
        final ArrayList<Intent> imageIntents = new ArrayList<Intent>();
        final ArrayList<String> imageIntentsNames = new ArrayList<String>();
        final ArrayList<Integer> imageIntentsRequestCodes = new ArrayList<Integer>();

        final PackageManager packageManager = getActivity().getPackageManager();
        final Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, mImageCameraCaptureUri);
        intentCamera.putExtra("return-data", true);
        /**
         * Querying for the camera intent
         */
        List<ResolveInfo> listCamera = packageManager.queryIntentActivities(intentCamera, PackageManager.MATCH_DEFAULT_ONLY);
        // The camera entry is offered only when some activity can take a picture.
        if (listCamera.size() > 0) {
            imageIntents.add(intentCamera);
            imageIntentsNames.add(getResources().getString(R.string.from_camera));
            imageIntentsRequestCodes.add(10002);
        }

        Intent intentGalleryChooser = new Intent();
        intentGalleryChooser.setType("image/*");
        intentGalleryChooser.setAction(Intent.ACTION_GET_CONTENT);
        Intent intentGallery = Intent.createChooser(intentGalleryChooser, "Select Picture");
        imageIntents.add(intentGallery);
        imageIntentsNames.add(getResources().getString(R.string.from_gallery));
        imageIntentsRequestCodes.add(10003);

        // One extra item at the end lists the note's attachments.
        String[] items = new String[imageIntentsNames.size() + 1];
        for (int i = 0; i < imageIntentsNames.size(); i++) {
            items[i] = imageIntentsNames.get(i);
        }
        items[items.length - 1] = getResources().getString(R.string.from_capsa);

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Indexes below the intent count start an activity; the last index picks from
                // attachments: with a camera, item 2 does, and without one, item 1.
                if (which < imageIntents.size()) {
                    startActivityForResult(imageIntents.get(which), imageIntentsRequestCodes.get(which));
                } else {
                    chooseFromAttachments();
                }
            }
        });
        builder.show();
    }

    private void chooseFromAttachments() {
        List<String> attachments = CapsaManager.getInstance()
                .getAttachments(noteEditorManager.getCapsaNote());
        // Uses the note's attachments and its sub-path.
        ImageChooserDialogFragment dialog = ImageChooserDialogFragment.initialize(attachments, noteEditorManager.getCapsaNote().getData().getSubPath());

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // An earlier child dialog tagged "dialog" is removed in the same transaction before the
        // new one is shown.
        Fragment prev = getChildFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        dialog.show(ft, "dialog");
    }

    private void insertLink() {
        // The bounds are captured when the dialog opens and used again when OK is pressed.
        final int start = Math.min(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));
        final int end = Math.max(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));

        // inflate dialog view
        View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_insert_url, null);

        // setup dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText urlTitle = (EditText) ButterKnife.findById(layout, R.id.editTextTitle);

        // A selection pre-fills the link title.
        if (start != end) {
            CharSequence selection = editText.getText()
                    .subSequence(start, end);
            urlTitle.setText(selection);
        }
        final EditText urlAddress = (EditText) ButterKnife.findById(layout, R.id.editTextAddress);

        builder.setView(layout);
        builder.setTitle("Select");
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = urlTitle.getText()
                        .toString();
                String url = urlAddress.getText()
                        .toString();
                // An empty title falls back to the address, giving "[url](url)".
                if (title.equals("")) {
                    title = url;
                }
                String textToInsert = "[" + title + "]" + "(" + url + ")";
                editText.getText()
                        .replace(start, end, textToInsert);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.create()
                .show();
    }

    private ArrayList<String> getSiblingCapsaVars() {
        // The TreeSet removes duplicate names across sibling notes and sorts them.
        TreeSet<String> vars = new TreeSet<>();
        List<CapsaNoteData> headers = CapsaManager.getInstance().getNotesHeaders(noteEditorManager.getCurrentSubPath(), false);
        for (int i = 0; i < headers.size(); i++) {
            CapsaNoteData header = headers.get(i);
            vars.addAll(header.getNoteVars()
                    .keySet());
        }

        ArrayList<String> result = new ArrayList<>();
        result.addAll(vars);
        return result;
    }

    private ArrayList<String> getSiblingCapsaTags() {
        // Gathers every tag of the notes in the current sub-path, without duplicates and in sorted
        // order.
        TreeSet<String> tags = new TreeSet<>();
        List<CapsaNoteData> headers = CapsaManager.getInstance().getNotesHeaders(noteEditorManager.getCurrentSubPath(), false);
        for (int i = 0; i < headers.size(); i++) {
            CapsaNoteData header = headers.get(i);
            tags.addAll(header.getNoteTags());
        }

        ArrayList<String> result = new ArrayList<String>();
        result.addAll(tags);
        return result;
    }

    @Override
    public void onTokenAdded(Object tag) {
        // Tokens are strings; null tokens are skipped rather than passed to the manager.
        final String tagName = (String) tag;
        if (tagName != null) {
            noteEditorManager.addTag(tagName);
        }
    }

    @Override
    public void onTokenRemoved(Object tag) {
        final String tagName = (String) tag;
        // Removing a token removes the same tag from the manager.
        if (tagName != null) {
            noteEditorManager.removeTag(tagName);
        }
    }

    @Override
    public void onFinishEditDialog(String inputText) {

        // The date text from the picker replaces the current selection.
        final int start = Math.min(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));
        final int end = Math.max(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));
        editText.getText()
                .replace(start, end, inputText);
    }

    @Override
    public void noteChosen(CapsaNoteData cnd) {
        final int start = Math.min(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));
        final int end = Math.max(Math.max(editText.getSelectionStart(), 0), Math.max(editText.getSelectionEnd(), 0));

        // The note link uses the "capsa:/" scheme with the note's sub-path and its file name
        // without the extension, and the note title as the link text.
        String fullPath = "capsa:/" + new CapsaPath(cnd.getSubPath(), CapsaPath.getFileNameNoExtension(cnd.getNoteFileName())).toString();

        String textToInsert = "[" + cnd.getNoteTitle() + "]" + "(" + fullPath + ")";
        editText.getText()
                .replace(start, end, textToInsert);
    }

    @Override
    public void noteCanceled() {

    }

    @Override
    public boolean shouldCloseActivityOnBack() {
        // In a create-document flow the activity is told to close without this method calling
        // closeEditor; otherwise the editor closes and saves, and the activity stays.
        boolean closeActivity = false;
        if (Intent.ACTION_CREATE_DOCUMENT.equals(getActivity().getIntent()
                .getAction())) {
            closeActivity = true;
        } else {
            closeEditor();
        }
        return closeActivity;
    }
}
