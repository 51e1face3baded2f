/*
 * Contract for player parts that take a key event and report whether they handled it.
 */
package com.zendavel.qmediatv.MediaPlayerTv.Base;

import android.view.KeyEvent;

public interface PlayerKeyEvent {
    boolean dispatchKeyEvent(KeyEvent event);
}
