package com.zendavel.media;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.zendavel.media.media.MediaWrapperList;
import com.zendavel.media.util.ToolsExt;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.medialibrary.Tools;

/**
 * Fragment that plays a playlist item through LibVLC, or mirrors a multi-zone session. While
 * multi-zone is active, play time comes from MultiZoneParam and not from the local player.
 */
public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {

    private LibVLC mLibVLC = null;

    private View mOverlayProgress;

    private ImageButton mSubtitle;
    private ImageButton mMenuLand;
    private ImageButton mMenu;

    private ImageView mMultiZoneImage = null;
    private View mVolumeCtrl;
    private ImageView mVolumeImg;
    private SeekBar mVolumnSeekbar;

    private MediaPlayer mVLCMediaPlayer = null;
    private SurfaceView mSurface;

    private TextView mTime;
    private TextView mTimeLand;
    private TextView mLength;
    private TextView mLengthLand;
    private MediaWrapperList mVLCMediaList = null;

    private SeekBar mSeekbar;
    private SeekBar mSeekbarLand;

    private View mPopSubtitle;
    private View mPopAudioLang;
    private View mPopCharacterSet;

    private PopupWindow mPopupWindow;
    private View popupView;
    private int popWidth;
    private int popHeight;

    private MultiZoneParam mMultiZoneParam;
    private boolean mLockSeek = false;
    private boolean mSeekCallback = false;
    private boolean resetPlayback = false;
    private boolean mResumePlayTime = false;

    protected int savedIndexPosition = -1;
    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<String>();
    private boolean isShowPanel = false;

    private boolean isMultiZoneMode = false;
    private int multiZoneStatus = 0;

    private long seekOffsetPos = 0;
    private int totalLength = 0;

    private AlertDialog advDialog;
    private AlertDialog volumeDialog;
    private int remoteVolume = -1;
    private boolean isControlBarKeep = false;

    private IPlayerCallback playerCb;
    private ViewGroup mPanelLayout;
    private ViewGroup mPanelLayoutLand;

    private AlertDialog qualityDialog = null;

    private String subtitlePath = "";
    private String subtitleDisplayName = "";

    private boolean enterOnPause = false;
    private final Handler eventHandler = new VideoPlayerEventHandler(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Measuring with UNSPECIFIED records the popup's natural size. The window itself is still
        // created 150dp wide.
        int spec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        popupView.measure(spec, spec);
        popWidth = popupView.getMeasuredWidth();
        popHeight = popupView.getMeasuredHeight();

        int popBgWidth = ToolsExt.convertDpToPx(getContext(), 150);
        mPopupWindow = new PopupWindow(popupView, popBgWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it. The bitmap is
        // null, so nothing is drawn.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
    }

    @Override
    public void enableMultiZoneMode(final MultiZoneParam param) {
        // A non-null param enters multi-zone mode and a null param leaves it. In both cases the
        // param is then stored in the arguments, and the item is reloaded even when there are no
        // arguments.
        Bundle bundle = getArguments();
        if(bundle != null) {
            if(param != null) {
                Log.i("QNAP", "[QNAP]---enableMultiZoneMode true");
                mSurface.setKeepScreenOn(true);

                // The local position is copied into the param so that the other zone can start
                // from the same point.
                param.itemTime = mVLCMediaPlayer.getTime();
                if(mMultiZoneImage != null) {
                    mMultiZoneImage.setVisibility(View.VISIBLE);
                    updateMultiZoneImg();
                }

                // The listeners are dropped as well as the views hidden, so these popup entries
                // cannot fire in multi-zone mode.
                mPopAudioLang.setVisibility(View.GONE);
                mPopAudioLang.setOnClickListener(null);
                mPopSubtitle.setVisibility(View.GONE);
                mPopSubtitle.setOnClickListener(null);
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSet.setOnClickListener(null);
                if (mSubtitle != null) {
                    mSubtitle.setEnabled(false);
                }
                if (mPopSubtitle != null) {
                    mPopSubtitle.setEnabled(false);
                }
                if (mPopCharacterSet != null) {
                    mPopCharacterSet.setEnabled(false);
                }
            } else {
                Log.i("QNAP", "[QNAP]---enableMultiZoneMode false");
                if(getActivity() != null) {
                    SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = videoPreferences.edit();
                    // Leaving multi-zone mode resumes locally at the last remote time, or at 0
                    // when no param was kept.
                    if (mMultiZoneParam != null) {
                        editor.putLong("VideoResumeTime", mMultiZoneParam.itemTime);
                    } else {
                        editor.putLong("VideoResumeTime", 0);
                    }
                    editor.commit();
                }

                if(mMultiZoneImage != null) {
                    mMultiZoneImage.setVisibility(View.INVISIBLE);
                }

                if ((mMenu) != null) {
                    mMenu.setEnabled(true);
                }

                if ((mMenuLand) != null) {
                    mMenuLand.setEnabled(true);
                }

                updateChromecastUIStatus(false);
            }

            // Storing null here removes the multi-zone param for the following load().
            bundle.putSerializable("multiZoneParam", param);
        }

        load();

        changeSurfaceSize();
        addSubtitleToVLC();
    }

    @Override
    public void disableMultiZoneMode() {
        // The kept control bar is released before switching back to local playback.
        showControlBarLayout(false);
        enableMultiZoneMode(null);
    }

    @Override
    public void dismissAllSettingDlg() {
        if(advDialog != null) {
            advDialog.dismiss();
        }
        if(mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if(qualityDialog != null) {
            qualityDialog.dismiss();
        }
    }

    /**
     * Only the location changes and the playlist is reset. Nothing is loaded until a later call
     * does it.
     */
    public void setLocation(String location) {
        Bundle bundle = getArguments();
        if(bundle != null) {
            bundle.putString("itemLocation", location);
        }

        savedIndexPosition = -1;
        mVLCMediaList.clear();
    }

    @Override
    public void changeLocation(String location) {
        // Reloads at the current play time, treating it as the same item.
        changeLocation(location, getPlayTime(), true);
    }

    @Override
    public void changeLocation(String location, long timePos, boolean isSameItem) {
        Bundle bundle = getArguments();
        long time = timePos;
        if(bundle != null) {
            bundle.putString("itemLocation", location);
            // In multi-zone mode the new position lives in the param and the playlist is kept.
            // Otherwise it goes to preferences and the playlist is cleared.
            if(isMultiZoneMode && mMultiZoneParam != null) {
                mMultiZoneParam.itemTime = timePos;
                bundle.putSerializable("multiZoneParam", mMultiZoneParam);
            } else {
                SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = videoPreferences.edit();
                // A different item stores -1, the same "no resume position" value that
                // playLocation writes.
                if(isSameItem==false) {
                    time = -1;
                }
                editor.putLong("VideoResumeTime", time);
                editor.commit();

                savedIndexPosition = -1;
                mVLCMediaList.clear();
            }
        }

        // Seek state is reset so that an offset from the previous location is never added to the
        // new one.
        mSeekCallback = false;
        mLockSeek = false;
        resetPlayback = false;
        seekOffsetPos = 0;

        load();

        addSubtitleToVLC();
    }

    @Override
    public void updateMultiZonePlayTime(long timePos) {
        if(mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = timePos;
            // An item counts as finished once time reaches length. With itemLength 0, even time 0
            // counts as finished. The end event is posted through the handler, not handled inline.
            if(mMultiZoneParam.itemTime >= mMultiZoneParam.itemLength) {
                multiZoneStatus = 3;

                Message message = eventHandler.obtainMessage();
                message.getData().putInt("event", 265);
                eventHandler.sendMessage(message);
            }
            showOverlay();
        }
    }

    public void updateMultiZonePlayTime(long curPlayTime, long timeLength) {
        if(mMultiZoneParam != null) {
            mMultiZoneParam.itemTime = curPlayTime;
            mMultiZoneParam.itemLength = timeLength;

            if(mMultiZoneParam.itemTime >= mMultiZoneParam.itemLength) {
                multiZoneStatus = 3;

                Message message = eventHandler.obtainMessage();
                message.getData().putInt("event", 265);
                eventHandler.sendMessage(message);
            }

            showOverlay();
        }
    }

    @Override
    public long getPlayTime() {
        // Order of sources: the multi-zone param first, then the stored resume time while paused
        // (-1 if none), then the live player. Returns 0 if none applies and -1 on an exception.
        try {
            if(isMultiZoneMode && mMultiZoneParam != null) {
                return mMultiZoneParam.itemTime;
            } else {
                if (enterOnPause && getActivity() != null) {
                    return getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE).getLong("VideoResumeTime", -1);
                } else {
                    if (mLibVLC != null) {
                        return mVLCMediaPlayer.getTime();
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }


    /**
     * to get seek time + current play time
     *
     */
    public long getPlayTimeWithSeekTime() {
        try {
            if (mLibVLC == null || mVLCMediaPlayer == null) {
                return 0;
            }
            return mVLCMediaPlayer.getTime() + seekOffsetPos;
        }catch (Exception e) {
            DebugLog.log(e);
        }
        return 0;
    }
    /**
     * to get current play time plus the seek offset, when a seek offset is in use
     *
     */
    public long getPlayTimeWithAppendOffset() {
        if (mLibVLC == null || mVLCMediaPlayer == null) {
            return 0;
        }
        long i = getPlayTime();
        if (mSeekCallback && seekOffsetPos > 0) {
            i += seekOffsetPos;
        }
        return i;
    }
    /**
     * to get the media length plus the seek offset, when a seek offset is in use
     *
     */
    public long getDurationWithAppendOffset() {
        if (mLibVLC == null || mVLCMediaPlayer == null) {
            return 0;
        }
        long i = getDuration();
        if (mSeekCallback && seekOffsetPos > 0) {
            i += seekOffsetPos;
        }
        return i;
    }

    /**
     * 0 while no player exists.
     */
    public long getDuration() {
        if(mLibVLC!=null && mVLCMediaPlayer!=null) {
            return mVLCMediaPlayer.getLength();
        }
        return 0;
    }

    public void playLocation(String path, String title, String[] quality, int qualityPos, MultiZoneParam multiZoneParam, long offsetTime, long total) {
        // Zero or negative offsets become 0, so the offset is never negative.
        if(offsetTime <= 0) {
            seekOffsetPos = 0;
        } else {
            seekOffsetPos = offsetTime;
        }
        // The total is narrowed to int.
        totalLength = (int) total;
        playLocation(path, title, quality, qualityPos, multiZoneParam);
    }

    @Override
    public void playLocation(String path, String title, String[] quality, int qualityPos, MultiZoneParam multiZoneParam, long offsetTime) {
        if(offsetTime <= 0) {
            seekOffsetPos = 0;
        } else {
            seekOffsetPos = offsetTime;
        }

        playLocation(path, title, quality, qualityPos, multiZoneParam);
    }

    @Override
    public void playLocation(String path, String title, String[] quality, int qualityPos, MultiZoneParam multiZoneParam) {
        Bundle bundle = getArguments();
        if(bundle == null) {
            bundle = new Bundle();
        }

        Log.i("QNAP", "[QNAP]---playLocation location:" + path);
        Log.i("QNAP", "[QNAP]---playLocation title:" + title);

        bundle.putString("itemLocation", path);
        bundle.putString("itemTitle", title);
        bundle.putSerializable("multiZoneParam", multiZoneParam);
        bundle.putStringArray("qualityItem", quality);
        bundle.putInt("qualityIndex", qualityPos);

        // A resume time set by setResumeTime(positive) survives exactly one playLocation. Without
        // it, the stored time is reset to -1 so the item starts from the beginning.
        if(mResumePlayTime == false) {
            if(getActivity() != null) {
                SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = videoPreferences.edit();
                editor.putLong("VideoResumeTime", -1);
                editor.commit();
            }
        }

        // The flag is consumed here, so setResumeTime must be called again before each
        // playLocation.
        mResumePlayTime = false;

        savedIndexPosition = -1;
        mVLCMediaList.clear();

        load();

        addSubtitleToVLC();
    }

    /**
     * Blanks the arguments, resets the error status, zeroes every time label and detaches the
     * media from the player.
     */
    public void clearPlaylistData() {
        Bundle bundle = getArguments();
        if(bundle != null) {
            bundle.putString("itemLocation", "");
            bundle.putString("itemTitle", "");
            bundle.putSerializable("multiZoneParam", null);
            bundle.putStringArray("qualityItem", null);
            bundle.putInt("qualityIndex", 0);

            updaetLastErrorStatusValse(0);
        }

        if(mTime != null) {
            mTime.setText(Tools.millisToString(0));
        }

        if(mTimeLand != null)
            mTimeLand.setText(Tools.millisToString(0));

        if(mLength != null) {
            mLength.setText(Tools.millisToString(0));
        }

        if(mLengthLand != null) {
            mLengthLand.setText(Tools.millisToString(0));
        }

        if(mVLCMediaPlayer != null)
            mVLCMediaPlayer.setMedia(null);

        savedIndexPosition = -1;
        mVLCMediaList.clear();
    }

    /**
     * A value of 0 or less only clears the flag and leaves the stored time alone. The next
     * playLocation then overwrites it with -1.
     */
    public void setResumeTime(long timePos) {
        try {
            if (timePos <= 0) {
                mResumePlayTime = false;
                return;
            }

            mResumePlayTime = true;
            SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = videoPreferences.edit();
            editor.putLong("VideoResumeTime", timePos);
            editor.commit();
        }catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * This overload does not set mResumePlayTime. A following playLocation therefore replaces the
     * stored value with -1.
     */
    public void setResumeTime(long timePos, boolean resetResumeTime) {
        try {
            SharedPreferences videoPreferences = getActivity().getSharedPreferences("VlcSharedPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = videoPreferences.edit();
            if (resetResumeTime) {
                editor.putLong("VideoResumeTime", -1);
            } else {
                editor.putLong("VideoResumeTime", timePos);
            }

            editor.commit();
        }catch (Exception e) {
            DebugLog.log(e);
        }
    }

    public void showPanel(boolean isShow) {
        isShowPanel = isShow;

        // With a separate landscape UI, only the panel for the current orientation can be visible,
        // and the other is always hidden.
        if(playerCb!=null && playerCb.hasDiffLandscapeUI()) {
            if(isPortrait()) {
                if(mPanelLayout!=null) {
                    mPanelLayout.setVisibility(isShowPanel ? View.VISIBLE : View.GONE);
                }
                if(mPanelLayoutLand!=null){
                    mPanelLayoutLand.setVisibility(View.GONE);
                }
            }else {
                if(mPanelLayoutLand!=null){
                    mPanelLayoutLand.setVisibility(isShowPanel ? View.VISIBLE : View.GONE);
                }
                if(mPanelLayout!=null) {
                    mPanelLayout.setVisibility(View.GONE);
                }
            }
        } else{
            if(mPanelLayout!=null) {
                mPanelLayout.setVisibility(isShowPanel ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * The value is only stored. It reaches the dialog when the volume control is next built.
     */
    public void setVolumeSeekBarValue(int volume) {
        remoteVolume = volume;
    }

    private void updateVolumeCtrl() {
        // A new dialog and view are built on every call, and the previous reference is dropped.
        volumeDialog = null;

        mVolumeCtrl = getActivity().getLayoutInflater().inflate(R.layout.volume_ctrl, null);
        mVolumeImg = mVolumeCtrl.findViewById(R.id.volume_img);
        mVolumnSeekbar = mVolumeCtrl.findViewById(R.id.volumeSeekBar);
        int volume = 0;
        // Without a multi-zone param the slider starts at 0. The default remoteVolume of -1 is
        // clamped by the SeekBar to its minimum.
        if(mMultiZoneParam != null) {
            mMultiZoneParam.volume = remoteVolume;
            volume = remoteVolume;
        }

        mVolumnSeekbar.setProgress(volume);
        mVolumnSeekbar.setOnSeekBarChangeListener(mVolumnSeekListener);

        int THEME = R.style.Theme_AppCompat_Light;
        AlertDialog.Builder builder = getDialogBuilder(THEME);
        builder.setView(mVolumeCtrl);
        volumeDialog = builder.create();
        volumeDialog.setCanceledOnTouchOutside(true);
        volumeDialog.setOwnerActivity(getActivity());
        volumeDialog.show();
    }

    public void showControlBarLayout(boolean isShow) {
        // Passing false only releases the keep flag. It does not hide the bar.
        isControlBarKeep = isShow;
        if(mOverlayProgress!=null && isControlBarKeep) {
            mOverlayProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Signals the same end event as time reaching the item length.
     */
    public void videoOut() {
        DebugLog.log("QNAPvideoOut");
        multiZoneStatus = 3;
        Message message = eventHandler.obtainMessage();
        message.getData().putInt("event", 265);
        eventHandler.sendMessage(message);
    }

    public void setPlayerState(int playerState) {
        Log.i("QNAP", "[QNAP]---setPlayerState playerState:" + playerState);

        // Maps incoming player states to multiZoneStatus: 2 gives 1, 3 gives 2, 6 gives 0. State 1
        // only zeroes the time and disables seeking.
        switch(playerState) {
            case 2:
                multiZoneStatus = 1;
                if(mSeekbar != null)
                    mSeekbar.setEnabled(true);

                if(mSeekbarLand != null)
                    mSeekbarLand.setEnabled(true);

                showOverlay();
                break;
            case 3:
                multiZoneStatus = 2;
                showOverlay();
                break;
            case 1:
                if(mTime != null)
                    mTime.setText(Tools.millisToString(0));

                if(mTimeLand != null)
                    mTimeLand.setText(Tools.millisToString(0));

                if(mSeekbar != null) {
                    mSeekbar.setProgress(0);
                    mSeekbar.setEnabled(false);
                }
                if(mSeekbarLand != null) {
                    mSeekbarLand.setProgress(0);
                    mSeekbarLand.setEnabled(false);
                }
                break;
            case 6:
                multiZoneStatus = 0;
                // playerCb must be set before state 6 arrives.
                playerCb.stop();
                showOverlay();
                break;
            default:
                break;
        }
    }

    public void updateChromecastUIStatus(boolean isChromecast) {
        // Cast mode disables subtitles and seeking and zeroes the time shown. Switching back
        // re-enables the menus and seek bars but not the subtitle buttons.
        if(isChromecast) {
            if(mSubtitle != null)
                mSubtitle.setEnabled(false);

           if(mPopSubtitle != null) {
               mPopSubtitle.setEnabled(false);
            }
            if(mPopCharacterSet != null) {
                mPopCharacterSet.setEnabled(false);
            }

            if(mSeekbar != null) {
                mSeekbar.setEnabled(false);
                mTime.setText(Tools.millisToString(0));
            }

            if(mSeekbarLand != null) {
                mSeekbarLand.setEnabled(false);
                if(mTimeLand != null) {
                    mTimeLand.setText(Tools.millisToString(0));
                }
            }

            updateProportionSpeedUI(false);
        } else {
            if((mMenu) != null) {
                mMenu.setEnabled(true);
            }
            if((mMenuLand) != null) {
                mMenuLand.setEnabled(true);
            }

            if(mSeekbar != null) {
                mSeekbar.setEnabled(true);
            }

            if(mSeekbarLand != null) {
                mSeekbarLand.setEnabled(true);
            }

            updateProportionSpeedUI(true);
        }
    }

    @Override
    public void setImportSubtitle(String path, String name, boolean isUserImport) {
        DebugLog.log("QNAP 1223 setImportSubtitle "+path);
        // A user import replaces earlier selections. Other calls append to them.
        if(isUserImport) {
            mSubtitleSelectedFiles.clear();
        }

        subtitlePath = path;
        subtitleDisplayName = name;
        // A null or empty path still overwrites subtitlePath but is never added to the list.
        if(subtitlePath!=null && !subtitlePath.isEmpty()) {
            mSubtitleSelectedFiles.add(subtitlePath);
        }
    }
}
