/*
 * Logs in to a server and hands out per-station sessions for the TV app through one process-wide
 * instance. A login runs on a background thread. doLogin acquires the system, video, QuMagie and
 * music sessions, in that order, into a shared static session table.
 * updateSpecialErrorMapAndBundle then merges the four result controllers' codes into one message
 * code, which LoginErrorHanlder turns into navigation or a dialog. Station getters reuse a cached
 * session for 30 minutes and otherwise acquire a new one; login state is static, so it outlives
 * the instance. Two-step verification success, certificate confirmation and HTTPS redirect
 * confirmation each start the login thread again.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavel.qdk.qtshttp.photostation.PhotoStation;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qdk.qtshttpapi.musicstation.ResultController;
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.LoginTv.EditNasActivity;
import com.zendavel.qmediatv.LoginTv.InstallEnable.InstallEnableActivity;
import com.zendavel.qmediatv.LoginTv.MmcErrorHandle.MmcErrorHandleActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.channel.SyncChannelJobService;
import com.zendavel.qmediatv.channel.TvUtil;
import com.zendavel.qmediatv.database.QmediaTVDatabase;
import com.zendavel.qmediatv.database.ServerExtraInfoDao;
import com.zendavel.qmediatv.model.ServerExtraInfo;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SessionManagerConfiguration;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.net.ssl.HttpsURLConnection;

/**
 * Only one instance is handed out, but the session table, login flags and current server are
 * static, so every instance shares them, including one created after doLogout. The per-station
 * timestamps and the thread references are instance fields, so they start over with a new
 * instance.
 */
public class QmediaConnectionHelper {

    /**
     * The helper posts this what value to the login handler after the user accepts the HTTPS
     * redirect, before login restarts. 0x1081 is 4225, which matches no case in
     * LoginErrorHanlder.handleMessage other than its own.
     */
    public static final int LOGIN_SSL_REDIRECT_UI = 0x1081;

    public static final boolean DEFAULT_LOGIN_USE_SSL = false;
    public static final boolean DEFAULT_LOGIN_REMEMBER_PASSWORD = true;

    /**
     * Lifetime of a cached station session: 30 × 60 × 1000 = 1,800,000 ms. A getter whose
     * timestamp is younger than this returns the cached entry instead of acquiring a new session.
     */
    private final int ACQUIRE_SESSION_PERIOD = 30 * 60 * 1000;
    private static QmediaConnectionHelper mInstance = null;

    /**
     * Bundle key for a HashMap from controller index (0 video, 1 QuMagie, 2 music) to the
     * per-station code recorded by updateSpecialErrorMapAndBundle. It is also sent with the
     * success message, so the main page receives, as extras, the stations that failed while the
     * login as a whole succeeded.
     */
    public static final String KEY_ERROR_CODE_MAP = "error_code_map";
    /**
     * Bundle key for the whole controller map, added when the install or enable check runs.
     * LoginErrorHanlder passes it to InstallEnableActivity for code 116.
     */
    public static final String KEY_RESULT_CONTROLLER_MAP = "special_error_map";
    /**
     * Redirect address and port come from the controller that returned code 129. LoginErrorHanlder
     * reads them back to build the HTTPS redirect dialog.
     */
    public static final String KEY_REDIRECT_IP = "redirectIp";
    public static final String KEY_REDIRECT_PORT = "redirectPort";
    /**
     * Carried with codes 3, 11, 41, 116 and 129. The dialogs for 41 and 129 can then restart login
     * with the same first-add flag.
     */
    public static final String KEY_IS_FIRST_ADD = "isFirstAdd";
    public static final String KEY_CUSTOM_ERROR_MSG = "custom_error_msg";
    /**
     * Station labels for codes that mean no permission, sorted by controller index. They are shown
     * joined with "/" for code 114.
     */
    public static final String KEY_NO_PERMISSION_STATION_ARRAY = "no_permission_station_array";
    /**
     * The parcelable server goes with every result message except the no-network message and
     * progress messages.
     */
    public static final String KEY_SERVER = "server";
    public static final String KEY_SERVER_LIST = "server_list";
    public static final String KEY_SYSTEM_RESULT_CONTROLLER = "system_result_controller";
    /**
     * sendProgressDialogMessage sets this to true for show and dismiss alike. LoginErrorHanlder
     * checks it first, so the what values 1 and 2 in those messages are not read as result codes
     * such as 1 (no network).
     */
    public static final String KEY_IS_PROGRESS_DIALOG = "is_progress_dialog";

    /**
     * Keys used are "System", "VideoStation", "QuMagieStation", "MusicStation" and "PhotoStation".
     * doLogin clears and refills the table. The acquire methods add to it only when a session has
     * a non-empty sid.
     */
    private static Hashtable<String, QCL_Session> mSessionList = new Hashtable();
    /**
     * Set by initSessionManager and never cleared in this class. The cached-session branch of
     * every getter needs both this flag and mIsLogin.
     */
    private static boolean mIsInit = false;
    /**
     * Cleared at the start of doLogin. It is set once any station session has a sid, or by a
     * getter's first-login branch.
     */
    private static boolean mIsLogin = false;
    /**
     * Server of the last successful login. The one-argument getters and the three-argument
     * isLoginHasError wrapper read it.
     */
    private static QCL_Server mServer = null;
    /**
     * Static, so doLogin calls from any instance run one at a time. The getters lock on the
     * instance instead, so they are not held back while a login runs.
     */
    private static volatile Object mLoginLock = new Object();

    private Thread mProcessThread = null;
    private Thread mLoginThread = null;

    /**
     * Epoch ms of each station's last acquisition. Zero, which doLogin sets before its steps,
     * makes the age so large that the cache check fails. QuMagie reads and writes the photo
     * timestamp rather than a field of its own.
     */
    private long mLastTimeAcquireMusicSession = 0;
    private long mLastTimeAcquirePhotoSession = 0;
    private long mLastTimeAcquireVideoSession = 0;
    private long mLastTimeAcquireSystemSession = 0;

    private String mSelectVolumeNo = "";
    private String mSecurityQuestion = "";
    /**
     * Unique id of the server doLogin last logged in to, compared case-insensitively at the start
     * of the next login.
     */
    private String mLastLoginServerUid = "";
    /**
     * Result controllers of the last login thread that ran to its end, keyed 0 to 3 as in doLogin.
     * doLoginWithTwoStepVerification reads them after verification. Null until a login thread
     * finishes.
     */
    private HashMap<Integer, QBW_CommandResultController> mControllerMap = null;

    /**
     * Lazily creates the instance; the class lock stops two threads from each creating one.
     * doLogout clears mInstance, so the next call makes a new instance over the same static state.
     */
    public static synchronized QmediaConnectionHelper getSingletonObject() {
        if (QmediaConnectionHelper.mInstance == null) {
            QmediaConnectionHelper.mInstance = new QmediaConnectionHelper();
        }
        return QmediaConnectionHelper.mInstance;
    }

    /**
     * Marks the helper initialized, then configures the session manager singleton with the app's
     * station API and redirect support. The login thread calls this before every doLogin, so the
     * configuration is rebuilt for each login.
     */
    public synchronized void initSessionManager(Context context) {
        QmediaConnectionHelper.mIsInit = true;
        QBW_SessionManagerConfiguration configuration = null;
        configuration = new QBW_SessionManagerConfiguration.Builder(context).setAuthenticationAPI(QmediaShareResource.getSingletonObject().getQMediaAPI(context)).setSupportRedirect(true).build();
        QBW_SessionManager.getSingletonObject().init(configuration);
    }

    /**
     * Both photo-session getters and acquirePhotoSession go to the QuMagie session, not to the
     * "PhotoStation" entry. Only getPhotoStation and getPhotoStationSession use that entry.
     */
    public synchronized QCL_Session getPhotoSession(QBW_CommandResultController crc) {
        return getQuMagieSession(crc);
    }

    public synchronized QCL_Session getPhotoSession(QCL_Server server, QBW_CommandResultController crc) {
        return getQuMagieSession(server, crc);
    }

    public synchronized QCL_Session acquirePhotoSession(QCL_Server server, QBW_CommandResultController crc) {
        return acquireQuMagieSession(server, crc);
    }

