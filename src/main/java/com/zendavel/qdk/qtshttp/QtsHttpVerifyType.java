/*
 * Holds two int constants that tell set2StepVerifyString how to read the string it is given.
 */
package com.zendavel.qdk.qtshttp;

/**
 * What the string given to QtsHttpServer.set2StepVerifyString is: the answer to the security
 * question, or a security code (from the authenticator or from the mail).
 */
public class QtsHttpVerifyType {
    public static final int QTS_HTTP_VERIFY_TYPE_ANSWER = 0;
    public static final int QTS_HTTP_VERIFY_TYPE_CODE = 1;
}
