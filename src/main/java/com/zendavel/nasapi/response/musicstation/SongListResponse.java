/*
 * Reuses the paged folder listing for songs. It swaps in a Data item that extends the folder item
 * with song id, artist, album, disc, track, genre, year, file details, rating, use count and a
 * favourite flag.
 */
package com.zendavel.nasapi.response.musicstation;

import android.content.Context;

import com.zendavel.nasapi.api.MusicStationApiManager;

public class SongListResponse extends FolderListResponse {
    public static class Data extends FolderListResponse.Data {
        public String SongID;
        public String Artist;
        public String Album;
        public int Disc;
        public String Tracknumber;
        public String Genre;
        public String Year;
        public int MediaType;
        public String Extension;
        public long Formatid;
        public String FilePath;
        public float Rating;
        public int UseCount;
        public int favorite;
        public String audio_playtime;
    }

    public SongListResponse() {

    }

    /**
     * Here Data resolves to SongListResponse.Data, so items are built with the song fields as well
     * as the inherited folder ones.
     */
    public SongListResponse(Context context) {
        super(context, Data.class);
    }

    public interface SongListResponseCallback {
        void success(MusicStationApiManager apiManager, SongListResponse response);
        void fail(MusicStationApiManager apiManager, SongListResponse response, Exception e);
    }
}
