/*
 * Lets the user browse local storage folders and pick one, reporting the choice to the hosting
 * activity. The fragment gets its starting folder from its arguments; onCreateDialog builds the
 * dialog and calls setPath, which runs a SetPath task that lists writable subfolders off the main
 * thread and then fills both folderList and the adapter. Tapping a row or the up button calls
 * setPath again, so currentPath follows the last navigation. OK hands currentPath to the
 * activity's LocalStorageChooserListener, while Cancel and onCancel send pathCanceled instead.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.helpers.LocalStoragePath;
import com.ixrebex.capsaandroid.interfaces.LocalStorageChooserListener;
import com.ixrebex.capsaandroid.lite.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseLocalFolderDialogFragment extends DialogFragment {
    /**
     * Bundle key under which newInstance stores the starting folder and onCreateDialog reads it
     * back.
     */
    public static String EXTRA_STARTING_PATH = "startingpath";
    /**
     * Holds the same entries as the adapter in the same order, so a clicked row position indexes
     * straight into it.
     */
    private List<LocalStoragePath> folderList;
    /**
     * Set by setPath before a scan starts and set again by SetPath once the scan finishes, because
     * the task may swap in a fallback folder.
     */
    private LocalStoragePath currentPath;
    private ListView listViewFolders;
    private FolderChooserAdapter folderListAdapter;
    private TextView textViewPath;
    /**
     * The scan in progress, kept so the next setPath can cancel it.
     */
    private SetPath pathLoad;

    /**
     * The starting folder travels as a Parcelable in the arguments, so it is still there when the
     * framework recreates the fragment and calls onCreateDialog again.
     */
    public static ChooseLocalFolderDialogFragment newInstance(LocalStoragePath startingPath) {
        ChooseLocalFolderDialogFragment frag = new ChooseLocalFolderDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_STARTING_PATH, startingPath);
        frag.setArguments(args);
        return frag;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Created here, before setPath runs, because SetPath.onPreExecute clears it.
        folderList = new ArrayList<>();


        LocalStoragePath startingPath = getArguments().getParcelable(EXTRA_STARTING_PATH);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_path)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            // Reports currentPath, the folder last navigated to, which SetPath
                            // may already have replaced with a fallback folder.
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // send callback response
                                LocalStorageChooserListener mListener = getChooserListener();
                                if (mListener != null) {
                                    mListener.pathChosen(currentPath);
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                // send callback response
                                LocalStorageChooserListener mListener = getChooserListener();
                                if (mListener != null) {
                                    mListener.pathCanceled();
                                }
                            }
                        })
                .setCancelable(false);


        View view = getActivity().getLayoutInflater().inflate(
                R.layout.dialog_folder_chooser, null);
        textViewPath = (TextView) view.findViewById(R.id.textViewPath);

        ImageView upButton = (ImageView) view.findViewById(R.id.buttonUpFolder);

        ImageView iconFolder = (ImageView) view.findViewById(R.id.iconFolder);

        Helper.getInstance().setSvgToImageView(getActivity(), upButton, R.drawable.ic_arrow_drop_up_white_48px, R.dimen.button_icon_size, false);
        Helper.getInstance().setSvgToImageView(getActivity(), iconFolder, R.drawable.ic_folder_open_white_48px, R.dimen.button_icon_size, true);

        upButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When getParent returns null the click does nothing.
                LocalStoragePath upLevel = currentPath.getParent();
                if (upLevel != null) {
                    // Only a writable parent is opened; for a read-only parent the click has no
                    // effect.
                    if (!upLevel.getFullPath().canWrite()) {
                        // todo error message
                    } else {
                        setPath(upLevel);
                    }
                }

            }
        });
        listViewFolders = (ListView) view.findViewById(R.id.listViewFolders);
        folderListAdapter = new FolderChooserAdapter(getActivity());
        listViewFolders.setAdapter(folderListAdapter);
        listViewFolders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on folderList mirroring the adapter row for row.
                setPath(folderList.get(position));
            }
        });
        builder.setView(view);
        // A missing argument, a deleted folder or a plain file all fall back to the default store
        // path from preferences.
        if (startingPath == null || !startingPath.getFullPath().exists() || !startingPath.getFullPath().isDirectory()) {
            AppPreferences appPreferences = new AppPreferences(getActivity());
            startingPath = appPreferences.getDefaultStorePath();
            // starting path doesn't exist - set default
        }
        // Set before the first scan, so OK reports a folder even if it is pressed before the scan
        // finishes.
        currentPath = startingPath;
        setPath(currentPath);


        final AlertDialog dialog = builder.create();
        // The dialog is marked non-cancelable and ignores outside touches, so it is normally
        // closed through OK or Cancel.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;

    }

    /**
     * Only the host activity is consulted; when it does not implement the interface, null is
     * returned and every caller skips its callback.
     */
    private LocalStorageChooserListener getChooserListener() {
        if (getActivity() instanceof LocalStorageChooserListener) {
            return (LocalStorageChooserListener) getActivity();
        } else {
            return null;
        }
    }

    /**
     * Reports cancellation the same way as the Cancel button when the framework cancels the
     * dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // send callback response
        LocalStorageChooserListener mListener = getChooserListener();
        if (mListener != null) {
            mListener.pathCanceled();
        }
    }

    /**
     * Each call starts a new task that clears the list and rescans, and cancels a scan still
     * running, so navigation always shows the new folder's children only.
     */
    private void setPath(LocalStoragePath path) {
        // cancel(false) does not interrupt the background scan, but AsyncTask then runs
        // onCancelled instead of onPostExecute, so the old task never fills the lists.
        if (pathLoad != null) {
            pathLoad.cancel(false);
        }
        // Updated at once so OK and the up button act on the requested folder while its scan runs.
        currentPath = path;
        pathLoad = new SetPath(path);
        pathLoad.execute();
    }


    /**
     * Shows each folder by its getSubPath text with a folder icon; rows are inflated once and
     * reused through convertView.
     */
    private static class FolderChooserAdapter extends ArrayAdapter<LocalStoragePath> {


        public FolderChooserAdapter(Context context) {
            super(context, R.layout.item_folder_chooser);

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                final LayoutInflater vi =
                        (LayoutInflater) getContext().getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.item_folder_chooser, null);

            }
            // When getSubPath is null, a recycled row keeps the text and icon it showed before.
            final String folder = getItem(position).getSubPath();
            if (folder != null) {
                final TextView text = (TextView) v.findViewById(R.id.textFolderTitle);
                text.setText(folder);
                ImageView iconFolder = (ImageView) v.findViewById(R.id.iconFolder);
                Helper.getInstance().setSvgToImageView(getContext(), iconFolder, R.drawable.ic_folder_48px, R.dimen.button_icon_size, true);
            }



            return v;

        }

        /**
         * clear and add only delegate to ArrayAdapter.
         */
        @Override
        public void clear() {
            super.clear();
        }

        @Override
        public void add(LocalStoragePath object) {
            super.add(object);
        }


    }

    /**
     * Lists the writable subfolders of one folder in the background; onPreExecute and
     * onPostExecute run on the main thread and are the only parts that touch the lists and views.
     */
    private class SetPath extends AsyncTask<Void, Void, Void> {
        private LocalStoragePath path;
        /**
         * Collected off the main thread and handed to the lists only in onPostExecute.
         */
        private ArrayList<LocalStoragePath> data;


        public SetPath(LocalStoragePath path) {
            this.path = path;
            data = new ArrayList<>();

        }

        @Override
        protected void onPreExecute() {
            // Emptying both lists up front keeps them equal in length while the scan runs, so row
            // clicks still index correctly.
            folderList.clear();
            folderListAdapter.clear();

        }

        @Override
        protected Void doInBackground(Void... params) {
            // An invalid folder here falls back to getLocalStoragePath, a different preference
            // from the getDefaultStorePath that onCreateDialog uses for its starting folder.
            if (path == null || !path.getFullPath().exists() || !path.getFullPath().isDirectory()) {
                AppPreferences appPreferences = new AppPreferences(getActivity());
                path = appPreferences.getLocalStoragePath();
                // path doesn't exist - set default
            }
            // now get the subfolders
            LocalStoragePath[] files = path.listFiles();
            for (LocalStoragePath file : files) {
                // Plain files and read-only folders are left out, so every row is a folder the
                // user can open and write to.
                if (file.getFullPath().isDirectory() && file.getFullPath().canWrite()) {
                    data.add(file);
                }

            }

            return null;
        }

        /**
         * Adopts the folder actually scanned as currentPath, so after a fallback both the path
         * text and the OK result name the fallback folder rather than the one requested.
         */
        protected void onPostExecute(Void result) {
            // folderList and the adapter get the same entries in the same order.
            currentPath = path;
            folderList.addAll(data);
            for (int f = 0; f < data.size(); f++) {
                folderListAdapter.add(data.get(f));
            }
            // Shows the full sub path of the folder now listed above the rows.
            textViewPath.setText(currentPath.getFullSubPath());
            folderListAdapter.notifyDataSetChanged();
        }
    }


}
