/*
 * Binds the two annotated views of WordFilteredFragment. inject looks up each id in source and
 * assigns the view to the matching target field, and reset clears both fields.
 */
package com.ixrebex.capsaandroid.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

public class WordFilteredFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixrebex.capsaandroid.fragments.WordFilteredFragment target, Object source) {
    View view;
    // The description string names the field in the error raised when the id is not found.
    view = finder.findRequiredView(source, R.id.note_list_query, "field 'list'");
    target.list = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.listQuerySwitcher, "field 'switcher'");
    target.switcher = (ViewSwitcher) view;
  }

  public static void reset(com.ixrebex.capsaandroid.fragments.WordFilteredFragment target) {
    target.list = null;
    target.switcher = null;
  }
}
