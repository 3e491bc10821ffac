/*
 * Shows a note and its list either as two swipeable tabs or side by side, depending on whether the
 * layout chosen from the split preference contains a pager. onCreateView inflates that layout and
 * binds mPager, then setupNoteContent either builds the pager with a tab strip added to the
 * activity toolbar, or places the two child fragments in their own containers. The strip is found
 * by its "TABS" tag, both to show or hide it when this fragment's visibility changes and to remove
 * it when the view is destroyed. Back presses and activity results are passed on to the child
 * fragments.
 */
package com.ixrebex.capsaandroid.fragments;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

import com.ixrebex.capsaandroid.NoteViewActivity;
import com.ixrebex.capsaandroid.abstracts.ToolbarActivity;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.interfaces.BackInterceptFragment;
import com.ixrebex.capsaandroid.interfaces.NoteContainerFragment;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.views.SlidingTabLayout;

import java.util.List;

public class NoteCapsaFragment extends Fragment implements BackInterceptFragment, NoteContainerFragment {

    /**
     * Root of the inflated layout, kept so onCreateView can return it after setupNoteContent has
     * run.
     */
    private View mainView;

   public static NoteCapsaFragment initialize () {
		return new NoteCapsaFragment();
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The strip sits in the toolbar, not in this fragment's view, so its visibility has to be
        // set here. In split mode no strip was added, so the lookup returns null and nothing
        // changes.
        View toolBarSlidingTabLayout = ((ToolbarActivity) getActivity()).getToolbar().findViewWithTag("TABS");
        if (toolBarSlidingTabLayout != null) {
            if (isVisibleToUser == true) {
                toolBarSlidingTabLayout.setVisibility(View.VISIBLE);
            } else {
                toolBarSlidingTabLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the layout from the note view split preference. Inflating with a null parent means the
     * root gets no layout params from the container.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // called after onCreate()

        AppPreferences appPreferences = new AppPreferences(getActivity());

        if (appPreferences.getNoteViewSplit()) {
            mainView = inflater.inflate(R.layout.fragment_note_capsa_splitted, null);
        } else {
            mainView = inflater.inflate(R.layout.fragment_note_capsa, null);
        }

        // Binding must come first because setupNoteContent reads mPager to choose between pager
        // mode and split mode.
        ButterKnife.inject(this, mainView);

        setupNoteContent();
        return mainView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tab strip added by setupNoteContent goes with the view, so a view created again
        // adds the only strip.
        if (mPager != null) {
            ViewGroup toolbar = ((ToolbarActivity) getActivity()).getToolbar();
            toolbar.removeView(toolbar.findViewWithTag("TABS"));
        }
        // Runs after the check above because reset sets mPager to null.
        ButterKnife.reset(this);
    }

    /**
     * Optional binding, so it stays null in a layout without R.id.pager. That null selects split
     * mode in setupNoteContent, onDestroyView and shouldCloseActivityOnBack.
     */
    @Optional
    @InjectView(R.id.pager)
    ViewPager mPager;


    /**
     * Sets up whichever mode the layout supports and expects mPager to be bound already. In pager
     * mode the host activity must be a NoteViewActivity, because that cast and its toolbar are
     * used throughout.
     */
    private void setupNoteContent() {

        if (mPager != null) {
            // Built on the child fragment manager, so the pages are nested in this fragment and
            // appear in its getChildFragmentManager lists.
            MyPagerAdapter mAdapter = new MyPagerAdapter(getChildFragmentManager());
            mPager.setAdapter(mAdapter);

            final NoteViewActivity parentActivity = (NoteViewActivity) getActivity();

            final SlidingTabLayout slidingTabLayout = new SlidingTabLayout(getActivity());

            // Wraps its width and fills the toolbar's height.
            ViewGroup.LayoutParams stubParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            slidingTabLayout.setLayoutParams(stubParams);

            slidingTabLayout.setTag("TABS"); //we set a tag to be able to find the view to hide when loading other pages

            // The tab strip goes into the toolbar, outside mainView, so onDestroyView removes it;
            // setUserVisibleHint toggles it by tag.
            parentActivity.getToolbar().addView(slidingTabLayout);



            // Entries line up with adapter positions: index 0 is the note page and index 1 the
            // list page. Each entry gives the tab indicator, divider and toolbar colors for that
            // page.
            final TabItem[] mTabs = new TabItem[]{
                    new TabItem("Note", getResources().getColor(R.color.color_capsa_fallback), Color.WHITE, getResources().getColor(R.color.color_note)),
                    new TabItem("List", Color.WHITE, Color.WHITE, getResources().getColor(R.color.color_capsa))
            };

            final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

            slidingTabLayout.setViewPager(mPager);
            slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //animate toolbar color change
                    int fromColor = mTabs[(position)].toolbarColor;
                    // The modulo keeps the index in range on the last page, where (1 + 1) % 2 = 0.
                    // For example, position 0 at offset 0.5 blends halfway from the note color to
                    // the capsa color.
                    int toColor = mTabs[(position + 1) % mTabs.length].toolbarColor;
                    Integer resultingColor = (Integer) argbEvaluator.evaluate(positionOffset, fromColor, toColor);
                    parentActivity.getToolbar().setBackgroundColor(resultingColor);

                    //animate hamburger icon
                    parentActivity.animateDrawerToggle(Math.min(position + positionOffset, 1));
                }

                @Override
                public void onPageSelected(int position) {
                    //if back intercept is required
                    Class<BackInterceptFragment> c = BackInterceptFragment.class;
                    // Null when that page has not been instantiated. isInstance(null) is false, so
                    // such a page is skipped. The returned flag is not used here.
                    Fragment f = mAdapter.getRegisteredFragment(position);
                    if (c.isInstance(f)) {
                        ((BackInterceptFragment) f).shouldCloseActivityOnBack();
                    }

                    //handling of the drawer toggle. we just hijack it when we are not on page 0
                    if (position == 0) {
                        parentActivity.setDrawerToggleListener(null);
                    } else {
                        parentActivity.displayNoteView(true); //if we are going to the note fragment, display it
                        parentActivity.setDrawerToggleListener(new View.OnClickListener() { //we'll take control of the drawerToggle
                            @Override
                            public void onClick(View v) {
                                // Tapping the toggle while on another page moves the pager back to
                                // the note page.
                                mPager.setCurrentItem(0);
                            }
                        });
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            // Converts 4 dp to pixels for the gap between pages. At density 2.0 this is 8 px, and
            // the cast drops any fraction.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                    .getDisplayMetrics());
            mPager.setPageMargin(pageMargin);

            // One page on each side stays alive, and with only two pages this keeps both
            // fragments, so getRegisteredFragment can find either one.
            mPager.setOffscreenPageLimit(1); //just the two

            // Tab indicator and divider colors come from mTabs by page position, in step with the
            // toolbar colors above.
            slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

                @Override
                public int getIndicatorColor(int position) {
                    return mTabs[position].indicatorColor;
                }

                @Override
                public int getDividerColor(int position) {
                    return mTabs[position].dividerColor;
                }
            });
        } else {
            //no pager in the layout, so the note and list fragments are shown together
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

            Fragment noteFragment = NoteSingleFragment.initialize ();

            // Replace first removes whatever is already in the container, so running this again
            // does not stack fragments. Both changes go into one transaction.
            fragmentTransaction.replace (R.id.note_layout, noteFragment, null);

            Fragment listFragment = NoteCapsaContentFragment.initialize ();

            fragmentTransaction.replace (R.id.list_layout, listFragment, null);

            // Commit schedules the transaction, so the two children are not in getFragments until
            // it has run.
            fragmentTransaction.commit();
        }
    }

    /**
     * Passes every result to every child fragment, not only the one that made the request. The
     * null checks skip a missing list and empty entries.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //all activity results are processed in the nested fragments
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Per-page colors: indicator and divider for the tab strip, and toolbarColor for the toolbar
     * blend in onPageScrolled.
     */
    private class TabItem {
        public String title; //set but not used at the moment
        public int indicatorColor;
        public int dividerColor;
        public int toolbarColor;

        public TabItem(String title, int indicatorColor, int dividerColor, int toolbarColor) {
            this.title = title;
            this.indicatorColor = indicatorColor;
            this.dividerColor = dividerColor;
            this.toolbarColor = toolbarColor;
        }
    }

    /**
     * Returns true unless a child objects. In pager mode only the current page is asked. In split
     * mode the children are asked in list order until one returns false; after that the rest are
     * not called and the answer stays false. For example, if the first intercepting child returns
     * false, the second is never called.
     */
    @Override
    public boolean shouldCloseActivityOnBack() {
        boolean close = true;

        if (mPager != null) { //we have a pager attached
            PagerAdapter pAdapter = mPager.getAdapter();
            if (pAdapter != null) {
                if (MyPagerAdapter.class.isInstance(pAdapter)) {
                    // May be null when the current page is not tracked in the adapter, in which
                    // case close stays true.
                    Fragment f = ((MyPagerAdapter) pAdapter).getRegisteredFragment(mPager.getCurrentItem());


                    if (f != null) {
                        Class<BackInterceptFragment> c = BackInterceptFragment.class;
                        if (c.isInstance(f)) {
                            close = ((BackInterceptFragment) f).shouldCloseActivityOnBack();
                        }
                    }

                }
            }
        } else { //we have two fragments active at the same time
            List<Fragment> fragments = getChildFragmentManager().getFragments();

            for (Fragment f : fragments) {
                Class<BackInterceptFragment> c = BackInterceptFragment.class;
                if (f != null) {
                    if (c.isInstance(f)) {
                        if (close == true) {
                            close = ((BackInterceptFragment) f).shouldCloseActivityOnBack();
                        } else {
                            close = false;
                        }
                    }
                }
            }
        }

        return close;
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        /**
         * Page titles read from resources; the array length of two is also the page count from
         * getCount.
         */
        private final String TITLES[] = {getResources().getString(R.string.capsa_tab_note),
                getResources().getString(R.string.capsa_tab_list)};

        /**
         * Live page fragments by position, filled in instantiateItem and emptied in destroyItem.
         */
        SparseArray<Fragment> fragmentList = new SparseArray<Fragment>();

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        /**
         * Called only when no fragment exists yet for that position. Positions other than 0 and 1
         * give null, but getCount keeps them from being asked.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = NoteSingleFragment.initialize();
                    break;
                case 1:
                    fragment = NoteCapsaContentFragment.initialize();
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Super either re-attaches a fragment the manager already holds or asks getItem for a
            // new one, so recording here also catches fragments restored by the manager.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentList.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before super detaches the fragment, so getRegisteredFragment returns null
            // for pages that are no longer live.
            fragmentList.remove(position);
            super.destroyItem(container, position, object);
        }

        /**
         * Null for a position whose page is not currently instantiated.
         */
        public Fragment getRegisteredFragment(int position) {
            return fragmentList.get(position);
        }
    }
}
