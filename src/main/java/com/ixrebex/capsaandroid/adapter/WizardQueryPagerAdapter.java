/*
 * Pager adapter for the two query wizard pages: the value page at position 0 and the condition
 * page at position 1. Both are built from the same variable name arrays. Pages created through
 * getItem are recorded by position and dropped when destroyed. getQueryString joins the sections
 * of the two recorded pages, so both must currently exist.
 */
package com.ixrebex.capsaandroid.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.ixrebex.capsaandroid.fragments.WizardQueryConditionPageFragment;
import com.ixrebex.capsaandroid.fragments.WizardQueryValuePageFragment;
import com.ixrebex.capsaandroid.interfaces.QueryConstructorSection;
import com.ixrebex.capsaandroid.lite.R;

public class WizardQueryPagerAdapter extends FragmentStatePagerAdapter {

    private String[] availableVars;
    private String[] availableLocalVars;

    Context context;
    /*
    * references to fragments
     */
    SparseArray<QueryConstructorSection> mPageReferenceMap;


    public WizardQueryPagerAdapter(Context context, FragmentManager fm, String[] availableVars, String[] availableLocalVars) {
        super(fm);
        this.availableVars = availableVars;
        this.availableLocalVars = availableLocalVars;
        this.context = context;
        mPageReferenceMap = new SparseArray<>();
    }

    @Override
    public Fragment getItem(int position) {
        // A position other than 0 or 1 returns null; getCount limits positions to those two.
        QueryConstructorSection fragment = null;
        switch (position) {
            case 0:
                fragment = WizardQueryValuePageFragment.newInstance(availableVars, availableLocalVars);
                // Only pages created through getItem go into the map, so getQueryString can find
                // them later.
                mPageReferenceMap.put(position, fragment);
                return (Fragment) fragment;

            case 1:
                fragment = WizardQueryConditionPageFragment.newInstance(availableVars, availableLocalVars);
                mPageReferenceMap.put(position, fragment);
                return (Fragment) fragment;

        }


        return (Fragment) fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // The entry is removed once its fragment is destroyed, so getQueryString never reads a
        // page that is gone.
        mPageReferenceMap.remove(position);
    }

    public String getQueryString() {

        String result = "";

        // Both pages must be in the map here, because a missing entry makes get return null.
        String selectSection = mPageReferenceMap.get(0).getQuerySectionString();

        // An empty select section gives an empty result, and the condition page is not read.
        // Otherwise the two sections are joined with no separator: "A" and "B" give "AB".
        if (selectSection.equals("")) {
            return result;
        } else {
            StringBuilder stringBuilder = new StringBuilder();

            stringBuilder.append(selectSection);

            String conditionSection = mPageReferenceMap.get(1).getQuerySectionString();
            stringBuilder.append(conditionSection);

            result = stringBuilder.toString();
        }

        return result;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position without a tab gets an empty title.
        String result = "";


        switch (position) {
            case 0:
                result = context.getResources().getString(R.string.query_wizard_select_tab);
                break;
            case 1:
                result = context.getResources().getString(R.string.query_wizard_where_tab);
                break;
        }

        return result;


    }


}
