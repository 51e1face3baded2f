/*
 * Runs a login attempt for automated testing and reports it as a boolean. startLogin asks the
 * singleton QBW_SessionManager for a session using a fresh QBW_CommandResultController.
 * cancelLogin cancels whichever controller the field holds at that moment. removeSession clears
 * the sessions of the session manager and of CloudAPIController.
 */
package com.lanmetro.base.wrapper.autotest;

import android.text.TextUtils;

import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.lanmetro.base.ui.activity.debuglog.autotest.QBU_AutoTestLoginFragment;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class QBW_AutoTestLoginFragment extends QBU_AutoTestLoginFragment {
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    protected QCL_Server mServer = null;
    @Override
    protected boolean startLogin(QCL_Server server) {

        try {
            // A new controller is made for each attempt, so cancelLogin cancels this attempt,
            // since it acts on whatever controller is stored in the field.
            mCommandResultController = new QBW_CommandResultController();
            mServer = server;

            QCL_Session session = QBW_SessionManager.getSingletonObject().acquireSession(server,mCommandResultController,true);
            // A null session or an empty sid both count as a failed login.
            if( session != null && TextUtils.isEmpty(session.getSid()) == false ){
                return true;
            }
            return false;
        }
        catch( Exception e ){
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected boolean cancelLogin() {
        if( mCommandResultController != null ){
            mCommandResultController.cancel();
        }
        // Returns false whether or not a controller was cancelled.
        return false;
    }

    @Override
    protected boolean removeSession(QCL_Server server) {
        // The field is overwritten even with null, which then skips the removal below.
        mServer = server;
        if( mServer != null ){
            try {
                QBW_SessionManager.getSingletonObject().removeAllSession(mServer);
                // Clears every CloudAPIController session, not only those of this server.
                CloudAPIController.getInstance().removeAllSession();
            }
            catch( Exception e ){
                e.printStackTrace();
            }
        }

        // Every path returns false, including a successful removal.
        return false;
    }
}
