package com.ixrebex.capsaandroid.abstracts;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

/**
 * Binds ToolbarActivity's toolbar. It is also the injector ButterKnife finds for subclasses that
 * have no injector of their own, and the subclass injectors call it first.
 */
public class ToolbarActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ToolbarActivity target, Object source) {
    View view;
    // Every layout set through ToolbarActivity.setContentView must contain this id.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
  }

  public static void reset(ToolbarActivity target) {
    target.toolbar = null;
  }
}
