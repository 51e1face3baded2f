package com.lanmetro.common.library.startupwizard;

public class QCL_PrivacyUtil {
    /**
     * A short English text for a login result code, as the login controllers set them.
     */
    public static String getLoginErrorResultString(int errorCode) {
        switch (errorCode) {
            case 0:
                return "Login Success";
            case 3:
                return "Login Error: wrong username or password";
            case 6:
                return "Login Error: cancelled";
            case 11:
                return "Login Error: NAS firmware not supported";
            case 12:
                return "Login Error: not the same NAS";
            case 41:
                return "Login Error: SSL certificate not trusted";
            case 49:
                return "Login Error: 2-step verification required";
            case 129:
                return "Login Error: SSL redirect";
            case 134:
                return "Login Error: 2-step verification enforced";
            case 256:
                return "Login Error: password must be changed";
            default:
                return "Login Error: " + errorCode;
        }
    }
}
