/*
 * Models a folder-tree listing whose Folder items hold an id, display text, two class-name strings
 * and an int draggable flag. Every item field is an optional XML element.
 */
package com.zendavel.nasapi.response.filemanager;

import android.content.Context;

import com.zendavel.nasapi.api.FileStationApiManager;

import org.simpleframework.xml.Element;

public class FolderListResponse extends FileManagerResponse<FolderListResponse.Folder> {
    public static class Folder {
        @Element(required = false)
        public String id;
        @Element(required = false)
        public String text;
        @Element(required = false)
        public String cls;
        @Element(required = false)
        public int draggable;
        @Element(required = false)
        public String iconCls;

    }


    public FolderListResponse() {

    }
    /**
     * Besides handing Folder.class to the base response, stores the context in the inherited ctx
     * field, which the no-argument constructor does not set.
     */
    public FolderListResponse(Context context) {
        super(context, Folder.class);
        this.ctx = context;
    }

    public interface FolderListResponseCallback {
        void success(FileStationApiManager apiManager, FolderListResponse response);
        void fail(FileStationApiManager apiManager, FolderListResponse response, Exception e);
    }
}
