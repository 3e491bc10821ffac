/*
 * Builds a value row that holds a single variable name or literal, typed into an autocomplete box
 * that suggests the given variables and opens its list on touch. Instances come only from create.
 * getQuerySectionString returns "" for an empty box. Otherwise it returns the text after a space:
 * bare if it exactly matches one of the variables, or in double quotes if not.
 */
package com.ixrebex.capsaandroid.helpers;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.ixrebex.capsaandroid.fragments.WizardQueryValuePageFragment;
import com.ixrebex.capsaandroid.lite.R;

public class WizardQueryValueVariableBlock extends WizardQueryValueBlock {
    AutoCompleteTextView valueTextView;

    /**
     * Hides the inherited availableVars; the constructor assigns both the same array.
     */
    String[] availableVars;

    public static WizardQueryValueVariableBlock create(Context context, String[] vars, WizardQueryValuePageFragment holder)
    {
        return new WizardQueryValueVariableBlock(context, vars, holder);
    }

    private WizardQueryValueVariableBlock(Context context, String[] vars, WizardQueryValuePageFragment holder)
    {
        super(context, vars, holder);
        availableVars = vars;
        ArrayAdapter variableAdapter = new ArrayAdapter<String>(context, R.layout.item_dropdown_single, R.id.item, availableVars);
        valueTextView = (AutoCompleteTextView)mainView.findViewById(R.id.textViewFunctionValue);
        valueTextView.setAdapter(variableAdapter);
        valueTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows every suggestion as soon as the box is touched. Returning false keeps
                // normal touch handling.
                valueTextView.showDropDown();
                return false;
            }
        });
    }

    @Override
    protected int getMainViewId() {
        return R.layout.wizard_query_value_variable_block;
    }

    @Override
    public String getQuerySectionString() {
        boolean isAVar = false;
        String selectedValue  = valueTextView.getText().toString();
        // An empty box produces no fragment at all, not even the leading space.
        if (selectedValue.equals(""))
        {
            return "";
        }

        StringBuilder result = new StringBuilder();
        // Exact, case-sensitive lookup decides quoting. Example: with vars {city}, "city" gives "
        // city" and "Paris" gives " \"Paris\"".
        for (int i = 0; i < availableVars.length; i++)
        {
            if (availableVars[i].equals(selectedValue)) {
                isAVar = true;
                break;
            }
        }
        result.append(" ");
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
        return result.toString();
    }
}
