package com.zendavel.media.util;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Codec checks for the tracks libVLC reports, by their four-character codes. The app's VLC player
 * takes no HEVC video (that goes to the native player) and no AC3 or DTS audio.
 */
public class MediaFormatUtil {
    private static final List<String> UNSUPPORTED_VIDEO_CODECS = Arrays.asList("hevc", "h265");
    private static final List<String> UNSUPPORTED_AUDIO_CODECS = Arrays.asList("a52", "ac3", "eac3", "dts");

    public static boolean VerifyVideoFormatSupport(String codec) {
        return !UNSUPPORTED_VIDEO_CODECS.contains(normalize(codec));
    }

    public static boolean VerifyAudioFormatSupport(String codec) {
        return !UNSUPPORTED_AUDIO_CODECS.contains(normalize(codec));
    }

    // Four-character codes are padded with spaces, e.g. "a52 " and "dts ".
    private static String normalize(String codec) {
        return codec.trim().toLowerCase(Locale.US);
    }
}
