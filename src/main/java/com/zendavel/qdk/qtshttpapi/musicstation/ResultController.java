/*
 * Sends Music Station requests over HttpURLConnection and turns the XML replies into app data
 * types. A public method builds the query, requestXml or getList opens the connection through
 * open, isReplyOk checks the HTTP code, QtsHttpXmlParser reads the body and isStatusOk checks the
 * station status. Each step that fails sets crc's code and stops. The singleton's timeout,
 * X-Forwarded-For address, system sid and cover cache are shared by every session and thread. init
 * should run before HTTPS requests, since open passes its context to HttpRequestSSLUtil.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.util.LruCache;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;
import com.zendavel.qdk.qtshttp.QtsHttpXmlParser;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * The Music Station of a NAS, under /musicstation/api/ on the port the app logged in on. One
 * instance serves every session: a request takes its address, sid and server (for the
 * certificate) from the QCL_Session it is given, and its outcome goes to the
 * QBW_CommandResultController: 81 login passed, 3 wrong account, 63 the station is being enabled,
 * 91 it is not enabled (the station's message is the result data), 97 no Music Station at that
 * address, 102 certificate not accepted, 112 the NAS redirects to HTTPS, 2 no usable reply.
 *
 * Requests (the sid is the station sid of the login):
 * <ul>
 * <li>POST as_login_api.php?act=login&amp;id=&amp;password= (Base64 of the UTF-8 password), and
 *     qts_sid= the system sid when known: datas/data[1] {status, errorcode, message, sid, is_admin,
 *     usr_id, writable}, data[2] {appVersion, builtinFirmwareVersion, cuid, modelName,
 *     displayModelName, mediaFolderCounts, homes, qsync, recycle}</li>
 * <li>as_login_api.php?act=logout&amp;sid=, as_localplayback.php?act=checkstatus&amp;sid=: status</li>
 * <li>as_access_api.php?sid=: LANIP and DDNS (comma lists), INNERPORT, INNERPORT_SSL, EXTPORT,
 *     EXTPORT_SSL, EXTIP, MyCloudNAS, CloudLink</li>
 * <li>as_list_api.php?act=&lt;list&gt;&amp;sid= with pagesize, page (from 1), orderby (a reply field), sort
 *     (ASC, DESC), id (of the artist, album, genre, folder or playlist opened), type, count, keyword,
 *     title: status, CurrPage, PageSize, TotalCounts and one data element per entry with LinkID,
 *     SongID, Title, FileName, FileType, Artist, Album, Albumartist, Genre, Year, Tracknumber, Disc,
 *     audio_playtime (ms), Rating (0-5), Extension, ImagePath, FilePath</li>
 * <li>as_get_file_api.php?sid=&amp;f=LinkID&amp;ext=&amp;from=gphone: the file (byte ranges allowed)</li>
 * <li>as_get_image_api.php?sid=&amp;imagepath=…&amp;size=large|small: the cover</li>
 * </ul>
 * A refused request has status 0 and errorcode 1 wrong account, 2 not enabled, 3 being enabled,
 * 4 sid no longer valid.
 */
public class ResultController {

    /**
     * Every address is the scheme, host and port from getBaseUrl followed by this path, so all
     * requests go to one folder.
     */
    private static final String API = "/musicstation/api/";

    /**
     * Created lazily by getInstance; there is one per process, so every setting below applies to
     * all sessions at once.
     */
    private static ResultController sInstance = null;

    /**
     * Null until init runs; only open reads it, for HTTPS connections.
     */
    private Context mContext = null;
    /**
     * Volatile because setters and requests may run on different threads; each request reads the
     * current value when it opens its connection.
     */
    private volatile String mXForwardIp = "";
    private volatile String mSystemSid = "";
    /**
     * Connect and read timeout in milliseconds for every connection. Each Authentication call
     * replaces it, so the timeout of the latest login applies to later requests of every session.
     */
    private volatile int mTimeout = 30000;
    /**
     * With LruCache's default size of one per entry, this holds 16 covers; the 17th put evicts the
     * least recently used one.
     */
    private final LruCache<String, Bitmap> mCoverCache = new LruCache<>(16);

