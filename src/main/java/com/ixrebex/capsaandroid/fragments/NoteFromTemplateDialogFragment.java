/*
 * Shows a dialog where the user fills in the variables of a note template, then opens a new note
 * built from those values. The first time, the template is fetched by the name given to
 * newInstance, through the activity's CapsaHolderController. After recreation it is restored from
 * the JSON that onSaveInstanceState wrote with Jackson. prepareView adds one TemplateVarBlock per
 * variable. onActivityResult can set a block's value, and accepting the dialog makes createNote
 * pass all block values, in order, to CapsaTemplate.createNote and launch a new-note activity.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ixrebex.capsa.template.CapsaTemplate;
import com.ixrebex.capsa.template.CapsaTemplateVar;
import com.ixrebex.capsaandroid.NoteActivityLauncher;
import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.controllers.CapsaHolderController;
import com.ixrebex.capsaandroid.helpers.TemplateVarBlock;
import com.ixrebex.capsaandroid.lite.R;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeSet;

public class NoteFromTemplateDialogFragment extends DialogFragment
{
    /**
     * The template whose variables are shown; set in onCreateDialog and written out as JSON in
     * onSaveInstanceState.
     */
    private CapsaTemplate capsaTemplate;
    /**
     * Blocks in display order; an index here equals the pos given to TemplateVarBlock.generate,
     * which onActivityResult receives back as the request code.
     */
    private ArrayList<TemplateVarBlock> varBlocks;

    private LinearLayout varsView;

    /**
     * The name is read from the arguments only when onCreateDialog has no saved state; otherwise
     * the serialized template is used.
     */
    public static NoteFromTemplateDialogFragment newInstance(String templateName) {
        NoteFromTemplateDialogFragment fragInstance = new NoteFromTemplateDialogFragment();
        Bundle args = new Bundle();
        args.putString("templatename", templateName);
        fragInstance.setArguments(args);

        return fragInstance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        varBlocks = new ArrayList<>();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // This only prints a stack trace; the casts to BaseCapsaActivity in onCreateDialog and
        // createNote still rely on the activity being one.
        if (!(activity instanceof BaseCapsaActivity)) {
            new InvalidClassException("The parent activity should be BaseCapsaActivity and " +
                    "should have a valid capsaHolderController").printStackTrace();
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstance){
        super.onSaveInstanceState(savedInstance);

        // The template is saved as a JSON string; if serialization fails, an empty string is
        // stored, which onCreateDialog treats as nothing to restore.
        ObjectMapper mapper = new ObjectMapper();
        String templateString;
        try {
            templateString = mapper.writeValueAsString(capsaTemplate);
        } catch (JsonProcessingException e) {
            templateString = "";
            e.printStackTrace();
        }

        savedInstance.putString("templateinstance", templateString);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog dialog = null;

        if (savedInstanceState != null) {
            String templateString = savedInstanceState.getString("templateinstance", "");
            // An empty string is what onSaveInstanceState stores on failure; the method then
            // returns without building a dialog, so dialog is still null.
            if (templateString.equals("")) {
                return dialog;
            }

            // Deserialize capsaTemplate object
            ObjectMapper mapper = new ObjectMapper();
            try {
                capsaTemplate = mapper.readValue(templateString, CapsaTemplate.class);
            } catch (Exception e){
                e.printStackTrace();
                return dialog;
            }
        } else {
            Fragment parentFragment = getParentFragment();
            // The template is looked up only when this dialog is nested in a
            // NoteCapsaContentFragment; otherwise capsaTemplate keeps whatever value it already
            // had.
            if (parentFragment != null && parentFragment instanceof NoteCapsaContentFragment) {
                CapsaHolderController capsaHolderController =
                        ((BaseCapsaActivity)getActivity()).getCapsaHolderController();


                String templateName = getArguments().getString("templatename");
                capsaTemplate = capsaHolderController.getCapsaProperties()
                        .getTemplate(templateName);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_note_from_template, null);
        // prepareView builds varBlocks from capsaTemplate, so it must run after the template is
        // set above.
        prepareView(view);
        builder.setTitle(capsaTemplate.getName())
                .setView(view)
                // Action buttons
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        NoteFromTemplateDialogFragment.this.createNote();
                    }
                });

        dialog = builder.create();

        return dialog;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code carries the position of the variable block
        if (resultCode == 274590) {
            int pos = requestCode;

            // Out-of-range positions are ignored: with two blocks, a request code of 3 changes
            // nothing.
            if (pos < varBlocks.size()) {
                String value = data.getStringExtra("dateTimeSet");
                // A missing extra becomes an empty value rather than null.
                if (value == null) {
                    value = "";
                }
                varBlocks.get(pos).setValue(value);
            }
        }
    }

    public View prepareView(View view) {
        varsView = (LinearLayout) view.findViewById(R.id.templateVarList);

        int pos = 0;
        // Keys are group numbers, sorted as numbers (shorter first), so block i holds $(i+1) as
        // createNote expects: keys "10" and "2" give "2" position 0 and "10" position 1.
        TreeSet<String> set = new TreeSet<>(new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });
        set.addAll(capsaTemplate.getVars().keySet());

        for (String key: set) {
            CapsaTemplateVar templateVar = capsaTemplate.getVars().get(key);

            // Keys mapped to null are skipped without using up a position, so the block positions
            // stay contiguous from 0.
            if (templateVar != null) {
                TemplateVarBlock block = TemplateVarBlock.generate(this,
                        templateVar.getName(), templateVar.getType(), pos);
                varsView.addView(block.mainView);
                varBlocks.add(block);

                ++pos;
            }

        }

        return view;
    }

    private void createNote() {

        // vars[i] takes the value of block i, so CapsaTemplate.createNote receives the values in
        // the numeric key order that prepareView used.
        String [] vars = new String[varBlocks.size()];

        for (int i = 0; i < varBlocks.size(); ++i) {
            vars[i] = varBlocks.get(i).getValue();
        }

        String noteContent = capsaTemplate.createNote(vars);

        // The new note is opened in the subpath held by the activity's note holder controller.
        NoteActivityLauncher.launchActivityNewNote(getActivity(), noteContent,
                ((BaseCapsaActivity)getActivity()).getNoteHolderController()
                        .getCapsaSubPath());
    }

}
