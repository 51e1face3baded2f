/*
 * Immutable description of one login attempt. All fields are final and set once in the
 * constructor. The address list is kept as the reference passed in and is not copied, so changes
 * the caller makes to it later are seen by the login. The relay may be null, which means the
 * addresses are tried without going through the cloud.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.tutkcontroller.VlinkController1_1;

import java.util.ArrayList;

/**
 * One login attempt as QBW_SessionManager hands it to QBW_AuthenticationAPI.login(): the server
 * (its station type says which station), the addresses to try, and the cloud relay to go through,
 * if any.
 */
public class QBW_AuthInfo {

    private final QCL_Server mServer;
    private final ArrayList<QCL_IPInfoItem> mIPInfoList;
    private final VlinkController1_1 mVlinkController;
    /**
     * Read by the login when an address reaches another NAS than the saved one, to choose between
     * stopping and going on to the next address.
     */
    private final boolean mAutoTryNextMethod;

    /**
     * @param autoTryNextMethod the login may go on to the next address when this one reaches
     *                          another NAS than the saved one
     */
    public QBW_AuthInfo(QCL_Server server, ArrayList<QCL_IPInfoItem> ipInfoList, VlinkController1_1 vlinkController,
                        boolean autoTryNextMethod) {
        mServer = server;
        mIPInfoList = ipInfoList;
        mVlinkController = vlinkController;
        mAutoTryNextMethod = autoTryNextMethod;
    }

    public QCL_Server getServer() {
        return mServer;
    }

    public ArrayList<QCL_IPInfoItem> getIPInfoList() {
        return mIPInfoList;
    }

    /**
     * The relay for cloud-link addresses, or null when there is none.
     */
    public VlinkController1_1 getVlinkController() {
        return mVlinkController;
    }

    /**
     * No status listener is registered with the session manager, so this is null.
     */
    public QBW_LoginStatusListener getLoginStatusListener() {
        return null;
    }

    public boolean isAutoTryNextMethod() {
        return mAutoTryNextMethod;
    }
}
