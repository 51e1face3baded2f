/*
 * Shared constants. These are string keys, station indices (0 to 2, with -1 for unknown),
 * controller result codes that reuse 0 to 2 and add 3 for system, login station status codes, and
 * fast-forward or rewind timing values.
 */
package com.zendavel.qmediatv.AppShareData;

public class DefineValue {
    public static final String KEY_FULL_LIST = "key_full_list";
    public static final String KEY_LINK_ID = "key_link_id";
    public static final String KEY_STATION = "key_station";
    public static final String KEY_API_INDEX = "key_api_index";
    public static final String KEY_API_SUBDATA = "key_api_subdata";
    public static final String KEY_TITLE = "key_title_res";

    public static final int STATION_INDEX_VIDEO = 0;
    public static final int STATION_INDEX_PHOTO = 1;
    public static final int STATION_INDEX_MUSIC = 2;
    public static final int STATION_INDEX_UNKNOWN = -1;
    public static final int RESULT_CONTROLER_VIDEO = 0;
    public static final int RESULT_CONTROLER_PHOTO = 1;
    public static final int RESULT_CONTROLER_MUSIC = 2;
    public static final int RESULT_CONTROLER_SYSTEM = 3;

    /**
     * LOGIN_STATION_NEED_SELECT_VOLUME and LOGIN_STATION_INSTALLED both equal 371, so a check
     * against either value matches both names.
     */
    public static final int LOGIN_STATION_NEED_SELECT_VOLUME = 371;
    public static final int LOGIN_STATION_ENABLED = 368;
    public static final int LOGIN_STATION_ENABLED_INSTALLED = 372;
    public static final int LOGIN_STATION_INSTALLED = 371;

    /**
     * Step size and repeat delay for fast-forward and rewind are kept here so the two values can
     * be tuned together.
     */
    public static final int FAST_FORWARD_REWIND_STEP = 10000;
    public static final int FAST_FORWARD_REWIND_REPEAT_DELAY = 200;
}
