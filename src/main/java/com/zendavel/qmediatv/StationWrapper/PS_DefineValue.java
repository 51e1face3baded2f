/*
 * Constants for photo and video browsing: file types, sort-field names, slide-show preference keys
 * and values, photo quality, sort order and preload ranges. getSortIndex turns a sort-field name
 * into a position. convertRatingToStar turns a 0–100 rating string back into a star count,
 * reversing the scaling done in PSQueryStringHelper.addRating.
 */
package com.zendavel.qmediatv.StationWrapper;

public class PS_DefineValue {
    public final static int FILE_TYPE_PHOTO = 0;
    public final static int FILE_TYPE_VIDEO = 1;
    public final static int FILE_TYPE_ALL_MEDIA = 2;
    /**
     * Sort values are field-name strings, and getSortIndex numbers them 0 to 7 in this declaration
     * order.
     */
    public final static String SORT_BY_TITLE = "name";
    public final static String SORT_BY_TYPE = "type";
    public final static String SORT_BY_DATE_IMPORTED = "dbtime";
    public final static String SORT_BY_MODIFY_TIME = "modify";
    public final static String SORT_BY_DATE_TAKEN = "time";
    public final static String SORT_BY_FILE_SIZE = "size";
    public final static String SORT_BY_COLOR = "color";
    public final static String SORT_BY_RATING = "rating";

    public final static String PREF_KEY_SLIDE_SHOW_TIME = "prefs_photo_slide_show_time_key";
    public final static String PREF_KEY_SLIDE_SHOW_EFFECT = "prefs_photo_slide_show_effect_key";
    public final static String PREF_KEY_SLIDE_SHOW_MUSIC = "prefs_photo_slide_show_music_key";
    public final static String PREF_KEY_SLIDE_SHOW_PLAY_BTN = "pref_play_btn";
    public final static String PREF_VALUE_SLIDE_SHOW_DEFAULT = "default";
    public final static String PREF_VALUE_SLIDE_SHOW_NONE = "none";
    public final static String PREF_VALUE_SLIDE_SHOW_FADE = "fade";
    public final static String PREF_VALUE_SLIDE_SHOW_SLIDE = "slide";
    public final static String PREF_VALUE_SLIDE_SHOW_UNCOVER = "uncover";
    public final static String PREF_VALUE_SLIDE_SHOW_TURN_LEFT = "turn_left";
    public final static String PREF_VALUE_SLIDE_SHOW_TURN_RIGHT = "turn_right";
    public final static String PREF_VALUE_SLIDE_SHOW_TURN_DOWN = "turn_down";
    public final static String PREF_VALUE_SLIDE_SHOW_SCROLL_VECT = "scroll_vect";
    public final static String PREF_VALUE_SLIDE_SHOW_SLOW = "slow";
    public final static String PREF_VALUE_SLIDE_SHOW_MEDIUM = "medium";
    public final static String PREF_VALUE_SLIDE_SHOW_FAST = "fast";
    public final static String PREF_KEY_PHOTO_QUALITY = "pref_photo_quality";
    public final static int PREF_VALUE_ORIGINAL_PHOTO = 0;
    public final static int PREF_VALUE_THUMBNAIL = 1;
    /**
     * Sort order values are uppercase "ASC" and "DESC", unlike the lowercase sort-field names.
     */
    public final static String SORT_ORDER_ASC = "ASC";
    public final static String SORT_ORDER_DESC = "DESC";
    public final static int PRELOAD_RANGE_ORIGINAL_PHOTO = 1;
    public final static int PRELOAD_RANGE_THUMBNAIL = 2;
    public final static String RecentTaken = "-3";
    public final static String RecentImported = "-2";

    /**
     * This is an instance method, so it needs a PS_DefineValue object. Matching is exact and
     * case-sensitive. An unknown name falls back to 0, the same index as SORT_BY_TITLE, and a null
     * argument throws NullPointerException at the first equals call.
     */
    public int getSortIndex(String sortBy) {
        if (sortBy.equals(PS_DefineValue.SORT_BY_TITLE)) {
            return 0;
        } else if (sortBy.equals(PS_DefineValue.SORT_BY_TYPE)) {
            return 1;
        } else if (sortBy.equals(PS_DefineValue.SORT_BY_DATE_IMPORTED)) {
            return 2;
        } else if (sortBy.equals(PS_DefineValue.SORT_BY_MODIFY_TIME)) {
            return 3;
        } else if (sortBy.equals(PS_DefineValue.SORT_BY_DATE_TAKEN)) {
            return 4;
        } else if (sortBy.equals(PS_DefineValue.SORT_BY_FILE_SIZE)) {
            return 5;
        } else if (sortBy.equals(PS_DefineValue.SORT_BY_COLOR)) {
            return 6;
        } else if (sortBy.equals(PS_DefineValue.SORT_BY_RATING)) {
            return 7;
        }
        return 0;
    }

    /**
     * Only the exact values 20, 40, 60, 80 and 100 map to "1" through "5". An empty string or any
     * other number, such as "70", gives "0". Text that is not an integer makes Integer.parseInt
     * throw NumberFormatException. For example, addRating stores 3 stars as 60, and "60" maps back
     * to "3".
     */
    public static String convertRatingToStar(String rate) {
        if (rate.isEmpty()) {
            return "0";
        }
        int rateNumber = Integer.parseInt(rate);
        switch (rateNumber) {
            case 20:
                return "1";
            case 40:
                return "2";
            case 60:
                return "3";
            case 80:
                return "4";
            case 100:
                return "5";
            default:
                return "0";

        }

    }


}
