/*
 * An invisible activity that routes an external link or an in-app request to NoteViewActivity and
 * then finishes itself. A VIEW intent's URI is turned into a note path: the host is read as a
 * directory and the path as the note file name, with ".md" added when it is missing. Any other
 * action reads the note name and sub path from extras and passes them to
 * NoteViewActivity.openActivity. The static launchActivityNewNote skips this class and starts
 * NoteViewActivity directly.
 */
package com.ixrebex.capsaandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

public class NoteActivityLauncher extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Routing runs only on first creation; a recreated instance just reaches finish() below.
        if(savedInstanceState == null) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                String basePath = intent.getData().getHost();
                String path = intent.getData().getPath();

                // A URI without a host or path can't name a note, so the error is logged and the
                // activity closes at once; the return skips the shared finish() below.
                if(basePath == null || path == null) {
                    Crashlytics.log(Log.ERROR, getClass().getSimpleName(),
                            "Base path or path is null, from URI: " + intent.getData().toString());
                    finish();
                    return;
                }

                //Change to the absolute path reference, interpreting the host part of the URI as if it were a directory
                CapsaPath fullNotePath = null;
                if (!TextUtils.isEmpty(path)) {

                    if (!path.endsWith(".md")) {
                        path += ".md";
                    }

                    if (CapsaPath.isValid(basePath) && CapsaPath.isValid(path)) {
                        fullNotePath = new CapsaPath(new CapsaPath(basePath), path);
                    }

                } else {

                    if (!basePath.endsWith(".md")) {
                        basePath += ".md";
                    }

                    if (CapsaPath.isValid(basePath)) {
                        fullNotePath = new CapsaPath(CapsaPath.ROOT, basePath);
                    }

                }

                // fullNotePath stays null when any part fails CapsaPath.isValid, and then only a
                // toast is shown.
                if(fullNotePath != null) {
                    NoteViewActivity.openActivity(this, fullNotePath);
                } else {
                    Helper.getInstance().showErrorToast(this, R.string.error_path_validation);
                }

            } else {
                //Call from the app
                Bundle extras = getIntent().getExtras();
                if(extras != null) {
                    String noteTitle = extras.getString("capsanotefilename", null);
                    String currentSubPath = extras.getString("currentsubpath", null);
                    // Both extras are required. "hascapsa" is forwarded only when present, so that
                    // openActivity otherwise looks the flag up from CapsaManager.
                    if(noteTitle != null && currentSubPath != null && CapsaPath.isValid(currentSubPath)) {
                        if(extras.containsKey("hascapsa")) {
                            NoteViewActivity.openActivity(this, noteTitle, new CapsaPath(currentSubPath), extras.getBoolean("hascapsa"));

                        } else {
                            NoteViewActivity.openActivity(this, noteTitle, new CapsaPath(currentSubPath));

                        }
                    } else {
                        Helper.getInstance().showErrorToast(this, R.string.error_load_note);
                    }
                }
            }
        }
        // Always closes the launcher, whether routing succeeded or not.
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Empty content sets ACTION_CREATE_DOCUMENT, so NoteViewActivity opens straight into the
     * editor and treats a failed load as a new note. Non-empty content gets no action and opens
     * the viewer, and the loader receives the text through "capsanotecontent".
     */
    public static void launchActivityNewNote(Activity activity, String noteContent, CapsaPath subPath) {
        Intent i;
        if(TextUtils.isEmpty(noteContent)) {
            i = new Intent(activity, NoteViewActivity.class);
            i.setAction(Intent.ACTION_CREATE_DOCUMENT);
        } else {
            i = new Intent(activity, NoteViewActivity.class);
        }
        // The empty file name and the missing "hascapsa" extra make
        // NoteViewActivity.setStateFromBundle set hasCapsa to false.
        i.putExtra("capsanotefilename", "");
        i.putExtra("currentsubpath", subPath.toString());
        i.putExtra("capsanotecontent", noteContent);
        activity.startActivity(i);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }
}
