/*
 * Base for the cloud-service replies, adding a numeric code with its message, plus error, error
 * description and stack trace text, on top of Response.
 */
package com.zendavel.nasapi.response.myqcloud;

import android.content.Context;

import com.zendavel.apiframework.response.Response;

public class QCloudResponse<T> extends Response<T> {
    public static final int EC_UnknowError = 1000001;
    public static final int EC_UnknowResource = 1000002;
    public static final int EC_ParameterValidatedError = 1000003;
    public static final int EC_ParsingJsonStringFailed = 1000004;
    public static final int EC_Ok = 0;
    public static final int EC_NONE = -1;
    public static final String FIELD_CODE = "code";
    public static final String FIELD_MESSAGE = "message";

    /**
     * Starts at EC_NONE (-1) so a reply without a code differs from EC_Ok (0); the four EC_
     * constants above it name generic failure codes.
     */
    public int code = EC_NONE;
    public String message;
    public String error;
    public String error_description;
    public String stacktrace;

    protected QCloudResponse() {

    }

    protected QCloudResponse(Context context, Class<T> cls) {
        super(context, cls);
    }
}
