/*
 * Carries three ints from the NAS reply under a fixed message, so callers read the getters rather
 * than the text to choose the next step. The values are stored as given. Nothing here checks that
 * lostPhone is 0 to 2 or that the try count stays under the limit.
 */
package com.zendavel.qdk.qtshttp.exception;

/**
 * The password was right but the account has 2-step verification on, and no valid code or answer
 * came with the login. lostPhone tells the other way the NAS offers: 0 none, 1 a code by mail,
 * 2 the security question. The try count and limit are those of that other way.
 */
public class QtsHttpNeedTwoStepException extends QtsHttpException {

    private final int mLostPhone;
    private final int mEmergencyTryCount;
    private final int mEmergencyTryLimit;

    public QtsHttpNeedTwoStepException(int lostPhone, int emergencyTryCount, int emergencyTryLimit) {
        super("2-step verification needed");
        mLostPhone = lostPhone;
        mEmergencyTryCount = emergencyTryCount;
        mEmergencyTryLimit = emergencyTryLimit;
    }

    public int getLostPhone() {
        return mLostPhone;
    }

    public int getEmergencyTryCount() {
        return mEmergencyTryCount;
    }

    public int getEmergencyTryLimit() {
        return mEmergencyTryLimit;
    }
}
