// Stand-in for com.lanmetro.base.wrapper.qid.QBW_QidHelper, which refreshes the signed-in cloud
// accounts (QID) and their device lists (the cloud account service is not rebuilt): no account is
// ever signed in, so there is nothing to refresh.
package com.lanmetro.base.wrapper.qid;

import android.content.Context;

public class QBW_QidHelper {

    /**
     * Would refresh every signed-in account on a background thread; with none it returns at once.
     */
    public static void updateAllQIDInfoByThread(Context context) {
    }
}
