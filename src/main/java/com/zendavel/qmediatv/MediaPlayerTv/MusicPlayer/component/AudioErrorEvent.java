/*
 * Error codes for audio playback: zero means success and each failure case has its own distinct
 * negative value.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

public interface AudioErrorEvent {
    int EVENT_OK                    = 0;
    int EVENT_NO_NETWORK            = -1;
    int EVENT_EXCEPTION             = -2;
    int EVENT_INTERRUPT             = -3;
    int EVENT_USB_DEVICE_ERROR      = -4;
}
