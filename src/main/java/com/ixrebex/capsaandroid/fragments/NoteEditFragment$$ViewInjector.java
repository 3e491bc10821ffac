/*
 * Binds a NoteEditFragment's text editor and tag field to their layout views by id, and reset
 * clears both fields again.
 */
package com.ixrebex.capsaandroid.fragments;

import android.view.View;
import android.widget.MultiAutoCompleteTextView;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.components.TagsCompletionView;
import com.ixrebex.capsaandroid.lite.R;

public class NoteEditFragment$$ViewInjector {
  /**
   * Each view is looked up by id in source and cast to the type of the field it is stored in.
   */
  public static void inject(ButterKnife.Finder finder, final NoteEditFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.editText, "field 'editText'");
    target.editText = (MultiAutoCompleteTextView) view;
    view = finder.findRequiredView(source, R.id.tagsView, "field 'tagsView'");
    target.tagsView = (TagsCompletionView) view;
  }

  public static void reset(NoteEditFragment target) {
    target.editText = null;
    target.tagsView = null;
  }
}
