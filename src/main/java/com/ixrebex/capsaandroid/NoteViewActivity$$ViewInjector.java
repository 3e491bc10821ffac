/*
 * Binds NoteViewActivity's drawer views from the layout after the ToolbarActivity injector has
 * bound the toolbar fields, and clears them again in reset. findRequiredView fails when either id
 * is absent from the given source.
 */
package com.ixrebex.capsaandroid;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.abstracts.ToolbarActivity$$ViewInjector;
import com.ixrebex.capsaandroid.lite.R;

public class NoteViewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixrebex.capsaandroid.NoteViewActivity target, Object source) {
    // Superclass fields are bound first, so toolbar-based code can run alongside these fields.
    ToolbarActivity$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawerLayout'");
    target.mDrawerLayout = (DrawerLayout) view;
    view = finder.findRequiredView(source, R.id.drawer, "field 'mDrawerView'");
    target.mDrawerView = view;
  }

  public static void reset(com.ixrebex.capsaandroid.NoteViewActivity target) {
    ToolbarActivity$$ViewInjector.reset(target);
    target.mDrawerLayout = null;
    target.mDrawerView = null;
  }
}
