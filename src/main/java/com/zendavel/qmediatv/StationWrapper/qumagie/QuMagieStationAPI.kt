/*
 * Handles login, session checks and photo-list requests against a NAS photo station, using a
 * shared QtsHttpServer and a cached Retrofit service. login goes through the candidate addresses
 * in order and passes the first one whose server object is registered in the shared map to the
 * station login routine. That routine either builds a filled QCL_Session and writes the connection
 * details back to the QCL_Server, or leaves an error code on the command-result controller. For
 * code 116 it may retry once after storing a new app version. The list and count fetchers each
 * refresh mSession from the connection helper first and return null when there is none, then
 * append a path to the session's base URL and run it synchronously through the cached service.
 * verify and getDomainListEx take an explicit session and read fields from an XML reply by tag
 * name.
 */
package com.zendavel.qmediatv.StationWrapper.qumagie

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import com.google.gson.Gson
import com.zendavel.qdk.qtshttp.QtsHttpCancelController
import com.zendavel.qdk.qtshttp.QtsHttpServer
import com.zendavel.qdk.qtshttp.QtsHttpStationType
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException
import com.zendavel.qdk.qtshttp.exception.QtsHttpException
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceTwoStepException
import com.zendavel.qdk.qtshttp.exception.QtsHttpMediaLibraryDisabledException
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException
import com.zendavel.qdk.qtshttp.qumagiestation.QuMagieLoginInfo
import com.zendavel.qdk.qtshttp.qumagiestation.QuMagieStation
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry
import com.zendavel.qdk.qtshttpapi.qumagiestation.HTTPRequestConfig
import com.zendavel.qdk.util.StringTranslator
import com.zendavel.qmediatv.AppShareData.QmediaShareResource
import com.zendavel.qmediatv.StationWrapper.ListController
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper
import com.zendavel.qmediatv.model.qumagie.FolderFileList
import com.zendavel.qmediatv.model.qumagie.MediaCount
import com.zendavel.qmediatv.model.qumagie.MyAlbumCount
import com.zendavel.qmediatv.model.qumagie.MyAlbumList
import com.zendavel.qmediatv.model.qumagie.PhotoList
import com.zendavel.qmediatv.model.qumagie.TimeLineData
import com.zendavel.tutkcontroller.VlinkController1_1
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo
import com.lanmetro.cerificate.CertificateHelper
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil
import com.lanmetro.common.library.datastruct.QCL_DomainIPList
import com.lanmetro.common.library.datastruct.QCL_Server
import com.lanmetro.common.library.datastruct.QCL_Session
import com.lanmetro.common.library.util.QCL_CommonFunctions
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil
import com.lanmetro.common.library.util.QCL_NetworkCheck
import com.lanmetro.common.library.util.QCL_QNAPCommonResource
import com.lanmetro.debugtools.DebugLog
import com.lanmetro.util.HttpRequestSSLUtil
import okhttp3.OkHttpClient
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * The fields hold the latest station login, session and service, so all calls on one instance
 * share that state. mContext is used for the verify request and, through its application context,
 * for building the HTTP client.
 */
class QuMagieStationAPI(private val mContext: Context) {
    /**
     * Set only when the station login call returns normally, and cleared by every failure handler
     * there; the null check after the catches decides success or failure.
     */
    private var mQuMagieStation: QuMagieStation? = null
    /**
     * Login reply read from the station after a successful login; its values are copied into the
     * new session and onto the server.
     */
    private var mQuMagieLoginInfo: QuMagieLoginInfo? = null
    /**
     * Looked up per address in login, and used with !! by the station login routine, so it must be
     * non-null before that routine runs.
     */
    private var mHttpServer: QtsHttpServer? = null
    /**
     * Private controller handed to the connection helper whenever the session is refreshed,
     * separate from the controllers callers pass in.
     */
    private val mCommandResultController = QBW_CommandResultController()
    /**
     * Current session, replaced by checkSession before every list or count request and by the
     * thread started in updateServer; it can become null.
     */
    private var mSession: QCL_Session? = null
    /**
     * Server of the last session that updateServer found; hasServer only reports whether it is
     * set.
     */
    private var mServer: QCL_Server? = null
    /**
     * Created lazily by getQuMagieAPIService on first use and then reused for every later request.
     */
    private var mQuMagieAPIService: QuMagieAPIService? = null

    /**
     * Because updateServer fills mServer on a background thread, this can still return false right
     * after updateServer is called.
     */
    fun hasServer(): Boolean {
        return mServer != null
    }

    fun updateServer() {
        // The session lookup runs on a new thread and nothing waits for it, so mSession and
        // mServer change whenever that thread finishes.
        Thread {
            mSession = QmediaConnectionHelper.getSingletonObject().getQuMagieSession(mCommandResultController)
            // When the helper has no session, mServer keeps its previous value.
            mSession?.run {
                mServer = getServer()
            }
        }.start()
    }

