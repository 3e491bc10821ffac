/*
 * Hosts a note list and a toggleable filter panel as child fragments, and loads the capsa's
 * properties for the current sub path through a loader with id 101001. Bus events drive it: a sub
 * path event starts or restarts that load, update events refill the list or reload the filters,
 * and load and filter events set the count label and show or hide the button. Loaded properties go
 * first to the activity's holder controller and the filter fragment, and only then does the button
 * get its handler. That handler creates a blank note, a note from the single template, or opens a
 * chooser. Events arrive only between onResume and onPause, and the parent activity is cast to
 * BaseCapsaActivity throughout.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.ixrebex.capsa.CapsaProperties;
import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsa.template.CapsaTemplate;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.FilteredListActivity;
import com.ixrebex.capsaandroid.NoteViewActivity;
import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.events.CapsaListSubPathEvent;
import com.ixrebex.capsaandroid.events.InterfaceUpdateEvent;
import com.ixrebex.capsaandroid.events.NoteListLoadEvent;
import com.ixrebex.capsaandroid.events.ToggleFilterEvent;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.interfaces.BackInterceptFragment;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.loaders.CapsaPropertiesLoader;
import com.ixrebex.capsaandroid.views.FilterToggleButton;
import com.ixrebex.capsaandroid.views.ToggleableFrameLayout;

import java.io.InvalidClassException;

public class NoteCapsaContentFragment extends Fragment implements BackInterceptFragment {

    /**
     * Cached in onPrepareOptionsMenu; while it is null, setMenuItemIcon does nothing.
     */
    private MenuItem itemSwitchView;

    /**
     * Assigned by the view injector in onCreateView and set back to null in onDestroyView, so
     * these are null outside the view's lifetime; they are package-private so the injector can
     * reach them.
     */
    FilterToggleButton mFilterToggleView;
    ToggleableFrameLayout mFilterFrame;
    FloatingActionButton mFab;

    /**
     * Path of the last sub path event; null at first and after setBoundToReload, so the next event
     * always restarts the loader.
     */
    private CapsaPath propertiesPath;

    /**
     * The arguments carry no values; the path to load comes later from sub path events.
     */
    public static NoteCapsaContentFragment initialize() {
        NoteCapsaContentFragment fragment = new NoteCapsaContentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private LoaderManager.LoaderCallbacks<CapsaProperties> capsaPropertiesLoaderCallback = new LoaderManager.LoaderCallbacks<CapsaProperties>() {
        @Override
        public Loader<CapsaProperties> onCreateLoader(int id, Bundle bundle) {
            // A bundle without "PATH" loads the properties of CapsaPath.ROOT.
            String stringPath = bundle.getString("PATH");
            CapsaPath capsaPath;

            if (stringPath == null) {
                capsaPath = CapsaPath.ROOT;
            } else {
                capsaPath = new CapsaPath(stringPath);
            }

            return new CapsaPropertiesLoader(getActivity(), capsaPath);
        }

        @Override
        public void onLoadFinished(Loader<CapsaProperties> capsaPropertiesLoader, CapsaProperties capsaProperties) {
            // A null result means the load failed, so an error toast is shown and the whole
            // activity finishes.
            if (capsaProperties == null) {
                Helper.getInstance().showErrorToast(getActivity(), R.string.error_loading_capsa_info);
                getActivity().finish();
            } else {
                ((BaseCapsaActivity) NoteCapsaContentFragment.this.getActivity()).setUpCapsaHolderController(capsaProperties);
                getNoteFilterFragment().setContent(capsaProperties);

                mFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createNewNote();
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<CapsaProperties> capsaPropertiesLoader) {
        }
    };

    /**
     * Registration is sticky, so every onResume delivers the last sub path event again; for an
     * unchanged path initLoader then keeps the loaded results instead of loading them a second
     * time.
     */
    public void onEventMainThread(CapsaListSubPathEvent event) {
        Bundle bundle = new Bundle();
        bundle.putString("PATH", event.getCapsaPath().toString());
        // initLoader reuses a loader that already has id 101001 and ignores the new bundle, so a
        // path other than the one this fragment last asked for (e.g. after its note was renamed)
        // restarts it. updateDrawerFilters uses restartLoader with the same id to force a reload.
        if (event.getCapsaPath().equals(propertiesPath)) {
            getActivity().getSupportLoaderManager().initLoader(101001, bundle, capsaPropertiesLoaderCallback);
        } else {
            propertiesPath = event.getCapsaPath();
            getActivity().getSupportLoaderManager().restartLoader(101001, bundle, capsaPropertiesLoaderCallback);
        }
    }

    public void setBoundToReload() {
        // The next sub path event then reloads the properties too, even for the same path.
        propertiesPath = null;
        // The list fragment gets the same flag; it can be absent if the child transaction has not
        // run yet.
        NoteListFragment listFragment = getNoteListFragment();
        if (listFragment != null) {
            listFragment.setBoundToReload();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu are not called on this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AppPreferences appPreferences = new AppPreferences(getActivity());
        boolean isGridView = appPreferences.getGridView();

        // The injected views already exist here because onCreateView runs before
        // onActivityCreated.
        mFilterToggleView.bindToggleableView(mFilterFrame);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Child fragments are restored by the child manager after recreation, so each is looked up
        // by tag and created only when missing; otherwise a second copy would be added.
        NoteListFragment listFragment = getNoteListFragment();
        if (listFragment == null) {
            // The list starts with an empty path and the saved grid or list preference.
            listFragment = NoteListFragment.initialize("", isGridView);
            transaction.replace(R.id.notes_list, listFragment, "noteListFragment");

        }
        NoteFilterFragment filterFragment = getNoteFilterFragment();
        if (filterFragment == null) {
            filterFragment = NoteFilterFragment.newInstance();
            transaction.replace(R.id.filterFragment, filterFragment, "noteFilterFragment");
        }

        // The commit runs later, so right after it getNoteListFragment can still return null,
        // which its callers check.
        transaction.commit();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.list, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled by super win; this fragment handles only the view switch item.
        if (super.onOptionsItemSelected(item)) {
            return true;
        }

        // Without an activity there is no context for AppPreferences.
        if (getActivity() == null) {
            return false;
        }

        switch (item.getItemId()) {
            case R.id.itemSwitchListView:
                NoteListFragment listFragment = getNoteListFragment();
                if (listFragment != null) {
                    // The new mode is the opposite of the list's current mode, not of the saved
                    // preference. For example, a list in grid mode switches to a plain list, false
                    // is stored, and the item then offers grid mode.
                    boolean isGridView = !listFragment.isGridView();
                    listFragment.setLayoutManager(isGridView);
                    AppPreferences appPreferences = new AppPreferences(getActivity());
                    appPreferences.setGridView(isGridView);
                    setMenuItemIcon(isGridView);
                }
                return true;
        }
        return false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The item is looked up again on every prepare, so the field always points at the current
        // menu.
        itemSwitchView = menu.findItem(R.id.itemSwitchListView);

        NoteListFragment listFragment = getNoteListFragment();
        if (listFragment != null) {
            boolean isGridView = listFragment.isGridView();
            setMenuItemIcon(isGridView);
        }
    }

    private void setMenuItemIcon(boolean isGridView) {
        if (itemSwitchView != null) {
            // The item shows the mode a tap switches to: in grid mode it offers list mode, and in
            // list mode it offers grid mode.
            if (isGridView) {
                itemSwitchView.setIcon(R.drawable.ic_view_list);
                itemSwitchView.setTitle(R.string.item_list_mode);
                itemSwitchView.setTitleCondensed(getString(R.string.item_list_mode_condensed));
            } else {
                itemSwitchView.setIcon(R.drawable.ic_view_grid);
                itemSwitchView.setTitle(R.string.item_grid_mode);
                itemSwitchView.setTitleCondensed(getString(R.string.item_grid_mode_condensed));
            }
        }
    }

    /**
     * Null until the transaction from onActivityCreated has been carried out.
     */
    private NoteListFragment getNoteListFragment() {
        return (NoteListFragment) getChildFragmentManager().findFragmentByTag("noteListFragment");
    }

    private NoteFilterFragment getNoteFilterFragment() {
        return (NoteFilterFragment) getChildFragmentManager().findFragmentByTag("noteFilterFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with no parent; the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_note_list, null);
        ButterKnife.inject(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the injected fields back to null once the view is gone.
        ButterKnife.reset(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sticky registration delivers the latest sticky events at once, so a pending sub path or
        // update event is handled here.
        AppCapsa.getInstance().getBus().registerSticky(this);

        NoteListFragment listFragment = getNoteListFragment();

        // The list's recycler view may not exist yet; in that case the button is not tied to its
        // scrolling on this resume.
        if (listFragment != null && listFragment.getRecyclerView() != null) {
            mFab.attachToRecyclerView(listFragment.getRecyclerView());
        }
    }

    @Override
    public void onPause() {
        // Unregistering comes first, so no event is handled while the fragment pauses.
        AppCapsa.getInstance().getBus().unregister(this);
        super.onPause();
    }

    public void onEventMainThread(NoteListLoadEvent event) {
        setItemsNumber(event.getItemsNumber());
    }

    public void onEventMainThread(ToggleFilterEvent event) {
        // Type 0 hides the button and type 1 shows it; any other type leaves it as it is.
        if (event.getType() == 0) {
            mFab.hide();
        }
        if (event.getType() == 1) {
            mFab.show();
        }
    }

    public void onEventMainThread(InterfaceUpdateEvent event) {
        BaseCapsaActivity parentActivity = (BaseCapsaActivity) getActivity();
        CapsaPath currentSubPath = parentActivity.getNoteHolderController().getCapsaSubPath();

        // Events for another sub path are ignored and stay sticky, so they are delivered again on
        // the next resume. A matching event is removed after handling so that a later resume does
        // not apply it twice.
        if (event.getCapsaPath().equals(currentSubPath)) {
            // A NOTELIST update refills the list; VIEWS or TAGS updates reload the properties,
            // which the filter fragment receives.
            if (event.getElementToUpdate().equals(InterfaceUpdateEvent.ELEMENT_TO_UPDATE.NOTELIST)) {
                refillList();
            }
            if (event.getElementToUpdate().equals(InterfaceUpdateEvent.ELEMENT_TO_UPDATE.VIEWS) ||
                    event.getElementToUpdate().equals(InterfaceUpdateEvent.ELEMENT_TO_UPDATE.TAGS)) {
                updateDrawerFilters();
            }

            AppCapsa.getInstance().getBus().removeStickyEvent(InterfaceUpdateEvent.class);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // A result with a "resultquery" extra opens a temporary filtered list for the
                // current sub path; without that extra nothing happens.
                case 8003:
                    String query = data.getStringExtra("resultquery");
                    if (query != null) {
                        Intent i = new Intent(FilteredListActivity.ACTION_TEMP_FILTER, null, getActivity(), FilteredListActivity.class);
                        i.putExtra("query", query);
                        i.putExtra("subpath", getCurrentSubPath().toString());
                        getActivity().startActivity(i);
                    }
                    break;
                default:
            }
        }
    }

    public ToggleableFrameLayout getToggleableFrame() {
        return mFilterFrame;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The check only prints a stack trace, and attachment goes on.
        if (!(activity instanceof BaseCapsaActivity)) {
            (new InvalidClassException("The parent activity should be BaseCapsaActivity and should have a valid capsaHolderController")).printStackTrace();
        }
    }

    public void refillList() {
        NoteListFragment listFragment = getNoteListFragment();
        if (listFragment != null) {
            listFragment.refreshList();
        }
    }

    private void updateDrawerFilters() {
        Bundle bundle = new Bundle();
        // The path comes from the activity's note holder controller, and propertiesPath is left
        // unchanged.
        bundle.putString("PATH", getCurrentSubPath().toString());
        getActivity().getSupportLoaderManager().restartLoader(101001, bundle, capsaPropertiesLoaderCallback);
    }

    private void setItemsNumber(int items) {
        String notesItemString;
        // Only exactly one note uses the singular string; any other count, 0 included, is put into
        // the plural format, e.g. 5 gives that string formatted with 5.
        if (items == 1) {
            notesItemString = getResources().getString(R.string.item_stored_notes_info_single);
        } else {
            String notesItemStringMult = getResources().getString(R.string.item_stored_notes_info);
            notesItemString = String.format(notesItemStringMult, items);
        }
        mFilterToggleView.setLabel(notesItemString);
    }

    public CapsaPath getCurrentSubPath() {
        BaseCapsaActivity parentActivity = (BaseCapsaActivity) getActivity();
        // Depends on the activity being a BaseCapsaActivity whose note holder controller is set.
        return parentActivity.getNoteHolderController().getCapsaSubPath();
    }


    public void createNewNote() {
        // These are the properties given to the controller in onLoadFinished.
        CapsaProperties cProperties = ((BaseCapsaActivity) getActivity()).getCapsaHolderController().getCapsaProperties();
        String[] templates = cProperties.getTemplateList();
        // With no templates, a blank note is opened with an empty file name and the current sub
        // path; it is started through the parent fragment when there is one, otherwise through
        // this fragment.
        if (templates.length == 0) {
            Intent i = new Intent(getActivity(), NoteViewActivity.class);
            i.setAction(Intent.ACTION_CREATE_DOCUMENT);
            i.putExtra("capsanotefilename", "");
            i.putExtra("currentsubpath", getCurrentSubPath().toString());
            Fragment f = getParentFragment();
            if (f == null) {
                f = this;
            }
            f.startActivity(i);
        } else if (templates.length == 1) {
            // A single template skips the chooser; a name with no matching template does nothing.
            CapsaTemplate ct = cProperties.getTemplate(templates[0]);
            if (ct != null) {
                openNewNoteFromTemplate(ct);
            }
        } else { // length > 1
            openTemplateChooser(cProperties);
        }
    }

    private void openTemplateChooser(final CapsaProperties cProperties) {
        final String[] templates = cProperties.getTemplateList();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.create_new_note);
        // The tapped index goes back into the same array used for the labels, so it selects the
        // template shown at that position.
        builder.setItems(templates, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                CapsaTemplate ct = cProperties.getTemplate(templates[item]);
                if (ct != null) {
                    openNewNoteFromTemplate(ct);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void openNewNoteFromTemplate(CapsaTemplate template) {
        // The dialog is shown in the child manager under the tag "dialog".
        NoteFromTemplateDialogFragment dialog = NoteFromTemplateDialogFragment.newInstance(template.getName());
        dialog.show(getChildFragmentManager(), "dialog");
    }

    @Override
    public boolean shouldCloseActivityOnBack() {
        // Back first closes an open filter panel and keeps the activity open; the next back press,
        // with the panel hidden, lets the activity close.
        if (mFilterFrame != null && mFilterFrame.isVisible()) {
            mFilterFrame.hide(null);
            return false;
        } else {
            return true;
        }
    }

}
