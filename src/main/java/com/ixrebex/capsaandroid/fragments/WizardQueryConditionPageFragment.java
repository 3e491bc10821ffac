/*
 * Builds the WHERE part of a query from a list of condition blocks that the user edits. onCreate
 * prepares prefixed variable names from the arguments, and setView wires the add buttons. Each add
 * path shows a chooser dialog, creates a comparison, property or tag block, appends it to both the
 * conditions list and the container view, then updates which add buttons are visible. The list and
 * the container children stay in the same order, and getQuerySectionString concatenates the blocks
 * in that order.
 */
package com.ixrebex.capsaandroid.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixrebex.capsa.query.match.BOOLEANOPERATOR;
import com.ixrebex.capsaandroid.helpers.WizardQueryConditionBlock;
import com.ixrebex.capsaandroid.helpers.WizardQueryConditionComparisonBlock;
import com.ixrebex.capsaandroid.helpers.WizardQueryConditionPropertyBlock;
import com.ixrebex.capsaandroid.helpers.WizardQueryConditionTagBlock;
import com.ixrebex.capsaandroid.interfaces.QueryConstructorSection;
import com.ixrebex.capsaandroid.lite.R;

import java.util.ArrayList;

public class WizardQueryConditionPageFragment extends Fragment implements QueryConstructorSection {
	
	/**
	 * Blocks in display order; getConditionPosition and onActivityResult both index into this
	 * list.
	 */
	ArrayList<WizardQueryConditionBlock> conditions;
	
	/**
	 * Holds only the passed variables with a "$" prefix, while availableVars also holds the local
	 * ones with a "&" prefix.
	 */
	String[] capsaVars;
	String[] availableVars;
	
	private LinearLayout viewConditionsView;
	Button buttonNewCondition;
	LinearLayout buttonGroupNewConditionBoolean;
	
    public static WizardQueryConditionPageFragment newInstance(String[] vars, String[] localVars) {
    	
    	WizardQueryConditionPageFragment fragment = new WizardQueryConditionPageFragment();
    	
        Bundle args = new Bundle();
        args.putStringArray("availablevars", vars);
        args.putStringArray("availablelocalvars", localVars);
    	fragment.setArguments(args);
    	
    	return fragment;
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        conditions = new ArrayList<WizardQueryConditionBlock>();
        
        Bundle args = getArguments();
        String[] vars = args.getStringArray("availablevars");
        String[] localVars = args.getStringArray("availablelocalvars");
        
        // Example: vars {"a"} and localVars {"b"} give capsaVars {"$a"} and availableVars {"$a",
        // "&b"}, with passed variables always before local ones.
        capsaVars = new String[vars.length];
        availableVars = new String[vars.length + localVars.length];
        
        // Add prefixes to the passed vars
        for (int i=0; i<vars.length; i++) {
        	capsaVars[i] = "$" + vars[i];
        	availableVars[i] = "$" + vars[i];
        }
        for (int i=vars.length; i<vars.length + localVars.length; i++) {
        	availableVars[i] = "&" + localVars[i-vars.length];
        }
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code holds the position of the condition to update
	    if (resultCode == 274590) {
	        
	    	int pos = requestCode;
	    	// Only a result carrying this exact code is handled, and a position outside the list
	    	// is ignored. A missing "dateTimeSet" extra sets the value to an empty string rather
	    	// than null.
	    	if (pos >= 0 && pos < conditions.size()) {
	    		String value = data.getStringExtra("dateTimeSet");
	    		if (value == null) {
	    			value = "";
	    		}
	        	conditions.get(requestCode).setValue(value);
	    	}
	    }
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate this data into the layout
		View view = inflater.inflate(R.layout.wizard_query_condition_page, container, false);
		
		setView(view);
		
		return view;
	}
	
	/**
	 * Returns -1 when the block is not in the list, as ArrayList.indexOf does.
	 */
	public int getConditionPosition(WizardQueryConditionBlock cond) {
		return conditions.indexOf(cond);
	}
	
