/*
 * A mutable holder that VideoStation.getPlayProgress fills from a getProgress reply and that
 * setPlayProgress sends back field by field as progress, subtitle and encoding.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * Where the user stopped watching a video (seconds), with the subtitle shown then and its
 * character set ("" when none was chosen).
 */
public class VSPlayProgressEntry {

    /**
     * 0 both for a video never played and for a reply whose progress is missing or not a number.
     */
    private long mProgress = 0;
    private String mSubtitle = "";
    private String mEncoding = "";

    public long getProgress() {
        return mProgress;
    }

    public void setProgress(long progress) {
        mProgress = progress;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubtitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getEncoding() {
        return mEncoding;
    }

    public void setEncoding(String encoding) {
        mEncoding = encoding;
    }
}
