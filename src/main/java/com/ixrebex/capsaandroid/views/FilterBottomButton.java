/*
 * Builds a clickable button whose icon and label sit side by side in a horizontal LinearLayout,
 * which is centred inside the RelativeLayout. The helper that loads the SVG returns the icon's
 * size, and that value sizes the icon's own layout box. The label takes its colour from the
 * invertedColor theme attribute. The only constructor takes a Context and two resource ids, so
 * this view is built in code rather than inflated from XML.
 */
package com.ixrebex.capsaandroid.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

public class FilterBottomButton extends RelativeLayout {
    private TextView label;

    public FilterBottomButton(Context context, int resSVG, int resString) {
        super(context);

        initialize(resSVG, getContext().getResources().getString(resString));
    }

    private void initialize(int resSVG, String text) {

        setBackgroundResource(R.drawable.selectable_background_capsa);
        setPadding(0,0,0,0);

        LinearLayout iconAndLabel = new LinearLayout(getContext());
        // WRAP_CONTENT together with CENTER_IN_PARENT keeps the icon and label as one block,
        // centred both ways whatever the button's size.
        RelativeLayout.LayoutParams ilParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ilParams.addRule(CENTER_IN_PARENT, TRUE);
        iconAndLabel.setOrientation(LinearLayout.HORIZONTAL);
        iconAndLabel.setLayoutParams(ilParams);

        // icon
        ImageView icon = new ImageView(getContext());
        // The helper is given the button_icon_size dimension id and returns a pixel size. That
        // size is used below as the icon's width and height.
        int iconSize = Helper.getInstance().setSvgToImageView(getContext(), icon, resSVG,
                R.dimen.button_icon_size, true);

        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        // The right margin spaces the label away from the icon, and CENTER_VERTICAL lines the icon
        // up with the label within the row.
        iconParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_spacing);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        icon.setLayoutParams(iconParams);
        iconAndLabel.addView(icon);

        // label
        label = new TextView(getContext());
        label.setText(text);

        int[] color = Helper.getInstance().getColorFromAttr(getContext(),
                new int[] { R.attr.invertedColor });

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        label.setLayoutParams(textParams);

        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
        label.setTextColor(color[0]);
        label.setAlpha(0.87f);
        iconAndLabel.addView(label);

        addView(iconAndLabel);
    }
}
