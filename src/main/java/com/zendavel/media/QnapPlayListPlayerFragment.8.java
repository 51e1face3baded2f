package com.zendavel.media;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zendavel.media.media.MediaDatabase;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.debugtools.DebugLog;
import java.util.ArrayList;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.interfaces.IVLCVout;

/**
 * Playlist video player fragment built on libVLC. It owns the surfaces, the player and both
 * portrait and landscape control sets. Each control setter updates both sets and skips views not
 * yet inflated.
 */
public class QnapPlayListPlayerFragment extends Fragment implements View.OnTouchListener, IPlayerFunc, IVLCVout.Callback, IVLCVout.OnNewVideoLayoutListener, MediaPlayer.EventListener {
    private IPlayerCallback playerCb;

    private MultiZoneParam mMultiZoneParam;
    // Whether to display the OSD control bar
    private boolean mShowing;
    // The last quality item the user selected
    private int mLastQualitySelectedItem;

    private View.OnLayoutChangeListener mOnLayoutChangeListener;
    private FrameLayout mSurfaceFrame;

    private SurfaceView mSurface = null, mSubtitleSurface = null;

    // media player
    private boolean mSurfaceAttached = false;
    private LibVLC mLibVLC = null;
    private MediaPlayer mVLCMediaPlayer = null;

    private View mOverlayProgress = null;
    private ImageButton mPlay = null, mPlayLand = null, mMenu = null, mMenuLand = null, mNext = null,
            mNextLand = null, mVolume = null, mVolumeLand = null, mPrevious = null, mPreviousLand = null;

    private ImageButton mPause = null, mPauseLand = null;
    private SeekBar mSeekbar = null, mSeekbarLand = null;

    private String mLocation;

    // Operation control
    private boolean mLockSeek = false, mSeekCallback = false;
    private boolean showNextPervious = true;
    private TextView mPopQualityText,  mPopSubtitleText, mPopCharacterSetText, mPopAudioLangText ;
    private View mPopCharacterSet;

    private ArrayList<String> mSubtitleSelectedFiles = new ArrayList<>();

    private long seekOffsetPos = 0L;
    private boolean isMiniMode = false;
    private boolean isControlBarKeep = false;
    private boolean isListMode = false;
    private String subtitlePath="";
    private String subtitleDisplayName="";
    private boolean enableSubtitle=true;
    private PlayerPanel panel;
    private boolean isMultiZoneImgFullScreen = true;
    private int mQualityIndex;
    private boolean AutoShowOverlayAfterOperation = true;
    private boolean mWaitingForBackgroundMediaOpening = false;

    private final Handler mHandler = new VideoPlayerHandler(this);

    private ViewGroup mPanelLayout, mPanelLayoutLand;
    private TextView mTitleLand, mTitle;

    public void setAdvancedSubtitle(String vttPath, String vttDisplayName, boolean checked){
        DebugLog.log("QNAP(0728)setAdvancedSubtitle "+vttPath);
        // When checked, earlier picks are dropped so only this path is attached; otherwise the new
        // path is added to those already picked.
        if(checked) mSubtitleSelectedFiles.clear();
        subtitlePath = vttPath;
        subtitleDisplayName = vttDisplayName;
        if(subtitlePath != null && !subtitlePath.isEmpty()) {
            DebugLog.log("QNAP (0728)1223 setAdvancedSubtitle add");
            mSubtitleSelectedFiles.add(subtitlePath);
        }
        // Every listed file is attached again on each call, and only on API 33 or lower. Above
        // that the list is still updated but nothing is handed to the player. The player must be
        // non-null whenever the list is non-empty on those versions.
        if (mSubtitleSelectedFiles.size() > 0 && Build.VERSION.SDK_INT <=  33) {
            for (String subtitleSelectedFile : mSubtitleSelectedFiles) {
                DebugLog.log("QNAP(0728)setAdvancedSubtitle user-selected subtitle: " + subtitleSelectedFile);
                // The last argument asks libVLC to select the added subtitle track.
                mVLCMediaPlayer.addSlave(0, subtitleSelectedFile, true);
            }
        } else {
            DebugLog.log("QNAP(0728)setAdvancedSubtitle user-selected subtitle: ");
        }
    }

