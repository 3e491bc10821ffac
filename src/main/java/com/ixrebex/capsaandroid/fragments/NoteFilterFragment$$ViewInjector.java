/*
 * Connects NoteFilterFragment to its filter content layout, search text field and send icon. Each
 * is looked up as a required view, with the field name used in the error when it is missing, and
 * reset clears all three to null.
 */
package com.ixrebex.capsaandroid.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

@SuppressWarnings("unchecked")
public class NoteFilterFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixrebex.capsaandroid.fragments.NoteFilterFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.filterContent, "field 'mContentLayout'");
    target.mContentLayout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.searchWords, "field 'searchWords'");
    target.searchWords = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.sendSearchImageView, "field 'sendSearchImageView'");
    target.sendSearchImageView = (android.widget.ImageView) view;
  }

  public static void reset(com.ixrebex.capsaandroid.fragments.NoteFilterFragment target) {
    target.mContentLayout = null;
    target.searchWords = null;
    target.sendSearchImageView = null;
  }
}
