/*
 * Authenticates an Android client against a network storage server and its media stations, and
 * manages station packages, on behalf of the login manager's QBW_AuthenticationAPI. Login first
 * secures a system session, either by reusing a still-valid one from the shared QtsHttpServer map
 * or by trying each candidate address in doSystemLogin. It then hands music and QuMagie logins to
 * their helper APIs, or logs in to the video or photo station itself and builds a QCL_Session from
 * the station's info. The fields mHttpServer and static mHttpSystem carry the system login into
 * station login, NAS-info refresh, package status checks and session building, so the system login
 * must run before those steps. The station objects set by the station logins are read later by
 * session building and logout.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.QtsHttpVerifyType;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedServiceDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttp2StepMailFailedToSendException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpMediaLibraryDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpParameterInvalidException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPasswordExpiryException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpResetAdminException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttp.photostation.PhotoLoginInfo;
import com.zendavel.qdk.qtshttp.photostation.PhotoStation;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;
import com.zendavel.qdk.qtshttp.videostationpro.VSStationInfo;
import com.zendavel.qdk.qtshttp.videostationpro.VideoStation;
import com.zendavel.qdk.qtshttpapi.musicstation.ResultController;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.StationWrapper.qumagie.QuMagieStationAPI;
import com.zendavel.qmediatv.channel.TvUtil;
import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.base.wrapper.loginmanager.QBW_ProgressUpdateCallback;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.base.wrapper.utility.QBW_NetworkUtil;
import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter between the login manager and the station SDKs. One instance holds per-station helper
 * APIs plus the last system and station objects, while the system object is static and so shared
 * by every instance.
 */
public class QmediaStationApiWrapper implements QBW_AuthenticationAPI {
    private final static String DEBUG_TAG = "[QmediaStationApiWrapper]";
    public static final String QMUSIC_SDK = "MusicStation";
    /**
     * Key under which login stores the video station object in the session's extra info;
     * QPHOTO_SDK and QVIDEO_LOGIN_INFO are used the same way for the photo station object and the
     * video station info.
     */
    public static final String QVIDEO_SDK = "VideoStation";
    public static final String QUMAGIE_SDK = "QuMagieStation";
    public static final String QPHOTO_SDK = "PhotoStation";
    public static final String SYSTEM_SDK = "System";
    public static final String QVIDEO_LOGIN_INFO = "VideoLoginInfo";
    /**
     * Values for the verifyType argument of loginTwoStepVerification: ANSWER sends the security
     * answer and CODE sends the security code. NORMAL matches neither branch, so no verify string
     * is set before the two-step login.
     */
    public static final int TWO_STEP_VERIFY_BY_ANSWER = 0;
    public static final int TWO_STEP_VERIFY_BY_CODE = 1;
    public static final int TWO_STEP_VERIFY_BY_NORMAL = 2;

    //static final vars
    private static final int STATION_NEED_COUNT = 3;

    private Context mContext = null;
    /**
     * Static, so a system session opened through one wrapper is seen by all of them. It is set by
     * the system logins, two-step login and the status checks, and cleared to null when a system
     * login attempt fails.
     */
    private static QtsHttpSystem mHttpSystem = null;
    private VideoStation mVideoStation =null;
    private PhotoStation mPhotoStation =null;
    private VSStationInfo mVS_LoginInfo = null;
    private PhotoLoginInfo mPS_LoginInfo = null;

    private MusicStationAPI mMS_API = null;
    private VideoStationAPI mVS_API = null;
    private PhotoStationAPI mPS_API = null;
    private QuMagieStationAPI mQuMagie_API = null;

    private VlinkController1_1 mVlinkController = null;
    /**
     * Server handle from the last system login or from the shared map. updateRelatedNasInfo calls
     * refreshSystemInfo on it, and station login passes it on to doStationLogin.
     */
    private QtsHttpServer mHttpServer = null;
    /**
     * Single cancel controller reused for system logins, NAS-info refresh, package status queries,
     * installs and enables, unlike the fresh controllers some calls create.
     */
    private QtsHttpCancelController mControl = new QtsHttpCancelController();
    /**
     * Timeout in milliseconds applied to the server before a video-station login. Each login
     * attempt sets it to 30000, or 120000 for the loopback address, so the 3000 start value only
     * applies if doVideoStationLogin runs before any login.
     */
    private int commandTimeout = 3000;
    /**
     * Creates all four helper APIs eagerly, so the null checks on them in login, verify, logout
     * and getDomainList pass for any instance built here.
     */
    public QmediaStationApiWrapper(Context context)
    {
        mContext = context;
        mMS_API = new MusicStationAPI(mContext);
        mVS_API = new VideoStationAPI(mContext);
        mPS_API = new PhotoStationAPI(mContext);
        mQuMagie_API = new QuMagieStationAPI(mContext);
    }

    /**
     * Before returning the shared music helper, refreshes its server if it has none, so callers
     * get a helper bound to a server whenever updateServer can find one; the same instance is
     * returned on every call.
     */
    public MusicStationAPI getMusicStationAPI()
    {
        if (!mMS_API.hasServer()) {
            mMS_API.updateServer();
        }
        return mMS_API;
    }

    /**
     * Same lazy server refresh as the music getter, for the video helper.
     */
    public VideoStationAPI getVideoStationAPI()
    {

        if (!mVS_API.hasServer()) {
            mVS_API.updateServer();
        }
        return mVS_API;
    }

    /**
     * Same lazy server refresh, for the photo helper.
     */
    public PhotoStationAPI getPhotoStationAPI()
    {
        if(!mPS_API.hasServer()) {
            mPS_API.updateServer();
        }
        return mPS_API;
    }

    /**
     * Same lazy server refresh, for the QuMagie helper.
     */
    public QuMagieStationAPI getQuMagieStationAPI()
    {
        if (!mQuMagie_API.hasServer()) {
            mQuMagie_API.updateServer();
        }
        return mQuMagie_API;
    }

    /**
     * Returns the controller captured by the last login call; it is null before any login and
     * after resetVlinkController.
     */
    public VlinkController1_1 getVlinkController() {
        return mVlinkController;
    }

    public void resetVlinkController() {
        mVlinkController = null;
    }

