/*
 * Carries only a message, so callers can tell that 2-step setup is required.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The NAS demands 2-step verification and the account has not set it up yet.
 */
public class QtsHttpForceTwoStepException extends QtsHttpException {

    public QtsHttpForceTwoStepException(String message) {
        super(message);
    }
}
