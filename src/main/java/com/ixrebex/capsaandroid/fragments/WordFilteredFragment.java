/*
 * Lists the notes that match a set of search words under a path. The factory stores the words and
 * the path as arguments. On first creation, onActivityCreated starts a background search job and
 * builds the title, and results come back as bus events that onEventMainThread appends to the
 * adapter. The fragment listens on the bus only between onResume and onPause, and it registers as
 * sticky so that a result already posted as a sticky event reaches it on resume.
 */
package com.ixrebex.capsaandroid.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.adapter.NoteGridAdapter;
import com.ixrebex.capsaandroid.events.SearchResultEvent;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.jobs.SearchWordsJob;
import com.ixrebex.capsaandroid.lite.R;

import java.util.List;

public class WordFilteredFragment extends Fragment {

	private String activityTitle;
	
	@InjectView(R.id.note_list_query)
	RecyclerView list;
	
	@InjectView(R.id.listQuerySwitcher)
	ViewSwitcher switcher;
	
	private NoteGridAdapter mAdapter;
	
	public static WordFilteredFragment initialize(String path, String[] words) {
		
		WordFilteredFragment f = new WordFilteredFragment();

		// Supply values
		Bundle bundle = new Bundle();
		bundle.putStringArray("words", words);
		bundle.putString("subpath", path);
		
		f.setArguments(bundle);

		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflate this data into the layout
		View view = inflater.inflate(R.layout.fragment_note_list_query, null);
		
		// Fills list and switcher from the inflated view, so both fields can be used only after
		// this call.
		ButterKnife.inject(this, view);
		
		list.setHasFixedSize(true);
		list.setItemAnimator(new DefaultItemAnimator());
		
		AppPreferences appPreferences = new AppPreferences(getActivity());
		boolean gridView = appPreferences.getGridView();
		
		mAdapter = new NoteGridAdapter(getActivity());
		mAdapter.setDragEnabled(false);
		RecyclerView.LayoutManager layoutManager;
		// The grid layout uses two columns, or three when the display is rotated: ROTATION_0 gives
		// 2 columns and ROTATION_90 gives 3. Otherwise notes are shown in a single vertical list.
		if (gridView) {
			int numGridCols = 2;
			int rotation = getActivity().getWindowManager().getDefaultDisplay()
					.getRotation();
			if (rotation == Surface.ROTATION_90
					|| rotation == Surface.ROTATION_270) {
				numGridCols = 3;
			}

			layoutManager = new StaggeredGridLayoutManager(numGridCols,
					StaggeredGridLayoutManager.VERTICAL);
			((StaggeredGridLayoutManager) layoutManager)
					.setOrientation(StaggeredGridLayoutManager.VERTICAL);
			mAdapter.setGridLayout(true);
		} else {
			layoutManager = new LinearLayoutManager(getActivity());
			((LinearLayoutManager) layoutManager)
					.setOrientation(LinearLayoutManager.VERTICAL);
		}

		list.setLayoutManager(layoutManager);

		list.setAdapter(mAdapter);
		
		return view;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Runs the search only when there is no saved state, so a recreated fragment restores its
		// title from the bundle and starts no second job. Missing words become an empty array, and
		// a missing path means the root.
		if (savedInstanceState == null) {
			String[] wordsQuery = null;
			String pathString = null;
			
			Bundle bundle = getArguments();
			if (bundle != null) {
				wordsQuery = bundle.getStringArray("words");
				pathString = bundle.getString("subpath");
			}
						
			if (wordsQuery == null) {
				wordsQuery = new String[] {};
			}
			
			CapsaPath path;
			if (pathString == null)
				path = CapsaPath.ROOT;
			else
				path = new CapsaPath(pathString);
			
			SearchWordsJob searchWordsJob = new SearchWordsJob(path, wordsQuery);
			AppCapsa.getInstance().getJobManager().addJobInBackground(searchWordsJob);
			
			// Joins the words with ", ": {"cat", "dog"} becomes "cat, dog", and no words give an
			// empty title.
			StringBuilder titleString = new StringBuilder();
			boolean first = true;
			for (String word : wordsQuery) {
				if (!first) {
					titleString.append(", ");
				}
				else {
					first = false;
				}
				
				titleString.append(word);
			}
			activityTitle = titleString.toString();
		}
		else {
			activityTitle = savedInstanceState.getString("TITLE");
		}				
		getActivity().setTitle(activityTitle);

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the title under the key that onActivityCreated reads when the fragment is
		// restored.
		outState.putString("TITLE", activityTitle);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AppCapsa.getInstance().getBus().registerSticky(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AppCapsa.getInstance().getBus().unregister(this);
	}
	
	/**
	 * Runs on the main thread, so the adapter is updated from the UI thread.
	 */
	public void onEventMainThread(SearchResultEvent event) {
		
		List<CapsaNoteData> notes = event.getCapsaNoteData();
		// Only entries past the adapter's current count are added. With 3 shown and 5 in the
		// event, items 3 and 4 are added and signalled. An event list shorter than the count
		// throws from subList.
		int itemCount = mAdapter.getItemCount();
		mAdapter.addItems(notes.subList(itemCount, notes.size()));
		mAdapter.notifyItemRangeInserted(itemCount, notes.size() - itemCount);
	}

}
