/*
 * Binds the fragment's title, file-name and drawer-icon fields to the views with those ids in the
 * inflated layout, and clears them again. findRequiredView fails with the quoted field description
 * when an id is absent. reset nulls the same three fields.
 */
package com.ixrebex.capsaandroid.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

public class DrawerNoteViewFragment$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, DrawerNoteViewFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.note_title, "field 'title'");
        target.title = (TextView) view;

        view = finder.findRequiredView(source, R.id.file_name, "field 'fileName'");
        target.fileName = (TextView) view;

        view = finder.findRequiredView(source, R.id.icon_drawer, "field 'iconDrawer'");
        target.iconDrawer = (ImageView) view;
    }

    public static void reset(DrawerNoteViewFragment target) {
        target.title = null;
        target.fileName = null;
        target.iconDrawer = null;
    }

}
