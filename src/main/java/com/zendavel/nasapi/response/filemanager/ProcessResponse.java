/*
 * Holds a single optional pid from a file-manager reply, left at zero when omitted, and passes the
 * response to a success-or-fail callback.
 */
package com.zendavel.nasapi.response.filemanager;

import com.zendavel.nasapi.api.FileStationApiManager;

import org.simpleframework.xml.Element;

public class ProcessResponse extends FileManagerResponse<Void> {
    @Element(required = false)
    public long pid;

    public interface ProcessResponseCallback {
        void success(FileStationApiManager apiManager, ProcessResponse response);
        void fail(FileStationApiManager apiManager, ProcessResponse response, Exception e);
    }
}
