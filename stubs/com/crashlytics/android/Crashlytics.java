/*
 * Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android.Crashlytics), which is
 * not served by any reachable registry. There is no crash-reporting service here: every call is
 * written to the Android log through android.util.Log instead of being sent anywhere.
 * Only the members the app calls are present: start(Context), log(int, String, String) and
 * logException(Throwable).
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public final class Crashlytics {

    private static final String TAG = "Crashlytics";

    private Crashlytics() {
    }

    /** Would start crash reporting for the app; here it only notes in the log that it was asked to. */
    public static void start(Context context) {
        String name = context != null ? context.getPackageName() : "unknown app";
        Log.i(TAG, "crash reporting stand-in started for " + name + " (reports go to the log only)");
    }

    /** A custom log line that would be attached to the next crash report; written to the log here. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag != null ? tag : TAG, String.valueOf(msg));
    }

    /** A handled exception that would be reported as non-fatal; written to the log here. */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception", throwable);
    }
}
