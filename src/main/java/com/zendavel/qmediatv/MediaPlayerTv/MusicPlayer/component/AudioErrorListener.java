/*
 * Callback that receives an audio error as a pair of integer codes and returns a boolean.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

public interface AudioErrorListener {
    boolean onAudioError(int what, int extra);
}
