/*
 * Binds the views of NoteSingleFragment's layout to the fragment's package-private fields, and
 * clears them again. inject looks up each id through the ButterKnife finder, passing a description
 * that names the field if the view is missing, then casts the view to the field's type. reset sets
 * the same five fields back to null, so the fragment keeps no views after its view is destroyed.
 */
package com.ixrebex.capsaandroid.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

public class NoteSingleFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.ixrebex.capsaandroid.fragments.NoteSingleFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.noteSwitcher, "field 'noteSwitcher'");
        target.noteSwitcher = (android.widget.ViewSwitcher) view;
        view = finder.findRequiredView(source, R.id.note_action_button, "field 'noteActionButton'");
        target.noteActionButton = view;
        view = finder.findRequiredView(source, R.id.note_action_panel, "field 'actionPanel'");
        target.actionPanel = (com.ixrebex.capsaandroid.views.ActionPanelLayout) view;
        view = finder.findRequiredView(source, R.id.mainTagsViewPlaceHolder, "field 'tagsPlaceholderView'");
        target.tagsPlaceholderView = (android.widget.ViewSwitcher) view;
        view = finder.findRequiredView(source, R.id.noteView, "field 'noteWebView'");
        target.noteWebView = (android.webkit.WebView) view;
    }

    /**
     * Must cover every field that inject assigns, or a destroyed view stays reachable from the
     * fragment.
     */
    public static void reset(com.ixrebex.capsaandroid.fragments.NoteSingleFragment target) {
        target.noteSwitcher = null;
        target.noteActionButton = null;
        target.actionPanel = null;
        target.tagsPlaceholderView = null;
        target.noteWebView = null;
    }
}
