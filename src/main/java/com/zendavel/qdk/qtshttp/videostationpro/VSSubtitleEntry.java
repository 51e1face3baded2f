/*
 * Describes one subtitle as an item of a getSubtitles reply gives it. VideoStation sends its type
 * and file name back to pick the subtitle when fetching its text or building its address.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * A subtitle the NAS has for a video. Type 0 is a subtitle file beside the video (the file name
 * picks it), 1 the one downloaded by the online search and 2 an imported one (the NAS keeps one of
 * each; their file name is "download" and "import"), 100 a track inside the video (track id,
 * language and codec, "text" for a text track).
 */
public class VSSubtitleEntry {

    private String mFileName = "";
    /**
     * Defaults to 0, the file-beside-the-video type, also when the reply's type is missing or not
     * a number.
     */
    private int mType = 0;
    private String mSubtitleStatus = "";
    private int mTrackId = 0;
    private String mTrackLang = "";
    private String mTrackCodec = "";

    public VSSubtitleEntry() {
    }

    VSSubtitleEntry(String fileName, int type, String subtitleStatus, int trackId, String trackLang, String trackCodec) {
        mFileName = fileName;
        mType = type;
        mSubtitleStatus = subtitleStatus;
        mTrackId = trackId;
        mTrackLang = trackLang;
        mTrackCodec = trackCodec;
    }

    public String getFileName() {
        return mFileName;
    }

    /**
     * The setters let a caller point an entry at another subtitle; getSubtitleParams reads the
     * name and type only when the request is made.
     */
    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public String getSubtitleStatus() {
        return mSubtitleStatus;
    }

    public int geTtrackId() {
        return mTrackId;
    }

    public String getTrackLang() {
        return mTrackLang;
    }

    public String getTrackCodec() {
        return mTrackCodec;
    }
}
