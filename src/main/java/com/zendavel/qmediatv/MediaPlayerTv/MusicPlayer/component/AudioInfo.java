/*
 * String key constants that name audio-track metadata fields and flags such as local, directory
 * and cached. Code that reads or writes entries with these keys must match these exact spellings,
 * which mix capitalized names with lowercase ones.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

public interface AudioInfo {
    String TITLE                    = "Title";
    String TRACK_NUMBER             = "Tracknumber";
    String ALBUM                    = "Album";
    String ARTIST                   = "Artist";
    String FILE_NAME                = "FileName";
    String FILE_TYPE                = "FileType";
    String PATH                     = "Path";
    String YEAR                     = "Year";
    String GENRE                    = "Genre";
    String EXTENSION                = "Extension";
    /**
     * Lowercase, unlike most keys; any data stored under this spelling stops matching if it is
     * changed.
     */
    String FAVORITE                 = "favorite";
    String IMAGE_PATH               = "ImagePath";
    String LINK_ID                  = "LinkID";
    String IS_LOCAL                 = "IsLocal";
    String IS_DIRECTORY             = "IsDirectory";
    String IS_FROM_CACHE            = "IsFromCache";
    String AUDIO_PLAYTIME           = "audio_playtime";
    String SONG_ID                  = "SongID";
    String ROOT_PATH                = "RootPath";
}
