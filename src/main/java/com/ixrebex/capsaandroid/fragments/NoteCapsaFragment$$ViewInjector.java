/*
 * Connects NoteCapsaFragment to its pager view: inject looks up R.id.pager as an optional view, so
 * mPager ends up null when the layout has no pager, and reset sets it back to null.
 */
package com.ixrebex.capsaandroid.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

@SuppressWarnings("unchecked")
public class NoteCapsaFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixrebex.capsaandroid.fragments.NoteCapsaFragment target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.pager);
    target.mPager = (android.support.v4.view.ViewPager) view;
  }

  public static void reset(com.ixrebex.capsaandroid.fragments.NoteCapsaFragment target) {
    target.mPager = null;
  }
}
