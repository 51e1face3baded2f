/*
 * Takes the KeyEvent from a media button broadcast, keeps only its first key down, and maps the
 * key code onto AudioPlayerManager calls. Play/pause toggles on the current status, an explicit
 * play acts only when not already playing, and stop is handled as pause.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.lanmetro.debugtools.DebugLog;

/**
 * Turns media button intents into music player commands. Both the system and MediaSessionHelper
 * send a key down then a key up for one press; only the first key down acts, so one press is one
 * command. Nothing happens while the player service is not bound.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {
    private static final String TAG = "MediaButtonIntentReceiver - ";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Key up and auto-repeat events stop here. Holding a button yields repeats with a count
        // above zero, which would otherwise, for example, skip through many tracks.
        if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
            return;
        }
        AudioPlayerManager playerManager = AudioPlayerManager.getInstance();
        // A null manager means there is nothing to control, so the key is dropped without logging.
        if (playerManager == null) {
            return;
        }
        DebugLog.log(TAG + "keyCode: " + event.getKeyCode());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                playerManager.next();
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                playerManager.previous();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                // Same rule as the player screen: pause only what is playing, play anything else.
                if (playerManager.getPlayerStatus() == MusicPlayerInterface.PLAYER_STATUS_PLAYING) {
                    playerManager.pause();
                } else {
                    playerManager.play();
                }
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // Playing again would reload the current track from its start.
                if (playerManager.getPlayerStatus() != MusicPlayerInterface.PLAYER_STATUS_PLAYING) {
                    playerManager.play();
                }
                break;
            // Stop only pauses: the playlist and the current entry are left as they are.
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                playerManager.pause();
                break;
            // Other keys are logged above and otherwise ignored.
            default:
                break;
        }
    }
}
