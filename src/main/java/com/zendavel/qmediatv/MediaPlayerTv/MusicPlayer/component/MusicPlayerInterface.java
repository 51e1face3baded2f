/*
 * Contract for a music player backend, together with the shared integer codes for player status,
 * shuffle, repeat, queue notification and enqueue position. Implementations accept an
 * AudioPlayerStatusListener and an AudioErrorListener. AudioPlayerManager returns
 * PLAYER_STATUS_NONE, SHUFFLE_OFF and LOOP_NONE when no service is connected, so these zero values
 * also serve as its fallbacks.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.os.Handler;

import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

import java.util.ArrayList;

public interface MusicPlayerInterface {

    /**
     * Codes 0 to 14 cover playback and queue state; the comment on getPlayerStatus lists only some
     * of them.
     */
    static final int PLAYER_STATUS_NONE                     = 0;
    static final int PLAYER_STATUS_PLAYING                  = 1;
    static final int PLAYER_STATUS_PAUSED                   = 2;
    static final int PLAYER_STATUS_STOP                     = 3;
    static final int PLAYER_STATUS_PREPARING                = 4;
    static final int PLAYER_STATUS_PREPARED                 = 5;
    static final int PLAYER_STATUS_NEXT_AUDIO               = 6;
    static final int PLAYER_STATUS_PREVIOUS_AUDIO           = 7;
    static final int PLAYER_STATUS_FILE_CHANGE              = 8;
    static final int PLAYER_STATUS_OPERATION_PROCESSING     = 9;
    static final int PLAYER_STATUS_PREPARING_SSL_CACHE_FILE = 10;
    static final int PLAYER_STATUS_NOW_PLAYING_LIST_READY   = 11;
    static final int PLAYER_STATUS_PLAYER_STATUS_READY      = 12;
    static final int PLAYER_STATUS_PROGRESS_CHANGED         = 13;
    static final int PLAYER_STATUS_HIDE_MINI_PLAYER         = 14;

    /**
     * Codes 15 to 23 come in groups of three (in progress, done, failed) for pairing, unpairing
     * and connecting, in a different order per group.
     */
    static final int PLAYER_STATUS_DEVICE_PAIRING           = 15;
    static final int PLAYER_STATUS_DEVICE_PAIRED            = 16;
    static final int PLAYER_STATUS_DEVICE_PAIR_FAILED       = 17;
    static final int PLAYER_STATUS_DEVICE_UNPAIRED          = 18;
    static final int PLAYER_STATUS_DEVICE_UNPAIRING         = 19;
    static final int PLAYER_STATUS_DEVICE_UNPAIR_FAILED     = 20;
    static final int PLAYER_STATUS_DEVICE_CONNECTING        = 21;
    static final int PLAYER_STATUS_DEVICE_CONNECTED         = 22;
    static final int PLAYER_STATUS_DEVICE_CONNECT_FAILED    = 23;



    /**
     * Values for setShuffleMode and getShuffleMode.
     */
    static final int SHUFFLE_OFF                            = 0;
    static final int SHUFFLE_ON                             = 1;

    /**
     * Values for setRepeatMode and getRepeatMode; LOOP_SINGLE keeps its odd column spacing.
     */
    static final int LOOP_NONE                              = 0;
    static final int LOOP_SINGLE                              = 1;
    static final int LOOP_ALL                               = 2;

    /**
     * Uses bit 16, so 0x00010000 (65536) cannot collide with the small status codes above.
     */
    static final int NOTIFY_QUEUE_CHANGED                   = 0x00010000;

    /**
     * Position values 0 to 2 for where enqueued items go.
     */
    public static final int ENQUEUE_POSITION_FIRST                          = 0;
    public static final int ENQUEUE_POSITION_CURRENT_NEXT                   = 1;
    public static final int ENQUEUE_POSITION_LAST                           = 2;

    void initStatus();

    void deinitStatus();

    void setHandlerCallback(Handler handler);

    void play(QCL_AudioEntry playbackFile);

    void stop();

    void pause();

    void volumeUp();

    void volumeDown();

    void previous();

    void next();

    void release();

    void play();

    void connectDevice(String extTrscID, String FName);

    void disconnectDevice(String extTrscID, String FName);

    int seek(int msec);

    boolean isPlaying();

    void setErrorListener(AudioErrorListener errorListener);

    void setPlayerStatusListener(AudioPlayerStatusListener listener);

//count volume from 0 to 'getMaxVolume()'
    void setVolume(int volume);

    void reset();

    int getDuration();

    int getCurrentPosition();

//volume mode from 0 to 'getMaxVolume()'
    int getCurrentVolume();

    /**
     * Upper bound of the volume range used by setVolume and getCurrentVolume, which starts at 0.
     */
    int getMaxVolume();

    /***
     *
     * PlayerStatus flag :
     *
     * PLAYER_STATUS_NONE
     * PLAYER_STATUS_PLAYING
     * PLAYER_STATUS_PAUSED
     * PLAYER_STATUS_STOP
     * PLAYER_STATUS_PREPARING
     * PLAYER_STATUS_PREPARED
     *
     * PLAYER_STATUS_NEXT_AUDIO
     * PLAYER_STATUS_PREVIOUS_AUDIO
     * PLAYER_STATUS_FILE_CHANGE
     * PLAYER_STATUS_OPERATION_PROCESSING
     *
     ***/
    int getPlayerStatus();

    void setRepeatMode(int repeatMode);

    void setShuffleMode(int shuffleMode);

    int getShuffleMode();

    int getRepeatMode();

    ArrayList<QCL_AudioEntry> getPlaylist();

    QCL_AudioEntry getCurrentPlaybackFile();

    void clearPlaylist();

    void deletePlaylistItems(ArrayList<QCL_AudioEntry> deletedItemList);

    void addPlaylistItems(ArrayList<QCL_AudioEntry> addItemList, int position);

    void changeAudioListData(int index, QCL_AudioEntry playbackFile);

    /**
     * AudioPlayerManager calls this with its own copy of the list, the chosen start entry and pos
     * 0.
     */
    void changePlaylistAndPlay(ArrayList<QCL_AudioEntry> audioList, QCL_AudioEntry playbackFile, int pos);

    boolean isPlayerStatusReady();

    boolean canSeek();

    boolean isNowPlayinglistReady();

    void play(QCL_AudioEntry playbackFile, int index);

    void initController();

}
