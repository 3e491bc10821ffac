package com.ixrebex.capsaandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixrebex.capsa.types.KeyStringPair;

/**
 * Spinner adapter for key/description pairs. The closed spinner shows the key; each drop-down row
 * shows the key with its description on a second line.
 *
 * Items stay the pairs themselves, in the array's order, and KeyStringPair.toString gives the
 * key, so parent.getItemAtPosition(pos).toString() in the callers yields the key ("=", "SUM",
 * "TEXT", ...).
 */
public class DoubleRowSpinnerAdapter extends ArrayAdapter<KeyStringPair> {

    private final LayoutInflater inflater;

    public DoubleRowSpinnerAdapter(Context context, KeyStringPair[] items) {
        // The framework row shows toString(), which is the key.
        super(context, android.R.layout.simple_spinner_item, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        KeyStringPair item = getItem(position);

        TextView keyView = (TextView) view.findViewById(android.R.id.text1);
        TextView descriptionView = (TextView) view.findViewById(android.R.id.text2);
        keyView.setText(item.getKey());
        descriptionView.setText(item.getValue());

        return view;
    }
}
