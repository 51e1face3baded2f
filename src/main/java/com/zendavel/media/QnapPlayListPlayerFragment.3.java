package com.zendavel.media;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.media.media.MediaDatabase;
import com.zendavel.media.media.MediaWrapperList;
import com.zendavel.media.vlc.VLCInstance;
import com.zendavel.playerlibrary.EventHandler;
import com.lanmetro.debugtools.DebugLog;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaList;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.medialibrary.media.MediaWrapperImpl;

public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {


    private View view;
    private SurfaceView mSurface;
    private boolean mShowing;
    private SeekBar mSeekbar;
    private SeekBar mVolumnSeekbar;
    private ViewGroup mPanelLayout;
    private TextView mTime;
    private TextView mLength;
    private ImageButton mMenu;
    private ImageButton mLock;
    private String mLocation;
    private ImageButton mSpeed;
    private ImageButton mProportion;

    private TextView mTimeLand;
    private TextView mLengthLand;
    private SeekBar mSeekbarLand;
    private SeekBar mVolumnSeekbarLand;
    private ViewGroup mPanelLayoutLand;
    private ImageButton mSpeedLand;
    private ImageButton mProportionLand;
    private ImageButton mMenuLand;

    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;
    private boolean mSurfaceAttached = false;
    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;

    private boolean mDragging;
    private boolean mEndReached;
    private AudioManager mAudioManager;
    private TextView mInfo;
    private TextView mInfoLand;
    private volatile boolean mPlayerFragmentDestroyed = false;
    private MediaWrapperList mVLCMediaList = null;
    protected int savedIndexPosition = -1;
    private int mScreenOrientation;
    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<>(); // list of the paths of the selected subtitles
    private boolean enterOnPause = false;
    private boolean mCanSeek;
    private PlayerPanel panel;
    private IPlayerCallback playerCb;
    private Handler mFdDelayWaitingHandler = new Handler(Looper.getMainLooper());
    private boolean mWaitingForBackgroundMediaOpening = false;
    private boolean mWaitingForPreviousMediaOpening = false;
    private boolean mWaitingForPreviousMediaStopped = false;


    private ImageButton setImageButtonOnClickListener(int id, final View.OnClickListener listener) {
        // Returns null when the id is missing from the layout. Focusing any such button brings the
        // overlay up.
        ImageButton button = (ImageButton) findViewById(id);
        if (button != null) {
            if (listener != null)
                button.setOnClickListener(listener);

            button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    showOverlay();
                }
            });
        }
        return button;
    }

    private View findViewById(int id) {
        return view.findViewById(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("QNAP", "onPause");

    }

    @Override
    public void onStop() {

        super.onStop();
        Log.i("QNAP", "onStop");
        enterOnPause = true;
        // Drops pending delayed callbacks so none of them runs after the fragment has stopped.
        mFdDelayWaitingHandler.removeCallbacksAndMessages(null);
        // Time and length are captured before stopPlayer() runs. Example: length 60000 and time
        // 57000 leave 3000 < 5000, so position becomes 0. Time 30000 gives a position of 25000,
        // which rewinds by 5 s.
        long currentTime = mVLCMediaPlayer.getTime();
        long position = 0;
        int DEFAULT_REWIND_DELAY = 5000;
        if (mVLCMediaPlayer.getLength() - currentTime < (DEFAULT_REWIND_DELAY * 1L)) {
            position = 0;
        } else {
            position = currentTime - DEFAULT_REWIND_DELAY;
        }
        stopPlayer();
        mSurface.setKeepScreenOn(false);
        if (getActivity() != null && !getActivity().isFinishing()) {
            SharedPreferences preferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            long SavedTime = preferences.getLong("VideoResumeTime", -1);
            // A near-end stop yields 0. In that case an earlier positive resume time is kept
            // instead of being overwritten.
            if (position == 0 && SavedTime > 0)
                position = SavedTime;
            // A time under 5000 on a long media gives a negative position, e.g. 2000 - 5000 =
            // -3000, so nothing is stored.
            if (position >= 0 && mCanSeek) {

                // The database row is only updated when it already exists. The preference is
                // written either way.
                if (MediaDatabase.getInstance(getContext()).mediaItemExists(Uri.parse(mLocation)))
                    MediaDatabase.getInstance(getContext()).updateMedia(Uri.parse(mLocation), 2, position);
                editor.putLong("VideoResumeTime", position);
            }

            String subtitleList_serialized = null;
            if (mSubtitleSelectedFiles.size() > 0) {
                try {
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    ObjectOutputStream oos = new ObjectOutputStream(bo);
                    oos.writeObject(mSubtitleSelectedFiles);
                    subtitleList_serialized = bo.toString();
                } catch (IOException e) {
                }
            }
            // A null value (no subtitles) removes the key, which clears any list saved earlier.
            editor.putString("VideoSubtitleFiles", subtitleList_serialized);
            // commit() writes synchronously, so the values are on disk before onStop returns.
            editor.commit();

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i("QNAP", "onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("QNAP", "onDestroy");
        if (getActivity() != null) {
            try {
                getActivity().unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            EventHandler.getInstance().removeHandler(eventHandler);
            mAudioManager = null;
            if (panel != null) {
                panel.setContainer(null);
            }
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
        // Set before destroyVLC() so that canShowProgress, which reads this volatile flag, stops
        // touching the player.
        mPlayerFragmentDestroyed = true;
        destroyVLC();
    }

    /**
     * Returns true when a new load has to wait for the previous media. While a waiting flag is
     * set, only a player state of 5 clears the stopped flag and lets the caller go on. The opening
     * flag is left for onEvent to clear.
     */
    private boolean waitingForPreviousMediaStopped() {
        if (mWaitingForPreviousMediaOpening || mWaitingForPreviousMediaStopped) {
            //Verify media is stopped
            Log.i("QNAP", "!!!!! current playerState is stop, reset mWaitingForPreviousMediaStopped !!!!!");
            if (mVLCMediaPlayer.getPlayerState() == 5) {
                mWaitingForPreviousMediaStopped = false;
                return false;
            }
            return true;
        }
        if (mVLCMediaPlayer == null) {
            return false;
        }
        int playerStates = mVLCMediaPlayer.getPlayerState();
        // The background-opening flag is dropped whenever the check gets this far, whatever the
        // state turns out to be.
        if (mWaitingForBackgroundMediaOpening) {
            Log.i("QNAP", "!!!!! waiting ==> Background Opening !!!!!");
            mWaitingForBackgroundMediaOpening = false;
        }
        if (playerStates == 1) {
            Log.i("QNAP", "!!!!! waiting ==> Opening !!!!!");
            mWaitingForPreviousMediaOpening = true;
            return true;
        } else if (playerStates == 2 || playerStates == 3 || playerStates == 4) {
            Log.i("TAG", "!!!!! waiting ==> Stop !!!!!");
            mWaitingForPreviousMediaStopped = true;
            mVLCMediaPlayer.stop();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Releases the old player, restarts the shared VLC instance, and builds a new player. An
     * existing mLibVLC is reused.
     */
    public void restart() {
        if (mVLCMediaPlayer != null)
            mVLCMediaPlayer.release();

        VLCInstance.INSTANCE.restart();
        if (mLibVLC == null)
            mLibVLC = (LibVLC) VLCInstance.INSTANCE.init(getContext());
        mVLCMediaPlayer = new MediaPlayer(mLibVLC);
    }

    public void destroyVLC() {


        if (mVLCMediaPlayer != null) {
            Log.i("QNAP", "destroyVLC() PlayerState:" + mVLCMediaPlayer.getPlayerState() + " !");
            // The current media is released before the player itself.
            if (mVLCMediaPlayer.getMedia() != null)
                ((Media) mVLCMediaPlayer.getMedia()).release();

            mVLCMediaPlayer.release();

        }
        if (mVLCMediaList != null)
            mVLCMediaList.clear();

    }


    @Override
    public void onStart() {
        super.onStart();
        Log.i("QNAP", "onStart");
        enterOnPause = false;
        // The player is only initialised when no surface is attached yet. load() runs on every
        // start.
        if (!mSurfaceAttached) {
            initializePlayer();
        }
        load();

        // After 500 ms, playback is paused if the keyguard still restricts input and the player
        // state is not 4.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity != null) {
                    if (mVLCMediaPlayer != null && isPlaying() && ((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode() && mVLCMediaPlayer.getPlayerState() != 4)
                        mVLCMediaPlayer.pause();
                }
            }
        }, 500);

        addSubtitleToVLC();
    }
    @Override
    public void onResume() {
        super.onResume();
        Log.i("QNAP", "onResume");

    }
    private void addSubtitleToVLC() {
        DebugLog.log("QNAP 1223 addSubtitleTrack");

        try {
            // Subtitles are only attached up to API level 33. Every stored path is added each time
            // this runs, so a reload adds them again.
            if (mVLCMediaPlayer != null && mSubtitleSelectedFiles != null && mSubtitleSelectedFiles.size() > 0 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.TIRAMISU) {
                for (String path : mSubtitleSelectedFiles) {
                    DebugLog.log("QNAP 1223 Adding user-selected subtitle: " + path);
                    mVLCMediaPlayer.addSlave(0, path, true);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (data.getDataString() == null)
                Log.d("QNAP", "Subtitle selection dialog was cancelled");
            if (data.getData() != null) {
                String subtitlesPathString = data.getData().getPath();
                // Paths are appended without a duplicate check.
                mSubtitleSelectedFiles.add(subtitlesPathString);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reapplies the stored video size for the new screen dimensions.
        computeSurfaceSize();
        setSurfaceSize(mVideoWidth, mVideoHeight, mVideoVisibleWidth, mVideoVisibleHeight, mSarNum, mSarDen);
        if (playerCb != null) {
            if (playerCb.hasDiffLandscapeUI()) {
                // Panels are swapped only if the other one was visible, so a hidden overlay stays
                // hidden after rotation.
                if (isPortrait()) {
                    if (mPanelLayoutLand != null && mPanelLayoutLand.getVisibility() == View.VISIBLE) {
                        mPanelLayoutLand.setVisibility(View.GONE);
                        if (mPanelLayout != null) {
                            mPanelLayout.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    if (mPanelLayout != null && mPanelLayout.getVisibility() == View.VISIBLE) {
                        mPanelLayout.setVisibility(View.GONE);
                        if (mPanelLayoutLand != null) {
                            mPanelLayoutLand.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    public void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den) {
        // A zero width or height is ignored, and the previous size is kept.
        if (width * height == 0)
            return;
        // store video size
        mVideoHeight = height;
        mVideoWidth = width;
        mVideoVisibleHeight = visible_height;
        mVideoVisibleWidth = visible_width;
        mSarNum = sar_num;
        mSarDen = sar_den;
        // 3: recompute the surface size on the UI handler
        Message msg = Message.obtain(mHandler, 3);
        mHandler.sendMessage(msg);
    }

    private void lockScreen() {

        // The orientation is locked only when the screen follows the sensor. Other fixed
        // orientations are left alone.
        if (getActivity() != null && mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // Show "LOCKED" message
        showInfo(R.string.locked, 1000);
        if (mLock != null)
            mLock.setBackgroundResource(R.drawable.locked);

        if (mTime != null)
            mTime.setEnabled(false);
        if (mSeekbar != null)
            mSeekbar.setEnabled(false);

        if (mVolumnSeekbar != null)
            mVolumnSeekbar.setEnabled(false);

        if (mLength != null)
            mLength.setEnabled(false);


        if (mMenu != null)
            mMenu.setEnabled(false);


        if (mTimeLand != null)
            mTimeLand.setEnabled(false);
        if (mSeekbarLand != null)
            mSeekbarLand.setEnabled(false);

        if (mVolumnSeekbarLand != null)
            mVolumnSeekbarLand.setEnabled(false);

        if (mLengthLand != null)
            mLengthLand.setEnabled(false);

        if (mMenuLand != null)
            mMenuLand.setEnabled(false);


        updateProportionSpeedUI(false);
        hideOverlay(true);
    }

    private void updateProportionSpeedUI(boolean enable) {

        if (mProportion != null)
            mProportion.setEnabled(enable);

        if (mSpeed != null)
            mSpeed.setEnabled(enable);


        if (mProportionLand != null)
            mProportionLand.setEnabled(enable);

        if (mSpeedLand != null)
            mSpeedLand.setEnabled(enable);
    }

    private void unlockScreen() {

        if (getActivity() != null && mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // Show "UNLOCKED" message
        showInfo(R.string.unlocked, 1000);
        if (mLock != null)
            mLock.setBackgroundResource(R.drawable.lock);

        if (mTime != null)
            mTime.setEnabled(true);
        if (mSeekbar != null)
            mSeekbar.setEnabled(true);

        if (mVolumnSeekbar != null)
            mVolumnSeekbar.setEnabled(true);

        if (mLength != null)
            mLength.setEnabled(true);


        if (mMenu != null)
            mMenu.setEnabled(true);

        if (mTimeLand != null)
            mTimeLand.setEnabled(true);
        if (mSeekbarLand != null)
            mSeekbarLand.setEnabled(true);

        if (mVolumnSeekbarLand != null)
            mVolumnSeekbarLand.setEnabled(true);

        if (mLengthLand != null)
            mLengthLand.setEnabled(true);

        if (mMenuLand != null)
            mMenuLand.setEnabled(true);


        updateProportionSpeedUI(true);
        // mShowing is reset first so that showOverlay() really shows the overlay again.
        mShowing = false;
        showOverlay();
    }

    private void showInfo(String text, int duration) {
        if (isPortrait()) {
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setText(text);
        } else {
            mInfoLand.setVisibility(View.VISIBLE);
            mInfoLand.setText(text);
        }

        // 4: fade out the info view
        mHandler.removeMessages(4);
        mHandler.sendEmptyMessageDelayed(4, duration);
    }

    private void showInfo(int textid, int duration) {
        if (isPortrait()) {
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setText(textid);
        } else {
            mInfoLand.setVisibility(View.VISIBLE);
            mInfoLand.setText(textid);
        }

        mHandler.removeMessages(4);
        mHandler.sendEmptyMessageDelayed(4, duration);
    }

    /**
     * show text in the info view until it is hidden
     *
     * @param text
     */
    private void showInfo(String text) {
        if (isPortrait()) {
            mInfo.setVisibility(View.VISIBLE);
            mInfo.setText(text);
        } else {
            mInfoLand.setVisibility(View.VISIBLE);
            mInfoLand.setText(text);
        }
        // The pending fade is removed and none is scheduled, so the text stays until hideInfo() is
        // called.
        mHandler.removeMessages(4);
    }

    private void hideInfo(int duration) {
        // Earlier fade messages are not removed, so the first one to fire hides the info.
        mHandler.sendEmptyMessageDelayed(4, duration);
    }

    private void hideInfo() {
        hideInfo(0);
    }

    private void fadeOutInfo() {
        if (getActivity() == null) {
            return;
        }

        // Both views end up INVISIBLE whatever the orientation. Only a view that was visible gets
        // the fade animation.
        if (mInfo.getVisibility() == View.VISIBLE) {
            mInfo.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
        }
        mInfo.setVisibility(View.INVISIBLE);
        if (mInfoLand.getVisibility() == View.VISIBLE) {
            mInfoLand.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    android.R.anim.fade_out));
        }
        mInfoLand.setVisibility(View.INVISIBLE);


    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

        mVideoWidth = width;
        mVideoHeight = height;
        mVideoVisibleWidth = visibleWidth;
        mVideoVisibleHeight = visibleHeight;
        mSarNum = sarNum;
        mSarDen = sarDen;
        Message msg = Message.obtain(mHandler, 3);
        mHandler.sendMessage(msg);
    }

    @Override
    public void onEvent(MediaPlayer.Event event) {

        // Vout events are never forwarded. While any waiting flag is set, events are consumed here
        // and not passed to eventHandler.
        if (event.type != MediaPlayer.Event.Vout) {
            if (mWaitingForBackgroundMediaOpening) {
                // The background flag is not cleared in this branch, so every event with a state
                // other than 1 issues another stop.
                if (mVLCMediaPlayer.getPlayerState() != 1) {
                    Log.d("QNAP", "!!!!! wait to Background Opening !!!!!");
                    mVLCMediaPlayer.stop();
                }
                return;
            } else if (mWaitingForPreviousMediaOpening) {
                // The first event after the player leaves state 1 ends the wait and reloads. Later
                // events then go through normally.
                if (mVLCMediaPlayer.getPlayerState() != 1) {
                    Log.d("QNAP", "!!!!! wait to Opening !!!!!");
                    mWaitingForPreviousMediaOpening = false;
                    load();
                    addSubtitleToVLC();
                }
                return;
            } else if (mWaitingForPreviousMediaStopped) {
                Log.d("QNAP", "!!!!! wait to Stop !!!!!");
                // Only a Stopped event ends this wait. Any other event type is dropped.
                if (event.type == MediaPlayer.Event.Stopped) {
                    mWaitingForPreviousMediaStopped = false;
                    load();
                    addSubtitleToVLC();
                }
                return;
            } else if (event.type == MediaPlayer.Event.Playing) {
                // Focus is requested again on every Playing event, with no listener, so focus
                // changes are not reported back here.
                Log.d("BenTest", "audioManager.requestAudioFocus !!!!!");
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
            // eventHandler receives what = -1, with the event type under the "event" key.
            Bundle b = new Bundle();
            b.putInt("event", event.type);

            Message msg = Message.obtain();
            msg.what = -1;
            msg.setData(b);
            eventHandler.sendMessage(msg);

        }
    }



    private boolean canShowProgress() {
        try {
            if (mPlayerFragmentDestroyed)
                return false;
            // Progress shows only when the user is not dragging, the overlay is showing and the
            // player is playing. Any exception counts as false.
            return !mDragging && mShowing && mVLCMediaPlayer.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void endReached() {
        Log.i("QNAP", "endReached");


        // If the finished media has subitems, they are spliced into the list and loading is
        // deferred by 1000 ms. Otherwise playback is marked as ended.
        if (mVLCMediaList.size() > 0 && expand() == 0) {
            Log.d("QNAP", "Found a video playlist, expanding it");
            eventHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    load();
                    addSubtitleToVLC();
                }
            }, 1000);
        } else {
            mEndReached = true;
        }
    }

    /**
     * Replaces the entry at savedIndexPosition with the media's subitems. Returns 0 when it
     * expands, and -1 when there is no media or no subitems.
     */
    public int expand() {
        final Media media = (Media) mVLCMediaPlayer.getMedia();
        if (media == null)
            return -1;
        final MediaList subitems = media.subItems();
        // Only the subitem list is used after this point, so the media is released straight away.
        media.release();

        if (subitems.getCount() > 0) {
            mVLCMediaList.remove(savedIndexPosition);
            // Inserting back to front at one index keeps the original order. Subitems A, B, C are
            // inserted as C, then B, then A, which yields A, B, C.
            for (int i = subitems.getCount() - 1; i >= 0; --i) {
                Media item = (Media) subitems.getMediaAt(i);
                item.parse();
                mVLCMediaList.insert(savedIndexPosition, new MediaWrapperImpl(item));
                item.release();
            }
            subitems.release();
            return 0;
        } else {
            subitems.release();
            return -1;
        }
    }


    /**
     * Both handlers are created with the fragment itself.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);
    private final Handler mHandler = new VideoPlayerHandler(this);


}
