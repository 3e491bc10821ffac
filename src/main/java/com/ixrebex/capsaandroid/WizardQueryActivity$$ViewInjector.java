/*
 * Binds WizardQueryActivity's pager and OK button for ButterKnife after the superclass's own
 * bindings, and reset clears the same two fields.
 */
package com.ixrebex.capsaandroid;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.ixrebex.capsaandroid.lite.R;

public class WizardQueryActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.ixrebex.capsaandroid.WizardQueryActivity target, Object source) {
    com.ixrebex.capsaandroid.abstracts.ToolbarActivity$$ViewInjector.inject(finder, target, source);
    View view;
    // findRequiredView fails when the view is absent, and the string names the field in that
    // failure message.
    view = finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.buttonOK, "field 'buttonOK'");
    target.buttonOK = (Button) view;
  }

  public static void reset(com.ixrebex.capsaandroid.WizardQueryActivity target) {
    com.ixrebex.capsaandroid.abstracts.ToolbarActivity$$ViewInjector.reset(target);
    target.mViewPager = null;
    target.buttonOK = null;
  }
}
