/*
 * Holds one Video Station session and turns each public call into a form for one of four scripts.
 * Nearly every call goes through call, which appends the session sid, parses the XML with an item
 * tag and maps the status to a result or an exception. List calls add sort and paging through
 * getListParams and filters through getOption; the package-private parsers turn missing or
 * malformed numbers into fallbacks. login must succeed first, since it alone stores the sid the
 * other calls send, and logout drops it.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import android.text.TextUtils;
import android.util.Base64;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpXmlParser;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * The Video Station session on one NAS and the calls made with it. Every call is a POST of a form
 * to /video/api/&lt;script&gt; on the station port, with the station sid; the reply is XML in
 * QDocRoot with status 0 when done, 2 when the sid is no longer valid, else 1 and msg.
 *
 * Login: user.php a=login, u, p (Base64 of the UTF-8 password) answers status 1 with sid, usr_id,
 * is_admin, the NAS fields and what the user may use (see VSStationInfo), or status 0 wrong user or
 * password, 2 the user may not use the station. A station not installed or not enabled does not
 * serve its path (QtsHttpServer then throws QtsHttpStationNotEnabledException). a=logout ends it.
 *
 * Lists, list.php: t=videos (h=0 shared folders, 1 home, 2 Qsync, none: all; a= collection id;
 * class=, tv= show id and season= for one season of a show; genre=, year=, director=, actor= filter
 * ids, several joined by ';'; title= search), t=folderItems (h, dir= folder path: "" the shared
 * folders, or the user's home or Qsync folder with h=1 or 2; "Movies/", "homes/&lt;user&gt;/Trips/"
 * …), t=albums (type=0 collections, 1 smart collections;
 * kt=1 and k= search by title), t=tvshows (class and the filters, kt and k), t=classifications,
 * t=filters (class). Paged lists take s= sort key, sd=ASC|DESC, p= page from 1 and c= page size,
 * and show_all=1 to list videos whose thumbnails are not made yet. Video and folder lists answer
 * videoCount, folderCount and FileItem items; albums albumCount and FileItem; TV shows tvShowCount
 * and TvShow items; then classification and filter items.
 *
 * Per video (f= media id), video.php: a=getProgress (progress, subtitle, encoding), a=setProgress
 * (the same), a=getBookmarks (bookmark items of name and position), a=getSubtitles (subtitle items
 * of name, type, status, trackId, trackLang, trackCodec), a=subtitle (type, name, offset seconds to
 * move the cues earlier, charset of the file; the subtitle itself in UTF-8), a=searchSubtitles
 * (lang; subtitle items of name, language, sites, url), a=downloadSubtitle (url; keeps it as the
 * video's downloaded subtitle). utility.php: a=get_imdb_info&amp;v= (info/FileItem with Year, Genre,
 * Director, Actor, Outline, IDBId, Rating), a=getSubtitleSetting (searchEnable).
 */
public class VideoStation {

    private static final String USER_PHP = "/video/api/user.php";
    private static final String LIST_PHP = "/video/api/list.php";
    private static final String VIDEO_PHP = "/video/api/video.php";
    private static final String UTILITY_PHP = "/video/api/utility.php";

    private final QtsHttpServer mServer;
    /**
     * Replaced only by a successful login and reset to the logged-out state by logout; every other
     * call reads its sid at request time.
     */
    private VSStationInfo mStationInfo = new VSStationInfo();
    /**
     * Read by getListParams on every list call, so changing it affects later pages of a list
     * already being browsed.
     */
    private boolean mIsGettingListWithoutThumbIndex = false;

    public VideoStation(QtsHttpServer server) {
        mServer = server;
    }

