/*
 * Builds list.php query strings for the photo station's views and sends them through
 * QtsHttpServer.requestPhotoStation. It parses the XML replies with QtsHttpXmlParser and turns
 * FileItem or date items into PhotoListData, PhotoAlbumData or PhotoTimelineListData. Every public
 * list method goes through list, which appends h, the caller's filter, the sid and from=gphone,
 * and throws unless status is "0". Media lists then pass through getMediaList, which maps each
 * item to QCL_MediaEntry with Gson. The only state is the server and login info given at
 * construction and read-only here, so calls may come in any order but rely on the sid from login.
 */
package com.zendavel.qdk.qtshttp.photostation;

import com.google.gson.Gson;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.debugtools.DebugLog;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpXmlParser;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The photo station (/photo/api/) once logged in by QtsHttpServer.login, and its lists.
 *
 * Lists: GET list.php?t=…&sid=…&from=gphone with s (sort field) and sd (ASC or DESC), p (page
 * from 1) and c (items per page), h (the select policy the caller calls licenseType), and any
 * filter string the caller gives (it starts with "&"). t is photos, videos or allMedia (a: an
 * album id, -2 recently imported, -3 recently taken), folderItems (dir), albumPhotos (type, a, n),
 * timelineItems (type, a, n, ym: a month yyyy-MM), albums, smartAlbums or faceAlbums, and
 * timeline (type, a, n). The XML reply has status 0, photoCount, folderCount and
 * DataList/FileItem items: for media their QCL_MediaEntry fields (id, cFileName, MediaType,
 * prefix, …), for albums iPhotoAlbumId, cAlbumTitle, PhotoCount, iAlbumCover, DateModified. The
 * timeline has DataList/date items, newest first, each with d (yyyy-MM-dd) and pc (its items).
 * Logout: POST user.php a=logout&sid=.
 */
public class PhotoStation {

    /**
     * Sent as c by the methods that take no count of their own. getAllRecentlyListXML and
     * getAlbumListXML send the caller's count instead.
     */
    private static final int PER_PAGE_ITEM_NUM = 99;

    private final QtsHttpServer mServer;
    private final PhotoLoginInfo mLoginInfo;

    public PhotoStation(QtsHttpServer server, PhotoLoginInfo loginInfo) {
        mServer = server;
        mLoginInfo = loginInfo;
    }

    /**
     * Returns the same object passed in, whose sid every request here sends.
     */
    public PhotoLoginInfo getPhotoStaionLoginInfo() {
        return mLoginInfo;
    }

    /**
     * Ends the station session; a failure is only logged.
     */
    public void logout() {
        try {
            // The query goes in the second argument as a body, while the list calls pass null
            // there and put everything in the path.
            mServer.requestPhotoStation("user.php", "a=logout&sid=" + encode(mLoginInfo.getSid()), null);
        } catch (QtsHttpException e) {
            DebugLog.log(e);
        }
    }

    /**
     * The photos (fileType 0), videos (1) or both (2) of an album, or recently imported (albumId
     * -2) or taken (-3).
     */
    public PhotoListData getAllRecentlyListXML(int fileType, String albumId, String sortItem, String sortOrder, String searchAction,
                                               String licenseType, int currentPage, int pageItemCount, QtsHttpCancelController cancel) throws QtsHttpException {
        // Any fileType other than 1 or 2 maps to photos; for example, 5 sends t=photos.
        // pageItemCount is sent as c unchanged.
        return getMediaList("t=" + getMediaListType(fileType) + "&a=" + encode(albumId) + getSortAndPage(sortItem, sortOrder, currentPage, pageItemCount),
                licenseType, searchAction, cancel);
    }

    public PhotoListData getAllPhotoListXML_V2(String sortItem, String sortOrder, String searchAction, String licenseType, int currentPage,
                                               QtsHttpCancelController cancel) throws QtsHttpException {
        // Always the photos view with the fixed page size of 99, sent without an album or folder.
        return getMediaList("t=photos" + getSortAndPage(sortItem, sortOrder, currentPage, PER_PAGE_ITEM_NUM), licenseType, searchAction, cancel);
    }

