/*
 * A dialog for browsing capsa paths and choosing a single note. It shares the loading scheme of
 * the capsa chooser: setCapsaPath starts a SetCapsaPath task that collects every header under a
 * path, and onPostExecute fills capsaList and the adapter with matching indices. Tapping a row
 * makes that header the selectedNote and shows its full path. If the header has an attached capsa,
 * the tap also opens it. OK sends selectedNote to the listener that getListener finds, or shows a
 * toast and reports noteCanceled when nothing is selected; Cancel, onCancel and the up button's
 * cleared selection all take part in this outcome.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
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
import com.ixrebex.capsaandroid.interfaces.CapsaNoteChooserListener;
import com.ixrebex.capsaandroid.lite.R;

import java.util.ArrayList;
import java.util.List;

public class ChooseCapsaNoteDialogFragment extends DialogFragment {

	private List<CapsaPath> capsaList;
	private CapsaNoteChooserAdapter capsaListAdapter;
	private ListView listViewCapsas;
	private TextView textViewCapsaPath;

	private CapsaPath currentCapsaPath;
	/**
	 * The header from the last tapped row, or null until a row is tapped. The up button resets it
	 * to null.
	 */
	private CapsaNoteData selectedNote;
	private SetCapsaPath pathLoad;

	public static String EXTRA_STARTING_PATH = "startingpath";
	public static String EXTRA_PATH = "resultpath";

	public ChooseCapsaNoteDialogFragment() {
		currentCapsaPath = CapsaPath.ROOT;
		selectedNote = null;
	}

	/**
	 * startingPath must not be null because toString is called on it.
	 */
	public static ChooseCapsaNoteDialogFragment newInstance(CapsaPath startingPath) {
		ChooseCapsaNoteDialogFragment f = new ChooseCapsaNoteDialogFragment();

		Bundle args = new Bundle();
		args.putString(EXTRA_STARTING_PATH, startingPath.toString());
		f.setArguments(args);
		
		return f;
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		capsaList = new ArrayList<CapsaPath>();
		String startingPath = getArguments().getString(EXTRA_STARTING_PATH);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.choose_note)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// With no selection, OK still closes the dialog, but it shows an info
						// toast and reports noteCanceled, so the listener sees the same outcome as
						// Cancel.
						if(selectedNote != null) {
							dialog.dismiss();

							CapsaNoteChooserListener mListener = getListener();

							if(mListener != null) {
								mListener.noteChosen(selectedNote);
							}
						}
						else {
							dialog.dismiss();
							
							Helper.getInstance().showInfoToast(getActivity(), R.string.info_must_choose_note);

							CapsaNoteChooserListener mListener = getListener();
							
							if(mListener != null) {
								mListener.noteCanceled();
							}

						}
					}
				}
						)
						.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();

								CapsaNoteChooserListener mListener = getListener();

								if(mListener != null) {
									mListener.noteCanceled();
								}


							}
						}
								).setCancelable(false);

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_capsa_chooser, null);

		textViewCapsaPath = (TextView) view.findViewById(R.id.textViewCapsaPath);

		ImageView upButton = (ImageView) view.findViewById(R.id.buttonUpCapsa);
		Helper.getInstance().setSvgToImageView(getActivity(), upButton, R.drawable.ic_arrow_drop_up_white_48px, R.dimen.button_icon_size, false);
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
				
				// The selection belonged to the level being left, so both it and the path label
				// are cleared. The label stays empty until the next row tap, because onPostExecute
				// here never sets it.
				selectedNote = null;
				textViewCapsaPath.setText("");
			}
		}
				);

		listViewCapsas = (ListView) view.findViewById(R.id.listViewCapsas);
		capsaListAdapter = new CapsaNoteChooserAdapter(getActivity());
		listViewCapsas.setAdapter(capsaListAdapter);
		listViewCapsas.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int item,	long id) {
				
				// getItem is overridden to read the adapter's own items list.
				final CapsaNoteData selectedOne = capsaListAdapter.getItem(item);
				
				// Joins the sub-path and title with exactly one slash. For example, "/a/" with "n"
				// gives "/a/n", and "/a" with "n" also gives "/a/n".
				String subPath;
				if(selectedOne.getSubPath().toString().endsWith("/")) {
					subPath = selectedOne.getSubPath().toString()+selectedOne.getNoteTitle();
				}
				else {
					subPath = selectedOne.getSubPath().toString()+"/"+selectedOne.getNoteTitle();
				}
				
				textViewCapsaPath.setText(subPath);
				selectedNote = selectedOne;
				
				// A capsa row is both selected and opened, so pressing OK right after that tap
				// returns that capsa entry's header.
				if(selectedOne.isCapsaAttached()) {

					// capsaList holds the sub-path recorded for the same header at the same index.
					setCapsaPath(capsaList.get(item));
				}
			}
		}
				);

		builder.setView(view);
		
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
	 * Class.isInstance returns false for null, so a missing parent fragment falls through to the
	 * activity check. If neither implements the interface, the result is null.
	 */
	private CapsaNoteChooserListener getListener() {
		CapsaNoteChooserListener result = null;
		if(CapsaNoteChooserListener.class.isInstance(getParentFragment())) {
			
			result = (CapsaNoteChooserListener)getParentFragment();
		}
		else if(CapsaNoteChooserListener.class.isInstance(getActivity())) {
			
			result=(CapsaNoteChooserListener)getActivity();
		}
		
		return result;
	}


	/**
	 * Sends the same noteCanceled report as the Cancel button.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		
		CapsaNoteChooserListener mListener = getListener();

		if(mListener != null) {
			mListener.noteCanceled();
		}
	}

	/**
	 * A load still running is cancelled, so only the last navigation fills the list.
	 */
	private void setCapsaPath(CapsaPath path) {
		// Cancelling makes AsyncTask skip the old task's onPostExecute, so a slow earlier load
		// cannot refill the list after a newer navigation.
		if(pathLoad != null) {
			pathLoad.cancel(false);
		}
		currentCapsaPath = path;
		pathLoad = new SetCapsaPath(path);
		pathLoad.execute(new Void[0]);
	}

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
					// Every header is kept, including notes without an attached capsa, so paths
					// and data keep the same length and order. The sub-path is stored for each
					// header so that row indices line up with capsaList.
					CapsaPath subPath = cnh.getCapsaSubPath();

					paths.add(subPath);
					data.add(cnh);

					return false;
				}

				@Override
				public void onFinish() {
				}
			},  true);

			return null;
		}

		protected void onPostExecute(Void result) {

			// The path label is not updated here; only row taps and the up button change it.
			currentCapsaPath = path;
			// paths and data are appended together in the background, so their sizes match.
			capsaList.addAll(paths);
			for(int i=0; i<data.size(); i++) {
				capsaListAdapter.add(data.get(i));
			}
			
			capsaListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Mirrors ArrayAdapter's storage in items through the clear and add overrides, so getItem and
	 * getView can index it by row position.
	 */
	private static class CapsaNoteChooserAdapter extends ArrayAdapter<CapsaNoteData> {

		private ArrayList<CapsaNoteData> items;

		public CapsaNoteChooserAdapter(Context context) {
			super(context, R.layout.item_capsa_chooser);
			items = new ArrayList<CapsaNoteData>();
		}
		
		public CapsaNoteData getItem(int position) {
			return items.get(position);
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.item_capsa_chooser, null);
			}
			CapsaNoteData cnd = items.get(position);

			if (cnd != null) 
			{
				TextView text = (TextView) v.findViewById(R.id.textCapsaTitle);
				ImageView iconCapsa = (ImageView) v.findViewById(R.id.iconCapsa);
				// The icon tells the two row types apart: capsa entries, which can be opened, and
				// plain notes.
				if(cnd.isCapsaAttached()) {
					
					Helper.getInstance().setSvgToImageView(getContext(), iconCapsa, R.drawable.ic_item_capsa_48px, R.dimen.button_icon_size, true);
				}
				else {
					Helper.getInstance().setSvgToImageView(getContext(), iconCapsa, R.drawable.ic_item_note_48px, R.dimen.button_icon_size, true);
				}
				text.setText(cnd.getNoteTitle());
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
