package com.zendavel.media;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;
import java.util.Map;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.medialibrary.Tools;

/**
 * Player fragment that drives a libVLC MediaPlayer on mSurface and mSubtitleSurface inside
 * mSurfaceFrame, and turns touches on the view into volume, brightness and seek gestures. It
 * receives video output callbacks and player events through the libVLC interfaces it implements.
 */
public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc, IVLCVout.Callback,
        IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {
    private MediaPlayer mVLCMediaPlayer = null;
    private Map<Integer, String> mSubtitleTracksList;
    private ArrayList<String> embeddedSubtitleNameList;
    private ArrayList<Integer> embeddedSubtitleIdList;

    private View mOverlayProgress;
    private ImageButton mPlay;
    private ImageButton mPause;

    private View mOverlayProgressLand;
    private ImageButton mPlayLand;
    private ImageButton mPauseLand;

    private TextView mTime;
    private TextView mTimeLand;

    private int mVideoHeight;
    private int mVideoWidth;
    private int mVideoVisibleHeight;
    private int mVideoVisibleWidth;
    private int mSarNum;
    private int mSarDen;

    private SurfaceView mSurface;
    private SurfaceView mSubtitleSurface;

    private AudioManager mAudioManager;

    private int mAudioMax;
    private boolean mEndReached;
    private IPlayerCallback playerCb;

    private int mCurrentSize = 0;
    private boolean mCanSeek;
    private boolean mIsLocked = false;
    private boolean mSeekCallback = false;
    private boolean mShowing;

    private PlayerPanel panel;
    private MultiZoneParam mMultiZoneParam;

    private TextView mCenterHint;

    // Touch actions: 0 none, 1 volume, 2 brightness, 3 seek
    private int mSurfaceYDisplayRange;

    private float mTouchY;
    private float mTouchX;
    private float mVol;
    private int mTouchAction;
    private int mTouchStartZone = 0;

    private boolean mEnableBrightnessGesture;
    private boolean mIsFirstBrightnessGesture = true;

    private boolean isMultiZoneMode = false;
    private long seekOffsetPos = 0;
    private boolean isMiniMode = false;
    private boolean isControlBarKeep = false;
    private boolean isListMode = false;

    private boolean AutoShowOverlayAfterOperation = true;

    private FrameLayout mSurfaceFrame;
    private int speedRadioSelectIdx = -1;
    private float playSpeed = 1.0f;

    /**
     * These static fields are shared by every instance of this fragment.
     */
    private static boolean isRealTimeLocalSubtitleDelay = false;
    private static long realTimeLocalSubtitleDelayTime = 0;

    private final Handler mHandler = new VideoPlayerHandler(this);

    private void encounteredError() {
        if (getActivity() == null) return;
        // When the callback shows its own error, the toast and handlePlayError are skipped.
        if (playerCb != null && playerCb.showCustomError()) {
            updaetLastErrorStatusValse(1);
            return;
        }

        String errorStr = getString(R.string.this_video_doesnt_support_playback_or_not_exist) + "\n" +
                getString(R.string.transcoding_and_playing_video_on_the_fly_requires_video_station);
        Toast.makeText(getActivity(), errorStr, Toast.LENGTH_LONG).show();
        if (playerCb != null) {
            playerCb.handlePlayError();
        }
    }

    private void handleVout(Message msg) {
        if (msg.getData().getInt("data") == 0 && !mEndReached) {
            Log.i("QNAP", "Video track lost, switching to audio");
        }
    }

    private boolean isPortrait() {
        boolean isPortrait = true;
        int orientation;
        try {
            Resources res = getResources();
            orientation = res.getConfiguration().orientation;
            // A value of 1 is Configuration.ORIENTATION_PORTRAIT. If the resources cannot be read,
            // for example when the fragment is detached, portrait is assumed.
            isPortrait = (orientation == 1);
        } catch (Exception e) {
            e.printStackTrace();
            isPortrait = true;
        }
        return isPortrait;
    }

    private void changeAspectRatio() {
        // Each call advances the aspect mode in the cycle best fit (0) -> 4:3 (4) -> 16:9 (3) ->
        // fill (2) -> best fit. Modes 1 and 5 return to best fit.
        String text;
        switch (mCurrentSize) {
            case 0: // best fit -> 4:3
                text = "4:3";
                mCurrentSize = 4;
                break;
            case 3: // 16:9 -> fill
                text = getString(R.string.str_playback_aspect_ratio_full);
                mCurrentSize = 2;
                break;
            case 4: // 4:3 -> 16:9
                text = "16:9";
                mCurrentSize = 3;
                break;
            default: // any other mode -> best fit
                text = getString(R.string.str_playback_best_aspect_ratio);
                mCurrentSize = 0;
                break;
        }

        if(playerCb != null){
            playerCb.onChangeDisplayAspectRatio(mCurrentSize);
        }

        changeSurfaceSize();

        if (text.length() > 0 && mCenterHint != null) {
            mCenterHint.setText(text);
            mCenterHint.setVisibility(View.VISIBLE);
            if (mHandler != null) {
                // Removing message 5 before posting it again keeps only one delayed message
                // queued, so repeated changes restart the 1 s timer.
                mHandler.removeMessages(5);
                Message msg = mHandler.obtainMessage(5);
                mHandler.sendMessageDelayed(msg, 1000);
            }
            showOverlay();
        }
    }

    private void hideRatioHint() {
        if (mCenterHint != null) {
            mCenterHint.setVisibility(View.GONE);
        }
    }

    private void changeSurfaceSize() {
        DebugLog.log("0710 changeSurfaceSize");
        if(getView() == null){
            return;
        }
        int sw = getView().getWidth();
        int sh = getView().getHeight();

        // sanity check
        if (sw * sh == 0) {
            Log.e("QNAP", "Invalid surface size");
            return;
        }

        if (mVLCMediaPlayer != null) {
            final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
            vlcVout.setWindowSize(sw, sh);
        }

        SurfaceView surface;
        SurfaceView subtitlesSurface;
        FrameLayout surfaceFrame;

        surface = mSurface;
        subtitlesSurface = mSubtitleSurface;
        surfaceFrame = mSurfaceFrame;

        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        // The video size is still unknown. The surface fills the view and placement is left to
        // libVLC scale and aspect settings.
        if (mVideoWidth * mVideoHeight == 0) {
            // fit screen and update once the video width and height is updated
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            surface.setLayoutParams(lp);
            subtitlesSurface.setLayoutParams(lp);

            lp = surfaceFrame.getLayoutParams();
            lp.width = sw;
            lp.height = sh;
            surfaceFrame.setLayoutParams(lp);
            surfaceFrame.requestLayout();

            changeMediaPlayerLayout(sw, sh);

            if (mEndReached) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // When the surface is still MATCH_PARENT, any aspect ratio or scale set through
        // changeMediaPlayerLayout is cleared, so it does not stack on the manual sizing below.
        if (lp.width == lp.height && lp.width == ViewGroup.LayoutParams.MATCH_PARENT) {
            mVLCMediaPlayer.setAspectRatio(null);
            mVLCMediaPlayer.setScale(0);
        }

        double dw = sw;
        double dh = sh;
        double ar;
        double vw;
        double vh = mVideoVisibleHeight;
        boolean isPortrait = isPortrait();

        // If the view dimensions disagree with the reported orientation, width and height are
        // swapped so dar matches the orientation.
        if (sw > sh && isPortrait || sw < sh && !isPortrait) {
            dw = sh;
            dh = sw;
        }

        // Equal values, including both zero, are treated as square pixels.
        if (mSarDen == mSarNum) {
            /* No indication about the density, assuming 1:1 */
            vw = mVideoVisibleWidth;
            ar = (double) mVideoVisibleWidth / mVideoVisibleHeight;
        } else {
            /* Use the specified aspect ratio */
            vw = (double) mVideoVisibleWidth * mSarNum / mSarDen;
            ar = vw / vh;
        }

        double dar = dw / dh;
        switch (mCurrentSize) {
            // Best fit keeps the whole picture. For example, a 1920x1080 display (dar 1.778) with
            // ar 1.333 gives dw = 1080 * 1.333 = 1440 and dh = 1080.
            case 0: { // best fit
                if (dar >= ar) {
                    dw = dh * ar; /* horizontal */
                } else {
                    dh =  dw/ ar; /* vertical */
                }
                break;
            }
            // Fit screen is the inverse of best fit: the picture covers the display and the
            // overflow is cropped by the frame.
            case 1: { // fit screen
                if (dar >= ar) {
                    dh =   dw/ ar; /* horizontal */
                } else {
                    dw = dh * ar; /* vertical */
                }
                break;
            }
            case 2: { // fill
                break;
            }
            case 3: { // 16:9
                ar = 16.0 / 9.0;
                if (dar < ar) {
                    dh =  dw/ ar;
                } else {
                    dw = dh * ar;
                }
                break;
            }
            case 4: { // 4:3
                ar = 4.0 / 3.0;
                if (dar < ar) {
                    dh =  dw/ ar;
                } else {
                    dw = dh * ar;
                }
                break;
            }
            case 5: { // original size
                dh = vh;
                dw = vw;
                break;
            }
        }


        // The surface is sized to the full decoded frame, which may be larger than the visible
        // area. For example, with 1920x1088 decoded, 1080 visible and dh 1080, the height is
        // ceil(1080*1088/1080) = 1088. The frame below is floored to dw x dh, so the padding is
        // cropped away.
        lp.width = (int) Math.ceil(dw * mVideoWidth / mVideoVisibleWidth);
        lp.height = (int) Math.ceil(dh * mVideoHeight / mVideoVisibleHeight);

        surface.setLayoutParams(lp);
        subtitlesSurface.setLayoutParams(lp);

        // set frame size (crop if necessary)
        lp = surfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        surface.invalidate();
        subtitlesSurface.invalidate();
    }

    private void changeMediaPlayerLayout(int displayW, int displayH) {
        DebugLog.log("0710 changeMediaPlayerLayout");
        /* Change the video placement using the MediaPlayer API */
        switch (mCurrentSize) {
            case 0: // best fit
                mVLCMediaPlayer.setAspectRatio(null);
                mVLCMediaPlayer.setScale(0);
                break;
            case 1: // fit screen
            case 2: { // fill
                IMedia.VideoTrack vtrack = mVLCMediaPlayer.getCurrentVideoTrack();
                if (vtrack == null) return;
                // LeftBottom and RightTop orientations are rotated by 90 degrees, so the track's
                // width and height are swapped before comparing them with the display.
                final boolean videoSwapped = vtrack.orientation == IMedia.VideoTrack.Orientation.LeftBottom
                            || vtrack.orientation == IMedia.VideoTrack.Orientation.RightTop;
                if (mCurrentSize == 1) {
                    int videoW = vtrack.width;
                    int videoH = vtrack.height;

                    if (videoSwapped) {
                        int swap = videoW;
                        videoW = videoH;
                        videoH = swap;
                    }
                    if (vtrack.sarNum != vtrack.sarDen)
                        videoW = videoW * vtrack.sarNum / vtrack.sarDen;

                    float sarAspectRatio = ((float) videoW) / videoH;
                    float dw = displayW;
                    float dh = displayH;
                    float scaleFactor = dw / dh;
                    float scale;

                    // The scale is taken along the axis that makes the video cover the display.
                    // For example, a 1920x1080 display with a 1440x1080 video gives 1920/1440 =
                    // 1.333, and the height overflows.
                    if (scaleFactor >= sarAspectRatio)
                        scale = dw / videoW;
                    else
                        scale = dh / videoH;

                    mVLCMediaPlayer.setScale(scale);
                    mVLCMediaPlayer.setAspectRatio(null);
                } else {
                    // Fill stretches the video by forcing the display's own ratio, for example
                    // "1920:1080", with automatic scale.
                    mVLCMediaPlayer.setScale(0);
                    mVLCMediaPlayer.setAspectRatio(!videoSwapped ? "" + displayW + ":" + displayH
                            : "" + displayH + ":" + displayW);
                }
                break;
            }
            case 3: // 16:9
                mVLCMediaPlayer.setAspectRatio("16:9");
                mVLCMediaPlayer.setScale(0);
                break;
            case 4: // 4:3
                mVLCMediaPlayer.setAspectRatio("4:3");
                mVLCMediaPlayer.setScale(0);
                break;
            case 5: // original size
                mVLCMediaPlayer.setAspectRatio(null);
                mVLCMediaPlayer.setScale(1);
                break;

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            final DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            if (mSurfaceYDisplayRange == 0)
                mSurfaceYDisplayRange = Math.min(dm.widthPixels, dm.heightPixels);

            float y_changed = event.getRawY() - mTouchY;
            float x_changed = event.getRawX() - mTouchX;
            // coef is the gradient's move to determine a neutral zone
            float coef = Math.abs(y_changed / x_changed);
            // Pixels divided by xdpi give inches, and 2.54 converts to cm. For example, 320 px at
            // xdpi 320 is 2.54 cm.
            float xgesturesize = ((x_changed / dm.xdpi) * 2.54f);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchY = event.getRawY();
                    mTouchX = event.getRawX();
                    mVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                    mTouchAction = 0;
                    // The right 4/9 of the width starts a volume gesture and the left 4/9 a
                    // brightness gesture, using integer division. On a 1080 px wide display that
                    // means x > 600 or x < 480. The middle third, or any touch while brightness
                    // gestures are off, starts no vertical gesture.
                    if (mEnableBrightnessGesture && mTouchX > (dm.widthPixels * 5 / 9)) {
                        mTouchStartZone = 1;
                    } else if (mEnableBrightnessGesture && mTouchX < (dm.widthPixels * 4 / 9)) {
                        mTouchStartZone = 2;
                    } else {
                        mTouchStartZone = 0;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move steeper than 2:1 commits to the zone chosen on touch down. After
                    // that, the action stays fixed until the finger is lifted.
                    if (coef > 2 && mTouchAction == 0) {
                        mTouchAction = mTouchStartZone;
                    }

                    // Volume (Up or Down - Right side)
                    if (mTouchAction == 1) {
                        panel.doVolumeTouch(y_changed);
                    }
                    // Brightness (Up or Down - Left side)
                    else if (mTouchAction == 2){
                        panel.doBrightnessTouch(y_changed);
                    } else if (coef < 0.5 && Math.abs(xgesturesize) > 1 && mCanSeek) {
                        // horizontal move
                        panel.doSeekTouch(coef, xgesturesize, false);
                        mTouchAction = 3;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Tap without a gesture toggles the overlay
                    if (mTouchAction == 0) {
                        if (!mShowing) {
                            showOverlay();
                        } else {
                            hideOverlay(true);
                        }
                    }

                    if (mTouchAction == 3){
                        panel.doSeekTouch(coef, xgesturesize, true);
                    }

                    mTouchStartZone = 0;
                    break;
            }

        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
        // Every event is consumed, even when handling throws.
        return true;
    }

    public void seekFromOutside(long itemTime) {
        // Values of 0 or less are ignored, so this cannot seek to the very start.
        if (itemTime > 0) {
            long totalTime = mVLCMediaPlayer.getLength();
            long currentTime = mVLCMediaPlayer.getTime();

            // In multi-zone mode the target is only stored in mMultiZoneParam and the player is
            // not moved.
            if(isMultiZoneMode){
                mMultiZoneParam.itemTime = itemTime;
            }else if (mSeekCallback) {
                long itemTimeSec = itemTime / 1000;
                playerCb.seek(itemTime);
            } else {
                mVLCMediaPlayer.setTime(itemTime);
            }

            setOverlayProgress();
            // The labels show the requested time immediately, before the player reports it.
            mTime.setText(Tools.millisToString(itemTime));
            mTimeLand.setText(Tools.millisToString(itemTime));
        }
    }

    /**
     * Seek by a horizontal drag and show the resulting offset and position.
     *
     * @param ratio     movement of horizontal drag ratio ex: -0.2
     * @param forward   movement of horizontal drag in cm ex: 0.5
     * @param commit    apply the new play position
     */
    protected void doSeekTouch(float ratio, float forward, boolean commit) {
        if (!mShowing && AutoShowOverlayAfterOperation) {
            showOverlay();
        }
        long duration = mVLCMediaPlayer.getLength();
        // seekOffsetPos is added because a seek sent through the callback is remembered here
        // rather than in the player's own time.
        long position = mVLCMediaPlayer.getTime()+seekOffsetPos;
        // The seek step grows with the fourth power of the drag distance in cm, plus a 3000 ms
        // base, and keeps the sign of the drag. For example, 4 cm gives 0.5^4 * 600000 + 3000 =
        // 40500 ms, and 8 cm gives 603000 ms. onTouch only calls this for drags over 1 cm, so the
        // smallest step is about 3146 ms.
        int dx = (int) (Math.signum(forward) * (Math.pow(forward / 8, 4) * 600000 + 3000));

        // These checks clamp the target to 0..duration, so the displayed offset never runs past
        // either end.
        if (dx > 0 && dx + position > duration)
            dx = (int) (duration - position);
        if (dx < 0 && dx + position < 0)
            dx = (int) -position;

        // The move is applied only on finger up (commit) and only when the length is known. Move
        // events just preview the offset.
        if (commit && duration > 0) {
            if (mSeekCallback) {
                // Truncating to whole seconds turns, for example, 65432 ms into 65000 ms. The same
                // value is kept as seekOffsetPos for the next position calculation.
                long dxTime = (int)((position + dx)/1000)*1000;//truncated to whole seconds
                seekOffsetPos = dxTime;
                playerCb.seek(dxTime);
            } else
                mVLCMediaPlayer.setTime(position + dx);
        }

        if (duration > 0) {
            String sign = dx >= 0 ? "+" : "";
            String display = String.format("%s%s (%s)", sign, Tools.millisToString(dx), Tools.millisToString(position+dx));
            showInfo(display, 1000);
        } else
            showInfo(R.string.unseekable_stream, 1000);
    }

    /**
     * Update the volume
     *
     * @param y_changed vertical movement of the drag
     */
    protected void doVolumeTouch(float y_changed){
        if (mTouchAction != 0 && mTouchAction != 1)
            return;

        // Upward drags (negative y) raise the volume. The delta is relative to mVol, which is read
        // on touch down, not to the last move. For example, a range of 1080, a max of 15 and a
        // -540 px drag give +7.
        int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
        // The result is clamped to 0..mAudioMax. Drags shorter than range/max pixels give delta 0
        // and change nothing.
        int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
        if (delta != 0) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
            mTouchAction = 1;
            showInfo(getString(R.string.volume) + '\u00A0' + Integer.toString(vol), 1000);
        }
    }

    private void initBrightnessTouch() {
        float brightnesstemp = 0.01f;
        try {
            // The system brightness of 0..255 is scaled to the 0..1 window range. If the setting
            // is missing, 0.01 is used.
            brightnesstemp = android.provider.Settings.System.getInt(this.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            brightnesstemp = 0.01f;
        }



        if(getActivity() != null){
            WindowManager.LayoutParams grabber = getActivity().getWindow().getAttributes();
            grabber.screenBrightness = brightnesstemp;
            getActivity().getWindow().setAttributes(grabber);
        }

        mIsFirstBrightnessGesture = false;
    }

    /**
     * handle changes of the brightness
     * @param y_changed vertical movement of the drag
     */

    protected void doBrightnessTouch(float y_changed) {
        if (mTouchAction != 0 && mTouchAction != 2)
                return;

        // The window brightness is seeded from the system value once, on the first gesture, so
        // later gestures start from the window's own value.
        if (mIsFirstBrightnessGesture) initBrightnessTouch();
        mTouchAction = 2;

        // Set delta : 0.07f is an arbitrary sensitivity
        float delta = - y_changed / mSurfaceYDisplayRange * 0.07f;
        if(getActivity() == null){
            return;
        }
        else
        {
            WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            // The value is clamped to 0.01..1, so it never reaches 0.
            lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1f);
            // Set window brightness
            getActivity().getWindow().setAttributes(lp);
            // Set notification text
            showInfo(getString(R.string.brightness) + '\u00A0' + Math.round(lp.screenBrightness * 15), 1000);
        }
    }

    public void getSpuTrackList() {
        if (mSubtitleTracksList != null && mSubtitleTracksList.size() > 0) {
            panel.setEmbeddedSubtitleInfo(embeddedSubtitleIdList, embeddedSubtitleNameList);
        }
    }

    public int getSpuTrackListCount() {
        return mVLCMediaPlayer.getSpuTracksCount();
    }
    public void setRealTimeLocalSubtitleDelayTime(long delayTimeSec) {
        realTimeLocalSubtitleDelayTime = delayTimeSec;
        isRealTimeLocalSubtitleDelay = true;
    }

    public void updateAspectRatioFromOutside(int newStatus) {
        mCurrentSize = newStatus;
        changeSurfaceSize();
    }

    public void updateRateSettingFromOutside(int rateRadioSelectIdx, float radioValue) {
        try {
            if (speedRadioSelectIdx > -1 && speedRadioSelectIdx < 9) {
                speedRadioSelectIdx = rateRadioSelectIdx;
                if (mVLCMediaPlayer != null) {
                    // The rate is read back after setRate, so playSpeed holds the value the player
                    // accepted.
                    playSpeed = mVLCMediaPlayer.getRate();
                    if (playSpeed != radioValue) {
                        mVLCMediaPlayer.setRate(radioValue);
                    }
                    playSpeed = mVLCMediaPlayer.getRate();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void triggerVolumeCtrl() {
        if (isMultiZoneMode) {
            updateVolumeCtrl();
        } else {
            // Update volume with native function
            AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // ADJUST_SAME with FLAG_SHOW_UI only shows the system volume panel and leaves the
            // level unchanged.
            audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
        }
    }

    public void seek(int delta) {
        // unseekable stream
        long length = mVLCMediaPlayer.getLength();
        // Streams with unknown length (<= 0) or that cannot seek are left untouched. The target is
        // clamped at 0 but not at the length.
        if (length <= 0 || !mCanSeek) return;

        long position = mVLCMediaPlayer.getTime();

        mVLCMediaPlayer.setTime(position + (long) delta >= 0 ? position + (long) delta : 0);
        showOverlay();
    }

    public void updateSurfaceSize() {
        changeSurfaceSize();
    }

    public void showOverlay() {
        // In mini mode the overlay is never shown through this entry point.
        if(!isMiniMode){
            showOverlay(4000);
        }
    }

    private void showOverlay(int timeout) {
        try {
            mHandler.sendEmptyMessage(2);
            if (!mShowing) {
                mShowing = true;
                // While locked, only the progress bars are shown, not the play and pause controls
                // or the action bar.
                if (!mIsLocked) {
                    changeVisibility(mPlay, View.VISIBLE);
                    changeVisibility(mPlayLand, View.VISIBLE);
                    changeVisibility(mPause, View.VISIBLE);
                    changeVisibility(mPauseLand, View.VISIBLE);
                    playerCb.hideActionBar(false);
                    dimStatusBar(false);
                }
                mOverlayProgress.setVisibility(View.VISIBLE);
                mOverlayProgressLand.setVisibility(View.VISIBLE);
            }

            if (!isMultiZoneMode) {
                // Removing message 1 and posting it again restarts the hide timer on every call.
                // With a timeout of 0, or in keep or list mode, nothing is posted, so the overlay
                // stays visible.
                mHandler.removeMessages(1);
                if (isControlBarKeep || isListMode) {
                    // keep the overlay visible
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    if (timeout != 0) {
                        mHandler.sendMessageDelayed(msg, timeout);
                    }
                }
            }
            updateOverlayPausePlay();
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }

}
