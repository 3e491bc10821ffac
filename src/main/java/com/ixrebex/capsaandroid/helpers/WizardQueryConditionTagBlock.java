/*
 * Builds one condition row of the query wizard that compares TAG with a value using one of seven
 * comparison operators picked from a spinner. The value is typed into an autocomplete box that
 * suggests the names in totalVars, and setValue can prefill it. The spinner listener keeps the
 * chosen operator in selectedMatch. getQuerySectionString joins the visible boolean link, "TAG",
 * the operator and the value into one query fragment, quoting the value unless Helper classes it
 * as a variable, number or date.
 */
package com.ixrebex.capsaandroid.helpers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrebex.capsa.query.match.BOOLEANOPERATOR;
import com.ixrebex.capsa.types.KeyStringPair;
import com.ixrebex.capsaandroid.adapter.DoubleRowSpinnerAdapter;
import com.ixrebex.capsaandroid.fragments.WizardQueryConditionPageFragment;
import com.ixrebex.capsaandroid.lite.R;

public class WizardQueryConditionTagBlock extends WizardQueryConditionBlock {
    String selectedMatch;
    AutoCompleteTextView valueTextView;

    public WizardQueryConditionTagBlock(Context context, String[] totalVars, String[] capsaVars, WizardQueryConditionPageFragment holder, BOOLEANOPERATOR booleanOperator) {
        super(holder, totalVars, booleanOperator);
        // The layout's comparator spinner doubles as the match selector; each entry pairs an
        // operator symbol with its description for the two-row adapter.
        Spinner spinnerMatch = (Spinner)mainView.findViewById(R.id.spinnerComparator);
        KeyStringPair[] lstMatchOperations = {
                new KeyStringPair("=", "Returns true if the values are equivalent"),
                new KeyStringPair(">", "Returns true if the first is larger than the second"),
                new KeyStringPair(">=", "Returns true if the first is larger than or equal to the second"),
                new KeyStringPair("<", "Returns true if the second value is larger than the first"),
                new KeyStringPair("<=", "Returns true if the second value is larger than or equal to the first"),
                new KeyStringPair("!=", "Returns true if the values are not equivalent"),
                new KeyStringPair("==", "Returns true if the values are the same")
        };
        DoubleRowSpinnerAdapter matchAdapter = new DoubleRowSpinnerAdapter(context, lstMatchOperations);
        spinnerMatch.setAdapter(matchAdapter);
        spinnerMatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Holds the toString of the chosen KeyStringPair, which becomes the operator text
                // in the fragment.
                selectedMatch = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Suggestions come from totalVars rather than capsaVars, so any known variable can be
        // offered as the right-hand value.
        ArrayAdapter variableAdapter = new ArrayAdapter<String>(context, R.layout.item_dropdown_single, R.id.item, totalVars);
        valueTextView = (AutoCompleteTextView)mainView.findViewById(R.id.textViewValue);
        valueTextView.setAdapter(variableAdapter);
    }

    @Override
    protected int getMainViewId() {
        return R.layout.wizard_query_condition_tag_block;
    }

    @Override
    public String getQuerySectionString() {
        StringBuilder result = new StringBuilder();
        result.append(" ");
        TextView booleanLink = (TextView)mainView.findViewById(R.id.textViewBoolean);
        // The link word is added only when its label is actually on screen, so a row whose link is
        // hidden starts directly with "TAG".
        if (booleanLink.isShown())
        {
            result.append(booleanLink.getText());
            result.append(" ");
        }
        result.append("TAG");
        result.append(" ");
        result.append(selectedMatch);
        result.append(" ");
        String value = valueTextView.getText().toString();
        // Values that Helper accepts as a variable, number or date go in bare, and anything else
        // is wrapped in double quotes. Example: if "5" counts as a number, operator ">" gives "
        // TAG > 5", while "red" with "=" gives " TAG = \"red\"".
        if (Helper.getInstance().isVariable(value) || Helper.getInstance().isNumber(value) || Helper.getInstance().isDate(value))
        {
            result.append(value);
        }
        else
        {
            result.append("\"");
            result.append(value);
            result.append("\"");
        }
        return result.toString();
    }

    @Override
    public void setValue(String value) {
        // Replaces the box text, which is exactly what getQuerySectionString reads next.
        valueTextView.setText(value);
    }
}
