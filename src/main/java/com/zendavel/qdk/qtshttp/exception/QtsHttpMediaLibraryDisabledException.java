/*
 * Carries only a message, so callers can handle a disabled media library on its own.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The media library of the NAS is turned off.
 */
public class QtsHttpMediaLibraryDisabledException extends QtsHttpException {

    public QtsHttpMediaLibraryDisabledException(String message) {
        super(message);
    }
}
