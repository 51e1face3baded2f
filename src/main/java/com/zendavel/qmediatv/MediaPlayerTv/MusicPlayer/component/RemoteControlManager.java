/*
 * Lazily created singleton that switches this app's handling of media-button events on or off.
 * init must run first to store the application context. turnOnOffHeadsetControl then registers or
 * unregisters MediaButtonIntentReceiver with AudioManager and enables or disables that component
 * in the package manager. It creates the AudioManager and the component name on first use.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;

import com.lanmetro.debugtools.DebugLog;

public class RemoteControlManager {
    private static RemoteControlManager mThis = null;
    private AudioManager mAudioManager = null;
    private ComponentName mRemoteControlResponder = null;
    private Context mContext = null;
    public static synchronized RemoteControlManager getSingletonObject(){
        if(mThis == null){
            mThis = new RemoteControlManager();
        }
        return mThis;
    }
    
    /*
     * init the RemoteControlManager which holds Application context. 
     * */
    public void init(Context context){
        // Stores the application context so the singleton holds no short-lived Activity or Service
        // context.
        mContext = context.getApplicationContext();
    }
    
    /*
     * turn On/Off the headset control manually. 
     * */    
    public boolean turnOnOffHeadsetControl(boolean enable){
        // Returns false without acting when init has not run.
        if(mContext == null){
            DebugLog.log("Headset control manager is not init");
            return false;
        }
        if(mAudioManager == null){
            mAudioManager =  (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        }
        if(mRemoteControlResponder == null){            
            mRemoteControlResponder = new ComponentName(mContext.getPackageName(), MediaButtonIntentReceiver.class.getName());
        }
        if(enable) {
            mAudioManager.registerMediaButtonEventReceiver(mRemoteControlResponder);
        }else{
            mAudioManager.unregisterMediaButtonEventReceiver(mRemoteControlResponder);
        }
        int decision = enable?PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the system from killing the running app when the component's enabled
        // state changes.
        mContext.getPackageManager().setComponentEnabledSetting(mRemoteControlResponder, decision, PackageManager.DONT_KILL_APP);
        return true;
    }
    
}