    /**
     * Logs the user in to the station; the session and what the login told are then in
     * getStationInformation().
     */
    public void login(String username, String password, QtsHttpCancelController cancel) throws QtsHttpException {
        String encodedPassword;
        try {
            // A null password is treated as empty. Base64 with NO_WRAP gives one line with no
            // newline in it, but the result can still hold '+', '/' and '=', so it is URL-encoded
            // again below; a raw '+' would reach the NAS as a space.
            encodedPassword = Base64.encodeToString((password == null ? "" : password).getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            encodedPassword = "";
        }
        // Goes straight to the server rather than through call, because a login reply's status
        // means something else: 1 is success here, while call treats only 0 as done. No sid is
        // sent with it.
        QtsHttpXmlParser reply = QtsHttpXmlParser.parse(mServer.requestVideoStation(USER_PHP,
                "a=login&u=" + encode(username) + "&p=" + encode(encodedPassword), cancel), null);
        VSStationInfo info = new VSStationInfo(reply);
        switch (info.getStatus()) {
            case 1:
                // A status 1 without a sid would leave later calls with no session, so it is
                // refused before the old session is replaced.
                if (TextUtils.isEmpty(info.getSid())) {
                    throw new QtsHttpException("Video Station login passed without a sid");
                }
                // Assigned only here, after all checks, so a failed login leaves any earlier
                // session in place.
                mStationInfo = info;
                return;
            case 0:
                throw new QtsHttpAuthorizationFailedException("wrong user name or password");
            case 2:
                throw new QtsHttpPermissionDeniedException("no Video Station permission");
            default:
                throw new QtsHttpException("Video Station login refused: " + info.getStatus());
        }
    }

    public VSStationInfo getStationInformation() {
        return mStationInfo;
    }

    /**
     * Lists then take in videos whose thumbnails the NAS has not made yet (for boxes that make
     * them late).
     */
    public void setIsGettingListWithoutThumbIndex(boolean isGettingListWithoutThumbIndex) {
        mIsGettingListWithoutThumbIndex = isGettingListWithoutThumbIndex;
    }

    public void logout() throws QtsHttpException {
        // The sid is taken and the local state reset before the request, so this object is logged
        // out even if the request throws.
        String sid = mStationInfo.getSid();
        mStationInfo = new VSStationInfo();
        if (!TextUtils.isEmpty(sid)) {
            // Passes no cancel controller and bypasses call, so the reply's status is never
            // checked and a refused logout raises no status error.
            mServer.requestVideoStation(USER_PHP, "a=logout&sid=" + encode(sid), null);
        }
    }

    /**
     * All videos of the shared folders (type 0), the home folder (1) or Qsync (2).
     */
    public VSMediaInfo getSystemCollectionMediaListByGridListView(int type, int sortBy, int sortDir, int page, int count,
                                                                QtsHttpCancelController cancel) throws QtsHttpException {
        // The type goes in as the h value. For example, type 2 with sort 3, direction 1, page 1
        // and count 40 sends "t=videos&h=2&s=timeline&sd=DESC&p=1&c=40" plus the sid.
        return getMediaList("t=videos&h=" + type + getListParams(sortBy, sortDir, page, count), cancel);
    }

    public VSMediaInfo getCollectionMediaListByGridListView(String collectionId, int sortBy, int sortDir, int page, int count,
                                                            QtsHttpCancelController cancel) throws QtsHttpException {
        // The collection id is URL-encoded, so a character such as '&' in it cannot split the form
        // into extra fields.
        return getMediaList("t=videos&a=" + encode(collectionId) + getListParams(sortBy, sortDir, page, count), cancel);
    }

    /**
     * The folders and videos in one folder of the shared folders (type 0), the home folder (1) or
     * Qsync (2); the path ends with "/" and is "" for the top.
     */
    public VSMediaInfo getSystemCollectionMediaListByFolderView(int type, String dir, int sortBy, int sortDir, int page, int count,
                                                              QtsHttpCancelController cancel) throws QtsHttpException {
        // The dir text is URL-encoded whole, so "Movies/" is sent as "Movies%2F".
        return getMediaList("t=folderItems&h=" + type + "&dir=" + encode(dir) + getListParams(sortBy, sortDir, page, count), cancel);
    }

    /**
     * The videos of a classification, filtered by the ids given (empty: no filter); with a TV show
     * id and a season, the episodes of that season.
     */
    public VSMediaInfo getClassificationMediaListByGridListView(String tvshowId, String classification, int sortBy, int sortDir,
                                                              int page, int count, String genre, String year, String director,
                                                              String actor, String season, QtsHttpCancelController cancel) throws QtsHttpException {
        // The tv and season options are left out entirely when empty, so the same call serves a
        // whole classification and one season of one show; the filters behave the same way.
        return getMediaList("t=videos&class=" + encode(classification) + getOption("tv", tvshowId) + getOption("season", season)
                + getFilterParams(genre, year, director, actor) + getListParams(sortBy, sortDir, page, count), cancel);
    }

    public VSMediaInfo getAdvancedSearchMediaListByGridListView(int sortBy, int sortDir, int page, int count, VSAdvancedSearchEntry search,
                                                              QtsHttpCancelController cancel) throws QtsHttpException {
        // The search entry's title goes in as the title= search, with the usual sort and paging.
        return getMediaList("t=videos&title=" + encode(search.getTitle()) + getListParams(sortBy, sortDir, page, count), cancel);
    }

    /**
     * Collections (type 0) or smart collections (1).
     */
    public ArrayList<VSCollectionEntry> getCollectionList(int type, int sortBy, int sortDir, int page, int count,
                                                          QtsHttpCancelController cancel) throws QtsHttpException {
        // Items are read from FileItem tags, the same tag video lists use, and each becomes a
        // collection entry.
        QtsHttpXmlParser reply = call(LIST_PHP, "t=albums&type=" + type + getListParams(sortBy, sortDir, page, count), "FileItem", cancel);
        ArrayList<VSCollectionEntry> list = new ArrayList<>();
        for (Map<String, String> item : reply.getItems()) {
            list.add(new VSCollectionEntry(item));
        }
        return list;
    }

    public VSCollectionCountEntry getCollectionCount(int type, QtsHttpCancelController cancel) throws QtsHttpException {
        // No paging parameters are sent, since only albumCount is read; the count is 0 when that
        // value is missing or not a number.
        return new VSCollectionCountEntry(toInt(call(LIST_PHP, "t=albums&type=" + type, null, cancel).getValue("albumCount"), 0));
    }

    /**
     * How many collections match the keywords; search type 1 looks at the titles.
     */
    public VSCollectionCountEntry getSearchCollectionCount(int type, int searchType, String keywords,
                                                           QtsHttpCancelController cancel) throws QtsHttpException {
        // Uses the same kt/k pair as the TV-show search; the count comes from albumCount, and is 0
        // when that is missing.
        QtsHttpXmlParser reply = call(LIST_PHP, "t=albums&type=" + type + "&kt=" + searchType + "&k=" + encode(keywords), null, cancel);
        return new VSCollectionCountEntry(toInt(reply.getValue("albumCount"), 0));
    }

    public VSTVshowInfo getTVshowListByGridListView(String classification, int sortBy, int sortDir, int page, int count,
                                                    String genre, String year, String director, String actor,
                                                    QtsHttpCancelController cancel) throws QtsHttpException {
        return getTVshowList("t=tvshows&class=" + encode(classification) + getFilterParams(genre, year, director, actor)
                + getListParams(sortBy, sortDir, page, count), cancel);
    }

    /**
     * TV shows matching the keywords; filter type 1 looks at the titles.
     */
    public VSTVshowInfo getTVshowSearchListByGridListView(String classification, int sortBy, int sortDir, int filterType,
                                                          String keywords, int page, int count, String genre, String year,
                                                          String director, String actor, QtsHttpCancelController cancel) throws QtsHttpException {
        // The kt/k keyword pair and any non-empty genre, year, director or actor ids are sent
        // together in one request.
        return getTVshowList("t=tvshows&class=" + encode(classification) + "&kt=" + filterType + "&k=" + encode(keywords)
                + getFilterParams(genre, year, director, actor) + getListParams(sortBy, sortDir, page, count), cancel);
    }

    public ArrayList<VSClassificationEntry> getClassificationList(QtsHttpCancelController cancel) throws QtsHttpException {
        ArrayList<VSClassificationEntry> list = new ArrayList<>();
        // Uses the item tag "classification"; each item's id, name, subType and hidden become
        // text, "" when absent.
        for (Map<String, String> item : call(LIST_PHP, "t=classifications", "classification", cancel).getItems()) {
            list.add(new VSClassificationEntry(text(item, "id"), text(item, "name"), text(item, "subType"), text(item, "hidden")));
        }
        return list;
    }

    /**
     * The genres, years, directors and actors of the movies (mode 0) or the TV shows (mode 1), which
     * the built-in classifications 1 and 2 hold.
     */
    public VSFilterInfo getFilterInfo(int mode, QtsHttpCancelController cancel) throws QtsHttpException {
        VSFilterInfo filterInfo = new VSFilterInfo();
        // The class is mode + 1, so mode 0 asks for class=1 and mode 1 for class=2. Each item's
        // kind is passed with its entry to VSFilterInfo.add.
        for (Map<String, String> item : call(LIST_PHP, "t=filters&class=" + (mode + 1), "filter", cancel).getItems()) {
            filterInfo.add(text(item, "kind"), new VSFilterEntry(text(item, "id"), text(item, "name")));
        }
        return filterInfo;
    }

    public VSMovieImdbInfo getMovieImdbInfo(VSMediaEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        QtsHttpXmlParser reply = call(UTILITY_PHP, "a=get_imdb_info&v=" + encode(entry.getMediaId()), null, cancel);
        // The database id comes from the IDBId tag, and Year falls back to 0.
        return new VSMovieImdbInfo(reply.getValue("IDBId"), toInt(reply.getValue("Year"), 0), reply.getValue("Genre"),
                reply.getValue("Director"), reply.getValue("Actor"), reply.getValue("Outline"), reply.getValue("Rating"));
    }

    public VSPlayProgressEntry getPlayProgress(VSMediaEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        QtsHttpXmlParser reply = call(VIDEO_PHP, "a=getProgress&f=" + encode(entry.getMediaId()), null, cancel);
        VSPlayProgressEntry progress = new VSPlayProgressEntry();
        // toLong gives 0 for a missing or malformed progress, which reads the same as a video
        // never started.
        progress.setProgress(toLong(reply.getValue("progress")));
        progress.setSubtitle(reply.getValue("subtitle"));
        progress.setEncoding(reply.getValue("encoding"));
        return progress;
    }

    public void setPlayProgress(VSMediaEntry entry, VSPlayProgressEntry progress, QtsHttpCancelController cancel) throws QtsHttpException {
        // Progress goes in as a plain number, so 754 seconds is sent as progress=754. Subtitle and
        // encoding are always sent, as empty values when empty, rather than left out.
        call(VIDEO_PHP, "a=setProgress&f=" + encode(entry.getMediaId()) + "&progress=" + progress.getProgress()
                + "&subtitle=" + encode(progress.getSubtitle()) + "&encoding=" + encode(progress.getEncoding()), null, cancel);
    }

    public ArrayList<VSBookmarkEntry> getBookmarkList(VSMediaEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        ArrayList<VSBookmarkEntry> list = new ArrayList<>();
        for (Map<String, String> item : call(VIDEO_PHP, "a=getBookmarks&f=" + encode(entry.getMediaId()), "bookmark", cancel).getItems()) {
            // The position is parsed with toFloat, so a missing one (null) becomes 0 instead of
            // throwing.
            list.add(new VSBookmarkEntry(text(item, "name"), toFloat(item.get("position"))));
        }
        return list;
    }

    public VSSearchSubtitleSetting getSearchSubtitleSettings(QtsHttpCancelController cancel) throws QtsHttpException {
        // Reads only searchEnable from the reply; no list items are needed, so the item tag is
        // null.
        return new VSSearchSubtitleSetting(call(UTILITY_PHP, "a=getSubtitleSetting", null, cancel).getValue("searchEnable").equals("1"));
    }

    public ArrayList<VSSubtitleEntry> getSubtitleInfoList(VSMediaEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        ArrayList<VSSubtitleEntry> list = new ArrayList<>();
        for (Map<String, String> item : call(VIDEO_PHP, "a=getSubtitles&f=" + encode(entry.getMediaId()), "subtitle", cancel).getItems()) {
            // type and trackId fall back to 0 when missing or not numbers, so an unreadable type
            // looks like a file beside the video.
            list.add(new VSSubtitleEntry(text(item, "name"), toInt(item.get("type"), 0), text(item, "status"),
                    toInt(item.get("trackId"), 0), text(item, "trackLang"), text(item, "trackCodec")));
        }
        return list;
    }

    /**
     * The address a player loads the subtitle from, its cues moved offset seconds earlier (for a
     * stream that starts there) and read in the given character set.
     */
    public String getDownloadSubtitleUrl(VSMediaEntry entry, VSSubtitleEntry subtitle, long offset, String charset) {
        // The sid is part of the address, so the address works only while this session lasts. The
        // query is the same one downloadSubtitle posts.
        return mServer.getVideoStationUrl(VIDEO_PHP + "?" + getSubtitleParams(entry, subtitle, offset, charset)
                + "&sid=" + encode(mStationInfo.getSid()));
    }

    /**
     * Saves the subtitle (as getDownloadSubtitleUrl gives it, in UTF-8) to filePath.
     */
    public File downloadSubtitle(VSMediaEntry entry, VSSubtitleEntry subtitle, String filePath, long offset, String charset,
                                 QtsHttpCancelController cancel) throws QtsHttpException {
        // The reply body is the subtitle text itself, not XML, so this skips call and its status
        // check.
        String text = mServer.requestVideoStation(VIDEO_PHP, getSubtitleParams(entry, subtitle, offset, charset)
                + "&sid=" + encode(mStationInfo.getSid()), cancel);
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            // Creates any missing parent folders. If they cannot be made, opening the file below
            // fails and is reported as the QtsHttpException.
            file.getParentFile().mkdirs();
        }
        // FileOutputStream truncates an existing file, so a second download replaces the first;
        // try-with-resources closes the stream on both the normal and the error path.
        try (OutputStream out = new FileOutputStream(file)) {
            // Written as UTF-8, the encoding the NAS returns the text in whatever charset was
            // asked for reading the source file.
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new QtsHttpException("subtitle not saved: " + filePath, e);
        }
        DebugLog.log("VideoStation subtitle saved: " + file.length() + " bytes");
        return file;
    }

