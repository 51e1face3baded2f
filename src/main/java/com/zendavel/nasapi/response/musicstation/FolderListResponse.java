/*
 * Models a paged music-station folder listing: the current page and page size as text, a required
 * total count, and Data items with file name, type, album artist, image path, link id and title.
 * The protected constructor lets a subclass register a richer item class, as SongListResponse
 * does.
 */
package com.zendavel.nasapi.response.musicstation;

import android.content.Context;

import com.zendavel.nasapi.api.MusicStationApiManager;

import org.simpleframework.xml.Element;

public class FolderListResponse extends MusicStationResponse<FolderListResponse.Data> {
    public static final String FIELD_CurrPage = "CurrPage";
    public static final String FIELD_PageSize = "PageSize";
    public static final String FIELD_TotalCounts = "TotalCounts";
    public static final String FIELD_Data = "data";

    @Element(required = false)
    public String CurrPage;
    @Element(required = false)
    public String PageSize;
    /**
     * Unlike the neighbouring fields, this element is required, so with Simple XML a reply without
     * TotalCounts fails to deserialize.
     */
    @Element
    public int TotalCounts;

    public FolderListResponse() {}
    public FolderListResponse(Context context) {
        super(context, Data.class);
    }
    /**
     * Takes a raw Class, so a subclass can pass its own Data type even though this class is
     * parameterised on FolderListResponse.Data.
     */
    protected FolderListResponse(Context context, Class cls) {
        super(context, cls);
    }

    public static class Data {
        public String FileName;
        public String FileType;
        public String Albumartist;
        public String ImagePath;
        public String LinkID;
        public String Title;

    }

    public interface FolderListReponseCallback {
        void success(MusicStationApiManager apiManager, FolderListResponse response);
        void fail(MusicStationApiManager apiManager, FolderListResponse response, Exception e);
    }
}
