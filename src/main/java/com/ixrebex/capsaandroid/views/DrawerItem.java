/*
 * Builds a fixed-height row for a navigation drawer, with an SVG icon pinned to the left and a
 * text label filling the row. Both constructors lead into initialize, and the first one resolves
 * the label from a string resource before doing so. The label is kept in a field so that setText
 * and setSelected can change it after construction.
 */
package com.ixrebex.capsaandroid.views;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

public class DrawerItem extends RelativeLayout {

    private TextView label;


    public DrawerItem(Context context, int resSVG, int resString) {
        super(context);

        initialize(resSVG, getContext().getResources().getString(resString));
    }

    public DrawerItem(Context context, int resSVG, String text) {
        super(context);

        initialize(resSVG, text);
    }

    private void initialize(int resSVG, String text) {

        // The row takes the parent's full width and gets its height from the button_height
        // dimension. LayoutParams here is RelativeLayout's nested class, inherited through
        // extends.
        ViewGroup.LayoutParams lParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.button_height));
        setLayoutParams(lParams);

        setBackgroundResource(R.drawable.selectable_background_capsa);
        setPadding(0,0,0,0);

        int iconSize = getResources().getDimensionPixelSize(R.dimen.button_icon_size);

        // icon
        ImageView icon = new ImageView(getContext());
        Helper.getInstance().setSvgToImageView(getContext(), icon, resSVG, iconSize, iconSize);

        LayoutParams iconParams = new LayoutParams(iconSize, iconSize);
        iconParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        // ALIGN_PARENT_START only exists from API 17. On those versions it is added on top of
        // ALIGN_PARENT_LEFT so the icon stays at the leading edge in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            iconParams.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
        }
        iconParams.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);
        iconParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_double_spacing);
        icon.setLayoutParams(iconParams);
        icon.setAlpha(0.54f);
        addView(icon);

        // label
        label = new TextView(getContext());
        label.setText(text);
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
        label.setTypeface(font);

        int[] color = Helper.getInstance().getColorFromAttr(getContext(),
                new int[] { R.attr.invertedColor });

        // The label spans the whole row and overlaps the icon in the RelativeLayout. Its
        // margin_drawer_content left margin is what keeps the text clear of the icon, and
        // CENTER_VERTICAL gravity centres the text within the row's height.
        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_drawer_content);
        label.setLayoutParams(textParams);

        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
        // Only index 0 is read, which matches the single invertedColor attribute requested above.
        label.setTextColor(color[0]);
        label.setAlpha(0.87f);
        addView(label);
    }

    public void setText(CharSequence text) {
        label.setText(text);
    }

    @Override
    public void setSelected(boolean selected) {
        // Either branch replaces the Roboto-Medium asset typeface set in initialize with a system
        // default, so after the first call that font is not shown again.
        if (selected)
            label.setTypeface(Typeface.DEFAULT_BOLD);
        else
            label.setTypeface(Typeface.DEFAULT);
    }
}
