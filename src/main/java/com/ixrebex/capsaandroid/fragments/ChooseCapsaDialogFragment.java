/*
 * A dialog for browsing nested capsa paths and choosing one. onCreateDialog reads the starting and
 * excluded paths from the arguments, builds the view and calls setCapsaPath. Each setCapsaPath
 * call runs a SetCapsaPath task that collects the attached sub-capsas of a path in the background
 * and then refills capsaList and the adapter together on the UI thread. Tapping a row opens that
 * capsa, and the up button opens its parent. OK sends currentCapsaPath to the listener that
 * getChooserListener finds; Cancel and onCancel send pathCanceled instead.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaNoteHeaderIteratorCallback;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.interfaces.CapsaPathChooserListener;
import com.ixrebex.capsaandroid.lite.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseCapsaDialogFragment extends DialogFragment {

	/**
	 * Kept in the same order as the adapter's rows, so a clicked row index can be used directly to
	 * look up its sub-path.
	 */
	private List<CapsaPath> capsaList;
	private CapsaChooserAdapter capsaListAdapter;
	private ListView listViewCapsas;
	private TextView textViewCapsaPath;

	private CapsaPath currentCapsaPath;
	/**
	 * Stays null unless the excluded-path argument was supplied; the background load passes it to
	 * isParent for every header.
	 */
	private CapsaPath excludedParentPath;
	/**
	 * The most recent load, kept so the next navigation can cancel it.
	 */
	private SetCapsaPath pathLoad;

	public static String EXTRA_STARTING_PATH = "startingpath";
	public static String EXTRA_EXCLUDED_PARENT_PATH = "excludedparentpath";
	public static String EXTRA_PATH = "resultpath";

	public ChooseCapsaDialogFragment() {
		currentCapsaPath = CapsaPath.ROOT;
		excludedParentPath = null;
	}

	/**
	 * The paths are stored as strings because Bundle holds strings, and onCreateDialog turns them
	 * back into CapsaPath objects. startingPath must not be null because toString is called on it.
	 * When excludedParentPath is null its key is left out, so getString returns null and the field
	 * keeps its null default.
	 */
	public static ChooseCapsaDialogFragment newInstance(CapsaPath startingPath, CapsaPath excludedParentPath) {
		ChooseCapsaDialogFragment f = new ChooseCapsaDialogFragment();

		Bundle args = new Bundle();
		args.putString(EXTRA_STARTING_PATH, startingPath.toString());
		if(excludedParentPath != null) {
			args.putString(EXTRA_EXCLUDED_PARENT_PATH, excludedParentPath.toString());
		}
		f.setArguments(args);
		
		return f;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Must exist before setCapsaPath runs further down, because each load's onPreExecute
		// clears this list.
		capsaList = new ArrayList<CapsaPath>();
		String excludedPath = getArguments().getString(EXTRA_EXCLUDED_PARENT_PATH);
		if(excludedPath != null)
			excludedParentPath = new CapsaPath(excludedPath);

		String startingPath = getArguments().getString(EXTRA_STARTING_PATH);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.choose_capsa)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();

						CapsaPathChooserListener mListener = getChooserListener();

						if(mListener != null) {
							// This is the path last navigated to, which its load sets back to ROOT
							// if that path has no properties.
							mListener.pathChosen(currentCapsaPath);
						}
					}
				}
						)
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								CapsaPathChooserListener mListener = getChooserListener();

								if(mListener != null) {
									mListener.pathCanceled();
								}

							}
						}
								).setCancelable(false);

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_capsa_chooser, null);

		textViewCapsaPath = (TextView) view.findViewById(R.id.textViewCapsaPath);
		
		ImageView upButton = (ImageView) view.findViewById(R.id.buttonUpCapsa);
		Helper.getInstance().setSvgToImageView(getActivity(), upButton, R.drawable.ic_arrow_drop_up_white_48px, R.dimen.button_icon_size, false);
		// At the top level getParent returns null, so the up button falls back to ROOT instead of
		// passing null to setCapsaPath.
		upButton.setOnClickListener(new View.OnClickListener( ) {

			@Override
			public void onClick(View v) {

				CapsaPath upLevel = currentCapsaPath.getParent();

				if(upLevel != null) {
					setCapsaPath(upLevel);
				}
				else {
					setCapsaPath(CapsaPath.ROOT);
				}
			}
		}
				);

		listViewCapsas = (ListView) view.findViewById(R.id.listViewCapsas);
		capsaListAdapter = new CapsaChooserAdapter(getActivity());
		listViewCapsas.setAdapter(capsaListAdapter);
		listViewCapsas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item,	long id) {
				// The row index is valid for capsaList because onPostExecute appends to capsaList
				// and the adapter in the same order.
				setCapsaPath(capsaList.get(item));
			}
		}
				);

		builder.setView(view);
		
		// If the starting key is missing from the arguments, the dialog opens at ROOT.
		if(startingPath != null) {
			setCapsaPath(new CapsaPath(startingPath));
		}
		else {
			setCapsaPath(CapsaPath.ROOT);
		}

		final AlertDialog dialog = builder.create();

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	/**
	 * The parent fragment is checked first, so a dialog shown from inside a fragment reports to
	 * that fragment instead of its activity. If neither implements the interface, the result is
	 * null and callers skip the callback.
	 */
	private CapsaPathChooserListener getChooserListener() {

		//This is for when we use a fragment on a fragment
		Fragment parentFragment = this.getParentFragment();

		if(parentFragment != null && parentFragment instanceof CapsaPathChooserListener) {
			return (CapsaPathChooserListener) parentFragment;
		}
		else if(getActivity() instanceof CapsaPathChooserListener) {
			return (CapsaPathChooserListener) getActivity();
		}

		return null;
	}


	/**
	 * Sends the same pathCanceled report as the Cancel button when the dialog is cancelled by the
	 * system.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		CapsaPathChooserListener mListener = getChooserListener();

		if(mListener != null) {
			mListener.pathCanceled();
		}
	}

	/**
	 * Each navigation starts a new background load, and the list is refilled when it finishes. A
	 * load still running is cancelled, so only the last navigation fills the list.
	 */
	private void setCapsaPath(CapsaPath path) {
		if(pathLoad != null) {
			// cancel(false) lets the background work run to the end, but AsyncTask then calls
			// onCancelled in place of onPostExecute, so the old results never reach the list.
			pathLoad.cancel(false);
		}
		// Set at once so the up button works relative to the target even while its load is still
		// running.
		currentCapsaPath = path;
		pathLoad = new SetCapsaPath(path);
		pathLoad.execute(new Void[0]);
	}

	/**
	 * The background step fills only this task's own paths and data lists, and the shared
	 * capsaList and adapter are changed only in onPreExecute and onPostExecute on the UI thread.
	 */
	private class SetCapsaPath extends AsyncTask<Void, Void, Void> {

		private CapsaPath path;
		private ArrayList<CapsaPath> paths;
		private ArrayList<CapsaNoteData> data;

		public SetCapsaPath(CapsaPath path) {
			this.path = path;
			paths = new ArrayList<CapsaPath>();
			data = new ArrayList<CapsaNoteData>();
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the load, so the list stays empty until the results
			// arrive.
			capsaList.clear();
			capsaListAdapter.clear();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// A path with no properties falls back to ROOT, and onPostExecute records the
			// fallback in currentCapsaPath.
			CapsaProperties capsaProperties = CapsaManager.getInstance().getCapsaProperties(path, false);
			if ( capsaProperties == null ) {
				path = CapsaPath.ROOT;
			}

			CapsaManager.getInstance().getNotesHeaders(path, new CapsaNoteHeaderIteratorCallback() {

				@Override
				public boolean onCapsaNoteHeader(CapsaNoteData cnh) {
					// Only headers with an attached capsa are kept, so every row is a path the
					// user can open.
					if(cnh.isCapsaAttached()) {

						CapsaPath subPath = cnh.getCapsaSubPath();

						if(!subPath.isParent(excludedParentPath)) {
							paths.add(subPath);
							data.add(cnh);
						}
					}
					// Returns false for every header.
					return false;
				}

				@Override
				public void onFinish() {
				}
			},  true);

			return null;
		}

		protected void onPostExecute(Void result) {

			currentCapsaPath = path;
			// paths and data are appended together in the background, so their sizes match.
			capsaList.addAll(paths);
			for(int i=0; i<data.size(); i++) {
				capsaListAdapter.add(data.get(i));
			}

			// Shows the path that was actually loaded, for example ROOT after the fallback.
			textViewCapsaPath.setText(currentCapsaPath.toString());

			capsaListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps its own items list in step with ArrayAdapter's storage through the clear and add
	 * overrides, and getView reads from that list.
	 */
	private static class CapsaChooserAdapter extends ArrayAdapter<CapsaNoteData> {

		private ArrayList<CapsaNoteData> items;

		public CapsaChooserAdapter(Context context) {
			super(context, R.layout.item_capsa_chooser);
			items = new ArrayList<CapsaNoteData>();
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row view when one is passed in, and inflates a new one only when
			// none is given.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_capsa_chooser, null);
			}
			CapsaNoteData cnd = items.get(position);

			if (cnd != null) 
			{
				TextView text = (TextView) v.findViewById(R.id.textCapsaTitle);
				text.setText(cnd.getNoteTitle());
				
				ImageView iconCapsa = (ImageView) v.findViewById(R.id.iconCapsa);
				// Every row gets the same capsa icon, because only capsa entries reach this
				// adapter.
				Helper.getInstance().setSvgToImageView(getContext(), iconCapsa, R.drawable.ic_item_capsa_48px, R.dimen.button_icon_size, true);

			}
			return v;
		}

		public void clear() {
			super.clear();
			items.clear();
		}
		
		@Override
		public void add(CapsaNoteData object) {
			super.add(object);
			items.add(object);
		}
	}

}
