/*
 * Carries only a message, so callers can recognise a station that is missing or turned off.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The station asked for is not installed or not enabled.
 */
public class QtsHttpStationNotEnabledException extends QtsHttpException {

    public QtsHttpStationNotEnabledException(String message) {
        super(message);
    }
}
