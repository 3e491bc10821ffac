/*
 * Places one child view in a chosen corner and lets the user drag it around the container with a
 * finger. setViewToDrag attaches a touch listener and a corner code; the next size change posts a
 * placement that turns the corner into left and top margins and clears the code. While dragging,
 * the real view is hidden and a bitmap snapshot of it moves and is drawn over the children in
 * dispatchDraw. On release the view either receives a click, if the finger barely moved, or takes
 * margins for the drop point, kept inside the container's padding. The dragged view must use
 * RelativeLayout params, as every step casts to them.
 */
package com.ixrebex.capsaandroid.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class DragContainer extends RelativeLayout {

    /**
     * Snapshot drawn in place of the dragged view; set on touch down and cleared on release or
     * cancel.
     */
    private Drawable mHoverView;
    /**
     * Snapshot bounds in this container's coordinates, shifted by each move.
     */
    private Rect mHoverViewCurrentBounds;
    private Rect mHoverViewOriginalBounds;

    public DragContainer(Context context) {
        super(context);
    }

    public DragContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragContainer(Context context, AttributeSet attrs,
                         int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DragContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    //region Public Methods

    private int viewStartPosition = -1;

    private View viewToDrag;

    public void setViewToDrag(View view, int positionToSet/* 0 - left top; 1 - right top; 2 - right bottom; 3 - left bottom */) {

        if (viewToDrag != null) {
            // Only one view can be set, because the touch listener and the placement state are
            // shared.
            throw new IllegalStateException("View has already been defined");
        }

        this.viewStartPosition = positionToSet;
        viewToDrag = view;

        viewToDrag.setOnTouchListener(new MyTouchListener());
    }

    //endregion

    //region onSizeChanged

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (viewStartPosition >= 0) {
            // Posted rather than run here, so the margins change after this size change instead of
            // in the middle of it.
            viewToDrag.post(placeViewAtStartPosition);
        }
    }

    private Runnable placeViewAtStartPosition = new Runnable() {
        @Override
        public void run() {
            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) viewToDrag.getLayoutParams();
            // Rules are reset so that only left and top alignment remain and the margins alone set
            // the position; the start and end rules exist only from API 17.
            lParams.addRule(ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lParams.addRule(ALIGN_PARENT_RIGHT, 0);
            lParams.addRule(ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            lParams.addRule(ALIGN_PARENT_BOTTOM, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lParams.addRule(ALIGN_PARENT_START, RelativeLayout.TRUE);
                lParams.addRule(ALIGN_PARENT_END, 0);
            }

            int leftMargin = 0;
            int topMargin = 0;
            // 16 dp in pixels: at density 2 it is 32 pixels.
            final int startingMargin = (int) (16 * getResources().getDisplayMetrics().density);

            // A code outside 0 to 3 leaves both margins at 0, which puts the view at the
            // container's top left with no inset.
            switch (viewStartPosition) {
                case 0: // Left Top
                    leftMargin = startingMargin + getPaddingLeft();
                    topMargin = startingMargin + getPaddingTop();
                    break;
                case 1: // Right Top
                    // The left margin that puts the view's right edge 16 dp inside the right
                    // padding: with width 1080, no padding, a 112-pixel view and density 2, it is
                    // 1080 - 32 - 0 - 112 = 936.
                    leftMargin = getWidth() - startingMargin - getPaddingRight() - viewToDrag.getWidth();
                    topMargin = startingMargin + getPaddingTop();
                    break;
                case 2: // Right Bottom
                    leftMargin = getWidth() - startingMargin - getPaddingRight() - viewToDrag.getWidth();
                    topMargin = getHeight() - startingMargin - getPaddingBottom() - viewToDrag.getHeight();
                    break;
                case 3: // Left Bottom
                    leftMargin = startingMargin + getPaddingLeft();
                    topMargin = getHeight() - startingMargin - getPaddingBottom() - viewToDrag.getHeight();
                    break;
            }

            lParams.setMargins(leftMargin, topMargin, 0, 0);
            viewToDrag.setLayoutParams(lParams);
            DragContainer.this.invalidate();

            // Cleared so that later size changes leave the view where it is.
            viewStartPosition = -1;
        }
    };

    //endregion

    //region OnDraw

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the snapshot appears on top of them.
        super.dispatchDraw(canvas);

        if (mHoverView != null) {
            mHoverView.draw(canvas);
        }
    }

    //endregion

    //region onTouch

    private final class MyTouchListener implements OnTouchListener {

        /**
         * Total travel, in pixels, at or below which a release counts as a click: 8 dp, or 16
         * pixels at density 2.
         */
        private final int moveThreshold = (int) (8 * getResources().getDisplayMetrics().density);
        /**
         * Horizontal plus vertical travel since touch down; back-and-forth motion still adds up.
         */
        private int moved;

        private int mLastPosX;
        private int mLastPosY;
        private int mOffsetX;
        private int mOffsetY;
        private int viewWidth;
        private int viewHeight;

        public boolean onTouch(View view, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    moved = 0;
                    // The snapshot is taken before the view is hidden, so it captures the view as
                    // shown.
                    mHoverView = getAndAddHoverView(view);
                    view.setVisibility(View.INVISIBLE);
                    // Keeps ancestors from intercepting the rest of this gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    mLastPosX = X;
                    mLastPosY = Y;
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                    // Offset of the finger from the view's margins, so the drop keeps the same
                    // grab point: raw X 300 on a view with left margin 100 gives 200, and
                    // releasing at raw X 500 gives margin 300.
                    mOffsetX = X - lParams.leftMargin;
                    mOffsetY = Y - lParams.topMargin;

                    viewWidth = view.getWidth();
                    viewHeight = view.getHeight();

                    //Invalidate view
                    DragContainer.this.invalidate();
                    break;

                case MotionEvent.ACTION_UP:
                    // A small total travel counts as a tap and is passed on as a click; the view
                    // keeps its position.
                    if (moved <= moveThreshold) {
                        view.performClick();
                    } else {
                        // Set view on it's final position
                        setParamsWithinBounds(view, X - mOffsetX, Y - mOffsetY, viewWidth, viewHeight);
                    }

                    // Clear Hover View
                    mHoverView = null;
                    view.setVisibility(View.VISIBLE);

                    //Invalidate view
                    DragContainer.this.invalidate();
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // A gesture the system cancels neither clicks nor moves the view; the snapshot
                    // is cleared and the view shown again, as on release.
                    mHoverView = null;
                    view.setVisibility(View.VISIBLE);
                    DragContainer.this.invalidate();
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Adds this step's distance: moving 10 pixels right and 4 down adds 14, still
                    // under a 16-pixel threshold.
                    moved += Math.abs(X - mLastPosX) + Math.abs(Y - mLastPosY);
                    // The snapshot follows the finger by the raw-coordinate change, using the
                    // bounds set on ACTION_DOWN; the real view's params stay untouched until
                    // release.
                    mHoverViewCurrentBounds.offset(X - mLastPosX, Y - mLastPosY);
                    mHoverView.setBounds(mHoverViewCurrentBounds);

                    DragContainer.this.invalidate();
                    mLastPosX = X;
                    mLastPosY = Y;

                    break;
            }
            // Every event is consumed, including the ignored second-finger events.
            return true;
        }
    }

    //endregion

    private void setParamsWithinBounds(View view, int XPos, int YPos, int viewWidth, int viewHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();

        // Clamps the drop inside the padded area; the upper bound is applied first, so the left
        // padding wins when the view is wider than the space. With width 1080, no padding and a
        // 112-pixel view, X 1000 becomes 968 and X -20 becomes 0.
        XPos = Math.min(XPos, getWidth() - getPaddingRight() - viewWidth);
        XPos = Math.max(getPaddingLeft(), XPos);

        YPos = Math.min(YPos, getHeight() - getPaddingBottom() - viewHeight);
        YPos = Math.max(getPaddingTop(), YPos);

        layoutParams.setMargins(XPos, YPos, 0, 0);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Creates a copy of given view and captures its current state. It will be
     * added as a hover Drawable over the DragContainer's Canvas
     *
     * @param v user selected view to drag.
     */
    private BitmapDrawable getAndAddHoverView(View v) {
        int w = v.getWidth();
        int h = v.getHeight();
        int top = v.getTop();
        int left = v.getLeft();

        Bitmap b = getBitmapFromView(v);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), b);

        // Bounds come from the view's position within this container, which matches the canvas
        // that dispatchDraw draws on.
        mHoverViewCurrentBounds = new Rect(left, top, left + w, top + h);
        mHoverViewOriginalBounds = new Rect(mHoverViewCurrentBounds);

        drawable.setBounds(mHoverViewCurrentBounds);

        return drawable;
    }

    /**
     * Returns a bitmap showing a screenshot of the view passed in.
     */

    private Bitmap getBitmapFromView(View v) {
        // createBitmap throws for a zero width or height, so the view must already be laid out.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);

        return bitmap;
    }
}
