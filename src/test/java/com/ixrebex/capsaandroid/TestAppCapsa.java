package com.ixrebex.capsaandroid;

import android.content.Context;
import android.preference.PreferenceManager;

import com.ixrebex.capsa.CapsaManager;
import com.ixrebex.capsaandroid.helpers.AppPreferences;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.github.johnpersano.supertoasts.SuperToast;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * AppCapsa as the tests and the start command run it. The system property "notes", when set, is
 * written as the local storage preference before the app starts, so the notes are read from
 * notes/CapsaNotes. CapsaManager, the bus and the toast queue live as long as the JVM, so each app
 * start puts them back on its own storage and clears them, and starts a new bus and image loader
 * (with their caches); activities that earlier tests left open stay on the old bus.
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
        forget(EventBus.class, "defaultInstance");
        forget(Glide.class, "glide");
        forget(DiskLruCacheWrapper.class, "wrapper");
        SuperToast.cancelAllSuperToasts();
        CapsaManager.initialize(new AppPreferences(this).getDataManager());
        super.onCreate();
    }

    private static void forget(Class<?> owner, String singleton) {
        try {
            Field field = owner.getDeclaredField(singleton);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
