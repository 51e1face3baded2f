/*
 * Carries only a message, so callers can ask the user whether to accept the certificate.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The NAS's certificate is not trusted (self-signed and not yet accepted by the user).
 */
public class QtsHttpSSLCertificateException extends QtsHttpException {

    public QtsHttpSSLCertificateException(String message) {
        super(message);
    }
}
