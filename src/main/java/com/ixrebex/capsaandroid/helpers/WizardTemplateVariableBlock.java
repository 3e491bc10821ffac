/*
 * Builds one row of the template wizard that defines a template variable: a group number label, a
 * name field and a type spinner offering TEXT, NUMBER and DATE. The spinner listener keeps the
 * chosen entry's text in varType. setTemplateVar loads an existing variable into the row by
 * matching its type key and name. getTemplateVar reads the row back, returning null unless the
 * type parses and the name is not blank.
 */
package com.ixrebex.capsaandroid.helpers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrebex.capsa.template.CapsaTemplateVar;
import com.ixrebex.capsa.template.TEMPLATEVARTYPE;
import com.ixrebex.capsa.types.KeyStringPair;
import com.ixrebex.capsaandroid.adapter.DoubleRowSpinnerAdapter;
import com.ixrebex.capsaandroid.lite.R;

public class WizardTemplateVariableBlock {
    public View mainView;
    private String groupNumber;
    private EditText varName;
    private String varType;
    KeyStringPair[] lstVarTypes;

    public static WizardTemplateVariableBlock create(Context context, String groupNumber)
    {
        return new WizardTemplateVariableBlock(context, groupNumber);
    }

    private WizardTemplateVariableBlock(Context context, String groupNumber)
    {
        this.groupNumber = groupNumber;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = inflater.inflate(R.layout.wizard_template_variable_block, null);
        TextView groupNumberTextView = (TextView) mainView.findViewById(R.id.textViewTemplateVarNumber);
        // groupNumber is shown as given and returned unchanged by getVarGroupNumber.
        groupNumberTextView.setText(this.groupNumber);

        varName = (EditText)  mainView.findViewById(R.id.textViewTemplateVarName);

        Spinner spinnerVarType = (Spinner)mainView.findViewById(R.id.spinnerTemplateVarType);
        // The spinner positions follow this array's order, which lets setTemplateVar use an index
        // here directly as a spinner position.
        lstVarTypes = new KeyStringPair[3];
        lstVarTypes[0] = new KeyStringPair(TEMPLATEVARTYPE.TEXT.toString(), context.getResources().getString(R.string.template_var_text));
        lstVarTypes[1] = new KeyStringPair(TEMPLATEVARTYPE.NUMBER.toString(), context.getResources().getString(R.string.template_var_number));
        lstVarTypes[2] = new KeyStringPair(TEMPLATEVARTYPE.DATE.toString(), context.getResources().getString(R.string.template_var_date));
        DoubleRowSpinnerAdapter varTypeAdapter = new DoubleRowSpinnerAdapter(context, lstVarTypes);
        spinnerVarType.setAdapter(varTypeAdapter);
        spinnerVarType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Stores the selected item's toString; getTemplateVar passes it to
                // TEMPLATEVARTYPE.fromString, and a null result there means the row yields no
                // variable.
                varType = parent.getItemAtPosition(pos).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // An empty type makes getTemplateVar return null until a type is picked.
                varType = "";
            }
        });
    }

    public void setTemplateVar(CapsaTemplateVar templateVar)
    {
        // This local hides the field of the same name; the field changes only through the spinner
        // listener once the selection moves.
        String varType = templateVar.getType().toString();
        Spinner spinnerVarType = (Spinner)mainView.findViewById(R.id.spinnerTemplateVarType);
        // Compares the type's text with each key. If none match, the spinner keeps its current
        // selection.
        for (int i = 0; i < lstVarTypes.length; i++)
        {
            String vt = lstVarTypes[i].getKey();
            if (vt.equals(varType))
            {
                spinnerVarType.setSelection(i);
                break;
            }
        }

        varName.setText(templateVar.getName());
    }

    public CapsaTemplateVar getTemplateVar()
    {
        CapsaTemplateVar var = null;
        // Either a type that fails to parse or a name that is blank after trimming gives null.
        // Example: NUMBER with "  total " gives a variable named "total", while a name of only
        // spaces gives null.
        TEMPLATEVARTYPE tvt = TEMPLATEVARTYPE.fromString(varType);
        if (tvt != null) {
            String theVarName = varName.getText().toString().trim();
            if (!theVarName.equals("")) {
                var = new CapsaTemplateVar(theVarName, tvt);
            }
        }
        return  var;
    }

    public String getVarGroupNumber()
    {
        return groupNumber;
    }
}
