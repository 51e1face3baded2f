/*
 * Hands out typed GlideRequests by casting what Glide returns, so the app uses one entry point for
 * every image load.
 */
package com.zendavel.qmediatv.AppShareData;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

/**
 * Entry point for image loads in the app: hands out the app's GlideRequests for a context,
 * activity or fragment, so requests carry the typed GlideRequest options. Glide builds its
 * request managers as GlideRequests through the app module (GeneratedAppGlideModuleImpl).
 */
public final class GlideApp {
    /**
     * No instances: only the static methods are used.
     */
    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        // The cast throws ClassCastException if Glide hands back a request manager that is not a
        // GlideRequests; the other two overloads share this rule.
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }
}
