/*
 * Shows a read-only list of variable names beside their text values. The static factory flattens a
 * map into two parallel string arrays stored in the fragment arguments. onCreateView reads them
 * back and hands them to a private adapter, which pairs them by index into one row per variable.
 */
package com.ixrebex.capsaandroid.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrebex.capsa.query.value.CapsaVariable;
import com.ixrebex.capsaandroid.lite.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VariablesListFragment extends Fragment {
	
	private ListView variablesList;
	private String[] varNames;
	private String[] varValues;

	/**
	 * Walks the key set once, filling keys and values at the same index, so both arrays follow the
	 * map's own iteration order. An empty map gives two empty arrays and an empty list.
	 */
	public static VariablesListFragment initialize(Map<String, CapsaVariable> vars) {
		VariablesListFragment fragment = new VariablesListFragment();
		
		String[] keys = new String[vars.size()];
		String[] values = new String[vars.size()];
		
		int i = 0;
		for (String key : vars.keySet()) {
			keys[i] = key;
			// Only the variable's display text is kept, because the bundle holds the values as a
			// plain string array.
			values[i] = vars.get(key).getValueText();
			i++;
		}
		
		Bundle args = new Bundle();
		args.putStringArray("varNames", keys);
		args.putStringArray("varValues", values);
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		View mainView = inflater.inflate(R.layout.fragment_note_variables_list,
				null);
		
		Bundle bundle = getArguments();
		varNames = bundle.getStringArray("varNames");
		varValues = bundle.getStringArray("varValues");
		
		variablesList = (ListView) mainView.findViewById(R.id.variables_list_view);
		
		VariablesAdapter varsAdapter = new VariablesAdapter(getActivity(), varNames, varValues);
		
		variablesList.setAdapter(varsAdapter);
		
		return mainView;

	}
	
	private static class VariablesAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private List<String[]> items;

		/**
		 * Zips the two arrays into name/value pairs. The loop runs over the length of vNames, so
		 * vValues must be at least as long, which initialize ensures by sizing both arrays from
		 * the map.
		 */
		public VariablesAdapter(Context context, String[] vNames, String[] vValues) {
		     mInflater = LayoutInflater.from(context);
		     items = new ArrayList<String[]>();
		     
		     for (int i=0; i<vNames.length; i++) {
		    	 items.add(new String[] { vNames[i], vValues[i]});
		     }
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the list hands one back and inflates a new row only otherwise.
		 * Element 0 of the pair is shown as the name and element 1 as the value.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.row_notes_variables_list, null);
			}
			
			String[] row = items.get(position);
			
			final TextView varName = (TextView) convertView.findViewById(R.id.varName);
			varName.setText(row[0]);
			
			final TextView varValue = (TextView) convertView.findViewById(R.id.varValue);
			varValue.setText(row[1]);
			
			return convertView;
		}
	}

}