    /**
     * Entry point of login. It keeps or creates a system session, then either returns a
     * system-only session (station type 8), delegates (types 4 and 9), or tries each candidate
     * address for a video (3) or photo (2) station login. The result is a QCL_Session, which stays
     * the empty default when nothing succeeds, with the outcome as an error code on
     * commandResultController. The server object from authInfo is updated in place with addresses,
     * ports, firmware and model data.
     */
    @Override
    public QCL_Session login(QBW_AuthInfo authInfo, final QBW_CommandResultController commandResultController)
    {
        QCL_Server mServer =  authInfo.getServer();
        boolean bSystemSessionValid = false;
        mVlinkController = authInfo.getVlinkController();
        // The shared map is keyed by the server's unique ID, so a server handle stored by an
        // earlier login of the same server is found here.
        mHttpServer = QmediaShareResource.getQtsHttpServerMap(mServer.getUniqueID());
        QtsHttpSystem system = null;

        if (mHttpServer != null) {
            try {
                // Any failure while opening the system or checking its sid is only logged, leaving
                // bSystemSessionValid false, so control falls into the full system login branch.
                system = (QtsHttpSystem) mHttpServer.openSystem();
                if (system != null) {
                    bSystemSessionValid = system.isSidValid(new QtsHttpCancelController());
                }
            }catch (Exception e) {
                DebugLog.log(e);
            }
        }
        if (bSystemSessionValid) {
            // Reusing the session means no login request is sent; later steps such as
            // nasSession.setSystemSid read this static field.
            mHttpSystem = system;
            // the reused session's model and firmware are the server's, as a full system login sets them
            if (!TextUtils.isEmpty(system.getDisPlayModelName())) {
                mServer.setModelName(system.getModelName());
                mServer.setDisplayModelName(system.getDisPlayModelName());
            }
            if (!TextUtils.isEmpty(system.getFWversion())) {
                mServer.setFWversoin(system.getFWversion());
            }
            // Station type 8 needs only the system session, so a valid reused session ends login
            // here with error code 0.
            if (mServer.getStationType() == 8) {
                commandResultController.setErrorCode(0);

                // getIPAddress(true) is tried first; an empty string makes it fall back to
                // getIPAddress(false).
                String sessionIP = QBW_NetworkUtil.getIPAddress(true);
                if(sessionIP.equals("")) {
                    sessionIP = QBW_NetworkUtil.getIPAddress(false);
                }

                QCL_Session singletonSession = new QCL_Session(mServer.getName(), mServer.getLastConnectAddr(),
                        mServer.getUsername(), mServer.getPassword(), mHttpSystem.getIsAdmin().equalsIgnoreCase("1"), mHttpSystem.getSid(),
                        mServer.getLastConnectPort(), mServer.getSSL(), mServer.getFWversion(), sessionIP,"1");

                //set server and pass to app
                singletonSession.setServer(mServer);
                // The type-8 session is built from the reused system's admin flag and sid, with
                // the server's last connect address and port.
                return singletonSession;
            }
        }else{
            //no valid system session yet: log in to the system first
            if (mServer.getStationType() == 8) {
                // With no reusable session, a type-8 login is exactly the system login, so its
                // session and error code are returned unchanged.
                return doSystemLogin(authInfo, commandResultController);
            }
            // Every other station type also needs the system login first; a nonzero error code
            // from it ends login with the system session as it stands.
            QCL_Session systemSession = doSystemLogin(authInfo, commandResultController);

            int loginErrorCode = commandResultController.getErrorCode();
            if (loginErrorCode != 0) {
                return systemSession;
            }
        }

        // Types 4 and 9 hand the whole login to their helper API. If the helper were null, control
        // would fall through to the address loop below.
        if (mServer.getStationType() == 4)
        {
            if(mMS_API != null) {
                return mMS_API.login(authInfo , commandResultController);
            }
        } else if (mServer.getStationType() == 9) {
            if (mQuMagie_API != null) {
                return mQuMagie_API.login(authInfo , commandResultController);
            }
        }

        //get authInfo
        QCL_Session nasSession = new QCL_Session();
        // The vlink controller is read again here to choose the session's vlink ID and the
        // server's cloud ports after a successful station login.
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        QBW_LoginStatusListener loginStatusListener = authInfo.getLoginStatusListener();

        QtsHttpCancelController mCtrl = new QtsHttpCancelController();
        mCtrl.setObject(commandResultController);
        try {
            // Candidate addresses are tried in list order, and the loop breaks at the first
            // station login whose status is 1. Items with blank addresses are skipped, and a
            // cancelled controller stops the loop at the next check.
            for (QCL_IPInfoItem qclIpInfoItem : authInfo.getIPInfoList()) {
                if (isCommandResultCanceled(commandResultController))
                    break;

                String connectAddr = "";
                int connectType = 0;

                String strPort = "";
                String strVerifyResult = "0";

                // Lowercasing lets the cloud-link marker comparisons below match regardless of
                // case.
                connectAddr = qclIpInfoItem.getAddress().toLowerCase();
                if (TextUtils.isEmpty(connectAddr))
                {
                    continue;
                }

                connectType = qclIpInfoItem.getConnectIPType();
                DebugLog.log(DEBUG_TAG+"login() connectAddr:"+connectAddr);
                DebugLog.log(DEBUG_TAG+"login() connectType:"+connectType);


                strPort = qclIpInfoItem.getPort();
                // A port below 1 means the item carries no port, so the server's default port is
                // used. For example "0" becomes mServer.getPort(). A non-numeric port makes
                // parseInt throw, and the outer catch then sets error 2 and ends the loop.
                int portNum = Integer.parseInt(strPort);
                if (portNum < 1)
                {
                    strPort = mServer.getPort();
                }

                if (loginStatusListener != null) {
                    // The listener is told which address is being tried; the retry marker is
                    // reported as the plain marker, and with debug logging on both markers are
                    // replaced by a port-mapping message.
                    String retryFeedback = connectAddr.equals("my_qnap_cloud_link_retry") ? "my_qnap_cloud_link" : connectAddr;
                    if (DebugLog.getEnable() && (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry"))) {
                        retryFeedback = "127.0.0.1 : prepare port mapping(Retry)";
                    }
                    loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(retryFeedback));
                }

                int loginMethod = 0;
                // Both cloud-link markers mean the station is reached through the local loopback
                // address. loginMethod becomes 6 for connect type 5 and 5 otherwise, and is stored
                // on the session on success; direct addresses keep 0.
                if (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry"))
                {
                    if (connectType == 5) {
                        connectAddr = "127.0.0.1";
                        loginMethod = 6;
                    } else {
                        connectAddr = "127.0.0.1";
                        loginMethod = 5;
                    }

                }

                if (isCommandResultCanceled(commandResultController))
                {
                    break;
                }

                int stationType = mServer.getStationType();

                if (!connectAddr.equals(""))
                {
                    // 30 seconds for direct addresses and 120 seconds for the loopback path;
                    // doVideoStationLogin reads this field when it sets the server timeout.
                    commandTimeout = 30000;
                    if(connectAddr.equals("127.0.0.1")) {
                        commandTimeout = 120000;
                    }
                    // Only types 3 and 2 are handled by doStationLogin. Any other type gets an
                    // empty string, which Integer.parseInt below rejects, so the outer catch sets
                    // error 2.
                    strVerifyResult = doStationLogin(stationType, mHttpServer, connectAddr, mServer.isSSL(), strPort, commandResultController);

                    // Error 91 from a station login is turned into 116, and the address and port
                    // are recorded on the controller before returning the empty session. Errors 72
                    // and 19 from the photo login and 34 from the video login also return at once,
                    // leaving their code for the caller.
                    if (commandResultController.getErrorCode() == 91) {
                        DebugLog.log("Station may not be enabled or installed. loginStatusType:" + stationType);
                        commandResultController.setErrorCode(116);
                        commandResultController.setLastConnectionIP(connectAddr);
                        commandResultController.setLastConnectionPort(strPort);
                        return nasSession;
                    }else if(commandResultController.getErrorCode() == 72 || commandResultController.getErrorCode() == 19) {
                        return nasSession;
                    }else if(commandResultController.getErrorCode() == 34) {
                        return nasSession;
                    }
                }

                DebugLog.log("==== setRequest end ==");

                // The station logins return the station status as a string. Only 1 builds a
                // session; values such as "0", "-1" or "95", or any other status, move on to the
                // next address with the error code from that attempt left in place.
                int loginStatus = Integer.parseInt(strVerifyResult);
                if (loginStatus == 1)
                {
                    // Values start from what the server object already knows; the station info
                    // below only fills the ones that are blank.
                    String strFirmwareVersion = mServer.getFWversion();
                    String strModelName = mServer.getModelName();
                    String strDisplayModelName = mServer.getDisplayModelName();
                    String strNasCuid = mServer.getCuid();
                    String sessionIP = QCL_NetworkCheck.getIPAddress(true);
                    if (sessionIP.equals("")) {
                        sessionIP = QCL_NetworkCheck.getIPAddress(false);
                    }
                    String strNasDateFormat = "";
                    String rtUserHome = "" ;
                    String writable = "" ;
                    boolean isEnableQsync = false;
                    boolean isAdmin = false;
                    String strSid = "";
                    boolean rtTranscode = false;
                    boolean userHome = false;
                    String strSystemSid = "";
                    long appBuildNum = 0;
                    // Type 2 reads the photo station login info and type 3 the video station info;
                    // both build nasSession with the station's system sid and the chosen address
                    // and port.
                    switch (stationType) {
                        case 2:
                            // Refreshes the info from the station object that doPhotoStationLogin
                            // just opened.
                            if (mPhotoStation != null) {
                                mPS_LoginInfo = mPhotoStation.getPhotoStaionLoginInfo();
                            }
                            if (TextUtils.isEmpty(strFirmwareVersion) && !TextUtils.isEmpty(mPS_LoginInfo.getBuiltinFirmwareVersion())){
                                strFirmwareVersion = mPS_LoginInfo.getBuiltinFirmwareVersion();
                            }
                            if (TextUtils.isEmpty(strModelName) && !TextUtils.isEmpty(mPS_LoginInfo.getSystemModelName())) {
                                strModelName = mPS_LoginInfo.getSystemModelName();
                            }
                            if (TextUtils.isEmpty(strDisplayModelName) && !TextUtils.isEmpty(mPS_LoginInfo.getDisplayModelName())) {
                                strDisplayModelName = mPS_LoginInfo.getDisplayModelName();
                            }
                            if (TextUtils.isEmpty(strNasCuid) && !TextUtils.isEmpty(mPS_LoginInfo.getCuid())){
                                strNasCuid = mPS_LoginInfo.getCuid();
                            }
                            //Check NAS admin
                            mServer.setUsername(mPS_LoginInfo.getUserName());
                            mPS_LoginInfo.getUserId();
                            // Flags arrive as strings and are true only for a case-insensitive
                            // "TRUE"; the admin flag here is already a boolean.
                            isAdmin = (mPS_LoginInfo.getIsAdmin()) ? true : false;
                            // The station's sid becomes the session sid, while the user ID is kept
                            // as the server user ID further down.
                            strSystemSid = mPS_LoginInfo.getSid();
                            strSid = mPS_LoginInfo.getUserId();
                            // strNasDateFormat receives the station's app version, which later
                            // becomes the session's NAS app version.
                            strNasDateFormat = mPS_LoginInfo.getAppVersion();
                            rtTranscode = (mPS_LoginInfo.getRtTranscode().equalsIgnoreCase("TRUE")) ? true : false;
                            writable = mPS_LoginInfo.getWritable();
                            isEnableQsync = (mPS_LoginInfo.getQsync().equalsIgnoreCase("TRUE")) ? true : false;
                            rtUserHome = mPS_LoginInfo.getUserHome();
                            userHome = (rtUserHome.equalsIgnoreCase("TRUE")) ? true : false;
                            String defaultUploadPath = mPS_LoginInfo.getDefaultUpload();
                            String photoShares = mPS_LoginInfo.getPhotoShares();

                            // Session built on the address and port that just worked, not on the
                            // server's last-used ones.
                            nasSession = new QCL_Session(mServer.getName(), connectAddr, mServer.getUsername(),
                                    mServer.getPassword(), isAdmin, strSystemSid, strPort, mServer.getSSL(), strFirmwareVersion, sessionIP);

                            nasSession.setConnectiveType(QCL_NetworkCheck.getConnectiveType());
                            nasSession.setDefaultUploadPath(defaultUploadPath);
                            nasSession.setPhotoShares(photoShares);
                            DebugLog.log("PS photoShares: " +nasSession.getPhotoShares());
                            // The photo station object travels with the session under QPHOTO_SDK
                            // so later photo calls can reuse it.
                            nasSession.setExtraInfo(QPHOTO_SDK, mPhotoStation);
                            break;

                        case 3:
                            if (mVideoStation != null) {
                                // Refreshes the info from the video station object that
                                // doVideoStationLogin just opened.
                                mVS_LoginInfo = mVideoStation.getStationInformation();
                            }
                            if (TextUtils.isEmpty(strFirmwareVersion) && !TextUtils.isEmpty(mVS_LoginInfo.getBuiltinFirmwareVersion())){
                                strFirmwareVersion = mVS_LoginInfo.getBuiltinFirmwareVersion();
                            }
                            if (TextUtils.isEmpty(strModelName) && !TextUtils.isEmpty(mVS_LoginInfo.getSystemModelName())) {
                                strModelName = mVS_LoginInfo.getSystemModelName();
                            }
                            if (TextUtils.isEmpty(strDisplayModelName) && !TextUtils.isEmpty(mVS_LoginInfo.getDisplayModelName())) {
                                strDisplayModelName = mVS_LoginInfo.getDisplayModelName();
                            }
                            if (TextUtils.isEmpty(strNasCuid) && !TextUtils.isEmpty(mVS_LoginInfo.getCuid())){
                                strNasCuid = mVS_LoginInfo.getCuid();
                            }
                            // The video station reports admin as an integer, and only 1 counts as
                            // admin.
                            isAdmin = (mVS_LoginInfo.getIsAdmin() == 1 ) ? true : false;
                            strSystemSid = mVS_LoginInfo.getSid();
                            strSid = mVS_LoginInfo.getUserId();
                            strNasDateFormat = mVS_LoginInfo.getAppVersion();
                            appBuildNum = mVS_LoginInfo.getAppBuildNum();
                            // When compareAPPversion of "5.0.0" against the station's app version
                            // gives zero or more, real-time transcoding also requires getXRtt() to
                            // be 1. Otherwise the "TRUE" flag alone decides, so "TRUE" with
                            // getXRtt() 0 yields true only on the else branch.
                            if (QCL_FirmwareParserUtil.compareAPPversion("5.0.0", strNasDateFormat) >= 0)
                            {
                                rtTranscode = ((mVS_LoginInfo.getRtTranscode().equalsIgnoreCase("TRUE")) &&(mVS_LoginInfo.getXRtt() == 1)) ? true : false;
                            }
                            else
                            {
                                rtTranscode = (mVS_LoginInfo.getRtTranscode().equalsIgnoreCase("TRUE")) ? true : false;
                            }
                            writable = mVS_LoginInfo.getWritable();
                            isEnableQsync = mVS_LoginInfo.getQsync().equalsIgnoreCase("TRUE");
                            rtUserHome = mVS_LoginInfo.getUserHome();
                            userHome = (rtUserHome.equalsIgnoreCase("TRUE")) ? true : false;

                            DebugLog.log(DEBUG_TAG+"==== setRequest firmwareVersion:" + strFirmwareVersion);
                            DebugLog.log(DEBUG_TAG+"==== setRequest rtTranscode:" + rtTranscode);
                            DebugLog.log(DEBUG_TAG+"==== setRequest serverUserID:" + strSid);
                            DebugLog.log(DEBUG_TAG+"==== setRequest appVersion:" + strNasDateFormat);
                            // Only whether the sid is set is logged, not its value.
                            DebugLog.log(DEBUG_TAG+"==== setRequest sid:" + (TextUtils.isEmpty(strSystemSid) ? "empty" : "set"));
                            DebugLog.log(DEBUG_TAG+"==== setRequest enableQsync:" + isEnableQsync);
                            DebugLog.log(DEBUG_TAG+"==== setRequest writable:" + writable);
                            DebugLog.log(DEBUG_TAG+"==== setRequest connectAddr:" + connectAddr);

                            nasSession = new QCL_Session(mServer.getName(), connectAddr, mServer.getUsername(),
                                    mServer.getPassword(), isAdmin, strSystemSid, strPort, mServer.getSSL(), strFirmwareVersion, sessionIP);

                            String videoShares = mVS_LoginInfo.getVideoShares();
                            DebugLog.log("vs videoShares getVideoShares : " + mVS_LoginInfo.getVideoShares());
                            nasSession.setVideoShares(videoShares);
                            // The video station object, its login info and its build number are
                            // stored on the session under their keys for later video calls.
                            nasSession.setExtraInfo(QVIDEO_SDK,mVideoStation);
                            nasSession.setExtraInfo(QVIDEO_LOGIN_INFO,mVS_LoginInfo);
                            nasSession.setExtraInfo("APP_BUILD_NUM",appBuildNum);
                            // Copies the station's function bits onto the server so the rest of
                            // the app can read them from the server object.
                            mServer.setFunctionBit(mVS_LoginInfo.getFuncBits());

                            // A display model name starting with TAS_DEVICE marks the server as a
                            // TV remote server and makes the station list without thumb index. Any
                            // other non-empty name switches that off; an empty name or no station
                            // object changes nothing.
                            if(mVideoStation != null && !TextUtils.isEmpty(strDisplayModelName)) {
                                if(strDisplayModelName.startsWith(QCL_BoxServerUtil.TAS_DEVICE)) {
                                    mServer.setTVRemoteServer(true);
                                    mVideoStation.setIsGettingListWithoutThumbIndex(true);
                                }else{
                                    mVideoStation.setIsGettingListWithoutThumbIndex(false);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    // Checks the firmware against the minimum for this station type. Failure sets
                    // error 11 and returns the session already built, before the server is updated
                    // with this address.
                    if (!isNasFwValid(mServer, strFirmwareVersion)) {
                        if (commandResultController != null) {
                            commandResultController.setErrorCode(11);
                        }
                        return nasSession;
                    }

                    // The cuid is only filled in when the server has none, so a stored identity is
                    // never replaced by the station's.
                    if (TextUtils.isEmpty(mServer.getCuid()) && !TextUtils.isEmpty(strNasCuid)) {
                        mServer.setCuid(strNasCuid);
                    }

                    // Stamped with the uptime clock, which counts from boot and is not wall time;
                    // verify refreshes this stamp on each success.
                    nasSession.setVerifiedPeriod(SystemClock.uptimeMillis());
                    nasSession.setNASAppVersion(strNasDateFormat);
                    nasSession.setWritable(writable);
                    nasSession.setServerUserID(strSid);
                    nasSession.setRtTranscode(rtTranscode);
                    nasSession.setLoginMethod(loginMethod);
                    // The vlink ID comes from the cloud connection info when the controller has
                    // it, otherwise from the server's stored ID.
                    if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
                    {
                        nasSession.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                    }
                    else
                    {
                        nasSession.setVlinkId(mServer.getVlinkId());
                    }

                    //set server and pass to app
                    nasSession.setServer(mServer);
                    if (TextUtils.isEmpty(mServer.getCuid()) && !TextUtils.isEmpty(strNasCuid)) {
                        mServer.setCuid(strNasCuid);
                    }
                    mServer.setModelName(strModelName);
                    mServer.setDisplayModelName(strDisplayModelName);
                    // A TV remote server on a TAS device whose name is empty or still the default
                    // module name takes its display model name as its name.
                    if(!TextUtils.isEmpty(mServer.getDisplayModelName()) && mServer.isTVRemoteServer() && QCL_BoxServerUtil.isTASDevice()) {
                        if((mServer.getName().isEmpty()) || (mServer.getName().equals(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME))) {
                            mServer.setName(mServer.getDisplayModelName());
                        }
                    }

                    DebugLog.log("====Login success  (bCheckMAC0Success == true)==");
                    // Records the address, connect type and port that worked so later calls reach
                    // the server the same way.
                    mServer.setLastConnectAddr(connectAddr);
                    mServer.setLastConnectType(qclIpInfoItem.getConnectIPType());
                    mServer.setLastConnectPort(strPort);
                    mServer.setFWversoin(strFirmwareVersion);
                    nasSession.setFirmwareVersion(strFirmwareVersion);
                    // Requires the system login to have run, since the system sid comes from the
                    // static mHttpSystem set earlier in login.
                    nasSession.setSystemSid(mHttpSystem.getSid());

                    DebugLog.log("====Login success  bSameNasConfirmSuccess:" + false);
                    if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
                    {
                        // These ports come from the cloud connection info whenever a vlink
                        // controller has it. The internal ports then take priority for the system
                        // ports below.
                        mServer.setInternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getInternalPort());
                        mServer.setInternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getInternalSslPort());
                        mServer.setExternalHttpPort(vlinkController.getCloudDeviceConnectionInfo().getExternalPort());
                        mServer.setExternalHttpsPort(vlinkController.getCloudDeviceConnectionInfo().getExternalSslPort());
                    }
                    // The system HTTP port is the internal HTTP port when it is above 0.
                    // Otherwise, for non-SSL, connect types 4 and 5 use the fixed
                    // SYSTEM_PORT_SSL_OFF and other types reuse the station port. For example, SSL
                    // "0", connect type 1 and port "8080" give a system port of "8080".
                    if (mServer.getInternalHttpPort() > 0)
                    {
                        mServer.setSystemPort(Integer.toString(mServer.getInternalHttpPort()));
                    }
                    else if (mServer.getSSL().equals("0")) {
                        if (qclIpInfoItem.getConnectIPType() == 4 ||
                                qclIpInfoItem.getConnectIPType() == 5)
                        {
                            mServer.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF);
                        }
                        else
                        {
                            mServer.setSystemPort(strPort);
                        }
                    }
                    // Same choice for the HTTPS system port: internal HTTPS port when above 0,
                    // else for SSL "1" the fixed SYSTEM_PORT_SSL_ON for types 4 and 5 or the
                    // station port for others.
                    if (mServer.getInternalHttpsPort() > 0)
                    {
                        mServer.setSystemSSLPort(Integer.toString(mServer.getInternalHttpsPort()));
                    }
                    else if (mServer.getSSL().equals("1")) {
                        if (qclIpInfoItem.getConnectIPType() == 4 ||
                                qclIpInfoItem.getConnectIPType() == 5)
                        {
                            mServer.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON);
                        }
                        else
                        {
                            mServer.setSystemSSLPort(strPort);
                        }
                    }

                    // SSL servers get their unique ID added to the certificate helper's white list
                    // after a successful login.
                    if (mServer.getSSL().equals("1")) {
                        CertificateHelper.addWhiteList(mServer.getUniqueID());
                    }

                    mServer.setQsyncFolderEnable(isEnableQsync);
                    mServer.setUserHome(userHome);

                    DebugLog.log("server get uniqueID: " + mServer.getUniqueID());
                    nasSession.setServer(mServer);

                    // Error 0 is only set if the login was not cancelled meanwhile. The break then
                    // ends the address loop at the first success.
                    if (commandResultController == null || !commandResultController.isCancelled()) {
                        commandResultController.setErrorCode(0);
                        DebugLog.log("====Login SUCCESS===");
                        DebugLog.log("Login SUCCES session serverHost:" + nasSession.getServerHost());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception in the loop, including a bad port number, is reported as error 2 with
            // continue-login off unless the user cancelled.
            DebugLog.logE(e.toString());
            if (commandResultController != null  && !commandResultController.isCancelled())
            {
                commandResultController.setErrorCode(2);
                commandResultController.setContinueLogin(false);
            }
        }
        return nasSession;
    }

    /**
     * Sends the system verify request built by TvUtil for this session when it yields a non-empty
     * URL. The response is discarded and errors are only logged, so its only effect is whatever
     * getRequest records on crc.
     */
    private void verifySystemSid(QCL_Session session, QBW_CommandResultController crc) {
        try {
            String destUrl = TvUtil.getSystemVerifyCgi(session);
            DebugLog.log("verifySystemSid destUrl:" + destUrl);
            if (!TextUtils.isEmpty(destUrl))
            {
                QmediaConnectionHelper.getRequest(mContext, destUrl, session, crc);
            }
        }catch(Exception e) {
            DebugLog.log(e);
        }
    }

    @Override
    public boolean verify(QCL_Session session, QBW_CommandResultController crc)
    {
        QCL_Server usedServer =  session.getServer();
        int stationType        = usedServer.getStationType();
        String strHttpProtocol = (session.getSSL()).equals("https://") ? "https" : "http";
        String serverName      = usedServer.getName();
        boolean bIsStationReady = false;
        String mStationDest = "";

        DebugLog.log("verify Station Type:" + usedServer.getStationType());
        DebugLog.log("verify serverName:" + serverName);
        switch (stationType) {
            case 4:
                if (mMS_API != null)
                {
                    verifySystemSid(session, crc);
                    bIsStationReady = mMS_API.verify(session, crc);
                }
                DebugLog.log("verify isValid:" + bIsStationReady);
                return bIsStationReady;
            case 3:
                // Templates start at "://" so the protocol is prefixed; the three placeholders
                // take host, port and sid.
                mStationDest = "://%s:%s/video/api/list.php?sid=%s&t=albums&s=name&sd=ASC";
                break;

            case 2:
                mStationDest = "://%s:%s/photo/api/utility.php?a=lastUpdate&sid=%s";
                break;
            case 9:
                if (mQuMagie_API != null) {
                    verifySystemSid(session, crc);
                    bIsStationReady = mQuMagie_API.verify(session, crc);
                }
                DebugLog.log("qumagie verify isValid:" + bIsStationReady);

                return bIsStationReady;
            default:
                return false;
        }

        // The system sid check runs before the station request for types 3 and 2 as well.
        verifySystemSid(session, crc);
        try {
            String requestUrl = strHttpProtocol + String.format(mStationDest, session.getServerHost(), session.getPortInt(), session.getSid());
            String strVerifyResult = QmediaConnectionHelper.getRequest(mContext, requestUrl, session, crc);
            // An empty response, from cancellation or failure, sets no error code and leaves the
            // result false.
            if (TextUtils.isEmpty(strVerifyResult)) {
                //send status cancel or fail
            } else {
                QCL_CommonFunctions commonFunction = new QCL_CommonFunctions(strVerifyResult);
                String strStatus = commonFunction.getTagValue("status");
                DebugLog.log(" Station of index " + stationType + " verify status:" + strStatus);
                // A status of 0 means ready; any other number sets error 3, and a missing or
                // non-numeric status throws into the catch, which sets error 2.
                bIsStationReady = (Integer.parseInt(strStatus) == 0);
                if (bIsStationReady) {
                    //save verified time
                    session.setVerifiedPeriod(SystemClock.uptimeMillis());
                    if (crc != null)
                        crc.setErrorCode(0);
                } else {
                    if (crc != null)
                        crc.setErrorCode(3);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (crc != null)
                crc.setErrorCode(2);
        }
        DebugLog.log("verify isValid:" + bIsStationReady);
        return bIsStationReady;
    }

    public boolean logout(final QBW_CommandResultController commandResultController)
    {
      return false;
    }

    /**
     * Install station
     *
     * @param index           The index of the station to be installed
     */
    @Override
    public boolean installStation(Object index, String targetVolume, QBW_CommandResultController crc, Handler handler) {
        // Installs a station package and blocks while it installs, polling every 3 seconds. It
        // returns true only once the package reports status 5, and the system object must already
        // be on crc from a system login. A non-Integer index returns false with no error code; an
        // unknown index on a valid system sets no error code either.
        boolean bInstallSuc = false;
        long startTime = System.currentTimeMillis();
        if(index instanceof Integer) {
            // Station index 0 maps to package type 0, 1 to 11 and 2 to 2, matching the keys
            // getQpkgStatusList returns.
            int stationIndex = (Integer) index;
            QtsHttpSystem qdkSystem = (QtsHttpSystem) crc.getQdkSystem();
            int stationType = -1;
            if (qdkSystem != null) {
                switch (stationIndex) {
                    case 0:
                        stationType = 0;
                        break;
                    case 1:
                        stationType = 11;
                        break;
                    case 2:
                        stationType = 2;
                        break;
                    default:
                        break;
                }
                if (stationType != -1) {
                    try {
                        // Install status 1 is set before any request so the caller can show
                        // preparation; the poll loop then updates it via
                        // checkStationInstallStatus.
                        crc.setStationInstallStatus(1);
                        DebugLog.log("installStation: preparing");

                        SYSAppCenterQPKGEntry qpkgRequest = new SYSAppCenterQPKGEntry();
                        qpkgRequest.setQpkgType(stationType);

                        // The current package entry is fetched first and passed to installQPKG and
                        // the later status queries.
                        SYSAppCenterQPKGEntry qpkgEntry = qdkSystem.getQPKGStatus(qpkgRequest, mControl);
                        // startInstallQPKG
                        boolean bStartInstall = qdkSystem.installQPKG(qpkgEntry , targetVolume, mControl);
                        // If the install cannot be started, the method returns false with no error
                        // code beyond the status set above.
                        if (bStartInstall) {
                            while (true) {
                                // A lost network connection ends polling with error 104 and a
                                // false result.
                                if (QCL_NetworkCheck.isNetworkAvailable(mContext)) {
                                    SYSAppCenterQPKGEntry qpkgStatus;
                                    try {
                                        qpkgStatus = qdkSystem.getQPKGStatus(qpkgEntry, mControl);
                                        DebugLog.log("station of index "+ stationType +  " installStation() status: " + qpkgStatus.getQpkgStatus());
                                        // Status 5 ends the loop with error 371 and success; for
                                        // station index 2 the station home page is also touched,
                                        // and a failure of that call is only logged.
                                        if (qpkgStatus.getQpkgStatus() == 5) {
                                            // install success.
                                            crc.setErrorCode(371);
                                            if (stationIndex == 2) {
                                                try {
                                                    DebugLog.log("installQPKG() touchResult() - "
                                                            + qdkSystem.touchStationHomePage(qpkgEntry, mControl));
                                                } catch (Exception e) {
                                                    DebugLog.log("installQPKG() touchStationHomePage() - " + e);
                                                }
                                            }
                                            bInstallSuc = true;
                                            break;
                                        } else {
                                            // Any other status updates the install status and
                                            // progress on crc, and the handler gets an empty
                                            // message whose what is the station index, so the UI
                                            // can refresh.
                                            checkStationInstallStatus(qpkgStatus, crc);
                                            if (handler != null)
                                            {
                                                handler.sendEmptyMessage(stationIndex);
                                            }
                                        }

                                        // sleep 3 sec for checking status
                                        Thread.sleep(3 * 1000);
                                    } catch (Exception e) {
                                        // Any exception here, including an interrupted sleep, ends
                                        // polling with the result still false.
                                        break;
                                    }

                                    DebugLog.log("installStation qpkg status:"+qpkgStatus.getQpkgStatus());
                                    // Polling continues only while the package status is 0, 1, 2
                                    // or 3; any other status ends the loop without success.
                                    if (qpkgStatus.getQpkgStatus() != 1 &&
                                            qpkgStatus.getQpkgStatus() != 3 &&
                                            qpkgStatus.getQpkgStatus() != 0 &&
                                            qpkgStatus.getQpkgStatus() != 2) {
                                        break;
                                    }
                                } else {
                                    crc.setErrorCode(104);
                                    break;
                                }
                            }
                        }
                    }catch (Exception e) {
                        // Failures before or around starting the install are reported as error 82.
                        e.printStackTrace();
                        if (crc != null)
                        {
                            crc.setErrorCode(82);
                        }
                    }
                }
            } else {
                if (crc != null)
                {
                    crc.setErrorCode(82);
                }
            }
            DebugLog.log("Station of index " + stationIndex + " Install() time: "
                    + (System.currentTimeMillis() - startTime) + "ms ,result: " + bInstallSuc);
        }
        return bInstallSuc;
    }

    /**
     * Enable station directly
     *
     * @param index           The index of the station to be enabled
     */
    @Override
    public boolean enableStation(Object index, QBW_CommandResultController crc, Handler handler)
    {
        // Enables an installed station package with one request and does not poll. It uses the
        // same index-to-type mapping as installStation and the system object on crc. Success sets
        // 368; an unknown index, missing system or exception sets 82; a non-Integer index returns
        // false with no code.
        boolean bEnableSuc = false;
        long startTime = System.currentTimeMillis();
        if (!(index instanceof Integer)) {
            return bEnableSuc;
        }
        int stationIndex = (Integer) index;
        DebugLog.log("Enable station of index " + stationIndex);
        QtsHttpSystem qdkSystem = (QtsHttpSystem) crc.getQdkSystem();
        if (qdkSystem != null) {
            int stationType = -1;
            switch (stationIndex) {
                case 0:
                    stationType = 0;
                    break;
                case 1:
                    stationType = 11;
                    break;
                case 2:
                    stationType = 2;
                    break;
                default:
                    break;
            }

            if (stationType == -1)
            {
                if (crc != null)
                {
                    crc.setErrorCode(82);
                }
            }
            else
            {
                try {
                    SYSAppCenterQPKGEntry qpkgRequest = new SYSAppCenterQPKGEntry();
                    qpkgRequest.setQpkgType(stationType);

                    // The result of enableQPKG is the method's result; a false return sets no
                    // error code.
                    bEnableSuc = qdkSystem.enableQPKG(qpkgRequest, mControl);
                    if (bEnableSuc) {
                        crc.setErrorCode(368);
                        // open the station home page once it is enabled
                        if (stationIndex == 2) {
                            try {
                                DebugLog.log("MusicStationEnable touchResult: "
                                        + qdkSystem.touchStationHomePage(qpkgRequest, mControl));
                            } catch (Exception e) {
                                DebugLog.log("MusicStationEnable touchStationHomePage() - " + e);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (crc != null)
                    {
                        crc.setErrorCode(82);
                    }
                }
            }
        } else {
            if (crc != null)
            {
                crc.setErrorCode(82);
            }
        }
        DebugLog.log("Station of index " + stationIndex + " enable time: "
                + (System.currentTimeMillis() - startTime) + "ms ,result: " + bEnableSuc);
        return bEnableSuc;
    }

    @Override
    public void updateQDKServerInfo(QCL_Session qclSession)
    {
    }

    @Override
    public QCL_Session loginWithSystemSession(QCL_Session qclSystemSession, QBW_CommandResultController crc) {
        return null;
    }

    @Override
    public QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, final QBW_CommandResultController crc, int verifyType)
    {
        // Completes a two-step login on the address and port recorded on crc by the previous
        // system login attempt. The verify string is set as answer or code, then the system login
        // is repeated with it. On success the static system and server fields are replaced and the
        // server is stored in the shared map. A still-required second step sets 49 with the
        // lost-phone and try details; other exceptions leave the empty session.
        QCL_Session session = new QCL_Session();
        QCL_Server currentServer = authInfo.getServer();
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        QtsHttpSystem qdkSystem = null;
        String strServerHost = crc.getLastConnectionIP();
        String strServerPort = crc.getLastConnectionPort();
        try {
            // Cloud-link markers are mapped to the loopback address as in the normal login; an
            // empty host skips everything and returns the empty session.
            if(strServerHost.equalsIgnoreCase("my_qnap_cloud_link") || strServerHost.equalsIgnoreCase("my_qnap_cloud_link_retry")) {
                strServerHost = "127.0.0.1";
            }

            if (!strServerHost.equals(""))
            {
                QtsHttpServerInfo httpServerInfo = QmediaShareResource.generateQtsHttpServerInfo(strServerHost, currentServer);

                QtsHttpServer qdkServer = QmediaShareResource.generateQtsHttpServer(mContext, httpServerInfo, currentServer, strServerHost, strServerPort, vlinkController);
                QCL_NASRelatedInfo qdkNasRelatedInfo = null;

                if (verifyType == TWO_STEP_VERIFY_BY_ANSWER) {
                    qdkServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_ANSWER, crc.getSecurityAnswer());
                } else if (verifyType == TWO_STEP_VERIFY_BY_CODE) {
                    qdkServer.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, crc.getSecurityCode());
                }

                try {
                    // A fresh cancel controller is used for this login, so cancelling mControl
                    // does not stop it.
                    qdkServer.loginBy2Step(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
                    qdkSystem = (QtsHttpSystem) qdkServer.openSystem();
                    mHttpSystem = qdkSystem;
                    mHttpServer = qdkServer;

                    // If the caller cancelled after the login succeeded, the method skips the NAS
                    // checks and returns the empty session.
                    if (!isCommandResultCanceled(crc)) {
                        //get old MAC0 cuid
                        String cuid = currentServer.getCuid();

                        String strNasCuid = "";
                        String firmwareVersion = "";
                        String modelName = "";
                        String displayModelName = "";

                        qdkNasRelatedInfo = updateRelatedNasInfo(mControl);
                        if (qdkNasRelatedInfo != null) {
                            strNasCuid = !TextUtils.isEmpty(qdkNasRelatedInfo.getCuid()) ? qdkNasRelatedInfo.getCuid() : "";
                            firmwareVersion = !TextUtils.isEmpty(qdkNasRelatedInfo.getFwVersion()) ? qdkNasRelatedInfo.getFwVersion() : "";
                            modelName = !TextUtils.isEmpty(qdkNasRelatedInfo.getModelname()) ? qdkNasRelatedInfo.getModelname() : "";
                            displayModelName = !TextUtils.isEmpty(qdkNasRelatedInfo.getDisplayModelname()) ? qdkNasRelatedInfo.getDisplayModelname() : "";
                        }

                        DebugLog.log("login strNasCuid:" + strNasCuid);
                        DebugLog.log("login firmwareVersion:" + firmwareVersion);
                        DebugLog.log("login modelName:" + modelName);
                        DebugLog.log("login displayModelName:" + displayModelName);

                        boolean isSameNasChecked = false;
                        boolean bSameNasConfirmSuccess = false;
                        // Same-NAS rule: if either the stored or the reported cuid is blank the
                        // server is accepted but not confirmed; equal cuids, compared ignoring
                        // case, are accepted and confirmed; different cuids are rejected with
                        // error 12 below.
                        if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(strNasCuid)) {
                            isSameNasChecked = true;
                        } else if (cuid.equalsIgnoreCase(strNasCuid)) {
                            isSameNasChecked = true;
                            bSameNasConfirmSuccess = true;
                            currentServer.setSameNasConfirmSuccess(isSameNasChecked);
                        }

                        if (isSameNasChecked) {
                            boolean isINVALIDNasFW = false;
                            // The loopback path counts as a confirmed same NAS even without
                            // matching cuids.
                            if (strServerHost.equals("127.0.0.1"))
                            {
                                bSameNasConfirmSuccess = true;
                            }

                            // The firmware must pass validNASFWversion against "4.3.0"; otherwise
                            // the session is logged out and error 11 returned.
                            isINVALIDNasFW = QCL_FirmwareParserUtil.validNASFWversion("4.3.0", firmwareVersion);
                            if (!isINVALIDNasFW) {
                                logout(session, crc);
                                crc.setErrorCode(11);
                                DebugLog.log("====Login fail QMEDIA_TV FW_LIMIT===");
                                return session;
                            } else {

                                if (!isCommandResultCanceled(crc)) {
                                    String qtoken = qdkSystem.getQtoken();
                                    String sessionIP = QCL_NetworkCheck.getIPAddress(true);

                                    if (sessionIP.equals("")) {
                                        sessionIP = QCL_NetworkCheck.getIPAddress(false);
                                    }

                                    // Emergency try count and limit plus the system object are
                                    // copied onto crc for later security-question or mail steps.
                                    crc.setEmergencyTryCount(qdkSystem.getEmergencyTryCount());
                                    crc.setEmergencyTryLimit(qdkSystem.getEmergencyTryLimit());
                                    crc.setQdkSystem(qdkSystem);

                                    if (!TextUtils.isEmpty(qtoken))
                                    {
                                        currentServer.setQtoken(qtoken);
                                    }

                                    if (session.getSSL().equals("https://")) {
                                        currentServer.setHasSSLLoginPass(true);
                                        currentServer.setSslCertificatePass(true);
                                    }

                                    //login success and clean failList
                                    currentServer.cleanLoginRelatedList();
                                    // SSL servers get their unique ID white-listed after the
                                    // login.
                                    if (currentServer.getSSL().equals("1")) {
                                        CertificateHelper.addWhiteList(currentServer.getUniqueID());
                                    }
                                    currentServer.setSameNasConfirmSuccess(bSameNasConfirmSuccess);

                                    // The session carries the system sid both as its sid and as
                                    // its system sid, on the recorded host and port.
                                    session = new QCL_Session(currentServer.getName(), strServerHost, currentServer.getUsername(),
                                            currentServer.getPassword(), mHttpSystem.getIsAdmin().equals("1"), qdkSystem.getSid(),
                                            strServerPort, currentServer.getSSL(), firmwareVersion, sessionIP);
                                    session.setVerifiedPeriod(SystemClock.uptimeMillis());
                                    session.setServer(currentServer);
                                    session.setSystemSid(qdkSystem.getSid());
                                    session.setConnectiveType(QCL_NetworkCheck.getConnectiveType());

                                    // Registering the server lets a later login find it by unique
                                    // ID and reuse the session instead of logging in again.
                                    QmediaShareResource.addQtsHttpServerMap(currentServer.getUniqueID(), qdkServer);

                                    DebugLog.log("====Login SUCCESS===");
                                    return session;
                                }
                            }
                        } else {
                            // A cuid mismatch logs the system out and clears both sids before
                            // returning error 12.
                            if (qdkSystem != null) {
                                qdkSystem.logout();
                            }
                            session.setSystemSid("");
                            session.setSid("");

                            crc.setErrorCode(12);
                            DebugLog.log("====Login fail:MAC0 error===");
                            return session;
                        }
                    }
                } catch (QtsHttpNeedTwoStepException needTwoStepEx) {
                    // The server still asks for a second step, for example after a wrong code; the
                    // lost-phone flag and emergency try count and limit are passed to the caller.
                    crc.setErrorCode(49);
                    crc.setLostPhone(needTwoStepEx.getLostPhone());
                    crc.setEmergencyTryCount(Integer.toString(needTwoStepEx.getEmergencyTryCount()));
                    crc.setEmergencyTryLimit(Integer.toString(needTwoStepEx.getEmergencyTryLimit()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    @Override
    public QCL_Session loginWithSecurityLogin(QBW_AuthInfo authInfo, QBW_SecurityLoginInfo securityLoginInfo, QBW_CommandResultController crc)
    {
        return null;
    }

        /**
         * Logout station
         *
         * @param session         session to logout the station
         */
    @Override
    public boolean logout(QCL_Session session, QBW_CommandResultController crc)
    {
        // Logs out of the station matching the server's type: type 4 through the music helper,
        // types 2 and 3 through the station objects stored by the last station login. These types
        // return true even when no station object was held; other types return false. Exceptions
        // from the video logout are only logged.
        boolean bLogoutResult = false;
        QCL_Server qclServer = session.getServer();
        int stationIndex = qclServer.getStationType();

        switch (stationIndex) {
            case 4:
                if (mMS_API != null) {
                    mMS_API.logout(session, crc);
                }
                bLogoutResult = true;
                break;

            case 2:
                if (mPhotoStation != null)
                {
                    mPhotoStation.logout();
                }
                bLogoutResult = true;
                break;

            case 3:
                try {
                    if (mVideoStation != null)
                    {
                        mVideoStation.logout();
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
                bLogoutResult = true;
                break;
            default:
                break;
        }

        return bLogoutResult;
    }

    @Override
    public int getStationInstallStatus(QBW_CommandResultController crc)
    {
        return 0;
    }

    @Override
    public String getSecurityQuestion(QCL_Server server, QBW_CommandResultController commandResultController)
    {
        // Fetches the two-step security question in the device's language from the system login,
        // using the address and port recorded on the controller by the last login attempt. The
        // returned value, held in password, is the question text, or an empty string for a null
        // server or on any failure.
        String password="";

        if(server!=null) {
            QtsHttpServer httpServer =null;
            String serverHost = commandResultController.getLastConnectionIP();
            String serverPort = commandResultController.getLastConnectionPort();
            VlinkController1_1 vlinkController = commandResultController.getVlinkController();

            try {
                QtsHttpServerInfo httpServerInfo = new QtsHttpServerInfo(
                        QCL_BoxServerUtil.transferHostNameToIP(serverHost), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
                httpServer = new QtsHttpServer(httpServerInfo, mContext);

                // Only the port for the scheme in use is set; a non-numeric recorded port throws
                // and makes the method return "".
                if (server.isSSL())
                {
                    httpServer.setSystemSSLPortNum(Integer.valueOf(serverPort));
                }
                else
                {
                    httpServer.setSystemPortNum(Integer.valueOf(serverPort));
                }

                String xForwardIp = "";
                // On the loopback path the client's public IP from the cloud connection info is
                // sent as the forward IP; otherwise an empty forward IP is set.
                if (serverHost.equalsIgnoreCase("127.0.0.1") && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
                {
                    xForwardIp = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
                }
                httpServer.setXForwardIp(xForwardIp);

                password = httpServer.get2StepSecurityQuestion(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController(), securityQuestionLanguageMapping());
            } catch (Exception e) {
                DebugLog.log(e);
                e.printStackTrace();
            }
        }
        return password;
    }

    @Override
    public QBW_SecurityLoginInfo startSecurityLogin(int verifyType, QCL_Server server, QBW_CommandResultController commandResultController)
    {
        return null;
    }

    @Override
    public QBW_SecurityLoginInfo cancelSecurityLogin(int verifyType, String deviceId, QCL_Server server, QBW_CommandResultController commandResultController)
    {
        return null;
    }

    @Override
    public int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController commandResultController)
    {
        // Asks the server to mail an emergency security code. It returns 1 when the mail request
        // succeeds, -1 when the mail service is disabled and 0 for any other failure. The server
        // argument must be non-null since it is used without a check.
        int iMailResult = 0;

        String serverHost = commandResultController.getLastConnectionIP();
        String serverPort = commandResultController.getLastConnectionPort();
        VlinkController1_1 vlinkController = commandResultController.getVlinkController();

        QtsHttpServerInfo httpServerInfo = new QtsHttpServerInfo(
                QCL_BoxServerUtil.transferHostNameToIP(serverHost), server.getUsername(), server.getPassword(), server.isSSL(), "", server.getUniqueID(), server.isSslCertificatePass());
        QtsHttpServer httpServer = new QtsHttpServer(httpServerInfo, mContext);

        try {
            if (server.isSSL())
            {
                httpServer.setSystemSSLPortNum(Integer.valueOf(serverPort));
            }
            else
            {
                httpServer.setSystemPortNum(Integer.valueOf(serverPort));
            }

            String xForwardIp = "";
            // Same forward-IP rule as getSecurityQuestion: only the loopback path with cloud info
            // sends the client's public IP.
            if (serverHost.equalsIgnoreCase("127.0.0.1") && vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
            {
                xForwardIp = vlinkController.getCloudDeviceConnectionInfo().getClientPublicIp();
            }
            httpServer.setXForwardIp(xForwardIp);

            httpServer.send2StepEmergencyMail(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, new QtsHttpCancelController());
            iMailResult = 1;
        } catch (QtsHttp2StepMailFailedToSendException e) {
            DebugLog.log(e);
            e.printStackTrace();
        } catch (QtsHttp2StepMailFailedServiceDisabledException e) {
            DebugLog.log(e);
            e.printStackTrace();
            iMailResult = -1;
        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }

        try {
            // Runs whatever the mail result was, so crc always gets the latest emergency try count
            // and limit when the system can be opened.
            QtsHttpSystem qdkSystem = (QtsHttpSystem) httpServer.openSystem();
            if (qdkSystem != null) {
                commandResultController.setEmergencyTryCount(qdkSystem.getEmergencyTryCount());
                commandResultController.setEmergencyTryLimit(qdkSystem.getEmergencyTryLimit());
            }
        } catch (Exception e) {
            DebugLog.log(e);
            e.printStackTrace();
        }
        return iMailResult;
    }

    @Override
    public boolean validateStationStatus(QCL_Session session, QBW_CommandResultController cDom)
    {
        return  true;
    }

    @Override
    public boolean isInstallStationVolumeSelectable(QBW_CommandResultController crc)
    {
        return  false;
    }

    @Override
    public int getQsyncSid(QCL_Session session, final QBW_CommandResultController commandResultController)
    {
      return 0;
    }

    @Override
    public boolean qsyncLogout(QCL_Session session, final QBW_CommandResultController commandResultController)
    {
       return  false;
    }

    @Override
    public boolean enableWebServer(Object device, QBW_CommandResultController controller) {
        return false;
    }

    @Override
    public boolean enableStation(Object device, QBW_CommandResultController controller, QBW_ProgressUpdateCallback progressHandler) {
        return false;
    }

    @Override
    public boolean installStation(Object device, String volumeName, QBW_CommandResultController controller, QBW_ProgressUpdateCallback progressHandler) {
        return false;
    }

    /**
     * Repeats an authentication up to 12 times, 5 seconds apart, while it fails with codes 91, 97
     * or 88. The first other code returns true. For example 91 three times then 0 returns true
     * after about 15 seconds; running out of attempts or being interrupted sets 82 and returns
     * false.
     */
    public boolean checkMusicStationSuccessEnabled(QCL_Server mServer, QBW_CommandResultController crc)
    {
        try {
            // A scratch controller is reset for each attempt so codes from one try do not leak
            // into the next or into crc.
            QBW_CommandResultController tmpCrc = new QBW_CommandResultController();
            for (int i = 12; i > 0; i--) {
                tmpCrc.reset();
                ResultController.getInstance().Authentication(crc.getLastConnectionIP(), crc.getLastConnectionPort(), mServer, tmpCrc);
                if ((tmpCrc.getErrorCode() == 91) ||
                        (tmpCrc.getErrorCode() == 97) ||
                        (tmpCrc.getErrorCode() == 88)) {
                    Thread.sleep(5 * 1000);
                } else {
                    DebugLog.log("Fail when enableStation() - other error code:" + tmpCrc.getErrorCode());
                    return true;
                }
            }
        } catch (InterruptedException e) {
            DebugLog.log("Fail when enableStation() & quickLogin - " + e);
            e.printStackTrace();
        }
        crc.setErrorCode(82);
        return false;
    }

    /**
     * Maps a package status to the install status on the controller: 0 to 2, 1 to 3, 2 to 4, 3 to
     * 5 and anything else to 0. Download and install percent are copied unless they are -1. It
     * returns the raw package status, so status 1 at 40% sets install status 3 with progress 40
     * and returns 1.
     */
    private int checkStationInstallStatus(SYSAppCenterQPKGEntry qpkgEntry, QBW_CommandResultController stationCrc) {
        int qpkgStatus = qpkgEntry.getQpkgStatus();
        switch (qpkgStatus) {
            case 0: {
                DebugLog.log("getStationInstallStatus: queue");
                stationCrc.setStationInstallStatus(2);
                break;
            }
            case 1: {
                DebugLog.log("getStationInstallStatus: download: " + qpkgEntry.getQpkgDownloadPercent() + "%");
                stationCrc.setStationInstallStatus(3);
                if (qpkgEntry.getQpkgDownloadPercent() != -1) {
                    stationCrc.setStationDownloadingProgress(qpkgEntry.getQpkgDownloadPercent());
                }
                break;
            }
            case 2: {
                DebugLog.log("getStationInstallStatus: download complete");
                stationCrc.setStationInstallStatus(4);
                break;
            }
            case 3: {
                DebugLog.log("getStationInstallStatus: install: " + qpkgEntry.getQpkgInstallPercent() + "%");
                stationCrc.setStationInstallStatus(5);
                if (qpkgEntry.getQpkgInstallPercent() != -1) {
                    stationCrc.setStationInstallingProgress(qpkgEntry.getQpkgInstallPercent());
                }
                break;
            }
            default:
                DebugLog.log("getStationInstallStatus: unknown");
                stationCrc.setStationInstallStatus(0);
                break;
        }
        DebugLog.log("station status: " + qpkgEntry.getQpkgStatus());
        return qpkgEntry.getQpkgStatus();
    }

    /**
     * Builds a bare session for one station from host, port, sid and server. The human flag is
     * stored as the session's real-time transcode flag and the SDK object as extra info under the
     * station name. The session is then registered on the shared resource under that station name.
     */
    private void createNewSessionToStation(String strServerHost,int intServerPort,String sid, QCL_Server mCurrentLoginServer,boolean ssl,boolean human, String stationName,Object SDK)
    {
        QCL_Session session = new QCL_Session();
        session.setServerHost(strServerHost);
        session.setPortInt(intServerPort);
        session.setSid(sid);
        session.setServer(mCurrentLoginServer);
        session.setRtTranscode(human);
        session.setSSL(ssl);
        session.setExtraInfo(stationName, SDK);
        QmediaShareResource.getSingletonObject().setSession(stationName, session);
    }

    /**
     * Delegates the version check to the music helper and returns -2 when there is none.
     */
    public int checkMusicAppVersion(String suggestVer)
    {
        if (mMS_API != null ){
            return mMS_API.checkMusicAppVersion(suggestVer);
        }else {
            return -2;
        }
    }

    /**
     * Dispatches a station login by type: 3 to video, 2 to photo. Each returns the station status
     * as a string or a failure marker, and any other type returns an empty string.
     */
    public String doStationLogin(int loginStationType, QtsHttpServer qdkServer, String connectAddr, boolean isSSL,  String port, QBW_CommandResultController commandResultController) {
        String strVerifyResult = "0";
        switch (loginStationType) {
            case 3:
                strVerifyResult = doVideoStationLogin(qdkServer, connectAddr, isSSL, port, commandResultController);
                break;
            case 2:
                strVerifyResult = doPhotoStationLogin(qdkServer, connectAddr, isSSL, port, commandResultController);
                break;
            default:
                DebugLog.log("Error - other loginStationType should not be here");
                return "";
        }
        return strVerifyResult;
    }

    private QCL_Session doSystemLogin(QBW_AuthInfo authInfo, final QBW_CommandResultController commandResultController) {
        //get authInfo
        QCL_Session nasSession = new QCL_Session();

        // Logs in to the system over the first usable candidate address. Addresses already tried
        // are skipped unless the item is one-try or connect type 5. A failed login returns at
        // once, and only a cuid mismatch with auto-try on and no new IP moves on to the next
        // address. On success it stores the system on the controller, updates the server and
        // registers the server in the shared map.
        VlinkController1_1 vlinkController = authInfo.getVlinkController();
        QCL_Server mServer = authInfo.getServer();
        QBW_LoginStatusListener loginStatusListener = authInfo.getLoginStatusListener();
        try {
            mServer.getFWversion().equals("");

            for (QCL_IPInfoItem qclIpInfoItem : authInfo.getIPInfoList()) {
                if (isCommandResultCanceled(commandResultController))
                    break;

                String connectAddr = "";
                int connectType = 0;

                // Lowercasing lets the cloud-link marker comparisons match regardless of case;
                // blank addresses are skipped.
                connectAddr = qclIpInfoItem.getAddress().toLowerCase();
                if (TextUtils.isEmpty(connectAddr))
                {
                    continue;
                }

                connectType = qclIpInfoItem.getConnectIPType();

                String strPort = qclIpInfoItem.getPort();
                // A port below 1 falls back to the server's port; a non-numeric port throws and
                // the outer catch sets error 2.
                int portNum = Integer.parseInt(strPort);
                if (portNum < 1)
                {
                    strPort = mServer.getPort();
                }

                if (!qclIpInfoItem.getOneTry() && mServer.isAlreadyTry(connectAddr) && connectType != 5)
                {
                    //if lastmethod is aleady tryconnected then skip it and try next one. unless it is proxy
                    if (commandResultController != null)
                        commandResultController.setContinueLogin(true);
                    continue;
                }

                if (isCommandResultCanceled(commandResultController))
                {
                    return nasSession;
                }

                if (loginStatusListener != null) {
                    String retryFeedback = connectAddr.equals("my_qnap_cloud_link_retry") ? "my_qnap_cloud_link" : connectAddr;
                    if (DebugLog.getEnable() && (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry"))) {
                        retryFeedback = "127.0.0.1 : prepare port mapping";
                    }
                    loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(retryFeedback));
                }

                // Both cloud-link markers are reached through the loopback address.
                if (connectAddr.equals("my_qnap_cloud_link") || connectAddr.equals("my_qnap_cloud_link_retry"))
                {
                    connectAddr = "127.0.0.1";
                }

                if (isCommandResultCanceled(commandResultController))
                {
                    return nasSession;
                }
                // With debug logging on, the listener also gets the resolved address and port
                // being tried.
                if(loginStatusListener != null && DebugLog.getEnable()) {
                    loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddr) +":"+ strPort);
                }

                if (isCommandResultCanceled(commandResultController))
                {
                    return nasSession;
                }

                //get old MAC0 cuid
                String cuid = mServer.getCuid();
                if (isCommandResultCanceled(commandResultController))
                {
                    return nasSession;
                }

                // Both fields are cleared before each attempt so a failed login cannot leave a
                // handle from an earlier address behind; loginWithSystem relies on mHttpServer
                // being the new server.
                mHttpSystem = null;
                mHttpServer = null;
                // Same timeout rule as station login: 30 seconds, or 120 seconds for the loopback
                // path.
                commandTimeout = 30000;
                if (connectAddr.equals("127.0.0.1")) {
                    commandTimeout = 120000;
                }
                //create qdk server info
                QtsHttpServerInfo httpServerInfo = QmediaShareResource.generateQtsHttpServerInfo(connectAddr, mServer.getName(), false, mServer);
                mHttpServer = QmediaShareResource.generateQtsHttpServer(mContext, httpServerInfo, mServer, connectAddr, strPort, vlinkController);
                DebugLog.log("==== setRequest start ==");
                // Passes false for the same-NAS flag, so password expiry and authorization
                // failures report 256 rather than 3.
                loginWithSystem(mServer, connectAddr, connectType, false, mControl, commandResultController);

                // The address is marked as tried before the result is checked, so a later login
                // can skip it unless it is one-try or a proxy type.
                mServer.addAlreadyTryAddress(qclIpInfoItem.getAddress(), strPort);

                commandResultController.setLastConnectionIP(connectAddr);
                commandResultController.setLastConnectionPort(strPort);
                // mHttpSystem stays null when loginWithSystem failed, so a failed login ends the
                // attempt here with its error code and no further addresses are tried.
                if(mHttpSystem == null) {
                    return nasSession;
                }
                if (isCommandResultCanceled(commandResultController))
                {
                    return nasSession;
                }

                // The cuid starts from the address item and is replaced by the system's cuid when
                // that is non-empty.
                String strNasCuid = qclIpInfoItem.getCuid();
                String firmwareVersion = "";
                String modelName = "";
                String displayModelName = "";

                QCL_NASRelatedInfo qdkNasRelatedInfo = updateRelatedNasInfo(mControl);
                if (qdkNasRelatedInfo != null)
                {
                    strNasCuid = !TextUtils.isEmpty(qdkNasRelatedInfo.getCuid()) ? qdkNasRelatedInfo.getCuid() : strNasCuid;
                    firmwareVersion = !TextUtils.isEmpty(qdkNasRelatedInfo.getFwVersion()) ? qdkNasRelatedInfo.getFwVersion() : "";
                    modelName = !TextUtils.isEmpty(qdkNasRelatedInfo.getModelname()) ? qdkNasRelatedInfo.getModelname() : "";
                    displayModelName = !TextUtils.isEmpty(qdkNasRelatedInfo.getDisplayModelname()) ? qdkNasRelatedInfo.getDisplayModelname() : "";
                }

                DebugLog.log("login strNasCuid:" + strNasCuid);
                DebugLog.log("login firmwareVersion:" + firmwareVersion);
                DebugLog.log("login modelName:" + modelName);
                DebugLog.log("login displayModelName:" + displayModelName);

                boolean isSameNasChecked = false;
                boolean bSameNasConfirmSuccess = false;
                // Same-NAS rule as in the two-step login: a blank cuid on either side is accepted
                // unconfirmed, equal cuids ignoring case are confirmed, different cuids are
                // rejected.
                if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(strNasCuid))
                {
                    isSameNasChecked = true;
                }
                else if (cuid.equalsIgnoreCase(strNasCuid))
                {
                    isSameNasChecked = true;
                    bSameNasConfirmSuccess = true;
                    mServer.setSameNasConfirmSuccess(isSameNasChecked);
                }

                if (isSameNasChecked) {
                    boolean isINVALIDNasFW = false;

                    // The loopback path is always recorded as a confirmed same NAS.
                    if (connectAddr.equals("127.0.0.1"))
                    {
                        bSameNasConfirmSuccess = true;
                    }

                    // Firmware must pass validNASFWversion against "4.3.0"; failure returns error
                    // 11 with the empty session.
                    isINVALIDNasFW = QCL_FirmwareParserUtil.validNASFWversion("4.3.0", firmwareVersion);
                    if (!isINVALIDNasFW) {
                        commandResultController.setErrorCode(11);
                        DebugLog.log("====Login fail QMEDIA_TV FW_LIMIT===");
                        return nasSession;
                    } else {
                        if (isCommandResultCanceled(commandResultController))
                            return nasSession;
                        // The qtoken is only stored when the system returned one, so an earlier
                        // token survives an empty reply.
                        if (!TextUtils.isEmpty(mHttpSystem.getQtoken())) {
                            mServer.setQtoken(mHttpSystem.getQtoken());
                        }
                        // Storing the system object on the controller is what lets installStation
                        // and enableStation work after login.
                        commandResultController.setQdkSystem(mHttpSystem);
                        nasSession.setSid(mHttpSystem.getSid());
                        mServer.setSameNasConfirmSuccess(bSameNasConfirmSuccess);
                        if (!TextUtils.isEmpty(strNasCuid)) {
                            mServer.setCuid(strNasCuid);
                        }
                        // Server fields are only overwritten with non-empty values from the
                        // system, so blanks never erase stored data.
                        if (!TextUtils.isEmpty(firmwareVersion)) {
                            mServer.setFWversoin(firmwareVersion);
                            nasSession.setFirmwareVersion(firmwareVersion);
                        }

                        if (!TextUtils.isEmpty(modelName)) {
                            mServer.setModelName(modelName);
                        }
                        if (!TextUtils.isEmpty(displayModelName)) {
                            mServer.setDisplayModelName(displayModelName);
                        }

                        String sessionIP = QBW_NetworkUtil.getIPAddress(true);
                        if(sessionIP.equals("")) {
                            sessionIP = QBW_NetworkUtil.getIPAddress(false);
                        }

                        // The last argument "1" is passed only on the system-session paths; the
                        // station sessions use the constructor without it.
                        nasSession = new QCL_Session(mServer.getName(), connectAddr, mServer.getUsername(),
                                mServer.getPassword(), mHttpSystem.getIsAdmin().equalsIgnoreCase("1"), mHttpSystem.getSid(),
                                strPort, mServer.getSSL(), firmwareVersion, sessionIP,"1");
                        //set login method
                        if (vlinkController != null && vlinkController.getCloudDeviceConnectionInfo() != null)
                        {
                            nasSession.setVlinkId(vlinkController.getCloudDeviceConnectionInfo().getVlinkId());
                        }
                        else
                        {
                            nasSession.setVlinkId(mServer.getVlinkId());
                        }

                        //set server and pass to app
                        nasSession.setServer(mServer);

                        // Registered by unique ID so the next login can find this server and reuse
                        // its session.
                        QmediaShareResource.addQtsHttpServerMap(mServer.getUniqueID(), mHttpServer);
                        commandResultController.setErrorCode(0);
                        return nasSession;
                    }
                }else{
                    // A cuid mismatch logs out and sets 12; the loop continues only when auto-try
                    // is on and the controller has no new IP.
                    mHttpSystem.logout();
                    nasSession.setSid("");
                    commandResultController.setErrorCode(12);
                    DebugLog.log("====Login fail:MAC0 error===");

                    if (!authInfo.isAutoTryNextMethod())
                    {
                        return nasSession;
                    }

                    if (!commandResultController.getNewIP().equals("")) //havGetThenNextIP
                    {
                        return nasSession;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the loop with error 2 and continue-login off, unless the user
            // cancelled.
            DebugLog.log(DEBUG_TAG + e);
            if (commandResultController != null && !commandResultController.isCancelled())
            {
                commandResultController.setErrorCode(2);
                commandResultController.setContinueLogin(false);
            }
        }

        return nasSession;
    }

    private void loginWithSystem(QCL_Server mServer, String connectAddr, int connectType, boolean bSameNasConfirmSuccess, QtsHttpCancelController mControl, QBW_CommandResultController commandResultController) {
        // Logs in to the system on mHttpServer and opens the system object into the static field.
        // Each failure type maps to an error code on the controller, and on every failure
        // mHttpSystem is left null, which is how doSystemLogin detects it.
        String strVerifyResult = "0";

        try {
            mHttpServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, mControl);
            mHttpSystem = (QtsHttpSystem) mHttpServer.openSystem();
            strVerifyResult = "1";
        } catch(QtsHttpSSLCertificateException e) {
            //QHttpSSLCertificateException
            DebugLog.log(DEBUG_TAG+"==== setRequest Get SSLCertificateException");
            commandResultController.setErrorCode(41);

            e.printStackTrace();
            strVerifyResult = "0";
        }catch(QtsHttpForceSSLRedirectException e) {
            //ForceSSLRedirect
            commandResultController.setErrorCode(129);
            commandResultController.setRedirectIpAddress(e.getRedirectIPAddress());
            commandResultController.setRedirectPort(e.getRedirectPort());
            commandResultController.setLastConnectionIP(connectAddr);

            e.printStackTrace();
            strVerifyResult = "0";
        }catch(QtsHttpPasswordExpiryException e) {
            // The same-NAS flag chooses between 3 and 256; doSystemLogin always passes false, so
            // it gets 256.
            commandResultController.setErrorCode(bSameNasConfirmSuccess ? 3 : 256);
            e.printStackTrace();
            strVerifyResult = "0";

        }catch(QtsHttpNeedTwoStepException e) {
            // The two-step case sets 49 and passes the lost-phone flag and emergency try details;
            // the result keeps its "0" start value, so mHttpSystem is cleared.
            commandResultController.setErrorCode(49);
            commandResultController.setLostPhone(e.getLostPhone());
            commandResultController.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            commandResultController.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));

            e.printStackTrace();
        }catch(QtsHttpForceTwoStepException e) {
            // Forced two-step setup sets 134, records the connect type and clears the stored
            // qtoken.
            commandResultController.setErrorCode(134);
            commandResultController.setLastConnectIPType(connectType);
            mServer.setQtoken("");
            e.printStackTrace();
        }catch(QtsHttpAuthorizationFailedException | QtsHttpResetAdminException e) {
            commandResultController.setErrorCode(bSameNasConfirmSuccess ? 3 : 256);
            e.printStackTrace();
            strVerifyResult = "-1";
        }catch(QtsHttpException e) {
            if(!commandResultController.isCancelled()) {
                commandResultController.setErrorCode(2);
            }else{
                commandResultController.setErrorCode(6);
            }
            DebugLog.log(DEBUG_TAG +e);
            strVerifyResult = "-1";
        }catch(Exception e) {
            commandResultController.setErrorCode(2);
            e.printStackTrace();
            strVerifyResult = "-1";
        }
        if(strVerifyResult.equals("-1") || strVerifyResult.equals("0")) {
            mHttpSystem = null;
        }
    }

    public  String doVideoStationLogin(QtsHttpServer qdkServer, String connectAddr, boolean isSSL, String port, QBW_CommandResultController commandResultController) {
        // Logs in to the video station and returns its status as a string. An empty result marks
        // success, and the finally block then reads the status from the station info and sets 81.
        // Any failure returns "0", "-1" or "95" with an error code and clears mVideoStation.
        String strVerifyResult = "0";

        try
        {
            DebugLog.log(DEBUG_TAG+"==== Current Loging VideoStation");
            // Both the video station and the system ports are set to the same port for the scheme
            // in use.
            if (isSSL) {
                qdkServer.setVideoStationSSLPortNum(Integer.parseInt(port));
                qdkServer.setSystemSSLPortNum(Integer.parseInt(port));
            }else {
                qdkServer.setVideoStationPortNum(Integer.parseInt(port));
                qdkServer.setSystemPortNum(Integer.parseInt(port));
            }
            // Uses the timeout chosen by the caller's last login attempt, 30 or 120 seconds.
            qdkServer.setTimeout(commandTimeout);
            qdkServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION, null);
            mVideoStation = (VideoStation) qdkServer.openVideoStation();

            // empty result: the status is read from the station info below
            strVerifyResult = "";
        }
        catch(QtsHttpStationNotEnabledException e) {
            //QHttpStationNotEnabledException
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpStationNotEnabledException");
            // Error 91 from here is turned into 116 by login.
            commandResultController.setErrorCode(91);
            e.printStackTrace();
            strVerifyResult = "0";
        }
        catch(QtsHttpSSLCertificateException e) {
            //QHttpSSLCertificateException
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpSSLCertificateException");
            commandResultController.setErrorCode(41);

            e.printStackTrace();
            strVerifyResult = "-1";
        }
        catch(QtsHttpForceSSLRedirectException e) {
            //ForceSSLRedirect
            DebugLog.log("==== setRequest start to get QtsHttpForceSSLRedirectException");
            commandResultController.setErrorCode(129);
            commandResultController.setRedirectIpAddress(e.getRedirectIPAddress());
            commandResultController.setRedirectPort(e.getRedirectPort());
            commandResultController.setLastConnectionIP(connectAddr);

            e.printStackTrace();
            strVerifyResult = "-1";
        }
        catch(QtsHttpAuthorizationFailedException e) {
            //QHttpAuthorizationFailedException auth error
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpAuthorizationFailedException");
            commandResultController.setErrorCode(3);
            e.printStackTrace();
            strVerifyResult = "0";
        }
        catch(QtsHttpParameterInvalidException e) {
            //QHttpParameterInvalidException()
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpParameterInvalidException");
            commandResultController.setErrorCode(2);
            e.printStackTrace();
            strVerifyResult = "-1";
        }
        catch(QtsHttpPermissionDeniedException e) {
            //QHttpPermissionDeniedException
            DebugLog.log("==== setRequest start to get QtsHttpPermissionDeniedException");
            // Permission denied sets 34, which login returns at once, and the result is "95".
            commandResultController.setErrorCode(34);
            e.printStackTrace();
            strVerifyResult = "95";
        }
        catch(QtsHttpException e) {
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpException");
            commandResultController.setErrorCode(2);
            e.printStackTrace();
            strVerifyResult = "-1";
        }
        catch(Exception e) {
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get Exception");
            commandResultController.setErrorCode(2);
            e.printStackTrace();
            strVerifyResult = "-1";
        }
        finally
        {
            // On success the status comes from the station info; for example a status of 1 returns
            // "1" and login builds the session. Any non-empty result means failure and drops the
            // station object so a stale one is not used.
            if(strVerifyResult.isEmpty()) {
                if (mVideoStation != null) {
                    mVS_LoginInfo = mVideoStation.getStationInformation();
                    strVerifyResult = String.valueOf(mVS_LoginInfo.getStatus());
                    commandResultController.setErrorCode(81);
                    DebugLog.log(DEBUG_TAG+"sid received: " + !TextUtils.isEmpty(mVS_LoginInfo.getSid()));
                }
            }else{
                mVideoStation = null;
            }
        }
        return strVerifyResult;
    }
    public  String doPhotoStationLogin(QtsHttpServer qdkServer, String connectAddr, boolean isSSL, String port, QBW_CommandResultController commandResultController) {
        // Photo-station counterpart of doVideoStationLogin with the same empty-result success
        // marker and finally block. It differs in that no timeout is set and both photo ports get
        // the same value. A disabled media library maps to 72 and permission denied to 19, both of
        // which login returns at once.
        String strVerifyResult = "0";

        try
        {
            //QPhoto
            DebugLog.log(DEBUG_TAG+"==== Current Loging PhotoStation");
            // Both the SSL and plain photo ports are set to the given port whatever isSSL is, and
            // the system ports are left as they are.
            qdkServer.setPhotoStationSSLPortNum(Integer.parseInt(port));
            qdkServer.setPhotoStationPortNum(Integer.parseInt(port));
            qdkServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_PHOTO_STATION, null);
            mPhotoStation = (PhotoStation) qdkServer.openPhotoStation();

            // empty result: the status is read from the station info below
            strVerifyResult = "";
        }
        catch(QtsHttpStationNotEnabledException e) {
            //QHttpStationNotEnabledException
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpStationNotEnabledException");
            commandResultController.setErrorCode(91);
            e.printStackTrace();
            strVerifyResult = "0";
        }
        catch(QtsHttpSSLCertificateException e) {
            //QHttpSSLCertificateException
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpSSLCertificateException");
            commandResultController.setErrorCode(41);

            e.printStackTrace();
            strVerifyResult = "-1";
        }
        catch(QtsHttpForceSSLRedirectException e) {
            //ForceSSLRedirect
            DebugLog.log("==== setRequest start to get QtsHttpForceSSLRedirectException");
            commandResultController.setErrorCode(129);
            commandResultController.setRedirectIpAddress(e.getRedirectIPAddress());
            commandResultController.setRedirectPort(e.getRedirectPort());
            commandResultController.setLastConnectionIP(connectAddr);

            e.printStackTrace();
            strVerifyResult = "-1";
        }
        catch(QtsHttpAuthorizationFailedException e) {
            //QHttpAuthorizationFailedException auth error
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpAuthorizationFailedException");
            commandResultController.setErrorCode(3);
            e.printStackTrace();
            strVerifyResult = "0";
        }
        catch(QtsHttpParameterInvalidException e) {
            //QHttpParameterInvalidException()
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpParameterInvalidException");
            commandResultController.setErrorCode(2);
            e.printStackTrace();
            strVerifyResult = "-1";
        }
        catch(QtsHttpMediaLibraryDisabledException e) {
            commandResultController.setErrorCode(72);
            e.printStackTrace();
            strVerifyResult = "0";
        }
        catch(QtsHttpPermissionDeniedException e) {
            //QHttpPermissionDeniedException
            commandResultController.setErrorCode(19);
            e.printStackTrace();
            strVerifyResult = "0";
        }
        catch(QtsHttpException e) {
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get QtsHttpException");
            commandResultController.setErrorCode(2);
            e.printStackTrace();
            strVerifyResult = "-1";
        }
        catch(Exception e) {
            DebugLog.log(DEBUG_TAG+"==== setRequest start to get Exception");
            commandResultController.setErrorCode(2);
            e.printStackTrace();
            strVerifyResult = "-1";
        }
        finally
        {
            if(strVerifyResult.isEmpty()) {
                if (mPhotoStation != null) {
                    mPS_LoginInfo = mPhotoStation.getPhotoStaionLoginInfo();

                    strVerifyResult = String.valueOf(mPS_LoginInfo.getStatus());
                    commandResultController.setErrorCode(81);
                    DebugLog.log(DEBUG_TAG + "sid received: " + !TextUtils.isEmpty(mPS_LoginInfo.getSid()));
                }
            }else{
                mPhotoStation = null;
            }
        }
        return strVerifyResult;
    }

    public Map<Integer, SYSAppCenterQPKGEntry> getQpkgStatusList(QtsHttpSystem httpSystem, QtsHttpCancelController cancelListener){
        DebugLog.log("QmediaStationApiWrapper getQpkgStatus()");
        // Queries package types 0, 11 and 2 in one request and returns a map keyed 0, 1 and 2, the
        // same keys as the station index in installStation. Type 1 or 11 goes under key 1, so an
        // entry of type 11 lands at key 1. A null list gives an empty map, any exception returns
        // null, and unknown types are dropped.
        List<SYSAppCenterQPKGEntry> sourceList = new ArrayList<>();
        Map<Integer, SYSAppCenterQPKGEntry> map = null;
        try{
            //create empty qdk qpkg Station Object
            SYSAppCenterQPKGEntry qpkgRequest = new SYSAppCenterQPKGEntry();
            qpkgRequest.setQpkgType(0);
            sourceList.add(qpkgRequest);

            qpkgRequest = new SYSAppCenterQPKGEntry();
            qpkgRequest.setQpkgType(11);
            sourceList.add(qpkgRequest);

            qpkgRequest = new SYSAppCenterQPKGEntry();
            qpkgRequest.setQpkgType(2);
            sourceList.add(qpkgRequest);

            List<SYSAppCenterQPKGEntry> listStatus = httpSystem.getQPKGStatus(sourceList, cancelListener);
            map = new HashMap<>();
            if (listStatus != null)
            {
                for(SYSAppCenterQPKGEntry status: listStatus)
                {
                    switch (status.getQpkgType())
                    {
                        case 2:
                            map.put(2, status);
                            break;
                        case 1:
                        case 11:
                            map.put(1, status);
                            break;
                        case 0:
                            map.put(0, status);
                            break;
                        default:
                            break;
                    }
                }
            }
        }catch (Exception e)
        {
            DebugLog.logE(e.toString());
            return null;
        }
        return map;
    }

    private QtsHttpSystem initSystemLoginWithCheckCuid(String targetCuid, QtsHttpServer qdkServer, QBW_CommandResultController commandResultController, QtsHttpCancelController control)
    {
        DebugLog.log("initSystemLoginWithCheckCuid()");
        QtsHttpSystem qdkSystem = null;

        try {
            int loginResult = qdkServer.loginSystemWithCheckCuid(targetCuid, control);
            if (loginResult == 1) {
                qdkSystem = (QtsHttpSystem) qdkServer.openSystem();
            }
        } catch (QtsHttpNeedTwoStepException e) {
            commandResultController.setErrorCode(49);
            commandResultController.setLostPhone(e.getLostPhone());
            commandResultController.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            commandResultController.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));

            DebugLog.log("initSystemLoginWithCheckCuid() QtsHttpAuthorizationFailedException e:" + e);
        } catch (QtsHttpNotAuthorizedException e) {
            commandResultController.setErrorCode(2);
            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
            DebugLog.log("initSystemLoginWithCheckCuid() QtsHttpNotAuthorizedException e:" + e);
        } catch (QtsHttpForceTwoStepException e) {
            commandResultController.setErrorCode(134);
            DebugLog.log("====Login fail LOGIN_NEED_SETUP_TWO_STEP_VERIFICATION===");
            DebugLog.log("initSystemLoginWithCheckCuid() QtsHttpForceTwoStepException e:" + e);
        } catch (Exception e) {
            DebugLog.log("initSystemLoginWithCheckCuid() Exception e:" + e);
        }
        commandResultController.setQdkSystem(qdkSystem);
        return qdkSystem;
    }

    private QtsHttpSystem initSystemLogin(QtsHttpServer qdkServer, QBW_CommandResultController crc, QtsHttpCancelController control)
    {
        DebugLog.log("VideoStationAPI initSystemLogin()");
        QtsHttpSystem qdkSystem = null;

        try {
            qdkServer.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, control);
            qdkSystem = (QtsHttpSystem) qdkServer.openSystem();
        } catch (QtsHttpNeedTwoStepException e) {
            crc.setErrorCode(49);
            crc.setLostPhone(e.getLostPhone());
            crc.setEmergencyTryCount(Integer.toString(e.getEmergencyTryCount()));
            crc.setEmergencyTryLimit(Integer.toString(e.getEmergencyTryLimit()));

            DebugLog.log("initSystemLogin() QtsHttpAuthorizationFailedException e:" + e);
        } catch (QtsHttpNotAuthorizedException e) {
            crc.setErrorCode(2);
            DebugLog.log("====Login fail LOGIN_CONNECT_TO_SERVER_FAILED===");
            DebugLog.log("initSystemLogin() QtsHttpNotAuthorizedException e:" + e);
        } catch (Exception e) {
            DebugLog.log("initSystemLogin() Exception e:" + e);
        }
        crc.setQdkSystem(qdkSystem);
        return qdkSystem;
    }

    /**
     * get quick connection domain list
     */

    public QCL_DomainIPList getDomainList(Context mContext, QBW_CommandResultController crc)
    {
        // Returns the quick-connection domain list from the first station session in memory with a
        // non-empty sid, checked in the order video, photo, QuMagie, music. The music helper fills
        // the list passed in instead of returning one. With no usable session the list comes back
        // empty.
        QCL_DomainIPList domainIPList = new QCL_DomainIPList();
        QmediaConnectionHelper connectHelper = QmediaConnectionHelper.getSingletonObject();
        QCL_Session videoSession = connectHelper.getVideoSessionInMemory();
        QCL_Session photoSession = connectHelper.getPhotoStationSessionInMemory();
        QCL_Session quMagieSession = connectHelper.getQuMagieSessionInMemory();
        QCL_Session musicSession = connectHelper.getMusicSessionInMemory();

        if (videoSession != null)
        {
            if (videoSession.getSid() != null)
            {
                if (!videoSession.getSid().isEmpty())
                {
                    if (mVS_API != null)
                    {
                        domainIPList = mVS_API.getDomainList(videoSession, crc);
                        return domainIPList;
                    }
                }
            }
        }

        if (photoSession != null)
        {
            if (photoSession.getSid() != null)
            {
                if (!photoSession.getSid().isEmpty())
                {
                    if (mPS_API != null)
                    {
                        domainIPList = PhotoStationAPI.getDomainListEX(photoSession, crc);
                        return domainIPList;
                    }
                }
            }
        }

        if (quMagieSession != null)
        {
            if (quMagieSession.getSid() != null)
            {
                if (!quMagieSession.getSid().isEmpty())
                {
                    if (mQuMagie_API != null)
                    {
                        domainIPList = mQuMagie_API.getDomainListEx(quMagieSession  , crc);
                        return domainIPList;
                    }
                }
            }

        }

        if (musicSession != null)
        {
            if (musicSession.getSid() != null)
            {
                if (!musicSession.getSid().isEmpty())
                {
                    if (mMS_API != null)
                    {
                        mMS_API.getDomainIPList(musicSession, domainIPList, crc);
                    }
                }
            }
        }
        return domainIPList;
    }

    public QBW_CommandResultController checkMMCStatus(final QCL_Server mcuQclServer, final Map<Integer, QBW_CommandResultController> crcStatusMap) {
        QBW_CommandResultController mmcCommandResultController = new QBW_CommandResultController();

        // Opening the system from the shared server replaces the static mHttpSystem; with no
        // server in the map, whatever system an earlier call left is used.
        QtsHttpServer qdkServer = QmediaShareResource.getQtsHttpServerMap(mcuQclServer.getUniqueID());
        if (qdkServer != null) {
            try {
                mHttpSystem= (QtsHttpSystem)qdkServer.openSystem();
            }catch(Exception e) {
                //catch
            }
        }

        if(mHttpSystem != null) {
            String isAdmin = mHttpSystem.getIsAdmin();

            DebugLog.log("====Login Failed isAdmin:" + isAdmin);

            // Only admins are checked, and only when the firmware passes validNASFWversion against
            // "4.4.1". An enabled flag of 1 returns the fresh controller untouched, otherwise
            // error 72 is set. Non-admins, other firmware or no system return the fresh controller
            // as it is.
            if (isAdmin.equals("1")) {
                boolean temp = QCL_FirmwareParserUtil.validNASFWversion("4.4.1", mHttpSystem.getFWversion());
                if (temp) {
                    try{
                        if(mHttpSystem.getMultimediaConsoleStatus(mControl).getGlobalInfo().getHf_enable() == 1) {
                            //has enable
                            return mmcCommandResultController;
                    }}catch(Exception e) {
                        DebugLog.log(e);
                    }
                    mmcCommandResultController.setErrorCode(72); //HF not enabled
                }
            }
        }
        return mmcCommandResultController;
    }

    /**
     * check Enable & Install Status
     */
    public QBW_CommandResultController checkEnableInstallStatus(final QCL_Server mcuQclServer, final Map<Integer, QBW_CommandResultController> crcStatusMap) {
        // Summarises the enable and install state of the station packages into one controller.
        // crcStatusMap must hold a controller for each key getQpkgStatusList returns, since those
        // controllers are updated in place. The codes collected are ranked 113 first, then 117,
        // and anything else gives 116.
        QBW_CommandResultController mostImportantCrc =  new QBW_CommandResultController();
        List<Integer> list = new ArrayList<>();

        QtsHttpServer qdkServer = QmediaShareResource.getQtsHttpServerMap(mcuQclServer.getUniqueID());
        if (qdkServer != null) {
            try {
                // A failed open is only logged and leaves the static mHttpSystem as it was.
                mHttpSystem = (QtsHttpSystem) qdkServer.openSystem();
            } catch (Exception e) {
                DebugLog.log("(robin) qdkSystem is null!!");
            }
        }

        if(mHttpSystem != null) {
            String isAdmin = mHttpSystem.getIsAdmin();

            DebugLog.log("====checkEnableInstallStatus isAdmin:" + isAdmin);

            if (isAdmin.equals("1")) {
                QBW_CommandResultController tmpController= null;

                Map<Integer, SYSAppCenterQPKGEntry>  tmpQpkgStatusList =getQpkgStatusList(mHttpSystem, mControl);
                if (tmpQpkgStatusList == null) tmpQpkgStatusList = new HashMap<>();
                for(Map.Entry<Integer, SYSAppCenterQPKGEntry> entry: tmpQpkgStatusList.entrySet())
                {
                    SYSAppCenterQPKGEntry tmpQpkgStatus = entry.getValue();
                    tmpController = crcStatusMap.get(entry.getKey());

                    if( tmpQpkgStatus != null)
                    {
                        // Neither enabled nor installed sets station status 2, installed but
                        // disabled sets 1, and both set 0 with code 372.
                        if (!tmpQpkgStatus.isEnabled() && !tmpQpkgStatus.isInstalled())
                        {
                            tmpController.setStationStatus(2);
                        }
                        else if (!tmpQpkgStatus.isEnabled())
                        {
                            tmpController.setStationStatus(1);
                        }else if(tmpQpkgStatus.isInstalled() && tmpQpkgStatus.isEnabled()) {
                            tmpController.setErrorCode(372);
                            tmpController.setStationStatus(0);
                        }
                    }
                    // Package statuses 1, 2 and 3 (downloading, downloaded, installing) set 117.
                    // Unless the status is 1 or 3, a station status of 1 then sets 112 and 2 sets
                    // 115, with the system object attached for a later enable or install; so
                    // status 2 can end as 112 or 115.
                    int installStatus = checkStationInstallStatus(tmpQpkgStatus, tmpController);
                    DebugLog.log("====Login installStatus: "+installStatus);

                    if (installStatus == 1 ||
                            installStatus == 3 ||
                            installStatus == 2) {
                        tmpController.setErrorCode(117);
                    }

                    if(installStatus != 1 && installStatus != 3) {
                        if (tmpController.getStationStatus() == 1) {
                            tmpController.setErrorCode(112);
                            tmpController.setQdkSystem(mHttpSystem);
                        } else if(tmpController.getStationStatus() == 2) {
                            tmpController.setErrorCode(115);
                            tmpController.setQdkSystem(mHttpSystem);
                        }
                    }
                    list.add(tmpController.getErrorCode());
                }
            }else {
                QBW_CommandResultController tmpController = null;
                //not administrator
                for (Map.Entry<Integer, QBW_CommandResultController> entry : crcStatusMap.entrySet()) {
                    tmpController = entry.getValue();

                    // Original station can't be enabled by general user
                    if (tmpController.getErrorCode() == 116) {
                        // For non-admins a 116 already on a controller becomes 113, because they
                        // cannot enable the station themselves.
                        tmpController.setErrorCode(113);
                    }
                    list.add(tmpController.getErrorCode());
                }
            }
        }
        //process the situation:
        //e.g. enabled music but not enabled photo
        //or disabled music but photo is enabling
        //need to judge the status by priority
        if (list.contains(113)) {
            mostImportantCrc.setErrorCode(113);
        } else if (list.contains(117)) {
            mostImportantCrc.setErrorCode(117);
        } else {
            mostImportantCrc.setErrorCode(116);
        }

        return mostImportantCrc;
    }

    private boolean isNasFwValid(QCL_Server mServer, String firmwareVersion) {
        // Applies a minimum firmware per station type: "4.0.0" for types 4 and 2, "4.1.0" for type
        // 3. A null server, an empty firmware version or any other type counts as valid.
        boolean bIsNasFWValid = true;

        if((mServer != null) &&(!TextUtils.isEmpty(firmwareVersion)))
        {
            int stationType = mServer.getStationType();
            switch (stationType) {
                case 4:
                    DebugLog.log("====Login fail LOGIN_MUSIC_FW_LIMIT===");
                    bIsNasFWValid = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", firmwareVersion);
                    break;

                case 2:
                    DebugLog.log("====Login fail LOGIN_QPHOTO_FW_LIMIT===");
                    bIsNasFWValid = QCL_FirmwareParserUtil.validNASFWversion("4.0.0", firmwareVersion);
                    break;

                case 3:
                    DebugLog.log("====Login fail LOGIN_VIDEO_FW_LIMIT===");
                    bIsNasFWValid = QCL_FirmwareParserUtil.validNASFWversion("4.1.0", firmwareVersion);
                    break;
                default:
                    break;
            }
        }
        return bIsNasFWValid;
    }

    private boolean isCommandResultCanceled(QBW_CommandResultController commandResultController) {
        // A null controller counts as not cancelled, so cancellation checks never fail on a
        // missing controller.
        if(commandResultController == null)
        {
            return false;
        }

        if(commandResultController.isCancelled())
    {
        return true;
    }
        return false;
    }

    private QCL_NASRelatedInfo updateRelatedNasInfo(QtsHttpCancelController mControl) {
        // Collects cuid, firmware, model and display model from the current system object, copying
        // only non-empty values. When needCallSysinfoReq judges the result incomplete and a server
        // handle exists, it refreshes the system info and copies again. The returned object is
        // never null.
        QCL_NASRelatedInfo qdkNasRelatedInfo = new QCL_NASRelatedInfo();
        if(mHttpSystem != null) {
            if(!TextUtils.isEmpty(mHttpSystem.getCuid())) {
                qdkNasRelatedInfo.setCuid(mHttpSystem.getCuid());
            }
            if(!TextUtils.isEmpty(mHttpSystem.getFWversion())) {
                qdkNasRelatedInfo.setFwVersion(mHttpSystem.getFWversion());
            }
            if(!TextUtils.isEmpty(mHttpSystem.getModelName())) {
                qdkNasRelatedInfo.setModelname(mHttpSystem.getModelName());
            }
            if(!TextUtils.isEmpty(mHttpSystem.getDisPlayModelName())) {
                qdkNasRelatedInfo.setDisplayModelname(mHttpSystem.getDisPlayModelName());
            }
        }

        if (QCL_HelperUtil.needCallSysinfoReq(qdkNasRelatedInfo))
        {
            if (mHttpServer != null)
            {
                mHttpServer.refreshSystemInfo("", mControl);
                if(mHttpSystem != null) {
                    if (!TextUtils.isEmpty(mHttpSystem.getCuid())) {
                        qdkNasRelatedInfo.setCuid(mHttpSystem.getCuid());
                    }
                    if (!TextUtils.isEmpty(mHttpSystem.getFWversion())) {
                        qdkNasRelatedInfo.setFwVersion(mHttpSystem.getFWversion());
                    }
                    if (!TextUtils.isEmpty(mHttpSystem.getModelName())) {
                        qdkNasRelatedInfo.setModelname(mHttpSystem.getModelName());
                    }
                    if (!TextUtils.isEmpty(mHttpSystem.getDisPlayModelName())) {
                        qdkNasRelatedInfo.setDisplayModelname(mHttpSystem.getDisPlayModelName());
                    }
                }
            }
        }

        return qdkNasRelatedInfo;
    }

    private String securityQuestionLanguageMapping()
    {
        // Maps the device locale to the three-letter language code the security question request
        // takes. Chinese splits by country, so zh_TW gives "TCH" and any other zh gives "SCH";
        // other languages are matched ignoring case, e.g. "fr" gives "FRE". Unmatched languages
        // and any exception give "ENG".
        String deviceLanguage = "ENG";
        try {
            deviceLanguage = Locale.getDefault().getLanguage();
            DebugLog.log("language = " + deviceLanguage);

            String country =  Locale.getDefault().getCountry();
            DebugLog.log("country is " + country);

            if (deviceLanguage.equals("zh"))
            {
                if (country.equalsIgnoreCase("TW"))
                {
                    deviceLanguage = "TCH";
                }
                else
                {
                    deviceLanguage = "SCH";
                }
            }
            else if (deviceLanguage.equalsIgnoreCase("ja"))
            {
                deviceLanguage = "JPN";
            }
            else if (deviceLanguage.equalsIgnoreCase("ro"))
            {
                deviceLanguage = "ROM";
            }
            else if (deviceLanguage.equalsIgnoreCase("el"))
            {
                deviceLanguage = "GRK";
            }
            else if (deviceLanguage.equalsIgnoreCase("ge"))
            {
                deviceLanguage = "GER";
            }
            else if (deviceLanguage.equalsIgnoreCase("es"))
            {
                deviceLanguage = "SPA";
            }
            else if (deviceLanguage.equalsIgnoreCase("pl"))
            {
                deviceLanguage = "POL";
            }
            else if (deviceLanguage.equalsIgnoreCase("nl"))
            {
                deviceLanguage = "DUT";
            }
            else if (deviceLanguage.equalsIgnoreCase("cz"))
            {
                deviceLanguage = "CZE";
            }
            else if (deviceLanguage.equalsIgnoreCase("it"))
            {
                deviceLanguage = "ITA";
            }
            else if (deviceLanguage.equalsIgnoreCase("pt"))
            {
                deviceLanguage = "POR";
            }
            else if (deviceLanguage.equalsIgnoreCase("hu"))
            {
                deviceLanguage = "HUN";
            }
            else if (deviceLanguage.equalsIgnoreCase("fi"))
            {
                deviceLanguage = "FIN";
            }
            else if (deviceLanguage.equalsIgnoreCase("fr"))
            {
                deviceLanguage = "FRE";
            }
            else if (deviceLanguage.equalsIgnoreCase("ko"))
            {
                deviceLanguage = "KOR";
            }
            else if (deviceLanguage.equalsIgnoreCase("th"))
            {
                deviceLanguage = "THA";
            }
            else if (deviceLanguage.equalsIgnoreCase("ru"))
            {
                deviceLanguage = "RUS";
            }
            else if (deviceLanguage.equalsIgnoreCase("da"))
            {
                deviceLanguage = "DAN";
            }
            else if (deviceLanguage.equalsIgnoreCase("nb"))
            {
                deviceLanguage = "NOR";
            }
            else if (deviceLanguage.equalsIgnoreCase("sv"))
            {
                deviceLanguage = "SWE";
            }
            else if (deviceLanguage.equalsIgnoreCase("tr"))
            {
                deviceLanguage = "TUR";
            }
            else if (deviceLanguage.equalsIgnoreCase("es"))
            {
                deviceLanguage = "ESM";
            }
            else
            {
                deviceLanguage = "ENG";
            }

        } catch(Exception e) {
            DebugLog.log("e = " + e);
            deviceLanguage = "ENG";
        }
        return deviceLanguage;
    }
}
