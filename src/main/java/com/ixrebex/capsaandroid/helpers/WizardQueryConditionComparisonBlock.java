/*
 * Query-wizard condition row of the form variable, comparison operator, value. Two spinners store
 * the chosen variable and operator in fields through their listeners. A settings button offers to
 * insert either a variable name or a date picked with DatePickerDialogFragment into the value
 * field. getQuerySectionString joins the optional boolean operator, variable, operator and value
 * into one text fragment. The value is quoted unless it is a variable, number or date.
 */
package com.ixrebex.capsaandroid.helpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrebex.capsa.query.match.BOOLEANOPERATOR;
import com.ixrebex.capsa.types.KeyStringPair;
import com.ixrebex.capsa.utils.ISO8601DateParser;
import com.ixrebex.capsaandroid.adapter.DoubleRowSpinnerAdapter;
import com.ixrebex.capsaandroid.fragments.DatePickerDialogFragment;
import com.ixrebex.capsaandroid.fragments.WizardQueryConditionPageFragment;
import com.ixrebex.capsaandroid.lite.R;

import java.util.Calendar;

public class WizardQueryConditionComparisonBlock extends WizardQueryConditionBlock {
    /**
     * Selected spinner entries; both stay null until their spinner reports a selection.
     */
    String selectedVariable;
    String selectedMatch;
    EditText valueTextView;

    /**
     * totalVars go to the base class for the insert-variable dialog, while only capsaVars fill the
     * variable spinner.
     */
    public WizardQueryConditionComparisonBlock(WizardQueryConditionPageFragment fragment, String[] totalVars, String[] capsaVars, BOOLEANOPERATOR booleanOperator) {
        super(fragment, totalVars, booleanOperator);

        Spinner spinnerVariable = (Spinner) mainView.findViewById(R.id.spinnerVariable);

        // Creating adapter for spinner
        ArrayAdapter<String> variableAdapter = new ArrayAdapter<String>(mCallback.getActivity(), R.layout.item_dropdown_single, R.id.item, capsaVars);

        // attaching data adapter to spinner
        spinnerVariable.setAdapter(variableAdapter);

        spinnerVariable.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // On selecting a spinner item
                selectedVariable = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        Spinner spinnerMatch = (Spinner) mainView.findViewById(R.id.spinnerComparator);

        // Creating adapter for spinner
        KeyStringPair[] lstMatchOperations = {
                new KeyStringPair("=", "Returns true if the values are equivalent"),
                new KeyStringPair(">", "Returns true if the first is larger than the second"),
                new KeyStringPair(">=", "Returns true if the first is larger than or equal to the second"),
                new KeyStringPair("<", "Returns true if the second value is larger than the first"),
                new KeyStringPair("<=", "Returns true if the second value is larger than or equal to the first"),
                new KeyStringPair("!=", "Returns true if the values are not equivalent"),
                new KeyStringPair("==", "Returns true if the values are the same")
        };

        DoubleRowSpinnerAdapter matchAdapter = new DoubleRowSpinnerAdapter(mCallback.getActivity(), lstMatchOperations);

        spinnerMatch.setAdapter(matchAdapter);

        spinnerMatch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos,
                                       long id) {
                // On selecting a spinner item
                selectedMatch = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ImageView buttonOptions = (ImageView) this.mainView.findViewById(R.id.buttonOptions);

        int iconRes = Helper.getInstance().getResIdFromAttr(fragment.getActivity(),
                R.attr.ic_settings);
        Helper.getInstance().setSvgToImageView(fragment.getActivity(), buttonOptions, iconRes, R.dimen.button_icon_size, true);
        buttonOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInsertOptions();
            }
        });

        // Looked up after the spinners; showAvailableVars, insertDate, getQuerySectionString and
        // setValue all read or write this field.
        this.valueTextView = (EditText) mainView.findViewById(R.id.textViewValue);

    }


    private void showInsertOptions() {

        // The order of items sets the indexes handled below: 0 inserts a variable, 1 inserts a
        // date.
        final CharSequence[] items = {mCallback.getActivity().getString(R.string.insert_variable), mCallback.getActivity().getString(R.string.insert_date)};

        AlertDialog.Builder builder = new AlertDialog.Builder(mCallback.getActivity());
        builder.setTitle(R.string.insert_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        showAvailableVars();
                        break;
                    case 1:
                        insertDate();
                        break;
                }
            }
        });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void showAvailableVars() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mCallback.getActivity());

        builder.setTitle(R.string.insert_variable);
        builder.setItems(availableVars, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // The chosen name replaces the field's whole text rather than being inserted at
                // the cursor.
                valueTextView.setText(availableVars[item]);
            }
        });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * A date already in the field is reused as the picker's start when it parses; otherwise today
     * is used.
     */
    private void insertDate() {
        // we create or set today date
        Calendar date = ISO8601DateParser.parse(valueTextView.getText().toString());

        if (date == null) {
            date = Calendar.getInstance();
        }

        DatePickerDialogFragment dialog = DatePickerDialogFragment.newInstance(date);
        // The request code is this block's position from the fragment, so the picked date can be
        // routed back to this row.
        dialog.setTargetFragment(mCallback, mCallback.getConditionPosition(this));
        // Unlike the template date block, this uses the target fragment's own fragment manager.
        dialog.show(mCallback.getFragmentManager(), "datePicker");
    }

    @Override
    protected int getMainViewId() {
        return R.layout.wizard_query_condition_comparison_block;
    }

    /**
     * Builds the row's query text: for example, with the label showing "AND", variable "title",
     * operator "=" and value "foo", the result is " AND title = \"foo\"".
     */
    @Override
    public String getQuerySectionString() {
        StringBuilder result = new StringBuilder();

        result.append(" ");

        TextView booleanLink = (TextView) mainView.findViewById(R.id.textViewBoolean);

        // isShown is false when setBooleanOperator hid the label for a null operator, so that row
        // adds no operator.
        if (booleanLink.isShown()) {
            result.append(booleanLink.getText()).append(" ");
        }

        // A null field is appended by StringBuilder as the text "null".
        result.append(selectedVariable);

        result.append(" ");

        result.append(selectedMatch);

        result.append(" ");

        String value = valueTextView.getText().toString();

        // Variables, numbers and dates go in bare, so "42" stays 42 while "abc" becomes "abc" in
        // double quotes; the value is not escaped before quoting.
        if (Helper.getInstance().isVariable(value) || Helper.getInstance().isNumber(value) || Helper.getInstance().isDate(value)) {
            result.append(value);
        } else {
            result.append("\"").append(value).append("\"");
        }

        return result.toString();
    }


    @Override
    public void setValue(String value) {
        this.valueTextView.setText(value);
    }
}
