/*
 * Receives text shared from another app, lets the user pick a note starting from the root folder,
 * appends the text to it and opens the note. onCreate shows the note chooser for an ACTION_SEND
 * intent that carries a type. The chooser then calls noteChosen or noteCanceled, and noteChosen
 * passes text/ payloads to handleSendText. handleSendText fetches the note through the
 * CapsaManager singleton, appends the text and opens the note view.
 */
package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.fragments.ChooseCapsaNoteDialogFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.interfaces.CapsaNoteChooserListener;
import com.ixrebex.capsaandroid.lite.R;

/**
 * For appending text to a note.
 *
 */
public class SendAppendActivity extends FragmentActivity implements
        CapsaNoteChooserListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.getDisplayDarkTheme()) {
            this.setTheme(R.style.CapsaTheme_Dark);
        }
        super.onCreate(savedInstanceState);

        // If the CapsaManage isn't initialized, do it now
        if (!CapsaManager.isInitialized()) {
            CapsaManager.initialize(appPreferences.getDataManager());
        }

        // The chooser is shown only on first creation, because after recreation the fragment
        // manager restores the dialog itself.
        if (savedInstanceState == null) {

            // Get intent, action and MIME type
            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {

                ChooseCapsaNoteDialogFragment dialog = ChooseCapsaNoteDialogFragment
                       .newInstance(CapsaPath.ROOT);
                 dialog.show(this.getSupportFragmentManager(), "dialog");

            }
        }
    }


    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void noteChosen(CapsaNoteData noteData) {
        Intent intent = getIntent();

        if (noteData != null && intent != null) {

            // Only types such as text/plain are appended. Other types leave the note untouched.
            if (intent.getType().startsWith("text/")) {
                // Handle text being sent
                handleSendText(
                        intent.getStringExtra(Intent.EXTRA_TEXT), noteData);
             }
      }
    }

    @Override
    public void noteCanceled() {
        // Cancelling the chooser closes the activity without appending anything.
        finish();
    }

    private void handleSendText(String text, CapsaNoteData cnd) {
        CapsaNote capsaNote = CapsaManager.getInstance().getNote(
                cnd.getSubPath(), cnd.getNoteFileName());

        // A share without EXTRA_TEXT arrives here as null. The note is left unchanged and an error
        // toast is shown.
        if (text != null) {
            CapsaManager.getInstance().appendToNote(capsaNote, text);
            // After appending, the note view is opened with the file name, sub path and attached
            // flag read from the note itself.
            NoteViewActivity.openActivity(this, capsaNote.getData()
                    .getNoteFileName(), capsaNote.getData().getSubPath(), capsaNote
                    .getData().isCapsaAttached());
        } else {
            Helper.getInstance().showErrorToast(this,
                    R.string.note_saved_error);
        }
    }
}
