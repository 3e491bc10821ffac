/*
 * Shows one note as rendered HTML in a WebView, with its tags and a panel of note actions: delete,
 * attach or remove a Capsa, move, rename, edit and share. A NoteHolderControllerEvent on the event
 * bus drives loadDataFromNoteActivity, which sets up the WebView, starts background rendering
 * through renderView and fills the tag list; setActionPanel then rebuilds the buttons. The
 * rendered HTML comes back as a sticky NoteContentRenderEvent, which onEventMainThread loads and
 * then removes. The fragment listens on the bus only between onResume and onPause. Actions that
 * change stored notes post a sticky InterfaceUpdateEvent for the note list, and the current note
 * and sub path are read from the host activity instead of being stored here.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.NoteViewActivity;
import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.components.FlowLayout;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;
import com.ixrebex.capsaandroid.events.NoteContentRenderEvent;
import com.ixrebex.capsaandroid.events.NoteHolderControllerEvent;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.helpers.Observables;
import com.ixrebex.capsaandroid.interfaces.CapsaPathChooserListener;
import com.ixrebex.capsaandroid.interfaces.NoteContainerFragment;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.providers.CapsaContract;
import com.ixrebex.capsaandroid.views.ActionPanelLayout;
import com.ixrebex.capsaandroid.views.DragContainer;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.IDN;
import java.net.URLDecoder;
import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.app.AppObservable;
import rx.schedulers.Schedulers;

/**
 * NoteSingleFragment displays a single rendered note with its tags and note actions.
 */
public class NoteSingleFragment extends Fragment implements CapsaPathChooserListener, NoteContainerFragment {
    public static int REQUEST_EDIT_NOTE = 49658;
    /**
     * The five view fields below are assigned by ButterKnife.inject in onCreateView and set back
     * to null by ButterKnife.reset in onDestroyView, so they are usable only while the view
     * exists.
     */
    ViewSwitcher noteSwitcher;
    View noteActionButton;
    ActionPanelLayout actionPanel;
    ViewSwitcher tagsPlaceholderView;
    WebView noteWebView;
    /**
     * Tracks which child tagsPlaceholderView shows: false for the first child, true for the second
     * child that holds the tag list. loadDataFromNoteActivity flips the switcher only when this
     * flag disagrees with the tag count, so the flag and the switcher must stay in step.
     */
    boolean hasTags = false;
    private View mainView;
    /**
     * Holds the latest background render; each renderView call overwrites it and onDestroy
     * unsubscribes it.
     */
    private Subscription renderAndDisplayNoteSubscription;

    public static NoteSingleFragment initialize() {
        return new NoteSingleFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A non-null bundle means the fragment is being recreated, for example after rotation, so
        // the screen is tracked only on a fresh creation.
        if (savedInstanceState == null) {
            AppCapsa.getInstance().getTracker().sendScreen("Note View");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.note, menu);
    }

