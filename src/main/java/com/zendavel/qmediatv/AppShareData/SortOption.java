/*
 * Defines integer codes for sort direction and sort field, prefixes for the preference keys that
 * store video, photo and music sort choices, and a lookup from those codes to localized display
 * labels. Direction codes (0 and 1) and field codes (100 and up) sit in separate numeric ranges,
 * so one map holds labels for both without a key collision. The label map is filled on the first
 * call to getIndexNameMap and reused afterward.
 */
package com.zendavel.qmediatv.AppShareData;

import android.content.Context;

import com.zendavel.qmediatv.R;

import java.util.HashMap;
import java.util.Map;

public class SortOption {
    /**
     * There are two prefixes per media kind, one for the sort field and one for the sort
     * direction, so the two choices are kept under separate keys.
     */
    public static final String VideoSortTypePrefPrefix = "VideoSortTypePref-api";
    public static final String VideoSortOrderPrefPrefix = "VideoSortOrderPref-api";
    public static final String PhotoSortTypePrefPrefix = "PhotoSortTypePref-api";
    public static final String PhotoSortOrderPrefPrefix = "PhotoSortOrderPref-api";
    public static final String MusicSortTypePrefPrefix = "MusicSortTypePref-api";
    public static final String MusicSortOrderPrefPrefix = "MusicSortOrderPref-api";

    /**
     * -1 marks an unknown direction and gets no label in the map, so looking it up returns null.
     */
    public final static int SORT_ORDER_UNKNOWN = -1;
    public final static int SORT_ORDER_ASC = 0;
    public final static int SORT_ORDER_DES = 1;
    //Type
    public final static int SORT_TYPE_UNKNOWN = 99;
    /**
     * Field codes run consecutively from 100 to 122, just above the unknown marker 99, and never
     * overlap the direction codes 0 and 1.
     */
    public final static int SORT_TYPE_TITLE = 100;
    public final static int SORT_TYPE_ARTIST = 101;
    public final static int SORT_TYPE_ALBUM = 102;
    public final static int SORT_TYPE_ALBUM_ARTIST = 103;
    public final static int SORT_TYPE_DURATION = 104;
    public final static int SORT_TYPE_GENRE = 105;
    public final static int SORT_TYPE_DISC = 106;
    public final static int SORT_TYPE_TRACK = 107;
    public final static int SORT_TYPE_YEAR = 108;
    public final static int SORT_TYPE_FILE_TYPE = 109;
    public final static int SORT_TYPE_RATING = 110;
    public final static int SORT_TYPE_FILE_NAME = 111;
    public final static int SORT_TYPE_DBTIME = 112;
    public final static int SORT_TYPE_RECENTLY_WATCHED = 113;
    public final static int SORT_TYPE_DATA_TAKEN = 114;
    public final static int SORT_TYPE_TYPE = 115;
    public final static int SORT_TYPE_MODIFIED_DATE = 116;
    public final static int SORT_TYPE_FILE_SIZE = 117;
    public final static int SORT_TYPE_COLOR_LABEL = 118;
    public final static int SORT_TYPE_CLASSIFICATION = 119;
    public final static int SORT_TYPE_RESOLUTION = 120;
    public final static int SORT_TYPE_RECENTLY_RELEASED = 121;
    /**
     * Random gets no label entry, like both unknown markers, so
     * getIndexNameMap(context).get(SORT_TYPE_RANDOM) yields null.
     */
    public final static int SORT_TYPE_RANDOM = 122;

    /**
     * This process-wide cache stays null until the first getIndexNameMap call fills it.
     */
    public static Map<Integer, String> mSortIndexNameMap;

    /**
     * Each label is resolved through context.getString only once. Later calls return the same map
     * and ignore their context, so the labels keep the language of the first context; after a
     * locale change the earlier strings remain.
     */
    public static Map<Integer, String> getIndexNameMap(Context context) {
        if (mSortIndexNameMap == null) {
            mSortIndexNameMap = new HashMap<>();
            // Keys 0 and 1 are direction codes and the field codes below start at 100, so a caller
            // can look up either kind with a single get.
            mSortIndexNameMap.put(SORT_ORDER_ASC, context.getString(R.string.sorting_ascending));
            mSortIndexNameMap.put(SORT_ORDER_DES, context.getString(R.string.sorting_descending));
            mSortIndexNameMap.put(SORT_TYPE_TITLE, context.getString(R.string.sorting_by_title));
            mSortIndexNameMap.put(SORT_TYPE_ARTIST, context.getString(R.string.sorting_by_artist));
            mSortIndexNameMap.put(SORT_TYPE_ALBUM, context.getString(R.string.sorting_by_album));
            mSortIndexNameMap.put(SORT_TYPE_ALBUM_ARTIST, context.getString(R.string.sorting_by_album_artist));
            mSortIndexNameMap.put(SORT_TYPE_DURATION, context.getString(R.string.sorting_by_duration));
            mSortIndexNameMap.put(SORT_TYPE_GENRE, context.getString(R.string.sorting_by_genre));
            mSortIndexNameMap.put(SORT_TYPE_DISC, context.getString(R.string.sorting_by_disc));
            mSortIndexNameMap.put(SORT_TYPE_TRACK, context.getString(R.string.sorting_by_track));
            mSortIndexNameMap.put(SORT_TYPE_YEAR, context.getString(R.string.sorting_by_Year));
            mSortIndexNameMap.put(SORT_TYPE_FILE_TYPE, context.getString(R.string.sorting_by_file_type));
            mSortIndexNameMap.put(SORT_TYPE_RATING, context.getString(R.string.sorting_by_rating));

            // These entries take their text from general string resources rather than
            // sorting-specific ones, so editing those strings also changes these sort labels.
            mSortIndexNameMap.put(SORT_TYPE_FILE_NAME, context.getString(R.string.str_file_name));
            mSortIndexNameMap.put(SORT_TYPE_DBTIME, context.getString(R.string.sort_type_date_imported));
            mSortIndexNameMap.put(SORT_TYPE_RECENTLY_WATCHED, context.getString(R.string.sort_type_recently_watched));
            mSortIndexNameMap.put(SORT_TYPE_DATA_TAKEN, context.getString(R.string.tv_photo_info_date_taken));
            mSortIndexNameMap.put(SORT_TYPE_TYPE, context.getString(R.string.tv_photo_info_type));
            mSortIndexNameMap.put(SORT_TYPE_MODIFIED_DATE, context.getString(R.string.tv_photo_info_modified_date));
            mSortIndexNameMap.put(SORT_TYPE_FILE_SIZE, context.getString(R.string.str_file_size));
            mSortIndexNameMap.put(SORT_TYPE_COLOR_LABEL, context.getString(R.string.tv_photo_info_label));
            mSortIndexNameMap.put(SORT_TYPE_CLASSIFICATION, context.getString(R.string.tv_video_menu_classification));
            mSortIndexNameMap.put(SORT_TYPE_RESOLUTION, context.getString(R.string.sort_type_resolution));
            mSortIndexNameMap.put(SORT_TYPE_RECENTLY_RELEASED, context.getString(R.string.sort_type_recently_released));


        }
        // The cached map itself is returned, so a put or remove by any caller changes the labels
        // that every later caller sees.
        return mSortIndexNameMap;
    }

}
