/*
 * Observer of player events, with separate callbacks for status changes and change notifications.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

public interface AudioPlayerStatusListener {
    void onPlayerStatusChanged(int event);

    void notifyChange(int what);
}
