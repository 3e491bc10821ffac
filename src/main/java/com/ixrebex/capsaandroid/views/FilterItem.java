/*
 * Builds a plain text row for a filter list: a full-width TextView as tall as button_height,
 * indented by margin_double_spacing and coloured from the invertedColor theme attribute.
 */
package com.ixrebex.capsaandroid.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

public class FilterItem extends TextView {

    public FilterItem(Context context, String text) {
        super(context);
        initialize(text);
    }

    private void initialize(String text) {

        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.button_height));
        setLayoutParams(lParams);

        int[] color = Helper.getInstance().getColorFromAttr(getContext(), new int[] {
                R.attr.invertedColor });

        // The size is read as whole pixels and applied in pixel units, so the dimension's density
        // scaling is already included.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(getResources().getDimensionPixelSize(R.dimen.margin_double_spacing),0,0,0);
        setText(text);
        setTextColor(color[0]);
        setAlpha(0.87f);
    }

}
