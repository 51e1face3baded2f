package com.zendavel.media.component;

/**
 * A subtitle file fetched for the playing video: the name shown, its path on the server and the
 * local file it was saved to.
 */
public class SubtitleInfoItem {
    private String mSubtitleDisplayName = "";
    private String mSubtitlePathName = "";
    private String mSubtitleFilePath = "";

    public void setSubtitleDisplayName(String subtitleDisplayName) {
        mSubtitleDisplayName = subtitleDisplayName;
    }

    public void setSubtitlePathName(String subtitlePathName) {
        mSubtitlePathName = subtitlePathName;
    }

    public void setSubtitleFilePath(String subtitleFilePath) {
        mSubtitleFilePath = subtitleFilePath;
    }

    public String getSubtitleFilePath() {
        return mSubtitleFilePath;
    }
}
