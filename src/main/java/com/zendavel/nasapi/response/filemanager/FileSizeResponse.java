/*
 * Carries a total size along with file and folder counts. Each value is an optional element left
 * at zero when the reply omits it, and the results reach a success-or-fail callback.
 */
package com.zendavel.nasapi.response.filemanager;

import com.zendavel.nasapi.api.FileStationApiManager;

import org.simpleframework.xml.Element;

public class FileSizeResponse extends FileManagerResponse<Void> {
    @Element(required = false)
    public long size;
    @Element(required = false)
    public long fileCnt;
    @Element(required = false)
    public long folderCnt;

    public interface FileSizeResponseCallback {
        void success(FileStationApiManager apiManager, FileSizeResponse response);
        void fail(FileStationApiManager apiManager, FileSizeResponse response, Exception e);
    }
}
