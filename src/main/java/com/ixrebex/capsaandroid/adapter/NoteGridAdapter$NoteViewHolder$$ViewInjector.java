/*
 * Fills the six view fields of NoteGridAdapter.NoteViewHolder from a row view by resource id, and
 * clears them again. inject looks up each id as a required view and casts it to the field's type;
 * reset sets every field back to null.
 */
package com.ixrebex.capsaandroid.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

/**
 * Field and method binding for Butter Knife's inject library.
 */
public class NoteGridAdapter$NoteViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NoteGridAdapter.NoteViewHolder target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the row, and the quoted field name is used
    // in that failure message.
    view = finder.findRequiredView(source, R.id.noteCard, "field 'noteCard'");
    target.noteCard = (CardView) view;
    view = finder.findRequiredView(source, R.id.noteTitle, "field 'noteTitle'");
    target.noteTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.noteDateAndTags, "field 'noteDetails'");
    target.noteDetails = (TextView) view;
    view = finder.findRequiredView(source, R.id.noteHandler, "field 'noteHandler'");
    // noteHandler is kept as a plain View, and NoteGridAdapter casts it to ImageView only in list
    // mode.
    target.noteHandler = view;
    view = finder.findRequiredView(source, R.id.iconCapsa, "field 'iconCapsa'");
    target.iconCapsa = (ImageView) view;
    view = finder.findRequiredView(source, R.id.noteThumb, "field 'thumbView'");
    target.thumbView = (ImageView) view;
  }

  public static void reset(NoteGridAdapter.NoteViewHolder target) {
    target.noteCard = null;
    target.noteTitle = null;
    target.noteDetails = null;
    target.noteHandler = null;
    target.iconCapsa = null;
    target.thumbView = null;
  }
}
