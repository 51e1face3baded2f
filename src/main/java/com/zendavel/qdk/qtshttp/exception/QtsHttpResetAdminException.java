/*
 * Carries only a message, so callers can recognise that the administrator password must be reset.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The administrator must set a new password on the NAS before logging in.
 */
public class QtsHttpResetAdminException extends QtsHttpException {

    public QtsHttpResetAdminException(String message) {
        super(message);
    }
}