    /**
     * Asks the online subtitle search of the NAS for subtitles of the video ("" any language).
     */
    public ArrayList<VSSearchSubtitleEntry> getSearchSubtitleInfoList(VSMediaEntry entry, String language,
                                                                      QtsHttpCancelController cancel) throws QtsHttpException {
        ArrayList<VSSearchSubtitleEntry> list = new ArrayList<>();
        // The language is sent even when empty, as lang= with no value.
        QtsHttpXmlParser reply = call(VIDEO_PHP, "a=searchSubtitles&f=" + encode(entry.getMediaId()) + "&lang=" + encode(language),
                "subtitle", cancel);
        for (Map<String, String> item : reply.getItems()) {
            list.add(new VSSearchSubtitleEntry(text(item, "name"), text(item, "language"), text(item, "sites"), text(item, "url")));
        }
        return list;
    }

    /**
     * Has the NAS download a search result; it becomes the video's subtitle of type 1.
     */
    public void downloadSearchSubtitle(VSMediaEntry entry, VSSearchSubtitleEntry search, QtsHttpCancelController cancel) throws QtsHttpException {
        // The NAS fetches from the url itself; nothing is stored on this device, and a later
        // getSubtitleInfoList lists the result.
        call(VIDEO_PHP, "a=downloadSubtitle&f=" + encode(entry.getMediaId()) + "&url=" + encode(search.getUrl()), null, cancel);
    }

