/*
 * Builds a full query across the pages of a WizardQueryPagerAdapter and returns it to the activity
 * that started this screen. On first creation the variable-name lists come from the intent, and
 * after recreation they come from the saved state. They are handed to a new adapter on every
 * onCreate. OK returns the adapter's query string under "resultquery" with RESULT_OK and finishes.
 */
package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import butterknife.InjectView;

import com.ixrebex.capsaandroid.abstracts.ToolbarActivity;
import com.ixrebex.capsaandroid.adapter.WizardQueryPagerAdapter;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

public class WizardQueryActivity extends ToolbarActivity {

    /**
     * Package-private so that WizardQueryActivity$$ViewInjector can assign it directly.
     */
    @InjectView(R.id.pager)
    ViewPager mViewPager;
    private WizardQueryPagerAdapter mWizardQueryPagerAdapter;

    @InjectView(R.id.buttonOK)
    Button buttonOK;
    private String[] availableVars,availableLocalVars;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.getDisplayDarkTheme()) {
            setTheme(R.style.CapsaTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_query);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        setTitle(R.string.item_query);

        // Restore saved data/state or use provided page data
        if (savedInstanceState == null)
        {
            AppCapsa.getInstance().getTracker().sendScreen("Wizard Create Query");
            availableVars = getIntent().getStringArrayExtra("availablevars");
            availableLocalVars = getIntent().getStringArrayExtra("availablelocalvars");

            // Missing extras become empty arrays, so the adapter and the saved state never receive
            // null.
            if (availableVars==null) {
                availableVars = new String[0];
            }
            if (availableLocalVars==null) {
                availableLocalVars = new String[0];
            }
        }
        else
        {
            availableVars = savedInstanceState.getStringArray("availablevars");
            availableLocalVars = savedInstanceState.getStringArray("availablelocalvars");
        }

        // Instantiate a ViewPager and a PagerAdapter
        mWizardQueryPagerAdapter =  new WizardQueryPagerAdapter(this,getSupportFragmentManager(),availableVars,availableLocalVars);
        // Looks up the same R.id.pager view that the injector binds to this field.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mWizardQueryPagerAdapter);

        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String queryString = mWizardQueryPagerAdapter.getQueryString();
                Intent intent = new Intent();
                intent.putExtra("resultquery",queryString);
                // Only this path sets a result. Leaving through home or back gives the caller
                // RESULT_CANCELED.
                setResult(RESULT_OK,intent);
                finish();
            }
        });

    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;

                default:
                    result = false;
                    break;
            }
        }

        return result;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // These arrays are what the restore branch of onCreate reads instead of the intent.
        outState.putStringArray("availablevars",availableVars);
        outState.putStringArray("availablelocalvars",availableLocalVars);
    }


}
