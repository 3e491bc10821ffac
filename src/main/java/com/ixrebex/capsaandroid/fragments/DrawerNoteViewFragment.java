/*
 * Navigation drawer for the note view screen. It builds three section items (note, variables,
 * attachments) and two actions (up to the parent note, home), and keeps the index of the
 * highlighted section across recreation. The host activity must be a NoteViewActivity, because
 * each section click casts to it and asks it to switch views. Between onResume and onPause the
 * fragment is registered on the app bus, and each NoteHolderControllerEvent refreshes the header
 * and the up action.
 */
package com.ixrebex.capsaandroid.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixrebex.capsa.CapsaNote;
import com.ixrebex.capsa.CapsaNoteData;
import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.MainActivity;
import com.ixrebex.capsaandroid.NoteViewActivity;
import com.ixrebex.capsaandroid.events.NoteHolderControllerEvent;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.views.DrawerItem;

public class DrawerNoteViewFragment extends Fragment
{
    @InjectView(R.id.note_title)
    TextView title;

    @InjectView(R.id.file_name)
    TextView fileName;

    @InjectView(R.id.icon_drawer)
    ImageView iconDrawer;

    private DrawerLayout mDrawerLayout;

    private DrawerItem itemNoteText;

    private DrawerItem itemVariablesText;

    private DrawerItem itemAttachmentsText;

    private DrawerItem actionNavigateUp;

    /**
     * Index of the highlighted section: 0 note, 1 variables, 2 attachments. It is saved under
     * "selecteditem" and read back in onCreateView.
     */
    private int optionSelected;

    public static DrawerNoteViewFragment initialize()
    {
        return new DrawerNoteViewFragment();
    }

    public DrawerNoteViewFragment()
    {

    }

    public void setDrawerLayout(DrawerLayout drawerLayout)
    {
        mDrawerLayout = drawerLayout;
    }

    /**
     * Requires setDrawerLayout to have been called first, since mDrawerLayout is dereferenced
     * without a check.
     */
    public boolean isDrawerOpen()
    {
        return mDrawerLayout.isDrawerOpen(GravityCompat.START);
    }

    /**
     * Does nothing until a drawer layout has been supplied.
     */
    public void closeDrawer()
    {
        if (mDrawerLayout != null)
        {
            mDrawerLayout.closeDrawers();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selecteditem", optionSelected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mainView = inflater.inflate(R.layout.navigation_drawer_note, null);

        // Must run before title and fileName are touched below, since it assigns those fields.
        ButterKnife.inject(this, mainView);

        title.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Medium.ttf"));
        fileName.setTypeface(Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Regular.ttf"));

        // The position in this array fixes the indices used below: 0 note, 1 variables, 2
        // attachments, 3 home, 4 up arrow.
        int[] iconResId = Helper.getInstance().getResIdFromAttr(getActivity(), new int[]{R.attr
                .ic_note_content, R.attr.ic_attach_money, R.attr.ic_insert_photo, R.attr.ic_home, R
                .attr.ic_arrow_drop_up});

        ViewGroup drawerElementsContainer = ButterKnife.findById(mainView, R.id.drawer_elements);

        itemNoteText = new DrawerItem(getActivity(), iconResId[0], R.string.note);
        itemNoteText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NoteViewActivity noteViewActivity = (NoteViewActivity) getActivity();
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing.
                if (noteViewActivity != null)
                {
                    // The index passed here must match the case in setSelection that highlights
                    // this item.
                    setSelection(0);
                    noteViewActivity.displayNoteView();
                }
            }
        });
        drawerElementsContainer.addView(itemNoteText);