    private VSMediaInfo getMediaList(String params, QtsHttpCancelController cancel) throws QtsHttpException {
        // FileItem is the item tag for both video lists and folder lists.
        QtsHttpXmlParser reply = call(LIST_PHP, params, "FileItem", cancel);
        ArrayList<VSMediaEntry> list = new ArrayList<>();
        for (Map<String, String> item : reply.getItems()) {
            list.add(new VSMediaEntry(item));
        }
        // Missing totals become 0, so an empty folder and a reply without the counts look the
        // same.
        return new VSMediaInfo(list, toInt(reply.getValue("videoCount"), 0), toInt(reply.getValue("folderCount"), 0));
    }

    private VSTVshowInfo getTVshowList(String params, QtsHttpCancelController cancel) throws QtsHttpException {
        // TvShow tags become entries through VSTVshowEntry's Map constructor, which does its own
        // parsing.
        QtsHttpXmlParser reply = call(LIST_PHP, params, "TvShow", cancel);
        ArrayList<VSTVshowEntry> list = new ArrayList<>();
        for (Map<String, String> item : reply.getItems()) {
            list.add(new VSTVshowEntry(item));
        }
        return new VSTVshowInfo(list, toInt(reply.getValue("tvShowCount"), 0));
    }

    private QtsHttpXmlParser call(String path, String params, String itemTag, QtsHttpCancelController cancel) throws QtsHttpException {
        // Appends the sid current at send time, after the caller's params.
        QtsHttpXmlParser reply = QtsHttpXmlParser.parse(mServer.requestVideoStation(path,
                params + "&sid=" + encode(mStationInfo.getSid()), cancel), itemTag);
        // Status 0 returns the parsed reply; 2 raises QtsHttpNotAuthorizedException, which callers
        // can tell apart from the general exception that every other status raises with the
        // reply's msg.
        switch (reply.getValue("status")) {
            case "0":
                return reply;
            case "2":
                throw new QtsHttpNotAuthorizedException("Video Station sid refused");
            default:
                throw new QtsHttpException("Video Station refused " + path + ": " + reply.getValue("msg"));
        }
    }

