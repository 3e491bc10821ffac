/*
 * Template-variable row for free text. It inflates its own layout, shows the variable name in a
 * label, and reads and writes the value through the row's EditText. create takes the activity from
 * the template fragment, so the fragment must be attached when create is called.
 */
package com.ixrebex.capsaandroid.helpers;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrebex.capsaandroid.lite.R;

public class TemplateVarTextBlock extends TemplateVarBlock {
    private EditText varValue;

    public static TemplateVarTextBlock create(Fragment templateFragment, String varName) {
        return new TemplateVarTextBlock(templateFragment.getActivity(), varName);
    }

    private TemplateVarTextBlock(Activity context, String varName) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent; the caller adds mainView to its container.
        mainView = mInflater.inflate(R.layout.template_var_text_block, null);
        TextView textViewVarName = (TextView) mainView.findViewById(R.id.varName);
        textViewVarName.setText(varName);
        varValue = (EditText) mainView.findViewById(R.id.editTextVarValue);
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
