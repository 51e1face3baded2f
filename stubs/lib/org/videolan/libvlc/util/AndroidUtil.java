// Stand-in for libVLC's org.videolan.libvlc.util.AndroidUtil: SDK checks and location to Uri helpers.
package org.videolan.libvlc.util;

import android.net.Uri;
import android.os.Build;

import java.io.File;

public class AndroidUtil {
    public static final boolean isOOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

    // Characters left as they are when a location is encoded: the URI delimiters and '%', so parts
    // that are already encoded stay unchanged.
    private static final String URI_ALLOWED = ":/?#[]@!$&'()*+,;=%~";

    /** A location with a scheme; spaces and other characters a URI cannot hold are encoded. */
    public static Uri LocationToUri(String location) {
        // libVLC's version throws IllegalArgumentException for a location with no scheme; this one
        // never checks.
        return Uri.parse(Uri.encode(location, URI_ALLOWED));
    }

    /** A local path, as a file:// Uri. */
    public static Uri PathToUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
