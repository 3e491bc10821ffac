/*
 * Template-variable row for date values. The text field cannot be focused, so the user cannot type
 * into it; a tap opens a DatePickerDialogFragment instead. The picker starts at the field's
 * current date if it parses as ISO 8601, otherwise at the current date. The dialog targets the
 * template fragment with the row's pos as request code.
 */
package com.ixrebex.capsaandroid.helpers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrebex.capsa.utils.ISO8601DateParser;
import com.ixrebex.capsaandroid.fragments.DatePickerDialogFragment;
import com.ixrebex.capsaandroid.lite.R;

import java.util.Calendar;

public class TemplateVarDateBlock extends TemplateVarBlock {
    private EditText varValue;

    private TemplateVarDateBlock(final Fragment templateFragment, String varName) {
        LayoutInflater mInflater = (LayoutInflater) templateFragment.getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent; the caller attaches mainView to its container.
        mainView = mInflater.inflate(R.layout.template_var_date_block, null);
        TextView textViewVarName = (TextView) mainView.findViewById(R.id.varName);
        textViewVarName.setText(varName);

        varValue = (EditText) mainView.findViewById(R.id.editTextVarValue);
        // we do not let it focusable, instead we open a new fragment to set our date
        varValue.setFocusable(false);

        varValue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String currentText = varValue.getText().toString();

                // The picker starts from the date already in the field when it parses as ISO 8601,
                // so reopening it keeps the previous choice.
                Calendar c = ISO8601DateParser.parse(currentText);

                // if the format is not accepted, we use current date
                if (c == null) {
                    c = Calendar.getInstance();
                }

                DatePickerDialogFragment newDialog = DatePickerDialogFragment.newInstance(c);
                // pos, set by TemplateVarBlock.generate, is the request code that tells the target
                // fragment which row the chosen date belongs to.
                newDialog.setTargetFragment(templateFragment, pos);

                newDialog.show(templateFragment.getActivity().getSupportFragmentManager(), "datePicker");
            }
        });
    }

    public static TemplateVarDateBlock create(Fragment templateFragment, String varName) {
        return new TemplateVarDateBlock(templateFragment, varName);
    }

    @Override
    public String getValue() {
        return varValue.getText().toString();
    }

    @Override
    public void setValue(String value) {
        this.varValue.setText(value);
    }
}
