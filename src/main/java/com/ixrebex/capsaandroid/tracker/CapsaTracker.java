package com.ixrebex.capsaandroid.tracker;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN: this is not a real analytics tracker. It sends nothing anywhere and only writes the
 * screens and events it is given to the log (tag "CapsaTracker"). Callers only use the two calls
 * below.
 *
 * One instance is created by AppCapsa.onCreate and reached through AppCapsa.getTracker().
 */
public class CapsaTracker {

    private static final String TAG = "CapsaTracker";

    /**
     * The context is accepted for the callers' sake; the stand-in needs nothing from it.
     */
    public CapsaTracker(Context context) {
    }

    /**
     * Records that a screen was shown, e.g. "Notes List".
     */
    public void sendScreen(String screenName) {
        Log.d(TAG, "screen: " + screenName);
    }

    /**
     * Records a user action under a category, e.g. ("note actions", "delete note").
     */
    public void sendEvent(String category, String action) {
        Log.d(TAG, "event: " + category + " / " + action);
    }
}
