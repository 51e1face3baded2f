/*
 * Developer toasts controlled by a static switch that setEnable sets. show first logs the message
 * and then shows the toast, posting it to the main looper when called from another thread.
 */
package com.lanmetro.debugtools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts for developers. Nothing is shown unless enabled, which the app does only for debuggable
 * builds.
 */
public class DebugToast {
    /**
     * Shared by all callers; it stays false until setEnable(true) is called.
     */
    private static boolean DEBUG = false;

    public static void setEnable(boolean flag) {
        DEBUG = flag;
    }

    /**
     * May be called from any thread; the toast is shown on the main thread.
     */
    public static void show(final Context context, final String message, final int duration) {
        if (!DEBUG || context == null) {
            return;
        }
        DebugLog.log("DebugToast: " + message);
        // On the main thread the toast is shown at once; otherwise a main-looper Handler shows it
        // later, so the context must still be usable then.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }
}
