/*
 * Describes one connection candidate: the address and port to try, its address kind and whether it
 * may be tried again. Instances are built once and read only through getters, since the class has
 * no setters.
 */
package com.lanmetro.common.library.datastruct;

/**
 * One address the login tries: host or IP, port, and which kind of address it is
 * (connectIPType, e.g. 1 LAN IP, 2 external IP, 4 cloud link, 8 SSL redirect).
 */
public class QCL_IPInfoItem {

    private String mAddress = "";
    private String mPort = "";
    private int mConnectIPType = 0;
    private boolean mOneTry = false;
    private String mCuid = "";

    /**
     * @param index         position in the candidate list, -1 when not in one
     * @param networkType   1 LAN, 2 internet, 3 relay
     * @param oneTry        try this address even when it was already tried in this round
     * @param userInputPort the port is the one the user typed
     */
    public QCL_IPInfoItem(String address, String port, int index, int connectIPType, int networkType,
                          boolean oneTry, boolean userInputPort) {
        // A null address or port becomes "", so these getters never return null.
        mAddress = (address != null) ? address : "";
        mPort = (port != null) ? port : "";
        // Stored as given; nothing checks it against the listed kinds.
        mConnectIPType = connectIPType;
        mOneTry = oneTry;
    }

    public String getAddress() {
        return mAddress;
    }

    /**
     * An empty or non-positive port means "use the server's own port".
     */
    public String getPort() {
        return mPort;
    }

    public int getConnectIPType() {
        return mConnectIPType;
    }

    public boolean getOneTry() {
        return mOneTry;
    }

    /**
     * The NAS id known for this address, "" when none.
     */
    public String getCuid() {
        return mCuid;
    }
}
