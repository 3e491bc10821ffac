package com.ixrebex.capsaandroid.abstracts;

import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.ixrebex.capsaandroid.lite.R;

/**
 * Base of the activities whose layout holds a v7 Toolbar with the id toolbar. The toolbar becomes
 * the support action bar as soon as the content view is set, so getSupportActionBar and
 * getToolbar can be used right after setContentView.
 */
public abstract class ToolbarActivity extends ActionBarActivity {

    // Bound by ToolbarActivity$$ViewInjector, which is in this package.
    @InjectView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Nothing is inflated in onCreate: subclasses set their theme before super.onCreate and their
     * layout after it. Injection runs here instead, so the toolbar and the views injected by the
     * subclasses are bound once the layout exists.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        ButterKnife.inject(this);

        setSupportActionBar(toolbar);
    }

    public Toolbar getToolbar() {
        return toolbar;
    }
}
