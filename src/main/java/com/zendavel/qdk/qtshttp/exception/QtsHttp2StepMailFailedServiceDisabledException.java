/*
 * Carries only a message, letting callers handle a disabled mail service apart from other
 * failures.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The mail service of the NAS is off, so no security code can be mailed.
 */
public class QtsHttp2StepMailFailedServiceDisabledException extends QtsHttpException {

    public QtsHttp2StepMailFailedServiceDisabledException(String message) {
        super(message);
    }
}
