/*
 * Lazily creates one process-wide QBW_QidController, synchronized so concurrent first calls build
 * one; later context arguments are ignored.
 */
package com.zendavel.qmediatv.StationWrapper;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;

public class QidControllerManager {
    private static QBW_QidController sQidController;

    public static synchronized QBW_QidController getInstance(Context context) {
        if (sQidController == null) {
            sQidController = new QBW_QidController(context);
        }
        return sQidController;
    }
}