    private String getListParams(int sortBy, int sortDir, int page, int count) {
        // A sortDir of 1 means DESC and any other value ASC. For example, sortBy 6, sortDir 0,
        // page 3 and count 20 give "&s=rating&sd=ASC&p=3&c=20", plus "&show_all=1" when the flag
        // is set.
        return "&s=" + getSortKey(sortBy) + "&sd=" + (sortDir == 1 ? "DESC" : "ASC") + "&p=" + page + "&c=" + count
                + (mIsGettingListWithoutThumbIndex ? "&show_all=1" : "");
    }

    private static String getFilterParams(String genre, String year, String director, String actor) {
        return getOption("genre", genre) + getOption("year", year) + getOption("director", director) + getOption("actor", actor);
    }

    private static String getOption(String name, String value) {
        // A null or "" value leaves the option out. getOption("genre", "12;15") gives
        // "&genre=12%3B15", since ';' is form-encoded like any reserved character.
        return TextUtils.isEmpty(value) ? "" : "&" + name + "=" + encode(value);
    }

    private static String getSubtitleParams(VSMediaEntry entry, VSSubtitleEntry subtitle, long offset, String charset) {
        // An empty or null charset is sent as UTF-8; the offset goes in as a whole number of
        // seconds, so 90 sends offset=90.
        return "a=subtitle&f=" + encode(entry.getMediaId()) + "&type=" + subtitle.getType() + "&name=" + encode(subtitle.getFileName())
                + "&offset=" + offset + "&charset=" + encode(TextUtils.isEmpty(charset) ? "UTF-8" : charset);
    }

