/*
 * Provides a bar of equally wide icon-and-caption buttons pinned to the bottom, which slides in
 * from the right and out again. The visible flag, not the view's visibility, decides whether show
 * and hide do anything. setRevealButton wires two clicks: tapping the reveal button shrinks it
 * away and shows the panel, and tapping the panel grows the button back and hides the panel
 * quickly. Buttons are added one at a time with addButton and removed together with clearButtons.
 */
package com.ixrebex.capsaandroid.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVGImageView;
import com.ixrebex.capsaandroid.lite.R;

public class ActionPanelLayout extends RelativeLayout {

    /**
     * Logical state read by show, hide and onSizeChanged; it changes as soon as an animation
     * starts, not when it ends.
     */
    private boolean visible = false;
    private LinearLayout buttonsContainer;
    private int mWidth;
    private View revealButton;

    public ActionPanelLayout(Context context) {
        super(context);
        initialize();
    }

    public ActionPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public ActionPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionPanelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    //region Private Methods

    private void initialize() {
        // INVISIBLE keeps the panel in layout, so it is still measured and onSizeChanged then
        // makes it GONE while visible is false.
        setVisibility(INVISIBLE);
        visible = false;

        //ButtonsContainer
        buttonsContainer = new LinearLayout(getContext());
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pinned to the parent's bottom edge at full width, with a height that follows the
        // buttons.
        lParams.addRule(ALIGN_PARENT_BOTTOM,TRUE);
        buttonsContainer.setLayoutParams(lParams);
        buttonsContainer.setOrientation(LinearLayout.HORIZONTAL);
        buttonsContainer.setBackgroundColor(getResources().getColor(R.color.color_capsa));

        addView(buttonsContainer);
    }

    public void clearButtons() {
        // Removes every button; the container and its padding stay.
        buttonsContainer.removeAllViews();
    }

    public void addButton(int resIcon, int resCaption, View.OnClickListener clickListener) {
        View button = generateButton(resIcon, resCaption);
        // The listener goes on the outer layout that holds both the icon and the caption.
        button.setOnClickListener(clickListener);
        buttonsContainer.addView(button);
    }

    private View generateButton(int resIcon, int resCaption) {
        LinearLayout buttonLayout = new LinearLayout(getContext());
        // Zero width with weight 1 splits the bar's inner width equally: with three buttons each
        // gets a third.
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        lParams.weight = 1;
        buttonLayout.setLayoutParams(lParams);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setBackgroundResource(R.drawable.selectable_background_capsa);

        int paddingVert = getResources().getDimensionPixelSize(R.dimen.margin_spacing);
        int paddingHorz = getResources().getDimensionPixelSize(R.dimen.margin_half_spacing);
        // The padding is set on the shared container, not on this button, and is set to the same
        // values each time a button is made.
        buttonsContainer.setPadding(paddingHorz, paddingVert, paddingHorz, paddingVert);

        //Icon
        SVGImageView svg = new SVGImageView(getContext());
        svg.setImageResource(resIcon);

        //Icon Layout
        LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayout.gravity = Gravity.CENTER_HORIZONTAL;
        buttonLayout.addView(svg, iconLayout);

        //Caption
        TextView caption = new TextView(getContext());
        // The caption is held to one line and ends in an ellipsis when it is too long for the
        // button's share of the width.
        caption.setSingleLine();
        caption.setMaxLines(1);
        caption.setLines(1);
        caption.setText(resCaption);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        caption.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_micro));
        caption.setGravity(Gravity.CENTER_HORIZONTAL);
        caption.setTextColor(getResources().getColor(R.color.white));
        caption.setEllipsize(TextUtils.TruncateAt.END);

        // The caption reuses the icon's layout params, so it is also wrap-content and centered
        // horizontally.
        buttonLayout.addView(caption, iconLayout);
        return buttonLayout;
    }

    public void setRevealButton(final Context context, View view) {
        this.revealButton = view;
        // The reveal button becomes GONE only when its shrink animation ends, so it stays visible
        // while shrinking as the panel slides in.
        this.revealButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                Animation scaleAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_down);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) { }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // set visibility to GONE after animation
                        revealButton.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) { }
                });
                // start the animation
                revealButton.startAnimation(scaleAnimation);

                show();
            }
        });
        // This takes over the panel's own click listener, replacing any set earlier on this
        // layout.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reverse of the reveal click: the button is made VISIBLE before it grows, and the
                // panel hides at the fast 150 ms duration.
                Animation scaleInAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_up);

                // set visibility to VISIBLE before animation
                revealButton.setVisibility(View.VISIBLE);

                // start the animation
                revealButton.startAnimation(scaleInAnimation);

                hide(null, true);
            }
        });
    }

    //endregion

    //region Layout Methods

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        mWidth = width;

        // Re-applies the flag after each resize; with visible false the panel becomes GONE rather
        // than staying INVISIBLE.
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    //endregion

    //region Public Methods

    public void hide(final Runnable runOnClose, boolean fast) {
        // Does nothing when already hidden. The slide-out lasts 150 ms when fast and 200 ms
        // otherwise; the panel becomes GONE and runOnClose runs only when the animation ends.
        if (visible) {
            Animation hideFiltersAnim = AnimationUtils.loadAnimation(getContext(), R.anim.dissappear_to_right);
            hideFiltersAnim.setDuration(fast ? 150 : 200);
            hideFiltersAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) { //Do Nothing
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ActionPanelLayout.this.setVisibility(GONE);
                    if (runOnClose != null) {
                        runOnClose.run();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) { //Do Nothing
                }
            });
            startAnimation(hideFiltersAnim);
            // Cleared at once, before the animation ends, so a show call during the slide-out is
            // not blocked.
            visible = false;
        }
    }

    public void show() {
        if (!visible) {
            // Made VISIBLE before the slide-in so the animation is drawn.
            setVisibility(VISIBLE);

            Animation displayFiltersAnim = AnimationUtils.loadAnimation(getContext(), R.anim.appear_from_right);
            // A fixed 200 ms replaces whatever duration the animation resource sets.
            displayFiltersAnim.setDuration(200);
            startAnimation(displayFiltersAnim);
            visible = true;
        }
    }

    //endregion
}
