/*
 * Binds three fields of the content fragment to views found under a source by id, and clears them
 * again. inject must run once the layout exists and before the fields are read; reset runs after
 * the view is gone so the fragment stops holding it.
 */
package com.ixrebex.capsaandroid.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.melnykov.fab.FloatingActionButton;
import com.ixrebex.capsaandroid.lite.R;
import com.ixrebex.capsaandroid.views.FilterToggleButton;
import com.ixrebex.capsaandroid.views.ToggleableFrameLayout;

public class NoteCapsaContentFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NoteCapsaContentFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is missing under source, and its description names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.sticky, "field 'mFilterToggleView'");
    target.mFilterToggleView = (FilterToggleButton) view;
    view = finder.findRequiredView(source, R.id.filterFragment, "field 'mFilterFrame'");
    target.mFilterFrame = (ToggleableFrameLayout) view;
    view = finder.findRequiredView(source, R.id.fab, "field 'mFab'");
    target.mFab = (FloatingActionButton) view;
  }

  public static void reset(NoteCapsaContentFragment target) {
    target.mFilterToggleView = null;
    target.mFilterFrame = null;
    target.mFab = null;
  }
}
