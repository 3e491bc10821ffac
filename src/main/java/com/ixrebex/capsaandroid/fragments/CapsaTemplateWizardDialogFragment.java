/*
 * Dialog for writing a template: it turns the template's placeholders into editable variable
 * blocks and saves the result through the activity's capsaHolderController. The set-variables
 * button runs extractVariables, which cleans the text and rebuilds one WizardTemplateVariableBlock
 * per variable, while calling setTemplate before showing prefills the dialog through fillTemplate
 * instead. variableBlocks and the viewTemplateVariables layout are always cleared and rebuilt
 * together, so the list matches what is shown. Accept saves only when createTemplate succeeds.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrebex.capsa.template.CapsaTemplate;
import com.ixrebex.capsa.template.CapsaTemplateVar;
import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.controllers.CapsaHolderController;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.helpers.WizardTemplateVariableBlock;
import com.ixrebex.capsaandroid.lite.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * This dialog fragment simplifies the creation and edition of CapsaTemplate.
 */
public class CapsaTemplateWizardDialogFragment extends DialogFragment {

    private EditText templateEditText;
    private EditText templateNameEditText;
    private LinearLayout viewTemplateVariables;
    private ArrayList<WizardTemplateVariableBlock> variableBlocks;
    /**
     * Null means a new template, and non-null switches prepareView into edit mode.
     */
    CapsaTemplate currentTemplate = null;

    /**
     * Creates a new instance of the fragment.
     *
     * @return The new instance;
     */
    public static CapsaTemplateWizardDialogFragment newInstance() {
        CapsaTemplateWizardDialogFragment f = new CapsaTemplateWizardDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    /**
     * Set a template to be used instead of creating a new one.
     *
     * @param template Template to be edited.
     */
    public void setTemplate(CapsaTemplate template) {
        // Must be called before show, because prepareView reads this field only when the dialog
        // view is created.
        currentTemplate = template;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before onCreateDialog, because prepareView and fillTemplate add blocks to
        // it.
        variableBlocks = new ArrayList<>();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_template_wizard, null);
        prepareView(view);
        builder.setTitle(R.string.template_wizard)
                .setView(view)
                .setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                    // Left empty because onStart replaces the button's own click listener with one
                    // that saves.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {

            // Replacing the button's click listener stops the automatic dismiss, so the dialog
            // stays open when createTemplate returns false and shows its error toast.
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (createTemplate()) {
                        dismiss();
                    }
                }
            });
        }
    }

    private boolean createTemplate() {
        // The name is taken as typed, and only the content is checked for being blank.
        CapsaTemplate capsaTemplate = new CapsaTemplate(templateNameEditText.getText().toString());
        String content = templateEditText.getText().toString();

        // Whitespace-only content counts as empty: for example, three spaces trim to "" and are
        // rejected.
        if (content.trim().equals("")) {
            Helper.getInstance().showErrorToast(getActivity(), R.string.template_wizard_error_content);
            return false;
        }
        capsaTemplate.setContent(content);
        for (WizardTemplateVariableBlock var : variableBlocks) {
            CapsaTemplateVar cv = var.getTemplateVar();
            // A null from any block aborts the save before the controller is touched, so no
            // partial template is stored.
            if (cv == null) {
                Helper.getInstance().showErrorToast(getActivity(), R.string.template_wizard_error_var);
                return false;
            }
            capsaTemplate.addVar(var.getVarGroupNumber(), cv);
        }
        CapsaHolderController capsaHolderController = ((BaseCapsaActivity) getActivity()).getCapsaHolderController();
        capsaHolderController.addTemplate(capsaTemplate);

        Helper.getInstance().showConfirmToast(getActivity(), R.string.template_saved);
        return true;
    }

    public View prepareView(View v) {
        templateEditText = (EditText) v.findViewById(R.id.editTextVariableTemplate);
        Button buttonNewCondition = (Button) v.findViewById(R.id.buttonSetTemplateVariables);
        buttonNewCondition.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                extractVariables();
            }
        });

        templateNameEditText = (EditText) v.findViewById(R.id.editTextTemplateName);
        viewTemplateVariables = (LinearLayout) v.findViewById(R.id.viewTemplateVariables);

        if (currentTemplate != null) {
            fillTemplate(currentTemplate);
        }

        return v;
    }


    private void fillTemplate(CapsaTemplate template) {
        templateNameEditText.setText(template.getName());
        // Name editing is disabled in edit mode, so saving keeps the loaded template's name.
        templateNameEditText.setEnabled(false);
        templateEditText.setText(template.getContent());
        viewTemplateVariables.removeAllViews();
        variableBlocks.clear();
        // Copying the keys into a TreeSet shows the blocks in sorted key order rather than in the
        // map's own order.
        TreeSet<String> varGroups = new TreeSet<String>(template.getVars().keySet());
        for (Iterator<String> i = varGroups.iterator(); i.hasNext(); ) {
            String varGroup = i.next();
            CapsaTemplateVar ctv = template.getVars().get(varGroup);
            WizardTemplateVariableBlock wtvb = WizardTemplateVariableBlock.create(getActivity(), varGroup);
            wtvb.setTemplateVar(ctv);
            viewTemplateVariables.addView(wtvb.mainView);
            variableBlocks.add(wtvb);
        }
    }

    private ArrayList<String> extractVariables() {
        StringBuilder template = new StringBuilder();
        template.append(templateEditText.getText());
        // cleanTemplate is given the builder itself, and the text is written back from it
        // afterwards, so any change it makes to the template shows in the editor.
        ArrayList<String> vars = CapsaTemplate.cleanTemplate(template);
        templateEditText.setText(template);
        // Old blocks are discarded, so any values typed into them are lost each time the variables
        // are extracted again.
        viewTemplateVariables.removeAllViews();
        variableBlocks.clear();
        WizardTemplateVariableBlock wtvb;
        for (int i = 0; i < vars.size(); i++) {
            wtvb = WizardTemplateVariableBlock.create(getActivity(), vars.get(i));
            viewTemplateVariables.addView(wtvb.mainView);
            variableBlocks.add(wtvb);
        }
        return vars;
    }
}
