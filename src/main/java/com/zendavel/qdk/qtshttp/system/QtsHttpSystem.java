/*
 * Keeps the system session for one NAS and makes the system calls with it. setAuthReply must run
 * first with a login reply, because it stores the sid that every later request appends.
 * isSidValid, logout and the private helpers appRequest and getMediaConsoleReply all read that one
 * mSid field. The helpers parse replies with QtsHttpXmlParser and turn any authPassed other than 1
 * into QtsHttpNotAuthorizedException, while isSidValid turns any failure into false. Station
 * entries are matched to App Center packages by name, taken from the entry or, when it is empty,
 * from its QPKG type.
 */
package com.zendavel.qdk.qtshttp.system;

import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpXmlParser;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The system session on one NAS and the calls made with it: the sid check, logout, App Center
 * (status, install, enable of the stations) and the Multimedia Console status.
 *
 * App Center: /cgi-bin/application/appRequest.cgi?subfunc=qpkg&sid=… with action=reload (the
 * installed packages as func/ownContent/qItem/{name, attr/{status, version, installed, enable,
 * displayName, installPath}} plus the package being installed in ownContent/progress/{processQPKG,
 * downloadStatus 0 queued 1 downloading 2 downloaded 3 installing, downloadPercent,
 * installPercent}), apply=8&isZip=1&location=&qname= to install, apply=3&qname= to enable; both
 * answer result 0 when done. Multimedia Console: /cgi-bin/mediaConsole.cgi?func=get_status&sid=…
 * answers global_info/{hf_enable, media_library}. A refused sid answers authPassed 0.
 */
public class QtsHttpSystem {

    private static final String APP_REQUEST_CGI = "/cgi-bin/application/appRequest.cgi";
    private static final String MEDIA_CONSOLE_CGI = "/cgi-bin/mediaConsole.cgi";
    private static final String AUTH_LOGOUT_CGI = "/cgi-bin/authLogout.cgi";
    /**
     * Station QPKG types: 0 video, 11 QuMagie, 2 music.
     */
    private static final int QPKG_TYPE_VIDEO_STATION = 0;
    private static final int QPKG_TYPE_MUSIC_STATION = 2;
    private static final int QPKG_TYPE_QUMAGIE = 11;
    /**
     * Status given to a package that App Center lists as installed; a package still in progress
     * takes its downloadStatus of 0 to 3 instead, so 5 never collides with those.
     */
    private static final int QPKG_STATUS_INSTALLED = 5;

    private final QtsHttpServer mServer;
    /**
     * Empty until setAuthReply sees a passed login, and empty again after logout; while it is
     * empty, isSidValid answers false without sending a request.
     */
    private String mSid = "";
    /**
     * Kept as the text "1" or "0"; any isAdmin value in a reply other than "1" is stored as "0".
     */
    private String mIsAdmin = "0";
    private String mQtoken = "";
    private String mCuid = "";
    private String mFWversion = "";
    private String mModelName = "";
    private String mDisplayModelName = "";
    /**
     * The try count and limit are kept as the text the reply gave, and stay "0" until a reply
     * carries them.
     */
    private String mEmergencyTryCount = "0";
    private String mEmergencyTryLimit = "0";

    public QtsHttpSystem(QtsHttpServer server) {
        mServer = server;
    }

    /**
     * Takes what an authLogin.cgi reply tells: the session when authPassed is 1, and the NAS
     * fields and try counts whenever they are present.
     */
    public void setAuthReply(QtsHttpXmlParser reply) {
        // A session is taken only when the login passed and carried a sid; otherwise the previous
        // sid, admin flag and qtoken stay as they were.
        if (reply.getValue("authPassed").equals("1") && !TextUtils.isEmpty(reply.getValue("authSid"))) {
            mSid = reply.getValue("authSid");
            mIsAdmin = reply.getValue("isAdmin").equals("1") ? "1" : "0";
            mQtoken = reply.getValue("qtoken");
        }
        // Each NAS field is overwritten only by a non-empty value, so a reply that omits one keeps
        // what an earlier reply set.
        if (!TextUtils.isEmpty(reply.getValue("cuid"))) {
            mCuid = reply.getValue("cuid");
        }
        if (!TextUtils.isEmpty(reply.getValue("version"))) {
            mFWversion = reply.getValue("version");
        }
        if (!TextUtils.isEmpty(reply.getValue("modelName"))) {
            mModelName = reply.getValue("modelName");
        }
        if (!TextUtils.isEmpty(reply.getValue("displayModelName"))) {
            mDisplayModelName = reply.getValue("displayModelName");
        }
        if (!TextUtils.isEmpty(reply.getValue("emergency_try_count"))) {
            mEmergencyTryCount = reply.getValue("emergency_try_count");
        }
        if (!TextUtils.isEmpty(reply.getValue("emergency_try_limit"))) {
            mEmergencyTryLimit = reply.getValue("emergency_try_limit");
        }
    }

