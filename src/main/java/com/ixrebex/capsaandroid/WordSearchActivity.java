/*
 * Hosts a WordFilteredFragment that lists notes matching the words from the "words" extra under
 * the path from the "currentsubpath" extra. Any sticky SearchResultEvent is removed from the app
 * bus before the fragment is added and again when the activity finishes. This keeps a result left
 * over from one search from reaching the next subscriber.
 */
package com.ixrebex.capsaandroid;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.ixrebex.capsaandroid.abstracts.ToolbarActivity;
import com.ixrebex.capsaandroid.events.SearchResultEvent;
import com.ixrebex.capsaandroid.fragments.WordFilteredFragment;
import com.ixrebex.capsaandroid.helpers.AppPreferences;
import com.ixrebex.capsaandroid.lite.R;

public class WordSearchActivity extends ToolbarActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        AppPreferences appPreferences = new AppPreferences(this);
        if (appPreferences.getDisplayDarkTheme()) {
            setTheme(R.style.CapsaTheme_Dark);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setHomeButtonEnabled(true);

        // The fragment is added only on first creation, because after recreation the fragment
        // manager restores "mainFragment" by itself.
        if (savedInstanceState == null)
        {
            String[] words = getIntent().getStringArrayExtra("words");
            // A missing words extra becomes an empty array, but the path is passed on unchanged
            // and may be null.
            if (words==null) {
                words = new String[0];
            }
            String path = getIntent().getStringExtra("currentsubpath");

            AppCapsa.getInstance().getBus().removeStickyEvent(SearchResultEvent.class);

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

            fragmentTransaction.add(R.id.mainLayout, WordFilteredFragment.initialize(path, words), "mainFragment");

            fragmentTransaction.commit();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        // Home finishes the screen only if the superclass did not consume the item, and other
        // items return false.
        if (!super.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;

                default:
                    result = false;
            }
        }

        return result;
    }

    @Override
    public void finish() {
        super.finish();
        AppCapsa.getInstance().getBus().removeStickyEvent(SearchResultEvent.class);
    }
}
