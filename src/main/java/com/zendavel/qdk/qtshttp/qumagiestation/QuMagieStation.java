/*
 * Keeps the login info it is built with and returns the same object, unchanged, from its one
 * getter, with no calls of its own.
 */
package com.zendavel.qdk.qtshttp.qumagiestation;

/**
 * QuMagie as logged in to by QtsHttpServer.login; its lists are read by the app's own JSON client.
 */
public class QuMagieStation {

    private final QuMagieLoginInfo mLoginInfo;

    public QuMagieStation(QuMagieLoginInfo loginInfo) {
        mLoginInfo = loginInfo;
    }

    public QuMagieLoginInfo getQuMagieStaionLoginInfo() {
        return mLoginInfo;
    }
}
