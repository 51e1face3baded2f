/*
 * Base for the file-manager replies, adding version, build, status and success fields on top of
 * the shared Response. All four are optional XML elements, so a missing element leaves its default
 * in place. Subclasses pass their item class up through the protected constructor.
 */
package com.zendavel.nasapi.response.filemanager;

import android.content.Context;

import com.zendavel.apiframework.response.Response;
import com.zendavel.nasapi.api.FileStationApiManager;

import org.simpleframework.xml.Element;

public class FileManagerResponse<T> extends Response<T> {
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_BUILD = "build";
    public static final String FIELD_STATUS = "status";
    public static final String FIELD_SUCCESS = "success";
    public static final int STATUS_NONE = -1;
    public static final int STATUS_SUCCESS = 1;

    @Element(required = false)
    public String version;
    @Element(required = false)
    public String build;
    /**
     * Defaults to -1, the same as STATUS_NONE, so an absent status element can be told apart from
     * STATUS_SUCCESS (1).
     */
    @Element(required = false)
    public int status = -1;
    /**
     * Starts as true, so a reply without a success element reads as successful.
     */
    @Element(required = false)
    public boolean success = true;

    protected FileManagerResponse(Context context, Class<T> cls) {
        super(context, cls);
    }

    public FileManagerResponse() {
    }

    /**
     * For calls whose reply carries no items, hence the Void type argument.
     */
    public interface FileManagerResponseCallback {
        void success(FileStationApiManager apiManager, FileManagerResponse<Void> response);
        void fail(FileStationApiManager apiManager, FileManagerResponse<Void> response, Exception e);
    }
}
