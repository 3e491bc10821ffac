package com.ixrebex.capsaandroid.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs for a ViewPager, one per page, labelled with the adapter's page titles. The
 * selected tab is underlined by an indicator that follows the pager while it scrolls, and tabs
 * are separated by short vertical dividers; both colours come from the TabColorizer. Tapping a
 * tab shows its page.
 *
 * The pager's page changes are also forwarded to the listener given to setOnPageChangeListener.
 * The tabs are drawn in white text, for use on a coloured toolbar.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours for the tab at a position: the indicator under it while it is selected, and the
     * divider on its right.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private static final int TAB_PADDING_DIPS = 16;
    private static final int TAB_TEXT_SIZE_SP = 14;
    // Distance kept between the left edge and a selected tab when the row has to scroll.
    private static final int TITLE_OFFSET_DIPS = 24;

    private final TabStrip tabStrip;
    private final int titleOffset;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final ViewPager.OnPageChangeListener pagerListener = new PagerListener();
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public SlidingTabLayout(Context context) {
        super(context);

        setHorizontalScrollBarEnabled(false);
        // Lets the tab row take the whole height given to this view.
        setFillViewport(true);

        titleOffset = dipsToPixels(TITLE_OFFSET_DIPS);

        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setTabColorizer(tabColorizer);
    }

    /**
     * The listener receives every page change of the pager set with setViewPager, after the tabs
     * have been updated.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's current adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }
        tabStrip.removeAllViews();

        viewPager = pager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pagerListener);
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }

        OnClickListener tabClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = tabStrip.indexOfChild(v);
                if (index >= 0 && viewPager != null) {
                    viewPager.setCurrentItem(index);
                }
            }
        };

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabView = createTabView(getContext());
            tabView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }

        tabStrip.setSelection(viewPager.getCurrentItem(), 0f);
    }

    private TextView createTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_TEXT_SIZE_SP);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setAllCaps(true);
        textView.setTextColor(Color.WHITE);

        // Touch feedback from the theme, when it has one.
        TypedValue outValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
                && outValue.resourceId != 0) {
            textView.setBackgroundResource(outValue.resourceId);
        }

        int padding = dipsToPixels(TAB_PADDING_DIPS);
        textView.setPadding(padding, 0, padding, 0);

        return textView;
    }

    /**
     * Scrolls the row so that the tab at position, moved right by positionOffset pixels, is in
     * view. While the row fits in this view there is nothing to scroll.
     */
    private void scrollToTab(int position, int positionOffset) {
        View selectedTab = tabStrip.getChildAt(position);
        if (selectedTab == null) {
            return;
        }

        int targetScrollX = selectedTab.getLeft() + positionOffset;
        if (position > 0 || positionOffset > 0) {
            targetScrollX -= titleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private int dipsToPixels(int dips) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dips,
                getResources().getDisplayMetrics());
    }

    private class PagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.setSelection(position, positionOffset);

                View tab = tabStrip.getChildAt(position);
                scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager scrolls, onPageScrolled already moves the indicator.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE
                    && position >= 0 && position < tabStrip.getChildCount()) {
                tabStrip.setSelection(position, 0f);
                scrollToTab(position, 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /**
     * The row of tab views. It draws the dividers between tabs and the selection indicator along
     * its bottom edge.
     */
    private static class TabStrip extends LinearLayout {

        private static final int INDICATOR_THICKNESS_DIPS = 3;
        private static final int DIVIDER_THICKNESS_DIPS = 1;
        // Dividers take the middle half of the height.
        private static final float DIVIDER_HEIGHT = 0.5f;

        private final int indicatorThickness;
        private final Paint indicatorPaint = new Paint();
        private final Paint dividerPaint = new Paint();

        private int selectedPosition;
        private float selectionOffset;

        // Used until setCustomTabColorizer is called.
        private TabColorizer tabColorizer = new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return Color.WHITE;
            }

            @Override
            public int getDividerColor(int position) {
                return 0x40FFFFFF;
            }
        };

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);

            float density = getResources().getDisplayMetrics().density;
            indicatorThickness = (int) (INDICATOR_THICKNESS_DIPS * density);
            dividerPaint.setStrokeWidth(Math.max(1, (int) (DIVIDER_THICKNESS_DIPS * density)));
        }

        void setTabColorizer(TabColorizer colorizer) {
            if (colorizer != null) {
                tabColorizer = colorizer;
            }
            invalidate();
        }

        /**
         * position is the page shown on the left while scrolling; offset (0 to 1) is how far the
         * next page has come in.
         */
        void setSelection(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            int childCount = getChildCount();
            if (childCount == 0) {
                return;
            }
            int height = getHeight();

            // Dividers after every tab but the last.
            int dividerHeight = (int) (height * DIVIDER_HEIGHT);
            int dividerTop = (height - dividerHeight) / 2;
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                dividerPaint.setColor(tabColorizer.getDividerColor(i));
                canvas.drawLine(child.getRight(), dividerTop, child.getRight(),
                        dividerTop + dividerHeight, dividerPaint);
            }

            int position = Math.min(Math.max(selectedPosition, 0), childCount - 1);
            View selectedTab = getChildAt(position);
            float left = selectedTab.getLeft();
            float right = selectedTab.getRight();
            int color = tabColorizer.getIndicatorColor(position);

            // Between two pages the indicator spans the way from one tab to the next, and its
            // colour is blended the same way.
            if (selectionOffset > 0f && position < childCount - 1) {
                View nextTab = getChildAt(position + 1);
                left += selectionOffset * (nextTab.getLeft() - left);
                right += selectionOffset * (nextTab.getRight() - right);
                color = blendColors(color, tabColorizer.getIndicatorColor(position + 1), selectionOffset);
            }

            indicatorPaint.setColor(color);
            canvas.drawRect(left, height - indicatorThickness, right, height, indicatorPaint);
        }

        /**
         * Mixes two ARGB colours channel by channel; ratio 0 gives from, 1 gives to.
         */
        private static int blendColors(int from, int to, float ratio) {
            float inverse = 1f - ratio;
            int a = (int) (Color.alpha(from) * inverse + Color.alpha(to) * ratio);
            int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
            int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
            int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
            return Color.argb(a, r, g, b);
        }
    }
}
