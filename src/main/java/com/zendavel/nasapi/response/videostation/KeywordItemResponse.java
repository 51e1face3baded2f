/*
 * Response returning one file list entry, read from inside an item element through the Path
 * annotation, plus an optional commands string; item stays null when the XML has no such element.
 */
package com.zendavel.nasapi.response.videostation;

import com.zendavel.nasapi.api.VideoStationApiManager;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class KeywordItemResponse extends  VideoStationResponse<Void> {

    @Path("item")
    @Element(required = false)
    public FileListResponse.FileItem item;

    @Element(required = false)
    public String commands;

    public interface KeywordItemResponseCallback {
        void success(VideoStationApiManager apiManager, KeywordItemResponse response);
        void fail(VideoStationApiManager apiManager, KeywordItemResponse response, Exception exception);
    }
}
