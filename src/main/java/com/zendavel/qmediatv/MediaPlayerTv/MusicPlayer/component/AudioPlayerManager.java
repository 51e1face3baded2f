/*
 * Process-wide singleton that starts and binds AudioPlayerService and forwards playback commands
 * and queries to it. initialize creates or reuses the instance and binds only when no binding is
 * held. The service reference arrives later, in AudioServiceBinder.onServiceConnected, so until
 * then most commands do nothing and getters return fallback values. Status listeners registered
 * before that moment are queued and handed to the service on connect. deInitialize, or a lost
 * connection, unbinds and stops the service and clears the shared references.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class AudioPlayerManager {
    private static final String TAG = "AudioPlayerManager - ";
    /**
     * Message code posted to the caller's handler when playbackFileList receives a null or empty
     * list.
     */
    public static final int ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY        = 26;
    
    /**
     * Shared instance, created by initialize and cleared by deInitialize, both under the class
     * lock.
     */
    private static AudioPlayerManager   sInstance                   = null;
    
    private Activity                    mActivity                   = null;
    private QCL_Server                  mServer                     = null;
    /**
     * Set only when the connection completes and cleared on teardown; while null, commands are
     * dropped and getters fall back.
     */
    private AudioPlayerService            mAudioPlayerService       = null;
    /**
     * Non-null after a successful bind; audioPlayerManager checks it to avoid binding twice, and
     * unbinding needs its wrapped context.
     */
    private AudioServiceToken             mAudioServiceToken        = null;
    /**
     * Kept so the started service can be stopped later; null once it has been stopped.
     */
    private Intent                      mAudioPlayerServiceIntent = null;
    /**
     * Connections keyed by the wrapper context they were bound with; unbinding looks them up here,
     * and an empty map marks the last binding as gone.
     */
    private HashMap<Context, AudioServiceBinder> mConnectionMap   = new HashMap<>();
    /**
     * Listeners that arrive before the service connects; being a set, the same listener registered
     * twice is queued only once.
     */
    private Set<AudioPlayerStatusListener> mPlayerStatusListener = Collections.synchronizedSet(new HashSet<AudioPlayerStatusListener>());
    
    /**
     * First call builds the instance; later calls reuse it and rebind only if the earlier binding
     * was torn down, for example by forceStopAudioService.
     */
    public static synchronized AudioPlayerManager initialize(Context context, QCL_Server server){
        if(sInstance == null){
            sInstance = new AudioPlayerManager(context, server);
        }else{
            sInstance.audioPlayerManager(context, server);
        }
        return sInstance;
    }
    
    /**
     * Tears down the service binding, then drops the instance so the next initialize builds a
     * fresh one.
     */
    public static synchronized void deInitialize(){
        if(sInstance != null){
            sInstance.release();
            sInstance = null;
        }
    }
    
    /**
     * Null before initialize and after deInitialize, so callers must check the result.
     */
    public static synchronized  AudioPlayerManager getInstance() {
        return sInstance;
    }
    
    private AudioPlayerManager(Context context, QCL_Server server){
        audioPlayerManager(context, server);
    }
    
    /**
     * Binds only when no token is held; a failed bind leaves the token null, so the next
     * initialize tries again.
     */
    private void audioPlayerManager(Context context, QCL_Server server){
        if(mAudioServiceToken == null){
            mAudioServiceToken = bindAudioPlayerService(context, null);
        }
    }
    
    /**
     * Holds the wrapper context used for binding, which is the key needed to find the connection
     * again when unbinding.
     */
    private class AudioServiceToken {
        ContextWrapper wrappedContext;
        AudioServiceToken(ContextWrapper context) {
            wrappedContext = context;
        }
    }
    
    /**
     * Starts the service first, so it keeps running apart from any binding, then binds with flag
     * 0, which does not auto-create the service. The callback is passed on to the connection; any
     * failure or exception yields null.
     */
    private AudioServiceToken bindAudioPlayerService(Context context, ServiceConnection callback){

        final ContextWrapper contextWrapper = new ContextWrapper(context);
        try {
            mAudioPlayerServiceIntent = new Intent(contextWrapper, AudioPlayerService.class);

            contextWrapper.startService(mAudioPlayerServiceIntent);

            final AudioServiceBinder binder = new AudioServiceBinder(callback);

            // Only a successful bind is recorded and gets a token; on false the map stays
            // unchanged and null is returned.
            if (contextWrapper.bindService(
                    new Intent().setClass(contextWrapper, AudioPlayerService.class), binder, 0)) {
                mConnectionMap.put(contextWrapper, binder);

                DebugLog.log(TAG + "bindToAudioPlayerService startService");
                return new AudioServiceToken(contextWrapper);
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * This and the other forwarding commands are ignored until the service has connected.
     */
    public void pause(){
        if(mAudioPlayerService != null){
            mAudioPlayerService.pause();
        }
    }
    
    public void previous(){
        if(mAudioPlayerService != null){
            mAudioPlayerService.playPrevious();
        }
    }
    
    public void next(){
        if(mAudioPlayerService != null){
            mAudioPlayerService.playNext();
        }
    }
    
    public void play(){
        if(mAudioPlayerService != null){
            mAudioPlayerService.play();
        }
    }
    
    /**
     * Reports false while no service is connected.
     */
    public boolean isPlaying(){
        if(mAudioPlayerService != null){
            return mAudioPlayerService.isPlaying();
        }
        return false;
    }

    public void resetAll(){
        if(mAudioPlayerService != null){
            mAudioPlayerService.resetAll();
        }
    }
    
    /**
     * Unbinding runs first; when it clears the token, forceStopAudioService only logs and returns,
     * otherwise it stops the service itself.
     */
    private void release(){
        unbindAudioPlayerService(mAudioServiceToken);
        forceStopAudioService();
    }
    
    /**
     * Removes this token's connection; only when no connection remains does it reset and stop the
     * service and null the service, intent and token. Exceptions are logged and not rethrown.
     */
    private void unbindAudioPlayerService(AudioServiceToken token){
        if (null == token) {
            DebugLog.logE(TAG + "Trying to unbind with null token");
            return;
        }
        final ContextWrapper contextWrapper = token.wrappedContext;
        try{
            final AudioServiceBinder binder = mConnectionMap.remove(contextWrapper);
            if (binder == null) {
                DebugLog.logE(TAG + "Trying to unbind for unknown Context");
                return;
            }
            contextWrapper.unbindService(binder);
            // The service is stopped only after the last binding is gone.
            if (mConnectionMap.isEmpty()) {
                if(mAudioPlayerServiceIntent != null){
                    mAudioPlayerService.resetAll();
                    contextWrapper.stopService(mAudioPlayerServiceIntent);
                    DebugLog.log(TAG + "unbindFromAudioPlayerService stopService");
                }
                mAudioPlayerServiceIntent = null;
                mAudioPlayerService = null;
                mAudioServiceToken = null;
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
    }
    
    /**
     * Teardown that does not wait for other bindings: it unbinds the token's connection if
     * present, empties the map, stops the service and nulls the references. Without a token it
     * does nothing.
     */
    public void forceStopAudioService(){
        if (mAudioServiceToken == null) {
            DebugLog.logE("Trying to unbind with null token");
            return;
        }
        try{
            if(mAudioPlayerServiceIntent != null && mAudioServiceToken.wrappedContext != null){
                if(mConnectionMap != null && mConnectionMap.size() > 0) {
                    AudioServiceBinder binder = mConnectionMap.remove(mAudioServiceToken.wrappedContext);
                    if (binder != null) {
                        mAudioServiceToken.wrappedContext.unbindService(binder);
                    }
                    mConnectionMap.clear();
                }
                mAudioServiceToken.wrappedContext.stopService(mAudioPlayerServiceIntent);
                mAudioPlayerServiceIntent = null;
            }
            DebugLog.log("mAudioPlayerService = null");
            mAudioPlayerService = null;
            mAudioServiceToken = null;
        }catch(Exception e){
            DebugLog.log(e);
        }
    }
    
    public void setShuffleMode(int mode){
        if(mAudioPlayerService != null){
            mAudioPlayerService.setShuffleMode(mode);
        }
    }
    
    public void setRepeatMode(int mode){
        if(mAudioPlayerService != null){
            mAudioPlayerService.setRepeatMode(mode);
        }
    }

    /**
     * Before connection the listener is queued and handed over in onServiceConnected, so an early
     * registration is not lost.
     */
    public void setOnPlayerStatusChangeListener(AudioPlayerStatusListener listener){
        if(mAudioPlayerService != null){
            mAudioPlayerService.setOnPlayerStatusChangeListener(listener);
        }else{
            mPlayerStatusListener.add(listener);
        }
    }

    /**
     * Unlike status listeners, a handler passed before connection is not queued, so call this once
     * the service is up.
     */
    public void setHandlerCallback(Handler HdlerCbk){
        if(mAudioPlayerService != null){
            mAudioPlayerService.setHandlerCallback(HdlerCbk);
        }
    }

    public void setRemoteControlable(boolean isRemoteControlable){
        if(mAudioPlayerService != null){
            mAudioPlayerService.setRemoteControlable(isRemoteControlable);
        }
    }

    /**
     * Before connection this does not touch the pending set, so a queued listener is still
     * registered when the service connects.
     */
    public void removePlayerStatusChangeListener(AudioPlayerStatusListener listener){
        if(mAudioPlayerService != null){
            mAudioPlayerService.removePlayerStatusChangeListener(listener);
        }
    }

    /**
     * A null or empty list only posts ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY, if a handler is
     * given. Otherwise the list is copied, so later edits to the caller's list do not change what
     * is passed on. The activity is used only for the toast.
     */
    public void playbackFileList(final Activity activity, final ArrayList<QCL_AudioEntry> listFile, final int startPosition, final Handler resultHandler, final boolean showToast){
        if(listFile == null || listFile.size() == 0){
            if(resultHandler != null) {
                resultHandler.sendEmptyMessage(ACTION_RESULT_ERROR_SELECTION_FILE_EMPTY);//empty file
            }
            return;
        }
        if(showToast) {
            QCL_HelperUtil.toastMessage(activity, activity.getResources().getString(R.string.playing_now), Toast.LENGTH_SHORT);
        }
        final ArrayList<QCL_AudioEntry> audioPlayList = new ArrayList<>();
        audioPlayList.addAll(listFile);
        playbackFileList(audioPlayList, startPosition);
    }

    /**
     * Picks the start entry: an in-range startPosition selects that entry, anything else selects
     * the first. For example, -1 or 5 on a 3-item list both start at index 0. The pos argument is
     * always 0. Nothing happens without a service.
     */
    private void playbackFileList(final ArrayList<QCL_AudioEntry> fileList, final int startPosition){
        if(mAudioPlayerService != null){
            if(fileList.size() > 0) {
                QCL_AudioEntry file;
                if(startPosition > -1 && startPosition < fileList.size()) {
                    file = fileList.get(startPosition);
                }else{
                    file = fileList.get(0);
                }
                mAudioPlayerService.changePlaylistAndPlay(fileList, file, 0);
            }else{
                mAudioPlayerService.clearPlaylist();
            }
        }
    }

    /**
     * Ignored when the file is null or no service is connected.
     */
    public void playbackFileFromNowPlayingList(QCL_AudioEntry file, final Handler resultHandler){
        if(file != null && mAudioPlayerService != null){
            mAudioPlayerService.playFile(file);
        }
    }
    
    public void seek(int position){
        if(mAudioPlayerService != null){
            mAudioPlayerService.seek(position);
        }
    }
    
    /**
     * This getter and the ones below log and swallow service exceptions and return a fallback:
     * null, -1, PLAYER_STATUS_NONE, SHUFFLE_OFF, LOOP_NONE or 0.
     */
    public ArrayList<QCL_AudioEntry> getNowPlayingList(){
        try{
            if(mAudioPlayerService != null){
                return mAudioPlayerService.getQueue();
            }            
        }catch(Exception e){
            DebugLog.log(e);
        }
        return null;
    }
    
    public int getCurrentAudioIndex(){
        try{
            if(mAudioPlayerService != null){
                return mAudioPlayerService.getCurrentAudioIndex();
            } 
        }catch(Exception e){
            DebugLog.log(e);
        }
        return -1;
    }
    
    public int getPlayerStatus(){
        try{
            if(mAudioPlayerService != null){
                return mAudioPlayerService.getCurrentPlayerStatus();
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
        return MusicPlayerInterface.PLAYER_STATUS_NONE;
    }
    
    public QCL_AudioEntry getCurrentPlaybackFile(){
        try{
            if(mAudioPlayerService != null){
                return mAudioPlayerService.getCurrentFile();
            }  
        }catch(Exception e){
            DebugLog.log(e);
        }
        return null;
    }
    

    public int getShuffleMode(){
        try{
            if(mAudioPlayerService != null){
                return mAudioPlayerService.getShuffleMode();
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
        return MusicPlayerInterface.SHUFFLE_OFF;
    }
    
    public int getRepeatMode(){
        try{
            if(mAudioPlayerService != null){
                return mAudioPlayerService.getRepeatMode();
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
        return MusicPlayerInterface.LOOP_NONE;
    }

    public int getDuration(){
        try{
            if(mAudioPlayerService != null){
                return mAudioPlayerService.getDuration();
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
        return 0;
    }
    
    public int getCurrentPosition(){
        try{
            if(mAudioPlayerService != null){
                return mAudioPlayerService.getCurrentPosition();
            }
        }catch(Exception e){
            DebugLog.log(e);
        }
        return 0;
    }
    
    /**
     * False until the service has connected and reports its queue ready.
     */
    public boolean isNowPlayinglistReady(){
        if(mAudioPlayerService != null){
            return mAudioPlayerService.isNowPlayinglistReady();
        }
        return false;
    }
    
    /**
     * Defaults to true without a service, unlike isPlaying and isNowPlayinglistReady, which
     * default to false.
     */
    public boolean canSeek(){
        if(mAudioPlayerService != null){
            return mAudioPlayerService.canSeek();
        }
        return true;
    }

    /**
     * Connection callback that stores the service, flushes the queued listeners and then forwards
     * to the optional caller callback.
     */
    private class AudioServiceBinder implements ServiceConnection {
        ServiceConnection callback;
        AudioServiceBinder(ServiceConnection callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast needs the IBinder to be an AudioPlayerService.ServiceBinder; any other
            // binder throws ClassCastException here.
            mAudioPlayerService = ((AudioPlayerService.ServiceBinder) service).getService();

            if(mPlayerStatusListener.size() > 0){
                for(AudioPlayerStatusListener listener : mPlayerStatusListener){
                    mAudioPlayerService.setOnPlayerStatusChangeListener(listener);
                }
                // Cleared after the flush, so a later reconnect does not register the same
                // listeners again.
                mPlayerStatusListener.clear();
            }

            if (callback != null) {
                callback.onServiceConnected(className, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if (callback != null) {
                callback.onServiceDisconnected(className);
            }
            release();
        }

    }
}
