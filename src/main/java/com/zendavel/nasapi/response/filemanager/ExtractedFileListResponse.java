/*
 * Describes entries listed from inside an archive: a total count plus Data items. Each item has an
 * id, a name, a folder flag, a modified time, and both the file size and the compressed size.
 */
package com.zendavel.nasapi.response.filemanager;

import android.content.Context;

import com.zendavel.nasapi.api.FileStationApiManager;

public class ExtractedFileListResponse extends FileManagerResponse<ExtractedFileListResponse.Data> {
    public static final String FIELD_TOTAL = "total";
    public static final String FIELD_DATAS = "datas";
    public ExtractedFileListResponse() {

    }
    /**
     * Passes Data.class to the base response so that items can be built as Data; the no-argument
     * constructor passes no item type.
     */
    public ExtractedFileListResponse(Context context) {
        super(context, Data.class);
    }

    public int total;
    public static class Data {
        public int id;
        public String filename;
        public int isfolder;
        public String mt;
        public long filesize;
        public long compress_size;
    }

    public interface  ExtractedFileListResponseCallback {
        void success(FileStationApiManager apiManager, ExtractedFileListResponse response);
        void fail(FileStationApiManager apiManager, ExtractedFileListResponse response, Exception e);
    }
}