        itemVariablesText = new DrawerItem(getActivity(), iconResId[1], R.string.note_variables);
        itemVariablesText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NoteViewActivity noteViewActivity = (NoteViewActivity) getActivity();
                if (noteViewActivity != null)
                {
                    setSelection(1);
                    noteViewActivity.displayVariablesView();
                }
            }
        });
        drawerElementsContainer.addView(itemVariablesText);

        itemAttachmentsText = new DrawerItem(getActivity(), iconResId[2], R.string.attachments);
        itemAttachmentsText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                NoteViewActivity noteViewActivity = (NoteViewActivity) getActivity();
                if (noteViewActivity != null)
                {
                    setSelection(2);
                    noteViewActivity.displayAttachmentsView();
                }
            }
        });
        drawerElementsContainer.addView(itemAttachmentsText);

        ViewGroup actionButtonsContainer = ButterKnife.findById(mainView, R.id.drawer_actions);

        // Text and click action are set once the parent note is known
        actionNavigateUp = new DrawerItem(getActivity(), iconResId[4], "");
        actionButtonsContainer.addView(actionNavigateUp);

        DrawerItem actionNavigateHome = new DrawerItem(getActivity(), iconResId[3], R.string.root);
        actionNavigateHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(getActivity(), MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops
                // the activities above it. Finishing this activity also removes the current note
                // screen.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                getActivity().finish();
                startActivity(i);
            }
        });
        actionButtonsContainer.addView(actionNavigateHome);

        // After recreation the saved index is restored, defaulting to 0 if the key is missing. A
        // fresh start highlights the note section.
        if(savedInstanceState != null)
        {
            int selection = savedInstanceState.getInt("selecteditem", 0);
            setSelection(selection);
        }
        else
        {
            setSelection(0);
        }

        return mainView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Sticky registration hands over the last posted NoteHolderControllerEvent at once, so the
        // header fills even if the note was loaded before this fragment resumed.
        AppCapsa.getInstance().getBus().registerSticky(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Unregistering here pairs with onResume, so no header updates arrive while the fragment
        // is paused.
        AppCapsa.getInstance().getBus().unregister(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Nulls the injected views through the generated injector, matching the inject call in
        // onCreateView.
        ButterKnife.reset(this);
    }

    /**
     * Clears all three items, then marks the one for the index. An index outside 0–2, such as 5,
     * leaves none highlighted but is still stored and saved as 5.
     */
    public void setSelection(int selection)
    {
        itemNoteText.setSelected(false);
        itemVariablesText.setSelected(false);
        itemAttachmentsText.setSelected(false);
        switch (selection)
        {
            case 0:
                itemNoteText.setSelected(true);
                break;

            case 1:
                itemVariablesText.setSelected(true);
                break;

            case 2:
                itemAttachmentsText.setSelected(true);
                break;
        }

        optionSelected = selection;
    }

    public int getOptionSelected()
    {
        return optionSelected;
    }

    /**
     * Called on the main thread for each bus event. It only runs while registered, which is after
     * onCreateView, so the injected views and actionNavigateUp are set.
     */
    public void onEventMainThread(NoteHolderControllerEvent event)
    {
        CapsaNote capsaNote = event.getCapsaNote();
        title.setText(capsaNote.getData().getNoteTitle());
        fileName.setText(capsaNote.getData().getNoteFileName());
        // A note with an attached capsa shows ic_drawer; any other note shows ic_drawer_note.
        if(capsaNote.getData().isCapsaAttached())
        {
            Helper.getInstance().setSvgToImageView(getActivity(), iconDrawer, R.drawable
                    .ic_drawer, R.dimen.fab_size, false);
        }
        else
        {
            Helper.getInstance().setSvgToImageView(getActivity(), iconDrawer, R.drawable
                    .ic_drawer_note, R.dimen.fab_size, false);
        }
        final CapsaNoteData parentData = event.getParentData();
        // A null parent hides the up action entirely, leaving only home.
        if (parentData != null)
        {
            actionNavigateUp.setText(parentData.getNoteTitle());
            // The listener is replaced on every event, so it always opens the parent from the most
            // recent event.
            actionNavigateUp.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent i = new Intent(getActivity(), NoteViewActivity.class);
                    // These extras identify the parent note for the NoteViewActivity that will be
                    // opened.
                    i.putExtra("hascapsa", parentData.isCapsaAttached());
                    i.putExtra("capsanotefilename", parentData.getNoteFileName());
                    i.putExtra("currentsubpath", parentData.getSubPath().toString());
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getActivity().finish();
                    startActivity(i);
                }
            });
            actionNavigateUp.setVisibility(View.VISIBLE);
        }
        else
        {
            actionNavigateUp.setVisibility(View.GONE);
        }
    }
}
