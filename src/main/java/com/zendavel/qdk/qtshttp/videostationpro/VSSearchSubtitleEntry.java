/*
 * Filled by VideoStation.getSearchSubtitleInfoList from each subtitle item of a searchSubtitles
 * reply, with "" for any missing tag; downloadSearchSubtitle sends only the url back.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

/**
 * A subtitle the online search found for a video: its name, language, the site it comes from and
 * the address the NAS downloads it from.
 */
public class VSSearchSubtitleEntry {

    private String mFileName = "";
    private String mLanguage = "";
    private String mSites = "";
    private String mUrl = "";

    public VSSearchSubtitleEntry() {
    }

    VSSearchSubtitleEntry(String fileName, String language, String sites, String url) {
        mFileName = fileName;
        mLanguage = language;
        mSites = sites;
        mUrl = url;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getSites() {
        return mSites;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Whatever is set here is the url that downloadSearchSubtitle asks the NAS to fetch.
     */
    public void setUrl(String url) {
        mUrl = url;
    }
}
