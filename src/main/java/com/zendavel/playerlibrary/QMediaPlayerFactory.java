/*
 * Builds the app's two player kinds and answers format questions from three fixed extension lists.
 * getMediaPlayer and getPlayerType convert between type numbers and implementations, and anything
 * that is not VLC counts as the Android player in both directions. Both check methods normalize
 * the extension before looking it up, so ".FLAC", " flac" and "flac" all match the same list
 * entry.
 */
package com.zendavel.playerlibrary;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Creates the players and tells which audio formats each of them, and the NAS transcoder, takes.
 * Formats are file extensions, with or without the dot, in any case.
 */
public class QMediaPlayerFactory {
    // Player types start at 1; callers keep the players in a list at index type - 1.
    public static final int MEDIAPLAYER_TYPE_ANDROID = 1;
    public static final int MEDIAPLAYER_TYPE_VLC = 2;

    /**
     * These are the supportType values for checkAPPSupportFormat; any value other than
     * SUPPORT_FORMAT_TYPE_TRANSCODE is handled as SUPPORT_FORMAT_TYPE_ALL.
     */
    public static final int SUPPORT_FORMAT_TYPE_ALL = 0;
    public static final int SUPPORT_FORMAT_TYPE_TRANSCODE = 1;

    private static final List<String> ANDROID_FORMATS = Arrays.asList(
            "mp3", "m4a", "aac", "mp4", "3gp", "flac", "ogg", "oga", "opus", "wav", "mid", "midi", "amr", "mka");
    // The app's libVLC has no AC3 or DTS decoder.
    private static final List<String> VLC_FORMATS = Arrays.asList(
            "mp3", "m4a", "aac", "mp4", "flac", "ogg", "oga", "opus", "wav", "mka", "flv",
            "ape", "wma", "aif", "aiff", "ra", "wv", "mpc", "tta", "au");
    // Formats the NAS transcodes to MP3, WAV or FLV while streaming.
    private static final List<String> TRANSCODE_FORMATS = Arrays.asList(
            "m4a", "aac", "flac", "ogg", "oga", "opus", "mka", "ape", "wma", "aif", "aiff", "ra", "wv", "mpc", "tta", "au");

    /**
     * Any type other than MEDIAPLAYER_TYPE_VLC, including unknown numbers, gives the Android
     * player.
     */
    public static IMediaPlayer getMediaPlayer(Context context, int type) {
        if (type == MEDIAPLAYER_TYPE_VLC) {
            return new VlcMediaPlayerImpl(context);
        }
        return new AndroidMediaPlayerImpl();
    }

    public static int getPlayerType(IMediaPlayer player) {
        // This is the inverse of getMediaPlayer: only a VlcMediaPlayerImpl reports VLC, while
        // every other implementation and null report Android.
        return (player instanceof VlcMediaPlayerImpl) ? MEDIAPLAYER_TYPE_VLC : MEDIAPLAYER_TYPE_ANDROID;
    }

    /**
     * Whether the player of this type plays the format.
     */
    public static boolean checkSupportFormat(int playerType, String extension) {
        String format = normalize(extension);
        if (playerType == MEDIAPLAYER_TYPE_VLC) {
            return VLC_FORMATS.contains(format);
        }
        return ANDROID_FORMATS.contains(format);
    }

    /**
     * SUPPORT_FORMAT_TYPE_ALL: whether one of the app's players plays the format.
     * SUPPORT_FORMAT_TYPE_TRANSCODE: whether the NAS can transcode it.
     */
    public static boolean checkAPPSupportFormat(int supportType, String extension) {
        String format = normalize(extension);
        if (supportType == SUPPORT_FORMAT_TYPE_TRANSCODE) {
            return TRANSCODE_FORMATS.contains(format);
        }
        // This is the union of both lists, so "ape" (VLC only) and "amr" (Android only) both pass.
        return ANDROID_FORMATS.contains(format) || VLC_FORMATS.contains(format);
    }

    /**
     * A null extension returns an empty format, which matches no list entry, so null is never
     * supported.
     */
    private static String normalize(String extension) {
        if (extension == null) {
            return "";
        }
        String format = extension.trim().toLowerCase(Locale.US);
        // Trimming and lower-casing run first, so " .MP3 " becomes "mp3"; only one leading dot is
        // removed, so "..mp3" stays ".mp3" and matches nothing.
        return format.startsWith(".") ? format.substring(1) : format;
    }
}