    /****************************************************************************************************************
     *
     * CONTROLLER EVENTS HANDLING
     *
     ****************************************************************************************************************/

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky immediately delivers the last sticky events of the handled types, so a
        // note loaded or rendered while the fragment was paused is shown on resume.
        AppCapsa.getInstance().getBus().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCapsa.getInstance().getBus().unregister(this);
    }

    /**
     * Runs on the main thread each time the host reports a note. It first sets up the WebView and
     * starts rendering, then rebuilds the action buttons for the same note.
     */
    public void onEventMainThread(NoteHolderControllerEvent event) {
        loadDataFromNoteActivity(event.getCapsaNote());
        setActionPanel(event.getCapsaNote());
    }

    public void onEventMainThread(NoteContentRenderEvent event) {
        // The fields are null between onDestroyView and the next onCreateView. The event is then
        // left sticky and delivered again when the fragment registers once more.
        if (noteWebView != null && noteSwitcher != null) {
            noteWebView.loadDataWithBaseURL("", event.getNoteContent(), "text/html", "utf-8", "");

            // first run
            if (noteSwitcher.getDisplayedChild() == 0) {
                // Child 0 is the waiting screen, so this switches to the note content only once
                // and later renders just replace the HTML.
                noteSwitcher.showNext();
            }
            // Removing the event after display stops the same HTML from being loaded again when
            // the fragment re-registers in onResume.
            AppCapsa.getInstance().getBus().removeStickyEvent(NoteContentRenderEvent.class);
        }
    }


    /****************************************************************************************************************
     *
     * FRAGMENT METHODS
     *
     ****************************************************************************************************************/


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_note_single, container, false);

        // Must run before any use of the bound fields below, which are null until it does.
        ButterKnife.inject(this, mainView);

        AppPreferences appPreferences = new AppPreferences(getActivity());
        // Use software rendering unless hardware acceleration is enabled in preferences
        if (!appPreferences.getNoteViewHardwareAccelerated()) {
            noteWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings settings = noteWebView.getSettings();
        // A wide viewport with overview mode lays the page out at its own viewport width and zooms
        // it out to fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");

        noteWebView.setBackgroundColor(Color.TRANSPARENT);

        // The switcher then sizes itself to the visible child only, so a hidden tag list takes no
        // space when the note has no tags.
        tagsPlaceholderView.setMeasureAllChildren(false);

        // Assumes the host extends BaseCapsaActivity; the cast fails otherwise.
        CapsaNote cNote = ((BaseCapsaActivity) getActivity()).getNoteHolderController().getCapsaNote();

        // Show the waiting screen while no note is loaded. NoteContentRenderEvent event is responsible for updating
        // the switcher
        if (cNote == null && noteSwitcher.getDisplayedChild() != 0) {
            // Child 0 is the waiting screen.
            noteSwitcher.showPrevious();
        }

        DragContainer parentLayout = (DragContainer) ButterKnife.findById(mainView, R.id.note_container);
        parentLayout.setViewToDrag(noteActionButton, 2);

        return mainView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Requires the host to be a NoteViewActivity; the fragment relies on that activity's
        // toolbar, editor, reload and viewer-switch methods.
        NoteViewActivity parentActivity = (NoteViewActivity) getActivity();
        // Remove toolbar title
        parentActivity.getToolbar().setTitle(null);
        ActionBar bar = parentActivity.getSupportActionBar();

        // Turns off the up/home affordance in the action bar.
        bar.setDisplayHomeAsUpEnabled(false);
        bar.setHomeButtonEnabled(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
        // Drops HTML that was rendered for the view just destroyed. A new view has to get its
        // content from a fresh renderView.
        AppCapsa.getInstance().getBus().removeStickyEvent(NoteContentRenderEvent.class);
    }

    /**
     * clearButtons runs first so that repeated NoteHolderControllerEvents do not stack duplicate
     * buttons. The order of the addButton calls sets the panel order: delete, Capsa toggle, move,
     * rename, edit.
     */
    private void setActionPanel(final CapsaNote capsaNote) {
        actionPanel.setRevealButton(getActivity(), noteActionButton);
        actionPanel.clearButtons();

        actionPanel.addButton(R.drawable.ic_delete_white_48px, R.string.delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askDeleteNote();
            }
        });

        // Captured when the panel is built. The second button picks its icon, label and action
        // from it, so the panel must be rebuilt after a Capsa is created or deleted; both of those
        // actions swap the viewer fragment.
        final boolean hasCapsa = capsaNote.getData().isCapsaAttached();
        actionPanel.addButton(hasCapsa ? R.drawable.ic_folder_remove_white_48px : R.drawable.ic_folder_add_white_48px,
                hasCapsa ? R.string.item_delete_capsa : R.string.item_create_new_capsa,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasCapsa) {
                            askDeleteCapsa();
                        } else {
                            createCapsa();
                        }
                    }
                });

        actionPanel.addButton(R.drawable.ic_move_white_48px, R.string.item_move_note, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askMoveNote();
            }
        });

        actionPanel.addButton(R.drawable.ic_rename_white_48px, R.string.rename_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptForNameChange();
            }
        });

        actionPanel.addButton(R.drawable.ic_mode_edit_white_48px, R.string.item_edit_note, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCapsa.getInstance().getTracker().sendEvent("note actions", "edit note");
                ((NoteViewActivity) NoteSingleFragment.this.getActivity()).openEditor();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true so that items handled by super report true. Here only the share item is
        // handled, and only while a note is available; everything else returns false for other
        // handlers to take.
        boolean isHandled = true;
        if (!super.onOptionsItemSelected(item)) {
            if (getCapsaNote() != null) {
                if (item.getItemId() == R.id.itemShareNote) {
                    askForShare();
                } else {
                    isHandled = false;
                }

            } else {
                isHandled = false;
            }

        }

        return isHandled;
    }

    /**
     * getCapsaNote is null when the fragment is not added, so nothing happens then. The dialog
     * gets the current sub path and the note's Capsa sub path, and this fragment implements the
     * pathChosen and pathCanceled callbacks below.
     */
    public void askMoveNote() {
        if (getCapsaNote() != null) {
            ChooseCapsaDialogFragment dialog = ChooseCapsaDialogFragment.newInstance(this.getCurrentSubPath(), getCapsaNote().getData().getCapsaSubPath());
            // SHOW DIALOG
            dialog.show(getChildFragmentManager(), "dialog");
        }
    }

    /**
     * Opens a rename dialog pre-filled with the note's file name without its extension. Every edit
     * is normalised through CapsaPath.generateNoteFileName, and Ok passes the result to
     * renameFileName.
     */
    public void promptForNameChange() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.rename_title);
        dialog.setMessage(R.string.rename_message);

        final EditText input = new EditText(getActivity());

        input.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Strip the file extension from the displayed name
        int lastPeriodPos = getCapsaNote().getData().getNoteFileName().lastIndexOf('.');
        String fileName;

        if (lastPeriodPos <= 0) {
            fileName = getCapsaNote().getData().getNoteFileName();
        } else {
            fileName = getCapsaNote().getData().getNoteFileName().substring(0, lastPeriodPos);
        }

        input.setText(fileName);
        input.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String inputString = s.toString();
                    // The replace below fires afterTextChanged again. The loop stops only because
                    // the second pass sees a string equal to its normalised form, so
                    // generateNoteFileName must return its own output unchanged.
                    String newString = CapsaPath.generateNoteFileName(inputString);
                    // To avoid infinite loop
                    if (!inputString.equals(newString)) {
                        s.replace(0, s.length(), newString);
                    }
                }

            }
        });

        dialog.setView(input);

        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String newName = input.getText().toString();
                // An empty name closes the dialog without renaming.
                if (!"".equals(newName)) {
                    renameFileName(input.getText().toString());
                }
            }
        });

        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //Do nothing
            }
        });

        dialog.show();
    }

    /**
     * On success the note list is refreshed and the activity reloads the note by its file name,
     * which is read after the rename, so this relies on renameNoteFile having updated the note's
     * data. On failure nothing is shown.
     */
    private void renameFileName(String newFileName) {
        boolean result = CapsaManager.getInstance().renameNoteFile(getCurrentSubPath(), getCapsaNote(), newFileName);
        if (result) {
            // notify that sub path was changed
            AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(getCurrentSubPath(), InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));
            AppCapsa.getInstance().getTracker().sendEvent("note actions", "rename file");
            ((NoteViewActivity) getActivity()).reloadNote(getCapsaNote().getData().getNoteFileName());
        }
    }


    public void askDeleteNote() {

        // Confirmation is asked only for a note with a non-empty file name; otherwise, including
        // when getCapsaNote is null, deleteNote runs straight away.
        if (getCapsaNote() != null && !getCapsaNote().getData().getNoteFileName().equals("")) {
            int textId;

            // if file have a Capsa, inform user that it will be deleted
            if (getCapsaNote().getData().isCapsaAttached()) {
                textId = R.string.confirm_delete_note_with_capsa;
            } else {
                textId = R.string.confirm_delete_note;
            }

            Helper.getInstance().confirmDialog(getActivity(), R.string.confirm_delete_title, textId, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteNote();
                }
            }, null);
        } else {
            deleteNote();
        }

    }

    /**
     * The activity finishes whatever the result; success or failure changes only the toast and
     * whether the note-list refresh is posted.
     */
    private void deleteNote() {
        boolean result = CapsaManager.getInstance().deleteNote(getCurrentSubPath(), getCapsaNote());

        if (result) {
            // notify that sub path was changed
            AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(getCurrentSubPath(), InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));
            AppCapsa.getInstance().getTracker().sendEvent("note actions", "delete note");
            Helper.getInstance().showConfirmToast(getActivity(), R.string.note_deleted);
            // End activity
            getActivity().finish();
        } else {
            Helper.getInstance().showInfoToast(getActivity(), R.string.note_deleted_error);
            // End activity
            getActivity().finish();
        }
    }

    public void askDeleteCapsa() {
        Helper.getInstance().confirmDialog(getActivity(), R.string.confirm_delete_title, R.string.confirm_delete_capsa, R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteCapsa();
            }
        }, null);

    }

    /**
     * On failure nothing is shown and the viewer stays as it is.
     */
    private void deleteCapsa() {
        boolean result = CapsaManager.getInstance().deleteCapsa(getCapsaNote());
        if (result) {
            // notify that sub path was changed
            AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(getCurrentSubPath(), InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));
            AppCapsa.getInstance().getTracker().sendEvent("note actions", "delete folder");
            Helper.getInstance().showConfirmToast(getActivity(), R.string.capsa_deleted);
            // Switch to the viewer without Capsa
            switchNoteActivity(false);
        }

    }

    /**
     * createNewCapsa returns null on failure, and then nothing is shown.
     */
    public void createCapsa() {
        CapsaProperties cp = CapsaManager.getInstance().createNewCapsa(getCapsaNote());
        if (cp != null) {
            // notify that sub path was changed
            AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(getCurrentSubPath(), InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));
            AppCapsa.getInstance().getTracker().sendEvent("note actions", "create folder");
            Helper.getInstance().showConfirmToast(getActivity(), R.string.new_capsa_created);
            // Switch to the viewer with Capsa
            switchNoteActivity(true);
        }

    }


    /**
     * The host replaces the viewer fragment, so callers do nothing after this call.
     */
    private void switchNoteActivity(boolean withCapsa) {
        NoteViewActivity noteViewActivity = (NoteViewActivity) getActivity();
        noteViewActivity.switchNoteViewerFragment(withCapsa);
    }

    private void askForShare() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_title);

        // The order of these items is the which index tested in the switch below. A new item needs
        // its own case, or the default branch returns without opening a chooser.
        String[] items = {getActivity().getString(R.string.share_html_file),
                getActivity().getString(R.string.share_markdown_file),
                getActivity().getString(R.string.share_markdown_text)};

        builder.setItems(items, new DialogInterface.OnClickListener() {
            // The 'which' argument contains the index position
            // of the selected item
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // Each helper fills the same ACTION_SEND intent with its payload and MIME type
                // before the chooser opens.
                switch (which) {
                    case 0: shareHTMLFile(i);
                            break;
                    case 1: shareMarkdownFile(i);
                            break;
                    case 2: shareMarkdownText(i);
                            break;
                    default: return;
                }
                startActivity(Intent.createChooser(i, getActivity().getResources().getString(R.string.share_intent_title)));
            }
        });

        builder.create().show();
    }

    /**
     * Shares a content URI for the rendered HTML of the note, found by its sub path and file name.
     */
    private void shareHTMLFile(Intent i) {
        CapsaNote capsaNote = getCapsaNote();
        Uri uri = CapsaContract.Notes.CONTENT_HTML_URI_PATH(new CapsaPath(capsaNote.getData().getSubPath(),
                capsaNote.getData().getNoteFileName()));
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType("text/html");
    }

    /**
     * Same note location as shareHTMLFile, but the plain content URI, typed as text/plain.
     */
    private void shareMarkdownFile(Intent i) {
        CapsaNote capsaNote = getCapsaNote();
        Uri uri = CapsaContract.Notes.CONTENT_URI_PATH(new CapsaPath(capsaNote.getData().getSubPath(),
                capsaNote.getData().getNoteFileName()));
        i.putExtra(Intent.EXTRA_STREAM, uri);
        i.setType("text/plain");
    }

    /**
     * Sends the note's getOutput() string inline instead of a stream.
     */
    private void shareMarkdownText(Intent i) {
        i.putExtra(Intent.EXTRA_TEXT, this.getCapsaNote().getOutput());
        i.setType("text/plain");
    }


    private void loadDataFromNoteActivity(CapsaNote capsaNote) {
        // get screen width to resize images
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // Captured once per load and used inside the request interceptor, so images are sized for
        // the screen width at load time.
        final int screenWidth = size.x;

        AppPreferences appPreferences = new AppPreferences(getActivity());

        // The client is replaced on every load; only the latest one, with its captured width, is
        // active.
        noteWebView.getSettings().setDefaultFontSize(appPreferences.getNoteViewFontSize());
        noteWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // open links externally, serve images through custom protocol
        noteWebView.setWebViewClient(new WebViewClient() {
            @Override
            @SuppressWarnings("deprecation")
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (url.startsWith("capsaimg://")) {
                    url = IDN.toUnicode(url);
                    String attachmentName = url.substring("capsaimg://".length());
                    try {
                        // If decoding fails, the still-encoded name is checked and used.
                        attachmentName = URLDecoder.decode(attachmentName, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    // invalid attachment name. Probably not an image
                    if (!CapsaPath.isValidAttachmentName(attachmentName)) {
                        return super.shouldInterceptRequest(view, url);
                    } else {
                        // The attachment is read through the helper at screen width and the
                        // returned stream is passed through the helper's stream overload. A null
                        // stream falls through to the default handling below.
                        InputStream is = Helper.getInstance().getResizedBitmapInputStream(getActivity(), new CapsaPath(getCurrentSubPath(), attachmentName), screenWidth);
                        is = Helper.getInstance().getResizedBitmapInputStream(is, screenWidth); 
                        if (is != null) {
                            return new WebResourceResponse("image/*", "base64", is);
                        }
                    }
                }
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation the page starts goes to an external ACTION_VIEW activity.
                // Returning true keeps the WebView on the note, and when no app can open the link
                // an error toast is shown.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Helper.getInstance().showErrorToast(getActivity(), R.string.url_error);
                }

                return true;
            }

        });

        // Rendering is asynchronous and its HTML arrives later as a NoteContentRenderEvent, while
        // the tags below are filled at once.
        renderView(capsaNote);

        // Load Tags
        ArrayList<String> tags = capsaNote.getData().getNoteTags();


        // Example: the previous note had no tags (flag false, child 0) and the new one has three,
        // so showNext runs and the flag becomes true. When the state does not change, the switcher
        // is left alone.
        if (tags.size() == 0) {
            if (hasTags) {
                tagsPlaceholderView.showPrevious();
                hasTags = false;
            }
        } else if (!hasTags) {
            tagsPlaceholderView.showNext();
            hasTags = true;
        }

        if (hasTags) {
            FlowLayout tagListView = (FlowLayout) ButterKnife.findById(tagsPlaceholderView, R.id.tagListView);
            // Clears earlier tokens so that reloading a note does not append its tags twice.
            tagListView.removeAllViews();

            for (String tag : tags) {
                // Inflating with a null parent drops the layout parameters of the token's root, so
                // FlowLayout applies its own.
                LinearLayout view = (LinearLayout) ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.tag_token, null);
                TextView tokenText = (TextView) view.findViewById(R.id.name);
                tokenText.setText(tag);
                // setPadding replaces all of the token's padding; only a right gap of margin_icon
                // is left between tokens.
                view.setPadding(0, 0, (int) getResources().getDimension(R.dimen.margin_icon), 0);
                tagListView.addView(view);
            }
        }

    }


    /****************************************************************************************************************
     *
     * HELPER METHODS
     *
     ****************************************************************************************************************/

    // Accessing parent activity
    public CapsaPath getCurrentSubPath() {
        // Requires an attached fragment whose host extends BaseCapsaActivity.
        BaseCapsaActivity parentActivity = (BaseCapsaActivity) getActivity();
        return parentActivity.getCurrentSubPath();
    }

    /**
     * Returns null while the fragment is not added, so callers that check for null do nothing when
     * it is detached. The note itself is owned by the host activity.
     */
    public CapsaNote getCapsaNote() {
        CapsaNote capsaNote;
        if (isAdded()) {
            NoteViewActivity noteViewActivity = (NoteViewActivity) getActivity();
            capsaNote = noteViewActivity.getCapsaNote();
        } else {
            capsaNote = null;
        }
        return capsaNote;

    }

    /****************************************************************************************************************
     *
     * RxJava
     *
     ****************************************************************************************************************/


    /**
     * Renders the note in the background and posts the result as a NoteContentRenderEvent.
     *
     * @param capsaNote note to render
     */
    private void renderView(CapsaNote capsaNote) {

        // Resolves the theme attribute to a colour resource and then to a colour value, which the
        // renderer receives.
        int colorRes = Helper.getInstance().getResIdFromAttr(getActivity(), R.attr.invertedColor);
        int color = getResources().getColor(colorRes);

        Observable<String> fileNoteObservable = Observables.getInstance().renderNote(capsaNote, color);
        // Rendering runs on the IO scheduler, and bindFragment ties delivery of the result to this
        // fragment.
        renderAndDisplayNoteSubscription = AppObservable.bindFragment(this, fileNoteObservable).subscribeOn(Schedulers.io()).subscribe(displayNoteSubscriber());
    }

    /**
     * The HTML is not applied directly but posted as a sticky event, so it waits if the view is
     * gone or the fragment is paused, and onEventMainThread loads it once it can.
     */
    private Subscriber<String> displayNoteSubscriber() {
        return new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The error toast is the only reaction; the waiting screen stays until a later
                // render succeeds.
                Helper.getInstance().showErrorToast(getActivity(), R.string.error_load_note);
            }

            @Override
            public void onNext(String result) {
                AppCapsa.getInstance().getBus().postSticky(new NoteContentRenderEvent(result));
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when no render was ever started.
        if (renderAndDisplayNoteSubscription != null) {
            renderAndDisplayNoteSubscription.unsubscribe();
        }
    }

    /****************************************************************************************************************
     *
     * Dialog Callback
     *
     ****************************************************************************************************************/

    @Override
    public void pathChosen(CapsaPath cp) {
        // The third argument is null. The activity finishes whether or not the move succeeds; only
        // the toast and the note-list refresh depend on the result.
        boolean result = CapsaManager.getInstance().moveNote(getCapsaNote(), cp, null);
        if (result) {
            // notify that sub path was changed
            AppCapsa.getInstance().getBus().postSticky(new InterfaceUpdateEvent(getCurrentSubPath(), InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));
            Helper.getInstance().showConfirmToast(getActivity(), R.string.note_moved);
            AppCapsa.getInstance().getTracker().sendEvent("note actions", "move note");
        } else {
            Helper.getInstance().showErrorToast(getActivity(), R.string.note_moved_error);
        }
        // End activity
        getActivity().finish();
    }

    /**
     * A cancelled choice leaves the note where it is.
     */
    @Override
    public void pathCanceled() {
        // DO NOTHING
    }
}
