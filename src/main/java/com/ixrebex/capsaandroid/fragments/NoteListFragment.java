/*
 * Shows the notes of one capsa path in a RecyclerView, either as a staggered grid or as a
 * reorderable linear list. A ViewSwitcher swaps the list for a text while notes load or when the
 * folder is empty. Notes come from a CapsaNoteDataLoader run under loader id 101003.
 * onLoadFinished fills the adapter, posts a NoteListLoadEvent with the note count, and hands the
 * notes to the activity's capsa holder controller. Loads start from bus events
 * (CapsaListSubPathEvent, InterfaceUpdateEvent), received only between onResume and onPause, or
 * from refreshList. Path, query, layout mode, loading state and reload flag survive recreation
 * through the saved instance state.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.adapter.NoteGridAdapter;
import com.ixrebex.capsaandroid.components.DragSortRecycler;
import com.ixrebex.capsaandroid.events.CapsaListSubPathEvent;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;
import com.ixrebex.capsaandroid.events.NoteListLoadEvent;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.loaders.CapsaNoteDataLoader;

import java.util.List;

public class NoteListFragment extends Fragment {

    public static final String TAG = NoteListFragment.class.getSimpleName();

    /**
     * Path of the last load started or restored; it is null until then, and refreshList needs it
     * to be non-null.
     */
    private CapsaPath currentSubPath;
    private NoteGridAdapter mNoteListAdapter;
    // Views bound by NoteListFragment$$ViewInjector
    RecyclerView recyclerView;
    ViewSwitcher listSwitcher;
    TextView loadingListText;

    /**
     * Shared by every initLoader and restartLoader call for id 101003.
     */
    private LoaderManager.LoaderCallbacks<List<CapsaNoteData>> noteListLoaderCallback =
        new LoaderManager.LoaderCallbacks<List<CapsaNoteData>>() {
            @Override
            public Loader<List<CapsaNoteData>> onCreateLoader(int i, Bundle bundle) {
                setListOnLoading();

                // A bundle without "path" loads CapsaPath.ROOT; the path chosen here becomes
                // currentSubPath.
                String stringSubPath = bundle.getString("path");

                if (stringSubPath == null) {
                    currentSubPath = CapsaPath.ROOT;
                } else {
                    currentSubPath = new CapsaPath(stringSubPath);
                }

                return new CapsaNoteDataLoader(NoteListFragment.this.getActivity(),
                        currentSubPath, findQuery);
            }

            @Override
            public void onLoadFinished(Loader<List<CapsaNoteData>> listLoader, List<CapsaNoteData> notes) {
                fillList(notes);
                AppCapsa.getInstance().getBus().post(new NoteListLoadEvent(notes.size()));

                Activity parentActivity = NoteListFragment.this.getActivity();
                // isInstance is false for null, so a fragment with no activity skips the header
                // update.
                if (BaseCapsaActivity.class.isInstance(parentActivity)) {
                    ((BaseCapsaActivity)parentActivity).getCapsaHolderController()
                            .setCapsaHeaders(notes);
                }
            }

            @Override
            public void onLoaderReset(Loader<List<CapsaNoteData>> listLoader) {

            }
        };

    /**
     * An empty query marks a plain folder listing: dragging is enabled and the tracked screen name
     * is "Notes List".
     */
    private String findQuery = "";
    private boolean gridView;
    /**
     * Stays true until a load finishes; it is saved so that a recreated fragment resumes in the
     * same state.
     */
    private boolean loading = true;
    /**
     * Set by setBoundToReload; it makes the next CapsaListSubPathEvent restart the loader even for
     * the same path, and is then cleared.
     */
    private boolean boundToReload = false;

    /**
     * A single instance is kept so that setLayoutManager can remove the same decoration and touch
     * listener it added.
     */
    private DragSortRecycler dragSortRecycler = new DragSortRecycler();

    /**
     * These arguments are read only on first creation; after recreation the saved state takes
     * precedence.
     */
    public static NoteListFragment initialize(String findQuery, boolean gridView) {
        NoteListFragment fragment = new NoteListFragment();

        Bundle bundle = new Bundle();
        bundle.putString("query", findQuery);
        bundle.putBoolean("gridView", gridView);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            String pathString = savedInstanceState.getString("path");

            if (pathString != null) {
                currentSubPath = new CapsaPath(pathString);
            }

            findQuery = savedInstanceState.getString("query");
            gridView = savedInstanceState.getBoolean("gridView");
            loading = savedInstanceState.getBoolean("loading", true);
            boundToReload = savedInstanceState.getBoolean("boundToReload", false);
            // The views do not exist yet in onCreate, so listSwitcher is null and only the loading
            // field is updated here.
            setLoadingState(loading);
        } else {
            Bundle arguments = getArguments();
            if (arguments != null) {
                findQuery = arguments.getString("query", "");
                // Grid layout is the default when the argument is missing.
                gridView = arguments.getBoolean("gridView", true);
            }

            String screenName = "Notes List";
            if (!TextUtils.isEmpty(findQuery)) {
                screenName = "Queried List";
            }

            // The screen is tracked only on first creation, not after recreation.
            AppCapsa.getInstance().getTracker().sendScreen(screenName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.note_list, null);
        ButterKnife.inject(this, view);

        // Gives the drag helper the item view id R.id.noteHandler.
        dragSortRecycler.setViewHandleId(R.id.noteHandler);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs once the views are bound and the activity is available, both of which
        // setLayoutManager uses.
        setLayoutManager(gridView);
    }

    public boolean isGridView() {
        return gridView;
    }

    public void setLayoutManager(boolean grid) {
        boolean swapping = true;

        // The first call creates an empty adapter and uses setAdapter. Later calls copy the
        // current note headers into a new adapter and use swapAdapter, so switching layout keeps
        // the shown notes without reloading.
        if (mNoteListAdapter == null) {
            swapping = false;
            mNoteListAdapter = new NoteGridAdapter(getActivity());
        } else {
            mNoteListAdapter = new NoteGridAdapter(getActivity(), mNoteListAdapter.getNoteHeaders());
        }

        // Reordering is allowed only in list mode with no query, and the item animator is removed
        // while it is allowed.
        if (!grid && TextUtils.isEmpty(findQuery)) {
            mNoteListAdapter.setDragEnabled(true);
            recyclerView.setItemAnimator(null);
            dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
                @Override
                public void onItemMoved(int oldPosition, int newPosition) {
                    if (oldPosition != newPosition) {

                        mNoteListAdapter.move(oldPosition, newPosition);
                        mNoteListAdapter.notifyItemMoved(oldPosition, newPosition);

                        // Saves the new order for the current path.
                        CapsaManager.getInstance().setCapsaOrderFromData(currentSubPath,
                                mNoteListAdapter.getNoteHeaders());

                        // With the loader destroyed, the next CapsaListSubPathEvent for this path
                        // reaches initLoader with no loader 101003 and creates a fresh one, so the
                        // list before the move is not reused.
                        getActivity().getSupportLoaderManager().destroyLoader(101003);
                    }
                }
            });

            recyclerView.addItemDecoration(dragSortRecycler);
            recyclerView.addOnItemTouchListener(dragSortRecycler);
            recyclerView.setOnScrollListener(dragSortRecycler.getScrollListener());
        } else {
            mNoteListAdapter.setDragEnabled(false);
            recyclerView.removeItemDecoration(dragSortRecycler);
            recyclerView.removeOnItemTouchListener(dragSortRecycler);
            recyclerView.setOnScrollListener(null);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        // Choose LayoutManager depending on view type
        RecyclerView.LayoutManager layoutManager;
        if (grid) {

            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();

            // Two columns at natural or upside-down rotation, three when rotated 90 or 270
            // degrees.
            int columns = 2;
            if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                columns = 3;
            }

            // Number of columns
            layoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
            ((StaggeredGridLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
            mNoteListAdapter.setGridLayout(true);

        } else {
            layoutManager = new LinearLayoutManager(getActivity());
            ((LinearLayoutManager)layoutManager).setOrientation(LinearLayoutManager.VERTICAL);
        }

        recyclerView.setLayoutManager(layoutManager);

        if (swapping) {
            // Passing true removes and recycles the views of the old adapter.
            recyclerView.swapAdapter(mNoteListAdapter, true);
        } else {
            recyclerView.setAdapter(mNoteListAdapter);
        }

        // Set last, so isGridView and the saved state report the layout just applied.
        gridView = grid;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The path is saved only once it is known; otherwise onCreate leaves currentSubPath null.
        if (currentSubPath != null) {
            outState.putString("path", currentSubPath.toString());
        }
        outState.putString("query", findQuery);
        outState.putBoolean("gridView", gridView);
        outState.putBoolean("loading", loading);
        outState.putBoolean("boundToReload", boundToReload);
    }

    /**
     * The bus calls this on the main thread.
     */
    public void onEventMainThread(CapsaListSubPathEvent event) {
        Bundle bundle = new Bundle();

        String path = event.getCapsaPath().toString();
        bundle.putString("path", path);

        // restartLoader drops any cached result. initLoader reuses an existing loader 101003 and
        // its last data, so it is used only for the path already loaded.
        if (boundToReload || !event.getCapsaPath().equals(currentSubPath)) {
            getActivity().getSupportLoaderManager().restartLoader(101003, bundle, noteListLoaderCallback);
            boundToReload = false;
        } else {
            getActivity().getSupportLoaderManager().initLoader(101003, bundle, noteListLoaderCallback);
        }
    }

    public void onEventMainThread(InterfaceUpdateEvent event) {
        // Reloads the list if the update concerns the current path and its notes; a VIEWS or TAGS
        // update is left for the filter panel of NoteCapsaContentFragment.
        if (event.getCapsaPath().equals(currentSubPath)
                && event.getElementToUpdate() == InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST) {
            Bundle bundle = new Bundle();

            String path = event.getCapsaPath().toString();
            bundle.putString("path", path);
            getActivity().getSupportLoaderManager().restartLoader(101003, bundle, noteListLoaderCallback);
            // Removing the sticky event keeps registerSticky in onResume from delivering the same
            // update again.
            AppCapsa.getInstance().getBus().removeStickyEvent(InterfaceUpdateEvent.class);
        }
    }

    public void refreshList() {
        Bundle bundle = new Bundle();
        // Requires currentSubPath to be set, either by a started load or by restored state.
        String path = currentSubPath.toString();
        bundle.putString("path", path);
        getActivity().getSupportLoaderManager().restartLoader(101003, bundle, noteListLoaderCallback);
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views; setLoadingState checks listSwitcher for null, so it can still be
        // called afterwards.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky delivers the latest sticky events at once, so a path change or update
        // posted while paused is handled on resume.
        AppCapsa.getInstance().getBus().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        AppCapsa.getInstance().getBus().unregister(this);
    }

    /**
     * Shows the loading text now; the load itself waits for the next CapsaListSubPathEvent.
     */
    public void setBoundToReload() {
        boundToReload = true;
        setListOnLoading();
    }

    private void setListOnLoading() {
        setLoadingState(true);
    }

    private void setLoadingState(boolean loading) {
        // Uses the current adapter's item count, or 0 when no adapter exists yet.
        setLoadingState(loading, mNoteListAdapter == null ? 0 : mNoteListAdapter.getItemCount());
    }

    /**
     * Child 0 is the list and child 1 is the text. Loading shows the text with "loading"; a
     * finished load with 0 notes shows the text with "empty folder"; otherwise the list is shown.
     * The displayed-child checks keep showNext and showPrevious from flipping past the intended
     * child.
     */
    private void setLoadingState(boolean loading, int elements) {
        this.loading = loading;
        if (listSwitcher != null) {
            if (this.loading) {
                if (listSwitcher.getDisplayedChild() == 0) {
                    listSwitcher.showNext();
                }
                loadingListText.setText(R.string.loading);
            } else {
                if (elements == 0) {
                    if (listSwitcher.getDisplayedChild() == 0) {
                        listSwitcher.showNext();
                    }
                    loadingListText.setText(R.string.empty_folder);
                } else {
                    if (listSwitcher.getDisplayedChild() != 0) {
                        listSwitcher.showPrevious();
                    }
                }
            }
        }
    }

    private void fillList(List<CapsaNoteData> notes) {
        mNoteListAdapter.clear();
        int elements = notes.size();
        // The switcher is set from the new count before the items are added.
        setLoadingState(false, elements);

        for (int i = 0; i < elements; ++i) {
            mNoteListAdapter.addItem(notes.get(i));
        }

        // A single full refresh is issued after all items are added.
        mNoteListAdapter.notifyDataSetChanged();
    }

}
