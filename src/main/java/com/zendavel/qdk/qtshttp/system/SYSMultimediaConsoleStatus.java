/*
 * Wraps the single hf_enable value that QtsHttpSystem reads from the media console reply, nested
 * in a GlobalInfo the way the reply nests it in global_info. Neither object can change once built.
 */
package com.zendavel.qdk.qtshttp.system;

/**
 * Multimedia Console status as QtsHttpSystem.getMultimediaConsoleStatus reads it.
 */
public class SYSMultimediaConsoleStatus {

    private final GlobalInfo mGlobalInfo;

    public SYSMultimediaConsoleStatus(int hfEnable) {
        mGlobalInfo = new GlobalInfo(hfEnable);
    }

    public GlobalInfo getGlobalInfo() {
        return mGlobalInfo;
    }

    public static class GlobalInfo {
        private final int mHfEnable;

        GlobalInfo(int hfEnable) {
            mHfEnable = hfEnable;
        }

        /**
         * 1 when the Multimedia Console (which indexes the media for the stations) is on.
         */
        public int getHf_enable() {
            return mHfEnable;
        }
    }
}
