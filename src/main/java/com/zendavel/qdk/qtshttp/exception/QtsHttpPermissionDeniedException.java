/*
 * Carries only a message, so callers can handle a denied permission on its own.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The account may not use what was asked for.
 */
public class QtsHttpPermissionDeniedException extends QtsHttpException {

    public QtsHttpPermissionDeniedException(String message) {
        super(message);
    }
}
