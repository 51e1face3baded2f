/*
 * Holds constants for video playback: resolution ids and their display strings, preference keys
 * and values for choosing a player, and URL templates for the video API. All templates except the
 * image-loader one start at "://", so callers add the scheme first. Their %s slots are filled in
 * order, usually host, port, then file and session values. convertRatingToStar delegates to
 * PS_DefineValue.
 */
package com.zendavel.qmediatv.StationWrapper;

public class VS_DefineValue {

    public static final String DEFAULT_TEXT_COLOR_WHITE = "16777215";
    public static final String DEFAULT_FONT_SIZE_NORMAL = "16";
    public static final int VIDEO_PLAYBACK_USING_RTT = 0x1000;


    // Video resolution ids
    public static final int VIDEO_RESOLUTION_UNKNOW = -1;
    public static final int VIDEO_RESOLUTION_ORIGINAL = 0;
    public static final int VIDEO_RESOLUTION_240 = 1;
    public static final int VIDEO_RESOLUTION_360 = 2;
    public static final int VIDEO_RESOLUTION_480 = 3;
    public static final int VIDEO_RESOLUTION_720 = 4;
    public static final int VIDEO_RESOLUTION_1080 = 5;
    public static final int VIDEO_RESOLUTION_ORIGINAL_RTT = 6;
    public static final int VIDEO_RESOLUTION_ANY = 5;


    /**
     * Takes host, port and session id after an http or https prefix. It is the same access-list
     * query as the photo API, but under the video path.
     */
    public final static String COMMAND_GET_DOMAIN_IP_LIST_FW4 = "://%s:%s/video/api/utility.php?a=getAccessList&sid=%s&from=gphone";

    public final static String VIDEO_RESOLUTION_STRING_1080P = "1080P";
    public final static String VIDEO_RESOLUTION_STRING_720P = "720P";
    public final static String VIDEO_RESOLUTION_STRING_480P = "480P";
    public final static String VIDEO_RESOLUTION_STRING_360P = "360P";
    public final static String VIDEO_RESOLUTION_STRING_240P = "240P";
    public final static String VIDEO_RESOLUTION_STRING_ORIGINAL_RTT = "Original";
    public final static String VIDEO_RESOLUTION_STRING_ORIGINAL = "default";

    public static final String PREF_KEY_VIDEO_QUALITY = "pref_video_quality";
    public static final String PREF_KEY_DEFAULT_PLAYER = "pref_open_3rd_party";

    public static final int PREF_VALUE_OPEN_BY_QMEDIA = 0;
    public static final int PREF_VALUE_OPEN_WITH_3RD_PARTY = 1;
    public static final int PREF_VALUE_OPEN_BY_MX_PLAYER = 2;
    public static final int PREF_VALUE_OPEN_BY_NATIVE_PLAYER = 3;

    /**
     * Shared prefix for the templates below, so each of them begins with host and port slots; for
     * example, the poster URL then takes a file id and a sid.
     */
    public final static String PS_FW4_BASE = "://%s:%s/video/api/";

    public final static String PS_COMMAND_FW4_GET_POSTER_VIDEO = PS_FW4_BASE + "thumb.php?m=display&t=poster&f=%s&sid=%s&from=gphone";
    public final static String PS_COMMAND_FW4_GET_LARGE_THUMBNAIL_VIDEO = PS_FW4_BASE + "thumb.php?s=0&m=display&t=video&f=%s&sid=%s&from=gphone";
    public final static String PS_COMMAND_FW4_GET_MEDIUM_THUMBNAIL_VIDEO = PS_FW4_BASE + "thumb.php?s=1&m=display&t=video&f=%s&sid=%s&from=gphone";
    public final static String PS_COMMAND_FW4_GET_VIDEO_FILE_BY_RESOLUTION = PS_FW4_BASE + "video.php?a=display&f=%s&vt=%s&sid=%s&from=gphone";
    /**
     * Four slots: host, port, file id and the value for s. The rt=1 parameter is fixed in the
     * template.
     */
    public final static String PS_COMMAND_FW4_PLAY_VIDEO_BY_REALTIME_TRANSCODE = PS_FW4_BASE + "video.php?a=display&f=%s&s=%s&sid=%s&rt=1&from=gphone";
    /**
     * Fills host, port and sid; all other query parameters are fixed, and unlike most templates it
     * has no from parameter.
     */
    public final static String PS_COMMAND_FW4_VERIFY_SID = "://%s:%s/video/api/list.php?sid=%s&t=albums&s=name&sd=ASC";

    public static final String DEFAULT_CHARSET_UTF8 = "UTF-8";

    public final static String PS_COMMAND_FW4_GET_POSTER_TV_SHOW = PS_FW4_BASE + "thumb.php?m=display&t=tv&f=%s&sid=%s&from=gphone";

    /**
     * Has six slots, the fourth an integer (%d). It starts with %s rather than "://", so the first
     * argument supplies the whole prefix.
     */
    public final static String PS_COMMAND_IMAGE_LOADER_VIDEO_FILEID = "%sv&f=%s&s=%s&t=%d&n=%s&mt=%s";

    // Converts a numeric rating to its star representation
    public static String convertRatingToStar(int ratingInt) {
        // Converts the number to its decimal string first; for example, 3 becomes "3" before the
        // lookup.
        return PS_DefineValue.convertRatingToStar(Integer.toString(ratingInt));
    }
}
