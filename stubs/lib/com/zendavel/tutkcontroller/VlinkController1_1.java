// Stand-in for the cloud-relay client com.zendavel.tutkcontroller.VlinkController1_1 (the relay and
// its cloud servers are not rebuilt): it never finds a relay, so it has no device connection info
// and logins go by the direct addresses.
package com.zendavel.tutkcontroller;

import android.content.Context;

public class VlinkController1_1 {

    public VlinkController1_1(Context context) {
    }

    /**
     * The relayed device's ports, its relay id and this client's public address, as the relay
     * reports them; null, since no relay is found.
     */
    public CloudDeviceConnectionInfo getCloudDeviceConnectionInfo() {
        return null;
    }

    public static class CloudDeviceConnectionInfo {
        private String mVlinkId = "";
        private String mClientPublicIp = "";
        private int mInternalPort = -1;
        private int mInternalSslPort = -1;
        private int mExternalPort = -1;
        private int mExternalSslPort = -1;

        public String getVlinkId() {
            return mVlinkId;
        }

        public String getClientPublicIp() {
            return mClientPublicIp;
        }

        public int getInternalPort() {
            return mInternalPort;
        }

        public int getInternalSslPort() {
            return mInternalSslPort;
        }

        public int getExternalPort() {
            return mExternalPort;
        }

        public int getExternalSslPort() {
            return mExternalSslPort;
        }
    }
}
