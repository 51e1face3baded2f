/*
 * Holds one subtitle choice for a video. It stores a display name, a SUBTITILE_TYPE_* code telling
 * where the subtitle comes from, and, depending on that source, a language, sites and url, a file
 * path or an embedded track id, plus a status string. Each constructor fills the fields one kind
 * of source needs and sets the remaining strings to empty, so getters return "" unless a caller
 * passes or sets null. Instances are passed as Parcelables, and writeToParcel and the Parcel
 * constructor list the fields in the same order.
 */
package com.zendavel.qmediatv.AppShareData.Video;

import android.os.Parcel;
import android.os.Parcelable;

public class SubtitleEntry implements Parcelable {
    private String subtitleName;// EX: English Full

    /**
     * Source codes stored in subtitleOption; UNKNOWN (-1) and DISABLE (-2) are negative and lie
     * outside the 0 to 7 range used for actual sources.
     */
    public static final int SUBTITILE_TYPE_UNKNOWN = -1;
    public static final int SUBTITILE_TYPE_SAME_FOLDER = 0;
    public static final int SUBTITILE_TYPE_DOWNLOAD = 1;
    public static final int SUBTITILE_TYPE_IMPORT = 2;
    public static final int SUBTITILE_TYPE_IMPORT_LOCAL = 3;
    public static final int SUBTITILE_TYPE_LOCAL_FILE_SYSTEM = 4;
    public static final int SUBTITILE_TYPE_ONLINE_SEARCH = 5;
    public static final int SUBTITILE_TYPE_EMBEDDED = 6;
    public static final int SUBTITILE_TYPE_EMBEDDED_ONLINE = 7;
    public static final int SUBTITILE_TYPE_DISABLE = -2;

    private int subtitleOption;// one of SUBTITILE_TYPE_*
    private String language;
    private String sites;
    private String url;
    private int embeddedId;// track ID
    private String path;
    private String status = "";

    /**
     * Rebuilds an entry from a parcel produced by writeToParcel. Reads must follow the write order
     * exactly, including path before embeddedId, because a Parcel carries no field names and one
     * mismatch would shift every later value.
     */
    protected SubtitleEntry (Parcel in) {
        subtitleName = in.readString();
        subtitleOption = in.readInt();
        language = in.readString();
        sites = in.readString();
        url = in.readString();
        path = in.readString();
        embeddedId = in.readInt();
        status = in.readString();
    }

    public static final Creator<SubtitleEntry> CREATOR = new Creator<SubtitleEntry>() {
        @Override
        public SubtitleEntry createFromParcel(Parcel in) {
            return new SubtitleEntry(in);
        }

        @Override
        public SubtitleEntry[] newArray(int size) {
            return new SubtitleEntry[size];
        }
    };

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the Parcel constructor; a new field has to be
        // added at the same position in both places.
        dest.writeString(subtitleName);
        dest.writeInt(subtitleOption);
        dest.writeString(language);
        dest.writeString(sites);
        dest.writeString(url);
        dest.writeString(path);
        dest.writeInt(embeddedId);
        dest.writeString(status);
    }

    /**
     * Empty entry: type UNKNOWN, every string empty, embeddedId left at its default of 0.
     */
    public SubtitleEntry() {
        subtitleName = "";
        subtitleOption = SUBTITILE_TYPE_UNKNOWN;
        language = "";
        sites = "";
        url = "";
        path = "";
        status = "";
    }

    /**
     * For sources that need only a name and a type; embeddedId stays 0 and path stays empty.
     */
    public SubtitleEntry(String subtitleName, int subtitleOption) {
        this.subtitleName = subtitleName;
        this.subtitleOption = subtitleOption;
        language = "";
        sites = "";
        url = "";
        path = "";
        status = "";
    }

    /**
     * For file-based sources: keeps the given path, while language, sites and url stay empty.
     */
    public SubtitleEntry(String subtitleName, int subtitleOption, String path) {
        this.subtitleName = subtitleName;
        this.subtitleOption = subtitleOption;
        language = "";
        sites = "";
        url = "";
        this.path = path;
        status = "";
    }

    /**
     * For embedded tracks: the id picks the track and path stays empty.
     */
    public SubtitleEntry(String subtitleName, int subtitleOption, int embeddedId) {
        this.subtitleName = subtitleName;
        this.subtitleOption = subtitleOption;
        language = "";
        sites = "";
        url = "";
        this.path = "";
        this.embeddedId = embeddedId;
        status = "";
    }

    public SubtitleEntry(String subtitleName, int subtitleOption, String language, String sites, String url) {
        // Delegates with embeddedId 0 and status "1". For example, new SubtitleEntry("English",
        // SUBTITILE_TYPE_ONLINE_SEARCH, "en", sites, url) gives getStatus() "1", while the shorter
        // constructors above give "".
        this(subtitleName,subtitleOption,language,sites,url,0,"1");
    }

    /**
     * Full form for online results; path is forced to empty here, so a file location has to be
     * added later with setPath.
     */
    public SubtitleEntry(String subtitleName, int subtitleOption, String language, String sites, String url, int embeddedId, String status) {
        this.subtitleName = subtitleName;
        this.subtitleOption = subtitleOption;
        this.language = language;
        this.sites = sites;
        this.url = url;
        path = "";
        this.embeddedId = embeddedId;
        this.status = status;
    }

    public String getSubtitleName() {
        return subtitleName;
    }

    public void setSubtitleName(String subtitleName) {
        this.subtitleName = subtitleName;
    }

    public int getSubtitleOption() {
        return subtitleOption;
    }

    public void setSubtitleOption(int subtitleOption) {
        this.subtitleOption = subtitleOption;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSites() {
        return sites;
    }

    public void setSites(String sites) {
        this.sites = sites;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public int getEmbeddedId() {
        return embeddedId;
    }

    public void setEmbeddedId(int embeddedId) {
        this.embeddedId = embeddedId;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
