/*
 * Builds the SELECT part of a query from a list of value blocks that the user edits. onCreate
 * prepares the selectable variable names from the arguments, and the add button opens a chooser
 * that creates a function or variable block. Each block is added both to the container view and to
 * the values list, whose order getQuerySectionString follows. removeValue takes a block out of
 * both again.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrebex.capsaandroid.helpers.WizardQueryValueBlock;
import com.ixrebex.capsaandroid.helpers.WizardQueryValueFunctionBlock;
import com.ixrebex.capsaandroid.helpers.WizardQueryValueVariableBlock;
import com.ixrebex.capsaandroid.interfaces.QueryConstructorSection;
import com.ixrebex.capsaandroid.lite.R;

import java.util.ArrayList;

public class WizardQueryValuePageFragment extends Fragment implements QueryConstructorSection {
	
	ArrayList<WizardQueryValueBlock> values;
	
	String[] availableVars;
	
	private LinearLayout viewValuesView;
	
    public static WizardQueryValuePageFragment newInstance(String[] vars, String[] localVars) {
    	
    	WizardQueryValuePageFragment fragment = new WizardQueryValuePageFragment();
    	
        Bundle args = new Bundle();
        args.putStringArray("availablevars", vars);
        args.putStringArray("availablelocalvars", localVars);
    	fragment.setArguments(args);
    	
    	return fragment;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        values = new ArrayList<WizardQueryValueBlock>();
        
        Bundle args = getArguments();
        String[] vars = args.getStringArray("availablevars");
        String[] localVars = args.getStringArray("availablelocalvars");
        
        // Passed variables get a "$" prefix and local ones a "&" prefix, with passed variables
        // first: vars {"a"} and localVars {"b"} give {"$a", "&b"}.
        availableVars = new String[vars.length + localVars.length];
        
        // Add prefixes to the passed vars
        for (int i=0; i<vars.length; i++) {
        	availableVars[i] = "$" + vars[i];
        }
        for (int i=vars.length; i<vars.length + localVars.length; i++) {
        	availableVars[i] = "&" + localVars[i-vars.length];
        }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate this data into the layout
		View view = inflater.inflate(R.layout.wizard_query_value_page, container, false);
		
		viewValuesView = (LinearLayout) view.findViewById(R.id.viewValues);
		
		Button buttonNewValue = (Button) view.findViewById(R.id.buttonNewValue);
		buttonNewValue.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addValue();
			}
		});
				
		return view;
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Chooser item 0 creates a function block and item 1 a variable block. Dismissing the dialog
	 * without a choice adds nothing.
	 */
	public void addValue() {
		
		CharSequence[] items = {
				getActivity().getResources().getString(R.string.query_wizard_new_value_function),
				getActivity().getResources().getString(R.string.query_wizard_new_value_variable)
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(R.string.query_wizard_new_value_prompt);
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	        switch (item) {
    	        	case 0:
    	        		addValueFunctionBlock();
    	        		break;
    	        	case 1:
    	        		addValueVariableBlock();
    	        		break;
    	        }
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	private void addValueFunctionBlock() {
		// Each block receives the full prefixed variable list and this fragment. Its mainView goes
		// into the container before the block joins the list.
		WizardQueryValueFunctionBlock functionBlock = WizardQueryValueFunctionBlock.create(getActivity(), availableVars, this);
		viewValuesView.addView(functionBlock.mainView);
		values.add(functionBlock);
	}
	
	private void addValueVariableBlock() {
		WizardQueryValueVariableBlock variableBlock = WizardQueryValueVariableBlock.create(getActivity(), availableVars, this);
		viewValuesView.addView(variableBlock.mainView);
		values.add(variableBlock);
	}
	
	/**
	 * Removes both the block's view and its list entry. A block that is not in the list leaves the
	 * list unchanged.
	 */
	public void removeValue(WizardQueryValueBlock value) {
		viewValuesView.removeView(value.mainView);
		
		values.remove(value);		
	}
	
	// Builds the query section based on choices the user makes
	public String getQuerySectionString() {
		
		// Returns an empty string when there are no values. Otherwise it returns "SELECT" with
		// each block's text appended in list order; no spacing or separator is added here.
		StringBuilder result = new StringBuilder();
		
		if (values.size() > 0) {
			result.append("SELECT");
			
			for (int i=0; i<values.size(); i++) {
				result.append(values.get(i).getQuerySectionString());
			}
		}
		
		return result.toString();
	}

}