    public void setEmbeddedSubtitle(int trackNumber) {
        // -1 is accepted and passed to the player as the track number; anything lower is ignored.
        // The choice is saved to the database even when no player exists yet.
        if(trackNumber >= -1) {
            MediaDatabase dbm = MediaDatabase.getInstance(getContext());
            dbm.updateMedia(Uri.parse(mLocation), 15, trackNumber);
            if (mVLCMediaPlayer != null) {
                mVLCMediaPlayer.setSpuTrack(trackNumber);
            }
        }
    }

    public void setPreviousBtnStatus(boolean enable) {
        if (mPrevious != null) {
            mPrevious.setEnabled(enable);
            mPrevious.setFocusable(enable);
        }

        if (mPreviousLand != null) {
            mPreviousLand.setEnabled(enable);
            mPreviousLand.setFocusable(enable);
        }
    }

    public void setNextBtnStatus(boolean enable) {
        if (mNext != null) {
            mNext.setEnabled(enable);
            mNext.setFocusable(enable);
        }

        if (mNextLand != null) {
            mNextLand.setEnabled(enable);
            mNextLand.setFocusable(enable);
        }
    }

    public void setPlayPauseBtnStatus(boolean enable) {
        if (mPlay != null) {
            mPlay.setEnabled(enable);
            mPlay.setFocusable(enable);
        }

        if (mPlayLand != null) {
            mPlayLand.setEnabled(enable);
            mPlayLand.setFocusable(enable);
        }

        if (mPause != null) {
            mPause.setEnabled(enable);
            mPause.setFocusable(enable);
        }

        if (mPauseLand != null) {
            mPauseLand.setEnabled(enable);
            mPauseLand.setFocusable(enable);
        }
    }

    public void setSettingBtnStatus(boolean enable) {
        if (mMenu != null) {
            mMenu.setEnabled(enable);
            mMenu.setFocusable(enable);
        }

        if (mMenuLand != null) {
            mMenuLand.setEnabled(enable);
            mMenuLand.setFocusable(enable);
        }

        // The proportion and speed controls follow the same enabled state as the settings button.
        updateProportionSpeedUI(enable);
    }

