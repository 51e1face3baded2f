/*
 * Declares every network action against a station in one interface. QBW_SessionManager calls
 * login, verify and loginTwoStepVerification. It passes a single address to each login and then
 * reads the controller's error code to decide whether to try the next one. It uses verify to
 * decide whether a kept session can be given out again.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.os.Handler;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_AuthInfo;
import com.lanmetro.base.wrapper.loginmanager.datastruct.QBW_SecurityLoginInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

/**
 * What the app does against its NAS stations, registered with QBW_SessionManager through
 * QBW_SessionManagerConfiguration. Results and error codes go to the QBW_CommandResultController
 * passed in.
 */
public interface QBW_AuthenticationAPI {

    /**
     * Logs in to the station of authInfo.getServer().getStationType() over the addresses of
     * authInfo.getIPInfoList(). Never returns null; a session without a sid is a failed login.
     */
    QCL_Session login(QBW_AuthInfo authInfo, QBW_CommandResultController commandResultController);

    /**
     * True while the session's sid is still accepted by its station.
     */
    boolean verify(QCL_Session session, QBW_CommandResultController crc);

    /**
     * Overloaded by the QBW_ProgressUpdateCallback version below; since that class extends
     * Handler, a call passing a QBW_ProgressUpdateCallback, or a literal null, resolves to that
     * more specific overload.
     */
    boolean installStation(Object index, String targetVolume, QBW_CommandResultController crc, Handler handler);

    /**
     * The same overload rule as installStation applies: a plain Handler argument picks this one.
     */
    boolean enableStation(Object index, QBW_CommandResultController crc, Handler handler);

    void updateQDKServerInfo(QCL_Session qclSession);

    QCL_Session loginWithSystemSession(QCL_Session qclSystemSession, QBW_CommandResultController crc);

    /**
     * The system login again with the code or answer on crc, at crc's last connection address.
     */
    QCL_Session loginTwoStepVerification(QBW_AuthInfo authInfo, QBW_CommandResultController crc, int verifyType);

    QCL_Session loginWithSecurityLogin(QBW_AuthInfo authInfo, QBW_SecurityLoginInfo securityLoginInfo, QBW_CommandResultController crc);

    boolean logout(QCL_Session session, QBW_CommandResultController crc);

    int getStationInstallStatus(QBW_CommandResultController crc);

    String getSecurityQuestion(QCL_Server server, QBW_CommandResultController commandResultController);

    QBW_SecurityLoginInfo startSecurityLogin(int verifyType, QCL_Server server, QBW_CommandResultController commandResultController);

    QBW_SecurityLoginInfo cancelSecurityLogin(int verifyType, String deviceId, QCL_Server server, QBW_CommandResultController commandResultController);

    int sendSecurityCodeByMail(QCL_Server server, QBW_CommandResultController commandResultController);

    boolean validateStationStatus(QCL_Session session, QBW_CommandResultController crc);

    boolean isInstallStationVolumeSelectable(QBW_CommandResultController crc);

    int getQsyncSid(QCL_Session session, QBW_CommandResultController commandResultController);

    boolean qsyncLogout(QCL_Session session, QBW_CommandResultController commandResultController);

    /**
     * device is typed Object, so the compiler checks nothing about what is passed.
     */
    boolean enableWebServer(Object device, QBW_CommandResultController controller);

    boolean enableStation(Object device, QBW_CommandResultController controller, QBW_ProgressUpdateCallback progressHandler);

    boolean installStation(Object device, String volumeName, QBW_CommandResultController controller, QBW_ProgressUpdateCallback progressHandler);
}
