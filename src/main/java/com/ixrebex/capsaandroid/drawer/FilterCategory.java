/*
 * Builds a full-width horizontal row, one button height tall, with an SVG icon followed by a text
 * label. The constructor runs initialize once. The icon box is sized from the value Helper
 * returns, and both children get the same left margin and vertical centring so they line up in the
 * row.
 */
package com.ixrebex.capsaandroid.drawer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

public class FilterCategory extends LinearLayout
{
    private TextView label;

    public FilterCategory(Context context, int resSVG, String text)
    {
        super(context);
        initialize(resSVG, text);
    }

    private void initialize(int resSVG, String text)
    {
        setOrientation(LinearLayout.HORIZONTAL);
        ViewGroup.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.button_height));
        setLayoutParams(lParams);
        setPadding(0, 0, 0, 0);

        ImageView icon = new ImageView(getContext());
        // The returned size is used for both width and height, which gives a square icon box.
        int iconSize = Helper.getInstance().setSvgToImageView(getContext(), icon, resSVG, R.dimen.button_icon_size, true);
        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_spacing);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconParams);
        addView(icon);

        label = new TextView(getContext());
        label.setText(text);
        // Resolves the themed invertedColor attribute, and the first array entry is the colour
        // applied to the label below.
        int color[] = Helper.getInstance().getColorFromAttr(getContext(), new int[]{R.attr.invertedColor});
        LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                .LayoutParams.MATCH_PARENT);
        textParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_spacing);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        label.setLayoutParams(textParams);
        label.setGravity(Gravity.CENTER_VERTICAL);
        // The pixel unit is used because getDimension already returns pixels, so any other unit
        // would scale the size a second time.
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
        label.setTextColor(color[0]);
        label.setAlpha(0.87f);
        addView(label);
    }
}
