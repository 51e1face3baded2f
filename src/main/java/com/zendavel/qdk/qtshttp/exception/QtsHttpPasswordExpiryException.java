/*
 * Carries only a message, so callers can recognise an expired password apart from a wrong one.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The password is right but has expired; it must be changed on the NAS first.
 */
public class QtsHttpPasswordExpiryException extends QtsHttpException {

    public QtsHttpPasswordExpiryException(String message) {
        super(message);
    }
}