	private void setView(View root) {
		viewConditionsView = (LinearLayout) root.findViewById(R.id.viewConditions);
		
		buttonNewCondition = (Button) root.findViewById(R.id.buttonNewCondition);
		// The plain add button passes no operator, and it is visible only while the list is empty,
		// so the first block added never carries AND or OR.
		buttonNewCondition.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCondition(null);
			}
		});
		
		buttonGroupNewConditionBoolean = (LinearLayout) root.findViewById(R.id.buttonGroupNewCondition);
		
		Button buttonOr = (Button) buttonGroupNewConditionBoolean.findViewById(R.id.buttonNewORBlock);
		buttonOr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCondition(BOOLEANOPERATOR.OR);
			}
		});
		
		Button buttonAnd = (Button) buttonGroupNewConditionBoolean.findViewById(R.id.buttonNewANDBlock);
		buttonAnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addCondition(BOOLEANOPERATOR.AND);
			}
		});
		
		// Starts with only the plain add button visible; setButtons swaps the two once a condition
		// exists.
		buttonGroupNewConditionBoolean.setVisibility(View.GONE);
		
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * The index of the chosen dialog item selects the block type: 0 comparison, 1 property, 2 tag.
	 * The operator given here is passed through to the new block.
	 */
	private void addCondition(final BOOLEANOPERATOR operator) {
		
		CharSequence[] items = {
				getActivity().getResources().getString(R.string.query_wizard_new_condition_variable_comparator),
				getActivity().getResources().getString(R.string.query_wizard_new_condition_property_comparator),
				getActivity().getResources().getString(R.string.query_wizard_new_condition_tag_comparator)
				};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    	builder.setTitle(R.string.query_wizard_new_condition_prompt);
    	builder.setItems(items, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int item) {
    	        switch (item) {
    	        	case 0:
    	        		addConditionComparator(operator);
    	        		break;
    	        	case 1:
    	        		addConditionProperty(operator);
    	        		break;
    	        	case 2:
    	        		addConditionTag(operator);
    	        		break;
    	        }
    	    }
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
	}
	
	public void addConditionComparator(BOOLEANOPERATOR operator) {
		WizardQueryConditionComparisonBlock comparison = new WizardQueryConditionComparisonBlock(this, availableVars, capsaVars, operator);
		conditions.add(comparison);
		viewConditionsView.addView(comparison.mainView);
		
		setButtons();
	}
	
	public void addConditionProperty(BOOLEANOPERATOR operator) {
		WizardQueryConditionPropertyBlock condition = new WizardQueryConditionPropertyBlock(getActivity(), availableVars, capsaVars, this, operator);
		conditions.add(condition);
		viewConditionsView.addView(condition.mainView);
		
		setButtons();
	}
	
	public void addConditionTag(BOOLEANOPERATOR operator) {
		WizardQueryConditionTagBlock condition = new WizardQueryConditionTagBlock(getActivity(), availableVars, capsaVars, this, operator);
		conditions.add(condition);
		viewConditionsView.addView(condition.mainView);
		
		setButtons();
	}
	
	/**
	 * Removes the block from both the view and the list. If blocks remain, the new first block's
	 * operator is cleared so it matches a block added to an empty list, and then the buttons are
	 * updated.
	 */
	public void removeCondition(WizardQueryConditionBlock condition) {
		viewConditionsView.removeView(condition.mainView);
		
		conditions.remove(condition);
		
		if (conditions.size() > 0) {
			conditions.get(0).setBooleanOperator(null);
		}
		
		setButtons();
	}
	
	/**
	 * Toggles only when the button that should now be hidden is currently shown, so repeated calls
	 * in the same state change nothing. isShown also requires every ancestor to be visible.
	 */
	private void setButtons() {
		if (conditions.size() == 0) {
			if (buttonGroupNewConditionBoolean.isShown()) {
				buttonGroupNewConditionBoolean.setVisibility(View.GONE);
				buttonNewCondition.setVisibility(View.VISIBLE);
			}
		}
		else {
			if (buttonNewCondition.isShown()) {
				buttonNewCondition.setVisibility(View.GONE);
				buttonGroupNewConditionBoolean.setVisibility(View.VISIBLE);				
			}
		}
	}
	
	// Builds the query section based on choices the user makes
	public String getQuerySectionString() {
		
		// Returns an empty string when there are no conditions. Otherwise it returns " WHERE"
		// followed directly by each block's own text in list order, with no separator added here.
		String section = "";
		
		if (conditions.size() > 0) {
			StringBuilder result = new StringBuilder();
			result.append(" WHERE");
			
			for (int i=0; i<conditions.size(); i++) {
				result.append(conditions.get(i).getQuerySectionString());
			}
			
			section = result.toString();
		}
		
		return section;
	}

}
