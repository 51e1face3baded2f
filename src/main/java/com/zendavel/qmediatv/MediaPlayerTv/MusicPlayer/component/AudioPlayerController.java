/*
 * Plays a playlist of QCL_AudioEntry items through an IMediaPlayer, choosing the Android or VLC
 * player and a direct, cached, relayed or transcoded source for each track. Control calls such as
 * play, next, previous, seek and the playlist edits funnel into playback(), which checks the
 * format, stores the start offsets and posts playRunnable on mAudioPlayerHandler after 100 ms.
 * playRunnable starts an AudioMediaPlayerThread, which resolves the source, sets it on the chosen
 * player and calls prepareAsync. The player's listeners then post runnables that report status,
 * start, seek, advance or recover. The current entry, the list, the player, mSeekOffsetSec and
 * mIsRRT are shared by the caller thread, the worker thread and the handler, and every status
 * change reaches the listener through updatePlayerStatus.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.zendavel.playerlibrary.IMediaPlayer;
import com.zendavel.playerlibrary.QMediaPlayerFactory;
import com.zendavel.qmediatv.AppShareData.MusicCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.cachefile.CacheFileTaskManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.MS_DefineValue;
import com.zendavel.qmediatv.StationWrapper.MusicStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.sdcard.QCL_StorageHelper;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Status values are plain ints passed to the listener through updatePlayerStatus. Repeat mode is
 * handled for 1 (repeat the current entry) and 2 (wrap around the list), and shuffle mode for 1.
 */
public class AudioPlayerController implements MusicPlayerInterface{
    private static final String TAG = "AudioPlayerController - ";

    /**
     * Message codes for mHandler. Only MESSAGE_UNSUPPORT_FORMAT changes playback, because it
     * schedules a skip to the next entry. All the other codes only raise a debug toast.
     */
    private final static int MESSAGE_UNSUPPORT_FORMAT = 0;

    /**
     * Sent by the worker thread to report which decoder it picked for the track.
     */
    private final static int MESSAGE_DECODER_ANDROIDSDK = 1;
    private final static int MESSAGE_DECODER_VLCLIB = 2;
    private final static int MESSAGE_DECODER_OTHER_APP = 3;

    /**
     * Sent by the worker thread to report which transcode target it picked for the track.
     */
    private final static int MESSAGE_TRANSCODE_TO_MP3 = 11;
    private final static int MESSAGE_TRANSCODE_TO_WAV = 12;
    private final static int MESSAGE_TRANSCODE_TO_FLV = 13;

    /**
     * Used only to fetch the music session, whose firmware version decides whether transcoding is
     * forced to mp3 on the Android player.
     */
    private QmediaConnectionHelper mQmediaConnectionHelper = null;

    private QCL_AudioEntry mCurrentAudioFile = null;
    /**
     * The player now in use, always taken from mPlayerList. It is null until the first worker
     * thread builds the list, and it is set back to null by releaseMediaPlayer.
     */
    private IMediaPlayer mMediaPlayer = null;
    /**
     * Holds two players once filled: the Android player at index MEDIAPLAYER_TYPE_ANDROID-1 and
     * the VLC player at index MEDIAPLAYER_TYPE_VLC-1. It is refilled only when mMediaPlayer is
     * null.
     */
    private ArrayList<IMediaPlayer> mPlayerList = new ArrayList<IMediaPlayer>();
    /**
     * The most recent worker. playRunnable replaces it, while playback() and reset() interrupt it.
     */
    private AudioMediaPlayerThread mCurrentAudioMediaPlayerThread = null;

    private AudioPlayerStatusListener mAudioPlayerStatusListener = null;

    private AudioErrorListener mAudioPlayerErrorListener = null;

    /**
     * Created with no Looper argument, so it binds to the looper of the thread that builds the
     * controller. Every runnable below runs on that thread, and the constructor therefore needs a
     * thread that has a looper.
     */
    private final Handler mAudioPlayerHandler = new Handler();
    /**
     * Holds the last value passed to updatePlayerStatus. Other methods branch on it: 1 or 2 makes
     * getDuration and getCurrentPosition ask the player, 2 makes play() resume, and 0 or 3 makes
     * stopMediaPlayer skip stop().
     */
    private int mAudioPlayerStatus = 0;
    /**
     * With 1, the player loops and natural completion replays the same entry. With 2, next() and
     * previous() wrap around at the ends of the list.
     */
    private int mCurrentAudioLoopStatus = 0;
    private int mCurrentShuffleStatus = 0;
    /**
     * Holds a position in milliseconds, applied after prepare by startPlayRunnable or
     * playThenSeekRunnable. The value -1 means no seek, and both runnables set it back to -1 once
     * used.
     */
    private int mPlayThenSeekPos = -1; //this is to take care of if play function is called, then set position

    /**
     * getCurrentPosition adds this offset to the player's position. Local and cached sources turn
     * it into mPlayThenSeekPos and set it to zero.
     */
    private int mSeekOffsetSec = 0; //when using transcode mp3 or wav, seek function need to reload http url with "&ss=xxx" argument, this value holds that offset in seconds

    /**
     * Entries are always located by reference (==), so only the same object that sits in the list
     * is found as the current track.
     */
    private ArrayList<QCL_AudioEntry> mAudioList = new ArrayList<QCL_AudioEntry>();
    private Context mContext = null;
    private AudioManager mAudioManager = null;
    private MusicStationAPI mMusicStationAPI = null;
    /**
     * Cleared by release() and by the worker's destroy().
     */
    private CacheFileTaskManager mCFTM = null;
    /**
     * Gates errorHandlingRunnable. Each worker play() sets it true, while interrupting a worker or
     * reaching the last entry in exceptionHandle sets it false.
     */
    private boolean mPlayNextAfterException = true;
    private Toast mToast = null;

    /**
     * Returned by isNowPlayinglistReady; nothing in this class changes it.
     */
    private boolean mNowPlayingListReady = true;
    /**
     * Set false by initStatus. The next getPlaylist call sets it back to true and sends status 12
     * once.
     */
    private boolean mPlayerStatusReady = true;

    /**
     * Set by the worker thread. When true, seek reloads the track through playback, and
     * getDuration reads the entry's play time instead of asking the player.
     */
    private boolean mIsRRT = false; //is this using Realtime-transcode to play current played audio

