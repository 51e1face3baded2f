package com.zendavel.media.vlc;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import org.videolan.libvlc.Media;

import java.util.ArrayList;

/**
 * Options for the libVLC instance and its media. The subtitle size and colour are instance options,
 * so a change to either only shows after VLCInstance is restarted.
 */
public class VLCOptions {
    private static final String PREF_SUBTITLE_SIZE = "subtitles_size";
    private static final String PREF_SUBTITLE_COLOR = "subtitles_color";
    // No setting of the app turns hardware decoding on.
    private static final boolean HARDWARE_ACCELERATED = false;

    public static ArrayList<String> getLibOptions(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ArrayList<String> options = new ArrayList<>();
        options.add("--freetype-rel-fontsize=" + prefs.getString(PREF_SUBTITLE_SIZE, "16"));
        options.add("--freetype-color=" + prefs.getString(PREF_SUBTITLE_COLOR, "16777215"));
        return options;
    }

    public static boolean getHareWareAccelerated() {
        return HARDWARE_ACCELERATED;
    }

    /**
     * Software decoding puts libavcodec ahead of the hardware decoders.
     */
    public static void setMediaOptions(Media media, boolean softwareDecoding) {
        if (softwareDecoding) {
            media.addOption(":codec=avcodec,all");
        }
    }
}
