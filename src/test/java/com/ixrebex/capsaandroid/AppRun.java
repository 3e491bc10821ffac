package com.ixrebex.capsaandroid;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's main looper and its background work (loaders, jobs, Rx) run, and reads the screen.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Runs the main looper until the condition holds, or fails after thirty seconds. */
    public static void until(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the app did not get there in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper and background work for a while. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > end);
    }

    /** The texts of the shown text views, one a line. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        collect(view, text);
        return text.toString();
    }

    /** The texts of every window on screen: activities, dialogs and toasts. */
    public static String windows() {
        return windows(false);
    }

    /** The texts of the toasts on screen (SuperToast shows one at a time). */
    public static String toasts() {
        return windows(true);
    }

    private static String windows(boolean toastsOnly) {
        StringBuilder text = new StringBuilder();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            // activities and dialogs have a DecorView as their root
            if (!toastsOnly || !root.getClass().getSimpleName().equals("DecorView")) {
                collect(root, text);
            }
        }
        return text.toString();
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
