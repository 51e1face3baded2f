// Stand-in for com.zendavel.qnapcloudlinkp2p.CloudAPIController, the client that records the
// diagnostic log for the cloud upload (the cloud service is not rebuilt): recording is accepted and
// nothing is recorded or sent.
package com.zendavel.qnapcloudlinkp2p;

import android.content.Context;

public class CloudAPIController {

    private static CloudAPIController sInstance = null;

    public static synchronized CloudAPIController getInstance() {
        if (sInstance == null) {
            sInstance = new CloudAPIController();
        }
        return sInstance;
    }

    public void startRecordLog(Context context) {
    }

    public void stopRecordLog() {
    }
}
