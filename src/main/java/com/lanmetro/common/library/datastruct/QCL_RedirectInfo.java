/*
 * Pairs the https address and port a redirect pointed to; both are set only by the constructor,
 * since the class has no setters.
 */
package com.lanmetro.common.library.datastruct;

/**
 * Where a NAS redirected a plain http request to: the https address and port.
 */
public class QCL_RedirectInfo {

    private String mRedirectIp = "";
    private String mRedirectPort = "";

    public QCL_RedirectInfo(String redirectIp, String redirectPort) {
        mRedirectIp = redirectIp;
        mRedirectPort = redirectPort;
    }

    public String getRedirectIp() {
        return mRedirectIp;
    }

    public String getRedirectPort() {
        return mRedirectPort;
    }
}
