/*
 * Keeps the per-NAS state and turns every login or request into one HTTP call through request.
 * Each call chooses its port from mServerInfo.isSSL() and the station's two port fields. System
 * login results go into the single shared mSystem, and station logins fill the station objects
 * that the open… methods return. QuMagie and photo station logins need a system sid and log in to
 * the system first when mSystem has none. Refusals become typed QtsHttpException subclasses in
 * checkAuthReply, loginPhotoStation and request.
 */
package com.zendavel.qdk.qtshttp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPasswordExpiryException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpResetAdminException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpMediaLibraryDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.photostation.PhotoLoginInfo;
import com.zendavel.qdk.qtshttp.photostation.PhotoStation;
import com.zendavel.qdk.qtshttp.qumagiestation.QuMagieLoginInfo;
import com.zendavel.qdk.qtshttp.qumagiestation.QuMagieStation;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qdk.qtshttpapi.qumagiestation.HTTPRequestConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

/**
 * One NAS as the app reaches it: the address and account from QtsHttpServerInfo, the ports, and
 * the system session once logged in. Requests go to http(s)://host:port/…; with SSL on, the
 * certificate is checked by HttpRequestSSLUtil for the server's unique id.
 *
 * System login: POST /cgi-bin/authLogin.cgi with user, pwd (Base64 of the UTF-8 password),
 * service=1, and optionally remme=1, qtoken, security_code or security_answer. The XML reply has
 * authPassed 1 with authSid, isAdmin, qtoken, cuid, model and firmware, or authPassed 0 with
 * errorValue: -1 wrong user or password, -2 password expired, -3 administrator must reset the
 * password, -4 second step needed (lost_phone, emergency_try_count, emergency_try_limit), -5
 * 2-step verification must be set up first. A plain request to a NAS that forces SSL is answered
 * with a redirect to its HTTPS address.
 */
public class QtsHttpServer {

    public static final String AUTH_LOGIN_CGI = "/cgi-bin/authLogin.cgi";

    private final QtsHttpServerInfo mServerInfo;
    private final Context mContext;
    private final QtsHttpSystem mSystem;
    /**
     * The ports default to 8080 for plain HTTP and 443 for SSL until the setters change them.
     */
    private int mSystemPortNum = 8080;
    private int mSystemSSLPortNum = 443;
    private String mXForwardIp = "";
    /**
     * 30000 ms, that is 30 seconds, applied separately to connecting and to reading.
     */
    private int mTimeout = 30000;
    private int m2StepVerifyType = -1;
    private String m2StepVerifyString = "";
    private int mQuMagieStationPortNum = 8080;
    private int mQuMagieStationSSLPortNum = 443;
    private String mQuMagieQPKGVersion = "";
    private QuMagieStation mQuMagieStation = null;
    private int mPhotoStationPortNum = 8080;
    private int mPhotoStationSSLPortNum = 443;
    private PhotoStation mPhotoStation = null;
    private int mVideoStationPortNum = 8080;
    private int mVideoStationSSLPortNum = 443;
    private VideoStation mVideoStation = null;

    public QtsHttpServer(QtsHttpServerInfo serverInfo, Context context) {
        mServerInfo = serverInfo;
        mContext = context;
        // The system object is created once, so openSystem returns the same instance before and
        // after any login.
        mSystem = new QtsHttpSystem(this);
    }

    public void setSystemPortNum(int port) {
        mSystemPortNum = port;
    }

    public void setSystemSSLPortNum(int port) {
        mSystemSSLPortNum = port;
    }

    public void setQuMagieStationPortNum(int port) {
        mQuMagieStationPortNum = port;
    }

    public void setQuMagieStationSSLPortNum(int port) {
        mQuMagieStationSSLPortNum = port;
    }

    /**
     * The QuMagie QPKG version as last known, which decides the API's base path (HTTPRequestConfig).
     */
    public void setQuMagieQPKGVersion(String version) {
        mQuMagieQPKGVersion = version;
    }

    public void setPhotoStationPortNum(int port) {
        mPhotoStationPortNum = port;
    }

    public void setPhotoStationSSLPortNum(int port) {
        mPhotoStationSSLPortNum = port;
    }