    /**
     * Synchronized so two threads calling at once cannot both see null and create two instances.
     */
    public static synchronized ResultController getInstance() {
        if (sInstance == null) {
            sInstance = new ResultController();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Keeps the application context rather than the one given, so the singleton does not hold
        // a shorter-lived context alive; null clears it.
        mContext = (context != null) ? context.getApplicationContext() : null;
    }

    /**
     * Sent as X-Forwarded-For when not empty (the client's public address behind a relay).
     */
    public void setXForwardIp(String xForwardIp) {
        // Null becomes "" so the isEmpty check in open has a single empty form.
        mXForwardIp = (xForwardIp != null) ? xForwardIp : "";
    }

    /**
     * The system session of the same user; the station then takes it instead of asking for the
     * second login step again.
     */
    public void setSystemSid(String systemSid) {
        // Stored as "" for null so Authentication's isEmpty test leaves qts_sid out.
        mSystemSid = (systemSid != null) ? systemSid : "";
    }

    /**
     * The 30 s timeout is stored in mTimeout like any other and so also governs later requests.
     */
    public QTSHttpMusicAPIResult Authentication(String host, String port, QCL_Server server, QBW_CommandResultController crc) {
        return Authentication(host, port, server, 30000, crc);
    }

    /**
     * Logs in with the server's account at host:port; the timeout in milliseconds holds for the
     * later requests too.
     */
    public QTSHttpMusicAPIResult Authentication(String host, String port, QCL_Server server, int timeout, QBW_CommandResultController crc) {
        // Set before the login request so the login itself uses the new timeout.
        mTimeout = timeout;
        // A throwaway session with no sid, carrying the host, port, SSL prefix and server, so
        // getBaseUrl and open can reach the NAS before any station sid exists.
        QCL_Session target = new QCL_Session(server.getName(), host, server.getUsername(), server.getPassword(), false, "",
                port, server.getSSL(), "", "");
        target.setServer(server);
        // The password is Base64 of its UTF-8 bytes, then URL-encoded, because Base64 output may
        // hold '+', '/' and '='. A trailing "==" is therefore sent as "%3D%3D".
        String query = "as_login_api.php?act=login&id=" + encode(server.getUsername()) + "&password=" + encode(encodePassword(server.getPassword()));
        // Sent only when setSystemSid gave a non-empty value.
        if (!TextUtils.isEmpty(mSystemSid)) {
            query += "&qts_sid=" + encode(mSystemSid);
        }
        // POST with an empty body; all parameters stay in the query string.
        QtsHttpXmlParser reply = requestXml(target, query, true, crc);
        // requestXml has already set crc's code, so only the data is left null here.
        if (reply == null) {
            return new QTSHttpMusicAPIResult(null);
        }
        // The reply's data items are flattened into one map. A key keeps the value of the first
        // item that has it, so data[1]'s status and sid win over any same-named tag in data[2].
        Map<String, String> values = new HashMap<>();
        for (Map<String, String> item : reply.getItems()) {
            for (Map.Entry<String, String> value : item.entrySet()) {
                if (!values.containsKey(value.getKey())) {
                    values.put(value.getKey(), value.getValue());
                }
            }
        }
        AuthLoginResultInfo info = new AuthLoginResultInfo(values);
        // Success needs both status "1" and a non-empty sid. Status "1" with no sid falls through
        // to the errorcode mapping, which yields 2 when errorcode is absent.
        if (info.getStatus().equals("1") && !info.getSid().isEmpty()) {
            setErrorCode(crc, 81);
            return new QTSHttpMusicAPIResult(info);
        }
        // For example errorcode "1" becomes 3 and "3" becomes 63; "4", an unknown value or no
        // value becomes 2.
        int code = toErrorCode(values.get("errorcode"));
        setErrorCode(crc, code);
        // Only for 91 is the result data a String; it holds the station's message, or "" when
        // there is none.
        if (code == 91) {
            String message = values.get("message");
            return new QTSHttpMusicAPIResult(message != null ? message : "");
        }
        // Other refusals still return the info, so the caller can read the reply's values next to
        // crc's code.
        return new QTSHttpMusicAPIResult(info);
    }

    /**
     * Returns true only when checkstatus answers status 1. A null session or empty sid returns
     * false without a request and leaves crc untouched.
     */
    public boolean verifySIDValid(QCL_Session session, QBW_CommandResultController crc) {
        if (session == null || TextUtils.isEmpty(session.getSid())) {
            return false;
        }
        return isStatusOk(requestXml(session, "as_localplayback.php?act=checkstatus&sid=" + encode(session.getSid()), false, crc), crc);
    }

    /**
     * A null session returns false without touching crc. A null sid is sent as an empty value,
     * because encode turns null into "".
     */
    public boolean logout(QCL_Session session, QBW_CommandResultController crc) {
        if (session == null) {
            return false;
        }
        return isStatusOk(requestXml(session, "as_login_api.php?act=logout&sid=" + encode(session.getSid()), false, crc), crc);
    }

    /**
     * The addresses and ports the NAS is known by; the result data is a QCL_DomainIPList.
     */
    public QTSHttpMusicAPIResult getHostnameAndExternalIpAddress(QCL_Session session, QBW_CommandResultController crc) {
        // Any failure returns null itself, not a result with null data; the reason is in crc.
        if (session == null) {
            return null;
        }
        QtsHttpXmlParser reply = requestXml(session, "as_access_api.php?sid=" + encode(session.getSid()), false, crc);
        if (!isStatusOk(reply, crc)) {
            return null;
        }
        QCL_DomainIPList domainIPList = new QCL_DomainIPList();
        // LANIP is split on commas into a list, e.g. "a,b" gives two addresses. DDNS is stored
        // below as the raw comma list.
        domainIPList.setLanIPs(new ArrayList<>(Arrays.asList(reply.getValue("LANIP").split(","))));
        domainIPList.setInnerPort(reply.getValue("INNERPORT"));
        domainIPList.setInnerPortSsl(reply.getValue("INNERPORT_SSL"));
        domainIPList.setExternalPort(reply.getValue("EXTPORT"));
        domainIPList.setExternalPortSsl(reply.getValue("EXTPORT_SSL"));
        domainIPList.setExtIP(reply.getValue("EXTIP"));
        domainIPList.setMyCloudNas(reply.getValue("MyCloudNAS"));
        domainIPList.setCloudLink(reply.getValue("CloudLink"));
        domainIPList.setDDNS(reply.getValue("DDNS"));
        return new QTSHttpMusicAPIResult(domainIPList);
    }

    /**
     * Each list method below only picks the act name and its parameters; getList sends the request
     * and builds the QCL_AudioListInfo. Example: count 50, page 2, "Title", "ASC" gives
     * act=artists&pagesize=50&page=2&orderby=Title&sort=ASC.
     */
    public QTSHttpMusicAPIResult getArtistList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "artists" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getAlbumList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "albums" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getGenreList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "genres" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getSongList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "songs" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getFolderList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "folders" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getRecentNewList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "recent" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getMyFavorite(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "favorites" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getFrequentelyPlay(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "frequent" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getTrashCan(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "trash" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getPrivateCollection(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "private" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getQsync(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "qsync" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getQsyncFolderList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "qsync_folders" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getPrivateCollectionFolderList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "private_folders" + paging(count, page, orderBy, sort));
    }

    /**
     * Spotlight lists send no paging parameters, so the reply's page values decide the list info's
     * page fields.
     */
    public QTSHttpMusicAPIResult getSpotlightRandom100List(QCL_Session session, QBW_CommandResultController crc) {
        return getList(session, crc, "spotlight&type=random100");
    }

    public QTSHttpMusicAPIResult getSpotlightLastImportList(QCL_Session session, QBW_CommandResultController crc) {
        return getList(session, crc, "spotlight&type=lastimport");
    }

    public QTSHttpMusicAPIResult getSpotlightMostPlayedList(QCL_Session session, QBW_CommandResultController crc) {
        return getList(session, crc, "spotlight&type=mostplayed");
    }

    public QTSHttpMusicAPIResult getSpotlightTopRatingList(QCL_Session session, QBW_CommandResultController crc) {
        return getList(session, crc, "spotlight&type=toprating");
    }

    public QTSHttpMusicAPIResult getSpotlightNeverPlayList(QCL_Session session, QBW_CommandResultController crc) {
        return getList(session, crc, "spotlight&type=neverplay");
    }

    /**
     * The int count is appended as decimal text; being digits only, it needs no encoding.
     */
    public QTSHttpMusicAPIResult getRandomArtists(QCL_Session session, QBW_CommandResultController crc, int count) {
        return getList(session, crc, "random&type=artist&count=" + count);
    }

    public QTSHttpMusicAPIResult getRandomAlbums(QCL_Session session, QBW_CommandResultController crc, int count) {
        return getList(session, crc, "random&type=album&count=" + count);
    }

    public QTSHttpMusicAPIResult getRandomGenre(QCL_Session session, QBW_CommandResultController crc, int count) {
        return getList(session, crc, "random&type=genre&count=" + count);
    }

    public QTSHttpMusicAPIResult getRandomSongList(QCL_Session session, QBW_CommandResultController crc, int count) {
        return getList(session, crc, "random&type=song&count=" + count);
    }

    /**
     * Every playlist the user sees, the public and the own ones.
     */
    public QTSHttpMusicAPIResult getPlaylist(QCL_Session session, QBW_CommandResultController crc, int page, int count, String orderBy, String sort) {
        // Takes page before count, the reverse of the list methods above; paging still receives
        // them in its own order.
        return getPlaylist(session, crc, page, count, orderBy, sort, false);
    }

    public QTSHttpMusicAPIResult getPlaylist(QCL_Session session, QBW_CommandResultController crc, int page, int count, String orderBy, String sort, boolean smartPlaylist) {
        // The flag only switches type between "smart" and "all".
        return getList(session, crc, "playlists&type=" + (smartPlaylist ? "smart" : "all") + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getPublicPlaylist(QCL_Session session, QBW_CommandResultController crc, int page, int count, String orderBy, String sort) {
        return getList(session, crc, "playlists&type=public" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getUserPlaylist(QCL_Session session, QBW_CommandResultController crc, int page, int count, String orderBy, String sort) {
        return getList(session, crc, "playlists&type=user" + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getArtistDetailInfoList(QCL_Session session, QBW_CommandResultController crc, String id, int count, int page, String orderBy, String sort) {
        // The id is URL-encoded, so ids with spaces or '&' stay one parameter.
        return getList(session, crc, "artist&id=" + encode(id) + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getAlbumDetailInfoList(QCL_Session session, QBW_CommandResultController crc, String id, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "album&id=" + encode(id) + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getGenreDetailInfoList(QCL_Session session, QBW_CommandResultController crc, String id, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "genre&id=" + encode(id) + paging(count, page, orderBy, sort));
    }

    public QTSHttpMusicAPIResult getFolderDetailInfoList(QCL_Session session, QBW_CommandResultController crc, String id, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "folder&id=" + encode(id) + paging(count, page, orderBy, sort));
    }

    /**
     * The songs of a playlist or smart playlist; "" as orderBy keeps the playlist's order.
     */
    public QTSHttpMusicAPIResult getPlaylistDetail(QCL_Session session, QBW_CommandResultController crc, String id, int count, int page, String orderBy, String sort) {
        return getList(session, crc, "playlist&id=" + encode(id) + paging(count, page, orderBy, sort));
    }

    /**
     * The user and public variants send the same playlist request as getPlaylistDetail; they
     * differ only in name.
     */
    public QTSHttpMusicAPIResult getUserPlaylistDetail(QCL_Session session, QBW_CommandResultController crc, String id, int count, int page, String orderBy, String sort) {
        return getPlaylistDetail(session, crc, id, count, page, orderBy, sort);
    }

    public QTSHttpMusicAPIResult getPublicPlaylistDetail(QCL_Session session, QBW_CommandResultController crc, String id, int count, int page, String orderBy, String sort) {
        return getPlaylistDetail(session, crc, id, count, page, orderBy, sort);
    }

    /**
     * Songs whose title, file name, artist or album contain the keyword; searchType "name",
     * "artist" or "album" looks at that field only, "all" at every one.
     */
    public QTSHttpMusicAPIResult getSearchSongList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String keyword, String searchType) {
        // No sort order is offered, so orderby and sort are sent empty.
        return getList(session, crc, "search&keyword=" + encode(keyword) + "&type=" + encode(searchType) + paging(count, page, "", ""));
    }

    public QTSHttpMusicAPIResult getAdvanceSearchList(QCL_Session session, QBW_CommandResultController crc, int count, int page, String orderBy, String sort, SmartPlaylistConfig config) {
        // Only the config's title filter is sent; a null config sends an empty title.
        String title = (config != null) ? config.getTitleFilter() : "";
        return getList(session, crc, "advsearch&title=" + encode(title) + paging(count, page, orderBy, sort));
    }

    /**
     * The address of an entry's cover, "" when the entry has none (no path, or one of the
     * station's own "image/…" icons).
     */
    public String getImagePathUri(QCL_Session session, QBW_CommandResultController crc, String imagePath, boolean largeImage) {
        // Empty, null and "image/"-prefixed paths return "" without touching crc, so callers can
        // test the result with isEmpty.
        if (session == null || TextUtils.isEmpty(imagePath) || imagePath.startsWith("image/")) {
            return "";
        }
        // The image path is appended unencoded right after '&', so it must already be a name=value
        // query part. For example "imagepath=x" gives "…&imagepath=x&size=small&from=gphone".
        return getBaseUrl(session) + "as_get_image_api.php?sid=" + encode(session.getSid()) + "&" + imagePath
                + "&size=" + (largeImage ? "large" : "small") + "&from=gphone";
    }

    /**
     * The cover at url (an address, or an entry's image path), kept in memory under key when one
     * is given; null when it cannot be had.
     */
    public Bitmap getAudioCover(QCL_Session session, QBW_CommandResultController crc, String url, boolean originalSize, String key) {
        // The cache is checked before the session, so a cached cover comes back even when the
        // session is null.
        if (!TextUtils.isEmpty(key)) {
            Bitmap cached = mCoverCache.get(key);
            if (cached != null) {
                return cached;
            }
        }
        // A value starting with "http" is used as is; anything else, including null, goes through
        // getImagePathUri with originalSize choosing the large size.
        String address = (url != null && url.startsWith("http")) ? url : getImagePathUri(session, crc, url, originalSize);
        // An empty address means no cover (see getImagePathUri); null is returned without setting
        // a code.
        if (session == null || address.isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = open(session, address, crc);
            // isReplyOk has set crc's code for any status other than 200 or 206.
            if (!isReplyOk(connection, crc)) {
                return null;
            }
            byte[] bytes = readBytes(connection.getInputStream());
            // BitmapFactory returns null for bytes it cannot decode. That null is returned
            // uncached, with no error code set.
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null && !TextUtils.isEmpty(key)) {
                mCoverCache.put(key, bitmap);
            }
            return bitmap;
        } catch (IOException e) {
            // failed maps the exception to 102 or 2; the finally block still closes the
            // connection.
            failed(e, crc);
            return null;
        } finally {
            close(connection, crc);
        }
    }

    /**
     * Downloads a song into file, telling the listener the percentage, the bytes so far and at the
     * end the average speed. An existing file is kept unless overwrite is set. Returns 1 when the
     * file is complete, -1 otherwise (a partial file is removed); crc.cancel() stops it.
     */
    public int getFileFromServer(QCL_Session session, QBW_CommandResultController crc, QCL_File file, String ext, String linkID,
                                 QCL_PercentageListener listener, boolean overwrite) {
        // Null arguments return -1 without a request and without touching crc.
        if (session == null || file == null) {
            return -1;
        }
        // An existing file counts as done: 1 is returned with no request and no listener calls.
        if (file.exists() && !overwrite) {
            return 1;
        }
        HttpURLConnection connection = null;
        // Read by the finally block. It stays false on every early return and exception, so any
        // partial file gets deleted.
        boolean complete = false;
        try {
            connection = open(session, getFileUrl(session, linkID, ext), crc);
            if (!isReplyOk(connection, crc)) {
                return -1;
            }
            // -1 when the reply gives no length; the checks below treat that as unknown.
            long total = connection.getContentLengthLong();
            long start = System.currentTimeMillis();
            long done = 0;
            // Starts at -1 so the first chunk always reports a percentage.
            int percent = -1;
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[16384];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked before each chunk is written. The -1 return passes through both
                    // finally blocks, so the streams close, the connection closes and the partial
                    // file is deleted.
                    if (crc != null && crc.isCancelled()) {
                        return -1;
                    }
                    out.write(buffer, 0, count);
                    done += count;
                    if (listener != null) {
                        // Receives the running byte total after every chunk.
                        listener.notifyInfo(done);
                        // Computed in long before the cast so done * 100 cannot overflow on large
                        // files. Example: 5,000 of 20,000 bytes gives 25; with an unknown length
                        // it stays 0.
                        int now = (total > 0) ? (int) (done * 100 / total) : 0;
                        // Reported only on change, so many 16 KB chunks within one percent fire
                        // once.
                        if (now != percent) {
                            percent = now;
                            listener.notifyProgress(percent);
                        }
                    }
                }
            } finally {
                // The output is closed first so the file is fully flushed, even if closing the
                // input throws.
                out.close();
                in.close();
            }
            // With a known length, the byte count must match exactly, so a short read returns -1
            // and deletes the file. A cancel after the last chunk also counts as incomplete.
            complete = (total < 0 || done == total) && (crc == null || !crc.isCancelled());
            if (complete && listener != null) {
                // Makes sure listeners see 100, e.g. when the length was unknown and the
                // percentage stayed 0.
                if (percent != 100) {
                    listener.notifyProgress(100);
                }
                // Speed is in KB per second. Example: 2,097,152 bytes in 4,000 ms is 2048 KB ×
                // 1000 / 4000 = 512. The floor of 1 ms avoids dividing by zero.
                long millis = Math.max(1, System.currentTimeMillis() - start);
                listener.notifyAverageSpeed(done / 1024f * 1000f / millis);
            }
            return complete ? 1 : -1;
        } catch (IOException e) {
            // Reached for connection, read or write errors; the finally block then removes the
            // file.
            failed(e, crc);
            return -1;
        } finally {
            close(connection, crc);
            // Runs whenever the download did not complete. An older file that overwrite was
            // replacing is removed too, even if the request failed before the first byte.
            if (!complete && file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Returns null for a null session or any failed step, with crc holding the reason. Otherwise
     * it turns every data item of the reply into one QCL_AudioEntry, in reply order.
     */
    private QTSHttpMusicAPIResult getList(QCL_Session session, QBW_CommandResultController crc, String query) {
        if (session == null) {
            return null;
        }
        QtsHttpXmlParser reply = requestXml(session, "as_list_api.php?act=" + query + "&sid=" + encode(session.getSid()), false, crc);
        if (!isStatusOk(reply, crc)) {
            return null;
        }
        ArrayList<QCL_AudioEntry> entries = new ArrayList<>();
        for (Map<String, String> item : reply.getItems()) {
            entries.add(toEntry(session, item));
        }
        QCL_AudioListInfo list = new QCL_AudioListInfo();
        list.setAudioEntryList(entries);
        // Missing or non-numeric page values fall back to what was received. For example, 30 items
        // with no TotalCounts give a total of 30, and a missing CurrPage gives page 1.
        list.setTotalCounts(toInt(reply.getValue("TotalCounts"), entries.size()));
        list.setCurPage(toInt(reply.getValue("CurrPage"), 1));
        list.setPageSize(toInt(reply.getValue("PageSize"), entries.size()));
        return new QTSHttpMusicAPIResult(list);
    }

    /**
     * Copies reply tags into the entry, with a missing tag becoming "".
     */
    private QCL_AudioEntry toEntry(QCL_Session session, Map<String, String> item) {
        QCL_AudioEntry entry = new QCL_AudioEntry();
        entry.setLinkID(value(item, "LinkID"));
        entry.setSongID(value(item, "SongID"));
        entry.setTitle(value(item, "Title"));
        entry.setFileName(value(item, "FileName"));
        // The file name fills both the file name and the name.
        entry.setName(value(item, "FileName"));
        entry.setFileType(value(item, "FileType"));
        entry.setArtist(value(item, "Artist"));
        entry.setAlbum(value(item, "Album"));
        entry.setAlbumArtist(value(item, "Albumartist"));
        entry.setGenre(value(item, "Genre"));
        entry.setYear(value(item, "Year"));
        entry.setTrackNumber(value(item, "Tracknumber"));
        entry.setDisc(value(item, "Disc"));
        entry.setAudioPlayTime(value(item, "audio_playtime"));
        // The play time in milliseconds fills both the play time and the duration.
        entry.setDuration(value(item, "audio_playtime"));
        entry.setRating(value(item, "Rating"));
        entry.setExtension(value(item, "Extension"));
        entry.setImagePath(value(item, "ImagePath"));
        entry.setFilePath(value(item, "FilePath"));
        // Only entries of file type "music" get a playable address; folders, albums and the like
        // keep no path.
        if (entry.getFileType().equals("music")) {
            entry.setPath(getFileUrl(session, entry.getLinkID(), entry.getExtension()));
        }
        return entry;
    }

    private String getFileUrl(QCL_Session session, String linkID, String ext) {
        // All three values are URL-encoded, and Locale.US keeps the formatting independent of the
        // device locale. Example:
        // "…/musicstation/api/as_get_file_api.php?sid=S&f=L&ext=mp3&from=gphone".
        return getBaseUrl(session) + String.format(Locale.US, "as_get_file_api.php?sid=%s&f=%s&ext=%s&from=gphone",
                encode(session.getSid()), encode(linkID), encode(ext));
    }

    private static String getBaseUrl(QCL_Session session) {
        // getSSL() is placed first as is and serves as the scheme part, followed by the host, a
        // colon, the port and API.
        return session.getSSL() + session.getServerHost() + ":" + session.getPortInt() + API;
    }

    private static String paging(int count, int page, String orderBy, String sort) {
        // orderBy and sort are URL-encoded, with null sent as empty. For example, (20, 1, "",
        // "ASC") gives "&pagesize=20&page=1&orderby=&sort=ASC".
        return "&pagesize=" + count + "&page=" + page + "&orderby=" + encode(orderBy) + "&sort=" + encode(sort);
    }

    /**
     * The XML reply of a GET (or an empty POST) below API, or null with crc's code set.
     */
    private QtsHttpXmlParser requestXml(QCL_Session session, String pathAndQuery, boolean post, QBW_CommandResultController crc) {
        HttpURLConnection connection = null;
        try {
            connection = open(session, getBaseUrl(session) + pathAndQuery, crc);
            // The method must be set before anything connects. Fixed length 0 and closing the
            // output stream send an empty body, so the request goes out before the response code
            // is read.
            if (post) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setFixedLengthStreamingMode(0);
                connection.getOutputStream().close();
            }
            // Any status other than 200 or 206 has already set crc's code.
            if (!isReplyOk(connection, crc)) {
                return null;
            }
            // Decodes the whole body as UTF-8 and splits it on "data" elements; these become
            // getItems, while single tags are read with getValue.
            return QtsHttpXmlParser.parse(new String(readBytes(connection.getInputStream()), "UTF-8"), "data");
        } catch (QtsHttpException e) {
            DebugLog.log(e);
            setErrorCode(crc, 2);
        } catch (IOException e) {
            failed(e, crc);
        } finally {
            // Runs on every path, so crc never keeps a connection that has been disconnected.
            close(connection, crc);
        }
        // Reached only after an exception has set crc's code.
        return null;
    }

    private HttpURLConnection open(QCL_Session session, String address, QBW_CommandResultController crc) throws IOException {
        // A malformed address throws MalformedURLException, an IOException, which callers report
        // as code 2.
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // HTTPS connections are set up by HttpRequestSSLUtil with the server's unique ID and
        // whether its certificate was accepted. With no server, "" and false are used.
        if (connection instanceof HttpsURLConnection) {
            QCL_Server server = session.getServer();
            new HttpRequestSSLUtil(mContext, server != null ? server.getUniqueID() : "", server != null && server.isSslCertificatePass())
                    .setConnectionInfo((HttpsURLConnection) connection);
        }
        // Redirects are not followed, so isReplyOk sees a 3xx reply and its Location header.
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setConnectTimeout(mTimeout);
        connection.setReadTimeout(mTimeout);
        if (!TextUtils.isEmpty(mXForwardIp)) {
            connection.setRequestProperty("X-Forwarded-For", mXForwardIp);
        }
        // crc holds the connection while the request runs; close gives it null again.
        if (crc != null) {
            crc.setHttpUrlConnection(connection);
        }
        return connection;
    }

    /**
     * True for 200 and 206; else crc gets 112 (with the HTTPS address) for a redirect to HTTPS,
     * 97 when nothing answers at the path, 2 otherwise.
     */
    private static boolean isReplyOk(HttpURLConnection connection, QBW_CommandResultController crc) throws IOException {
        // getResponseCode can throw; the exception reaches the caller's catch and so goes to
        // failed.
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
            return true;
        }
        String location = connection.getHeaderField("Location");
        if (code >= 300 && code < 400 && location != null && location.startsWith("https:")) {
            URL redirect = new URL(location);
            if (crc != null) {
                crc.setRedirectIpAddress(redirect.getHost());
                crc.setRedirectPort(String.valueOf(redirect.getPort() != -1 ? redirect.getPort() : redirect.getDefaultPort()));
            }
            setErrorCode(crc, 112);
        } else {
            // 404 means nothing answers at the station path, so 97; any other status gives 2.
            setErrorCode(crc, code == HttpURLConnection.HTTP_NOT_FOUND ? 97 : 2);
        }
        return false;
    }

    /**
     * True for status 1; a refusal sets crc's code from the station's errorcode.
     */
    private static boolean isStatusOk(QtsHttpXmlParser reply, QBW_CommandResultController crc) {
        // A null reply already carries its code from requestXml, so it is not overwritten here.
        if (reply == null) {
            return false;
        }
        if (reply.getValue("status").equals("1")) {
            return true;
        }
        // The station's refusal code is mapped the same way as at login.
        setErrorCode(crc, toErrorCode(reply.getValue("errorcode")));
        return false;
    }

    /**
     * Station codes 1, 2 and 3 map to 3, 91 and 63. Everything else, including "4" and null, maps
     * to 2.
     */
    private static int toErrorCode(String stationError) {
        if ("1".equals(stationError)) {
            return 3;
        } else if ("2".equals(stationError)) {
            return 91;
        } else if ("3".equals(stationError)) {
            return 63;
        }
        return 2;
    }

    private static void failed(IOException e, QBW_CommandResultController crc) {
        DebugLog.log(e);
        // Certificate failures give 102 even for a cancelled request. Other I/O errors give 2 only
        // when crc is not cancelled, so a cancel keeps whatever code crc had.
        if (e instanceof SSLHandshakeException || e instanceof SSLPeerUnverifiedException) {
            setErrorCode(crc, 102);
        } else if (crc != null && !crc.isCancelled()) {
            setErrorCode(crc, 2);
        }
    }

    private static void close(HttpURLConnection connection, QBW_CommandResultController crc) {
        // crc lets go of the connection before it is disconnected.
        if (crc != null) {
            crc.setHttpUrlConnection(null);
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * A null crc turns every code report into a no-op, so all requests also work without one.
     */
    private static void setErrorCode(QBW_CommandResultController crc, int code) {
        if (crc != null) {
            crc.setErrorCode(code);
        }
    }

    /**
     * Reads the whole body into memory and closes the stream even when a read fails.
     */
    private static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        try {
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
        } finally {
            in.close();
        }
        return bytes.toByteArray();
    }

    private static String value(Map<String, String> item, String tag) {
        String value = item.get(tag);
        return (value != null) ? value : "";
    }

    /**
     * Integer.parseInt throws NumberFormatException for null as well as for non-numeric text, so
     * both give the fallback.
     */
    private static int toInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * A null password is sent as Base64 of empty input. NO_WRAP keeps line breaks out of the
     * query, and UTF-8 is always supported, so the catch is not reached in practice.
     */
    private static String encodePassword(String password) {
        try {
            return Base64.encodeToString((password != null ? password : "").getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String encode(String value) {
        try {
            // URLEncoder turns spaces into '+' and escapes '&', '=' and '/'; null becomes "".
            return URLEncoder.encode(value != null ? value : "", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
