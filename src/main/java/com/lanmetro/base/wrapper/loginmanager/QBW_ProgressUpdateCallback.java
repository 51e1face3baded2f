package com.lanmetro.base.wrapper.loginmanager;

import android.os.Handler;

/**
 * Receives the progress of a station install or enable started through QBW_AuthenticationAPI, as
 * messages like any other Handler.
 */
public class QBW_ProgressUpdateCallback extends Handler {
}
