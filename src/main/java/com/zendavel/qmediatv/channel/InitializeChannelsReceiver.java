/*
 * Reacts to each broadcast it receives by logging the intent and asking TvUtil to schedule channel
 * syncing, passing false.
 */
package com.zendavel.qmediatv.channel;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class InitializeChannelsReceiver extends BroadcastReceiver {

    private static final String TAG = "InitializeChannelsRcvr";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(): " + intent);
        TvUtil.scheduleSyncingChannel(context,false);
    }
}
