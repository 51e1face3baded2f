/*
 * A checked exception, so every request method must declare or handle it. The two-argument form
 * keeps the underlying cause.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * Base of every failure a NAS request reports; the subclasses name the cases callers tell apart.
 */
public class QtsHttpException extends Exception {

    public QtsHttpException(String message) {
        super(message);
    }

    public QtsHttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
