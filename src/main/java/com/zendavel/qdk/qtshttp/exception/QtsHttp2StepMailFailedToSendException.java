/*
 * Carries only a message, letting callers handle a mail send failure on its own.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The NAS could not send the security code by mail.
 */
public class QtsHttp2StepMailFailedToSendException extends QtsHttpException {

    public QtsHttp2StepMailFailedToSendException(String message) {
        super(message);
    }
}
