// Stand-in for com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController, the cloud
// account (QID) side of the saved servers (the cloud account service is not rebuilt): no account
// is signed in, so its cloud device list is empty and no server is matched to a cloud device.
package com.lanmetro.base.wrapper.loginmanager.controller;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_Server;

public class QBW_QidController {

    public QBW_QidController(Context context) {
    }

    /**
     * How many cloud devices the signed-in accounts have: none.
     */
    public int getCloudDeviceListCount() {
        return 0;
    }

    /**
     * Would copy the cloud identity of the device with the server's name into the server; with no
     * cloud device the server comes back as it is.
     */
    public QCL_Server updateSimilarCloudDeviceToServer(QCL_Server server) {
        return server;
    }
}