    public PhotoAlbumData getAlbumListXML(String sortOrder, String licenseType, int page, int pageItemCount, boolean isSmartAlbum, boolean isFaceAlbum,
                                          QtsHttpCancelController cancel) throws QtsHttpException {
        // Face wins over smart when both flags are true.
        String type = isFaceAlbum ? "faceAlbums" : isSmartAlbum ? "smartAlbums" : "albums";
        // The sort field is fixed to name and no filter is sent. Each FileItem map becomes one
        // PhotoAlbumEntry in reply order, and a reply with no items gives an empty list, not null.
        QtsHttpXmlParser reply = list("t=" + type + getSortAndPage("name", sortOrder, page, pageItemCount), licenseType, "", "FileItem", cancel);
        ArrayList<PhotoAlbumEntry> albums = new ArrayList<>();
        for (Map<String, String> item : reply.getItems()) {
            albums.add(new PhotoAlbumEntry(item));
        }
        return new PhotoAlbumData(albums);
    }

    /**
     * The subfolders and media of the folder strDir ("" for the shared folders).
     */
    public PhotoListData getFolderViewListXML(String strDir, String sortItem, String sortOrder, String licenseType, int currentPage, String searchAction,
                                              QtsHttpCancelController cancel) throws QtsHttpException {
        // An empty or null strDir goes out as dir= with no value.
        return getMediaList("t=folderItems&dir=" + encode(strDir) + getSortAndPage(sortItem, sortOrder, currentPage, PER_PAGE_ITEM_NUM),
                licenseType, searchAction, cancel);
    }

    /**
     * The media of an album (albumId) or of a face (nameId).
     */
    public PhotoListData getAlbumPhotoVideoListXML(int currentPage, int fileType, String albumId, String nameId, String sortItem, String sortOrder,
                                                   String searchAction, String licenseType, QtsHttpCancelController cancel) throws QtsHttpException {
        // Both a and n are always sent, even when one is null or empty, because encode turns null
        // into an empty value.
        return getMediaList("t=albumPhotos&type=" + fileType + "&a=" + encode(albumId) + "&n=" + encode(nameId)
                + getSortAndPage(sortItem, sortOrder, currentPage, PER_PAGE_ITEM_NUM), licenseType, searchAction, cancel);
    }

    /**
     * The media of the timeline, newest taken first; byMonth (yyyy-MM) keeps one month, "" all.
     */
    public PhotoListData getTimelineItemListXML(int currentPage, int fileType, String albumId, String nameId, String byMonth, String licenseType,
                                                QtsHttpCancelController cancel) throws QtsHttpException {
        // The sort is fixed to time DESC and no filter is appended; byMonth is sent as ym.
        return getMediaList("t=timelineItems&type=" + fileType + "&a=" + encode(albumId) + "&n=" + encode(nameId) + "&ym=" + encode(byMonth)
                + getSortAndPage("time", "DESC", currentPage, PER_PAGE_ITEM_NUM), licenseType, "", cancel);
    }