    public String getSid() {
        return mSid;
    }

    /**
     * "1" for an administrator, else "0".
     */
    public String getIsAdmin() {
        return mIsAdmin;
    }

    public boolean isAdmin() {
        return mIsAdmin.equals("1");
    }

    public String getQtoken() {
        return mQtoken;
    }

    public String getCuid() {
        return mCuid;
    }

    public String getFWversion() {
        return mFWversion;
    }

    public String getModelName() {
        return mModelName;
    }

    public String getDisPlayModelName() {
        return mDisplayModelName;
    }

    public String getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public String getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }

    /**
     * True when the NAS still takes the system sid. A failed request counts as not valid.
     */
    public boolean isSidValid(QtsHttpCancelController cancel) {
        // With no sid there is nothing to check, so no request is made.
        if (TextUtils.isEmpty(mSid)) {
            return false;
        }
        try {
            // Only the sid is sent to the login CGI; the reply is parsed without an item tag and
            // checked for authPassed 1.
            String reply = mServer.requestSystem(QtsHttpServer.AUTH_LOGIN_CGI + "?sid=" + encode(mSid), null, cancel);
            return QtsHttpXmlParser.parse(reply, null).getValue("authPassed").equals("1");
        } catch (QtsHttpException e) {
            return false;
        }
    }

    public void logout() throws QtsHttpException {
        // The field is cleared before the request, so the object is logged out locally even when
        // the logout request throws.
        String sid = mSid;
        mSid = "";
        // With no sid there is no session to end on the NAS, so no request is made.
        if (!TextUtils.isEmpty(sid)) {
            mServer.requestSystem(AUTH_LOGOUT_CGI, "logout=1&sid=" + encode(sid), null);
        }
    }

    public SYSAppCenterQPKGEntry getQPKGStatus(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        // Wraps the one entry in a list and takes the first result; the list form returns exactly
        // one result per entry, so get(0) always exists.
        return getQPKGStatus(Collections.singletonList(entry), cancel).get(0);
    }

    /**
     * One filled entry per entry asked for, each found by its QPKG type.
     */
    public List<SYSAppCenterQPKGEntry> getQPKGStatus(List<SYSAppCenterQPKGEntry> entries, QtsHttpCancelController cancel) throws QtsHttpException {
        // One reload answers for all entries; qItem names the repeated package element whose
        // children getItems returns as maps.
        QtsHttpXmlParser reply = appRequest("action=reload", "qItem", cancel);
        List<SYSAppCenterQPKGEntry> result = new ArrayList<>();
        for (SYSAppCenterQPKGEntry entry : entries) {
            // A new entry is built for each one asked for, so the caller's entries are only read,
            // never filled.
            SYSAppCenterQPKGEntry status = new SYSAppCenterQPKGEntry();
            status.setQpkgType(entry.getQpkgType());
            status.setQpkgName(getQpkgName(entry));
            // Not installed and not in progress: no status of App Center's own.
            status.setQpkgStatus(-1);
            for (Map<String, String> item : reply.getItems()) {
                // Names are compared without case, and when several items match, the values of the
                // last one win.
                if (status.getQpkgName().equalsIgnoreCase(item.get("name"))) {
                    status.setInstalled("1".equals(item.get("installed")));
                    status.setEnabled("true".equalsIgnoreCase(item.get("enable")));
                    status.setVersion(valueOf(item.get("version")));
                    status.setDisplayName(valueOf(item.get("displayName")));
                    status.setInstallPath(valueOf(item.get("installPath")));
                    // Only an installed package gets status 5; a package that is listed but not
                    // installed keeps -1 unless the progress check below applies.
                    if (status.isInstalled()) {
                        status.setQpkgStatus(QPKG_STATUS_INSTALLED);
                    }
                }
            }
            // Progress is read only when no installed item matched. Example: processQPKG QuMagie
            // with downloadStatus 1 and downloadPercent 40 gives status 1 and 40 percent; an
            // install percent that is missing or not a number gives -1.
            if (!status.isInstalled() && status.getQpkgName().equalsIgnoreCase(reply.getValue("processQPKG"))) {
                status.setQpkgStatus(toInt(reply.getValue("downloadStatus"), 0));
                status.setQpkgDownloadPercent(toInt(reply.getValue("downloadPercent"), -1));
                status.setQpkgInstallPercent(toInt(reply.getValue("installPercent"), -1));
            }
            result.add(status);
        }
        return result;
    }

    /**
     * Starts installing the package on the given volume ("" lets the NAS choose); true when the
     * NAS took the job. Its progress is read with getQPKGStatus.
     */
    public boolean installQPKG(SYSAppCenterQPKGEntry entry, String volume, QtsHttpCancelController cancel) throws QtsHttpException {
        // Example: a QuMagie entry with no name and volume "" sends
        // apply=8&isZip=1&location=&qname=QuMagie.
        String params = "apply=8&isZip=1&location=" + encode(volume) + "&qname=" + encode(getQpkgName(entry));
        // Result 0 means the NAS took the job and any other value gives false, while a refused sid
        // throws inside appRequest.
        return appRequest(params, null, cancel).getValue("result").equals("0");
    }

    public boolean enableQPKG(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        // The package is named as getQpkgName gives it; result 0 is success.
        return appRequest("apply=3&qname=" + encode(getQpkgName(entry)), null, cancel).getValue("result").equals("0");
    }

    /**
     * Opens the station's home page once, which a freshly installed or enabled station needs
     * before its first login. True when the page answered.
     */
    public boolean touchStationHomePage(SYSAppCenterQPKGEntry entry, QtsHttpCancelController cancel) throws QtsHttpException {
        String homePage;
        // Only the three station types have a home page; any other type returns false without a
        // request.
        switch (entry.getQpkgType()) {
            case QPKG_TYPE_VIDEO_STATION:
                homePage = "/video/";
                break;
            case QPKG_TYPE_QUMAGIE:
                homePage = "/qumagie/";
                break;
            case QPKG_TYPE_MUSIC_STATION:
                homePage = "/musicstation/";
                break;
            default:
                return false;
        }
        // The reply body is not read: reaching the next line means requestSystem did not throw,
        // and that is all true stands for.
        mServer.requestSystem(homePage, null, cancel);
        return true;
    }

    public boolean isMediaLibraryEnabled(QtsHttpCancelController cancel) throws QtsHttpException {
        // The media library counts as on only for the exact text "1".
        return getMediaConsoleReply(cancel).getValue("media_library").equals("1");
    }

    public SYSMultimediaConsoleStatus getMultimediaConsoleStatus(QtsHttpCancelController cancel) throws QtsHttpException {
        // An hf_enable that is missing or not a number becomes 0.
        return new SYSMultimediaConsoleStatus(toInt(getMediaConsoleReply(cancel).getValue("hf_enable"), 0));
    }

    private QtsHttpXmlParser getMediaConsoleReply(QtsHttpCancelController cancel) throws QtsHttpException {
        // No item tag is passed, so only plain values such as media_library and hf_enable are read
        // from this reply.
        QtsHttpXmlParser reply = QtsHttpXmlParser.parse(mServer.requestSystem(MEDIA_CONSOLE_CGI,
                "func=get_status&sid=" + encode(mSid), cancel), null);
        // A refused sid is raised as its own exception type, so callers can tell it apart from
        // network errors.
        if (!reply.getValue("authPassed").equals("1")) {
            throw new QtsHttpNotAuthorizedException("sid refused");
        }
        return reply;
    }

    private QtsHttpXmlParser appRequest(String params, String itemTag, QtsHttpCancelController cancel) throws QtsHttpException {
        // subfunc=qpkg goes first and the sid last, around the caller's parameters, which must
        // already be URL-encoded.
        QtsHttpXmlParser reply = QtsHttpXmlParser.parse(mServer.requestSystem(APP_REQUEST_CGI,
                "subfunc=qpkg&" + params + "&sid=" + encode(mSid), cancel), itemTag);
        // Every App Center call fails this way on a refused sid; result codes are left for the
        // callers to check.
        if (!reply.getValue("authPassed").equals("1")) {
            throw new QtsHttpNotAuthorizedException("sid refused");
        }
        return reply;
    }

    private static String getQpkgName(SYSAppCenterQPKGEntry entry) {
        // A name set on the entry wins over its type, so a caller can ask for any package by name.
        if (!TextUtils.isEmpty(entry.getQpkgName())) {
            return entry.getQpkgName();
        }
        switch (entry.getQpkgType()) {
            case QPKG_TYPE_VIDEO_STATION:
                return "VideoStation";
            case QPKG_TYPE_QUMAGIE:
                return "QuMagie";
            case QPKG_TYPE_MUSIC_STATION:
                return "MusicStation";
            default:
                return "";
        }
    }

    private static String valueOf(String value) {
        // Gives "" for a field the item lacks, so the status entry holds "" rather than null for
        // it.
        return value != null ? value : "";
    }

    private static String encode(String value) {
        try {
            // Null encodes as ""; UTF-8 is always supported in Java, so the catch only satisfies
            // the checked exception.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static int toInt(String value, int fallback) {
        try {
            // Null, empty and non-numeric text all give the fallback; for example "40" gives 40
            // and "40%" gives the fallback.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
