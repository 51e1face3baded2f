/*
 * Wraps a libVLC MediaPlayer behind IVideoPlayer. Construction gets the shared LibVLC from
 * VLCInstance and creates the player. addMedia fills a MediaWrapperList that playIndex hands to
 * VlcMediaPlayerImpl, and setSurface attaches the video and subtitle views. All player events pass
 * through one listener that checks three waiting flags: waitingForPreviousMediaStopped sets those
 * flags and stops a busy player, and the listener clears them and sends message 1 to the callback
 * handler. While no flag is set, the listener forwards each event type to the event handler.
 * checkCrtMediaSupport checks the current media's tracks with MediaFormatUtil and reports an
 * unsupported video or audio codec.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.component;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;

import com.zendavel.media.media.MediaWrapperList;
import com.zendavel.media.util.MediaFormatUtil;
import com.zendavel.media.vlc.VLCInstance;
import com.zendavel.media.vlc.VLCOptions;
import com.zendavel.playerlibrary.VlcMediaPlayerImpl;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEmbeddedAudioEntry;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.medialibrary.media.MediaWrapperImpl;

public class VlcVideoPlayerImpl implements IVideoPlayer {

    /**
     * Values compared with MediaPlayer.getPlayerState(); of these, only OPENING, BUFFERING,
     * PLAYING, PAUSED and STOPPED are read in this class.
     */
    private static final int VLC_STATE_NOTHING_SPECIAL = 0;
    private static final int VLC_STATE_OPENING = 1;
    private static final int VLC_STATE_BUFFERING = 2;
    private static final int VLC_STATE_PLAYING = 3;
    private static final int VLC_STATE_PAUSED = 4;
    private static final int VLC_STATE_STOPPED = 5;
    private static final int VLC_STATE_ENDED = 6;
    private static final int VLC_STATE_ERROR = 7;


    private Context mContext = null;
    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;
    private MediaWrapperList mVLCMediaList = null;
    /**
     * Set in setSurface; the layout listener and the waiting branches of the event listener send
     * their empty messages to it.
     */
    private Handler mPlayerCallbackHandler = null;
    /**
     * Receives the type of each event that arrives while no waiting flag is set, except type 274,
     * which is dropped.
     */
    private Handler mEventHandler = null;
    private SurfaceView mSurfaceView = null;
    /**
     * Checked first in the event listener; while it is set, each event seen outside the opening
     * state stops the player. waitingForPreviousMediaStopped clears it.
     */
    private boolean mWaitingForBackgroundMediaOpening = false;
    /**
     * Set when a new load arrives during opening; the listener clears it at the first event seen
     * after the player has left the opening state.
     */
    private boolean mWaitingForPreviousMediaOpening = false;
    /**
     * Set when a new load stops a buffering, playing or paused player; the listener clears it on
     * event type 262.
     */
    private boolean mWaitingForPreviousMediaStopped = false;

    /**
     * Runs init, so the LibVLC, the player, an empty media list and the event listener exist
     * before any other call; no surface is attached yet.
     */
    public VlcVideoPlayerImpl(Context context, Handler eventHandler) {
        mContext = context;
        mEventHandler = eventHandler;
        init();
    }

    @Override
    public void setSurface(SurfaceView videoSurface, SurfaceView subtitleSurface, Handler playerCallbackHandler) {
        IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        mPlayerCallbackHandler = playerCallbackHandler;
        mSurfaceView = videoSurface;

        if (vlcVout != null) {
            vlcVout.detachViews();
            vlcVout.setVideoView(videoSurface);
            vlcVout.setSubtitlesView(subtitleSurface);
            vlcVout.attachViews(this.mOnNewVideoLayoutListener);
        }
    }

    @Override
    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    @Override
    public boolean destroySurface() {
        if (mVLCMediaPlayer == null)
            return false;
        final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        if (vlcVout != null) {
            vlcVout.detachViews();
            return true;
        }
        return false;
    }

    @Override
    public void restart() {
        if (mVLCMediaPlayer != null)
            mVLCMediaPlayer.release();
        VLCInstance.INSTANCE.restart();
        mLibVLC = (LibVLC) VLCInstance.INSTANCE.init(mContext);
        mVLCMediaPlayer = new MediaPlayer(mLibVLC);
        mVLCMediaPlayer.setEventListener(mEventListener);

    }

    @Override
    public void release() {
        if (mVLCMediaPlayer != null)
            mVLCMediaPlayer.release();
        mVLCMediaPlayer = null;
        mLibVLC = null;
        mVLCMediaList.clear();
    }

    @Override
    public void play() {
        mVLCMediaPlayer.play();
    }

    @Override
    public void playIndex(int mediaIndex) {
        // The index counts addMedia calls since the last clearMediaList; VlcMediaPlayerImpl does
        // the loading with this class's LibVLC, player and list.
        VlcMediaPlayerImpl.playIndex(mContext, mLibVLC, mVLCMediaPlayer, mVLCMediaList, mediaIndex);
    }

    @Override
    public void pause() {
        mVLCMediaPlayer.pause();
    }

    @Override
    public void stop() {
        mVLCMediaPlayer.stop();
    }

    @Override
    public long getDuration() {
        return mVLCMediaPlayer.getLength();
    }

    @Override
    public long getTime() {
        // Returns 0 after release, once mLibVLC has been cleared.
        if(null == mLibVLC){
            return 0;
        }
        return mVLCMediaPlayer.getTime();
    }

    @Override
    public boolean isPlaying() {
        if(mVLCMediaPlayer == null){
            return false;
        }
        return mVLCMediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long millisecond) {
        // The position is in milliseconds, the same unit getTime returns.
        mVLCMediaPlayer.setTime(millisecond);
    }

    @Override
    public void clearMediaList() {
        mVLCMediaList.clear();
    }

    @Override
    public void addMedia(String path) {
        // Each call appends one entry and duplicates are kept, so the same path added twice takes
        // two indices.
        final MediaWrapperImpl mw = new MediaWrapperImpl(Uri.parse(path));
        mw.setType(0); // video
        mw.addFlags(1); // video media
        // Disable hardware decoding unless it is enabled in the options
        if(!VLCOptions.getHareWareAccelerated()){
            mw.addFlags(2);
        }
        mVLCMediaList.add(mw);
    }

    @Override
    public int getMediaListSize() {
        return mVLCMediaList.size();
    }

    @Override
    public long getMediaTime(int mediaIndex) {
        // Out-of-range indices report 0.
        if(mediaIndex >= 0 && mediaIndex < mVLCMediaList.size()) {
            // The time stored on the wrapper itself, not the player's live position.
            return mVLCMediaList.getMedia(mediaIndex).getTime();
        }
        return 0;
    }

    @Override
    public void setEmbeddedAudioId(int audioId) {
        // Ids come from getEmbeddedAudioEntryList, which copies the libVLC track ids unchanged.
        mVLCMediaPlayer.setAudioTrack(audioId);
    }

    @Override
    public int getEmbeddedAudioId(){
        return mVLCMediaPlayer.getAudioTrack();
    }

    @Override
    public void setEmbeddedSubtitleId(int subtitleId) {
        // Ids are the libVLC spu track ids listed by getEmbeddedSubtitleEntryList.
        mVLCMediaPlayer.setSpuTrack(subtitleId);
    }

    @Override
    public int getEmbeddedSubtitleId() {
        return mVLCMediaPlayer.getSpuTrack();
    }

    @Override
    public ArrayList<VideoEmbeddedAudioEntry> getEmbeddedAudioEntryList() {
        ArrayList<VideoEmbeddedAudioEntry> result = new ArrayList<>();
        // A null or empty array from libVLC yields an empty list, never null.
        MediaPlayer.TrackDescription[] tracks = mVLCMediaPlayer.getAudioTracks();
        if (tracks != null && tracks.length > 0){
            for(int i = 0; i < tracks.length; i++){
                result.add(new VideoEmbeddedAudioEntry(tracks[i].id, tracks[i].name));
            }
        }
        return result;
    }

    @Override
    public ArrayList<SubtitleEntry> getEmbeddedSubtitleEntryList() {
        ArrayList<SubtitleEntry> result = new ArrayList<>();
        MediaPlayer.TrackDescription[] tracks = mVLCMediaPlayer.getSpuTracks();
        if (tracks != null && tracks.length > 0){
                for(int i = 0; i < tracks.length; i++){
                    if(!tracks[i].name.endsWith("[QNAPsubtitleTmp]")){ //skip temporary subtitle tracks added by the app
                        // Each kept entry carries the track name, the constant 6 and the libVLC
                        // id, which is the id setEmbeddedSubtitleId accepts.
                        result.add(new SubtitleEntry(tracks[i].name,6, tracks[i].id));
                    }
                }
        }

        return result;
    }

    @Override
    public void addSubtitle(String path) {
        // The final true asks libVLC to select the added subtitle once it is loaded.
        mVLCMediaPlayer.addSlave(0, path, true); // 0: subtitle slave
    }

    @Override
    public void setSubtitleTimeShift(long millisecond) {
        mVLCMediaPlayer.setSpuDelay(millisecond);
    }

    @Override
    public void changeWindowSize(int widthInPixels, int heightInPixels) {
        // Clearing the aspect ratio and setting scale 0 lets libVLC fit the video to the window
        // size set next.
        mVLCMediaPlayer.setAspectRatio(null);
        mVLCMediaPlayer.setScale(0);
        mVLCMediaPlayer.getVLCVout().setWindowSize(widthInPixels,heightInPixels);
    }

    /**
     * Reuses an existing LibVLC or player when present, but always replaces the media list; only
     * the constructor calls it.
     */
    private void init(){

        if(mLibVLC == null){
            mLibVLC = (LibVLC) VLCInstance.INSTANCE.init(mContext);
        }

    if(mVLCMediaPlayer == null) {
        mVLCMediaPlayer = new MediaPlayer(mLibVLC);
    }

        mVLCMediaList = new MediaWrapperList();
        // Registering here sends every player event through mEventListener.
        mVLCMediaPlayer.setEventListener(mEventListener);
    }

    /**
     * The reported sizes are ignored; the handler only learns that the layout changed.
     */
    private IVLCVout.OnNewVideoLayoutListener mOnNewVideoLayoutListener = new IVLCVout.OnNewVideoLayoutListener() {
        @Override
        public void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
            // notify the player that the video layout changed
            mPlayerCallbackHandler.sendEmptyMessage(3);
        }
    };

    private MediaPlayer.EventListener mEventListener= new MediaPlayer.EventListener() {
        @Override
        public void onEvent(MediaPlayer.Event event) {
            // Type 274 is dropped before any flag is checked, so it neither ends a wait nor
            // reaches mEventHandler.
            if(event.type == 274){
                return;
            }

            // The flags are checked in this order and only the first set one is handled; events
            // that arrive during any wait never reach mEventHandler.
            if(mWaitingForBackgroundMediaOpening) {
                // The flag stays set after stopping, so the player is stopped again on each later
                // event until waitingForPreviousMediaStopped clears it.
                if (mVLCMediaPlayer.getPlayerState() != VLC_STATE_OPENING) {
                    DebugLog.log("!!!!! wait to Background Opening !!!!!");
                    mVLCMediaPlayer.stop();
                }
            }else if(mWaitingForPreviousMediaOpening){
                if(mVLCMediaPlayer.getPlayerState() != VLC_STATE_OPENING){
                    DebugLog.log("!!!!! wait to Opening !!!!!");
                    mWaitingForPreviousMediaOpening = false;
                    // Message 1 is the same signal sent when a stop wait ends; after it, events go
                    // back to mEventHandler.
                    mPlayerCallbackHandler.sendEmptyMessage(1);
                }
            } else if(mWaitingForPreviousMediaStopped){
                DebugLog.log("!!!!! wait to Stop !!!!!");
                // Only event type 262 ends this wait; other events are logged and discarded.
                if(event.type == 262) {
                    mWaitingForPreviousMediaStopped = false;
                    mPlayerCallbackHandler.sendEmptyMessage(1);
                }
            } else{
                // On event type 260, audio focus for the music stream is requested before the
                // event is forwarded.
                if(event.type == 260){
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
                    Log.d("BenTest", "audioManager.requestAudioFocus !!!!!");
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                }
                mEventHandler.sendEmptyMessage(event.type);
            }
        }
    };

    @Override
    public boolean waitingForPreviousMediaStopped(){
        boolean isWaitingMediaStop = false;
        if(mWaitingForPreviousMediaOpening || mWaitingForPreviousMediaStopped) {
            DebugLog.log("!!!!! current playerState is stop, reset mWaitingForPreviousMediaStopped !!!!!");
            // An earlier wait whose player has already reached the stopped state is dropped, and
            // the load may go ahead.
            if(mVLCMediaPlayer.getPlayerState() == VLC_STATE_STOPPED){
                this.mWaitingForPreviousMediaStopped = false;
                return false;
            }
            // Otherwise the earlier wait is still pending, so the result is true even when the
            // current state matches no branch below.
            isWaitingMediaStop = true;
        }
        if(mVLCMediaPlayer == null){
            return false;
        }
        int currentState = mVLCMediaPlayer.getPlayerState();
        if (mWaitingForBackgroundMediaOpening){
            DebugLog.log("!!!!! waiting ==> Background Opening !!!!!");
            // A new load always cancels a background opening wait.
            this.mWaitingForBackgroundMediaOpening = false;
        }
        if(currentState == VLC_STATE_OPENING){
            DebugLog.log("!!!!! waiting ==> Opening !!!!!");
            this.mWaitingForPreviousMediaOpening = true;
            isWaitingMediaStop = true;
        }else if(currentState == VLC_STATE_BUFFERING
                || currentState == VLC_STATE_PLAYING
                || currentState == VLC_STATE_PAUSED){
            DebugLog.log("!!!!! waiting ==> Stop !!!!!");
            mWaitingForPreviousMediaStopped = true;
            // Stopping here produces the event the listener waits for before it sends message 1.
            mVLCMediaPlayer.stop();
            isWaitingMediaStop = true;
        }
        if (isWaitingMediaStop) {
            DebugLog.log("load() blocked ,WaitingForPreviousMediaOpening:" + mWaitingForPreviousMediaOpening + " WaitingForPreviousMediaStopped:" + mWaitingForPreviousMediaStopped);
        }
        return isWaitingMediaStop;
    }

    @Override
    public TrackInfo checkCrtMediaSupport(){
        TrackInfo result = new TrackInfo();
        Media crtMedia = (Media)mVLCMediaPlayer.getMedia();
        if(crtMedia == null)
            return result;

        int trackInfoCount = crtMedia.getTrackCount();
        if (trackInfoCount == 0 )
            return result;

        // An id of -1 is treated below as matching every audio track.
        int audioTrackID = getEmbeddedAudioId();
        DebugLog.log("VLCVideo getEmbeddedAudioId: "+audioTrackID);
        result.setCurrnetAudioTrackId(audioTrackID);
        result.setAllTracksCount(crtMedia.getTrackCount());
        DebugLog.log("VLCVideo -----crtMedia.getTrackCount()"+crtMedia.getTrackCount());
        boolean hasMatchingAudioTrack = false;
        for (int i = 0; i < crtMedia.getTrackCount(); ++i) {
            try{
                // If reading one track throws, the stack trace is printed and the loop moves on to
                // the next track.
                IMedia.Track track = crtMedia.getTrack(i);
                if(track == null)
                    continue;

                DebugLog.log("VLCVideo ----- Current MediaTrack info"+i+"-----");
                DebugLog.log("VLCVideo type: "+track.type);
                DebugLog.log("VLCVideo Codec: "+track.codec);
                if(track.type == 1){ // video track
                    result.increaseVideoTrackCount();
                    // An empty codec string counts as unsupported.
                    if (TextUtils.isEmpty(track.codec) || !MediaFormatUtil.VerifyVideoFormatSupport(track.codec)) {
                            result.setUnsupportCodeType(UnsupportedCodec.VIDEO);
                            return result;
                    }
                }
                if(track.type == 0){ // audio track
                    result.increaseAudioTrackCount();
                    if (TextUtils.isEmpty(track.codec) || !MediaFormatUtil.VerifyAudioFormatSupport(track.codec)){
                        // Any unsupported audio track sets this flag, even one that is not
                        // selected; the final check after the loop reads it.
                        result.setHasAC3DTS(true);
                        if(audioTrackID == track.id){ //Only check selected audio
                            DebugLog.log("VLCVideo error audio format : "+track.codec);
                            result.setUnsupportCodeType(UnsupportedCodec.AUDIO);
                            return  result;
                        }
                    }
                    if(audioTrackID == track.id || audioTrackID == -1){
                        hasMatchingAudioTrack = true;
                    }
                }

                DebugLog.log("VLCVideo originalCodec: "+track.originalCodec);
                DebugLog.log("VLCVideo id: "+track.id);
                DebugLog.log("VLCVideo level): "+track.level);
                DebugLog.log("VLCVideo bitrate: "+track.bitrate);
                DebugLog.log("VLCVideo language: "+track.language);
                DebugLog.log("VLCVideo description: "+track.description);
                DebugLog.log("VLCVideo ----- End MediaTrack info : "+i+"-----");
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        // Audio fails when an unsupported track exists and either no track matches the selected id
        // or it is the only audio track. A video with no audio track at all plays without sound.
        // For example, two audio tracks with one unsupported and the selected id matching the
        // other pass this check.
        if( result.isHasAC3DTS() && (!hasMatchingAudioTrack || result.getAudioTrackCount() == 1) ){
            DebugLog.log("VLCVideo error audio format for audioTracks id is wrong and audio track has AC3/DTS");
            result.setUnsupportCodeType(UnsupportedCodec.AUDIO);
            return result;
        }

        if(result.getVideoTrackCount() == 0){ //a missing video track is only logged, not treated as error
            DebugLog.log("VLCVideo no video track parsed yet (not treated as error)");
        }

        return result;
    }
}
