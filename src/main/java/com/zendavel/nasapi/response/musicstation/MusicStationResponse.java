/*
 * Shared base for music-station replies, adding an optional status and error code to Response.
 * Both start at -1, so a reply missing them can be told apart from STATUS_FAIL (0) or
 * STATUS_SUCCESS (1).
 */
package com.zendavel.nasapi.response.musicstation;

import android.content.Context;

import com.zendavel.apiframework.response.Response;

import org.simpleframework.xml.Element;

public class MusicStationResponse<T> extends Response<T> {
    public static final String FIELD_STATUS = "status";

    public static final int STATUS_FAIL = 0;
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_NONE = -1;

    public static final int ERROR_CODE_NONE = -1;

    @Element(required = false)
    public int status = STATUS_NONE;
    @Element(required = false)
    public int errorcode = ERROR_CODE_NONE;


    /**
     * Both constructors are protected, so only subclasses are instantiated directly.
     */
    protected MusicStationResponse() {

    }

    protected MusicStationResponse(Context context, Class<T> cls) {
        super(context, cls);
    }
}