    public void setVideoStationPortNum(int port) {
        mVideoStationPortNum = port;
    }

    public void setVideoStationSSLPortNum(int port) {
        mVideoStationSSLPortNum = port;
    }

    /**
     * Sent as X-Forwarded-For when not empty (the client's public address behind a relay).
     */
    public void setXForwardIp(String xForwardIp) {
        mXForwardIp = xForwardIp;
    }

    /**
     * Connect and read timeout of each request, in milliseconds.
     */
    public void setTimeout(int timeout) {
        mTimeout = timeout;
    }

    /**
     * The code or answer sent with the next loginBy2Step.
     */
    public void set2StepVerifyString(int verifyType, String verifyString) {
        m2StepVerifyType = verifyType;
        m2StepVerifyString = verifyString;
    }

    public void login(int stationType, QtsHttpCancelController cancel) throws QtsHttpException {
        switch (stationType) {
            case QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM:
                loginSystem(false, cancel);
                break;
            case QtsHttpStationType.QTS_HTTP_STATION_TYPE_QUMAGIE_STATION:
                // QuMagie uses the photo station login path with quMagie true, and the field is
                // assigned only when that login returns.
                mQuMagieStation = new QuMagieStation(new QuMagieLoginInfo(loginPhotoStation(true, cancel)));
                break;
            case QtsHttpStationType.QTS_HTTP_STATION_TYPE_PHOTO_STATION:
                mPhotoStation = new PhotoStation(this, new PhotoLoginInfo(loginPhotoStation(false, cancel)));
                break;
            case QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION:
                // The station is stored only after its login returns, so a failed login keeps the
                // previous mVideoStation.
                VideoStation videoStation = new VideoStation(this);
                videoStation.login(mServerInfo.getUsername(), mServerInfo.getPassword(), cancel);
                mVideoStation = videoStation;
                break;
            default:
                throw new QtsHttpParameterInvalidException("station type " + stationType + " has no login here");
        }
    }

    /**
     * The system login again, now with the code or answer given to set2StepVerifyString.
     */
    public void loginBy2Step(int stationType, QtsHttpCancelController cancel) throws QtsHttpException {
        if (stationType != QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM) {
            throw new QtsHttpParameterInvalidException("station type " + stationType + " has no 2-step login");
        }
        loginSystem(true, cancel);
    }

