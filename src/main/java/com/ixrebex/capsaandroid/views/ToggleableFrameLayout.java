/*
 * Shows and hides a FrameLayout panel with slide animations, tracking its intended state in the
 * visible flag. show and hide each post a ToggleFilterEvent on the app bus, tell the optional
 * ToggleCallback how long the animation will run, and start the slide. toggle picks one of the two
 * based on the flag. The flag changes as soon as an animation starts, but the GONE after hiding
 * waits until the animation ends.
 */
package com.ixrebex.capsaandroid.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.ixrebex.capsaandroid.AppCapsa;
import com.ixrebex.capsaandroid.events.ToggleFilterEvent;
import com.ixrebex.capsaandroid.lite.R;

public class ToggleableFrameLayout extends FrameLayout {
    private boolean visible = false;
    private ToggleCallback callback;

    public ToggleableFrameLayout(Context context) {
        super(context);
        initialize(null);
    }

    public ToggleableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public ToggleableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    private void initialize(AttributeSet attrs) {
        // INVISIBLE rather than GONE keeps the panel in layout so that it gets a size. Once it is
        // sized, onSizeChanged settles it to GONE while visible is false.
        setVisibility(INVISIBLE);
        visible = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any size change snaps the real visibility back to what the flag says, replacing the
        // initial INVISIBLE.
        if (visible)
            setVisibility(VISIBLE);
        else
            setVisibility(GONE);
    }

    public void hide(final Runnable runOnClose) {
        hide(runOnClose, true);
    }

    public void hide(final Runnable runOnClose, boolean fast) {
        // hide
        if (visible) {

            // fast gives 150 ms and otherwise 300 ms. The same value drives the event, the
            // callback and the slide, so all three stay in step.
            long duration = fast ? 150 : 300;

            // 1 = hide
            AppCapsa.getInstance().getBus().post(new ToggleFilterEvent(
                    1, duration
            ));

            if (callback != null)
                callback.onClose(duration);

            Animation hideFiltersAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
            hideFiltersAnim.setDuration(duration);
            hideFiltersAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE is set only here, so the panel stays drawn while it slides up.
                    // runOnClose runs after that, when the panel no longer takes up space.
                    ToggleableFrameLayout.this.setVisibility(GONE);
                    if (runOnClose != null)
                        runOnClose.run();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            this.startAnimation(hideFiltersAnim);

            // The flag is cleared before the animation ends, so a show called mid-slide is not
            // ignored.
            visible = false;
        }
    }

    public void show() {
        if (!visible) {
            // 0 = show
            AppCapsa.getInstance().getBus().post(new ToggleFilterEvent(
                    0, 300
            ));

            if (callback != null)
                callback.onOpen(300);

            // The panel is made VISIBLE before the animation starts; otherwise the slide-down
            // would play on a view that is not drawn.
            this.setVisibility(VISIBLE);
            Animation displayFiltersAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);
            displayFiltersAnim.setDuration(300);
            this.startAnimation(displayFiltersAnim);

            visible = true;
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setCallback(ToggleCallback toggleCallback) {
        callback = toggleCallback;
    }

    public void toggle() {
        // A toggle closes at the slower 300 ms, unlike the one-argument hide, which passes fast as
        // true.
        if (visible)
            hide(null, false);
        else
            show();
    }

    public interface ToggleCallback {
        void onOpen(long openDuration);
        void onClose(long closeDuration);
    }
}
