/*
 * Turns text shared from another app through ACTION_SEND into a new note in a folder the user
 * picks. onCreate shows the folder chooser, and pathChosen passes the shared text to
 * handleSendText. That method either offers to load the text as a web page or opens the note
 * editor with the plain text. A page load runs in a retained UrlNoteFragment tagged "RX", which
 * rebuilds its Observable from its arguments, while this activity supplies the Subscriber through
 * getObserver. The loadingDialog field also records that an import is in progress, and that record
 * is saved across recreation.
 */
package com.ixrebex.capsaandroid;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;
import com.ixrebex.capsaandroid.fragments.ChooseCapsaDialogFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.helpers.Observables;
import com.ixrebex.capsaandroid.interfaces.CapsaPathChooserListener;
import com.ixrebex.capsaandroid.lite.R;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public class SendNewActivity extends FragmentActivity implements RxRetainedFragment.ObserverProvider<CapsaNote>,
        CapsaPathChooserListener {

    /**
     * Set only by loadNoteFromUrl or by a restore with IMPORTING_NOTE true. While it is non-null,
     * onSaveInstanceState writes IMPORTING_NOTE as true, so a recreated activity shows a new
     * progress dialog while the retained fragment keeps loading.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate so the windows and views created
        // afterwards use it.
        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.getDisplayDarkTheme()) {
            setTheme(R.style.CapsaTheme_Dark);
        }
        super.onCreate(savedInstanceState);

        // A share can start this activity before any other screen, so the manager is initialized
        // here with the preference-backed data manager, but only when it is not yet initialized.
        if (!CapsaManager.isInitialized()) {
            CapsaManager.initialize(appPreferences.getDataManager());
        }

        // The chooser is shown only on first creation, because after recreation the fragment
        // manager restores the existing dialog fragment and a second show would duplicate it.
        if (savedInstanceState==null) {
            AppCapsa.getInstance().getTracker().sendScreen("Import Note");

            Intent intent = getIntent();
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                ChooseCapsaDialogFragment dialog = ChooseCapsaDialogFragment.newInstance(CapsaPath.ROOT, null);
                dialog.show(getSupportFragmentManager(), "dialog");
            }
        } else {
            // True means the previous instance had started a URL load that the retained "RX"
            // fragment is still running, so only the progress dialog has to be rebuilt.
            boolean importing = savedInstanceState.getBoolean("IMPORTING_NOTE",false);
            if (importing) {
                loadingDialog = Helper.getInstance().createProgressDialog(this, R.string.loading);
                loadingDialog.show();
            }
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (loadingDialog!=null) {
            outState.putBoolean("IMPORTING_NOTE",true);
        } else {
            outState.putBoolean("IMPORTING_NOTE", false);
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
    protected void onDestroy() {
        // A recreated activity shows its own dialog while the import runs, so this one is
        // dismissed rather than leaked with its window.
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void pathChosen(CapsaPath path)  {
        Intent intent = getIntent();
        // This is the chooser's callback. Only MIME types starting with "text/" are handled, and
        // the content is read from EXTRA_TEXT.
        if (path!=null && intent!=null && intent.getType().startsWith("text/")) {
            handleSendText(intent.getStringExtra(Intent.EXTRA_TEXT),path);
        }
    }

    @Override
    public void pathCanceled() {
        // Cancelling the folder chooser ends the share flow without creating a note.
        finish();
    }

    private void handleSendText(final String text,final CapsaPath path) {
        if (text != null) {
            String goodUrl = text;
            if (!goodUrl.startsWith("http://") && !goodUrl.startsWith("https://")) {
                goodUrl = "http://"+goodUrl;
            }
            try {
                final URL url = new URL(goodUrl);
                // URL takes "http://buy milk" as a host name; URI syntax rejects such text.
                url.toURI();

                View dialogView = View.inflate(this, R.layout.dialog_send_url, null);
                final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBoxReadability);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    }
                });
                // The dialog cannot be cancelled, so the user must answer. Yes loads the page
                // through loadNoteFromUrl with the checkbox state passed as the readability flag,
                // and No opens the editor with the raw text.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.url_detected_title)
                        .setView(dialogView)
                        .setCancelable(false)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                loadNoteFromUrl(url,path,checkBox.isChecked());
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                NoteActivityLauncher.launchActivityNewNote(SendNewActivity.this, text, path);
                            }
                        })
                        .show();


            } catch (MalformedURLException | URISyntaxException e) {
                // Text that does not parse as a URL goes straight to the editor as a new note at
                // the chosen path.
                NoteActivityLauncher.launchActivityNewNote(SendNewActivity.this,text,path);
            }


        } else {
            // A share without EXTRA_TEXT produces only an error toast.
            Helper.getInstance().showErrorToast(this, R.string.note_saved_error);
        }
    }

    private void loadNoteFromUrl(final URL url, final CapsaPath path,final boolean readability) {
        // If an "RX" fragment already exists, a load is already running and survives recreation,
        // so no second request is added. The progress dialog is shown in either case.
        Fragment f = getSupportFragmentManager().findFragmentByTag("RX");
        if (f==null) {
            // The support library adds only public static fragment classes, so the request
            // travels in the arguments.
            RxRetainedFragment<CapsaNote> rxRetainedFragment = new UrlNoteFragment();
            Bundle args = new Bundle();
            args.putSerializable("url", url);
            // The path is stored as a string and rebuilt with new CapsaPath(String) in
            // UrlNoteFragment. The URL goes in as a Serializable.
            args.putString("path", path.toString());
            args.putBoolean("readability", readability);
            rxRetainedFragment.setArguments(args);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(rxRetainedFragment, "RX");
            fragmentTransaction.commit();
        }
        loadingDialog = Helper.getInstance().createProgressDialog(this, R.string.loading);
        loadingDialog.show();
    }

    /**
     * getObservable reads the URL, path and readability flag back from the arguments, so it also
     * works after the system re-creates the fragment.
     */
    public static class UrlNoteFragment extends RxRetainedFragment<CapsaNote> {
        @Override
        public Observable<CapsaNote> getObservable() {
            return Observables.getInstance().createNoteFromURL((URL) getArguments().getSerializable("url"),
                    new CapsaPath(getArguments().getString("path")), getArguments().getBoolean("readability"));
        }
    }

    @Override
    public Observer<CapsaNote> getObserver() {
        return createLoadNoteSubscription();
    }

    /**
     * The Subscriber's callbacks dismiss the progress dialog and finish the activity on both the
     * result path and the error path. onCompleted only adds the confirmation toast.
     */
    private Subscriber<CapsaNote> createLoadNoteSubscription() {
        return new Subscriber<CapsaNote>() {
            @Override
            public void onCompleted() {
                Helper.getInstance().showConfirmToast(SendNewActivity.this, R.string.note_saved);
            }

            @Override
            public void onError(Throwable e) {
                // As in onNext, the dialog is dismissed and the activity finished.
                if (loadingDialog!=null) {
                    loadingDialog.dismiss();
                }
                Helper.getInstance().showErrorToast(SendNewActivity.this, R.string.note_saved_error);
                SendNewActivity.this.finish();
            }

            @Override
            public void onNext(CapsaNote capsaNote) {
                if (loadingDialog!=null) {
                    loadingDialog.dismiss();
                }
                if (capsaNote!=null) {
                    // The event is posted as sticky, so a note list for that subpath that
                    // subscribes later still receives the update.
                    AppCapsa.getInstance().getBus().postSticky(
                            new InterfaceUpdateEvent(capsaNote.getData().getSubPath(),
                                                    InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST));
                    NoteViewActivity.openActivity(SendNewActivity.this, capsaNote.getData());
                } else {
                    // A null note counts as a failed load, but the activity still finishes below.
                    Helper.getInstance().showErrorToast(SendNewActivity.this, R.string.error_load_note);
                }
                SendNewActivity.this.finish();
            }
        };
    }
}