    /**
     * Logs in to the system and returns 1 when the NAS has the given cuid (or either cuid is
     * unknown); otherwise logs out again and returns 0.
     */
    public int loginSystemWithCheckCuid(String cuid, QtsHttpCancelController cancel) throws QtsHttpException {
        // loginSystem throws on any refusal, so the cuid check runs only after a successful login.
        loginSystem(false, cancel);
        // The comparison ignores case, so "00AB" and "00ab" count as a match and return 1.
        if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(mSystem.getCuid()) || cuid.equalsIgnoreCase(mSystem.getCuid())) {
            return 1;
        }
        try {
            // A failed logout is only logged, and the mismatch still returns 0.
            mSystem.logout();
        } catch (QtsHttpException e) {
            DebugLog.log(e);
        }
        return 0;
    }

    /**
     * The question the account set for 2-step verification, in the language given (ENG, TCH, …).
     */
    public String get2StepSecurityQuestion(int stationType, QtsHttpCancelController cancel, String language) throws QtsHttpException {
        // The account parameters are sent with get_question=1, and the language is URL-encoded
        // into the form.
        QtsHttpXmlParser reply = QtsHttpXmlParser.parse(requestSystem(AUTH_LOGIN_CGI,
                getAccountParams() + "&get_question=1&lang=" + encode(language), cancel), null);
        String question = reply.getValue("security_question");
        if (TextUtils.isEmpty(question)) {
            // When there is no question, a refused reply throws its typed exception here; a passed
            // reply falls through to the generic exception.
            checkAuthReply(reply);
            throw new QtsHttpException("no security question");
        }
        return question;
    }

    /**
     * Has the NAS mail a security code to the account's address; the code is then given as a
     * QTS_HTTP_VERIFY_TYPE_CODE string. The try count and limit land on openSystem().
     */
    public void send2StepEmergencyMail(int stationType, QtsHttpCancelController cancel) throws QtsHttpException {
        QtsHttpXmlParser reply = QtsHttpXmlParser.parse(requestSystem(AUTH_LOGIN_CGI,
                getAccountParams() + "&send_mail=1", cancel), null);
        // The reply is stored before its result is checked, so try counts reach mSystem even when
        // sending the mail fails.
        mSystem.setAuthReply(reply);
        String result = reply.getValue("mail_result");
        // mail_result "1" means sent and "-1" means the mail service is off; anything else first
        // goes through the auth check, then fails as not sent.
        if (result.equals("1")) {
            return;
        }
        if (result.equals("-1")) {
            throw new QtsHttp2StepMailFailedServiceDisabledException("mail service disabled");
        }
        checkAuthReply(reply);
        throw new QtsHttp2StepMailFailedToSendException("mail not sent");
    }

    /**
     * The NAS's cuid, firmware and model, which it tells without a login.
     */
    public QtsHttpSystem getSystemInformation(QtsHttpCancelController cancel) throws QtsHttpException {
        // A GET with no parameters and no sid.
        mSystem.setAuthReply(QtsHttpXmlParser.parse(requestSystem(AUTH_LOGIN_CGI, null, cancel), null));
        return mSystem;
    }

    /**
     * Reads cuid, firmware and model again with the given system sid, or the current one when
     * sid is empty. A failure keeps the values known so far.
     */
    public void refreshSystemInfo(String sid, QtsHttpCancelController cancel) {
        // For example, an empty sid argument with a logged-in system re-reads the values using
        // mSystem's own sid.
        String useSid = TextUtils.isEmpty(sid) ? mSystem.getSid() : sid;
        try {
            // The sid goes in the query string of a GET; any failure is caught below and only
            // logged.
            mSystem.setAuthReply(QtsHttpXmlParser.parse(requestSystem(AUTH_LOGIN_CGI + "?sid=" + encode(useSid), null, cancel), null));
        } catch (QtsHttpException e) {
            DebugLog.log(e);
        }
    }

    /**
     * The system of this NAS: empty until a login, then its session.
     */
    public QtsHttpSystem openSystem() {
        return mSystem;
    }

    /**
     * QuMagie after its login, else null.
     */
    public QuMagieStation openQuMagieStation() {
        return mQuMagieStation;
    }

    /**
     * The photo station after its login, else null.
     */
    public PhotoStation openPhotoStation() {
        return mPhotoStation;
    }

    /**
     * A request to the photo station, relPath under /photo/api/; GET when params is null, else a
     * POST of the form params. Returns the reply body.
     */
    public String requestPhotoStation(String relPath, String params, QtsHttpCancelController cancel) throws QtsHttpException {
        boolean ssl = mServerInfo.isSSL();
        return request(ssl, ssl ? mPhotoStationSSLPortNum : mPhotoStationPortNum, "/photo/api/" + relPath, params, cancel);
    }

    /**
     * The video station after its login, else null.
     */
    public VideoStation openVideoStation() {
        return mVideoStation;
    }

    /**
     * A request to the video station port, GET when params is null, else a POST of the form
     * params. Returns the reply body.
     */
    public String requestVideoStation(String path, String params, QtsHttpCancelController cancel) throws QtsHttpException {
        boolean ssl = mServerInfo.isSSL();
        return request(ssl, ssl ? mVideoStationSSLPortNum : mVideoStationPortNum, path, params, cancel);
    }

    /**
     * The full address of a path on the video station port, for players that load it themselves.
     */
    public String getVideoStationUrl(String path) {
        boolean ssl = mServerInfo.isSSL();
        return (ssl ? "https" : "http") + "://" + mServerInfo.getHostIP() + ":"
                + (ssl ? mVideoStationSSLPortNum : mVideoStationPortNum) + path;
    }

    /**
     * QuMagie or photo station login: POST user.php a=login&amp;sid= with the system sid (the
     * system is logged in first when it has no session). The XML reply has status 1 with sid,
     * isAdmin, userId, userName, appVersion, the NAS fields and the user's folders, or status 0
     * when the sid is refused, 2 when the user may not use the station, 3 when the media library
     * is off. A station not installed or not enabled does not serve its path.
     */
    private QtsHttpXmlParser loginPhotoStation(boolean quMagie, QtsHttpCancelController cancel) throws QtsHttpException {
        // Any exception from loginSystem propagates, so the station login stops there.
        if (TextUtils.isEmpty(mSystem.getSid())) {
            loginSystem(false, cancel);
        }
        boolean ssl = mServerInfo.isSSL();
        String params = "a=login&sid=" + encode(mSystem.getSid());
        String reply;
        if (quMagie) {
            reply = request(ssl, ssl ? mQuMagieStationSSLPortNum : mQuMagieStationPortNum,
                    HTTPRequestConfig.getQuMagiePath(mQuMagieQPKGVersion, "user.php"), params, cancel);
        } else {
            reply = requestPhotoStation("user.php", params, cancel);
        }
        QtsHttpXmlParser loginReply = QtsHttpXmlParser.parse(reply, null);
        // Status values other than 0 to 3 fall to the generic exception, which carries the value.
        switch (loginReply.getValue("status")) {
            case "1":
                return loginReply;
            case "0":
                throw new QtsHttpAuthorizationFailedException("station refused the system sid");
            case "2":
                throw new QtsHttpPermissionDeniedException("no permission for the station");
            case "3":
                throw new QtsHttpMediaLibraryDisabledException("media library off");
            default:
                throw new QtsHttpException("station login refused: " + loginReply.getValue("status"));
        }
    }

    /**
     * A request to the system port, GET when params is null, else a POST of the form params.
     * Returns the reply body.
     */
    public String requestSystem(String path, String params, QtsHttpCancelController cancel) throws QtsHttpException {
        boolean ssl = mServerInfo.isSSL();
        // Every system call, login included, goes through here, so the SSL choice and system ports
        // apply to all of them.
        return request(ssl, ssl ? mSystemSSLPortNum : mSystemPortNum, path, params, cancel);
    }

    private void loginSystem(boolean with2Step, QtsHttpCancelController cancel) throws QtsHttpException {
        // The parameters start from user, pwd and service=1, and remme, qtoken and a security
        // field are appended in that order.
        StringBuilder params = new StringBuilder(getAccountParams());
        if (mServerInfo.isRemember()) {
            params.append("&remme=1");
        }
        if (!TextUtils.isEmpty(mServerInfo.getQtoken())) {
            params.append("&qtoken=").append(encode(mServerInfo.getQtoken()));
        }
        // Only the CODE and ANSWER types add a field; with any other type, loginBy2Step sends the
        // plain login again.
        if (with2Step && m2StepVerifyType == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE) {
            params.append("&security_code=").append(encode(m2StepVerifyString));
        } else if (with2Step && m2StepVerifyType == QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER) {
            params.append("&security_answer=").append(encode(m2StepVerifyString));
        }
        QtsHttpXmlParser reply = QtsHttpXmlParser.parse(requestSystem(AUTH_LOGIN_CGI, params.toString(), cancel), null);
        // Try counts come with a refused second step as well, so they are kept either way.
        mSystem.setAuthReply(reply);
        // Refusals throw here after the reply has been stored.
        checkAuthReply(reply);
        // A reply that passes without an authSid is still treated as a failure, since later
        // station logins need that sid.
        if (TextUtils.isEmpty(reply.getValue("authSid"))) {
            throw new QtsHttpException("login passed without a sid");
        }
    }

    private String getAccountParams() {
        // A null password is sent as an empty one.
        String password = mServerInfo.getPassword() == null ? "" : mServerInfo.getPassword();
        String encodedPassword;
        try {
            // NO_WRAP keeps the Base64 text on one line, and the URL encoding below escapes its
            // '+', '/' and '=' for the form.
            encodedPassword = Base64.encodeToString(password.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            encodedPassword = "";
        }
        return "user=" + encode(mServerInfo.getUsername()) + "&pwd=" + encode(encodedPassword) + "&service=1";
    }

    private static void checkAuthReply(QtsHttpXmlParser reply) throws QtsHttpException {
        // Only authPassed "1" passes; any other value is explained by errorValue.
        if (reply.getValue("authPassed").equals("1")) {
            return;
        }
        switch (reply.getValue("errorValue")) {
            case "-1":
                throw new QtsHttpAuthorizationFailedException("wrong user name or password");
            case "-2":
                throw new QtsHttpPasswordExpiryException("password expired");
            case "-3":
                throw new QtsHttpResetAdminException("administrator password must be reset");
            case "-4":
                // toInt turns a missing or non-numeric count into 0.
                throw new QtsHttpNeedTwoStepException(toInt(reply.getValue("lost_phone")),
                        toInt(reply.getValue("emergency_try_count")), toInt(reply.getValue("emergency_try_limit")));
            case "-5":
                throw new QtsHttpForceTwoStepException("2-step verification must be set up");
            default:
                // Error values not listed above end up here, with the value in the message.
                throw new QtsHttpException("login refused: " + reply.getValue("errorValue"));
        }
    }

    private String request(boolean ssl, int port, String path, String params, QtsHttpCancelController cancel) throws QtsHttpException {
        // An already cancelled controller never opens a connection.
        if (cancel != null && cancel.isCancelled()) {
            throw new QtsHttpException("cancelled");
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL((ssl ? "https" : "http") + "://" + mServerInfo.getHostIP() + ":" + port + path);
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                // Only HTTPS connections get HttpRequestSSLUtil set up, with the server's unique
                // id and isSslCertificatePass.
                new HttpRequestSSLUtil(mContext, mServerInfo.getUniqueID(), mServerInfo.isSslCertificatePass())
                        .setConnectionInfo((HttpsURLConnection) connection);
            }
            // Redirects are not followed, so a 3xx stays visible and a forced-SSL redirect is
            // reported below instead of being taken silently.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setConnectTimeout(mTimeout);
            connection.setReadTimeout(mTimeout);
            if (!TextUtils.isEmpty(mXForwardIp)) {
                connection.setRequestProperty("X-Forwarded-For", mXForwardIp);
            }
            if (cancel != null) {
                // The connection is registered before the body is written or the response read, so
                // setCancel can break either step.
                cancel.setConnection(connection);
            }
            if (params != null) {
                byte[] body = params.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The length is the UTF-8 byte count, not the character count, which is what
                // fixed-length streaming needs.
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = connection.getResponseCode();
            // Only a Location starting with "https:" raises the SSL redirect; other redirects fall
            // through to the non-200 error below.
            if (code >= 300 && code < 400) {
                String location = connection.getHeaderField("Location");
                if (location != null && location.startsWith("https:")) {
                    URL redirect = new URL(location);
                    // A Location without a port gives getDefaultPort(), which is 443 for https.
                    int redirectPort = redirect.getPort() != -1 ? redirect.getPort() : redirect.getDefaultPort();
                    throw new QtsHttpForceSSLRedirectException(redirect.getHost(), String.valueOf(redirectPort));
                }
            }
            // The 404 check comes before the generic non-200 check so that it gets its own
            // exception.
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                // A station that is not installed or not enabled does not serve its path.
                throw new QtsHttpStationNotEnabledException(path + " not served");
            }
            if (code != HttpURLConnection.HTTP_OK) {
                throw new QtsHttpException("HTTP " + code + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // The whole body is read into memory before it is decoded as UTF-8.
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (SSLHandshakeException | SSLPeerUnverifiedException e) {
            // The SSL failures are caught before the general IOException clause, because they are
            // IOExceptions themselves.
            throw new QtsHttpSSLCertificateException("certificate not accepted: " + e.getMessage());
        } catch (IOException e) {
            // An IOException caused by setCancel's disconnect is reported as "cancelled" rather
            // than as a failed request.
            if (cancel != null && cancel.isCancelled()) {
                throw new QtsHttpException("cancelled", e);
            }
            throw new QtsHttpException("request failed: " + path, e);
        } finally {
            if (cancel != null) {
                // Clearing the connection keeps a later setCancel from disconnecting a request
                // that has already finished.
                cancel.setConnection(null);
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String encode(String value) {
        try {
            // A null value is encoded as an empty one.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static int toInt(String value) {
        try {
            // Integer.parseInt throws NumberFormatException on null too, so a missing value also
            // gives 0.
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
