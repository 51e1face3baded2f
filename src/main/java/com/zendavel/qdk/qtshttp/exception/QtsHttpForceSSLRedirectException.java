/*
 * Carries the redirect target as two strings, stored as given and also joined into the message.
 * The port stays text, so a caller that needs a number must parse it.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The NAS only takes HTTPS and answered a plain request with a redirect; the address and port are
 * where the client should log in instead.
 */
public class QtsHttpForceSSLRedirectException extends QtsHttpException {

    private final String mRedirectIPAddress;
    private final String mRedirectPort;

    public QtsHttpForceSSLRedirectException(String redirectIPAddress, String redirectPort) {
        // The message is built only from the two arguments; null parts appear as "null".
        super("redirect to https://" + redirectIPAddress + ":" + redirectPort);
        mRedirectIPAddress = redirectIPAddress;
        mRedirectPort = redirectPort;
    }

    public String getRedirectIPAddress() {
        return mRedirectIPAddress;
    }

    public String getRedirectPort() {
        return mRedirectPort;
    }
}
