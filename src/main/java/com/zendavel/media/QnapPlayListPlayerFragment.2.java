package com.zendavel.media;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.zendavel.media.media.MediaWrapperList;
import com.zendavel.media.vlc.VLCInstance;
import com.zendavel.playerlibrary.EventHandler;
import com.lanmetro.common.library.util.QCL_AndroidVersion;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * PlayerFragment
 */
public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {
    /**
     * These stay null if LibVLC initialisation throws in onCreateView. That is why
     * surfaceDestroyed checks mVLCMediaPlayer before using it.
     */
    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;
    private MediaWrapperList mVLCMediaList = null;
    private boolean mForceSwDecode = false;
    /**
     * Index into the six surface sizes, 0 to 5. mSizeListener cycles it and it is passed to
     * playerCb as is.
     */
    private int mCurrentSize = 0;
    /**
     * Toggled by tapping either the time or the length label, in portrait or landscape.
     */
    private boolean mDisplayRemainingTime = false;
    private boolean isMiniMode = false;

    private ViewGroup mPanelLayout;
    private ViewGroup mPanelLayoutLand;
    private View mOverlayHeader;
    private View mOverlayOption;
    private View mOverlayProgress;
    private View mOverlayHeaderLand;
    private View mOverlayOptionLand;
    private View mOverlayProgressLand;
    private TextView mTitle;
    private TextView mSysTime;
    private TextView mBattery;
    private ImageButton mPlay;
    private ImageButton mPlayLand;
    private ImageButton mPause;
    private ImageButton mPauseLand;
    private ImageButton mNext;
    private ImageButton mNextLand;
    private ImageButton mPrevious;
    private ImageButton mPreviousLand;
    private ImageButton mStop;
    private ImageButton mVolume;
    private ImageButton mVolumeLand;
    private ImageButton mProportion;
    private ImageButton mProportionLand;
    private ImageButton mSpeed;
    private ImageButton mSpeedLand;
    private ImageButton mSize;
    private ImageButton mMenu;
    private ImageButton mMenuLand;
    private ImageButton mLock;
    private ImageButton mForwardLand;
    private ImageButton mBackwardLand;
    private ImageButton mStopLand;
    private TextView mTime;
    private TextView mLength;
    private TextView mInfo;
    private TextView mTimeLand;
    private TextView mLengthLand;
    private TextView mTitleLand;
    private TextView mSysTimeLand;
    private TextView mBatteryLand;
    private TextView mInfoLand;
    private SeekBar mSeekbar;
    private TextView mCenterHint;
    private FrameLayout mSurfaceFrame;
    private SurfaceView mSurface;
    private SurfaceView mSubtitleSurface;
    private ImageButton mAudioTrack;
    private ImageButton mSubtitle;
    private ImageView mMultiZoneImage = null;
    private boolean mEnableBrightnessGesture;
    private boolean mEnableJumpButtons;
    /**
     * Longer screen side in pixels, taken regardless of the current orientation.
     */
    private int mSurfaceYDisplayRange;
    /**
     * Shorter screen side in pixels. See the worked example where both are set.
     */
    private int mSurfaceXDisplayRange;
    private AudioManager mAudioManager;
    private int mAudioMax;
    private int mScreenOrientation;
    private boolean mEndReached;

    private ViewGroup mVolumnSeekBarOverlay;
    private ImageButton mVolumnPlusBtn;
    private ViewGroup mVolumnSeekBarOverlayLand;
    private SeekBar mVolumnSeekbarLand;
    private ImageButton mVolumnPlusBtnLand;
    private SeekBar mSeekbarLand;
    private PlayerPanel panel;
    private IPlayerCallback playerCb;
    private View view;
    /**
     * Stays null when VLC initialisation fails, because onCreateView returns before it is looked
     * up.
     */
    private View expandFs;

    private View.OnTouchListener controlPanelTouch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Always returns true, so this view consumes every touch. Only ACTION_DOWN brings up
            // the overlay.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showOverlay();
            }
            return true;
        }
    };

    private final View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.next();
        }
    };

    private final View.OnClickListener mPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.previous();
        }
    };

    private final View.OnClickListener mBackwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.backward();
        }
    };

    private final View.OnClickListener mForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.forward();
        }
    };

    private final View.OnClickListener mStopListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            panel.stop();
        }
    };

    private final View.OnClickListener mVolumeSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            triggerVolumeCtrl();
        }
    };

    private final View.OnClickListener mProportionSettingListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            changeAspectRatio();
        }
    };

    // Cycles through the six surface sizes
    private final View.OnClickListener mSizeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Wraps from 5 back to 0, so repeated taps go 0,1,2,3,4,5,0.
            if (mCurrentSize < 5)
                mCurrentSize++;
            else
                mCurrentSize = 0;
            // The callback gets the new index before the surface is resized.
            if (playerCb != null)
                playerCb.onChangeDisplayAspectRatio(mCurrentSize);
            changeSurfaceSize();
            switch (mCurrentSize) {
                case 0:
                    showInfo(R.string.surface_best_fit, 1000);
                    break;
                case 1:
                    showInfo(R.string.surface_fit_vertical, 1000);
                    break;
                case 2:
                    showInfo(R.string.surface_fill, 1000);
                    break;
                case 3:
                    showInfo("16:9", 1000);
                    break;
                case 4:
                    showInfo("4:3", 1000);
                    break;
                case 5:
                    showInfo(R.string.surface_original, 1000);
                    break;
            }
            showOverlay();
        }
    };

    private final View.OnClickListener mRemainingTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // showOverlay is called so the labels pick up the toggled mode and the overlay stays
            // visible.
            mDisplayRemainingTime = !mDisplayRemainingTime;
            showOverlay();
        }
    };

    private final SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Logs the surface format and does nothing else. Each known format returns early, so
            // only one line is logged.
            if (format == PixelFormat.RGBX_8888) {
                Log.d("QNAP", "Pixel format is RGBX_8888");
                return;
            }
            if (format == PixelFormat.RGB_565) {
                Log.d("QNAP", "Pixel format is RGB_565");
                return;
            }
            if (format == ImageFormat.YV12) {
                Log.d("QNAP", "Pixel format is YV12");
                return;
            }
            Log.d("QNAP", "Pixel format is other/unknown");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The player may never have been created if initialisation failed. The callback is
            // removed before the views are detached, so no vout events reach this fragment for a
            // surface that is gone.
            if (mVLCMediaPlayer != null) {
                IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
                if (vlcVout != null) {
                    vlcVout.removeCallback(QnapPlayListPlayerFragment.this);
                    vlcVout.detachViews();
                }
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }
    };

    public void setForceSwDecode(boolean force) {
        mForceSwDecode = force;
    }
    /**
     * playerCb is set after construction and is read in onCreateView. It must be in place before
     * the fragment's view is created.
     */
    public static QnapPlayListPlayerFragment newInstance(IPlayerCallback playerCb, PlayerPanel panel, String url, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        final QnapPlayListPlayerFragment player = newInstance(panel, url, title, qualityItem, qualityIndex, multiZoneParam);
        player.playerCb = playerCb;
        return player;
    }

    /**
     * Links panel and fragment both ways. panel and playerCb are held only as fields; only the
     * Bundle entries below are kept in the fragment's arguments.
     */
    public static QnapPlayListPlayerFragment newInstance(PlayerPanel panel, String url, String title, String[] qualityItem, int qualityIndex, MultiZoneParam multiZoneParam) {
        final QnapPlayListPlayerFragment player = new QnapPlayListPlayerFragment();
        panel.setPlayListContainer(player);
        player.panel = panel;
        final Bundle bundle = new Bundle();
        bundle.putString("itemLocation", url);
        bundle.putString("itemTitle", title);
        // Every new instance starts from the beginning at position 0, with parsing enabled.
        bundle.putBoolean("dontParse", false);
        bundle.putBoolean("fromStart", true);
        bundle.putInt("itemPosition", 0);
        bundle.putSerializable("multiZoneParam", multiZoneParam);

        bundle.putStringArray("qualityItem", qualityItem);
        bundle.putInt("qualityIndex", qualityIndex);
        player.setArguments(bundle);
        return player;
    }

    public static QnapPlayListPlayerFragment newInstance(String url, String title, String[] qualityItem, int qualityIndex) {
        // Uses a fresh DefaultPlayListPlayerPanel and no multi-zone parameter.
        return newInstance(new DefaultPlayListPlayerPanel(), url, title, qualityItem, qualityIndex, null);
    }

    public static QnapPlayListPlayerFragment newInstance(String url, String title) {
        // No quality choices. The quality index defaults to 0.
        return newInstance(url, title, null, 0);
    }

    public void setTitle(String title) {
        // Changes only the stored argument. It does nothing if no arguments were set.
        Bundle bundle = getArguments();
        if (bundle != null)
            bundle.putString("itemTitle", title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        Log.i("QNAP", "onCreateView");
        // Falls back to R.layout.playlist_player when there is no callback or it returns a
        // non-positive id.
        int playerLayout = playerCb != null ? playerCb.getPlayerLayout() : 0;
        // Any layout used here must contain every view id looked up below except the two panel
        // layouts. Those are the only ones checked for null.
        if(playerLayout <= 0) playerLayout = R.layout.playlist_player;
        view = inflater.inflate(playerLayout, container, false);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        mPanelLayout = (ViewGroup) findViewById(R.id.panelLayout);
        mPanelLayoutLand = (ViewGroup) findViewById(R.id.panelLayout_land);
        if (isMiniMode) {
            changeVisibility(mPlayLand, View.INVISIBLE);
            if (mPanelLayout != null) mPanelLayout.setVisibility(View.GONE);
            if (mPanelLayoutLand != null) mPanelLayoutLand.setVisibility(View.GONE);
        }
        mOverlayHeader = findViewById(R.id.player_overlay_header);
        mOverlayOption = findViewById(R.id.option_overlay);
        mOverlayProgress = findViewById(R.id.progress_overlay);
        // Only the portrait progress overlay gets the consuming touch listener. The landscape one
        // only reacts to focus.
        mOverlayProgress.setOnTouchListener(controlPanelTouch);
        mOverlayProgress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mOverlayHeaderLand = findViewById(R.id.player_overlay_header_land);
        mOverlayOptionLand = findViewById(R.id.option_overlay_land);
        mOverlayProgressLand = findViewById(R.id.progress_overlay_land);
        mOverlayProgressLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mTitle = (TextView) findViewById(R.id.player_overlay_title);
        mSysTime = (TextView) findViewById(R.id.player_overlay_systime);
        mBattery = (TextView) findViewById(R.id.player_overlay_battery);

        mTitleLand = (TextView) findViewById(R.id.player_overlay_title_land);
        mSysTimeLand = (TextView) findViewById(R.id.player_overlay_systime_land);
        mBatteryLand = (TextView) findViewById(R.id.player_overlay_battery_land);

        mTime = (TextView) findViewById(R.id.player_overlay_time);
        mTime.setOnClickListener(mRemainingTimeListener);
        mLength = (TextView) findViewById(R.id.player_overlay_length);
        mLength.setOnClickListener(mRemainingTimeListener);
        mInfo = (TextView) findViewById(R.id.player_overlay_info);

        mTimeLand = (TextView) findViewById(R.id.player_overlay_time_land);
        mTimeLand.setOnClickListener(mRemainingTimeListener);
        mLengthLand = (TextView) findViewById(R.id.player_overlay_length_land);
        mLengthLand.setOnClickListener(mRemainingTimeListener);
        mInfoLand = (TextView) findViewById(R.id.player_overlay_info_land);

        mEnableBrightnessGesture = preferences.getBoolean("enable_brightness_gesture", true);
        // The stored preference is a numeric string and is parsed with Integer.valueOf. A
        // non-numeric value throws NumberFormatException here.
        mScreenOrientation = Integer.valueOf(preferences.getString("screen_orientation_value", "4" /*SCREEN_ORIENTATION_SENSOR*/));
        mEnableJumpButtons = preferences.getBoolean("enable_jump_buttons", true);

        mPlay = setImageButtonOnClickListener(R.id.player_overlay_play, mPlayPauseListener);
        mPlayLand = setImageButtonOnClickListener(R.id.player_overlay_play_land, mPlayPauseListener);
        mPause = setImageButtonOnClickListener(R.id.player_overlay_pause, mPlayPauseListener);
        mPauseLand = setImageButtonOnClickListener(R.id.player_overlay_pause_land, mPlayPauseListener);
        mNext = setImageButtonOnClickListener(R.id.player_overlay_next, mNextListener);
        mNextLand = setImageButtonOnClickListener(R.id.player_overlay_next_land, mNextListener);
        mPrevious = setImageButtonOnClickListener(R.id.player_overlay_previous, mPreviousListener);
        mPreviousLand = setImageButtonOnClickListener(R.id.player_overlay_previous_land, mPreviousListener);
        mStop = setImageButtonOnClickListener(R.id.player_overlay_stop, mStopListener);
        mVolume = setImageButtonOnClickListener(R.id.player_volume_setting, mVolumeSettingListener);
        mVolumeLand = setImageButtonOnClickListener(R.id.player_volume_setting_land, mVolumeSettingListener);
        mProportion = setImageButtonOnClickListener(R.id.player_proportion, mProportionSettingListener);
        mProportionLand = setImageButtonOnClickListener(R.id.player_proportion_land, mProportionSettingListener);
        mSpeed = setImageButtonOnClickListener(R.id.player_speed, mSpeedSettingListener);
        mSpeedLand = setImageButtonOnClickListener(R.id.player_speed_land, mSpeedSettingListener);
        mAudioTrack = (ImageButton) findViewById(R.id.player_overlay_audio);
        // The audio track and subtitle buttons are always hidden in this player.
        mAudioTrack.setVisibility(View.GONE);
        mSubtitle = (ImageButton) findViewById(R.id.player_overlay_subtitle);
        mSubtitle.setVisibility(View.GONE);

        mLock = (ImageButton) findViewById(R.id.lock_overlay_button);
        mLock.setOnClickListener(mLockListener);

        mSize = (ImageButton) findViewById(R.id.player_overlay_size);
        mSize.setOnClickListener(mSizeListener);

        // adv function
        initAdvSetting();
        initVolumeCtrl();
        mMenu = (ImageButton) findViewById(R.id.player_overlay_adv_function);
        mMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions(v);
            }
        });
        mMenu.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mMenuLand = (ImageButton) findViewById(R.id.player_overlay_adv_function_land);
        mMenuLand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdvancedOptions(v);
            }
        });
        mMenuLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mBackwardLand = (ImageButton) findViewById(R.id.player_overlay_backward_land);
        mBackwardLand.setOnClickListener(mBackwardListener);
        mBackwardLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mForwardLand = (ImageButton) findViewById(R.id.player_overlay_forward_land);
        mForwardLand.setOnClickListener(mForwardListener);
        mForwardLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mStopLand = (ImageButton) findViewById(R.id.player_overlay_stop_land);
        mStopLand.setOnClickListener(mStopListener);
        mStopLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mSurface = (SurfaceView) findViewById(R.id.player_surface);
        mSubtitleSurface = (SurfaceView) findViewById(R.id.subtitles_surface);
        // Places the subtitle surface above the video surface. The translucent format lets the
        // video show through around the subtitles.
        mSubtitleSurface.setZOrderMediaOverlay(true);
        mSubtitleSurface.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
        mMultiZoneImage = (ImageView) findViewById(R.id.player_overlay_multizone);
        mCenterHint = (TextView) findViewById(R.id.display_center_hint);

        mSeekbar = (SeekBar) findViewById(R.id.player_overlay_seekbar);
        mSeekbar.setOnSeekBarChangeListener(mSeekListener);
        mSeekbar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mVolumnSeekBarOverlay = (ViewGroup) findViewById(R.id.volumn_seekbar_overlay);

        mVolumnPlusBtn = setImageButtonOnClickListener(R.id.volumn_plus, mVolumnPlusListener);

        mSeekbarLand = (SeekBar) findViewById(R.id.player_overlay_seekbar_land);
        mSeekbarLand.setOnSeekBarChangeListener(mSeekListener);
        mSeekbarLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mVolumnSeekBarOverlayLand = (ViewGroup) findViewById(R.id.volumn_seekbar_overlay_land);
        mVolumnSeekbarLand = (SeekBar) findViewById(R.id.volumn_seekBar_land);
        mVolumnSeekbarLand.setOnSeekBarChangeListener(mVolumnSeekListener);
        mVolumnSeekbarLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });
        mVolumnPlusBtnLand = (ImageButton) findViewById(R.id.volumn_plus_land);
        mVolumnPlusBtnLand.setOnClickListener(mVolumnPlusListener);
        mVolumnPlusBtnLand.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showOverlay();
            }
        });

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Maximum index of the music stream, used as the upper bound for volume control.
        mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Reset on each view creation so a previous end-of-media state does not carry over.
        mEndReached = false;

        // Reset time
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE).edit();
        editor.putLong("VideoResumeTime", -1);
        // Reset subs and audio track
        editor.putString("VideoSubtitleFiles", null);
        // commit writes synchronously, so the reset values are stored before VLC is initialised
        // below.
        editor.commit();

        // Get notified of external power-saving events
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered.
        filter.addAction("org.videolan.vlc.SleepIntent");
        // The receiver-export flag overload exists only from API 33 (Tiramisu). Older versions use
        // the two-argument call.
        if (QCL_AndroidVersion.isTiramisuOrLatter())
            getActivity().registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(mReceiver, filter);

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Example: a 1080x2400 display gives Y range 1080 and X range 2400, whichever way the
        // device is held.
        mSurfaceYDisplayRange = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        mSurfaceXDisplayRange = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);

        // Initialize VLC
        try {
            // If this throws IllegalStateException, the method returns early. In that case the
            // event handler is not added, the volume stream and orientation are not set, expandFs
            // stays null and the container gets no touch listener. mVLCMediaList also stays null
            // if initializePlayer is what threw.
            mLibVLC = (LibVLC) VLCInstance.INSTANCE.init(getContext());
            initializePlayer();
            mVLCMediaList = new MediaWrapperList();
        } catch (IllegalStateException e) {
            Log.d("QNAP", "LibVLC initialisation failed");
            return view;
        }

        // Listen for player events
        EventHandler.getInstance().addHandler(eventHandler);

        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A stored value of 100 defers to getScreenOrientation(). Any other value is passed to
        // setRequestedOrientation as is.
        getActivity().setRequestedOrientation(mScreenOrientation == 100 ? getScreenOrientation() : mScreenOrientation);

        expandFs = findViewById(R.id.expandFs);
        // Touches on the container are handled by this fragment's own onTouch.
        container.setOnTouchListener(this);
        return view;
    }

    /**
     * Built when the fragment is constructed, before onCreateView registers it with EventHandler.
     */
    private final Handler eventHandler = new VideoPlayerEventHandler(this);
}
