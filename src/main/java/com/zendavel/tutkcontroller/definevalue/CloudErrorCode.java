/*
 * Integer result codes for cloud API calls, held as static final ints in a class with no methods.
 * Each code is written as CLOUDAPI_RESULT_NONE plus an offset, and since NONE is 0 each value
 * equals its offset; for example, SERVER_ERROR is 1000001.
 */
package com.zendavel.tutkcontroller.definevalue;

public class CloudErrorCode {
    /**
     * All values are distinct, so a code can be matched with a switch or ==; declaration order is
     * not numeric, as 1004027 appears after 1013002.
     */
    public final static int CLOUDAPI_RESULT_NONE = 0;
    public final static int CLOUDAPI_RESULT_SERVER_ERROR                        = CLOUDAPI_RESULT_NONE + 1000001;
    public final static int CLOUDAPI_RESULT_UNKNOWN_API                         = CLOUDAPI_RESULT_NONE + 1000002;
    public final static int CLOUDAPI_RESULT_PARAMETER_VALIDATED_ERROR           = CLOUDAPI_RESULT_NONE + 1000003;
    public final static int CLOUDAPI_RESULT_PARSING_JSON_FAILED                 = CLOUDAPI_RESULT_NONE + 1000004;
    public final static int CLOUDAPI_RESULT_ENCODE_DECODE_PARAMETERS_FAILED     = CLOUDAPI_RESULT_NONE + 1000005;
    public final static int CLOUDAPI_RESULT_INVALID_ACCESS_TOKEN                = CLOUDAPI_RESULT_NONE + 1013001;
    public final static int CLOUDAPI_RESULT_PERMISSION_DENIED                   = CLOUDAPI_RESULT_NONE + 1013002;
    public final static int CLOUDAPI_RESULT_BIOMETRIC_AUTHENTICATION_LIMIT_EXCEEDED = CLOUDAPI_RESULT_NONE + 1004027;
    public final static int CLOUDAPI_RESULT_STATUS_4xx_INVALID_ACCESS_TOKEN     = CLOUDAPI_RESULT_NONE + 9000001;
    public final static int CLOUDAPI_RESULT_STATUS_5xx_CONNECT_SERVER_FAILED    = CLOUDAPI_RESULT_NONE + 9000002;
    public final static int CLOUDAPI_RESULT_AUTHORIZATION_HEADER_FAILED         = CLOUDAPI_RESULT_NONE + 1019999;
    public final static int CLOUDAPI_RESULT_NO_CLOUD_ACCESS_PERMISSION          = CLOUDAPI_RESULT_NONE + 1020027;
}
