/*
 * Builds a note filter on one WizardQueryConditionPageFragment page and opens FilteredListActivity
 * with the result. On first creation the folder path and the two lists of variable names come from
 * the intent, and after recreation they come from the saved state. The fragment is found again by
 * the tag "tagfragment". Pressing OK puts "SELECT FILENAME" in front of the fragment's condition
 * text, sends it with the subpath in an ACTION_TEMP_FILTER intent, and closes this screen.
 */
package com.ixrebex.capsaandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixrebex.capsa.io.CapsaPath;
import com.ixrebex.capsaandroid.abstracts.ToolbarActivity;
import com.ixrebex.capsaandroid.fragments.WizardQueryConditionPageFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

public class WizardFilterActivity extends ToolbarActivity {

    private Button buttonOK;
    private CapsaPath capsaPath;
    private String[] availableVars,availableLocalVars;
    /**
     * Package-private and reassigned on recreation by a tag lookup, because the fragment manager
     * restores the original instance instead of creating a new one.
     */
    WizardQueryConditionPageFragment filterFragment;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        AppPreferences appPreferences = new AppPreferences(this);
        // The theme must be applied before super.onCreate for the layout to use it.
        if (appPreferences.getDisplayDarkTheme()) {
            setTheme(R.style.CapsaTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wizard_filter);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        setTitle(R.string.item_filter);

        // Restore saved data/state or use provided page data
        if (savedInstanceState == null)
        {
            AppCapsa.getInstance().getTracker().sendScreen("Wizard Filter Notes");
            // A missing "subpath" extra means the filter applies from the root path.
            if (getIntent().getStringExtra("subpath")!=null) {
                capsaPath = new CapsaPath(getIntent().getStringExtra("subpath"));
            } else {
                capsaPath = CapsaPath.ROOT;
            }
            availableVars = getIntent().getStringArrayExtra("availablevars");
            availableLocalVars = getIntent().getStringArrayExtra("availablelocalvars");

            // Missing arrays become empty, so the fragment and the saved state never receive null.
            if (availableVars==null) {
                availableVars = new String[0];
            }
            if (availableLocalVars==null) {
                availableLocalVars = new String[0];
            }

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            filterFragment = WizardQueryConditionPageFragment.newInstance(availableVars,availableLocalVars);
            // The tag given here is the one the restore branch uses to find the same fragment
            // again.
            fragmentTransaction.replace(R.id.mainFilterView, filterFragment,"tagfragment");

            fragmentTransaction.commit();

        }
        else
        {
            if (savedInstanceState.getString("subpath")!=null) {
                capsaPath = new CapsaPath(savedInstanceState.getString("subpath"));
            } else {
                capsaPath = CapsaPath.ROOT;
            }
            availableVars = savedInstanceState.getStringArray("availablevars");
            availableLocalVars = savedInstanceState.getStringArray("availablelocalvars");
            // The restore branch reads back what onSaveInstanceState wrote. Because subpath is
            // written on every save, the ROOT fallback is used only when that key is absent.
            filterFragment = (WizardQueryConditionPageFragment) getSupportFragmentManager().findFragmentByTag("tagfragment");

        }

        buttonOK = (Button) findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment's section is appended with no separator, so any leading space has
                // to come from getQuerySectionString.
                String query = "SELECT FILENAME"+filterFragment.getQuerySectionString();
                Intent i = new Intent(FilteredListActivity.ACTION_TEMP_FILTER, null, WizardFilterActivity.this, FilteredListActivity.class);
                i.putExtra("query",query);
                i.putExtra("subpath", capsaPath.toString());
                // Finishing before the list starts removes the wizard from the back stack, so
                // going back from the filtered list does not return here.
                finish();
                startActivity(i);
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
        // Replaces the transition animation with a fade when this screen is left.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Home is handled here only if the superclass did not consume the item, and any other
        // unhandled item returns false.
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
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // capsaPath is set on both branches of onCreate, so it is non-null here.
        outState.putString("subpath",capsaPath.toString());
        outState.putStringArray("availablevars",availableVars);
        outState.putStringArray("availablelocalvars",availableLocalVars);
    }


}
