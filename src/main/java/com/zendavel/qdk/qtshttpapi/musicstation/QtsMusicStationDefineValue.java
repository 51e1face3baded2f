/*
 * Enumerates the sort fields and directions that QtsMusicStationUtil turns into orderby and sort
 * query values for list requests.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

/**
 * The orders a Music Station list can be asked for.
 */
public class QtsMusicStationDefineValue {

    /**
     * DEFAULT leaves the list in the station's own order.
     */
    public enum MusicSortingType {
        DEFAULT, TITLE, ARTIST, ALBUM, ALBUM_ARTIST, DURATION, GENRE, DISC, TRACK, YEAR, FILE_TYPE, RATING, FILE_NAME
    }

    public enum SortingDirection {
        ASC, DESC
    }
}