    /**
     * How many items each day of the timeline has, grouped by month, newest first.
     */
    public PhotoTimelineListData getTimelineCountListXML(int fileType, String albumid, String nameId, String licenseType,
                                                         QtsHttpCancelController cancel) throws QtsHttpException {
        // The items here are date elements, not FileItem. No sort or page is sent, so the whole
        // timeline comes in one reply.
        QtsHttpXmlParser reply = list("t=timeline&type=" + fileType + "&a=" + encode(albumid) + "&n=" + encode(nameId), licenseType, "", "date", cancel);
        List<PhotoTimeLineEntry> months = new ArrayList<>();
        String month = null;
        for (Map<String, String> item : reply.getItems()) {
            String day = valueOf(item.get("d"));
            // The month key is the first seven characters of d (yyyy-MM). A shorter or missing d
            // is used whole, so a missing d groups under "" instead of throwing.
            String dayMonth = day.length() >= 7 ? day.substring(0, 7) : day;
            // A new month starts only when the key differs from the previous item's, so grouping
            // relies on the reply listing days in order. For example, keys A, A, B, A give three
            // entries holding two days, one day and one day.
            if (!dayMonth.equals(month)) {
                months.add(new PhotoTimeLineEntry());
                month = dayMonth;
            }
            // A pc that is missing or not a number counts as 0.
            months.get(months.size() - 1).getTimelineDateList().add(new PhotoTimeLineEntry.Date(day, toInt(item.get("pc"))));
        }
        return new PhotoTimelineListData(months);
    }

    private PhotoListData getMediaList(String query, String licenseType, String searchAction, QtsHttpCancelController cancel) throws QtsHttpException {
        QtsHttpXmlParser reply = list(query, licenseType, searchAction, "FileItem", cancel);
        Gson gson = new Gson();
        ArrayList<QCL_MediaEntry> entries = new ArrayList<>();
        // Gson ignores tags that have no matching QCL_MediaEntry field.
        for (Map<String, String> item : reply.getItems()) {
            // The item's tags are the JSON names of QCL_MediaEntry.
            entries.add(gson.fromJson(gson.toJsonTree(item), QCL_MediaEntry.class));
        }
        // Totals that are missing or not numbers become 0 through toInt.
        return new PhotoListData(entries, toInt(reply.getValue("photoCount")), toInt(reply.getValue("folderCount")));
    }

    private QtsHttpXmlParser list(String query, String licenseType, String searchAction, String itemTag, QtsHttpCancelController cancel) throws QtsHttpException {
        // searchAction is appended raw, so it must begin with "&"; null adds nothing. h is always
        // sent, and is empty when licenseType is null. For example, query
        // t=photos&s=name&sd=ASC&p=1&c=99 with licenseType x gives
        // list.php?t=photos&s=name&sd=ASC&p=1&c=99&h=x&sid=…&from=gphone.
        String path = "list.php?" + query + "&h=" + encode(licenseType) + (searchAction != null ? searchAction : "")
                + "&sid=" + encode(mLoginInfo.getSid()) + "&from=gphone";
        // No body is given, so every parameter travels in the path; cancel is handed on unchanged.
        QtsHttpXmlParser reply = QtsHttpXmlParser.parse(mServer.requestPhotoStation(path, null, cancel), itemTag);
        // Any status other than the exact text "0", including a missing one read as "", throws a
        // plain QtsHttpException carrying that status rather than one of its subclasses.
        if (!reply.getValue("status").equals("0")) {
            throw new QtsHttpException("list refused: " + reply.getValue("status"));
        }
        return reply;
    }

    private static String getSortAndPage(String sortItem, String sortOrder, int page, int count) {
        // page and count are written as decimal ints without checks, so 0 or negative values go
        // out as given. For example, ("name", "ASC", 2, 99) gives &s=name&sd=ASC&p=2&c=99.
        return "&s=" + encode(sortItem) + "&sd=" + encode(sortOrder) + "&p=" + page + "&c=" + count;
    }

    private static String getMediaListType(int fileType) {
        switch (fileType) {
            case 1:
                return "videos";
            case 2:
                return "allMedia";
            default:
                return "photos";
        }
    }

    private static String valueOf(String value) {
        return value != null ? value : "";
    }

    private static String encode(String value) {
        try {
            // null becomes an empty value. URLEncoder turns spaces into "+" and reserved
            // characters into %XX escapes. Every Java platform must support UTF-8, so the catch is
            // not reached in practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static int toInt(String value) {
        try {
            // parseInt also throws NumberFormatException for null and "", so both give 0, as does
            // text with spaces such as " 5".
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