    /**
     * Confirms that the session's sid still works by calling the lastUpdate utility and reading
     * the status tag of the reply. Status 0 stamps verifiedPeriod and sets code 0, and any other
     * status sets code 3. An empty reply or any exception ends with code 2 and false.
     */
    fun verify( session : QCL_Session , commandResultController: QBW_CommandResultController) : Boolean{
        try {
            val ssl = if ( session.getSSL() == "https://" ) "https" else "http"
            var destUrl : String

            // From QPKG 2.0.0 on, the path comes from HTTPRequestConfig for that app version.
            // Older versions use the path under /apps/qumagie/api/. Either way, the format fills host,
            // port, sid and the json flag in that order.
            if( QCL_FirmwareParserUtil.validQpkgVersion("2.0.0", session.getNASAppVersion()) ){
                destUrl = ssl + String.format( HTTPRequestConfig.getQuMagieUrl(session.getNASAppVersion(),"utility.php?a=lastUpdate&sid=%s&json=%d"), session.serverHost, session.portInt, session.sid,0 )
            } else{
                destUrl = ssl + String.format( "://%s:%d/apps/qumagie/api/utility.php?a=lastUpdate&sid=%s&json=%d", session.serverHost, session.portInt, session.sid,0 )
            }
            DebugLog.log("qumagie verify destUrl: $destUrl")
            // Blocking request; the reply text is parsed as XML only when it is non-empty.
            val xmlString = QmediaConnectionHelper.getRequest(mContext, destUrl, session,commandResultController )
            DebugLog.log("qumagie verify response $xmlString")

            // An empty reply skips parsing and falls through to code 2 below.
            if (xmlString.isNotEmpty()){
                val functions = QCL_CommonFunctions(xmlString)
                val statusStr = functions.getTagValue("status")
                DebugLog.log("qumagie verify status $statusStr")

                // toInt throws on a missing or non-numeric status, and the catch below turns that
                // into code 2 and false.
                if (statusStr.toInt() == 0) {
                    // uptimeMillis does not advance during deep sleep, so verifiedPeriod is on
                    // that clock and not on wall time.
                    session.verifiedPeriod = SystemClock.uptimeMillis()
                    commandResultController.errorCode = 0
                } else
                    commandResultController.errorCode = 3
                return statusStr.toInt() == 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Reached after an empty reply or any exception; both report code 2.
        commandResultController.errorCode = 2
        return false
    }

    /**
     * Tries each entry of authInfo.ipInfoList in order and logs in through the first one whose
     * shared server object is registered. That attempt's result is returned even when it failed,
     * so no later address is tried after it. An empty QCL_Session comes back on cancel, on
     * firmware older than 4.4.1, when no address qualifies, or on an exception.
     */
    fun login(authInfo: QBW_AuthInfo, commandResultController: QBW_CommandResultController?): QCL_Session {
        val session = QCL_Session()
        val vlinkController = authInfo.vlinkController
        val server: QCL_Server = authInfo.server
        val loginStatusListener: QBW_LoginStatusListener? = authInfo.loginStatusListener
        // Carries the caller's controller into the HTTP login calls made for this attempt.
        val cancelController = QtsHttpCancelController()
        cancelController.setObject(commandResultController)

        try {
            for (item in authInfo.ipInfoList) {
                // Cancellation is checked before each address and again just before the request,
                // so a cancel stops the loop and returns an empty session.
                if (isCommandResultCanceled(commandResultController)) {
                    return session
                }

                // Lower-cased before the cloud-link placeholder comparisons and the already-tried
                // lookup below.
                var connectAddr = item.address.lowercase(Locale.ROOT)
                if (TextUtils.isEmpty(connectAddr)) {
                    continue
                }
                val connectType: Int = item.connectIPType
                DebugLog.log("qumagie login() connectAddr: " + connectAddr)
                DebugLog.log("qumagie login() connectType: $connectType")
                var port = item.port
                // A port below 1 means the entry has none, so the server's saved port is used; for
                // example "0" falls back to server.port. A non-numeric port makes toInt throw,
                // which ends the whole login in the catch with code 2.
                if (port.toInt() < 1) {
                    port = server.port
                }
                // Addresses already tried on this server are skipped unless the entry is marked
                // oneTry or its connect type is 5; the controller is told to keep trying with
                // other addresses.
                if (!item.oneTry && server.isAlreadyTry(connectAddr)) {
                    if (connectType != 5) {
                        commandResultController?.setContinueLogin(true)
                        continue
                    }
                }
                // Reports the address being tried. The retry placeholder is shown under the plain
                // cloud-link name, and with debug logging on both placeholders are shown as a
                // loopback port-mapping text instead.
                loginStatusListener?.let {
                    var statusAddr = if ( connectAddr == "my_qnap_cloud_link_retry" ) "my_qnap_cloud_link" else connectAddr
                    if ( DebugLog.getEnable()) {
                        if ( connectAddr == "my_qnap_cloud_link" || connectAddr == "my_qnap_cloud_link_retry" ) {
                            statusAddr = "127.0.0.1 : prepare port mapping(" + "Retry" + ")"
                        }
                    }
                    loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(statusAddr))
                }
                var connectMethod = 0
                // Both cloud-link placeholders connect through the loopback address, using login
                // method 6 for connect type 5 and method 5 otherwise; every other address keeps
                // method 0. The method is later stored on the session as loginMethod.
                if ( connectAddr == "my_qnap_cloud_link" || connectAddr == "my_qnap_cloud_link_retry" ){
                    connectAddr = "127.0.0.1"
                    connectMethod = if (connectType == 5) 6 else 5
                }

                loginStatusListener?.let {
                    // Only with debug logging on, the resolved address with its port is reported
                    // as well.
                    if (DebugLog.getEnable()) loginStatusListener.notifyConnectionTypeChange(QCL_BoxServerUtil.transferHostNameToIP(connectAddr)+":"+port)
                }

                if (isCommandResultCanceled(commandResultController)) {
                    return session
                }
                if (connectAddr.isNotEmpty()) {
                    // The server object must already be in the shared map under server.uniqueID.
                    // When it is missing, this entry records code 2 and the loop moves on to the
                    // next address.
                    mHttpServer = QmediaShareResource.getQtsHttpServerMap(server.uniqueID)
                    if ( mHttpServer != null ){
                        // A known firmware version older than 4.4.1 stops the login with code 115
                        // for admins and 113 for others, and an empty session is returned. An
                        // empty version string skips this check.
                        if (!TextUtils.isEmpty(server.getFWversion())&&!QCL_FirmwareParserUtil.validNASFWversion(
                                "4.4.1",
                                server.getFWversion()
                            )
                        ) {
                            // Opens the system API on the shared server only to learn the user's
                            // role, which decides between the two codes.
                            val system = mHttpServer!!.openSystem() as QtsHttpSystem
                            if (system.isAdmin()){
                                commandResultController?.errorCode = 115
                            } else{
                                commandResultController?.errorCode = 113
                            }
                            DebugLog.log("qumaige login fw version not support fwVersion : " + server.getFWversion() )
                            return session
                        }
                        // Returns on the first usable address whatever the outcome, so a failure
                        // here is not retried on the remaining addresses.
                        return doQuMagieLogin(server,port,connectType,connectAddr,connectMethod,vlinkController,cancelController,commandResultController)
                    }else {
                        commandResultController?.errorCode = 2
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, including one from a non-numeric port, ends the login. Unless the
            // user cancelled, it reports code 2 and tells the caller not to continue with other
            // addresses.
            DebugLog.log(e.toString())
            if (!isCommandResultCanceled(commandResultController)) {
                commandResultController?.errorCode = 2
                commandResultController?.setContinueLogin(false)
            }
        }
        return session
    }

    /**
     * A null controller counts as not cancelled.
     */
    private fun isCommandResultCanceled(commandResultController: QBW_CommandResultController?): Boolean{
        return commandResultController != null && commandResultController.isCancelled
    }

    /**
     * Logs in to the station through mHttpServer on one address. On success it builds a full
     * QCL_Session and writes the connection details back to server. On failure it leaves an error
     * code on the controller and returns an empty session. Code 116 can trigger one more attempt
     * when the installed package version differs from the stored one.
     */
    private fun doQuMagieLogin(server: QCL_Server, port : String , connectType : Int, connectAddr : String ,
                               connectMethod : Int, vlinkController: VlinkController1_1?, cancelController: QtsHttpCancelController ,
                               commandResultController: QBW_CommandResultController? ) : QCL_Session{
        var session = QCL_Session()
        try {
            mHttpServer!!.apply {
                // The same port is set for plain and SSL access. Integer.parseInt throws on a
                // non-numeric port, and the final catch turns that into code 2.
                setQuMagieStationPortNum(Integer.parseInt(port))
                setQuMagieStationSSLPortNum(Integer.parseInt(port))
                // The stored app version is passed in before login; the retry path below changes
                // it before calling this routine again.
                setQuMagieQPKGVersion(server.getQuMagieStationAppVersion())
                login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_QUMAGIE_STATION, cancelController)
                // This line is reached only if login did not throw, so a non-null mQuMagieStation
                // marks success for the check after the catches.
                mQuMagieStation = openQuMagieStation() as QuMagieStation
            }
        } catch (qtshttpStationNotEnabled: QtsHttpStationNotEnabledException){
            DebugLog.log("qumagie login QtsHttpStationNotEnabledException")
            mQuMagieStation = null
            // A server with isQGenie set reports this case as code 2, which also keeps it out of
            // the 116 retry path below.
            if ( server.isQGenie ){
                commandResultController?.errorCode = 2
            } else{
                commandResultController?.errorCode = 116
                commandResultController?.lastConnectionIP = connectAddr
                commandResultController?.lastConnectionPort = port
            }
            qtshttpStationNotEnabled.printStackTrace()
        } catch (qtsHttpSSLCertificateException: QtsHttpSSLCertificateException) {
            DebugLog.log("qumagie login SSLCertificateException")
            mQuMagieStation = null
            commandResultController?.errorCode = 41
            qtsHttpSSLCertificateException.printStackTrace()
        } catch (qtsHttpForceSSLRedirectException: QtsHttpForceSSLRedirectException) {
            DebugLog.log("setRequest login QtsHttpForceSSLRedirectException")
            mQuMagieStation = null
            commandResultController?.errorCode = 129
            // The redirect target from the exception is stored together with the address that was
            // tried.
            commandResultController?.redirectIpAddress = qtsHttpForceSSLRedirectException.redirectIPAddress
            commandResultController?.redirectPort = qtsHttpForceSSLRedirectException.redirectPort
            commandResultController?.lastConnectionIP = connectAddr
            qtsHttpForceSSLRedirectException.printStackTrace()
        } catch (qtsHttpAuthorizationFailedException: QtsHttpAuthorizationFailedException) {
            DebugLog.log("setRequest login QtsHttpAuthorizationFailedException")
            mQuMagieStation = null
            commandResultController?.errorCode = 3
            qtsHttpAuthorizationFailedException.printStackTrace()
        } catch (qtsHttpNeedTwoStepException: QtsHttpNeedTwoStepException) {
            DebugLog.log("setRequest login QtsHttpNeedTwoStepException")
            mQuMagieStation = null
            commandResultController?.errorCode = 49
            // The emergency try count and limit are stored on the controller as strings.
            commandResultController?.emergencyTryCount = qtsHttpNeedTwoStepException.emergencyTryCount.toString()
            commandResultController?.emergencyTryLimit = qtsHttpNeedTwoStepException.emergencyTryLimit.toString()
            commandResultController?.lostPhone = qtsHttpNeedTwoStepException.lostPhone
            qtsHttpNeedTwoStepException.printStackTrace()
        } catch (qtsHttpForceTwoStepException: QtsHttpForceTwoStepException) {
            DebugLog.log("setRequest login QtsHttpForceTwoStepException")
            mQuMagieStation = null
            commandResultController?.errorCode = 134
            qtsHttpForceTwoStepException.printStackTrace()
        } catch (qtsHttpMediaLibraryDisabledException: QtsHttpMediaLibraryDisabledException){
            DebugLog.log("setRequest login QtsHttpMediaLibraryDisabledException")
            mQuMagieStation = null
            commandResultController?.errorCode = 72
            qtsHttpMediaLibraryDisabledException.printStackTrace()
        } catch (qtsHttpPermissionDeniedException: QtsHttpPermissionDeniedException) {
            DebugLog.log("setRequest login QtsHttpPermissionDeniedException")
            mQuMagieStation = null
            commandResultController?.errorCode = 151
            qtsHttpPermissionDeniedException.printStackTrace()
        } catch (qtsHttpException: QtsHttpException) {
            DebugLog.log("setRequest login QtsHttpException")
            mQuMagieStation = null
            commandResultController?.errorCode = 2
            qtsHttpException.printStackTrace()
        } catch (exception: Exception) {
            DebugLog.log("setRequest login Exception")
            mQuMagieStation = null
            commandResultController?.errorCode = 2
            exception.printStackTrace()
        }
        // Failure path: only code 116 leads to the package-status check, 72 and 151 return the
        // empty session at once, and any other code falls through to the same empty session at the
        // end.
        if ( mQuMagieStation == null ){
            if ( commandResultController?.errorCode == 116 ) {
                mHttpServer!!.apply {
                    // getIsAdmin returns a string, and only "1" counts as admin.
                    var system = openSystem() as QtsHttpSystem
                    val checkAdmin = system.getIsAdmin() == "1"
                    DebugLog.log("qumagie login isAdmin $checkAdmin")
                    if (checkAdmin) {
                        // For admins on firmware older than 5.0.0, a disabled media library turns
                        // the result into code 72. A failed check also counts as disabled.
                        if (!QCL_FirmwareParserUtil.validNASFWversion("5.0.0",system.getFWversion())
                            && !isMediaLibraryEnabled(system, cancelController)) {
                            commandResultController?.errorCode = 72
                            return session
                        }
                        // A null package status means the lookup failed; the block is then skipped
                        // and the empty session is returned at the end with code 116 still set.
                        var tempQpkg = getQPKGStatusByName(system, cancelController)
                        tempQpkg?.let {
                            // isEnabled is asserted non-null. This check runs outside the try, so
                            // a throw here propagates up to login's catch.
                            if (it.isInstalled && it.isEnabled!!) {
                                DebugLog.log("non admin entry qpkg version " + tempQpkg?.version)
                                val oldQuMagieEnterAppVersion: String =
                                    server?.getQuMagieStationAppVersion() ?: ""
                                // A retry happens only when the stored version is empty or differs
                                // from the installed one. The version is saved first, so the
                                // nested call sees the two as equal and cannot retry again.
                                // Example: stored "1.0" and installed "2.1" save "2.1" and log in
                                // again; if that still gives 116, the versions now match and the
                                // code becomes 2.
                                if (oldQuMagieEnterAppVersion.isEmpty() || server?.getQuMagieStationAppVersion() != it.version  ) {
                                    server?.setQuMagieStationAppVersion(it.version)
                                    // The nested call repeats the whole login with the updated
                                    // version, and its session replaces the empty one.
                                    session = doQuMagieLogin(server!!,port,connectType,connectAddr,connectMethod,vlinkController,cancelController,commandResultController)
                                } else{
                                    commandResultController?.errorCode = 2
                                }
                            }
                            // Returns from the whole method whether or not a retry ran.
                            return session
                        }
                    } else {
                        // Non-admins skip the media-library check and go straight to the package
                        // status, with the same single-retry rule.
                        var tempQpkg = getQPKGStatusByName(system, cancelController)
                        tempQpkg?.let {
                            if (it.isInstalled && it.isEnabled!!) {
                                DebugLog.log("entry qpkg version " + tempQpkg?.version)
                                val oldQuMagieEnterAppVersion: String =
                                    server?.getQuMagieStationAppVersion() ?: ""
                                if (oldQuMagieEnterAppVersion.isEmpty() || server?.getQuMagieStationAppVersion() != it.version  ) {
                                    server?.setQuMagieStationAppVersion(it.version)
                                    session = doQuMagieLogin(server!!,port,connectType,connectAddr,connectMethod,vlinkController,cancelController,commandResultController)
                                } else{
                                    commandResultController?.errorCode = 2
                                }
                            }
                            return session
                        }
                    }
                }
            } else if ( (commandResultController != null && commandResultController.errorCode == 72 )
                    || (commandResultController != null && commandResultController.errorCode == 151)){
                return session
            }
        } else{
            // Code 81 stays on the controller unless the reply's status is 1, in which case it is
            // replaced by 0 at the end. A status other than 1 returns an empty session.
            commandResultController?.errorCode = 81
            mQuMagieLoginInfo = mQuMagieStation?.quMagieStaionLoginInfo
            // status must be numeric, because toInt throws on any other text, and the throw leaves
            // this method.
            if ( mQuMagieLoginInfo!!.status.toInt() == 1 ){
                val isAdmin = mQuMagieLoginInfo?.isAdmin == 1
                val sid = mQuMagieLoginInfo?.sid
                // Starts from the values saved on the server; the login reply fills in only the
                // ones that are empty.
                var fwVersion = server?.getFWversion()
                var modelName = server?.getModelName()
                var displayModelName = server?.getDisplayModelName()
                var cuid = server?.getCuid()
                if ( TextUtils.isEmpty(fwVersion) ){
                    if ( !TextUtils.isEmpty(mQuMagieLoginInfo?.builtinFirmwareVersion) )
                        fwVersion = mQuMagieLoginInfo?.builtinFirmwareVersion
                }
                if ( TextUtils.isEmpty(modelName) ) {
                    if (!TextUtils.isEmpty(mQuMagieLoginInfo?.systemModelName))
                        modelName = mQuMagieLoginInfo?.systemModelName
                }
                if ( TextUtils.isEmpty(displayModelName) ){
                    if ( !TextUtils.isEmpty(mQuMagieLoginInfo?.displayModelName) )
                        displayModelName = mQuMagieLoginInfo?.displayModelName
                }
                if ( TextUtils.isEmpty(cuid) ){
                    if ( !TextUtils.isEmpty(mQuMagieLoginInfo?.cuid) )
                        cuid = mQuMagieLoginInfo?.cuid
                }

                // These reply fields are asserted non-null; a missing one throws out to login's
                // catch.
                server?.functionBit = mQuMagieLoginInfo?.funcBits!!
                val username = mQuMagieLoginInfo?.userName!!
                server?.setUsername(username)
                val appVersion = mQuMagieLoginInfo?.appVersion!!
                val defaultUpload = mQuMagieLoginInfo?.defaultUpload
                val photoShares = mQuMagieLoginInfo?.photoShares
                // Tries getIPAddress(true) first and falls back to getIPAddress(false) when that
                // returns an empty string.
                var localIP = QCL_NetworkCheck.getIPAddress(true)
                if (localIP.isEmpty())
                    localIP = QCL_NetworkCheck.getIPAddress(false)

                val writable = mQuMagieLoginInfo?.writable!!
                val uuid = mQuMagieLoginInfo?.userId
                // Combines the server's saved name, credentials and SSL flag with the sid, admin
                // flag and writability from the reply, plus the address and port that worked.
                session = QCL_Session(
                        server?.getName(),
                        connectAddr,
                        server?.getUsername(),
                        server?.getPassword(),
                        isAdmin,
                        sid,
                        port, server?.getSSL(),
                        fwVersion,
                        localIP,
                        writable
                )
                mHttpServer!!.let {
                    val system = it.openSystem() as QtsHttpSystem
                    // The system sid from the shared server is kept separately from the station
                    // sid above.
                    session.systemSid = system.sid
                }
                session.connectiveType = QCL_NetworkCheck.getConnectiveType()
                // A fresh login counts as verified now, on the same uptime clock that verify uses.
                session.verifiedPeriod = SystemClock.uptimeMillis()
                // Records how the connection was made, using the method chosen in login (0, 5 or
                // 6).
                session.loginMethod = connectMethod
                session.defaultUploadPath = defaultUpload
                session.photoShares = photoShares
                // When a cloud-device controller is given, it supplies the vlink id; otherwise the
                // server's saved id is used.
                if (vlinkController != null) {
                    session.vlinkId = vlinkController.cloudDeviceConnectionInfo.vlinkId
                } else {
                    session.vlinkId = server?.vlinkId
                }
                session.serverUserID = uuid
                session.nasAppVersion = mQuMagieLoginInfo?.getAppVersion()
                // Attaches the station object to the session under the "QuMagieStation" key.
                session.setExtraInfo("QuMagieStation", mQuMagieStation)
                session.firmwareVersion = fwVersion
                server?.setCuid(cuid)
                // Stores on the server the address, connect type and port that succeeded, along
                // with the resolved firmware, app version and model names.
                server?.setLastConnectAddr(connectAddr)
                server?.setLastConnectType(connectType)
                server?.setLastConnectPort(port)
                server?.setFWversoin(fwVersion)
                server?.quMagieStationAppVersion = appVersion
                server?.setModelName(modelName)
                server?.setDisplayModelName(displayModelName)
                // On a TV remote server running on a TAS device, an empty or default name is
                // replaced with the display model name.
                if( server!!.isTVRemoteServer){
                    if( QCL_BoxServerUtil.isTASDevice()){
                        val name = server.getName()
                        if (name.isEmpty() || server.name == QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME) {
                            server.setName(server.getDisplayModelName())
                        }
                    }
                }
                // Ports from the cloud device connection info overwrite the server's internal and
                // external HTTP and HTTPS ports.
                if (vlinkController != null) {
                    server?.setInternalHttpPort(vlinkController.cloudDeviceConnectionInfo.internalPort)
                    server?.setInternalHttpsPort(vlinkController.cloudDeviceConnectionInfo.internalSslPort)
                    server?.setExternalHttpPort(vlinkController.cloudDeviceConnectionInfo.externalPort)
                    server?.setExternalHttpsPort(vlinkController.cloudDeviceConnectionInfo.externalSslPort)
                }
                // A positive internal HTTP port becomes the system port. Otherwise, when SSL is
                // "0", connect types 4 and 5 use the fixed SSL-off system port and other types use
                // the login port. Example: internal port 0, SSL "0", type 2 and port "8080" give
                // "8080". With SSL on and no internal port, the system port is left unchanged.
                if ((server?.getInternalHttpPort() ?: 0) > 0) {
                    server?.setSystemPort(server?.getInternalHttpPort().toString())
                } else if (server?.getSSL() == "0") {
                    if (connectType == 4 || connectType == 5) {
                        server?.setSystemPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF)
                    } else{
                        server?.setSystemPort(port)
                    }
                }

                // The same rule decides the SSL system port, applied only when the server's SSL
                // flag is "1".
                if ((server?.getInternalHttpsPort() ?: 0) > 0) {
                    server?.setSystemSSLPort(server?.getInternalHttpsPort().toString())
                } else if (server?.getSSL() == "1") {
                    if (connectType == 4 || connectType == 5) {
                        server?.setSystemSSLPort(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON)
                    } else{
                        server?.setSystemSSLPort(port)
                    }
                }
                // String.toBoolean is true only for "true" in any letter case, so any other text,
                // such as "1", becomes false.
                server?.setQsyncFolderEnable(mQuMagieLoginInfo?.qsync!!.toBoolean())
                server?.setUserHome(mQuMagieLoginInfo?.userHome!!.toBoolean())

                // A session whose scheme is https marks the server as having passed SSL login and
                // the certificate check.
                if (session.getSSL() == "https://") {
                    server?.setHasSSLLoginPass(true)
                    server?.setSslCertificatePass(true)
                }
                // Servers with SSL on are added to the certificate helper's white list by unique
                // id.
                if (server?.getSSL() == "1") {
                    CertificateHelper.addWhiteList(server!!.getUniqueID())
                }
                // The saved token is kept only when password remembering is "1" and the token is
                // non-empty; in every other case it is cleared to an empty string.
                if( server?.getDoRememberPassword() == "1"){
                    if( server?.qtoken?.isNotEmpty() == true ) {
                        server?.setQtoken(server?.qtoken)
                    } else{
                        server?.qtoken = ""
                    }
                } else{
                    server?.qtoken = ""
                }
                // The server is attached last, so the returned session carries all the updates
                // above.
                session.server = server
                commandResultController?.errorCode = 0
                DebugLog.log("qumagie login success")

            }
        }
        return session
    }

    /**
     * Asks the system for the status of the package of type 11. Any exception is logged and
     * returns null, which makes the caller skip the retry.
     */
    private fun getQPKGStatusByName( qtsHttpSystem: QtsHttpSystem , cancelListener: QtsHttpCancelController ) : SYSAppCenterQPKGEntry?{
        var qpgkEntry : SYSAppCenterQPKGEntry? = null
        try {
            val entry = SYSAppCenterQPKGEntry()
            entry.setQpkgType(11)
            qpgkEntry = qtsHttpSystem.getQPKGStatus(entry,cancelListener)
        } catch (e: java.lang.Exception){
            DebugLog.log(e.toString())
        }
        return qpgkEntry
    }

    /**
     * A failed check is logged and treated as disabled.
     */
    private fun isMediaLibraryEnabled(qtsHttpSystem: QtsHttpSystem , cancelListener: QtsHttpCancelController ) : Boolean{
        return try {
            qtsHttpSystem.isMediaLibraryEnabled(cancelListener)
        } catch (e : Exception){
            DebugLog.log(e.toString())
            false
        }
    }

    /**
     * Fetches the NAS access list and copies its XML tags into a QCL_DomainIPList. Returns null on
     * an empty reply or on an exception before parsing, and an empty list object when the status
     * is not 0. An exception after the object exists returns it filled up to that point.
     */
    fun getDomainListEx(
        session: QCL_Session,
        commandResultController: QBW_CommandResultController
    ): QCL_DomainIPList? {
        var domainlist: QCL_DomainIPList? = null
        try {
            // The scheme here comes from the server's SSL flag ("1" means https), not from the
            // session's scheme string as in verify.
            val ssl: String =
                if (session.getServer().getSSL() == "1") "https" else "http"
            val url = (ssl
                    + (HTTPRequestConfig.getQuMagieUrl(
                session.nasAppVersion,
                "utility.php?a=getAccessList&sid=%s&from=gphone"
            )
                    ))
            // The versioned pattern is filled with host, port and sid in that order.
            val destUrl = String.format(
                url, session.serverHost, session.portInt, session.sid, "0"
            )
            DebugLog.log("qumagie get domain list destUrl: $destUrl")
            // Blocking request through ListController's helper rather than the connection helper
            // that verify uses.
            val xmlString: String =
                ListController.getRequest(destUrl, session, commandResultController)
            DebugLog.log("qumagie get domain list xmlString: $xmlString")
            if (xmlString.isNotEmpty()) {
                val functions = QCL_CommonFunctions(xmlString)
                domainlist = QCL_DomainIPList()
                val statusStr = functions.getTagValue("status")
                if (statusStr.toInt() == 0) {
                    var lanIP = functions.getTagValue("LANIP_LIST")
                    // A comma list in LANIP_LIST is split without trimming, so "a,b" gives [a, b].
                    // When that tag is empty, the single LANIP value is used instead.
                    if (!TextUtils.isEmpty(lanIP)) {
                        val lanIPArray = lanIP.split(",").toTypedArray()
                        domainlist.setLanIPs(ArrayList(listOf(*lanIPArray)))
                    } else {
                        lanIP = functions.getTagValue("LANIP")
                        domainlist.setLanIPs(arrayListOf(lanIP))
                    }
                    // Port tags are passed on as the strings read from the reply, without parsing.
                    var tempInt = functions.getTagValue("INNERPORT")
                    domainlist.setInnerPort(tempInt)
                    tempInt = functions.getTagValue("INNERPORT_SSL")
                    domainlist.setInnerPortSsl(tempInt)
                    var tempString = functions.getTagValue("MyCloudNAS")
                    // Optional tags are copied only when getTagValue returns non-null.
                    if (tempString != null) {
                        domainlist.setMyCloudNas(tempString)
                    }
                    tempString = functions.getTagValue("CloudLink")
                    if (tempString != null) {
                        domainlist.setCloudLink(tempString)
                    }
                    tempString = functions.getTagValue("EXTIP")
                    if (tempString != null) {
                        domainlist.setExtIP(tempString)
                    }
                    tempInt = functions.getTagValue("EXTPORT")
                    domainlist.setExternalPort(tempInt)
                    tempInt = functions.getTagValue("EXTPORT_SSL")
                    domainlist.setExternalPortSsl(tempInt)
                    tempString = functions.getTagValue("DDNS")
                    // An empty DDNS tag gives an empty list. Otherwise each comma-separated entry
                    // is trimmed, so "a, b" gives [a, b].
                    tempString?.let { ddnsString->
                        if ( ddnsString.isEmpty() ){
                            domainlist.setDdnsList(ArrayList())
                        } else{
                            val ddnsArray = ddnsString.split(",").toTypedArray()
                            val ddnsList = ArrayList<String>()
                            for (item in ddnsArray) ddnsList.add(item.trim())
                            domainlist.setDdnsList(ddnsList)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return domainlist
    }

    /**
     * Counts recently imported items with h=3 sorted by "dbtime". Returns null without a session,
     * on a non-2xx reply, or on any exception; a successful reply with no body also gives null.
     */
    fun getRecentlyImportedPhotosCount(): MediaCount? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            // Relative paths such as "v1/list/mediaCount" are appended to the session's base URL,
            // and the sid always goes in as a query parameter.
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "v1/list/mediaCount?h=%s&s=%s&sid=%s",
                "3",
                "dbtime",
                mSession!!.sid
            )
            DebugLog.log("getRecentlyImportedPhotosCount url $url}")

            val response = getMediaCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getRecentlyImportedPhotosCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Uses the same h=3 and "dbtime" set as the import count, newest first. p is the page number
     * and c the page size, both passed through from the caller.
     */
    fun getRecentlyImportedPhotos(currentPage: Int, count: Int): PhotoList? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "list.php?t=%s&h=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                "photos",
                "3",
                "dbtime",
                "desc",
                currentPage.toString(),
                count.toString(),
                mSession!!.sid
            )
            DebugLog.log("getRecentlyImportedPhotos url $url")

            val response = getMediaList(url)
            if (response.isSuccessful) {
                DebugLog.log("getRecentlyImportedPhotos response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Counts by shooting order with h=0 and sort "time", unlike the import count's h=3 and
     * "dbtime".
     */
    fun getRecentlyShootPhotosCount(): MediaCount? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "v1/list/mediaCount?h=%s&s=%s&sid=%s",
                "0",
                "time",
                mSession!!.sid
            )
            DebugLog.log("getRecentlyShootPhotosCount url $url")
            val response = getMediaCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getRecentlyShootPhotosCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Pages through the same h=0 "time" set as getRecentlyShootPhotosCount, newest first.
     */
    fun getRecentlyShootPhotos(currentPage: Int, count: Int): PhotoList? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "list.php?t=%s&h=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                "photos",
                "0",
                "time",
                "desc",
                currentPage.toString(),
                count.toString(),
                mSession!!.sid
            )
            DebugLog.log("getRecentlyShootPhotos url $url")

            val response = getMediaList(url)
            if (response.isSuccessful) {
                DebugLog.log("getRecentlyShootPhotos response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Uses h=0 with the caller's sort key in place of a fixed one.
     */
    fun getSharePhotosCount(sortType: String): MediaCount? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "v1/list/mediaCount?h=%s&s=%s&sid=%s",
                "0",
                sortType,
                mSession!!.sid
            )
            DebugLog.log("getSharePhotosCount url $url")
            val response = getMediaCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getSharePhotosCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Paged share photos with h=0, the caller's sort key and direction, and the same p and c
     * paging as the other photo lists.
     */
    fun getSharePhotos(sortType: String, sortOrder: String, currentPage: Int, count: Int): PhotoList? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "list.php?t=%s&h=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                "photos",
                "0",
                sortType,
                sortOrder,
                currentPage.toString(),
                count.toString(),
                mSession!!.sid
            )
            DebugLog.log("getSharePhotos url $url")

            val response = getMediaList(url)
            if (response.isSuccessful) {
                DebugLog.log("getSharePhotos response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Only the type and sid are sent; albumType selects which album list is counted.
     */
    fun getAlbumCount(albumType: String): MyAlbumCount? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "list.php?t=%s&sid=%s",
                albumType,
                mSession!!.sid
            )
            DebugLog.log("getAlbumCount url $url")

            // Calls the cached service directly because the body maps to MyAlbumCount, not to
            // MediaCount.
            val response = getQuMagieAPIService(mSession!!).getAlbumCount(url).execute()
            if (response.isSuccessful) {
                DebugLog.log("getAlbumCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Paged album list with h=0; albumType is sent as t, just as in getAlbumCount.
     */
    fun getAlbumList(albumType: String, sortType: String, sortOrder: String, currentPage: Int, count: Int): MyAlbumList? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "list.php?t=%s&h=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                albumType,
                "0",
                sortType,
                sortOrder,
                currentPage.toString(),
                count.toString(),
                mSession!!.sid
            )
            DebugLog.log("getAlbumList url $url")

            val response = getQuMagieAPIService(mSession!!).getAlbumList(url).execute()
            if (response.isSuccessful) {
                DebugLog.log("getAlbumList response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Counts the photos of one album, selected by albumId, with h=3 and the caller's sort key.
     */
    fun getAlbumPhotosCount(albumId: String, sortType: String): MediaCount? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "v1/list/mediaCount?h=%s&s=%s&a=%s&sid=%s",
                "3",
                sortType,
                albumId,
                mSession!!.sid
            )
            DebugLog.log("getAlbumPhotosCount url $url")
            val response = getMediaCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getAlbumPhotosCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Lists one album's items with t=allMedia narrowed by type=photo. No h parameter is sent here,
     * unlike the album count.
     */
    fun getAlbumPhotos(albumId: String, sortType:String , sortOrder:String , currentPage: Int, count: Int): PhotoList? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "list.php?t=%s&type=%s&a=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                "allMedia",
                "photo",
                albumId,
                sortType,
                sortOrder,
                currentPage.toString(),
                count.toString(),
                mSession!!.sid
            )
            DebugLog.log("getAlbumPhotos url $url")

            val response = getMediaList(url)
            if (response.isSuccessful) {
                DebugLog.log("getAlbumPhotos response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Sends the folder listing request with page 1 and a page size of 1. The result has the same
     * FolderFileList type as getFolderFilesList.
     */
    fun getFolderFilesCount(folderPath:String? = null, sortType:String , sortOrder:String) : FolderFileList? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = ""
            // An empty or null path lists the top level without a dir parameter.
            if ( TextUtils.isEmpty(folderPath) ){
                url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
                url += java.lang.String.format(
                    "list.php?t=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                    "folderItems",
                    sortType,
                    sortOrder,
                    "1",
                    "1",
                    mSession?.sid
                )
            } else{
                url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
                // The path is URL-encoded as UTF-8 and then run through
                // StringTranslator.replaceBlank before it is sent as dir.
                url += java.lang.String.format(
                    "list.php?t=%s&dir=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                    "folderItems",
                    StringTranslator.replaceBlank(URLEncoder.encode(folderPath, "UTF-8")),
                    sortType,
                    sortOrder,
                    "1",
                    "1",
                    mSession?.sid
                )
            }

            DebugLog.log("getFolderFilesCount url $url")

            val response = getQuMagieAPIService(mSession!!).getFolderFileList(url).execute()
            if (response.isSuccessful) {
                DebugLog.log("getFolderFilesCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The same request as getFolderFilesCount, but with the caller's page number and page size.
     */
    fun getFolderFilesList(folderPath:String? = null, sortType:String , sortOrder:String,currentPage: Int, count: Int) : FolderFileList? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = ""
            if ( TextUtils.isEmpty(folderPath) ){
                url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
                url += java.lang.String.format(
                    "list.php?t=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                    "folderItems",
                    sortType,
                    sortOrder,
                    currentPage.toString(),
                    count.toString(),
                    mSession?.sid
                )
            } else{
                url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
                url += java.lang.String.format(
                    "list.php?t=%s&dir=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                    "folderItems",
                    StringTranslator.replaceBlank(URLEncoder.encode(folderPath, "UTF-8")),
                    sortType,
                    sortOrder,
                    currentPage.toString(),
                    count.toString(),
                    mSession?.sid
                )
            }

            DebugLog.log("getFolderFilesList url $url")

            val response = getQuMagieAPIService(mSession!!).getFolderFileList(url).execute()
            if (response.isSuccessful) {
                DebugLog.log("getFolderFilesList response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Counts matches for the search term, sent as omniterm, with h=3.
     */
    fun getSearchPhotosCount(query: String): MediaCount? {
        checkSession();

        if (mSession == null) {
            return null;
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "v1/list/mediaCount?h=%s&omniterm=%s&sid=%s",
                "3",
                query,
                mSession!!.sid
            )
            DebugLog.log("getSearchPhotosCount url $url")
            val response = getMediaCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getSearchPhotosCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Paged search results for the same term with h=3, the caller's sort, and the same p and c
     * paging.
     */
    fun getSearchPhotos(query: String, sortType: String, sortOrder: String, currentPage: Int, count: Int): PhotoList? {
        checkSession();
        if (mSession == null) {
            return null;
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "list.php?t=%s&h=%s&omniterm=%s&s=%s&sd=%s&p=%s&c=%s&sid=%s",
                "photos",
                "3",
                query,
                sortType,
                sortOrder,
                currentPage.toString(),
                count.toString(),
                mSession!!.sid
            )
            DebugLog.log("getSharePhotos url $url")
            val response = getMediaList(url)
            if (response.isSuccessful) {
                DebugLog.log("getSharePhotos response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null;
    }

    /**
     * Timeline summary for imported items (t=timeline-import), using the same h and sort as the
     * import list; the body is parsed as TimeLineData.
     */
    fun getRecentlyImportTimelineCount(): TimeLineData? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!)
            url += java.lang.String.format(
                "list.php?t=%s&h=%s&s=%s&sd=%s&sid=%s",
                "timeline-import",
                "3",
                "dbtime",
                "desc",
                mSession!!.sid
            )
            DebugLog.log("getRecentlyImportTimelineCount url $url")

            val response = getMediaTimelineCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getRecentlyImportTimelineCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Timeline pages reuse the plain import list, with the page size fixed at 99 as in the other
     * timeline list methods.
     */
    fun getRecentlyImportTimeLineList(currentPage: Int): PhotoList? {
        return getRecentlyImportedPhotos(currentPage, 99);
    }

    /**
     * The shoot timeline uses t=timeline with h=0 and sort "time", matching
     * getRecentlyShootPhotos.
     */
    fun getRecentlyShootTimelineCount(): TimeLineData? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!);
            url += java.lang.String.format(
                "list.php?t=%s&h=%s&s=%s&sd=%s&sid=%s",
                "timeline",
                "0",
                "time",
                "desc",
                mSession!!.sid
            )
            DebugLog.log("getRecentlyShootTimelineCount url $url")

            val response = getMediaTimelineCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getRecentlyShootTimelineCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Uses a page size of 99, newest first by shooting time.
     */
    fun getRecentlyShootTimelineList(currentPage: Int): PhotoList? {
        return getRecentlyShootPhotos(currentPage, 99);
    }

    /**
     * The album timeline goes through the v1 timeline endpoint instead of list.php, filtered by
     * album id with h=3.
     */
    fun getAlbumPhotosTimelineCount(albumId: String): TimeLineData? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!);
            url += java.lang.String.format(
                "v1/list/timeline?h=%s&a=%s&sd=%s&sid=%s",
                "3",
                albumId,
                "desc",
                mSession!!.sid
            )
            DebugLog.log("getAlbumPhotosTimelineCount url $url");

            val response = getMediaTimelineCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getAlbumPhotosTimelineCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Sorted by "time" newest first, with 99 items per page.
     */
    fun getAlbumPhotosTimelineList(albumId: String, currentPage: Int): PhotoList? {
        return getAlbumPhotos(albumId, "time", "desc", currentPage, 99)
    }

    /**
     * The share timeline uses the v1 timeline endpoint with h=0 and no album filter.
     */
    fun getSharePhotosTimelineCount(): TimeLineData? {
        checkSession()
        if (mSession == null) {
            return null
        }

        try {
            var url = QuMagieAPIHelper.getQuMagieBaseUrl(mSession!!);
            url += java.lang.String.format(
                "v1/list/timeline?h=%s&sd=%s&sid=%s",
                "0",
                "desc",
                mSession!!.sid
            )
            DebugLog.log("getSharePhotosTimelineCount url $url");

            val response = getMediaTimelineCount(url)
            if (response.isSuccessful) {
                DebugLog.log("getSharePhotosTimelineCount response " + Gson().toJson(response.body()))
                return response.body()
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Share photos sorted by "time" newest first, with 99 items per page.
     */
    fun getSharePhotosTimelineList(currentPage: Int): PhotoList? {
        return getSharePhotos("time", "desc", currentPage, 99)
    }

    /**
     * These three helpers assert mSession is non-null, and their public callers check that first.
     * Each runs its call with execute, which blocks the calling thread until the reply arrives.
     */
    private fun getMediaCount(url: String): Response<MediaCount> {
        return getQuMagieAPIService(mSession!!).getMediaCount(url).execute()
    }

    private fun getMediaList(url: String): Response<PhotoList> {
        return getQuMagieAPIService(mSession!!).getMediaList(url).execute()
    }

    private fun getMediaTimelineCount(url: String): Response<TimeLineData> {
        return getQuMagieAPIService(mSession!!).getTimelineCount(url).execute()
    }

    /**
     * Runs at the start of every fetch, so each request uses whatever session the connection
     * helper holds at that moment; a null result makes the caller return null.
     */
    private fun checkSession() {
        mSession = QmediaConnectionHelper.getSingletonObject()
            .getQuMagieSession(mCommandResultController)
    }

    /**
     * On the first call only, builds the client with 120-second connect and read timeouts, SSL
     * settings from HttpRequestSSLUtil for the server's unique id, and the session's base URL.
     * Later calls get the same service back, keeping the base URL and SSL setup from that first
     * session.
     */
    private fun getQuMagieAPIService(session: QCL_Session): QuMagieAPIService {
        if (mQuMagieAPIService == null) {
            val builder = OkHttpClient.Builder()
            builder.connectTimeout(120, TimeUnit.SECONDS)
            builder.readTimeout(120, TimeUnit.SECONDS)

            val context = mContext.applicationContext
            // Reads the unique id from mSession, so mSession must be non-null on the first call;
            // every caller here passes mSession as session.
            val uniqueID = mSession!!.server.uniqueID

            val httpsUtil = HttpRequestSSLUtil(context, uniqueID)
            httpsUtil.setConnectionInfo(builder)

            val retrofit: Retrofit = Retrofit.Builder()
                .baseUrl(QuMagieAPIHelper.getQuMagieBaseUrl(session))
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build()
            mQuMagieAPIService = retrofit.create(QuMagieAPIService::class.java)
        }

        return mQuMagieAPIService!!
    }

    /**
     * Twelve distinct list-mode ids numbered 1 through 12.
     */
    companion object {
        const val LIST_MODE_RECENTLY_IMPORT = 1
        const val LIST_MODE_RECENT_PHOTO_SHOOT = 2
        const val LIST_MODE_SHARE_PHOTO = 3
        const val LIST_MODE_PHOTO_FOLDER = 4
        const val LIST_MODE_PHOTO_ALBUM = 5
        const val LIST_MODE_PHOTO_SMART_ALBUM = 6
        const val LIST_MODE_PHOTO_ALBUM_PHOTO = 7
        const val LIST_MODE_SEARCH_PHOTO = 8
        const val LIST_MODE_RECENTLY_IMPORT_TIMELINE = 9
        const val LIST_MODE_RECENTLY_PHOTO_SHOOT_TIMELINE = 10
        const val LIST_MODE_SHARE_PHOTO_TIMELINE = 11
        const val LIST_MODE_PHOTO_ALBUM_PHOTO_TIMELINE = 12
    }
}
