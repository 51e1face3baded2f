/*
 * Set by VideoStation.getSearchSubtitleSettings, true only when the reply's searchEnable is
 * exactly "1"; any other value reads as off.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * The station's online subtitle search setting.
 */
public class VSSearchSubtitleSetting {

    private final boolean mSearchEnable;

    VSSearchSubtitleSetting(boolean searchEnable) {
        mSearchEnable = searchEnable;
    }

    public boolean isSearchEnable() {
        return mSearchEnable;
    }
}
