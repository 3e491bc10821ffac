/*
 * Builds a header bar that opens and closes a ToggleableFrameLayout, with a left icon, a label set
 * later through setLabel, and a right arrow icon. bindToggleableView wires the two views together:
 * it registers this bar as the panel's ToggleCallback and attaches a click listener that calls
 * toggle. The panel then reports each open or close, with its duration, through onOpen and
 * onClose. Those run the arrow rotation for the same length of time, so the arrow and the slide
 * finish together. All four constructors share initialize, so the bar can be created in code or
 * from XML.
 */
package com.ixrebex.capsaandroid.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;
import com.ixrebex.capsaandroid.helpers.Helper;
import com.ixrebex.capsaandroid.lite.R;

public class FilterToggleButton extends RelativeLayout implements
        ToggleableFrameLayout.ToggleCallback {

    private SVGImageView iconExpand;
    private TextView label;

    public FilterToggleButton(Context context) {
        super(context);
        initialize();
    }

    public FilterToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public FilterToggleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FilterToggleButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    private void initialize() {

        setPadding(0,0,0,0);
        setBackgroundColor(Helper.getInstance().getColorFromAttr(getContext(),
                new int[] { R.attr.drawerBackground })[0]);

        // Both icons come from theme attributes, so resources[0] is the ic_toc drawable and
        // resources[1] is the ic_expand_more arrow for the current theme.
        int[] resources = Helper.getInstance().getResIdFromAttr(getContext(),
                new int[] { R.attr.ic_toc, R.attr.ic_expand_more });

        // icon
        SVGImageView leftIcon = new SVGImageView(getContext());
        leftIcon.setImageResource(resources[0]);
        LayoutParams iconParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconParams.addRule(ALIGN_PARENT_LEFT, TRUE);
        // ALIGN_PARENT_START needs API 17, so older versions rely on ALIGN_PARENT_LEFT alone. The
        // right icon below follows the same rule with END and RIGHT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            iconParams.addRule(ALIGN_PARENT_START, TRUE);
        }
        iconParams.addRule(CENTER_VERTICAL, TRUE);
        iconParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_double_spacing);
        leftIcon.setLayoutParams(iconParams);
        leftIcon.setAlpha(0.54f);
        addView(leftIcon);

        int[] color = Helper.getInstance().getColorFromAttr(getContext(),
                new int[] { R.attr.invertedColor });

        // label
        label = new TextView(getContext());

        LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        // The label fills the bar and is vertically centred. The margin_drawer_content margin
        // pushes its text past the left icon it overlaps.
        textParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.margin_drawer_content);
        label.setLayoutParams(textParams);

        label.setGravity(Gravity.CENTER_VERTICAL);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_small));
        label.setTextColor(color[0]);
        label.setAlpha(0.87f);
        addView(label);

        // right icon
        iconExpand = new SVGImageView(getContext());
        iconExpand.setImageResource(resources[1]);
        LayoutParams iconExpandParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        iconExpandParams.addRule(ALIGN_PARENT_RIGHT, TRUE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            iconExpandParams.addRule(ALIGN_PARENT_END, TRUE);
        }
        iconExpandParams.addRule(CENTER_VERTICAL, TRUE);
        iconExpandParams.rightMargin = getResources().getDimensionPixelSize(R.dimen.margin_double_spacing);
        iconExpand.setLayoutParams(iconExpandParams);
        iconExpand.setAlpha(0.54f);
        addView(iconExpand);
    }

    public void setLabel(String text) {
        label.setText(text);
    }

    public void bindToggleableView(final ToggleableFrameLayout toggleView) {
        // The panel is first made INVISIBLE so it is still measured and laid out. The task queued
        // on the panel then sets it to GONE and only after that attaches the click listener, so
        // clicks start toggling only once that deferred step has run.
        toggleView.setVisibility(INVISIBLE);
        toggleView.post(new Runnable() {
            @Override
            public void run() {
                toggleView.setVisibility(GONE);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleView.toggle();
                    }
                });

            }
        });
        // The callback is registered immediately, so the arrow follows any show or hide, even one
        // that happens before the click listener exists.
        toggleView.setCallback(this);
    }

    @Override
    public void onOpen(long openDuration) {
        // rotate arrow
        Animation rotateIcon = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_down);
        // The rotation lasts as long as the panel's slide-down, which show always passes in as 300
        // ms.
        rotateIcon.setDuration(openDuration);
        iconExpand.startAnimation(rotateIcon);
    }

    @Override
    public void onClose(long closeDuration) {
        // rotate arrow
        Animation rotateIcon = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_up);
        // closeDuration is 150 or 300 ms depending on how hide was called. A click goes through
        // toggle, which uses 300.
        rotateIcon.setDuration(closeDuration);
        iconExpand.startAnimation(rotateIcon);
    }

}
