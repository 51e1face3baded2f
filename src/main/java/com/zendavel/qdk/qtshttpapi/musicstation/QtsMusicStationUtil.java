/*
 * Maps the sort enums to the exact strings the list API expects in its orderby and sort
 * parameters. Results are meant to go straight into the orderBy and sort arguments of
 * ResultController's list methods, which URL-encode them.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

/**
 * Turns the sort choices into the orderby and sort values of a list request.
 */
public class QtsMusicStationUtil {

    /**
     * The reply field the list is ordered by, e.g. "Title"; "" for DEFAULT or null.
     */
    public static String transferMusicSortTypeIntToString(QtsMusicStationDefineValue.MusicSortingType sortingType) {
        // A null choice behaves like DEFAULT and sends an empty orderby.
        if (sortingType == null) {
            return "";
        }
        switch (sortingType) {
            case TITLE:
                return "Title";
            case ARTIST:
                return "Artist";
            case ALBUM:
                return "Album";
            case ALBUM_ARTIST:
                return "Albumartist";
            case DURATION:
                // Duration sorts on the play-time field in milliseconds, not on a field named
                // after duration.
                return "audio_playtime";
            case GENRE:
                return "Genre";
            case DISC:
                return "Disc";
            case TRACK:
                return "Tracknumber";
            case YEAR:
                return "Year";
            case FILE_TYPE:
                // File type sorts on the file extension, e.g. "mp3".
                return "Extension";
            case RATING:
                return "Rating";
            case FILE_NAME:
                return "FileName";
            // Only DEFAULT reaches here, since every other constant has its own case.
            default:
                return "";
        }
    }

    /**
     * "DESC" for DESC, else "ASC".
     */
    public static String transferSortDirectionIntToString(QtsMusicStationDefineValue.SortingDirection sortingDirection) {
        // Anything but DESC, including null, gives "ASC".
        return sortingDirection == QtsMusicStationDefineValue.SortingDirection.DESC ? "DESC" : "ASC";
    }
}
