/*
 * Carries only a message, so callers can tell a refused login apart from other failures.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * Wrong user name or password.
 */
public class QtsHttpAuthorizationFailedException extends QtsHttpException {

    public QtsHttpAuthorizationFailedException(String message) {
        super(message);
    }
}