    /**
     * The app's sort types: 1 title, 2 time imported, 3 date taken, 5 colour label, 6 rating,
     * 8 file size, 11 duration, 12 resolution, 14 recently watched (only videos watched), 15 release
     * date, 16 classification, 18 random.
     */
    private static String getSortKey(int sortBy) {
        // Values without a case, including 1 and any unknown number, fall to "name".
        switch (sortBy) {
            case 2:
                return "importTime";
            case 3:
                return "timeline";
            case 5:
                return "colorLabel";
            case 6:
                return "rating";
            case 8:
                return "fileSize";
            case 11:
                return "duration";
            case 12:
                return "resolution";
            case 14:
                return "recentlyWatched";
            case 15:
                return "releaseDate";
            case 16:
                return "classification";
            case 18:
                return "random";
            default:
                return "name";
        }
    }

    static String text(Map<String, String> item, String tag) {
        // A missing tag reads as "", so callers never get null from this method.
        String value = item.get(tag);
        return value != null ? value : "";
    }

    static int toInt(String value, int fallback) {
        try {
            // Integer.parseInt throws NumberFormatException for null as well as for text like
            // "1.5" or "", so one catch covers all of them.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static long toLong(String value) {
        try {
            // Works like toInt, with 0 always as the fallback.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static float toFloat(String value) {
        try {
            // Float.parseFloat throws NullPointerException on null, unlike the integer parsers, so
            // both exception types are caught.
            return Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static String encode(String value) {
        try {
            // A null value is sent as empty; spaces become '+' and other reserved characters
            // become %XX escapes of their UTF-8 bytes.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
