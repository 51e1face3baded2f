/*
 * Carries only a message, so callers can tell an invalid request value apart from other failures.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The request carried a value the NAS or this client does not take.
 */
public class QtsHttpParameterInvalidException extends QtsHttpException {

    public QtsHttpParameterInvalidException(String message) {
        super(message);
    }
}
