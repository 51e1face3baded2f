/*
 * Holds only int constants. A caller passes one of these four values as the station type; the gaps
 * between the numbers are not used.
 */
package com.zendavel.qdk.qtshttp;

/**
 * What QtsHttpServer.login logs in to. The numbers are the app's own station types.
 */
public class QtsHttpStationType {
    public static final int QTS_HTTP_STATION_TYPE_PHOTO_STATION = 2;
    public static final int QTS_HTTP_STATION_TYPE_VIDEO_STATION = 3;
    public static final int QTS_HTTP_STATION_TYPE_SYSTEM = 8;
    public static final int QTS_HTTP_STATION_TYPE_QUMAGIE_STATION = 9;
}
