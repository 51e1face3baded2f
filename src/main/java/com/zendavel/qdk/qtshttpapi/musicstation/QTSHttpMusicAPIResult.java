/*
 * Carries whatever one Music Station request produced; the caller casts getResultData by request
 * type. It reads crc's error code to tell a String message from real data.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

/**
 * What a Music Station request gave back: an AuthLoginResultInfo, a QCL_AudioListInfo, a
 * QCL_DomainIPList or the station's message text, depending on the request; null when no reply
 * could be read. The error code goes to the request's QBW_CommandResultController.
 */
public class QTSHttpMusicAPIResult {

    /**
     * May be null, a data object or a String, so it is typed Object.
     */
    private final Object mResultData;

    QTSHttpMusicAPIResult(Object resultData) {
        mResultData = resultData;
    }

    public Object getResultData() {
        return mResultData;
    }
}
