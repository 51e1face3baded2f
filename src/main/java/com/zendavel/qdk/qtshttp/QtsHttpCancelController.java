package com.zendavel.qdk.qtshttp;

import java.net.HttpURLConnection;

/**
 * Lets another thread stop a NAS request: setCancel() marks the controller and closes the
 * connection that is open at that moment, so a blocked read ends at once.
 */
public class QtsHttpCancelController {

    private volatile boolean mCancelled = false;
    private volatile HttpURLConnection mConnection = null;
    private Object mObject = null;

    public void setCancel() {
        mCancelled = true;
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    /**
     * The caller's own result controller, kept with the request it belongs to.
     */
    public void setObject(Object object) {
        mObject = object;
    }

    void setConnection(HttpURLConnection connection) {
        mConnection = connection;
    }
}