    /**
     * Handles the format-rejection message and the decoder and transcode notices. It is bound to
     * the looper of the thread that builds the controller.
     */
    private Handler mHandler = new Handler(
        new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // If this handler runs on a thread other than the main one, every message is
                // consumed without effect. Toasts and the skip after an unsupported format then
                // never happen.
                if(Looper.myLooper() != Looper.getMainLooper())
                    return true;

                String str = "";

                switch(msg.what){
                    case MESSAGE_UNSUPPORT_FORMAT:
                        if(mContext != null){
                            mToast = Toast.makeText(mContext, R.string.currently_not_support_this_music_format, Toast.LENGTH_SHORT);
                            mToast.show();
                        }
                        // Skips to the next entry after one second. nextRunnable calls next(true),
                        // which treats the skip as a button press, so repeat mode 1 does not
                        // reload the same unsupported entry.
                        mAudioPlayerHandler.postDelayed(nextRunnable,1000);
                        break;

                    case MESSAGE_DECODER_ANDROIDSDK:
                        str = "Decoder android sdk";
                        break;
                    case MESSAGE_DECODER_VLCLIB:
                        str = "Decoder vlc lib";
                        break;
                    case MESSAGE_DECODER_OTHER_APP:
                        str = "Decoder other APP";
                        break;

                    case MESSAGE_TRANSCODE_TO_MP3:
                        str = "Transcode to MP3";
                        break;
                    case MESSAGE_TRANSCODE_TO_WAV:
                        str = "Transcode to WAV";
                        break;
                    case MESSAGE_TRANSCODE_TO_FLV:
                        str = "Transcode to FLV";
                        break;
                }
                // Only the decoder and transcode cases fill str, so the unsupported-format case
                // raises no debug toast.
                if(mContext != null && !str.isEmpty())
                    DebugToast.show(mContext, str, Toast.LENGTH_LONG);
                return true;
            }
        }
    );

    /**
     * Only logs the info codes and returns false.
     */
    private IMediaPlayer.OnInfoListener audioInfoEvent = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            Log.d("BenTest", "!!!!!!!!!!!!!!!!!!! onInfo: what=" + Integer.toString(what) + ", extra= " + Integer.toString(extra));
            DebugLog.logE("onInfo: what=" + Integer.toString(what) + ", extra= " + Integer.toString(extra));
            return false;
        }
    };

    /**
     * Shows a toast through a Handler created on the thread that delivers the callback. It then
     * posts errorHandlingRunnable, which advances or stops only if this playback has not been
     * interrupted since.
     */
    private IMediaPlayer.OnErrorListener audioErrorEvent = new IMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.d("BenTest", "!!!!!!!!!!!!!!!!!!! onError: what=" + Integer.toString(what) + ", extra= " + Integer.toString(extra));
            DebugLog.logE("onError" + Integer.toString(what) + " " + Integer.toString(extra));
            Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    android.widget.Toast.makeText(mContext, mContext.getString(R.string.cannot_play_video), Toast.LENGTH_LONG).show();
                }
            };
            uiHandler.sendEmptyMessage(0);
            mAudioPlayerHandler.post(errorHandlingRunnable);
            return true;
        }
    };

    /**
     * Applies repeat mode 1 as looping on the freshly prepared player. It then posts the activate
     * runnable before the start runnable on the same handler, so the listener sees status 5 before
     * status 1.
     */
    private IMediaPlayer.OnPreparedListener audioPreparedEvent = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            if( mCurrentAudioLoopStatus == 1 ){
                mMediaPlayer.setLooping(true);
            } else{
                mMediaPlayer.setLooping(false);
            }
            mAudioPlayerHandler.post(activateRunnable);
            mAudioPlayerHandler.post(startPlayRunnable);
            DebugLog.log(TAG+"audioPreparedEvent ");
        }
    };

    /**
     * Clears the offset so the next track starts at zero and the old offset is not added to its
     * position. Passing false as isClickedByButton lets repeat mode 1 replay the same entry.
     */
    private IMediaPlayer.OnCompletionListener audioPlayCompletedEvent = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            mSeekOffsetSec = 0;
            DebugLog.log(TAG+"audioPlayCompletedEvent");
            next(true, false);
        }
    };

    /**
     * Logs only partial percentages; a report of 100 is ignored.
     */
    private IMediaPlayer.OnBufferingUpdateListener audioBufferingUpdateEvent = new IMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if(percent!=100) {
                DebugLog.log(TAG + "Buffering " + percent + "%");
            }
        }
    };

    /**
     * The flag is read when the runnable runs, not when it is posted, so an interrupt in between
     * cancels the recovery.
     */
    Runnable errorHandlingRunnable = new Runnable() {
        public void run() {
            if(mPlayNextAfterException){
                exceptionHandle();
            }
        }
    };

    /**
     * Posted by the worker thread before it sets a data source.
     */
    Runnable deactivateRunnable = new Runnable() {
        public void run() {
            updatePlayerStatus(4);
        }
    };

    /**
     * Posted from onPrepared, just before startPlayRunnable.
     */
    Runnable activateRunnable = new Runnable() {
        public void run() {
            updatePlayerStatus( 5 );
        }
    };

    /**
     * Reports status 1 first, then starts the player unless it is already running. It then seeks
     * to the pending position, capped at the duration, or to 0 when none is pending. For example,
     * a pending 90000 ms with a duration of 60000 ms seeks to 60000 ms, and a pending -1 seeks to
     * 0.
     */
    Runnable startPlayRunnable = new Runnable() {
        public void run() {
            updatePlayerStatus(1);

            if(mMediaPlayer!=null) {
                if (!mMediaPlayer.isPlaying()) {
                    try {
                        DebugLog.log(TAG+"mediaplayer: start");
                        mMediaPlayer.start();
                    } catch (Exception e) {
                        DebugLog.logE("mediaplayer: start() error");
                        DebugLog.log(e);
                        // A start failure goes straight to exceptionHandle, without checking
                        // mPlayNextAfterException.
                        exceptionHandle();
                    }
                } else {
                    DebugLog.log(TAG + "Media player is playing");
                }

                int seekPos = 0;
                if (mPlayThenSeekPos >= 0) {
                    if (mPlayThenSeekPos > getDuration()) {
                        seekPos = getDuration();
                    } else {
                        seekPos = mPlayThenSeekPos;
                    }
                }
                mPlayThenSeekPos = -1;
                mMediaPlayer.seekTo(seekPos);
            } else {
                // There is no player to start, so status 0 is reported instead.
                updatePlayerStatus(0);
                DebugLog.log(TAG+"Media player: null and do nothing");
            }
        }
    };

    /**
     * Posted by the worker thread when checkNetworkAvailable fails. It pauses any running
     * playback, reports status 3 and passes error code -1 to the error listener.
     */
    Runnable noNetworkHandlingRunnable = new Runnable() {
        public void run() {
            if(mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.pause();
            }
            updatePlayerStatus(3);
            if(mAudioPlayerErrorListener != null)
                mAudioPlayerErrorListener.onAudioError(-1, 0);
        }
    };

    /**
     * Applies the same clamping as startPlayRunnable without starting the player. For example, a
     * pending 5000 ms with a duration of 3000 ms seeks to 3000 ms.
     */
    Runnable playThenSeekRunnable = new Runnable() {
        public void run() {
            if(mMediaPlayer != null ){
                int seekPos = 0;
                if( mPlayThenSeekPos < 0 ){
                    seekPos = 0;
                } else if( mPlayThenSeekPos > getDuration() ){
                    seekPos = getDuration();
                } else{
                    seekPos = mPlayThenSeekPos;
                }
                mPlayThenSeekPos = -1;
                mMediaPlayer.seekTo(seekPos);
            }
        }
    };

    Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            // Pending runnables from the previous worker are cancelled before its reference is
            // dropped, so its delayed steps cannot act on the new track.
            if(mCurrentAudioMediaPlayerThread != null){
                removeAllCallbacks();
                mCurrentAudioMediaPlayerThread = null;
            }

            // Falls back to the first list entry when no entry is current. With an empty list and
            // no current entry, no thread is started.
            if(mCurrentAudioFile != null) {
                // play audio
                mCurrentAudioMediaPlayerThread = new AudioMediaPlayerThread(mCurrentAudioFile);
            }else if(mAudioList != null && mAudioList.size() > 0){
                // play first audio
                mCurrentAudioFile = mAudioList.get(0);
                mCurrentAudioMediaPlayerThread = new AudioMediaPlayerThread(mCurrentAudioFile);
            }
            if(mCurrentAudioMediaPlayerThread != null)
                mCurrentAudioMediaPlayerThread.start();
        }
    };

    Runnable nextRunnable = new Runnable() {
        public void run() {
            next(true);
        }
    };

    /**
     * Registers the media-button receiver and initialises the remote control singleton with this
     * context. Both Handler fields are created during construction, on the constructing thread's
     * looper.
     */
    public AudioPlayerController(Context context){
        mContext = context;
        mQmediaConnectionHelper = QmediaConnectionHelper.getSingletonObject();
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.registerMediaButtonEventReceiver(new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName()));

        RemoteControlManager.getSingletonObject().init(mContext);

        mMusicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
        mCFTM = new CacheFileTaskManager(mContext);
    }

    /**
     * This is the single place where status changes. The listener is called at once on whichever
     * thread calls this, which may be the caller, the worker or the handler thread.
     */
    private void updatePlayerStatus(int status){
        mAudioPlayerStatus = status;
        if(mAudioPlayerStatusListener != null)
            mAudioPlayerStatusListener.onPlayerStatusChanged(mAudioPlayerStatus);
    }

    /**
     * Finds the current entry by reference; if it is missing, index stays 0. Before the last entry
     * it skips on with button semantics. On the last entry it stops, clears the current entry,
     * disables further auto-advance, reports error -2 and sets status 0. For example, a failure on
     * index 2 of a three-entry list stops playback.
     */
    private void exceptionHandle(){
        DebugLog.log(TAG+"exceptionHandle()");
        int index = 0;
        for(int i = 0; i < mAudioList.size(); i++) {
            if (mCurrentAudioFile == mAudioList.get(i)) {
                index = i;
                break;
            }
        }
        if(index < (mAudioList.size()-1)) {
            next(true);
        } else{
            stopMediaPlayer();
            mCurrentAudioFile = null;
            mPlayNextAfterException = false;
            if(mAudioPlayerErrorListener != null)
                mAudioPlayerErrorListener.onAudioError(-2, 0);
            updatePlayerStatus(0);
        }
    }

    /**
     * Reports status 1 even when the player was already running.
     */
    private synchronized void playMediaPlayer(){
        if(mMediaPlayer != null) {
            if (!mMediaPlayer.isPlaying()) {
                mMediaPlayer.start();
            }
            updatePlayerStatus(1);
        }
    }

    /**
     * Reports status 2 even when the player was already paused.
     */
    private synchronized void pauseMediaPlayer(){
        if(mMediaPlayer != null ) {
            if( mMediaPlayer.isPlaying() ) {
                mMediaPlayer.pause();
            }
            updatePlayerStatus(2);
        }
    }

    /**
     * Stops and releases both players in mPlayerList, walking the list through mMediaPlayer
     * itself. It then clears the field, so the next worker builds a fresh pair. Nothing happens
     * when mMediaPlayer is already null.
     */
    private synchronized void releaseMediaPlayer(){
        int i=0;
        if(mMediaPlayer != null) {
            if(mPlayerList.size() > 0){
                for(i=0;i<mPlayerList.size();i++) {
                    mMediaPlayer = mPlayerList.get(i);
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.stop();
                    }
                    mMediaPlayer.release();
                }
            }
            mMediaPlayer = null;
            updatePlayerStatus(0);
        }
    }

    /**
     * Pauses first, and calls stop() only when the status is neither 3 nor 0. Status 3 is reported
     * even when there is no player.
     */
    private synchronized void stopMediaPlayer(){
        if( mMediaPlayer != null ) {
            try {
                if( mMediaPlayer.isPlaying() ) {
                    mMediaPlayer.pause();
                }
                if( ( mAudioPlayerStatus != 3 ) && ( mAudioPlayerStatus != 0 ) ) {
                    mMediaPlayer.stop();
                }
            }
            // stop() may throw IllegalStateException in some player states
            catch(IllegalStateException e) {
                DebugLog.log(e);
            }
        }
        updatePlayerStatus(3);
    }

    /**
     * Stops and resets the player so it can take a new data source. It then interrupts the worker,
     * which closes its stream and disables error auto-advance for the old track.
     */
    private final void interruptAudioPlayerThread(){
        if( mMediaPlayer != null ){
            stopMediaPlayer();
            mMediaPlayer.reset();
        }
        if(mCurrentAudioMediaPlayerThread != null ){
            mCurrentAudioMediaPlayerThread.interrupt();
        }
    }

    /**
     * Resumes the paused player when a worker exists and the status is 2. Otherwise it reloads the
     * current entry from mSeekOffsetSec.
     */
    private void playback(){
        if( (mCurrentAudioMediaPlayerThread != null) && (mAudioPlayerStatus == 2) ) {
            playMediaPlayer();
        } else if (mCurrentAudioFile != null ){
            playback(mCurrentAudioFile, -1, mSeekOffsetSec);
        }
    }

    /**
     * Reloads the current entry with a new offset in seconds. seek() uses this while transcoding.
     */
    private void playback(int startPositionInSec){
        if (mCurrentAudioFile != null ){
            playback(mCurrentAudioFile, -1, startPositionInSec);
        }
    }

    private void playback(QCL_AudioEntry audioEntry){
        playback(audioEntry, -1, 0);
    }

    private void playback(QCL_AudioEntry audioEntry, int startPosition){
        playback(audioEntry, startPosition, 0);
    }

    /**
     * startPosition is a seek in milliseconds applied after prepare, with -1 meaning none.
     * startPositionInSec is the offset in seconds sent with a transcoded stream.
     */
    private void playback(QCL_AudioEntry audioEntry, int startPosition, int startPositionInSec){

        if (audioEntry == null ) return;

        // For example, an offset of 30 s gives 31000. If getDuration() returns 30500, the offset
        // is dropped. It is also dropped whenever getDuration() returns 0, as happens with no
        // player outside transcode mode.
        int duration = (startPositionInSec + 1) * 1000; //duration in millis, value should be larger than startPositionInSec*1000

        try{

            if( duration >= getDuration() ) startPositionInSec = 0;

            //stop current playback audio
            if(mCurrentAudioMediaPlayerThread != null){
                // The old track must stop before the current entry changes, so its worker cannot
                // keep driving the shared player.
                interruptAudioPlayerThread();
            }
            mCurrentAudioFile = audioEntry;

            //Play audio with 100ms delay
            mAudioPlayerHandler.removeCallbacks(playRunnable);
            updatePlayerStatus(4);

            String curVideoFileExtName = "";
            if(mCurrentAudioFile != null){
                curVideoFileExtName = mCurrentAudioFile.getExtension();
            }
            // On rejection, the current entry has already changed, status 3 is set and nothing is
            // posted. mHandler then skips ahead after one second.
            if (!QMediaPlayerFactory.checkAPPSupportFormat(QMediaPlayerFactory.SUPPORT_FORMAT_TYPE_ALL, curVideoFileExtName))
            {
                mHandler.sendEmptyMessage(MESSAGE_UNSUPPORT_FORMAT);
                updatePlayerStatus(3);
                return;
            }

            // Entries that will be transcoded must also pass the narrower transcode format list.
            if (isSupportRTT(audioEntry))
            {
                if (!QMediaPlayerFactory.checkAPPSupportFormat(QMediaPlayerFactory.SUPPORT_FORMAT_TYPE_TRANSCODE, curVideoFileExtName))
                {
                    mHandler.sendEmptyMessage(MESSAGE_UNSUPPORT_FORMAT);
                    updatePlayerStatus(3);
                    return;
                }
            }

            // Stored before posting, because the worker and the prepare callbacks read these
            // fields rather than parameters.
            mPlayThenSeekPos = startPosition;
            mSeekOffsetSec = startPositionInSec;

            mAudioPlayerHandler.postDelayed(playRunnable, 100);
        }catch(Exception e){
            DebugLog.log(e);
        }
    }


    /**
     * Cancels every runnable this class posts on mAudioPlayerHandler. This includes playRunnable
     * itself, which does no harm when called from inside it.
     */
    private void removeAllCallbacks(){
        if(mAudioPlayerHandler != null) {
            mAudioPlayerHandler.removeCallbacks(playRunnable);
            mAudioPlayerHandler.removeCallbacks(errorHandlingRunnable);
            mAudioPlayerHandler.removeCallbacks(deactivateRunnable);
            mAudioPlayerHandler.removeCallbacks(activateRunnable);
            mAudioPlayerHandler.removeCallbacks(startPlayRunnable);
            mAudioPlayerHandler.removeCallbacks(noNetworkHandlingRunnable);
            mAudioPlayerHandler.removeCallbacks(playThenSeekRunnable);
        }
    }

    /**
     * Picks a random index, then nudges it by one when it lands on the current entry and the list
     * has more than one item. For example, with four entries and the current one at 3, a roll of 3
     * becomes 2; with the current one at 1, a roll of 1 becomes 2. An empty list returns 0.
     */
    private int getRandomIndex(){
        int listSize = 0;
        int ranIndex = 0;
        int curIndex = 0;
        if(mAudioList != null && mAudioList.size() > 0){
            listSize = mAudioList.size();
            ranIndex = new Random().nextInt(listSize);

            for(int curI = 0; curI < mAudioList.size(); curI++){
                if(mCurrentAudioFile == mAudioList.get(curI)){
                    curIndex = curI;
                    break;
                }
            }
            if(mAudioList.size() > 1 && ranIndex == curIndex){
                if(curIndex < (mAudioList.size()-1)){
                    ranIndex = ranIndex+1;
                } else{
                    ranIndex = ranIndex-1;
                }
            }
            DebugLog.log(TAG+"Random index: "+ranIndex);
        }
        return ranIndex;

    }

    /**
     * A negative position inserts at the front. Any other position is capped at the list length,
     * so Integer.MAX_VALUE appends: with five entries it becomes 5. The new entries are inserted
     * one after another starting at that index, so they keep their order.
     */
    private void addToPlayList(ArrayList<QCL_AudioEntry> audioEntries, int position){
        int audioListLength = 0;
        // write the audio entries to the list if the list is available
        // first expand storage for nowplaying list if needed
        int addSize = 0;
        if(position < 0){
            addSize = audioEntries.size();
            position = 0;
        } else{
            if(mAudioList != null){
                audioListLength = mAudioList.size();
                addSize = audioListLength + audioEntries.size();
            }else{
                addSize = audioEntries.size();
            }
        }
        // Only pre-sizes the backing array, and creates the list when it is null.
        ensurePlayListCapacity(addSize);
        // adjust position to nowplaying list length
        if(position > audioListLength){
            position = audioListLength;
        }
        //Insert the list after the position
        for(int i = 0; i < audioEntries.size(); i++){
            mAudioList.add(position+i, audioEntries.get(i));
        }
    }

    private void ensurePlayListCapacity(int addSize){
        if(mAudioList == null){
            mAudioList = new ArrayList<QCL_AudioEntry>();
        }
        if (addSize > mAudioList.size()) {
            mAudioList.ensureCapacity(addSize);
        }
    }

    /**
     * Forwards the code unchanged to the status listener, if one is set.
     */
    private void notifyChange(int intentId){
        if(mAudioPlayerStatusListener != null)
            mAudioPlayerStatusListener.notifyChange(intentId);
    }

    /**
     * After a deletion, the given index holds the entry that followed the removed one. An index
     * past the end wraps to the first entry. A negative index or an empty list stops playback.
     */
    private void playItem(int position){
        if(mAudioList.size()>0){
            if(position>=0){
                if( position <mAudioList.size())
                    playback(mAudioList.get(position));
                else{
                    playback(mAudioList.get(0));
                }
            }else{
                stopMediaPlayer();
            }
        }else{
            stopMediaPlayer();
        }
    }

    @Override
    public void play() {
        playback();
    }

    @Override
    public void play(QCL_AudioEntry audioEntry) {
        playback(audioEntry);
    }

    @Override
    public void play(QCL_AudioEntry audioEntry, int startPosition) {
        playback(audioEntry, startPosition);
    }

    @Override
    public void pause() {
        pauseMediaPlayer();
    }

    @Override
    public void stop() {
        stopMediaPlayer();
    }

    /**
     * Finds the current entry by reference, defaulting to index 0 when it is not found. It then
     * picks a random entry, the one before, the last one (repeat mode 2), or nothing.
     */
    public void previous(){

        int index = 0;
        for(int i = 0; i < mAudioList.size(); i++) {
            if (mCurrentAudioFile == mAudioList.get(i)) {
                index = i;
                break;
            }
        }
        if(mAudioList.size() > 0 ){
            if( index == mAudioList.size() ) {
                DebugLog.log(TAG+"cannot find correct index");
            }
        }
        DebugLog.log(TAG+"Current Audio Index: "+index);
        if(mCurrentAudioFile != null && mCurrentAudioFile.getTitle() != null){
            DebugLog.log("Current Audio File: "+mCurrentAudioFile.getTitle());
            DebugLog.log(TAG+"Audio List Size: "+mAudioList.size());
        }

        QCL_AudioEntry prevAudioFile = null;
        // Shuffle ignores repeat mode here. Without shuffle, going back from the first entry only
        // wraps in repeat mode 2. An empty list has no entry to go to either way.
        if(mCurrentShuffleStatus == 1 && mAudioList.size() > 0){
            int ranIndex = getRandomIndex();
            prevAudioFile = mAudioList.get(ranIndex);
        }else{
            //previous track
            if((index-1) >= 0){
                prevAudioFile = mAudioList.get(index-1);
            } else{
                if(mCurrentAudioLoopStatus == 2 && mAudioList.size() > 0){
                    //repeat
                    prevAudioFile = mAudioList.get(mAudioList.size()-1);
                } else{
                    // At the first entry without wrap, the running track keeps playing. Only an
                    // idle player is marked with status 3.
                    if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                        updatePlayerStatus(3);
                    }
                    return;
                }
            }
        }
        if(prevAudioFile != null) {
            DebugLog.log(TAG + "Previous Audio File: " + prevAudioFile.getFileName());
        }
        play(prevAudioFile);
    }

    /**
     * Treats the call as a button press with no end reached, so at the end of the list playback is
     * not stopped.
     */
    public void next(){
        next(false);
    }

    /**
     * Stops first, then empties the list, which also interrupts the worker and resets the player.
     * It then reports status 0, cancels pending runnables and drops the worker.
     */
    @Override
    public void reset() {
        stopMediaPlayer();
        mCurrentAudioFile = null;
        clearPlaylist();
        updatePlayerStatus(0);
        removeAllCallbacks();
        if(mCurrentAudioMediaPlayerThread != null){
            mCurrentAudioMediaPlayerThread.interrupt();
            mCurrentAudioMediaPlayerThread = null;
        }
    }

    /**
     * Clears the cache list, resets everything, and finally releases both players so the next play
     * builds new ones.
     */
    @Override
    public void release() {
        mCFTM.clearAllCacheList();
        reset();
        releaseMediaPlayer();
    }

    /**
     * Applies looping at once when a player exists. onPrepared applies it again on every new
     * track.
     */
    @Override
    public void setRepeatMode(int repeatMode) {
        mCurrentAudioLoopStatus = repeatMode;

        if(mMediaPlayer != null) {
            if (mCurrentAudioLoopStatus == 1) {
                mMediaPlayer.setLooping(true);
            } else {
                mMediaPlayer.setLooping(false);
            }
        }
    }

    @Override
    public void setShuffleMode(int shuffleMode) {
        mCurrentShuffleStatus = shuffleMode;
    }

    @Override
    public void setPlayerStatusListener(AudioPlayerStatusListener listener) {
        mAudioPlayerStatusListener = listener;
    }

    public void setErrorListener(AudioErrorListener listener){
        mAudioPlayerErrorListener = listener;
    }

    @Override
    public void setHandlerCallback(Handler handler) {

    }

    @Override
    public int getPlayerStatus() {
        return mAudioPlayerStatus;
    }

    /**
     * Has a side effect: when nothing is current, the first list entry becomes current without
     * being played.
     */
    @Override
    public QCL_AudioEntry getCurrentPlaybackFile() {
        if(mCurrentAudioFile == null && mAudioList.size() > 0){
            mCurrentAudioFile = mAudioList.get(0);
        }
        return mCurrentAudioFile;
    }

    /**
     * Interrupts the worker and resets the player even when the list is null.
     */
    @Override
    public void clearPlaylist() {
        if(mAudioList != null){
            mAudioList.clear();
            mCurrentAudioFile = null;
        }
        interruptAudioPlayerThread();
    }

    @Override
    public boolean canSeek() {
        return true;
    }

    /**
     * While transcoding, it reloads the track from the requested second, truncating the
     * milliseconds: 95500 becomes 95, and 0 is returned. Otherwise it clamps to the range from 0
     * to the duration, seeks, and returns the clamped value. It returns 0 when there is no player.
     */
    @Override
    public int seek(int startPosition) {
        if (!canSeek()) {
            return -1;
        }
        if (mIsRRT) {
            playback(startPosition / 1000);
        } else {
            if (mMediaPlayer != null) {
                if (startPosition < 0)
                    startPosition = 0;
                if (startPosition > getDuration())
                    startPosition = getDuration();
                mMediaPlayer.seekTo(startPosition);
                return startPosition;
            }
        }
        return 0;
    }

    @Override
    public int getRepeatMode() {
        return mCurrentAudioLoopStatus;
    }

    @Override
    public int getShuffleMode() {
        return mCurrentShuffleStatus;
    }

    /**
     * Action 1 inserts right after the current entry, or at the front when none is found. Action 0
     * prepends, and any other action appends. For example, with five entries and the current one
     * at index 2, new entries go in at 3; with the current one at index 4, they are appended.
     */
    @Override
    public void addPlaylistItems(ArrayList<QCL_AudioEntry> audioEntries, int action) {
        synchronized (this) {
            if(action == 1){
                if(mAudioList != null) {
                    int position = -1;
                    if (mCurrentAudioFile != null) {
                        for (int i = 0; i < mAudioList.size(); i++) {
                            if (mCurrentAudioFile == mAudioList.get(i)) {
                                position = i;
                                break;
                            }
                        }
                    }
                    // Turns -1 (not found) into 0 and a found index into the slot just after it.
                    position += 1;
                    if (position < mAudioList.size()) {
                        addToPlayList(audioEntries, position);
                    } else {
                        if (mAudioList.size() == 0) {
                            addToPlayList(audioEntries, 0);
                        } else {
                            addToPlayList(audioEntries, Integer.MAX_VALUE);
                        }
                    }
                }
            } else if(action == 0){
                addToPlayList(audioEntries, 0);
            } else{
                addToPlayList(audioEntries, Integer.MAX_VALUE);
            }

            notifyChange(65536);
            // With no current track, the first list entry becomes current and status 3 is
            // reported, but nothing starts playing.
            if(mCurrentAudioFile == null){
                mCurrentAudioFile = mAudioList.get(0);
                updatePlayerStatus(3);
            }
        }
    }

    /**
     * For each entry, removes the last matching item by reference, scanning from the end. It
     * records where the current entry was removed, so the entry that moves into that slot plays
     * next. For example, deleting B from A B C while B is current plays C.
     */
    @Override
    public void deletePlaylistItems(ArrayList<QCL_AudioEntry> audioEntries) {
        synchronized (this) {
            int removePosition = -1;
            //check if entries to be deleted are in the playlist
            if (audioEntries != null && audioEntries.size() > 0) {
                for (QCL_AudioEntry audioEntry : audioEntries) {
                    // Check the list in order to optimize the performance
                    for (int i = mAudioList.size() - 1; i >= 0; i--) {
                        if (audioEntry == mAudioList.get(i)) {
                            mAudioList.remove(i);
                            // Record the position to the item to play next
                            if (audioEntry == mCurrentAudioFile) {
                                removePosition = i;
                            }
                            break;
                        }
                    }
                }
            }

            // An emptied list also clears the current entry and stops the worker and the player.
            if(mAudioList.size() == 0){
                clearPlaylist();
            }
            // After removing the items, play the next item if it was the current item
            if (removePosition > -1) {
                playItem(removePosition);
            }
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller change the playlist
     * directly.
     */
    @Override
    public ArrayList<QCL_AudioEntry> getPlaylist() {
        if(!mPlayerStatusReady) {
            mPlayerStatusReady = true;
            if( mAudioPlayerStatusListener != null )
                mAudioPlayerStatusListener.onPlayerStatusChanged(12);
        }

        return mAudioList;
    }

    /**
     * While transcoding, the entry's play-time string is used, with an empty string counting as 0.
     * Otherwise the player is asked only while it runs or the status is 1 or 2; other states fall
     * back to the entry's string. An exception is caught only on the non-transcode path, where 0
     * is returned.
     */
    @Override
    public int getDuration() {
        if(mIsRRT){
            String duration = "0";
            if(mCurrentAudioFile != null) {
                duration = mCurrentAudioFile.getAudioPlayTime();
            }
            if(duration != null)
                return Integer.parseInt(duration.equals("") ? "0":duration);
        }else {
            try {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying() || (mAudioPlayerStatus == 2) || (mAudioPlayerStatus == 1)) {
                        return mMediaPlayer.getDuration();
                    } else {
                        String duration = "0";
                        if (mCurrentAudioFile != null) {
                            duration = mCurrentAudioFile.getAudioPlayTime();
                        }
                        if (duration != null) {
                            return Integer.parseInt(duration.equals("") ? "0" : duration);
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }
        return 0;
    }

    /**
     * Adds the transcode offset because such a stream starts at that second. For example, an
     * offset of 60 s with the player at 5000 ms gives 65000. While a transcoded track is not yet
     * running, only the offset is returned.
     */
    @Override
    public int getCurrentPosition() {
        try {
            if(mMediaPlayer != null) {
                if (mMediaPlayer.isPlaying() || (mAudioPlayerStatus == 2) || (mAudioPlayerStatus == 1)) {
                    return mMediaPlayer.getCurrentPosition() + (mSeekOffsetSec * 1000);
                } else if (mIsRRT) {
                    return mSeekOffsetSec * 1000;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return 0;
    }

    /**
     * Replaces the entry at the given index; ArrayList.set throws for an index out of range.
     */
    @Override
    public void changeAudioListData(int position, QCL_AudioEntry audioEntry) {
        if(mAudioList != null)
            mAudioList.set(position, audioEntry);
    }

    /**
     * Clamps the value to the range from 0 to the stream maximum. Flags 0 means no volume UI is
     * shown.
     */
    @Override
    public void setVolume(int volume) {
        int maxVolume = getMaxVolume();
        int setVolume = volume;
        if(setVolume >= maxVolume) {
            setVolume = maxVolume;
        }else if(setVolume < 0){
            setVolume = 0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
    }

    @Override
    public int getMaxVolume() {
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return maxVolume;
    }

    @Override
    public int getCurrentVolume() {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        return currentVolume;
    }

    @Override
    public boolean isPlaying() {
        // False when no player exists yet.
        return (mMediaPlayer!=null) && mMediaPlayer.isPlaying();
    }

    @Override
    public boolean isNowPlayinglistReady() {
        return mNowPlayingListReady;
    }

    @Override
    public boolean isPlayerStatusReady() {
        return mPlayerStatusReady;
    }

    /**
     * Makes the next getPlaylist call report status 12.
     */
    @Override
    public void initStatus() {
        mPlayerStatusReady = false;
    }

    @Override
    public void deinitStatus() {

    }

    @Override
    public void connectDevice(String adapterID, String deviceID) {

    }

    @Override
    public void disconnectDevice(String adapterID, String deviceID) {

    }

    /**
     * One worker per playback request. It resolves where the entry's audio comes from, sets that
     * as the data source on the chosen player and starts an asynchronous prepare. fs holds the
     * stream whose descriptor is given to the Android player; it is closed on interrupt or on
     * failure.
     */
    public class AudioMediaPlayerThread extends Thread {
        FileInputStream fs = null;
        private QCL_AudioEntry currentAudioFile = null;

        public AudioMediaPlayerThread(QCL_AudioEntry audioFile){
            currentAudioFile = audioFile;
            DebugLog.log("currentAudioFile in Thread: "+currentAudioFile.getFileName());
        }

        @Override
        public void run() {
            // Raises this thread to audio priority before the network and file work.
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
            play();
        }

        /**
         * Releases both players, clears the cache list and unregisters the media-button receiver.
         */
        public void destroy(){
            releaseMediaPlayer();
            mCFTM.clearAllCacheList();
            ComponentName mRemoteControlResponder = new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
            if(mAudioManager != null)
                mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        }

        /**
         * Clears the auto-advance flag first, so a pending errorHandlingRunnable from this track
         * does nothing. It then closes the stream before the normal thread interrupt.
         */
        @Override
        public void interrupt() {
            mPlayNextAfterException = false;
            DebugLog.log(TAG+"AudioMediaPlayerThread interrupt()");
            closeFS();
            super.interrupt();
        }

        private void closeFS(){
            if(fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Resolves the source in three steps: pick a URL or path by entry type and device, pick a
         * player, then pick a direct, relayed, cached or transcoded data source. prepareAsync then
         * hands control to the player's listeners.
         */
        private void play(){
            String playUrl = "";
            // Returns without touching the player when there is no entry.
            if( currentAudioFile == null || currentAudioFile.equals("") ) {
                return;
            }
            RemoteControlManager.getSingletonObject().turnOnOffHeadsetControl(true);
            DebugLog.log(TAG+"play()");
            // Error auto-advance is turned back on for each new track.
            mPlayNextAfterException = true;
            playUrl = currentAudioFile.getPath();
            // The API is fetched again on each play, so a changed server connection is picked up.
            mMusicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
            String severId = "";
            if(mMusicStationAPI != null) {
                severId = mMusicStationAPI.getServerId();
            }
            // TAS auto-remote files are played as local files without changing the entry
            boolean isLocalFile = currentAudioFile.isLocalFile();
            try {
                // Only entries that are not local and have an http path are resolved against the
                // server.
                if(!isLocalFile && playUrl.contains("http")) {
                    QCL_Server server = null;
                    if(mMusicStationAPI != null) {
                        server = mMusicStationAPI.getServer();
                    }
                    String relativeFilePath = currentAudioFile.getFilePath();
                    String realPath = currentAudioFile.getRealPath();
                    DebugLog.log("realPath = " + realPath);
                    // NAS path, taken when there is no server or the device is not TAS. With no
                    // network it posts noNetworkHandlingRunnable and stops. Otherwise it refreshes
                    // the session before building the play URL.
                    if(server == null || !QCL_BoxServerUtil.isTASDevice()) { //NAS
                        if (!mMusicStationAPI.checkNetworkAvailable(mContext, server)) {
                            mAudioPlayerHandler.post(noNetworkHandlingRunnable);
                            return;
                        }
                        mMusicStationAPI.updateSession();
                        playUrl = mMusicStationAPI.getPlayURL(currentAudioFile, false);
                    }else{//TAS device
                        // TAS auto-remote: realPath is used first, otherwise the relative path
                        // under the TAS local root. For example, "music/a.flac" becomes that root
                        // plus "/music/a.flac". An empty path leaves the URL empty.
                        if(server.isTVRemoteByAuto()) {
                            if (realPath != null && !realPath.equals("")) {
                                playUrl = QCL_BoxServerUtil.getTasLocalRealTransferPath(server, realPath, false);
                            }else if (relativeFilePath != null && !relativeFilePath.equals("")) {
                                if (!relativeFilePath.startsWith("/")) {
                                    relativeFilePath = "/" + relativeFilePath;
                                }
                                playUrl = QCL_BoxServerUtil.getTASLocalPath() + relativeFilePath;
                            } else {
                                playUrl = "";
                            }
                            isLocalFile = true;
                        }else{
                            mMusicStationAPI.updateSession();
                            playUrl = mMusicStationAPI.getPlayURL(currentAudioFile , false);
                        }
                    }

                } else {
                    // Local entries and non-http paths are built from the entry's path and file
                    // name.
                    playUrl = getFileURL(currentAudioFile);
                }
                // A newer track interrupted this thread while it was fetching the address: the
                // shared player is left to the newer thread.
                if (isInterrupted()) {
                    return;
                }

                // Status 4 is posted before the source is set.
                mAudioPlayerHandler.post(deactivateRunnable);
                boolean startHttpServer = MusicCommonResource.LOCAL_HTTP_SERVER_ON;
                // The first playback builds both players. Later tracks reset the current one so it
                // accepts a new data source.
                if(mMediaPlayer == null){
                    mPlayerList.clear();
                    mPlayerList.add(QMediaPlayerFactory.getMediaPlayer(mContext, QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID));
                    mPlayerList.add(QMediaPlayerFactory.getMediaPlayer(mContext, QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC));
                } else{
                    mMediaPlayer.reset();
                }
                String curVideoFileExtName = currentAudioFile.getExtension();

                // A PLAYBACK_PLAYER of 2 forces VLC and 1 forces the Android player. Otherwise VLC
                // is used when it supports the extension, and the Android player when it does not.
                // Each index is the factory type minus one.
                if ( MS_DefineValue.PLAYBACK_PLAYER == 2 ) {
                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC-1);
                    DebugLog.log(TAG+"Using VLC decoder");
                    mHandler.sendEmptyMessage(MESSAGE_DECODER_VLCLIB);
                } else if ( MS_DefineValue.PLAYBACK_PLAYER == 1 ) {
                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID-1);
                    DebugLog.log(TAG+"Using Media player");
                    mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);
                }else if(QMediaPlayerFactory.checkSupportFormat(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC, curVideoFileExtName)){
                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC-1);
                    DebugLog.log(TAG+"Using VLC decoder");
                    mHandler.sendEmptyMessage(MESSAGE_DECODER_VLCLIB);
                }else {
                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID-1);
                    DebugLog.log(TAG+"Using Media player");
                    mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);
                }

                // Finds the entry after the current one, by reference, so the relay server can
                // fetch it ahead. It stays null for the last entry or when the current entry is
                // not in the list.
                QCL_AudioEntry nextAudio = null;
                for(int curI = 0; curI < mAudioList.size(); curI++){
                    if(currentAudioFile == mAudioList.get(curI)){
                        if(curI+1 < mAudioList.size()){
                            nextAudio = mAudioList.get(curI+1);
                            break;
                        }
                    }
                }
                // On NAS with a following entry, the local file is relayed when the relay server
                // is on. The relay is also given the next entry's URL and cache name when that
                // entry is remote and not transcoded.
                if(isLocalFile){
                    if(nextAudio != null && QCL_BoxServerUtil.isTASDevice() == false) {//NAS
                        if(startHttpServer){
                            if (!nextAudio.isLocalFile() && !isSupportRTT(nextAudio)) {
                                String nextPlayUrl = "";
                                if (mMusicStationAPI != null) {
                                    nextPlayUrl = mMusicStationAPI.getPlayURL(nextAudio, true);
                                }
                                playUrl =  QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, nextPlayUrl, getCacheFileName(nextAudio), severId);
                            } else {
                                playUrl =  QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, severId);
                            }
                        }
                        mMediaPlayer.setDataSource(playUrl);
                    }else {//execute when local file is unsupported format or TAS
                        if (QMediaPlayerFactory.getPlayerType(mMediaPlayer) == QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {

                            File file = new QCL_File(mContext, playUrl);

                            fs = new FileInputStream(file);
                            mMediaPlayer.setDataSource(fs.getFD());
                        } else {
                            String filePath = "file://" + playUrl;
                            mMediaPlayer.setDataSource(filePath);
                        }
                    }
                    // Local sources cannot take a seconds offset in the URL, so it becomes a seek
                    // after prepare: 30 s becomes 30000 ms. It is then zeroed so
                    // getCurrentPosition does not count it twice.
                    if(mSeekOffsetSec > 0) {
                        mPlayThenSeekPos = mSeekOffsetSec * 1000;
                        mSeekOffsetSec = 0;
                    }
                    mIsRRT = false;
                }else {
                    // Two near-identical branches follow. A URL containing "&mode=dl" has that
                    // parameter replaced by the format; any other URL has the format appended.
                    if (isSupportRTT(currentAudioFile)) { //transcode
                        String playFormat = "";
                        if (playUrl.contains("&mode=dl")) // need mp3
                        {
                            boolean useMP3Decoder = false;
                            QCL_Session session = null;
                            if(mQmediaConnectionHelper != null){
                                QBW_CommandResultController cmdResultController = new QBW_CommandResultController();
                                session = mQmediaConnectionHelper.getMusicSession(cmdResultController);
                            }

                            // When both compareNASFWversion checks against the two version strings
                            // pass, mp3 is forced and decoded by the Android player.
                            if ((session != null) && (QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0)
                                    && (QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", session.getFirmwareVersion()) < 0)) {
                                useMP3Decoder = true;
                            }

                            // REALTIME_TRANSCODE_FORMAT 1 selects wav. A value of 2 selects flv,
                            // removes the mode parameter and switches to VLC. Any other value, or
                            // the forced case, selects mp3. For example, "…&mode=dl" with wav
                            // becomes "…&tt=wav".
                            if (!useMP3Decoder && (MS_DefineValue.REALTIME_TRANSCODE_FORMAT != 0)) {
                                //transcoding format: 0 is mp3, 1is wav, 2 is vlc
                                if (MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 1) {
                                    DebugLog.log(TAG + "Transcode to WAV");
                                    playFormat = "wav";
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_WAV);
                                    playUrl = playUrl.replace("&mode=dl", "&tt=" + playFormat);
                                }else if (MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 2){
                                    DebugLog.log(TAG + "Transcode to FLV");
                                    playFormat = "flv";
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_FLV);
                                    playUrl = playUrl.replace("&mode=dl", "");

                                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC-1);
                                    DebugLog.log(TAG+"Using VLC decoder");
                                    mHandler.sendEmptyMessage(MESSAGE_DECODER_VLCLIB);
                                }
                            }else { //use mp3
                                if(!useMP3Decoder){
                                    DebugLog.log(TAG + "Transcode to MP3");
                                }
                                playFormat = "mp3";
                                mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_MP3);
                                playUrl = playUrl.replace("&mode=dl", "&tt=" + playFormat);
                                if(useMP3Decoder){
                                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID-1);
                                    mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);
                                }
                            }

                            // The cache name is the hashed cache path with the format appended
                            // directly, for example the hash followed by "mp3". A finished
                            // transcode with that name is played locally.
                            String playFileName = getCacheFileName(currentAudioFile) + playFormat;
                            QCL_File file = new QCL_File(mContext, playFileName);
                            String newPlayUrl = "";
                            if ((file.isFile()) && (file.exists()) && (file.length() > 0)) {
                                if (QMediaPlayerFactory.getPlayerType(mMediaPlayer) == QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {
                                    fs = new FileInputStream(file);
                                    mMediaPlayer.setDataSource(fs.getFD());
                                } else {
                                    String filePath = "file://" + playFileName;
                                    mMediaPlayer.setDataSource(filePath);
                                }
                                // As for a local source, the seconds offset becomes a seek after
                                // prepare and is zeroed.
                                if(mSeekOffsetSec > 0) {
                                    mPlayThenSeekPos = mSeekOffsetSec * 1000;
                                    mSeekOffsetSec = 0;
                                }
                                mIsRRT = false;
                            } else {
                                // No cache yet: the stream is requested from the offset, so 45 s
                                // adds "&ss=45". It may be routed through the relay with the cache
                                // name, and mIsRRT turns on.
                                playUrl += "&ss=" + mSeekOffsetSec; //ss = seek second
                                newPlayUrl = playUrl;
                                if(startHttpServer){
                                    newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, playFileName, false, severId);
                                }
                                mMediaPlayer.setDataSource(newPlayUrl);
                                mIsRRT = true;
                            }
                            DebugLog.log(TAG + "AudioMediaPlayerThread newPlayUrl: " + newPlayUrl);
                        }else{
                            // Same choice as above for URLs without "&mode=dl", where the format
                            // parameter is appended instead of replaced.
                            boolean useMP3Decoder = false;
                            QCL_Session session = null;
                            if(mQmediaConnectionHelper != null){
                                QBW_CommandResultController cmdResultController = new QBW_CommandResultController();
                                session = mQmediaConnectionHelper.getMusicSession(cmdResultController);
                            }

                            if ((session != null) && (QCL_FirmwareParserUtil.compareNASFWversion("4.1.2", session.getFirmwareVersion()) >= 0)
                                    && (QCL_FirmwareParserUtil.compareNASFWversion("4.2.0", session.getFirmwareVersion()) < 0)) {
                                useMP3Decoder = true;
                            }

                            if (!useMP3Decoder && (MS_DefineValue.REALTIME_TRANSCODE_FORMAT != 0)) {
                                //transcoding format: 0 is mp3, 1is wav, 2 is vlc
                                if (MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 1) {
                                    DebugLog.log(TAG + "Transcode to WAV");
                                    playFormat = "wav";
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_WAV);
                                    playUrl += "&tt=" + playFormat;
                                }else if (MS_DefineValue.REALTIME_TRANSCODE_FORMAT == 2){
                                    DebugLog.log(TAG + "Transcode to FLV");
                                    playFormat = "flv";
                                    mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_FLV);
                                    playUrl += "";

                                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_VLC-1);
                                    DebugLog.log(TAG+"Using VLC decoder");
                                    mHandler.sendEmptyMessage(MESSAGE_DECODER_VLCLIB);
                                }
                            }else { //use mp3
                                if(!useMP3Decoder){
                                    DebugLog.log(TAG + "Transcode to MP3");
                                }
                                playFormat = "mp3";
                                mHandler.sendEmptyMessage(MESSAGE_TRANSCODE_TO_MP3);
                                playUrl += "&tt=" + playFormat;
                                if(useMP3Decoder){
                                    mMediaPlayer = mPlayerList.get(QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID-1);
                                    mHandler.sendEmptyMessage(MESSAGE_DECODER_ANDROIDSDK);
                                }
                            }

                            String playFileName = getCacheFileName(currentAudioFile) + playFormat;
                            QCL_File file = new QCL_File(mContext, playFileName);
                            String newPlayUrl = "";
                            if ((file.isFile()) && (file.exists()) && (file.length() > 0)) {
                                if (QMediaPlayerFactory.getPlayerType(mMediaPlayer) == QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {
                                    fs = new FileInputStream(file);
                                    mMediaPlayer.setDataSource(fs.getFD());
                                } else {
                                    String filePath = "file://" + playFileName;
                                    mMediaPlayer.setDataSource(filePath);
                                }
                                if(mSeekOffsetSec > 0) {
                                    mPlayThenSeekPos = mSeekOffsetSec * 1000;
                                    mSeekOffsetSec = 0;
                                }
                                mIsRRT = false;
                            } else {
                                playUrl += "&ss=" + mSeekOffsetSec; //ss = seek second
                                newPlayUrl = playUrl;
                                if(startHttpServer){
                                    newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, playFileName, false, severId);
                                }
                                mMediaPlayer.setDataSource(newPlayUrl);
                                mIsRRT = true;
                            }
                            DebugLog.log(TAG + "AudioMediaPlayerThread newPlayUrl: " + newPlayUrl);
                        }
                    } else {
                        // A remote track without transcoding. On NAS with a following entry, the
                        // relay gets the current URL and cache name, plus the next entry's when
                        // that entry is remote. Otherwise an existing hashed cache file is played
                        // locally, or the URL is used, relayed when the relay server is on.
                        String newPlayUrl = "";
                        if(nextAudio != null && QCL_BoxServerUtil.isTASDevice() == false){//NAS
                            if(startHttpServer){
                                if (!nextAudio.isLocalFile()) {
                                    String nextPlayUrl = "";
                                    if (mMusicStationAPI != null) {
                                        nextPlayUrl = mMusicStationAPI.getPlayURL(nextAudio, false);
                                    }
                                    newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, getCacheFileName(currentAudioFile), nextPlayUrl, getCacheFileName(nextAudio), severId);
                                } else {
                                    newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, getCacheFileName(currentAudioFile), severId);
                                }
                            } else {
                                newPlayUrl = playUrl;
                            }
                            mMediaPlayer.setDataSource(newPlayUrl);
                        }else {
                            File cacheFile = getCacheFile(currentAudioFile);
                            if(cacheFile != null && cacheFile.exists() ){
                                if (QMediaPlayerFactory.getPlayerType(mMediaPlayer) == QMediaPlayerFactory.MEDIAPLAYER_TYPE_ANDROID) {
                                    fs = new FileInputStream(cacheFile);
                                    mMediaPlayer.setDataSource(fs.getFD());
                                } else {
                                    String filePath = "file://" + cacheFile.getPath();
                                    mMediaPlayer.setDataSource(filePath);
                                }
                            }else {
                                if(startHttpServer){
                                    newPlayUrl = QmediaShareResource.getUrlFromTransferHttpServer(mContext, playUrl, getCacheFileName(currentAudioFile), severId);
                                } else {
                                    newPlayUrl = playUrl;
                                }
                                mMediaPlayer.setDataSource(newPlayUrl);
                            }
                        }
                        DebugLog.log(TAG + "AudioMediaPlayerThread MEDIAPLAYER_TYPE:"+QMediaPlayerFactory.getPlayerType(mMediaPlayer));
                        DebugLog.log(TAG+"AudioMediaPlayerThread newPlayUrl: "+newPlayUrl);
                        mIsRRT = false;
                    }
                    DebugLog.log(TAG + "AudioMediaPlayerThread playUrl: "+playUrl);
                }
                // Listeners are attached on every track because the chosen player may differ from
                // the last one. prepareAsync returns at once, and onPrepared later posts the
                // start.
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mMediaPlayer.setOnCompletionListener(audioPlayCompletedEvent);
                mMediaPlayer.setOnPreparedListener(audioPreparedEvent);
                mMediaPlayer.setOnInfoListener(audioInfoEvent);
                mMediaPlayer.setOnErrorListener(audioErrorEvent);
                mMediaPlayer.setOnBufferingUpdateListener(audioBufferingUpdateEvent);
                mMediaPlayer.prepareAsync();

                DebugLog.log(TAG+"AudioMediaPlayerThread prepareAsync: ");
            }
            catch(Exception e) {
                DebugLog.log(e);
                DebugLog.logE("AudioMediaPlayerThread Exception play audio");
                mAudioPlayerHandler.post(errorHandlingRunnable);
                closeFS();
            }
        }
        /**
         * Returns the path unchanged when it already ends with the extension, written with or
         * without its dot. Otherwise it joins path and file name with one slash: path "/music",
         * file name "a.mp3" and extension "flac" give "/music/a.mp3".
         */
        private String getFileURL(QCL_AudioEntry curAudioFile){

            String filePath = "";
            String filePathSlash = "";
            String fileName = "";
            if (curAudioFile != null){
                String extension = curAudioFile.getExtension();
                if (extension.contains(".")){
                    if (curAudioFile.getPath().endsWith(extension)){
                        filePath = curAudioFile.getPath();
                        return filePath;
                    }
                }
                else
                {
                    if (curAudioFile.getPath().endsWith("."+extension)){
                        filePath = curAudioFile.getPath();
                        return filePath;
                    }
                }
                filePath =curAudioFile.getPath();
                if(!filePath.endsWith("/")){
                    filePathSlash = "/";
                }
                fileName = curAudioFile.getFileName();

            }

            return filePath+filePathSlash+fileName;
        }

        /**
         * Builds the cache directory plus the hashed name for the entry; the file may not exist
         * yet.
         */
        private File getCacheFile(QCL_AudioEntry currentAudioFile){
            File file = null;
            String filePath = QCL_StorageHelper.getCacheDirectory(mContext).getPath();
            String playFileName = MusicCommonResource.getCahceFileNameSha256(currentAudioFile);
            file = new QCL_File(mContext, filePath, playFileName);
            return file;
        }

        /**
         * The same location as getCacheFile, returned as a string. It is used as the relay cache
         * target and as the transcode cache base name.
         */
        private String getCacheFileName(QCL_AudioEntry currentAudioFile){
            String filePath = QCL_StorageHelper.getCacheDirectory(mContext).getPath();
            String playFileName = MusicCommonResource.getCahceFileNameSha256(currentAudioFile);
            return filePath + File.separator + playFileName;
        }
    }

    /**
     * Always uses button semantics, so repeat mode 1 does not replay the same entry.
     */
    private void next(boolean endReached){
        next(endReached, true);
    }

    /**
     * Checks in this order: repeat the same entry (mode 1, only when not triggered by a button),
     * then a random entry, then the following one, then wrap to the first (mode 2). At the end
     * without wrap, completion (endReached) stops playback; a button press only marks an idle
     * player with status 3. For example, completing index 2 of three entries in mode 0 stops.
     */
    public void next(boolean endReached, boolean isClickedByButton){

        int index = 0;
        for(int i = 0; i < mAudioList.size(); i++) {
            if (mCurrentAudioFile == mAudioList.get(i)) {
                index = i;
                break;
            }
        }

        if(mAudioList.size() > 0 ){
            if( index == mAudioList.size() ) {
                DebugLog.log(TAG+"cannot find correct index");
            }
        }
        DebugLog.log(TAG+"Current Audio Index: "+index);
        if(mCurrentAudioFile != null && mCurrentAudioFile.getTitle() != null){
            DebugLog.log("Current Audio File: "+mCurrentAudioFile.getTitle());
            DebugLog.log(TAG+"Audio List Size: "+mAudioList.size());
        }
        QCL_AudioEntry nextAudioFile = null;

        // The repeat reloads the entry through play, not a seek, so a new worker prepares it
        // again.
        if((mCurrentAudioLoopStatus == 1) && (!isClickedByButton)){
            //repeat
            nextAudioFile = mAudioList.get(index);
        }else if(mCurrentShuffleStatus == 1 && mAudioList.size() > 0){
            //next random track
            int ranIndex = getRandomIndex();
            nextAudioFile = mAudioList.get(ranIndex);
        }else{
            //next track
            if((index+1) < mAudioList.size()){
                nextAudioFile = mAudioList.get(index+1);
            } else{
                if(mCurrentAudioLoopStatus == 2 && mAudioList.size() > 0){
                    //repeat
                    nextAudioFile = mAudioList.get(0);
                } else{
                    if( endReached ) {
                        stopMediaPlayer();
                        return;
                    }
                    if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                        updatePlayerStatus(3);
                    }
                    return;
                }
            }
        }
        if(nextAudioFile != null) {
            DebugLog.log(TAG + "Next Audio File: " + nextAudioFile.getFileName());
            play(nextAudioFile);
        }
    }

    /**
     * Replaces the list contents in place, notifies the listener, then plays the given entry from
     * startPosition in milliseconds. Later next and previous calls find that entry by reference,
     * so it should be one of the objects in the new list.
     */
    @Override
    public void changePlaylistAndPlay(ArrayList<QCL_AudioEntry> audioEntries, QCL_AudioEntry audioEntry, int startPosition) {
        synchronized (this) {
            if(mAudioList == null){
                mAudioList = new ArrayList<QCL_AudioEntry>();
            }
            mAudioList.clear();
            mAudioList.addAll(audioEntries);

            notifyChange(65536);
            playback(audioEntry, startPosition);
        }
    }

    /**
     * Raises the volume by one step, capped at the maximum. The adjustment call with direction 0
     * and FLAG_SHOW_UI only shows the system volume UI.
     */
    @Override
    public void volumeUp() {
        if(mAudioManager==null) return;
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if((currentVolume + 1)>maxVolume)
            currentVolume = maxVolume;
        else
            currentVolume = currentVolume + 1;

        DebugLog.log("audioVolumeUp: Max: " + maxVolume + "currentVolume: " + currentVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * Lowers the volume by one step, stopping at 0, and shows the system volume UI the same way.
     */
    @Override
    public void volumeDown() {
        if(mAudioManager==null) return;
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        if((currentVolume - 1)<0)
            currentVolume = 0;
        else
            currentVolume = currentVolume - 1;

        DebugLog.log("audioVolumeDown: Max: " + maxVolume + "currentVolume: " + currentVolume);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);

        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);
    }

    /**
     * True only for remote entries whose extension is not mp3, wav or flv (case ignored) and when
     * the preference "pref_music_rtt_on" is 1. For example, "FLAC" with the preference set gives
     * true, and "MP3" gives false.
     */
    public boolean isSupportRTT(QCL_AudioEntry entry){
        if(entry == null){
            return false;
        }
        if(entry.isLocalFile()){
            return false;
        }
        SharedPreferences shardpreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        boolean transcode = (shardpreferences.getInt("pref_music_rtt_on", 0) == 1);
        String fileName = entry.getExtension();
        if(fileName != null && (fileName.equalsIgnoreCase("mp3") || fileName.equalsIgnoreCase("wav") || fileName.equalsIgnoreCase("flv")))
            return false;

        return transcode;
    }

    /**
     * Stops the player without changing the status value.
     */
    public void resetMediaPlayer(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
        }
    }

    public int getSeekOffsetSec(){
        return mSeekOffsetSec;
    }

    public void setSeekOffsetSec(int seekOffsetSec){
        mSeekOffsetSec = seekOffsetSec;
    }

    /**
     * Reloads the current entry from the stored seconds offset, which can be set first through
     * setSeekOffsetSec.
     */
    public void playbackWithSeekOffest(){
        if (mCurrentAudioFile != null ){
            playback(mCurrentAudioFile, -1, mSeekOffsetSec);
        }
    }

    /**
     * Fetches the music station API again, the same way the constructor and each worker play do.
     */
    public void initController(){
        mMusicStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getMusicStationAPI();
    }
}
