// Stand-in for libVLC's org.videolan.libvlc.LibVLC (the libVLC instance). libVLC's native code cannot
// load on the JVM; this only keeps the options it was created with.
package org.videolan.libvlc;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    private final List<String> mOptions;

    public LibVLC(Context context, List<String> options) {
        mOptions = options != null ? new ArrayList<>(options) : new ArrayList<String>();
    }

    public void release() {
        mOptions.clear();
    }
}