    /**
     * Returns the PhotoStation object kept in the session's extra info under "PhotoStation". A
     * null session gives null. An extra of another type fails the cast, which is caught, and also
     * gives null.
     */
    public synchronized PhotoStation getPhotoStation(QBW_CommandResultController crc) {
        PhotoStation ps = null;
        QCL_Session se = getPhotoStationSession(crc);
        if (se != null) {
            try {
                ps = (PhotoStation) (se.getExtraInfo("PhotoStation"));
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        return ps;
    }

    public synchronized QCL_Session getPhotoStationSession(QBW_CommandResultController crc) {
        return getPhotoStationSession(QmediaConnectionHelper.mServer, crc);
    }

    /**
     * There are three cases. When initialized and logged in, the cached session is returned if
     * under 30 minutes old, otherwise it is re-acquired. When not logged in and a server is given,
     * a session is acquired and, if isLoginHasError passes, that server becomes the logged-in one.
     * Otherwise the call logs and returns null. Any exception, including from the acquire, is
     * printed and gives null.
     */
    public synchronized QCL_Session getPhotoStationSession(QCL_Server server, QBW_CommandResultController crc) {
        try {
            if (QmediaConnectionHelper.mIsInit && QmediaConnectionHelper.mIsLogin) {
                // Example: for a session acquired at t = 0, a call at 29 minutes (1,740,000 ms)
                // reuses the entry. At 31 minutes (1,860,000 ms) the age passes 1,800,000 and a
                // new session is acquired.
                if (((new Date().getTime() - this.mLastTimeAcquirePhotoSession) < this.ACQUIRE_SESSION_PERIOD) && this.mSessionList.containsKey("PhotoStation") && this.mSessionList.get("PhotoStation") != null) {
                    return this.mSessionList.get("PhotoStation");
                } else {
                    QCL_Session session = acquirePhotoStationSession(server, crc);
                    // This isLoginHasError overload checks against mServer, not the server
                    // argument. That only matters for code 41, where the server's certificate-pass
                    // flag decides the resulting code.
                    if (isLoginHasError(crc, session.getFirmwareVersion())) {
                        return null;
                    } else {
                        return session;
                    }
                }
            } else if (!QmediaConnectionHelper.mIsLogin && (server != null)) {
                QCL_Session session = acquirePhotoStationSession(server, crc);
                if (isLoginHasError(crc, session.getFirmwareVersion())) {
                    return null;
                }
                QmediaConnectionHelper.mIsLogin = true;
                QmediaConnectionHelper.mServer = server;
                return session;
            } else {
                DebugLog.log("mIsInit && mIsLogin >>> false");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Reads the cached entry with no age or login check, so it can return a session older than 30
     * minutes.
     */
    public QCL_Session getPhotoStationSessionInMemory() {
        if (this.mSessionList.containsKey("PhotoStation") && this.mSessionList.get("PhotoStation") != null) {
            return this.mSessionList.get("PhotoStation");
        } else {
            return null;
        }
    }

    /**
     * Resets the caller's controller and sets return-now to false before the request. The server
     * is tagged with station type 2; setStationType changes the passed object, so anything sharing
     * that server sees type 2 afterwards.
     */
    private synchronized QCL_Session acquirePhotoStationSession(QCL_Server server, QBW_CommandResultController crc) {
        crc.reset();
        crc.setReturnNow(false);
        server.setStationType(2);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, crc);
        // Only a session with a non-empty sid is cached. A session without one is still returned,
        // so the caller can read its firmware version and the controller's code.
        if ((session != null) && (session.getSid() != null) && (!session.getSid().isEmpty())) {
            this.mSessionList.put("PhotoStation", session);
        }
        // The timestamp is stamped whether or not a session was cached.
        this.mLastTimeAcquirePhotoSession = new Date().getTime();

        return session;
    }

    public synchronized QCL_Session getQuMagieSession(QBW_CommandResultController crc) {
        return getQuMagieSession(QmediaConnectionHelper.mServer, crc);
    }

    /**
     * Same three-case flow as getPhotoStationSession, but for "QuMagieStation". Its freshness
     * check reads mLastTimeAcquirePhotoSession, which acquirePhotoStationSession also writes, so
     * acquiring either kind restarts the 30-minute window for both.
     */
    public synchronized QCL_Session getQuMagieSession(QCL_Server server, QBW_CommandResultController crc) {
        try {
            if (QmediaConnectionHelper.mIsInit && QmediaConnectionHelper.mIsLogin) {
                if (((new Date().getTime() - this.mLastTimeAcquirePhotoSession) < this.ACQUIRE_SESSION_PERIOD) && this.mSessionList.containsKey("QuMagieStation") && this.mSessionList.get("QuMagieStation") != null) {
                    return this.mSessionList.get("QuMagieStation");
                } else {
                    QCL_Session session = acquireQuMagieSession(server, crc);
                    if (isLoginHasError(crc, session.getFirmwareVersion())) {
                        return null;                                
                    } else {
                        return session;
                    }
                }
            } else if (!QmediaConnectionHelper.mIsLogin && (server != null)) {
                QCL_Session session = acquireQuMagieSession(server, crc);
                if (isLoginHasError(crc, session.getFirmwareVersion())) {
                    return null;
                }
                QmediaConnectionHelper.mIsLogin = true;
                QmediaConnectionHelper.mServer = server;
                return session;
            } else {
                DebugLog.log("mIsInit && mIsLogin >>> false");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Acquires with station type 9 and caches under "QuMagieStation". As in the other acquire
     * methods, crc is reset first and the time is always stamped.
     */
    private synchronized QCL_Session acquireQuMagieSession(QCL_Server server, QBW_CommandResultController crc) {
        crc.reset();
        crc.setReturnNow(false);
        server.setStationType(9);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, crc);
        if ((session != null) && (session.getSid() != null) && (!session.getSid().isEmpty())) {
            this.mSessionList.put("QuMagieStation", session);
        }
        this.mLastTimeAcquirePhotoSession = new Date().getTime();

        return session;
    }

    public QCL_Session getQuMagieSessionInMemory() {
        if (this.mSessionList.containsKey("QuMagieStation") && this.mSessionList.get("QuMagieStation") != null) {
            return this.mSessionList.get("QuMagieStation");
        } else {
            return null;
        }
    }

    /**
     * Returns the VideoStation object from the video session's extra info, or null when there is
     * no session or the cast fails.
     */
    public synchronized VideoStation getVideoStation(QBW_CommandResultController crc) {
        VideoStation videoStation = null;
        QCL_Session videoStationSession = getVideoSession(crc);
        if (videoStationSession != null) {
            try {
                videoStation = (VideoStation) (videoStationSession.getExtraInfo("VideoStation"));
            } catch (Exception e) {
                DebugLog.log(e);
            }

        }
        return videoStation;
    }

    public synchronized QCL_Session getVideoSession(QBW_CommandResultController crc) {
        return getVideoSession(QmediaConnectionHelper.mServer, crc);
    }

    /**
     * Same branches as getPhotoStationSession, with the "VideoStation" entry and its own
     * timestamp. There is no try/catch, so an exception from the acquire reaches the caller
     * instead of becoming null.
     */
    public synchronized QCL_Session getVideoSession(QCL_Server server, QBW_CommandResultController crc) {
        if (QmediaConnectionHelper.mIsInit && QmediaConnectionHelper.mIsLogin) {
            if (((new Date().getTime() - this.mLastTimeAcquireVideoSession) < this.ACQUIRE_SESSION_PERIOD) && this.mSessionList.containsKey("VideoStation") && this.mSessionList.get("VideoStation") != null) {
                return this.mSessionList.get("VideoStation");
            } else {
                QCL_Session session = acquireVideoSession(server, crc);
                if (isLoginHasError(crc, session.getFirmwareVersion())) {
                    return null;
                }
                return session;
            }
        } else if (!QmediaConnectionHelper.mIsLogin && (server != null)) {
            QCL_Session session = acquireVideoSession(server, crc);
            if (isLoginHasError(crc, session.getFirmwareVersion())) {
                return null;
            }
            QmediaConnectionHelper.mServer = server;
            QmediaConnectionHelper.mIsLogin = true;
            return session;
        } else {
            return null;
        }
    }

    public QCL_Session getVideoSessionInMemory() {
        if (mSessionList.containsKey("VideoStation") && mSessionList.get("VideoStation") != null) {
            return mSessionList.get("VideoStation");
        } else {
            return null;
        }
    }

    /**
     * Public, unlike the photo and QuMagie acquire methods. It uses station type 3, the same type
     * as the video step of doLogin.
     */
    public synchronized QCL_Session acquireVideoSession(QCL_Server server, QBW_CommandResultController crc) {
        crc.reset();
        crc.setReturnNow(false);
        server.setStationType(3);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, crc);
        if ((session != null) && (session.getSid() != null) && (!session.getSid().isEmpty())) {
            this.mSessionList.put("VideoStation", session);
        }
        this.mLastTimeAcquireVideoSession = new Date().getTime();

        return session;
    }

    /**
     * Returns the ResultController kept as the music session's "MusicStation" extra, or null.
     */
    public synchronized ResultController getMusicStation(QBW_CommandResultController crc) {
        ResultController rctr = null;
        QCL_Session ms = getMusicSession(crc);
        if (ms != null) {
            try {
                rctr = (ResultController) (ms.getExtraInfo("MusicStation"));
            } catch (Exception e) {
                DebugLog.log(e);
            }

        }
        return rctr;
    }

    public synchronized QCL_Session getMusicSession(QBW_CommandResultController crc) {
        return getMusicSession(QmediaConnectionHelper.mServer, crc, false);
    }

    public synchronized QCL_Session getMusicSession(QBW_CommandResultController crc, boolean isForceAcquireSession) {
        return getMusicSession(QmediaConnectionHelper.mServer, crc, isForceAcquireSession);
    }

    /**
     * When isForceAcquireSession is true, the cache is bypassed even inside the 30-minute window
     * and a new music session is acquired. The two shorter overloads pass mServer and either false
     * or the caller's flag.
     */
    public synchronized QCL_Session getMusicSession(QCL_Server server, QBW_CommandResultController crc, boolean isForceAcquireSession) {
        if (QmediaConnectionHelper.mIsInit && QmediaConnectionHelper.mIsLogin) {
            if (!isForceAcquireSession /*normal case*/ && (((new Date().getTime() - this.mLastTimeAcquireMusicSession) < this.ACQUIRE_SESSION_PERIOD) && this.mSessionList.containsKey("MusicStation") && this.mSessionList.get("MusicStation") != null)) {
                return this.mSessionList.get("MusicStation");
            } else {
                QCL_Session session = acquireMusicSession(server, crc);
                if (isLoginHasError(crc, session.getFirmwareVersion())) {
                    return null;
                }
                return session;
            }
        } else if (!QmediaConnectionHelper.mIsLogin && (server != null)) {
            QCL_Session session = acquireMusicSession(server, crc);
            if (isLoginHasError(crc, session.getFirmwareVersion())) {
                return null;
            }
            QmediaConnectionHelper.mServer = server;
            QmediaConnectionHelper.mIsLogin = true;
            return session;
        } else {
            return null;
        }
    }

    /**
     * Station type 4 is the same type as the music step of doLogin. The session is cached under
     * "MusicStation" only when it has a sid.
     */
    public synchronized QCL_Session acquireMusicSession(QCL_Server server, QBW_CommandResultController crc) {
        crc.reset();
        crc.setReturnNow(false);
        server.setStationType(4);
        QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server, crc);
        if ((session != null) && (session.getSid() != null) && (!session.getSid().isEmpty())) {
            this.mSessionList.put("MusicStation", session);
        }
        this.mLastTimeAcquireMusicSession = new Date().getTime();

        return session;
    }

    public QCL_Session getMusicSessionInMemory() {
        if (this.mSessionList.containsKey("MusicStation") && this.mSessionList.get("MusicStation") != null) {
            return (QCL_Session) this.mSessionList.get("MusicStation");
        } else {
            return null;
        }
    }

    /**
     * index is a session-table key such as "VideoStation". Returns true only when the helper is
     * initialized, logged in and has an entry under that key. The entry's sid and age are not
     * checked, and doLogin stores entries whether or not they got a sid.
     */
    public synchronized boolean isStationEnable(String index) {
        QCL_Session session = this.mSessionList.get(index);
        return (QmediaConnectionHelper.mIsInit && QmediaConnectionHelper.mIsLogin && session != null);
    }

    public synchronized QCL_Server getServer() {
        return QmediaConnectionHelper.mServer;
    }

    /**
     * Returns the stored map reference itself. It is null before any login thread has finished.
     */
    public HashMap getControllerMap() {
        return mControllerMap;
    }

    /**
     * Starts a login with connectAddr null, so doLogin calls the acquireSession overloads that
     * take no address.
     */
    public void startLoginThread(final Activity activity, final QCL_Server server, final Handler handler, boolean isFirstAdd) {
        startLoginThread(activity, server, null, handler, isFirstAdd);
    }

    /**
     * Runs a full login on a new thread and reports to handler. Success sends what 0 with the
     * server and the per-station error map. No network sends what 1 with no bundle. Any other
     * failure sends a code chosen from the four controllers. A waiting dialog is shown meanwhile,
     * and Back cancels the controllers and interrupts the thread. A login already running is
     * interrupted first. mControllerMap is replaced only when the thread reaches its end.
     */
    public void startLoginThread(final Activity activity, final QCL_Server server, final QCL_IPInfoItem connectAddr, final Handler handler, final boolean isFirstAdd) {

        // Channel syncing is cancelled before the login; LoginErrorHanlder schedules it again on
        // success.
        TvUtil.cancelSyncingChannel(activity);

        // One controller per login step, keyed as doLogin reads them: 0 video, 1 QuMagie, 2 music,
        // 3 system. The same map is cancelled by Back, scanned for the result and kept as
        // mControllerMap.
        final HashMap<Integer, QBW_CommandResultController> resultControllerMap = new HashMap<Integer, QBW_CommandResultController>();
        resultControllerMap.put(0, new QBW_CommandResultController());
        resultControllerMap.put(1, new QBW_CommandResultController());
        resultControllerMap.put(2, new QBW_CommandResultController());
        resultControllerMap.put(3, new QBW_CommandResultController());
        final Handler progressHandler = QBU_DialogManager.getWaitingDialogHandler(activity, "", true, new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back only acts while a login thread exists. It cancels all four controllers,
                    // which makes isLoginHasError stop doLogin at its next check. It then
                    // interrupts the thread, so the thread returns at its next
                    // Thread.interrupted() check without posting a result. Returning true consumes
                    // the key.
                    if (QmediaConnectionHelper.this.mLoginThread != null) {
                        Set<Map.Entry<Integer, QBW_CommandResultController>> entrySet = resultControllerMap.entrySet();
                        for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                            Map.Entry<Integer, QBW_CommandResultController> entry = (Map.Entry<Integer, QBW_CommandResultController>) iterator.next();
                            entry.getValue().cancel();
                        }
                        QmediaConnectionHelper.this.mLoginThread.interrupt();
                        return true;
                    }
                }
                return false;
            }
        });

        // 1: show progress dialog
        progressHandler.sendEmptyMessage(1);

        // The earlier thread is only interrupted, not joined. It may still be inside doLogin, in
        // which case the new thread waits on mLoginLock until that call ends.
        if (this.mLoginThread != null) {
            this.mLoginThread.interrupt();
        }
        this.mLoginThread = new Thread(new Runnable() {
            public void run() {
                Message message = null;
                // Only servers that QBW_NetworkUtil flags are checked. With no network the handler
                // gets what 1 and the waiting dialog is dismissed. Nothing else runs, not even
                // initSessionManager.
                if (QBW_NetworkUtil.needCheckNetwork(server)) {
                    if (!QCL_NetworkCheck.networkIsAvailable(activity)) {
                        handler.sendEmptyMessage(1);
                        progressHandler.sendEmptyMessage(2);
                        return;
                    }
                }

                initSessionManager(activity);

                // True only when both the new and the current server exist and their IDs differ. A
                // first login, with mServer null, counts as the same server.
                boolean wasDifferentServer = ((server != null) && (QmediaConnectionHelper.this.mServer != null)) && !(server.getID().equals(QmediaConnectionHelper.this.mServer.getID()));
                // Only a LoginErrorHanlder is told about the server change.
                if (handler instanceof LoginErrorHanlder) {
                    ((LoginErrorHanlder) handler).updateWasDifferentServer(wasDifferentServer);
                }

                SyncChannelJobService.cancelSyncChannelJob();
                boolean loginSuccess = doLogin(activity, server, connectAddr, resultControllerMap);
                // Thread.interrupted() also clears the flag. If Back or a newer login interrupted
                // this thread, the result is dropped: no message is sent, mControllerMap keeps its
                // old value, and only the thread field is cleared.
                if (Thread.interrupted()) {
                    QmediaConnectionHelper.this.mLoginThread = null;
                    return;
                }
                if (loginSuccess) {
                    progressHandler.sendEmptyMessage(2);
                    HashMap<Integer, Integer> errorInfoMap = new HashMap<Integer, Integer>();
                    // With a null bundle this only fills errorInfoMap: codes 19, 22, 34 and 151
                    // are kept per station, and install or enable codes are stored as 116. The
                    // returned code is ignored because the login as a whole succeeded.
                    updateSpecialErrorMapAndBundle(resultControllerMap, errorInfoMap, null, isFirstAdd);

                    message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(KEY_SERVER, server);
                    bundle.putSerializable(KEY_ERROR_CODE_MAP, errorInfoMap);
                    message.setData(bundle);
                    // LoginErrorHanlder routes what 0 to the main page.
                    message.what = 0;
                    handler.sendMessage(message);
                } else {
                    DebugLog.log("Login fail");

                    message = new Message();
                    Bundle bundle = new Bundle();
                    HashMap<Integer, Integer> errorInfoMap = new HashMap<Integer, Integer>();
                    // The message code starts as the merged result. Later steps can overwrite it
                    // in order: 114 for missing permissions, then 72 or the install-check code
                    // when any station has 116, so the last matching rule wins. Example: video 34,
                    // QuMagie 150, music and system 0 merge to 34, which becomes 114 and then the
                    // install-check code.
                    message.what = updateSpecialErrorMapAndBundle(resultControllerMap, errorInfoMap, bundle, isFirstAdd);

                    // The TreeMap orders labels by controller key, so the dialog lists video, then
                    // QuMagie, then music.
                    Map<Integer, String> noPermissionMap = new TreeMap<Integer, String>();
                    Set<Map.Entry<Integer, QBW_CommandResultController>> entrySet = resultControllerMap.entrySet();
                    for (Iterator iterator = entrySet.iterator(); iterator.hasNext(); ) {
                        Map.Entry<Integer, QBW_CommandResultController> entry = (Map.Entry<Integer, QBW_CommandResultController>) iterator.next();
                        // key 3 is the system login controller
                        if (entry.getKey() != 3) {
                            int resID = -1;
                            // Codes 19, 22, 34 and 151 map to the photo, music, video and QuMagie
                            // labels. Any other code leaves resID at -1 and adds nothing.
                            switch (entry.getValue().getErrorCode()) {
                                case 19:
                                    resID = R.string.photo_station;
                                    break;
                                case 22:
                                    resID = R.string.music_station;
                                    break;
                                case 34:
                                    resID = R.string.video_station;
                                    break;
                                case 151:
                                    resID = R.string.qumagie_station;
                                    break;
                            }
                            if (resID != -1) {
                                noPermissionMap.put(entry.getKey(), activity.getString(resID));
                            }
                        }
                    }
                    
                    if (!noPermissionMap.isEmpty()) {
                        message.what = 114;
                        Collection<String> noPermissionValues = noPermissionMap.values();
                        bundle.putStringArray(KEY_NO_PERMISSION_STATION_ARRAY, noPermissionValues.toArray(new String[noPermissionValues.size()]));
                    }

                    // Any station recorded as 116 triggers the server-side checks. A 72 from
                    // checkMMCStatus wins and that controller goes to the handler. Otherwise the
                    // install check's controller decides the code, and the whole map goes in the
                    // bundle for the install page.
                    if (errorInfoMap.containsValue(116)) {
                        QBW_CommandResultController mmcRstCtrl = checkMMCStatus(server, resultControllerMap);
                        if ((mmcRstCtrl != null) && (mmcRstCtrl.getErrorCode() == 72)) {
                            message.what = mmcRstCtrl.getErrorCode();
                            if (handler instanceof LoginErrorHanlder) ((LoginErrorHanlder) handler).setResultController(mmcRstCtrl);
                        } else {
                            QBW_CommandResultController resultController = checkEnableInstallStatus(server, resultControllerMap);
                            message.what = resultController.getErrorCode();
                            bundle.putSerializable(KEY_RESULT_CONTROLLER_MAP, resultControllerMap);
                            if (handler instanceof LoginErrorHanlder) ((LoginErrorHanlder) handler).setResultController(resultController);
                        }

                    }

                    // For 49 the handler gets the system controller, which the two-step dialogs
                    // pass on to doLoginWithTwoStepVerification.
                    if (message.what == 49 && handler instanceof LoginErrorHanlder) {
                        ((LoginErrorHanlder) handler).setResultController(resultControllerMap.get(3));
                    }

                    DebugLog.log("msg.what:" + message.what);

                    // On the first add of a server, any failure other than 41, 129, 86, 49, 72 or
                    // 116 removes the newly saved server. Those codes lead to a prompt (or the
                    // console or install page) that retries the same server, so it is kept.
                    if (isFirstAdd) {
                        switch (message.what) {
                            case 72:
                            case 116:
                            case 41:
                            case 129:
                            case 86:
                            case 49:
                                break;
                            default:
                                deleteServer(activity, server);
                        }
                    }

                    // A second interrupt check, after the server checks and any server deletion.
                    // An interrupt here drops the message and leaves mControllerMap unchanged.
                    if (Thread.interrupted()) {
                        QmediaConnectionHelper.this.mLoginThread = null;
                        return;
                    }

                    // Attaching the server lets every failure dialog in LoginErrorHanlder reuse
                    // it.
                    bundle.putParcelable(KEY_SERVER, server);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
                // Kept for doLoginWithTwoStepVerification, which checks these controllers again
                // after verification.
                QmediaConnectionHelper.this.mControllerMap = resultControllerMap;
                // Dismisses the waiting dialog on the failure path. On success it was already
                // dismissed above, so a second dismiss is sent.
                progressHandler.sendEmptyMessage(2);
                QmediaConnectionHelper.this.mLoginThread = null;
            }
        });
        this.mLoginThread.start();
    }

    /**
     * Both checks are delegated to the station API wrapper with the same controller map. The login
     * thread calls checkMMCStatus first and falls back to checkEnableInstallStatus only when the
     * first does not give 72.
     */
    public QBW_CommandResultController checkMMCStatus(QCL_Server server, Map<Integer, QBW_CommandResultController> resultControllerMap) {
        return QmediaShareResource.getSingletonObject().getQMediaAPI().checkMMCStatus(server, resultControllerMap);
    }

    public QBW_CommandResultController checkEnableInstallStatus(QCL_Server server, Map<Integer, QBW_CommandResultController> resultControllerMap) {
        return QmediaShareResource.getSingletonObject().getQMediaAPI().checkEnableInstallStatus(server, resultControllerMap);
    }

    /**
     * Returns the first stored server in list order, or null for a missing or empty list.
     */
    public QCL_Server getFirstServer(Context context) {
        QBW_ServerController serverController = QmediaShareResource.getSingletonObject().getServerController(context);
        List<QCL_Server> serverList = serverController.getServerList();
        if (serverList != null && !serverList.isEmpty()) {
            return serverList.get(0);
        }
        return null;
    }

    /**
     * Removes a stored server on a background thread: its certificate record, the server entry and
     * its extra-info row, all by unique id. It then blanks the ID and unique ID on both the copy
     * and the caller's object. A server without a unique id is left as it is. Because the caller's
     * object changes asynchronously, code reading selServer soon after may see either the old or
     * the blank IDs.
     */
    public void deleteServer(final Context context, final QCL_Server selServer) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                QCL_Server resultServer = new QCL_Server(selServer);
                QBW_ServerController serverController = QmediaShareResource.getSingletonObject().getServerController();
                ServerExtraInfoDao dao = QmediaTVDatabase.getDatabase(context).serverExtraInfoDao();

                String uniqueID = resultServer.getUniqueID();
                if (uniqueID == null || uniqueID.equals("")) {

                } else {
                    CertificateHelper.removeCertification(uniqueID, context);
                    serverController.deleteServer(uniqueID);
                    dao.deleteServerExtraInfoByUniqueId(uniqueID);
                    resultServer.setID("");
                    resultServer.setUniqueID("");
                    selServer.setID("");
                    selServer.setUniqueID("");
                }
            }
        });
        thread.start();
    }

    /**
     * Does nothing for an empty id. Otherwise the ServerExtraInfo row for that id is deleted on a
     * new thread, so the call returns before the delete finishes.
     */
    public void deleteServerExtraInfoByUniqueId(Context context, String uniqueId) {
        if (uniqueId.isEmpty()) return;
        Thread thread = new Thread(() -> {
            ServerExtraInfoDao dao = QmediaTVDatabase.getDatabase(context).serverExtraInfoDao();
            dao.deleteServerExtraInfoByUniqueId(uniqueId);
        });
        thread.start();
    }

    /**
     * Logs in to every station in a fixed order, storing each session in mSessionList, and returns
     * false at the first step isLoginHasError rejects. Returns true once any non-system entry has
     * a non-empty sid, which also sets mIsLogin and mServer. A station code that isLoginHasError
     * lets pass, such as 19, does not stop later steps. Login can therefore succeed with some
     * stations unusable; the controllers keep each step's code for the caller.
     */
    public boolean doLogin(Context context, QCL_Server server, QCL_IPInfoItem connectAddr, Map<Integer, QBW_CommandResultController> resultControllerMap) {
        // Held for the whole login, so a second login thread waits here until this one returns.
        synchronized (mLoginLock) {
            QCL_Session session = null;
            // The helper counts as logged out until the final loop succeeds, so the getters'
            // cached branch stays closed meanwhile.
            QmediaConnectionHelper.mIsLogin = false;
            if (server == null) {
                return false;
            }
            // Old sessions and timestamps are cleared first, so a failed login leaves only the
            // entries stored before the failing step.
            this.mSessionList.clear();

            // One timestamp is taken before any request and used for all four steps, so every
            // station's 30-minute window starts at the login start.
            long time = new Date().getTime();
            this.mLastTimeAcquireMusicSession = 0;
            this.mLastTimeAcquirePhotoSession = 0;
            this.mLastTimeAcquireVideoSession = 0;
            this.mLastTimeAcquireSystemSession = 0;

            QBW_CommandResultController videoStationCrc = resultControllerMap.get(0);
            QBW_CommandResultController qumagieStationCrc = resultControllerMap.get(1);
            QBW_CommandResultController musicStationCrc = resultControllerMap.get(2);
            QBW_CommandResultController systemStationCrc = resultControllerMap.get(3);

            QmediaStationApiWrapper qmediaAPI = QmediaShareResource.getSingletonObject().getQMediaAPI();
            // Resets the API's vlink controller before any step. The QuMagie and music steps may
            // read it again below through getVlinkController.
            qmediaAPI.resetVlinkController();

            QBW_SessionManager sessionManager = QBW_SessionManager.getSingletonObject();

            // Type 8 is used for the system step. The same server object is later retagged 3, 9
            // and 4, so after doLogin it carries the type of the last step reached.
            server.setStationType(8);
            
            // Drop cached sessions when logging in to a different server
            if(!mLastLoginServerUid.equalsIgnoreCase(server.getUniqueID()) ) {
            	QBW_SessionManager.getSingletonObject().removeAllSession(server);
            	// Remembered so that later logins to the same server, compared case-insensitively,
            	// keep the session manager's existing sessions.
            	mLastLoginServerUid = server.getUniqueID();
            }
                        
            // A given connectAddr pins the system and video steps to that address. Without one,
            // the overloads that take no address are used.
            if (connectAddr != null) {
                session = sessionManager.acquireSession(server, connectAddr, systemStationCrc);
            } else {
                session = sessionManager.acquireSession(server, systemStationCrc);
            }
            this.mSessionList.put("System", session);
            this.mLastTimeAcquireSystemSession = time;
            DebugLog.log("System login error code:" + systemStationCrc.getErrorCode());
            // The three-argument check uses the server being logged in, not mServer, which still
            // holds the previous server at this point.
            if (isLoginHasError(server, systemStationCrc, session.getFirmwareVersion())) {
                return false;
            }
            
            server.setStationType(3);
            DebugLog.log("20211216 - Check login error code 2 -0, video cuid:" + server.getCuid());
            if (connectAddr != null) {
                session = sessionManager.acquireSession(server, connectAddr, videoStationCrc);
            } else {
                session = sessionManager.acquireSession(server, videoStationCrc);
            }
            DebugLog.log("20211216 - Check login error code 2 -0-2, video cuid:" + server.getCuid());
            this.mSessionList.put("VideoStation", session);
            this.mLastTimeAcquireVideoSession = time;
            DebugLog.log("Video Station login error code:" + videoStationCrc.getErrorCode());
            if (isLoginHasError(server, videoStationCrc, session.getFirmwareVersion())) {
                return false;
            }

            QCL_IPInfoItem cloudLinkAddrInfo = null;
            VlinkController1_1 vlinkController = null;
            // If the video session's host equals QCL_BoxServerUtil.QTS_HOSTIP, the QuMagie and
            // music steps go through a retry address item built with the video session's port. The
            // API's vlink controller is attached to their controllers. This choice takes priority
            // over connectAddr.
            if ((session != null) && session.getServerHost().equals(QCL_BoxServerUtil.QTS_HOSTIP)) {
                cloudLinkAddrInfo = new QCL_IPInfoItem("my_qnap_cloud_link_retry", Integer.toString(session.getPortInt()), -1, 4, 3, true, false);
                if (qmediaAPI != null) {
                    vlinkController = qmediaAPI.getVlinkController();
                }
            }

            DebugLog.log("20211216 - Check login error code 2 -0, qumagie cuid:" + server.getCuid());
            server.setStationType(9);
            
            // Before the QuMagie step, the server object gets the QuMagie package version stored
            // for its unique id, if any, so the acquire sees the last saved version.
            if(!TextUtils.isEmpty(server.getUniqueID())) {
            	ServerExtraInfo serverExtraInfo = null;
            	ServerExtraInfoDao dao = QmediaTVDatabase.getDatabase(context).serverExtraInfoDao();
            	serverExtraInfo = dao.loadServerExtraInfo(server.getUniqueID());
            	if(serverExtraInfo!=null) {
            		server.setQuMagieStationAppVersion(serverExtraInfo.getQumagieQPKGVersion());
            	}
            }
            
            if ((cloudLinkAddrInfo != null) && (vlinkController != null)) {
                qumagieStationCrc.setVlinkController(vlinkController);
                session = sessionManager.acquireSession(server, cloudLinkAddrInfo, qumagieStationCrc);
            } else if (connectAddr != null) {
                session = sessionManager.acquireSession(server, connectAddr, qumagieStationCrc);
            } else {
                session = sessionManager.acquireSession(server, qumagieStationCrc);
            }

            // After a QuMagie session with a sid and a server, the version that server reports is
            // saved under its unique id, to be loaded before the next login.
            if(session!=null && !TextUtils.isEmpty(session.getSid()) && session.getServer() != null) {
            	ServerExtraInfoDao dao = QmediaTVDatabase.getDatabase(context).serverExtraInfoDao();
            	String uniqueId=session.getServer().getUniqueID();
            	String qumagieQPKGVersion=session.getServer().getQuMagieStationAppVersion();
            	dao.insertServerExtraInfo(new ServerExtraInfo(uniqueId,qumagieQPKGVersion));
            }

            this.mSessionList.put("QuMagieStation", session);
            this.mLastTimeAcquirePhotoSession = time;
            DebugLog.log("QuMagie login error code:" + qumagieStationCrc.getErrorCode());
            if (isLoginHasError(server, qumagieStationCrc, session.getFirmwareVersion())) {
                return false;
            }

            // Second chance for the retry address: if the video session did not match but the
            // QuMagie session's host does, the music step uses the retry address too.
            if ((cloudLinkAddrInfo == null) && (session != null) && session.getServerHost().equals(QCL_BoxServerUtil.QTS_HOSTIP)) {
                cloudLinkAddrInfo = new QCL_IPInfoItem("my_qnap_cloud_link_retry", Integer.toString(session.getPortInt()), -1, 4, 3, true, false);
                if (qmediaAPI != null) {
                    vlinkController = qmediaAPI.getVlinkController();
                }
            }
            DebugLog.log("20211216 - Check login error code 2 -0, music cuid:" + server.getCuid());
            server.setStationType(4);
            if ((cloudLinkAddrInfo != null) && (vlinkController != null)) {
                musicStationCrc.setVlinkController(vlinkController);
                session = sessionManager.acquireSession(server, cloudLinkAddrInfo, musicStationCrc);
            } else if (connectAddr != null) {
                session = sessionManager.acquireSession(server, connectAddr, musicStationCrc);
            } else {
                session = sessionManager.acquireSession(server, musicStationCrc);
            }
            DebugLog.log("20211216 - Check login error code 2 -0-2, music cuid:" + server.getCuid());
            this.mSessionList.put("MusicStation", session);
            this.mLastTimeAcquireMusicSession = time;
            DebugLog.log("Music Station login error code:" + musicStationCrc.getErrorCode());
            // Same check as the other steps, with the music controller read from the map by key 2.
            if (isLoginHasError(server, resultControllerMap.get(2), session.getFirmwareVersion())) {
                return false;
            }

            // Skips "System" and looks for any station entry with a sid. Hashtable enumeration
            // order is unspecified, but every match gives the same result, so the order does not
            // change the outcome.
            if (this.mSessionList.size() > 0) {
                Enumeration<String> keys = this.mSessionList.keys();
                String key = "";
                while (keys.hasMoreElements()) {
                    key = keys.nextElement();
                    if (key.equalsIgnoreCase("System")) {
                        continue;
                    }
                    session = this.mSessionList.get(key);
                    if ((session != null) && (session.getSid() != null) && (!session.getSid().isEmpty())) {
                        QmediaConnectionHelper.mIsLogin = true;
                        QmediaConnectionHelper.mServer = server;
                        DebugLog.log("doLogin Success!!");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Submits a security code (verifyType 1) or a security answer (any other value; the question
     * dialog passes 0) for the system login on a new thread. If a session with a sid comes back,
     * it may post 72 or the install-check code based on mControllerMap, then restarts the full
     * login on the UI thread. Otherwise it shows an error dialog that leads back to the code or
     * question dialog.
     */
    public void doLoginWithTwoStepVerification(final Activity activity, final QCL_Server server, final Handler loginActivityHandler, final QBW_CommandResultController systemLoginCrc, final String data, final int verifyType) {

        // Progress messages carry the progress flag, so a LoginErrorHanlder forwards them to its
        // loading dialog.
        QmediaConnectionHelper.this.sendProgressDialogMessage(loginActivityHandler, true);
        systemLoginCrc.setCallByUi(true);
        // Replaces mLoginThread without interrupting whatever was stored there. The two-step
        // dialogs interrupted that thread when they opened.
        this.mLoginThread = new Thread() {

            @Override
            public void run() {
                // Clears the cancellation the two-step dialogs set when they opened, and presets
                // code 2 before the verification request.
                systemLoginCrc.resetCancel();
                systemLoginCrc.setErrorCode(2);

                //Parse data (Security Code / Security Answer)
                if (verifyType == 1)
                    systemLoginCrc.setSecurityCode(data);
                else
                    systemLoginCrc.setSecurityAnswer(data);

                systemLoginCrc.resetCancel();
                long loginTimeStart = System.currentTimeMillis();
                // The request is timed from here to the end mark below. The difference is logged
                // and stored on the controller only on success.
                final QCL_Session mNewSessionTwoStepVerification = QBW_SessionManager.getSingletonObject().acquireSessionTwoStepVerification(server, systemLoginCrc, verifyType);
               
                String errorStringRes = "Login Error";
                
                QmediaConnectionHelper.this.sendProgressDialogMessage(loginActivityHandler, false);

                long loginTimeEnd = System.currentTimeMillis();

                errorStringRes = QCL_PrivacyUtil.getLoginErrorResultString(systemLoginCrc.getErrorCode());

                DebugLog.log("mNewSessionTwoStepVerification has sid = " + (mNewSessionTwoStepVerification != null && !TextUtils.isEmpty(mNewSessionTwoStepVerification.getSid())));

                HashMap<Integer, Integer> errorInfoMap = new HashMap<Integer, Integer>();
                Bundle bundle = new Bundle();

                // Success needs a session with a non-empty sid. The session is not put in
                // mSessionList here; the restart at the end runs doLogin, which clears and
                // rebuilds the table.
                if (mNewSessionTwoStepVerification != null && mNewSessionTwoStepVerification.getSid().length() > 0) {
                    // Uses mControllerMap from the last login thread; the server checks run only
                    // when its merged code is 116. A null map merges to 2 and skips them.
                    if (updateSpecialErrorMapAndBundle(mControllerMap, errorInfoMap, bundle, false) == 116) {
                        QBW_CommandResultController mmcSetupResult = QmediaConnectionHelper.this.checkMMCStatus(server, mControllerMap);

                        if ((mmcSetupResult != null) &&
                                (mmcSetupResult.getErrorCode() == 72)) {
                            	
                            Message message = new Message();
                            message.what = mmcSetupResult.getErrorCode();
                            bundle.putParcelable(KEY_SERVER, server);
                            message.setData(bundle);

                            if (loginActivityHandler instanceof LoginErrorHanlder)
                                ((LoginErrorHanlder) loginActivityHandler).setResultController(systemLoginCrc);
                            loginActivityHandler.sendMessage(message);
                        } else {
                            QBW_CommandResultController resultController = QmediaConnectionHelper.this.checkEnableInstallStatus(server, mControllerMap);

                            Message message = new Message();
                            message.what = resultController.getErrorCode();

                            bundle.putSerializable(KEY_RESULT_CONTROLLER_MAP, QmediaConnectionHelper.this.mControllerMap);
                            bundle.putParcelable(KEY_SERVER, server);

                            message.setData(bundle);

                            if (loginActivityHandler instanceof LoginErrorHanlder)
                                ((LoginErrorHanlder) loginActivityHandler).setResultController(resultController);
                            loginActivityHandler.sendMessage(message);
                        }
                    }

                    long time = loginTimeEnd - loginTimeStart;
                    DebugLog.log("[Analysis] Login time: " + time + "ms");
                    systemLoginCrc.setLoginProcessTime(time);
                        
                    //Try to relogin system session
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            // Calls cleanAlreadyConnectList, as the other retry paths do, then
                            // restarts the whole login with isFirstAdd true. A later failure
                            // outside the kept codes therefore deletes the server.
                            server.cleanAlreadyConnectList();
                            startLoginThread(activity, server, loginActivityHandler, true);
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            String errorMsg = "";
                            DialogInterface.OnClickListener listener;
                            // A wrong code reopens the code dialog. For a wrong answer, reaching
                            // the emergency try limit sends the user back to the code dialog,
                            // while a lower count reopens the question dialog. Example: count 3
                            // and limit 3 give have_reached_maximum; count 1 and limit 3 give
                            // incorrect_answer.
                            if (verifyType == 1) {
                                errorMsg = activity.getString(R.string.incorrect_security_code_please_try_again);
                                listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        show2StepVerificationDlg(activity, server, loginActivityHandler, systemLoginCrc);
                                    }
                                };
                            } else {
            					if (Integer.parseInt(systemLoginCrc.getEmergencyTryCount()) >= Integer.parseInt(systemLoginCrc.getEmergencyTryLimit())) {
                                    errorMsg = activity.getString(R.string.have_reached_maximum);

                                    listener = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            show2StepVerificationDlg(activity, server, loginActivityHandler, systemLoginCrc);
                                        }
                                    };
                                } else {

                                    errorMsg = activity.getString(R.string.incorrect_answer);
                                    listener = new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            show2StepVerificationQuestionDlg(activity, server, loginActivityHandler, systemLoginCrc);
                                        }
                                    };
                                }
                            }

                            // Not cancelable, so the user must press confirm, which runs the
                            // chosen listener.
                            new AlertDialog.Builder(activity)
                                    .setMessage(errorMsg)
                                    .setPositiveButton(R.string.confirm, listener)
                                    .setCancelable(false)
                                    .create().show();
                        }
                    });
                }
            }
        };
        this.mLoginThread.start();

    }

    /**
     * Only clears the singleton reference. mSessionList, mIsInit, mIsLogin and mServer are static
     * and stay as they are. The next instance starts with zero timestamps, so its getters
     * re-acquire sessions.
     */
    public synchronized void doLogout(QBW_CommandResultController crc) {
        QmediaConnectionHelper.mInstance = null;
    }

    /**
     * True only after initSessionManager ran and either doLogin or a getter's first-login branch
     * succeeded.
     */
    public static boolean isLoginSuccess() {
        return (QmediaConnectionHelper.mIsInit && QmediaConnectionHelper.mIsLogin);
    }

    public static String getRequest(Context context, String urlStr, QCL_Session session, QBW_CommandResultController crc) {
        BufferedReader in = null;
        StringBuilder response = null;
        try {
            if (session.getSSL().equals("https://")) {
                HttpsURLConnection httpsConn = (HttpsURLConnection) (new URL(urlStr).openConnection());

                if (session.getServer() != null) {
                    // For HTTPS, HttpRequestSSLUtil configures the connection with the server's
                    // unique id and whether its certificate was accepted. A session without a
                    // server skips this and keeps the connection's default HTTPS settings.
                    HttpRequestSSLUtil commdUtil = new HttpRequestSSLUtil(context, session.getServer().getUniqueID(), session.getServer().isSslCertificatePass());
                    commdUtil.setConnectionInfo(httpsConn);
                }

                httpsConn.setUseCaches(false);
                httpsConn.setDoOutput(false);
                httpsConn.setDoInput(true);
                httpsConn.setRequestMethod("GET");
                // 10 s to connect and 15 s for each read.
                httpsConn.setConnectTimeout(10 * 1000);
                httpsConn.setReadTimeout(15 * 1000);
                httpsConn.connect();
                if (crc != null) {
                    crc.setHttpUrlConnection(httpsConn);
                }

                in = new BufferedReader(new InputStreamReader(httpsConn.getInputStream()));
            } else {
                HttpURLConnection httpConn = (HttpURLConnection) (new URL(urlStr).openConnection());
                httpConn.setUseCaches(false);
                httpConn.setDoOutput(false);
                httpConn.setDoInput(true);
                httpConn.setRequestMethod("GET");
                httpConn.setConnectTimeout(10 * 1000);
                httpConn.setReadTimeout(15 * 1000);
                httpConn.connect();
                // Only the plain HTTP branch logs the response code. getResponseCode sends the
                // request before the body stream is opened.
                DebugLog.log("Connection_response_code" + httpConn.getResponseCode());

                if (crc != null) {
                    crc.setHttpUrlConnection(httpConn);
                }
                in = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
            }

            String temp;
            response = new StringBuilder();
            while ((temp = in.readLine()) != null) {
                response.append(temp + "\n");
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (response != null) ? response.toString() : "";
    }


    /**
     * Shows a login-failed dialog with customMsg. On the edit page (isEdit) it has only OK.
     * Elsewhere a second button opens EditNasActivity with the server under "server", the same key
     * as KEY_SERVER; with a null server that button only logs.
     */
    public void showLoginFailedErrorDlg(final Context context, boolean isEdit, String customMsg, final QCL_Server server) {

        String btnSetupCaption = (isEdit ? null : context.getString(R.string.modifynasinfo));
        DialogInterface.OnClickListener btnSetupListener = null;
        if (!isEdit) {
            btnSetupListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (server != null) {
                        Intent nextPageIntent = new Intent();
                        nextPageIntent.setClass(context, EditNasActivity.class);
                        nextPageIntent.putExtra("server", server);
                        context.startActivity(nextPageIntent);
                    } else {
                        DebugLog.log("showLoginFailedErrorDlg - bundle is null or doesn't have server");
                    }
                }
            };
        }

        QmediaShareResource.showAlertDialog(context, context.getString(R.string.login_failed), customMsg, -1, context.getString(R.string.qbu_ok), QmediaShareResource.getEmptyDialogClickListener(), btnSetupCaption, btnSetupListener);
    }

    /**
     * Asks whether to go on with a certificate that cannot be confirmed. Confirm marks the
     * server's certificate as passed and restarts login. isLoginHasError then turns a repeated 41
     * into 2, so this prompt does not return. Cancel uses the shared empty listener.
     */
    protected void showVerifyCertificateConfirmDlgV2(final Activity activity, final QCL_Server server, final Handler handler, final boolean isFisrtAdd) {
        DialogInterface.OnClickListener yesDlgclickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    server.cleanAlreadyConnectList();
                    server.setSslCertificatePass(true);
                    startLoginThread(activity, server, handler, isFisrtAdd);

                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        };
        QmediaShareResource.showAlertDialog(activity, activity.getString(R.string.app_name), activity.getString(R.string.cannot_confirm_address_is_secure), -1, activity.getString(R.string.confirm), yesDlgclickListener, activity.getString(R.string.cancel), QmediaShareResource.getEmptyDialogClickListener());
    }

    /**
     * Offers to switch to HTTPS after code 129. Confirm sets SSL to "1", moves to the system SSL
     * port, saves the server and sends LOGIN_SSL_REDIRECT_UI to the handler. It then restarts
     * login with a connect address built from the redirect. Cancel deletes the stored server,
     * whether or not it was just added.
     */
    protected void showForceSSLRedirectDlg(final Activity activity, final Handler handler, final QCL_Server server, final String redirectIp, final String redirectPort, final boolean isFirstAdd) {
        DialogInterface.OnClickListener yesDlgclickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                server.setSSL("1");
                server.setPort(server.getSystemSSLPort());
                QBW_ServerController serverController = new QBW_ServerController(activity);
                serverController.updateServer(server.getUniqueID(), server);
                if (handler != null) {
                    handler.sendEmptyMessage(LOGIN_SSL_REDIRECT_UI);
                }
                server.cleanAlreadyConnectList();
                QCL_IPInfoItem connectAddr = null;
                // For this redirect address the host is not used: the retry address item gets an
                // empty port, and priority 4 is stored when the server remembers its
                // first-priority choice.
                if (redirectIp.equalsIgnoreCase("127.0.0.1")) { //use myqnapcloud
                    if (server.isRememberLoginFirstPriority())
                        server.setLoginFirstPriority(4);
                    connectAddr = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3, true, false);
                } else {
                    // Any other redirect overwrites all four port fields. Example: redirectPort
                    // "443" sets the port, the system SSL port and both user-input ports to "443"
                    // before the connect address is built with that host and port.
                    server.setPort(redirectPort);
                    server.setSystemSSLPort(redirectPort);
                    server.setUserInputInternalPort(redirectPort);
                    server.setUserInputExternalPort(redirectPort);
                    connectAddr = new QCL_IPInfoItem(redirectIp, redirectPort, -1, 8, 1, true, false);
                }
                startLoginThread(activity, server, connectAddr, handler, isFirstAdd);
            }
        };
        DialogInterface.OnClickListener noDlgclickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteServer(activity, server);
            }
        };
        QmediaShareResource.showAlertDialog(activity, activity.getString(R.string.qmedia), activity.getString(R.string.https_is_enable_on_your_nas), -1,
                activity.getString(R.string.confirm), yesDlgclickListener, activity.getString(R.string.cancel), noDlgclickListener);
    }

    /**
     * Opens the security-code dialog on the UI thread. It first cancels the system controller and
     * interrupts any login thread. Login submits the code through doLoginWithTwoStepVerification
     * with verifyType 1. The other-way button, shown only for lostPhone 1 or 2, offers an emailed
     * code or the security question.
     */
    public void show2StepVerificationDlg(final Activity activity, final QCL_Server serverNew, final Handler handlAcitvity, final QBW_CommandResultController systemLoginCrc) {

        // Returns without an activity, before the controller or the thread is touched.
        if (activity == null) return;
        if (systemLoginCrc != null) {
            systemLoginCrc.cancel();
        }
        if (this.mLoginThread != null) {
            this.mLoginThread.interrupt();
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View textEntryView = factory.inflate(R.layout.qbu_login_dialog_two_step_verification, null);

                final Dialog editDialog = new Dialog(activity);
                editDialog.setContentView(textEntryView);
                editDialog.setTitle(activity.getString(R.string.two_step_verification));
                final EditText editTextSecurityCode = (EditText) editDialog.findViewById(R.id.edittext_SecurityCodeInput);

                // The hint is shown only when the server's remember-password flag is "1".
                if (serverNew.getDoRememberPassword().equals("1")) {
                    ((TextView) editDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.VISIBLE);
                } else {
                    ((TextView) editDialog.findViewById(R.id.textview_security_hint)).setVisibility(View.GONE);
                }

                ((Button) editDialog.findViewById(R.id.button_Login)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        boolean checkSuccess = true;
                        String securityCode = "";
                        String strMessage = "";
                        // An empty field still passes: securityCode stays "" and is submitted.
                        // Only a missing EditText counts as a failure, and that shows a message
                        // instead.
                        if (editTextSecurityCode != null) {
                            if (String.valueOf(editTextSecurityCode.getText()).length() > 0) {
                                securityCode = String.valueOf(editTextSecurityCode.getText());
                            }
                        } else {
                            strMessage = activity.getString(R.string.failed_to_check_security_code) + "\n";
                            checkSuccess = false;
                        }

                        if (checkSuccess) {
                            QmediaConnectionHelper.this.doLoginWithTwoStepVerification(activity, serverNew, handlAcitvity, systemLoginCrc, securityCode, 1);
                        } else {
                            QBU_DialogManagerV2.showMessageDialog(activity, "", strMessage);
                        }

                        QCL_ScreenUtil.hideSoftInput(activity, editTextSecurityCode.getWindowToken());

                        editDialog.dismiss();
                    }
                });

                final Button button_VerifyAnotherWay = ((Button) editDialog.findViewById(R.id.button_VerifyAnotherWay));
                button_VerifyAnotherWay.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	
                    	// Defaults 0 and 99 apply when the controller's strings do not parse. Both
                    	// parses share one try, so a bad count also leaves the limit at 99.
                    	// Example: count "2" with limit "3" lets the user go on; count "3" with
                    	// limit "3" shows have_reached_maximum and keeps this dialog open.
                    	int getTextCount = 0, getLimitCount = 99;
                        
                        try {
	                        getTextCount = Integer.parseInt(systemLoginCrc.getEmergencyTryCount());
	                		getLimitCount = Integer.parseInt(systemLoginCrc.getEmergencyTryLimit());
                        } catch (NumberFormatException e) {
                        	DebugLog.log(e);
                        }
                		
                        // When the maximum number of attempts is reached, show an error and stay on this dialog
	                	if (getTextCount >= getLimitCount) {
	                		final String errorMsg = activity.getString(R.string.have_reached_maximum);
	                		QBU_DialogManagerV2.showMessageDialog(activity,"",errorMsg);
	                	} 
	                	else {

	                        // lostPhone 1 asks for confirmation before emailing a code. lostPhone
	                        // 2 closes this dialog and fetches the security question. Other values
	                        // do nothing, and the button is hidden for them below.
	                        if (systemLoginCrc.getLostPhone() == 1) {
	                            DebugLog.log("sendSecurityCodeByMail");
	                            new AlertDialog.Builder(activity)
	                                    .setMessage(activity.getString(R.string.are_you_sure_that_you_want_to_email_a_security_code))
	                                    .setCancelable(false)
	                                    .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {

	                                        public void onClick(DialogInterface dialog, int which) {
	                                            QmediaConnectionHelper.this.sendSecurityCodeByMail(activity, serverNew, handlAcitvity, systemLoginCrc);
	                                            dialog.dismiss();
	                                        }
	                                    })
	                                    .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {

	                                        public void onClick(DialogInterface dialog, int which) {
	                                            dialog.dismiss();
	                                        }
	                                    })
	                                    .create().show();
	                        } else if (systemLoginCrc.getLostPhone() == 2) {
	                            editDialog.dismiss();
	                            QmediaConnectionHelper.this.getSecurityQuestion(activity, serverNew, handlAcitvity, systemLoginCrc);
	                        }
                        
	                	}
                    }
                });

                int verifyType = systemLoginCrc.getLostPhone();
                DebugLog.log("lostPhone = " + verifyType);
                if (verifyType == 1 || verifyType == 2) {
                    button_VerifyAnotherWay.setVisibility(View.VISIBLE);
                } else {
                    button_VerifyAnotherWay.setVisibility(View.GONE);
                }
                
                /* Hide the "Get Security Code" button. */
                ((Button) editDialog.findViewById(R.id.button_GetSecurityCode)).setVisibility(View.GONE);
                
                ((Button) editDialog.findViewById(R.id.button_Cancel)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(activity, editTextSecurityCode.getWindowToken());
                        editDialog.dismiss();
                    }
                });
                editDialog.show();
                
                // Set the dialog width to 80% of the screen width
                try {
                    // Example: a screen 1920 pixels wide gives 1920 × 8 / 10 = 1536; integer
                    // division rounds down. Any failure here is only logged.
                    int screenWidthByScale = QCL_ScreenUtil.getScreenWidth(activity) * 8 / 10;
                    editDialog.getWindow().setLayout(screenWidthByScale, ViewGroup.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
    }

    /**
     * Opens the security-question dialog on the UI thread after cancelling the system controller
     * and interrupting any login thread. Login submits the answer with verifyType 0, and Back
     * returns to the code dialog.
     */
    protected void show2StepVerificationQuestionDlg(final Activity activity, final QCL_Server serverNew, final Handler handlAcitvity, final QBW_CommandResultController systemLoginCrc) {
        if (systemLoginCrc != null) {
            systemLoginCrc.cancel();
        }
        if (this.mLoginThread != null) {
            this.mLoginThread.interrupt();
        }
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater factory = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View textEntryView = factory.inflate(R.layout.qbu_login_dialog_two_step_verification_security_answer, null);

                final Dialog editDialog = new Dialog(activity);
                editDialog.setContentView(textEntryView);
                editDialog.setTitle(activity.getString(R.string.two_step_verification));

                TextView textView_SecurityQuestion = (TextView) editDialog.findViewById(R.id.textview_security_question);
                String strSecurityQuestion = textView_SecurityQuestion.getText().toString();

                DebugLog.log("mSecurityQuestion = " + mSecurityQuestion);

                // The layout text is a format string; mSecurityQuestion, set by
                // getSecurityQuestion before it opens this dialog, fills its placeholder.
                strSecurityQuestion = String.format(strSecurityQuestion, mSecurityQuestion);
                if (textView_SecurityQuestion != null)
                    textView_SecurityQuestion.setText(strSecurityQuestion);

                final EditText editTextSecurityAnswer = (EditText) editDialog.findViewById(R.id.edittext_SecurityAnswerInput);

                ((Button) editDialog.findViewById(R.id.button_Login)).setOnClickListener(new View.OnClickListener() {
                    // The dialog closes before the answer is read. An empty answer is still
                    // submitted as "".
                    public void onClick(View v) {
                        if (editDialog != null)
                            editDialog.dismiss();

                        boolean checkSuccess = true;
                        String securityAnswer = "";
                        String strMessage = "";

                        if (editTextSecurityAnswer != null) {
                            if (String.valueOf(editTextSecurityAnswer.getText()).length() > 0) {
                                securityAnswer = String.valueOf(editTextSecurityAnswer.getText());
                            }
                        } else {
                            strMessage = activity.getString(R.string.failed_to_check_security_answer) + "\n";
                            checkSuccess = false;
                        }
                        QCL_ScreenUtil.hideSoftInput(activity, editTextSecurityAnswer.getWindowToken());

                        if (checkSuccess) {
                            QmediaConnectionHelper.this.doLoginWithTwoStepVerification(activity, serverNew, handlAcitvity, systemLoginCrc, securityAnswer, 0);
                        } else {
                            // Reached only when the EditText is missing. At the try limit the user
                            // is sent back to the code dialog; otherwise the failure message is
                            // shown.
                            if (Integer.parseInt(systemLoginCrc.getEmergencyTryCount()) >= Integer.parseInt(systemLoginCrc.getEmergencyTryLimit())) {
                                final String errorMsg = activity.getString(R.string.have_reached_maximum);
                                new AlertDialog.Builder(activity)
                                        .setMessage(errorMsg)
                                        .setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                QmediaConnectionHelper.this.show2StepVerificationDlg(activity, serverNew, handlAcitvity, systemLoginCrc);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false)
                                        .create().show();
                            } else {
                                QBU_DialogManagerV2.showMessageDialog(activity, "", strMessage);
                            }
                        }
                    }
                });

                ((Button) editDialog.findViewById(R.id.button_Back)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        if (editDialog != null)
                            editDialog.dismiss();

                        QmediaConnectionHelper.this.show2StepVerificationDlg(activity, serverNew, handlAcitvity, systemLoginCrc);
                    }
                });

                ((Button) editDialog.findViewById(R.id.button_Cancel)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        QCL_ScreenUtil.hideSoftInput(activity, editTextSecurityAnswer.getWindowToken());
                        if (editDialog != null)
                            editDialog.dismiss();
                    }
                });

                editDialog.show();
                
                // Set the dialog width to 80% of the screen width
                try {
                    int screenWidthByScale = QCL_ScreenUtil.getScreenWidth(activity) * 8 / 10;
                    editDialog.getWindow().setLayout(screenWidthByScale, ViewGroup.LayoutParams.WRAP_CONTENT);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
    }


    /**
     * Fetches the security question on a background thread while the progress dialog shows, and
     * stores it in mSecurityQuestion. It then opens the question dialog, or shows the failure
     * message for a null question.
     */
    public void getSecurityQuestion(final Activity activity, final QCL_Server server, final Handler handler, final QBW_CommandResultController systemLoginCrc) {
        DebugLog.log("getSecurityQuestion");
        new Thread() {
            public void run() {
                // 0: question received, 1: failed to get the question
                int errorCode = 1;
                QmediaConnectionHelper.this.sendProgressDialogMessage(handler, true);

                String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(activity);
                DebugLog.log("appPackageName = " + appPackageName);

                systemLoginCrc.resetCancel();
                QmediaStationApiWrapper qmediaAPI= QmediaShareResource.getSingletonObject().getQMediaAPI(activity);
                mSecurityQuestion = qmediaAPI.getSecurityQuestion(server, systemLoginCrc);
                errorCode = (mSecurityQuestion != null ? 0 : 1);
                

                QmediaConnectionHelper.this.sendProgressDialogMessage(handler, false);

                String title = activity.getString(R.string.qmanager);

                switch (errorCode) {
                    case 0:
                        QmediaConnectionHelper.this.show2StepVerificationQuestionDlg(activity, server, handler, systemLoginCrc);
                        break;
                    case 1:
                        String strMessage = activity.getString(R.string.failed_to_get_security_question);
                        QBU_DialogManagerV2.showMessageDialog(activity, "", strMessage);
                        break;
                }
            }
        }.start();
    }

    /**
     * Asks the server, on a background thread, to email a security code, and reports the outcome
     * in a message dialog.
     */
    public void sendSecurityCodeByMail(final Context context, final QCL_Server server, final Handler LoginActivityHandler, final QBW_CommandResultController crc) {
        new Thread() {
            public void run() {
                int sendResult = 0;
                QmediaConnectionHelper.this.sendProgressDialogMessage(LoginActivityHandler, true);


                String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(context);
                DebugLog.log("appPackageName = " + appPackageName);

                crc.resetCancel();
                QmediaStationApiWrapper qmediaAPI= QmediaShareResource.getSingletonObject().getQMediaAPI();
                sendResult = qmediaAPI.sendSecurityCodeByMail(server, crc);

                DebugLog.log("sendResult = " + sendResult);

                QmediaConnectionHelper.this.sendProgressDialogMessage(LoginActivityHandler, false);

                String title = context.getString(R.string.qmanager);
                String strMessage;
                int errorStringId = -1;

                // 1 means sent and 0 means failed; any other value selects the
                // email-notification-disabled text. The chosen text is formatted with the qmanager
                // string as its argument.
                if (sendResult == 1) {
                    errorStringId = R.string.a_security_code_has_been_emailed_to_you;
                } else if (sendResult == 0) {
                    errorStringId = R.string.failed_to_email_the_security_code;
                } else {
                    errorStringId = R.string.the_email_notification_service_is_currently_disabled;
                }
                strMessage = String.format(context.getString(errorStringId), title);
                QBU_DialogManagerV2.showMessageDialog(context, "", strMessage);
            }
        }.start();
    }

    /**
     * Skipped for a null context. The dialog has only OK.
     */
    public void showNeedSetup2StepErrorDlg(final Context context) {
        if (context != null) {
            QmediaShareResource.showAlertDialog(context, context.getString(R.string.login_should_setup_two_step_login), "", -1, context.getString(R.string.qbu_ok), QmediaShareResource.getEmptyDialogClickListener(), null, null);
        }
    }

    /**
     * Maps a station index to its label: 0 video, 1 photo, 2 music, anything else "".
     */
    private String getStationString(Context context, int typeIndex) {
        String result = "";
        switch (typeIndex) {
            case 0:
                result = context.getString(R.string.video_station);
                break;
            case 1:
                result = context.getString(R.string.photo_station);
                break;
            case 2:
                result = context.getString(R.string.music_station);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Posts show (what 1) or dismiss (what 2), always with the progress flag set, so the handler
     * does not read 1 or 2 as result codes.
     */
    private void sendProgressDialogMessage(Handler handler, boolean isShowProgressDialog) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_IS_PROGRESS_DIALOG, true);
        msg.setData(bundle);

        // 1: show, 2: dismiss
        msg.what = (isShowProgressDialog) ? 1 : 2;
        handler.sendMessage(msg);
    }

    /**
     * Checks against mServer. The station getters use this form.
     */
    private boolean isLoginHasError(QBW_CommandResultController crc, String version) {
        return isLoginHasError(QmediaConnectionHelper.this.mServer, crc, version);
    }

    /**
     * Decides whether a login step stops doLogin or makes a getter return null. The firmware check
     * comes first, then a cancelled controller stops. After that, codes 3, 11, 41, 49, 129 and 134
     * stop. Any other code, including per-station codes such as 19 or 116, lets the caller go on.
     */
    private boolean isLoginHasError(QCL_Server server, QBW_CommandResultController crc, String version) {

        // An empty or null version skips this check. A version that validNASFWversion rejects
        // against "4.3.0" becomes code 11, which LoginErrorHanlder shows with the 4.3.0 firmware
        // message.
        if ((!TextUtils.isEmpty(version)) && 
            (!QCL_FirmwareParserUtil.validNASFWversion("4.3.0", version))) {
            crc.setErrorCode(11);
            return true;
        }
    	
        if (crc.isCancelled()) {
            return true;
        }

        boolean result = false;
        switch (crc.getErrorCode()) {
            case 3:
            case 11:
                result = true;
                break;
            // For a server whose certificate was already accepted, 41 becomes 2. The step still
            // stops, but the merge then finds no 41, and the handler shows the general
            // connection-failure dialog instead of the certificate prompt.
            case 41:
                if (server.isSslCertificatePass()) {
                    crc.setErrorCode(2);
                }
                result = true;
                break;
            case 49:
            case 129:
            case 134:
                result = true;
                break;
            default:
        }
        return result;
    }

    /**
     * Merges the four controllers' codes into one message code, starting at 2. Codes 3, 11, 41 and
     * 129 return at once; 129 also copies the redirect address. 49 and 134 replace the code. 19,
     * 22, 34 and 151 replace it and are recorded per station. Install or enable codes are recorded
     * as 116 and set 116 only while the code is still 2. Example: QuMagie 150 and music 22 give
     * errorMap {1: 116, 2: 22} and result 22.
     */
    private int updateSpecialErrorMapAndBundle(HashMap<Integer, QBW_CommandResultController> resultControlerMap, HashMap<Integer, Integer> errorMap, Bundle bundle, boolean isFirstAdd) {
        int outputResultCode = 2;

        if (resultControlerMap == null) {
            return outputResultCode;
        }

        // get(i) assumes the keys are exactly 0 to size − 1, as startLoginThread creates them.
        // Among the early-return codes, the lowest key wins.
        for (int i = 0; i < resultControlerMap.size(); i++) {
            int resultCode = resultControlerMap.get(i).getErrorCode();
            switch (resultCode) {
                case 3:
                case 11:
                case 41:
                    if (bundle != null) {
                        bundle.putBoolean(KEY_IS_FIRST_ADD, isFirstAdd);
                    }
                    return resultCode;
                // The scan goes on, so a later 19, 22, 34, 151, 49 or 134 replaces this code,
                // while a later install code does not.
                case 49:
                case 134:
                    outputResultCode = resultCode;
                    break;
                case 19:
                case 22:
                case 34:
                case 151:
                    errorMap.put(i, resultCode);
                    outputResultCode = resultCode;
                    break;
                // station not installed or not enabled: handled as 116
                case 17:
                case 18:
                case 20:
                case 21:
                case 32:
                case 33:
                case 35:
                case 36:
                case 37:
                case 91:
                case 116:
                case 149:
                case 150:
                case 153:
                    // Only an install code met while the result is still 2 sets 116 and
                    // isFirstAdd. Every such station is still recorded as 116 in errorMap.
                    if (outputResultCode == 2) {
                        if (bundle != null) {
                            bundle.putBoolean(KEY_IS_FIRST_ADD, isFirstAdd);
                        }
                        outputResultCode = 116;
                    }
                    errorMap.put(i, 116);
                    break;
                case 129:
                    outputResultCode = resultCode;
                    if (bundle != null) {
                        String redirectIp = resultControlerMap.get(i).getRedirectIpAddress();
                        String redirectPort = resultControlerMap.get(i).getRedirectPort();
                        bundle.putString(KEY_REDIRECT_IP, redirectIp);
                        bundle.putString(KEY_REDIRECT_PORT, redirectPort);
                        bundle.putBoolean(KEY_IS_FIRST_ADD, isFirstAdd);
                    }
                    return resultCode;
                default:
                    break;
            }
        }
        return outputResultCode;
    }

    /**
     * Login page handler. Result codes from the login thread and the two-step flow become
     * navigation or dialogs, and progress messages go to the shared loading dialog. The
     * no-argument Handler constructor binds it to the looper of the thread that creates it.
     */
    public static class LoginErrorHanlder extends Handler {
        protected Activity m_activity;
        protected boolean m_isEdit = false;
        protected boolean m_finishWhenSuccess = true;
        /**
         * OR-ed in by updateWasDifferentServer, so once true it stays true. Every later successful
         * login through this handler then resets the audio player.
         */
        protected boolean m_wasDifferentServer = false;
        /**
         * Set by the helper before it sends 49, 72 or the install code, and read when the
         * security-code dialog opens.
         */
        protected QBW_CommandResultController m_resultController;

        public void updateWasDifferentServer(boolean isDifferentServer) {
            m_wasDifferentServer = m_wasDifferentServer | isDifferentServer;
        }

        /**
         * Progress messages are handled first and never reach the result switch. For results, the
         * server and station labels are taken from the bundle when present.
         */
        @Override
        public void handleMessage(Message msg) {
            String customErrorMessage = null;
            String[] noPermissionStations = null;
            QCL_Server server = null;
            Bundle bundle = msg.getData();

            if (bundle != null && bundle.containsKey(KEY_SERVER)) {
                server = bundle.getParcelable(KEY_SERVER);
            }

            if (bundle != null) {
                noPermissionStations = bundle.getStringArray(QmediaConnectionHelper.KEY_NO_PERMISSION_STATION_ARRAY);
            }

            if (bundle != null && bundle.getBoolean(QmediaConnectionHelper.KEY_IS_PROGRESS_DIALOG, false)) {
                Handler handlerUtil = QmediaShareResource.getLoadingDialogHandler(m_activity);
                handlerUtil.sendEmptyMessage(msg.what);
                super.handleMessage(msg);
                return;
            }

            switch (msg.what) {
                // On success the audio player is reset if the server changed. The main page opens
                // with the result bundle as extras, and this page finishes unless it is the server
                // list. The domain list thread then starts and channel syncing is rescheduled.
                case 0:
                    if (m_wasDifferentServer) {
                        AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
                        if (null != audioPlayerManager) {
                            audioPlayerManager.resetAll();
                        }
                    }
                    Intent nextPageIntent = new Intent(m_activity, MainBrowsePageActivity.class);
                    if (bundle != null) {
                    nextPageIntent.putExtras(bundle);
                    }
                    if (m_finishWhenSuccess) {
                        m_activity.setResult(Activity.RESULT_OK);
                        m_activity.finish();
                    }
                    m_activity.startActivity(nextPageIntent);
                    UpdateDomainListThread thread = new UpdateDomainListThread(m_activity, server);
                    thread.start();

                    TvUtil.scheduleSyncingChannel(m_activity, true);
                    break;
                // Shows the all-stations message chosen through PhotoCommonResource.getResource.
                case 113:
                    customErrorMessage = m_activity.getString(PhotoCommonResource.getResource(R.string.all_station_are_not_enable_or_install_1_6_0, R.string.all_station_are_not_enable_or_install));
                    QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customErrorMessage, server);
                    break;                
                // Lists the stations without permission, joined with "/". Without the array
                // nothing is shown.
                case 114:
                    if(null != noPermissionStations) {
                        customErrorMessage = m_activity.getString(R.string.user_no_permission,TextUtils.join("/", noPermissionStations));
                        QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customErrorMessage, server);    
                    }
                    break;
                    
                case 116:
                    Intent intent = new Intent(m_activity, InstallEnableActivity.class);
                    intent.putExtra(KEY_SERVER, server);
                    intent.putExtra(QmediaConnectionHelper.KEY_NO_PERMISSION_STATION_ARRAY, noPermissionStations);
                    // The controller map reaches InstallEnableActivity through a static setter,
                    // not through the intent. Request code 10 lets this activity receive its
                    // result.
                    InstallEnableActivity.setControllerMap((HashMap<Integer, QBW_CommandResultController>) bundle.getSerializable(KEY_RESULT_CONTROLLER_MAP));
                    m_activity.startActivityForResult(intent, 10);
                    break;

                // Opens MmcErrorHandleActivity with request code 30, passing the server and any
                // no-permission labels.
                case 72:
                    Intent mmcIntent = new Intent(m_activity, MmcErrorHandleActivity.class);
                    mmcIntent.putExtra(KEY_SERVER, server);
                    mmcIntent.putExtra(QmediaConnectionHelper.KEY_NO_PERMISSION_STATION_ARRAY, noPermissionStations);
                    m_activity.startActivityForResult(mmcIntent, 30);
                    break;

                // Opens the security-code dialog with m_resultController. For 49 the helper set
                // that controller just before sending. For 86 it is whatever was last set on this
                // handler.
                case 49:
                case 86:
                    QmediaConnectionHelper.getSingletonObject().show2StepVerificationDlg(m_activity, server, this, m_resultController);
                    break;

                case 134:
                    QmediaConnectionHelper.getSingletonObject().showNeedSetup2StepErrorDlg(m_activity);
                    break;
                // Reads "isFirstAdd", the literal value of KEY_IS_FIRST_ADD, so the restarted
                // login keeps the first-add rule.
                case 41:
                    boolean isFirstAdd = false;
                    if (bundle != null) {
                        isFirstAdd = bundle.getBoolean("isFirstAdd");
                    }
                    QmediaConnectionHelper.getSingletonObject().showVerifyCertificateConfirmDlgV2(m_activity, server, this, isFirstAdd);
                    break;
                // Missing redirect values become "", so showForceSSLRedirectDlg gets non-null
                // strings.
                case 129:
                    String redirectIp = "";
                    String redirectPort = "";
                    boolean isFirstAdd_redirect = false;
                    if (bundle != null) {
                        redirectIp = bundle.getString(KEY_REDIRECT_IP, "");
                        redirectPort = bundle.getString(KEY_REDIRECT_PORT, "");
                        isFirstAdd_redirect = bundle.getBoolean(KEY_IS_FIRST_ADD);
                    }
                    QmediaConnectionHelper.getSingletonObject().showForceSSLRedirectDlg(m_activity, this, server, redirectIp, redirectPort, isFirstAdd_redirect);
                    break;
                case LOGIN_SSL_REDIRECT_UI:
                    // the login goes on over SSL; only a page with its own SSL setting shows that
                    break;
                // The no-network result. Progress messages with what 1 already returned above.
                case 1:
                    Toast.makeText(m_activity, R.string.noNetwork, Toast.LENGTH_LONG).show();
                    break;
                // Shows the firmware message with "4.3.0" as its argument, the same minimum that
                // isLoginHasError checks.
                case 11:
                    String customMsg = m_activity.getString(R.string.only_support_nas_firmware_version_and_above,"4.3.0");
                    QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customMsg, server);
                    break;
                case 3:
                    customMsg = m_activity.getString(R.string.incorrect_username_or_password);
                    QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customMsg, server);
                    break;
                // Any other code shows the general connection-failure message. This includes 2,
                // which comes from a certificate already accepted or from a merge that matched
                // nothing.
                default:
                    customErrorMessage = m_activity.getString(R.string.connect_fail_recommend_you_use_other_connection);
                    QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(m_activity, m_isEdit, customErrorMessage, server);
                    break;
                }
        }

        public void setResultController(QBW_CommandResultController crc) {
            m_resultController = crc;
        }

        /**
         * Behaviour follows the page type. On EditNasActivity the failure dialog has no edit
         * button. On NasListActivity the page is not finished after a successful login.
         */
        public LoginErrorHanlder(Activity activity) {
            super();
            m_activity = activity;
            m_isEdit = (activity instanceof EditNasActivity);
            m_finishWhenSuccess = !(activity instanceof NasListActivity);
        }

    }
}
