/*
 * Binds NoteListFragment's three view fields to the views found by id in the given source, using
 * ButterKnife's Finder, and sets them back to null in reset.
 */
package com.ixrebex.capsaandroid.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

public class NoteListFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NoteListFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent; the string argument names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.notesList, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.listSwitcher, "field 'listSwitcher'");
    target.listSwitcher = (ViewSwitcher) view;
    view = finder.findRequiredView(source, R.id.emptyList, "field 'loadingListText'");
    target.loadingListText = (TextView) view;
  }

  public static void reset(NoteListFragment target) {
    target.recyclerView = null;
    target.listSwitcher = null;
    target.loadingListText = null;
  }
}
