package com.zendavel.media;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.media.media.MediaDatabase;
import com.zendavel.media.media.MediaWrapperList;
import com.zendavel.media.vlc.VLCOptions;
import com.zendavel.playerlibrary.VlcMediaPlayerImpl;
import com.lanmetro.common.library.sdcard.QCL_Uri;
import com.lanmetro.debugtools.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.AndroidUtil;
import org.videolan.medialibrary.interfaces.media.MediaWrapper;
import org.videolan.medialibrary.media.MediaWrapperImpl;

public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc,
        IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {
    private MultiZoneParam mMultiZoneParam;

    private IPlayerCallback playerCb;

    private PlayerPanel panel;

    private SeekBar mSeekbar;
    private TextView mTitle;
    private ImageButton mMenu;

    private SeekBar mSeekbarLand;
    private TextView mTitleLand;
    private ImageButton mMenuLand;

    private SurfaceView mSurface;
    private SurfaceView mSubtitleSurface;
    private String mLocation;
    private boolean mEndReached;
    private boolean mCanSeek;

    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;
    private MediaWrapperList mVLCMediaList = null;
    private boolean mForceSwDecode = false;

    private boolean mLockSeek = false;
    private boolean showNextPervious = true;
    protected int savedIndexPosition = -1;
    private ImageButton mSubtitle;

    private int mLastAudioTrack = -1;
    private int mLastSpuTrack = -2;
    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();

    private boolean isMultiZoneMode = false;
    private ImageView mMultiZoneImage = null;

    private String[] mQualityItem;
    private int mLastQualitySelectedItem;
    private int mQualityIndex;

    private FileDescriptor mFd;
    private boolean enableSubtitle = true;
    private boolean isStreamingFile = false;

    private boolean isContentUrl = false;
    private boolean isMultiZoneImgFullScreen = true;
    private AlertDialog volumeDialog;
    private View mVolumeCtrl;
    private ImageView mVolumeImg;
    private SeekBar mVolumnSeekbar;
    private AlertDialog advDialog;
    private View popupView;
    private View mPopQuality;
    private TextView mPopQualityText;
    private View mPopSubtitle;
    private View mPopAudioLang;
    private TextView mPopSubtitleText;
    private TextView mPopAudioLangText;
    private View mPopCharacterSet;
    private TextView mPopCharacterSetText;
    private long mReadyForSeekPos = -1;
    private int defaultIdx = 3;
    private int speedRadioSelectIdx = -1;

    /**
     * Bound to the main looper, so the delayed reload runs on the UI thread like the first call.
     */
    private Handler mFdDelayWaitingHandler = new Handler(Looper.getMainLooper());

    private boolean mWaitingForPreviousMediaOpening = false;
    private boolean mWaitingForPreviousMediaStopped = false;

    private void load() {
        Log.i("QNAP", "load() called");
        if( getActivity()==null) {
            Log.i("QNAP","load getActivity() == null");
            return;
        }
        if( waitingForPreviousMediaStopped()) {
            Log.i("QNAP","load() blocked ,WaitingForPreviousMediaOpening:"+ mWaitingForPreviousMediaOpening +" WaitingForPreviousMediaStopped:"+mWaitingForPreviousMediaStopped);
            return;
        }

        mEndReached = false;
        try {
            boolean dontParse, fromStart,playNow = true;
            int itemPosition = -1;
            mLocation = null;
            String itemLocationStr;
            String itemTitleStr = null;
            // Title used when no item title is given: the decoded location or the default title
            String defaultTitleStr = getResources().getString(R.string.title);
            if (getBundle() != null) {
                itemLocationStr = getBundle().getString("itemLocation");
                mLocation = itemLocationStr;
                Log.i("QNAP","load media mLocation:"+ mLocation );
                // Only an empty string stops here; a null location falls through to the
                // saved-index branch or to nothing.
                if(mLocation != null  && mLocation.length() == 0){
                    Log.i("QNAP","mLocation null or empty, don't load media" );
                    return;
                }
                isStreamingFile = false;

                if (getBundle().getString("itemLocation") != null) {
                    itemLocationStr = getBundle().getString("itemLocation");
                    if (itemLocationStr.startsWith("http://") || itemLocationStr.startsWith("https://")) {
                        isStreamingFile = true;
                        isContentUrl = false;
                    } else if (itemLocationStr.startsWith("content://")) {
                        isContentUrl = true;
                        isStreamingFile = false;
                    }
                    // Drops any reload still queued, so at most one delayed load() is pending at a
                    // time.
                    mFdDelayWaitingHandler.removeCallbacksAndMessages(null);
                    if (isContentUrl) {
                        mLocation = itemLocationStr;
                        // The first pass opens the descriptor, reloads 500 ms later and returns.
                        // The second pass sees mFd set and continues. If the provider gives no
                        // descriptor, mFd stays null and every retry opens it again.
                        if (mFd == null) {
                            ParcelFileDescriptor pfd = getActivity().getContentResolver().openFileDescriptor(Uri.parse(itemLocationStr), "r");
                            if (pfd != null) {
                                mFd = pfd.getFileDescriptor();
                            }
                            // Reload once the file descriptor has been opened
                            mFdDelayWaitingHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    load();
                                }
                            }, 500);
                            return;
                        }
                    } else {
                        // http, https and file locations are parsed as URIs; anything else is
                        // treated as a local path. mFd is cleared so the next content location
                        // opens a fresh descriptor.
                        if (itemLocationStr.startsWith("http://") || itemLocationStr.startsWith("https://") || itemLocationStr.startsWith("file://")) {
                            mLocation = AndroidUtil.LocationToUri(itemLocationStr).toString();
                        } else {
                            mLocation = AndroidUtil.PathToUri(itemLocationStr).toString();
                        }
                        mFd = null;
                    }
                }
                Log.i("QNAP", "Location After Util parsed : " + mLocation);
                // For a content location the title comes from the provider's file info, not from
                // the arguments.
                if(isContentUrl && mFd != null) {
                    String fileInfo[] = QCL_Uri.getFileInfoFromContentUri(getActivity(),Uri.parse(mLocation));
                    itemTitleStr = fileInfo[0];
                }else {
                    itemTitleStr = getBundle().getString("itemTitle");
                }
                dontParse = getBundle().getBoolean("dontParse");
                fromStart = getBundle().getBoolean("fromStart");
                itemPosition = getBundle().getInt("itemPosition", -1);

                mMultiZoneParam = (MultiZoneParam) getBundle().getSerializable("multiZoneParam");
                mQualityItem = getBundle().getStringArray("qualityItem");
                mQualityIndex = getBundle().getInt("qualityIndex");
                mLastQualitySelectedItem = mQualityIndex;
                // playNow is true only when LastStatusIsError is 0; a missing key also reads as 0.
                playNow = (getBundle().getInt("LastStatusIsError") == 0);
                // The speed selection takes the default index 3 only when none has been chosen, so
                // a later load keeps the user's choice.
                if(speedRadioSelectIdx <= -1){
                    speedRadioSelectIdx = defaultIdx;
                }
            } else {
                dontParse = false;
                fromStart = false;
            }

            DebugLog.log("QNAP load () playNow: " + playNow);
            updaetLastErrorStatusValse(0);
            mSurface.setKeepScreenOn(true);

            DebugLog.log("QNAP load () itemTitle: "+ itemTitleStr);
            DebugLog.log("QNAP load () mLocation: "+ mLocation);
            isMultiZoneMode = (mMultiZoneParam!=null);
            DebugLog.log("QNAP load () isMultiZoneMode: "+ isMultiZoneMode);
            // Multi-zone shows the image in place of video and pauses playback. It hides and
            // disables the audio, subtitle and character-set entries; only the quality entry keeps
            // a listener.
            if(isMultiZoneMode)
            {
                enableSubtitle = false;
                computeSurfaceSize();
                mMultiZoneImage.setVisibility(View.VISIBLE);
                mSurface.setVisibility(View.INVISIBLE);
                mSubtitleSurface.setVisibility(View.INVISIBLE);
                if (isPlaying()) {
                    mVLCMediaPlayer.pause();
                }
                mPopAudioLang.setVisibility(View.GONE);
                mPopAudioLang.setOnClickListener(null);
                mPopSubtitle.setVisibility(View.GONE);
                mPopSubtitle.setOnClickListener(null);
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSet.setOnClickListener(null);
                if (mSubtitle != null)
                    mSubtitle.setEnabled(false);
                if (mPopSubtitle != null)
                    mPopSubtitle.setEnabled(false);
                if (mPopCharacterSet != null)
                    mPopCharacterSet.setEnabled(false);
                if (mPopQuality != null)
                    mPopQuality.setOnClickListener(mQualityListener);

                updateProportionSpeedUI(false);
            }else{
                enableSubtitle = true;
                mMultiZoneImage.setVisibility(View.INVISIBLE);
                // Coming back from multi-zone mode the surfaces were hidden. The views are
                // detached and attached again so VLC renders into the visible surfaces.
                if(mSurface.getVisibility() == View.INVISIBLE || mSubtitleSurface.getVisibility() == View.INVISIBLE ) {
                    mSurface.setVisibility(View.VISIBLE);
                    mSubtitleSurface.setVisibility(View.VISIBLE);
                    final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
                    if(vlcVout != null){
                        vlcVout.detachViews();
                        vlcVout.setVideoView(mSurface);
                        vlcVout.setSubtitlesView(mSubtitleSurface);
                        vlcVout.attachViews(this);
                    }
                }
                // Resumes an existing list at the given index. It only starts playback when
                // nothing is playing. Clearing dontParse then lets the resume-time and title block
                // further down run for this item.
                if (dontParse && itemPosition >= 0) {
                    Log.i("QNAP","load media itemPosition >= 0" );
                    Log.d("QNAP","Continuing playback from AudioService at index " + itemPosition);
                    savedIndexPosition = itemPosition;
                    if (!mVLCMediaPlayer.isPlaying()) {
                        VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);
                        dontParse = false;
                    }
                } else if (savedIndexPosition > -1) {
                    Log.i("QNAP","load media savedIndexPosition > -1" );
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);

                }else if (mLocation != null && mLocation.length() > 0&& !dontParse) {
                    mVLCMediaList.clear();
                    MediaWrapperImpl mw = new MediaWrapperImpl(Uri.parse(mLocation));
                    mw.setType(0);
                    mw.addFlags(1);
                    // The extra flag is added only when hardware acceleration is off or software
                    // decoding is forced.
                    if (!VLCOptions.getHareWareAccelerated() || mForceSwDecode)
                        mw.addFlags(2);
                    mVLCMediaList.add(mw);
                    savedIndexPosition = mVLCMediaList.size() - 1;

                    Log.i("QNAP","load media savedIndexPosition :"+ savedIndexPosition );
                    VlcMediaPlayerImpl.playIndex(getActivity(), mLibVLC, mVLCMediaPlayer, mVLCMediaList, savedIndexPosition, 0, playNow);
                }else{
                    Log.i("QNAP","load media---location is empty!!" );
                }
                Log.i("QNAP","After load media savedIndexPosition");
                if (mMenu != null)
                    mMenu.setEnabled(true);
                if (mMenuLand != null)
                    mMenuLand.setEnabled(true);
                updateProportionSpeedUI(true);
            }
            // Seeking stays off until later code enables it; in this method only the multi-zone
            // branch with a location turns it on.
            mCanSeek = false;

            mSurface.invalidate();
            if (mLocation != null && mLocation.length() > 0 && !dontParse) {
                if (!isMultiZoneMode) {
                    final SharedPreferences preferences = getActivity().getSharedPreferences("VlcSharedPreferences",
                            Context.MODE_PRIVATE);

                    // Restore resume time and tracks from the media database if the media is there
                    MediaWrapper mw = MediaDatabase.getInstance(getContext()).getMedia(Uri.parse(mLocation));
                    if (mw != null) {
                        Log.i("QNAP","load media in media library");
                        // The time from the database is applied unless the caller asked to start
                        // from the beginning.
                        if (mw.getTime() > 0 && !fromStart)
                            mVLCMediaPlayer.setTime(mw.getTime());
                        mLastAudioTrack = mw.getAudioTrack();
                        mLastSpuTrack = mw.getSpuTrack();

                    } else {
                        // Not in the database: use the stored resume time
                        Log.i("QNAP","load media not in media library");
                        // The stored resume time is read once and reset to -1 so a later load does
                        // not reuse it. If the player cannot seek yet, the time goes to
                        // mReadyForSeekPos and is written back so it survives until it is applied.
                        long rTime = preferences.getLong("VideoResumeTime", -1);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putLong("VideoResumeTime", -1);
                        editor.commit();
                        DebugLog.log("QNAP-----rTime:" + rTime);
                        Log.i("QNAP", "[QNAP]---rTime :" + rTime);
                        if (rTime > 0) {
                            if(!mVLCMediaPlayer.isSeekable()) {
                                mReadyForSeekPos = rTime;
                                editor.putLong("VideoResumeTime", rTime);
                                editor.commit();
                            }else {
                                mReadyForSeekPos = -1;
                                mVLCMediaPlayer.setTime(rTime);
                            }
                        }
                    }
                    // Get stored subtitle files
                    String storedSubtitleFiles = preferences.getString("VideoSubtitleFiles", null);
                    ArrayList<String> selectedFilesObj = new ArrayList<String>();
                    if (storedSubtitleFiles != null) {
                        // The stored value is a serialized list read back from the string's bytes.
                        // Any read or class failure leaves an empty list.
                        ByteArrayInputStream bis = new ByteArrayInputStream(storedSubtitleFiles.getBytes());
                        try {
                            ObjectInputStream oi = new ObjectInputStream(bis);
                            selectedFilesObj = (ArrayList<String>) oi.readObject();
                        } catch (IOException e) {
                            selectedFilesObj = new ArrayList<String>();
                        } catch (ClassNotFoundException e) {
                            selectedFilesObj = new ArrayList<String>();
                        }
                    }
                    // Add stored subtitle files that are not selected yet
                    for (String fileName : selectedFilesObj) {
                        if (!mSubtitleSelectedFiles.contains(fileName)) {
                            DebugLog.log("QNAP 1223 load():mSubtitleSelectedFiles.add(x)");
                            mSubtitleSelectedFiles.add(fileName);
                        }
                    }

                    try {
                        // Falls back to the decoded location for the title. A malformed escape
                        // throws IllegalArgumentException and leaves the resource title in place.
                        defaultTitleStr = URLDecoder.decode(mLocation, "UTF-8");
                    } catch (UnsupportedEncodingException ex) {
                        // should never happen
                    } catch (IllegalArgumentException ex) {
                        // do nothing
                    }
                } else {
                    mCanSeek = true;
                }

                if (itemTitleStr == null) {
                    if (defaultTitleStr.startsWith("file:")) {
                        defaultTitleStr = new File(defaultTitleStr).getName();
                        int index = defaultTitleStr.lastIndexOf('.');
                        if (index != -1)
                            defaultTitleStr = defaultTitleStr.substring(0, index);
                    }
                    itemTitleStr = defaultTitleStr;
                }


            } else {
                if (itemTitleStr == null)
                    itemTitleStr = defaultTitleStr;
            }

            // A locked seek removes the listeners from both bars, so dragging them has no effect
            // on playback.
            if (mLockSeek) {
                mSeekbar.setOnSeekBarChangeListener(null);
                mSeekbarLand.setOnSeekBarChangeListener(null);
            } else {
                mSeekbar.setOnSeekBarChangeListener(mSeekListener);
                mSeekbarLand.setOnSeekBarChangeListener(mSeekListener);
            }

            // Portrait and landscape layouts each have their own title view; both must be set.
            mTitle.setText(itemTitleStr);
            mTitleLand.setText(itemTitleStr);

            updateNextPrevious(showNextPervious);

        } catch (Exception x) {
            DebugLog.log("Exception: " +x.toString());
        }
    }


    /**
     * Only in multi-zone mode: the video surface gets the full screen width and a 16:9 height. A
     * 1080 px width gives 1080 * 9 / 16 = 607 px. The subtitle surface shares the same size.
     */
    private void computeSurfaceSize()
    {
        if(isMultiZoneMode)
        {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int vWidth = displayMetrics.widthPixels;
            int vHeight = displayMetrics.heightPixels;
            Log.i("QNAP","computeSurfaceSize vWidth:"+vWidth);
            ViewGroup.LayoutParams lp = mSurface.getLayoutParams();

            lp.width = vWidth;
            lp.height = (vWidth * 9) / 16;
            Log.i("QNAP","computeSurfaceSize lp.width:"+lp.width);
            Log.i("QNAP","computeSurfaceSize lp.height:"+lp.height);
            mSurface.setLayoutParams(lp);
            mSubtitleSurface.setLayoutParams(lp);

            mSurface.invalidate();

            updateMultiZoneImg();
        }
    }

    private void updateMultiZoneImg() {
        if (mMultiZoneImage != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int vWidth = displayMetrics.widthPixels;
            ViewGroup.LayoutParams lp = mMultiZoneImage.getLayoutParams();
            // Full-screen mode fills the parent; otherwise the image matches the 16:9 surface
            // size.
            if (isMultiZoneImgFullScreen) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            } else {
                lp.width = vWidth;
                lp.height = (vWidth * 9) / 16;
            }
            mMultiZoneImage.setLayoutParams(lp);
            mMultiZoneImage.invalidate();
        }
    }

    public ImageView getMultiZoneImg() {
        return mMultiZoneImage;
    }

    private ContentResolver getContentResolver() {
        if (getActivity() == null)
            return null;

        return getActivity().getContentResolver();
    }

    private Bundle getBundle() {
        return getArguments();
    }

    /**
     * Reads the rotation through reflection. Any failure, or no activity, gives 0 (ROTATION_0).
     */
    private int getScreenRotation() {
        Activity activity = getActivity();
        if (activity == null)
            return 0;
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            Method m = display.getClass().getDeclaredMethod("getRotation");
            int rotation = (Integer) m.invoke(display);
            return rotation;
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * Whether the screen is wide at rotation 0 or 180 tells the device's natural orientation, and
     * the rotation is mapped from that. An upright phone of 1080 x 1920 at ROTATION_0 gives
     * PORTRAIT. Without an activity it returns 0, the value of SCREEN_ORIENTATION_LANDSCAPE.
     */
    private int getScreenOrientation() {
        Activity activity = getActivity();
        if (activity == null)
            return 0;
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = getScreenRotation();
        boolean isWideScreen = display.getWidth() > display.getHeight();
        boolean isRotWideScreen = (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180);
        if ((isWideScreen && isRotWideScreen) || (!isWideScreen && !isRotWideScreen)) {
            switch (rotation) {
                case Surface.ROTATION_90:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            switch (rotation) {
                case Surface.ROTATION_0:
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                case Surface.ROTATION_180:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                case Surface.ROTATION_270:
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                default:
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * The callback is taken from the activity first, then from the parent fragment. If neither
     * implements IPlayerCallback, attaching fails with ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof IPlayerCallback) {
            playerCb = (IPlayerCallback) activity;
        } else if (getParentFragment() != null && getParentFragment() instanceof IPlayerCallback) {
            playerCb = (IPlayerCallback) getParentFragment();
        }
        if (playerCb == null)
            throw new ClassCastException(activity.toString() + " must implement IPlayerCallback");
    }

    public void showAdvancedOptions(View v) {
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Track lists are refreshed before the dialog is shown so the entries match the current
        // media.
        setESTrackLists(true);
        advDialog.show();
    }

    private void initAdvSetting() {
        popupView = getActivity().getLayoutInflater().inflate(R.layout.adv_setting, null);
        mPopQuality = (View)popupView.findViewById(R.id.quality_layout);
        mPopQualityText = (TextView)popupView.findViewById(R.id.quality_tv);
        mPopSubtitle = (View)popupView.findViewById(R.id.subtitle_layout);
        mPopSubtitleText = (TextView)popupView.findViewById(R.id.subtitle_tv);
        mPopAudioLang = (View)popupView.findViewById(R.id.audio_layout);
        mPopAudioLangText = (TextView)popupView.findViewById(R.id.audio_lang_tv);
        mPopCharacterSet = (View)popupView.findViewById(R.id.character_set_layout);
        mPopCharacterSetText = (TextView)popupView.findViewById(R.id.character_set_tv);
        // The character-set entry is hidden only when a panel exists and rejects it; with no panel
        // it stays visible.
        if(null != panel) {
            if (!panel.isShowSubtitleCharacterSet(false)) {
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSetText.setVisibility(View.GONE);
            }
        }

        // Dark theme gets a cancel button, day-night gets none, and any other mode or a missing
        // panel falls back to the light theme.
        if (panel != null && panel.getThemeMode() == PlayerPanel.THEME_MODE.THEME_DARK.ordinal()) {
            advDialog = getDialogBuilder(4).setTitle(R.string.qbu_settings)
                    .setView(popupView).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        } else if (panel != null && panel.getThemeMode() == PlayerPanel.THEME_MODE.THEME_DAY_NIGHT.ordinal()) {
            advDialog = getDialogBuilder(0).setTitle(R.string.qbu_settings)
                    .setView(popupView).create();
        } else {
            advDialog = getDialogBuilder(R.style.Theme_AppCompat_Light).setTitle(R.string.qbu_settings).setView(popupView).create();
        }

        // Touching outside closes the dialog; the owner activity ties it to the hosting screen.
        advDialog.setCanceledOnTouchOutside(true);
        advDialog.setOwnerActivity(getActivity());
    }

    /**
     * Builds the volume dialog and its seek bar listener, always with the light theme and closable
     * by an outside touch.
     */
    private void initVolumeCtrl() {
        mVolumeCtrl = getActivity().getLayoutInflater().inflate(R.layout.volume_ctrl, null);
        mVolumeImg = (ImageView) mVolumeCtrl.findViewById(R.id.volume_img);
        mVolumnSeekbar = (SeekBar) mVolumeCtrl.findViewById(R.id.volumeSeekBar);
        mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);
        volumeDialog = getDialogBuilder(R.style.Theme_AppCompat_Light).setView(mVolumeCtrl).create();
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(getActivity());
    }
}
