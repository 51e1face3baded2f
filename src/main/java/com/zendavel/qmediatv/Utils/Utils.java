/*
 * Builds android.resource uris from resource ids.
 */
package com.zendavel.qmediatv.Utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

public class Utils {

    /**
     * An android.resource:// uri for a bundled resource, e.g.
     * android.resource://com.zendavel.qmediatv/drawable/video_default_video, which other apps (the
     * TV launcher) can open.
     */
    public static Uri getResourceUri(Context context, int resId) {
        Resources resources = context.getResources();
        // Package, type and entry names are all looked up from the id at run time. An id unknown
        // to these Resources makes the lookups throw Resources.NotFoundException.
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(resources.getResourcePackageName(resId))
                .appendPath(resources.getResourceTypeName(resId))
                .appendPath(resources.getResourceEntryName(resId))
                .build();
    }
}
