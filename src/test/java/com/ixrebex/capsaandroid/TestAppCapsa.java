package com.ixrebex.capsaandroid;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsaandroid.helpers.AppPreferences;

import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * AppCapsa as the tests and the start command run it. The system property "notes", when set, is
 * written as the local storage preference before the app starts, so the notes are read from
 * notes/CapsaNotes. CapsaManager, the bus and the toast queue live as long as the JVM, so each app
 * start puts them back on its own storage and clears them; activities that earlier tests left
 * open stay on the old bus.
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
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SuperToast.cancelAllSuperToasts();
        CapsaManager.initialize(new AppPreferences(this).getDataManager());
        super.onCreate();
    }
}
