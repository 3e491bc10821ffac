/*
 * Builds one condition row of the query wizard that tests whether a chosen variable has a given
 * property, such as being a number or a date. The constructor fills two spinners: one with the
 * names in capsaVars, one with four fixed property entries. Their listeners copy each selection
 * into selectedVariable and property. getQuerySectionString later reads both fields, together with
 * the boolean link label, to emit a fragment of the form " [link] variable IS PROPERTY".
 */
package com.ixrebex.capsaandroid.helpers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrebex.capsa.query.match.BOOLEANOPERATOR;
import com.ixrebex.capsa.types.KeyStringPair;
import com.ixrebex.capsaandroid.adapter.DoubleRowSpinnerAdapter;
import com.ixrebex.capsaandroid.fragments.WizardQueryConditionPageFragment;
import com.ixrebex.capsaandroid.lite.R;

public class WizardQueryConditionPropertyBlock extends WizardQueryConditionBlock {
    String selectedVariable;
    String property;

    public WizardQueryConditionPropertyBlock(Context context, String[] totalVars, String[] capsaVars, WizardQueryConditionPageFragment holder, BOOLEANOPERATOR booleanOperator) {
        super(holder, totalVars, booleanOperator);
        // mainView is inherited and is used right after super(), so it must already be inflated by
        // then.
        Spinner spinnerVariable = (Spinner)mainView.findViewById(R.id.spinnerVariable);
        ArrayAdapter  variableAdapter = new ArrayAdapter<String>(context, R.layout.item_dropdown_single, R.id.item, capsaVars);
        spinnerVariable.setAdapter(variableAdapter);
        spinnerVariable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the plain variable name, since the adapter's items are the capsaVars
                // strings themselves.
                selectedVariable = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner spinnerProperty = (Spinner)mainView.findViewById(R.id.spinnerProperty);
        KeyStringPair[] lstMatchProperties = {
                new KeyStringPair("NULL", "Returns true if the value is not defined"),
                new KeyStringPair("TEXT", "Returns true if the value has text"),
                new KeyStringPair("NUMBER", "Returns true if the value contains a number"),
                new KeyStringPair("DATE", "Returns true if the value is a date")
        };
        DoubleRowSpinnerAdapter matchAdapter = new DoubleRowSpinnerAdapter(context, lstMatchProperties);
        spinnerProperty.setAdapter(matchAdapter);
        spinnerProperty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Items here are KeyStringPair objects, so the text stored is whatever their
                // toString gives; it is placed after "IS" exactly as stored.
                property = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    protected int getMainViewId() {
        // Layout resource for this block's view, holding spinnerVariable, spinnerProperty and
        // textViewBoolean.
        return R.layout.wizard_query_condition_property_block;
    }

    @Override
    public void setValue(String value) {

    }

    @Override
    public String getQuerySectionString() {
        StringBuilder result = new StringBuilder();
        result.append(" ");
        TextView booleanLink = (TextView)mainView.findViewById(R.id.textViewBoolean);
        // The link text is added only when the label is actually on screen, so a row without a
        // visible link starts with the variable. Example: a link showing "AND" gives " AND age IS
        // NUMBER", and a hidden link gives " age IS NUMBER".
        if (booleanLink.isShown())
        {
            result.append(booleanLink.getText());
            result.append(" ");
        }
        result.append(selectedVariable);
        result.append(" ");
        result.append("IS ");
        result.append(property);
        return result.toString();
    }
}
