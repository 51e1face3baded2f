/*
 * Carries only a message, so callers can recognise a refused session id and log in again.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The session id was refused (expired or logged out).
 */
public class QtsHttpNotAuthorizedException extends QtsHttpException {

    public QtsHttpNotAuthorizedException(String message) {
        super(message);
    }
}
