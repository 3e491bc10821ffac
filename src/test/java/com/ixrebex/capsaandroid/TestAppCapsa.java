package com.ixrebex.capsaandroid;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsaandroid.helpers.AppPreferences;

import de.greenrobot.event.EventBus;

/**
 * AppCapsa as the tests and the start command run it. The system property "notes", when set, is
 * written as the local storage preference before the app starts, so the notes are read from
 * notes/CapsaNotes. CapsaManager and the bus live as long as the JVM, so each app start puts
 * them back on its own storage.
 */
public class TestAppCapsa extends AppCapsa {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        String notes = System.getProperty("notes");
        if (notes != null) {
            PreferenceManager.getDefaultSharedPreferences(base).edit()
                    .putString("localbasepath", notes)
                    .putString("localsubpath", "")
                    .putString("localbasepathlabel", "Notes")
                    .commit();
        }
    }

    @Override
    public void onCreate() {
        EventBus.getDefault().removeAllStickyEvents();
        CapsaManager.initialize(new AppPreferences(this).getDataManager());
        super.onCreate();
    }
}
