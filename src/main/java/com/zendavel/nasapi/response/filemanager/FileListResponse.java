/*
 * Models a file-manager directory listing. At the top level it holds paging counts, access-control
 * flags and media-library flags. Each Data item holds a file's type, size, times, owner and group,
 * sharing state and per-format flags. The string constants give the keys for the top-level values,
 * and three AclPermission constants give the deny, read-only and read-write levels.
 */
package com.zendavel.nasapi.response.filemanager;

import android.content.Context;

import com.zendavel.nasapi.api.FileStationApiManager;

public class FileListResponse extends FileManagerResponse<FileListResponse.Data> {
    public static final String FIELD_DATAS = "datas";
    public static final String FIELD_TOTAL = "total";
    public static final String FIELD_PAGE = "page";
    public static final String FIELD_MEDIALIB = "medialib";
    public static final String FIELD_ACL = "acl";
    public static final String FIELD_IS_ACL_ENABLE = "is_acl_enable";
    public static final String FIELD_IS_WINACL_ENABLE = "is_winacl_enable";
    public static final String FIELD_IS_WINACL_SUPPORT = "is_winacl_support";
    public static final String FIELD_RTT_SUPPORT = "rtt_support";
    /**
     * As bit patterns, 0x0 sets no bits, 0x4 sets one, and 0x7 sets all three low bits.
     */
    public static final int AclPermission_Deny = 0x0;
    public static final int AclPermission_ReadOnly = 0x4;
    public static final int AclPermission_ReadWrite = 0x7;



    public FileListResponse() {

    }
    /**
     * Registers Data.class with the base response as the item type; the no-argument form passes no
     * type.
     */
    public FileListResponse(Context context) {
        super(context, Data.class);
    }

    public int total;
    public int page;
    public int acl;
    public int medialib;
    public int is_acl_enable;
    public int is_winacl_enable;
    public int is_winacl_support;
    public int rtt_support;

    public static class Data {
        public String filename;
        public long filesize;
        public int filetype;
        public int qbox_type;
        public String qbox_share_id;
        public int qbox_share_id_status;
        public int isfolder;
        public int epochmt;
        public String mt;
        public int exist;
        public String owner;
        public String group;
        public int trans;
        public String privilege;
        public int iscommpressed;
        public int play;
        /**
         * Each mp4_ and flv_ value is a separate int per format size, so supporting another size
         * needs another field here.
         */
        public int mp4_240;
        public int mp4_360;
        public int mp4_480;
        public int mp4_720;
        public int mp4_1080;
        public int flv_720;

        public int versioning_support;

    }

    public interface FileListResponseCallback {
        void success(FileStationApiManager apiManager, FileListResponse response);
        void fail(FileStationApiManager apiManager, FileListResponse response, Exception e);
    }
}
