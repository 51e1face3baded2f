package com.zendavel.media.vlc;

import android.content.Context;

import org.videolan.libvlc.LibVLC;

/**
 * The one libVLC instance that every VLC player of the app shares.
 */
public class VLCInstance {
    public static final VLCInstance INSTANCE = new VLCInstance();

    private LibVLC mLibVLC = null;

    private VLCInstance() {
    }

    /**
     * Creates the instance with the current options on first use.
     */
    public synchronized LibVLC init(Context context) {
        if (mLibVLC == null) {
            mLibVLC = new LibVLC(context.getApplicationContext(), VLCOptions.getLibOptions(context));
        }
        return mLibVLC;
    }

    /**
     * Releases the instance, so the next init builds a new one from the options as they are now.
     */
    public synchronized void restart() {
        if (mLibVLC != null) {
            mLibVLC.release();
            mLibVLC = null;
        }
    }
}
