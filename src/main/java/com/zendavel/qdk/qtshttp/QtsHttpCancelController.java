/*
 * Shares cancellation between the thread running a NAS request and any thread that stops it.
 * QtsHttpServer.request registers its open connection through setConnection and clears it in its
 * finally block. isCancelled also follows a caller's QBW_CommandResultController stored through
 * setObject.
 */
package com.zendavel.qdk.qtshttp;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

import java.net.HttpURLConnection;

/**
 * Lets another thread stop a NAS request: setCancel() marks the controller and closes the
 * connection that is open at that moment, so a blocked read ends at once.
 */
public class QtsHttpCancelController {

    /**
     * Both fields are volatile so a write from the cancelling thread is seen by the request
     * thread, and the other way round.
     */
    private volatile boolean mCancelled = false;
    private volatile HttpURLConnection mConnection = null;
    private Object mObject = null;

    public void setCancel() {
        mCancelled = true;
        // The field is read once into a local, so a concurrent setConnection(null) cannot clear it
        // between the null check and disconnect.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * True after setCancel(), or once the result controller given to setObject is cancelled.
     */
    public boolean isCancelled() {
        QBW_CommandResultController commandResultController = getCommandResultController();
        return mCancelled || (commandResultController != null && commandResultController.isCancelled());
    }

    /**
     * The caller's own result controller, kept with the request it belongs to.
     */
    public void setObject(Object object) {
        mObject = object;
    }

    /**
     * The result controller given to setObject, or null.
     */
    public QBW_CommandResultController getCommandResultController() {
        // Any other object given to setObject, or none, yields null, and isCancelled then depends
        // only on setCancel.
        return mObject instanceof QBW_CommandResultController ? (QBW_CommandResultController) mObject : null;
    }

    void setConnection(HttpURLConnection connection) {
        mConnection = connection;
    }
}