    public void setSeekBarStatus(boolean enable) {
        if (mSeekbar != null) {
            mSeekbar.setEnabled(enable);
            mSeekbar.setFocusable(enable);
        }

        if (mSeekbarLand != null){
            mSeekbarLand.setEnabled(enable);
            mSeekbarLand.setFocusable(enable);
        }
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // The player may throw if queried before its surface is ready
            if (mVLCMediaPlayer.getMedia() == null) return false;
            isPlaying = mVLCMediaPlayer.isPlaying();
        } catch (Exception e) {
        }
        return isPlaying;
    }

    public boolean isMultiZoneImgFullScreen() {
        return isMultiZoneImgFullScreen;
    }
    public void setMultiZoneImgFullScreen(boolean isMultiZoneImgFullScreen) {
        this.isMultiZoneImgFullScreen = isMultiZoneImgFullScreen;
    }
    public boolean isMiniMode() {
        return isMiniMode;
    }
    public void setStartWithMiniMode(boolean isMini) {
        isMiniMode = isMini;
    }
    public void setMiniMode(boolean isMini) {
        isMiniMode = isMini;
        // Unlike setStartWithMiniMode, this also shows the overlay when auto-show is enabled.
        if(AutoShowOverlayAfterOperation) showOverlay();
    }
    public void setListMode(boolean isListMode) {
        this.isListMode = isListMode;
        // Leaving list mode resets the overlay flag, so the control bar counts as hidden
        // afterwards.
        if(!this.isListMode) {
            mShowing = false;
        }
    }

    public int getControllBarHeight(){
        if(mOverlayProgress != null) return mOverlayProgress.getHeight();
        else return 0;
    }

    @Override
    public void enableNextPrevious(boolean isEnable) {
        // The flag is stored before the views are updated, so later view refreshes can reapply it.
        showNextPervious = isEnable;
        updateNextPrevious(isEnable);
    }
    public void setEnableSubtitle(boolean enableSubtitle){
        this.enableSubtitle=enableSubtitle;
    }

    public void enableVolumeControl(boolean enable) {
        try {
            if (mVolume != null) {
                if (mVolume.getBackground() != null) {
                    // An alpha of 100 out of 255 dims the disabled button; a button without a
                    // background is only disabled.
                    mVolume.getBackground().setAlpha(enable ? 255 : 100);
                }
                mVolume.setEnabled(enable);
            }

            if (mVolumeLand != null) {
                if (mVolumeLand.getBackground() != null) {
                    mVolumeLand.getBackground().setAlpha(enable ? 255 : 100);
                }
                mVolumeLand.setEnabled(enable);
            }
        } catch(Exception e) {
            DebugLog.log(e);
        }
    }

    public void resetQualityToLastSelectValue() {
        // Restores the quality index to the last user choice, dropping any unconfirmed change.
        mQualityIndex = mLastQualitySelectedItem;
    }

    @Override
    public void updateSeekControl(boolean lockSeek, boolean seekCallback) {
        mLockSeek = lockSeek;
        mSeekCallback = seekCallback;
    }

    private void updateNextPrevious(boolean isShow) {
        if(!isShow) {
            changeVisibility(mPrevious, View.GONE);
            changeVisibility(mPreviousLand, View.GONE);
            changeVisibility(mNext, View.GONE);
            changeVisibility(mNextLand, View.GONE);
        } else {
            changeVisibility(mPrevious, View.VISIBLE);
            changeVisibility(mPreviousLand, View.VISIBLE);
            changeVisibility(mNext, View.VISIBLE);
            changeVisibility(mNextLand, View.VISIBLE);
        }
    }

    public void updateAdvOptionStyle(boolean isActive){
        // When inactive, only the subtitle and character-set labels are dimmed; the quality and
        // audio-language labels keep their color.
        if(isActive){
            if(getResources() != null){
                mPopQualityText.setTextColor(getResources().getColor(R.color.black));
                mPopSubtitleText.setTextColor(getResources().getColor(R.color.black));
                mPopAudioLangText.setTextColor(getResources().getColor(R.color.black));
                mPopCharacterSetText.setTextColor(getResources().getColor(R.color.black));
            }
        } else {
            mPopSubtitleText.setTextColor(getResources().getColor(R.color.text_color_disable));
            mPopCharacterSetText.setTextColor(getResources().getColor(R.color.text_color_disable));
        }
    }
    public void updatePlayerTitle(String title){
        if(title != null) {
            if(mTitle != null) mTitle.setText(title);
            if(mTitleLand != null) mTitleLand.setText(title);
        }
    }

    @Override
    public void updateSeekOffset(long seekOffsetPos) {
        // Zero and negative offsets are both stored as 0.
        if(seekOffsetPos <= 0L) {
            this.seekOffsetPos = 0L;
        } else {
            this.seekOffsetPos = seekOffsetPos;
        }
    }

    public  View getPanelView(){
        // The landscape panel is returned only when the callback reports a separate landscape UI
        // and the screen is not portrait.
        if(playerCb != null && playerCb.hasDiffLandscapeUI()) {
            if(isPortrait()) return mPanelLayout;
            else return mPanelLayoutLand;
        }

        return mPanelLayout;
    }

    public void keepControlPanelDisplay(boolean isShow){
        isControlBarKeep = isShow;
        // Passing false only clears the flag and does not hide the bar. Passing true requires the
        // overlay view to exist.
        if(isShow) mOverlayProgress.setVisibility(View.VISIBLE);
    }

    public boolean isMultizoneMode () {
        return (mMultiZoneParam != null);
    }

    public boolean hasContent() {
        // Content requires an "itemLocation" entry that is present and non-empty.
        return getBundle() != null &&
                getBundle().getString("itemLocation") != null &&
                !getBundle().getString("itemLocation").isEmpty();
    }

    private void initializePlayer() {
        Log.i("QNAP","initializePlayer()");
        // An existing player is reused, so repeated calls keep the same instance and only
        // re-register this fragment as listener.
        if (mVLCMediaPlayer == null) mVLCMediaPlayer = new MediaPlayer(mLibVLC);
        mVLCMediaPlayer.setEventListener(this);

        final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        mVLCMediaPlayer.setEventListener(this);
        // The flag prevents a second attach. detachViews clears any views still bound before the
        // new surfaces are set.
        if (!mSurfaceAttached) {
            if (vlcVout != null) {
                vlcVout.detachViews();
                vlcVout.setVideoView(mSurface);
                vlcVout.setSubtitlesView(mSubtitleSurface);
                mSurfaceAttached = true;
                vlcVout.addCallback(this);
                vlcVout.attachViews(this);
            }

            if (QCL_AndroidVersion.isHoneycombOrLater()) {
                if (mOnLayoutChangeListener == null) {
                    mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                        // One runnable per listener, so removeCallbacks can find and cancel the
                        // pending resize.
                        private final Runnable mRunnable = new Runnable() {
                            @Override
                            public void run() {
                                changeSurfaceSize();
                            }
                        };

                        @Override
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            // Only real bounds changes trigger a resize. Removing the pending
                            // runnable before posting collapses a burst of layout passes into a
                            // single resize.
                            if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
                                mHandler.removeCallbacks(mRunnable);
                                mHandler.post(mRunnable);
                            }
                        }
                    };
                }
                // The same listener instance is registered each time the surfaces are attached.
                mSurfaceFrame.addOnLayoutChangeListener(mOnLayoutChangeListener);
            }

            // Resizes right away, since the frame may already be laid out and no layout change
            // would follow.
            changeSurfaceSize();
        }
    }

    private void stopPlayer() {
        Log.i("QNAP","stopPlayer()");
        final IVLCVout vlcVout = mVLCMediaPlayer.getVLCVout();
        // Requires an existing player; the callback is removed even when no views are attached.
        vlcVout.removeCallback(this);
        if (mSurfaceAttached) {
            vlcVout.detachViews();
            mSurfaceAttached = false;
        }

        // 1: media still opening
        if (mVLCMediaPlayer.getPlayerState() == 1) {
            // Returns before touching the media or listeners. Views are already detached, and the
            // flag records that a stop arrived while opening.
            mWaitingForBackgroundMediaOpening = true;
            return;
        }
        Media currentMedia = (Media) mVLCMediaPlayer.getMedia();
        if (currentMedia != null) {
            Log.i("QNAP","Current Playing Media Not null, start StopPlayer!");
            // Both listeners are cleared first, so player events raised by this shutdown never
            // reach the fragment.
            currentMedia.setEventListener(null);
            mVLCMediaPlayer.setEventListener(null);
            long startTime = System.currentTimeMillis();
            // Pauses rather than stops, so the media stays loaded on the player. The pause is
            // skipped when the player state is 4.
            if (mVLCMediaPlayer.getPlayerState() != 4) mVLCMediaPlayer.pause();
            Log.i("QNAP"," MediaPlayer stop tooks " + (System.currentTimeMillis() - startTime) + " ms");
        }
    }

    public void setUIAutoShowAfterOperation(boolean check){
        AutoShowOverlayAfterOperation = check;
    }

    public static void changePrefOrientationType(Context context, int orientationType){
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // commit() writes synchronously. The value is stored as a string, so readers must parse it
        // back to an int.
        sharedPref.edit().putString("screen_orientation_value", Integer.toString(orientationType)).commit();
    }

    public void setSubtitleCharSetVisible(boolean isShow){
        if(mPopCharacterSet != null && mPopCharacterSetText != null) {
            if(!isShow) {
                mPopCharacterSet.setVisibility(View.GONE);
                mPopCharacterSetText.setVisibility(View.GONE);
            } else {
                mPopCharacterSet.setVisibility(View.VISIBLE);
                mPopCharacterSetText.setVisibility(View.VISIBLE);
            }
        }
    }

    public void setQuailtyVisible(boolean isShow){
        if(mPopQualityText != null) {
            if (!isShow) {
                mPopQualityText.setVisibility(View.GONE);
            } else {
                mPopQualityText.setVisibility(View.VISIBLE);
            }
        }
    }

    private AlertDialog.Builder getDialogBuilder(int style){
        // In day/night theme mode the style argument is ignored in favour of the fixed
        // rounded-corner dialog style.
        if(panel != null && panel.getThemeMode() == PlayerPanel.THEME_MODE.THEME_DAY_NIGHT.ordinal()){
            return new AlertDialog.Builder(getActivity(), R.style.qbu_round_corners_dialog);
        } else {
            return new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), style));
        }
    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {
    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {
    }

}
