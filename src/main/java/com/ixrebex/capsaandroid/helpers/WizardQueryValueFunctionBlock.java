/*
 * Builds a value row that applies an aggregate function (SUM, AVG, MIN, MAX, FIRST or LAST) to one
 * value, producing a fragment such as " SUM(price)". Instances come only from create, because the
 * constructor is private. The spinner listener keeps the chosen function in selectedOperator. The
 * autocomplete box suggests the known variables and opens its list on touch. getQuerySectionString
 * checks the typed value against those variables to decide whether to quote it.
 */
package com.ixrebex.capsaandroid.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.ixrebex.capsa.types.KeyStringPair;
import com.ixrebex.capsaandroid.adapter.DoubleRowSpinnerAdapter;
import com.ixrebex.capsaandroid.fragments.WizardQueryValuePageFragment;
import com.ixrebex.capsaandroid.lite.R;

public class WizardQueryValueFunctionBlock extends WizardQueryValueBlock {
    String selectedOperator;
    AutoCompleteTextView valueTextView;

    /**
     * Declares its own availableVars, hiding the inherited field; the constructor sets both to the
     * same vars array.
     */
    String[] availableVars;

    public static WizardQueryValueFunctionBlock create(Context context, String[] vars, WizardQueryValuePageFragment holder)
    {
        return new WizardQueryValueFunctionBlock(context, vars, holder);
    }

    private WizardQueryValueFunctionBlock(Context context, String[] vars, WizardQueryValuePageFragment holder)
    {
        super(context, vars, holder);
        availableVars = vars;
        Spinner spinnerOperation = (Spinner)mainView.findViewById(R.id.spinnerOperation);
        KeyStringPair[] lstOperations = {
                new KeyStringPair("SUM", "The sum of all the values for a specified field"),
                new KeyStringPair("AVG", "The average of all the values of the field"),
                new KeyStringPair("MIN", "The lowest non-null value of a field"),
                new KeyStringPair("MAX", "The highest non-null value of a field"),
                new KeyStringPair("FIRST", "The first value it encounters"),
                new KeyStringPair("LAST", "The last value it encounters")
        };
        DoubleRowSpinnerAdapter operationAdapter = new DoubleRowSpinnerAdapter(context, lstOperations);
        spinnerOperation.setAdapter(operationAdapter);
        spinnerOperation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                selectedOperator = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clearing the operator makes getQuerySectionString return an empty string until a
                // function is chosen again.
                selectedOperator = "";
            }
        });


        ArrayAdapter  variableAdapter = new ArrayAdapter<String>(context, R.layout.item_dropdown_single, R.id.item, availableVars);
        valueTextView = (AutoCompleteTextView)mainView.findViewById(R.id.textViewFunctionValue);
        valueTextView.setAdapter(variableAdapter);
        valueTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Opens the suggestion list on every touch, even before anything is typed.
                // Returning false lets the box still handle the touch for focus and cursor
                // placement.
                valueTextView.showDropDown();
                return false;
            }
        });
    }

    @Override
    protected int getMainViewId() {
        return R.layout.wizard_query_value_function_block;
    }

    @Override
    public String getQuerySectionString() {
        String selectedValue  = valueTextView.getText().toString();
        // An empty function or empty value yields "", so no fragment is added for an unfinished
        // row.
        if (selectedOperator.equals("") || selectedValue.equals(""))
        {
            return "";
        }

        StringBuilder result = new StringBuilder();
        result.append(" ");
        result.append(selectedOperator);
        boolean isAVar = false;
        // Only an exact, case-sensitive match against the known variables counts. Example: with
        // vars {price, qty} and SUM, "price" gives " SUM(price)", but "Price" gives "
        // SUM(\"Price\")".
        for (int i = 0; i < availableVars.length; i++)
        {
            if (availableVars[i].equals(selectedValue)) {
                isAVar = true;
                break;
            }
        }
        result.append("(");
        if (isAVar)
        {
            result.append(selectedValue);

        }
        else
        {
            result.append("\"");
            result.append(selectedValue);
            result.append("\"");

        }
        result.append(")");
        return result.toString();
    }
}
