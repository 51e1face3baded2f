/*
 * Wraps android.media.MediaPlayer behind IVideoPlayer, reusing one player instance for every entry
 * of a list of URI strings. A caller adds media with addMedia and binds a surface with setSurface.
 * It then calls playIndex, which resets the player, sets the data source and prepares
 * asynchronously. When preparation finishes, onPrepared sets mInitialized and starts playback.
 * That flag gates queries and controls: until it is set, duration and position read 0 and play or
 * seek do nothing. Player events reach the constructor's handler as numeric what codes, while the
 * track, subtitle and window methods answer with defaults.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;

import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;
import java.util.ArrayList;

public class NativeVideoPlayerImpl implements IVideoPlayer{
    private Context mContext = null;
    /**
     * Created with the object, so init can register listeners before any media is set; after
     * release() this instance can no longer be used.
     */
    private MediaPlayer mPlayer = new MediaPlayer();
    /**
     * Receives every event code from the listeners and from playIndex; it is dereferenced without
     * a null check.
     */
    private Handler mEventHandler = null;
    private Handler mPlayerCallbackHandler = null;
    /**
     * Set only in onPrepared; restart and release clear it.
     */
    private boolean mInitialized = false;
    /**
     * Whether the player was playing when the last seek was asked for; only then does it start
     * again once the seek completes.
     */
    private boolean mPlayingBeforeSeek = false;
    /**
     * URI strings in insertion order; duplicates are kept as separate entries.
     */
    private ArrayList<String> mMeidaList = new ArrayList<>();
    private SurfaceView mSurfaceView = null;
    public NativeVideoPlayerImpl(Context context, Handler handler){
        mContext = context;
        mEventHandler = handler;
        init();
    }
    /**
     * If surfaceView is null, the exception is caught and logged, and the callback handler is
     * still stored; only the first surface is given to the player.
     */
    public void setSurface(SurfaceView surfaceView, SurfaceView subtitleSurfaceView, Handler playerCallbackHandler){
        try {
            mSurfaceView = surfaceView;
            mPlayer.setDisplay(surfaceView.getHolder());
        }catch(Exception e){
            DebugLog.log(e.toString());
        }
        mPlayerCallbackHandler = playerCallbackHandler;
    }
    public SurfaceView getSurfaceView(){
        return mSurfaceView;
    }
    /**
     * reset puts the player back in its idle state, so a new data source must be set and prepared
     * before playing again.
     */
    public void restart(){
        mInitialized = false;
        mPlayer.reset();
    }
    public void release(){
        mInitialized = false;
        mPlayer.release();
    }
    public void play(){
        // Starting before preparation completes would put MediaPlayer into its error state, so
        // play waits for the flag.
        if(mInitialized && !mPlayer.isPlaying())
            mPlayer.start();
    }
    public void playIndex(int index){
        // For a list of 3 entries, indices 0 to 2 are accepted; index 3 or -1 is only logged.
        if(index >= 0 && index < mMeidaList.size()) {
            try {
                // setDataSource is valid only in the idle state, so the player is reset first.
                mPlayer.reset();
                mPlayer.setDataSource(mContext, Uri.parse(mMeidaList.get(index)));
                // Returns at once; playback begins later from onPrepared.
                mPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                // media error
                mEventHandler.sendEmptyMessage(266);
            } catch(IllegalStateException e){
                DebugLog.log(e.toString());
            }
        }else{
            DebugLog.log("NativeVideoPlayer playIndex" + index + " out of range " + mMeidaList.size());
        }
    }
    public void pause(){
        if(isPlaying())
            mPlayer.pause();
    }
    public void stop(){
        // MediaPlayer.stop is called only after preparation; restart then returns the player to
        // idle, so playback resumes only through playIndex.
        if (mInitialized)
            mPlayer.stop();
        restart();
    }
    public boolean destroySurface(){
        // Always false.
        return false;
    }
    public boolean isPlaying(){
        return (mInitialized && mPlayer.isPlaying());
    }
    public long getDuration(){
        if (mInitialized){
            // MediaPlayer reports milliseconds.
            return mPlayer.getDuration();
        }
        return 0;
    }
    public long getTime(){
        if (mInitialized) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }
    public void seekTo(long pos){
        if (mInitialized) {
            try {
                // Recorded before seeking so onSeekComplete knows whether to resume.
                mPlayingBeforeSeek = mPlayer.isPlaying();
                // The int cast keeps only the low 32 bits, so a pos above Integer.MAX_VALUE
                // milliseconds wraps around.
                mPlayer.seekTo((int) pos);
            }catch(Exception e){
                DebugLog.log(e.toString());
            }
        }
    }
    public void clearMediaList(){
        mMeidaList.clear();
    }
    public void addMedia(String urlStr){
        mMeidaList.add(urlStr);
    }
    public int getMediaListSize(){
        return mMeidaList.size();
    }
    /**
     * Always 0, whatever the index.
     */
    public long getMediaTime(int index){
        return 0;
    }
    /**
     * A new empty list on each call, so caller changes never reach the player.
     */
    public ArrayList<VideoEmbeddedAudioEntry> getEmbeddedAudioEntryList(){
        return new ArrayList<>();
    }
    public int getEmbeddedAudioId(){
        return 0;
    }
    public void setEmbeddedAudioId(int embeddedId){
    }
    public ArrayList<SubtitleEntry> getEmbeddedSubtitleEntryList(){
        return new ArrayList<>();
    }
    public int getEmbeddedSubtitleId(){
        return 0;
    }
    public void setEmbeddedSubtitleId(int embeddedId){
    }
    public void addSubtitle(String newSubtitle){
    }
    public void setSubtitleTimeShift(long shiftedTime){
    }
    /**
     * All defaults: codec type NONE and every count 0.
     */
    public TrackInfo checkCrtMediaSupport(){
        return new TrackInfo();
    }
    /**
     * Runs once, from the constructor, before any media is set.
     */
    private void init(){
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Set before play(), because play() checks it.
                mInitialized = true;
                play();
                // media prepared
                mEventHandler.sendEmptyMessage(260);
            }
        });

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // media ended
                mEventHandler.sendEmptyMessage(265);
            }
        });

        mPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                // The buffering percentage travels in arg1.
                Message message = new Message();
                // buffering progress
                message.what = 259;
                message.arg1 = percent;
                mEventHandler.sendMessage(message);
            }
        });

        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                DebugLog.log("Native Player onError:"+what+", extra:"+extra);
                // media error
                mEventHandler.sendEmptyMessage(266);
                // Returning false makes MediaPlayer also call the completion listener, so an error
                // is followed by the completion code.
                return false;
            }
        });

        mPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                DebugLog.log("Native Player onSeekComplete");
                // Playback goes on only when it was playing before the seek, and the player has
                // not been stopped or reset meanwhile.
                if (mInitialized && mPlayingBeforeSeek) {
                    mp.start();
                }
            }
        });

        mPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                DebugLog.log("Native Player onInfo, what:"+what+", extra:"+extra);
                // Info events are only logged and reported as unhandled.
                return false;
            }
        });
    }
    /**
     * No-op.
     */
    public void changeWindowSize(int window_width, int window_height){
    }
    public boolean waitingForPreviousMediaStopped(){
        // Always false.
        return false;
    }
}
