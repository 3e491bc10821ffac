/*
 * Dialog listing the template names held by the host activity's capsaHolderController, with an
 * entry for creating a new template. Tapping a name opens a second dialog offering edit or delete.
 * Edit and create both open CapsaTemplateWizardDialogFragment, delete goes to the controller, and
 * each of these paths then dismisses the list. The host must be a BaseCapsaActivity, because
 * prepareView and the template actions cast getActivity() to it.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixrebex.capsaandroid.abstracts.BaseCapsaActivity;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

import java.io.InvalidClassException;

/**
 * This dialog fragment shows a list of templates.
 */
public class CapsaTemplateListDialogFragment extends DialogFragment {

    /**
     * Creates a new instance of the fragment.
     *
     * @return The new instance;
     */
    public static CapsaTemplateListDialogFragment newInstance() {
        // Arguments are an empty Bundle, since the list is read from the activity when the dialog
        // is built and is not passed in.
        CapsaTemplateListDialogFragment f = new CapsaTemplateListDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The exception is built only to print its stack trace and is not thrown, so onAttach
        // completes either way.
        if (!(activity instanceof BaseCapsaActivity)) {
            new InvalidClassException("The parent activity should be BaseCapsaActivity and should have a valid capsaHolderController").printStackTrace();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_template_list, null);
        prepareView(view);
        // With a null handler, the Accept button only closes the dialog.
        builder.setTitle(R.string.templates)
                .setView(view)
                .setPositiveButton(R.string.accept, null);

        final Dialog thisDialog = builder.create();
        // Don't allow to close by touching outside the dialog
        thisDialog.setCancelable(false);
        // Together with setCancelable(false), which also blocks the back key, this means the
        // dialog closes only through its button or the actions below.
        thisDialog.setCanceledOnTouchOutside(false);
        return thisDialog;
    }

    public View prepareView(View v) {
        ListView listTemplates = (ListView) v.findViewById(R.id.listTemplates);
        // Names are read fresh each time the view is prepared; the click handler indexes this same
        // array.
        final String[] templates = ((BaseCapsaActivity) getActivity()).getCapsaHolderController().getCapsaProperties().getTemplateList();
        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, templates);
        listTemplates.setAdapter(adapter);
        listTemplates.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                // pos indexes the same array handed to the adapter, so it maps directly to the
                // tapped name.
                templateSelect(templates[pos]);
            }
        });

        ImageView iconNewTemplate = (ImageView) v.findViewById(R.id.iconic_new_template);
        int iconRes = Helper.getInstance().getResIdFromAttr(getActivity(), R.attr.ic_add);
        Helper.getInstance().setSvgToImageView(getActivity(), iconNewTemplate, iconRes, R.dimen.button_icon_size, true);

        View newTemplateView = v.findViewById(R.id.textView_create_new_template);
        newTemplateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wizard is shown through the activity's fragment manager before this list is
                // dismissed, so it does not depend on this fragment staying open.
                createNewTemplate();
                dismiss();
            }
        });
        return v;
    }

    private void templateSelect(final String templateName) {
        // Item order matters: index 0 is edit and index 1 is delete, which matches the switch
        // below.
        final CharSequence[] items = {getActivity().getResources().getString(R.string.edit_template), getActivity().getResources().getString(R.string.delete_template)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.query_wizard_new_value_prompt);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        editTemplate(templateName);
                        dismiss();
                        break;
                    case 1:
                        deleteTemplate(templateName);
                        dismiss();
                        break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void editTemplate(String templateName) {
        CapsaTemplateWizardDialogFragment ctwdf = CapsaTemplateWizardDialogFragment.newInstance();
        // The wizard receives the existing template before show, so it opens prefilled with its
        // name field locked.
        ctwdf.setTemplate(((BaseCapsaActivity) getActivity()).getCapsaHolderController().getCapsaProperties().getTemplate(templateName));
        ctwdf.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    private void deleteTemplate(String templateName) {
        // The confirmation toast appears only when the controller reports success, and a false
        // result shows nothing.
        if (((BaseCapsaActivity) getActivity()).getCapsaHolderController().deleteTemplate(templateName)) {
            Helper.getInstance().showConfirmToast(getActivity(), R.string.template_deleted);
        }
    }

    private void createNewTemplate() {
        CapsaTemplateWizardDialogFragment ctwdf = CapsaTemplateWizardDialogFragment.newInstance();
        ctwdf.show(getActivity().getSupportFragmentManager(), "dialog");
    }
}
