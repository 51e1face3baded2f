/*
 * Static helpers for an Activity's window and for the soft keyboard: the default display's size in
 * pixels, hiding the input method for a window token, and turning the translucent status bar on or
 * off. Each call acts only on what it is passed and keeps no state.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class QCL_ScreenUtil {
    public static int getScreenWidth(Activity activity) {
        // Index 0 of getScreenSize is the width and index 1 the height.
        return getScreenSize(activity.getWindowManager())[0];
    }

    /**
     * Width and height of the default display in pixels.
     */
    public static int[] getScreenSize(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static void hideSoftInput(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing when there is no input method service or no window token, for example when
        // the view is not attached.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    public static void enableStatusBarTranslucent(Activity activity, boolean enable) {
        Window window = activity.getWindow();
        if (enable) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
