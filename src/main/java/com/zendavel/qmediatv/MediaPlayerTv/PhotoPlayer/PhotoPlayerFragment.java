/*
 * Shows a session's photos one at a time in a PhotoViewFlipper that holds only a small window of
 * PhotoFrameLayout pages around the current photo. Each page is loaded with Glide as it enters the
 * window, and the farthest page is dropped as the window moves. The host must call setPlayContent,
 * and optionally setAutoPlay, before the view is created, because onViewCreated builds the first
 * window from mDataList, mCurrentIndex and mSession. The flipper callbacks showNextPhoto and
 * showPreviousPhoto move mCurrentIndex, the window and the footer together, and they report the
 * selection back to an attached PhotoListContentProvider. A slideshow is a self-reposting message
 * on mSlideShowHandler, started by operateSlideShow and stopped on pause, and the same call also
 * drives background music and the auto-hiding controls.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zendavel.common.imagezoom.TagableImageViewMatrix;
import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.PhotoFrameLayout;
import com.zendavel.qmediatv.Widget.PhotoViewFlipper;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

import java.util.ArrayList;

/**
 * Serves as the listener for its own pages and as the flipper's callback: each PhotoFrameLayout is
 * built with this fragment as its listener, and init hands the fragment to the flipper. Fragment
 * has no dispatchKeyEvent of its own, so key events reach this class only if the hosting code
 * forwards them.
 */
public class PhotoPlayerFragment extends Fragment implements TagableImageViewMatrix.PostOnTouchListener,PhotoViewFlipper.CallBack {

    private final String KEY_TEMP_SAVE_DATA_LIST = "temp_save_data_list";
    /**
     * The what code of the only message sent to mSlideShowHandler; stopFlipper removes pending
     * messages by this code.
     */
    private final int MSG_SLIDESHOW_FLIPPER = 42;
    /**
     * Slideshow delays in milliseconds, chosen in operateSlideShow from the slide-show time
     * preference.
     */
    private final int INTERVAL_SLOW = 10000;
    private final int INTERVAL_MEDIUM = 5000;
    private final int INTERVAL_FAST = 2000;
    /**
     * Milliseconds the controls stay shown, counted from showUI or from the invisible button
     * gaining focus, before mHideUiRunnable hides them.
     */
    private final int UI_TIME_OUT = 2000;
    /**
     * Matched in onActivityResult, where a result code of 2 from the settings screen restarts the
     * slideshow with the saved settings.
     */
    private final int REQUEST_CODE_SLIDE_SHOW = 1;

    protected Activity mActivity = null;
    protected View mRootView = null;
    private RelativeLayout mFooterBarLayout = null;
    private RelativeLayout mPreviourBtnLayout = null;
    private RelativeLayout mNextBtnLayout = null;
    private LinearLayout mThumbnailLayout = null;
    private TextView mImageTittle = null;
    private TextView mNumberCountCurrent = null;
    private TextView mNumberCountTotal = null;
    private View mInvisibleBtn = null;
    private ImageView mInfoBtn = null;
    private ImageView mSlideShowBtn = null;
    private PhotoViewFlipper mViewFlipper = null;
    /**
     * Guards runFlipper so that only one self-reposting message chain exists at a time;
     * stopFlipper clears it.
     */
    private boolean mIsSlideShowStarted = false;

    private QCL_Session mSession = null;
    private ArrayList<QCL_MediaEntry> mDataList = new ArrayList<>();
    private PhotoListContentProvider mContentProvider =null;
    /**
     * Position of the shown photo in mDataList, which is not its position in the provider's full
     * data list.
     */
    private int mCurrentIndex = 0;
    /**
     * Total last passed to updateFooterBar with a value other than -1. It may exceed
     * mDataList.size() while a provider is still loading, and showNextPhoto uses it to decide
     * whether to wrap.
     */
    private int mTotalPhotoNum = 0;
    /**
     * Flipped by each single tap and passed to changePlayLayout; it does not start or stop the
     * slideshow.
     */
    private boolean mIsPlay = false;
    /**
     * Read in onResume, so a value set through setAutoPlay before the fragment resumes starts the
     * slideshow at that point.
     */
    private boolean mIsAutoPlay = false;
    /**
     * Holds the handler with the pending auto-hide. showUI removes the pending hide through it,
     * and hideUI drops it so that the next showUI creates a fresh one.
     */
    private Handler mUiTimeOutHandler = null;
    private String mSlideShowEffect = "slide";
    private String mSlideShowMusic = "none";
    private String mSlideShowTime = "slow";
    private BackgroundMusicManager mBgMusicManager = null;
    /**
     * 0 loads original images with a thumbnail fallback and hides the thumbnail layout; any other
     * value loads thumbnails only and shows that layout.
     */
    private int mQualityValue = 0;
    /**
     * Number of pages kept on each side of the current one, so the flipper holds at most 2*range+1
     * pages: 3 for range 1, 5 for range 2.
     */
    private int mPreloadRange = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        // Created here and released in onDestroy. onResume and onPause both call into it, so
        // onCreate must have run before them.
        mBgMusicManager = new BackgroundMusicManager(mActivity.getApplicationContext());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        mQualityValue = preferences.getInt("pref_photo_quality",0);
        // Quality 0, which loads originals, preloads one page per side; any other quality preloads
        // two.
        mPreloadRange = (mQualityValue==0)?1:2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with the container's layout params but not attached; the fragment manager adds
        // the returned view to the container.
        return inflater.inflate(R.layout.fragment_photo_player, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
        init(view);
        // The order matters: init finds the flipper and controls, initViewFlipperData then fills
        // the flipper, and showUI animates the controls.
        initViewFlipperData();
        showUI();
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
        if(preferences!=null) {
            mSlideShowEffect = preferences.getString("prefs_photo_slide_show_effect_key", "slide");
            mSlideShowMusic = preferences.getString("prefs_photo_slide_show_music_key", "none");
            mSlideShowTime = preferences.getString("prefs_photo_slide_show_time_key", "slow");
        }
        // An auto-play fragment restarts the slideshow on every resume, using the preferences just
        // read. Otherwise only music that onPause paused is resumed.
        if(mIsAutoPlay)
            operateSlideShow(true);
        else{
            if(mBgMusicManager.getPlayerStatus().equals(BackgroundMusicManager.PlayerStates.PAUSED)) {
                mBgMusicManager.resume();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused rather than stopped so that onResume can resume it. The slideshow chain
        // is removed so that no flip fires while the fragment is paused.
        if(mBgMusicManager.isPlaying())
            mBgMusicManager.pause();
        stopFlipper();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBgMusicManager.release();
        // Detaches loadFinishedHandler so that the provider stops delivering load results to this
        // fragment once it is destroyed.
        if(mContentProvider!=null)
            mContentProvider.setLoadFinishedHandler(null);
        if(mViewFlipper != null){
            mViewFlipper.removeAllViews();
        }
    }

    @Override
    public void onSingleTabConfirm(boolean clickInGraphRegion, boolean clickInTagRegion) {
        Log.i("PhotoContentFragment","onSingleTabComfirm " + clickInGraphRegion);
        mIsPlay = !mIsPlay;
        changePlayLayout(mIsPlay);
    }

    @Override
    public void showNextPhoto() {
        // Advances when a later loaded photo exists, or wraps when the index is within two of the
        // known total. With 10 photos loaded and a total of 10, index 9 fails the first test but
        // meets 9 >= 8, so it becomes 10 and wraps to 0. With 20 loaded of a total of 50, index 19
        // passes neither test and nothing moves.
        if(mCurrentIndex < mDataList.size()-1 ||
                mCurrentIndex >= mTotalPhotoNum-2 ) {
            //update current index
            mCurrentIndex++;
            if(mCurrentIndex >= mDataList.size()){
                mCurrentIndex -= mDataList.size();
            }

            //show next view
            setChildLoadingVisibility(mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()),View.GONE);
            updateViewFlipperAnimation(false);//false means to next
            // Relies on an earlier preloadPhoto call having already added the page after the
            // displayed one. The following preload then appends the page at mCurrentIndex + range,
            // wrapping past the end of the list.
            mViewFlipper.setDisplayedChild(mViewFlipper.getDisplayedChild()+1);
            setChildLoadingVisibility(mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()),View.VISIBLE);
            //preload next view
            preloadPhoto(mCurrentIndex + mPreloadRange);

            //update title and index
            QCL_MediaEntry entry = mDataList.get(mCurrentIndex);
            updateFooterBar(entry, mCurrentIndex, -1);
            if(mActivity instanceof BasePlayerActivity)
                ((BasePlayerActivity)mActivity).updateFileInfoPage(mDataList.get(mCurrentIndex));
            if(null != mContentProvider) {
                QCL_MediaEntry contentProviderEntry = mDataList.get(mCurrentIndex);
                // Positions in the provider's data list differ from positions in mDataList, so the
                // entry is looked up by value to report the provider's own position.
                int crtPosition = mContentProvider.getDataList().indexOf(contentProviderEntry);
                mContentProvider.onItemSelected(crtPosition);
            }

            // Trims the window back to 2*range+1 pages. With range 1, pages [4,5,6] showing 5
            // become [4,5,6,7] showing 6 after the step and the preload. Page 4 is then removed,
            // and the displayed position drops from 2 to 1 so it still points at photo 6.
            if(mViewFlipper.getChildCount()> (mPreloadRange*2+1)){
                removeChildAt(0);
                mViewFlipper.setDisplayedChild(mViewFlipper.getDisplayedChild()-1);
            }

        }
        return;
    }

    @Override
    public void showPreviousPhoto() {
        // Stops at the first photo; unlike showNextPhoto, there is no backward wrap.
        if(mCurrentIndex > 0) {
            mCurrentIndex--;
            if(mCurrentIndex < 0){
                mCurrentIndex+=mDataList.size();
            }
            //show previous view
            setChildLoadingVisibility(mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()),View.GONE);
            updateViewFlipperAnimation(true);//true means to previous
            mViewFlipper.setDisplayedChild(mViewFlipper.getDisplayedChild()-1);
            setChildLoadingVisibility(mViewFlipper.getChildAt(mViewFlipper.getDisplayedChild()),View.VISIBLE);
            //preload previous view
            preloadPhoto(mCurrentIndex - mPreloadRange);
            //update title and index
            QCL_MediaEntry entry;
            if (mDataList.size() != 0) {
                entry = mDataList.get(mCurrentIndex);
            } else {
                entry = new QCL_MediaEntry();
            }
            updateFooterBar(entry, mCurrentIndex, -1);
            if(null != mContentProvider) {
                QCL_MediaEntry contentProviderEntry = mDataList.get(mCurrentIndex);
                int crtPosition = mContentProvider.getDataList().indexOf(contentProviderEntry);
                mContentProvider.onItemSelected(crtPosition);
            }

            // Going back, preloadPhoto has put the earlier page at the front, so the surplus page
            // is the last one. It lies after the displayed page, so no position correction follows
            // the removal.
            if(mViewFlipper.getChildCount()> (mPreloadRange*2+1)){
                removeChildAt(mViewFlipper.getChildCount()-1);
            }
        }
        return;
    }

    private void removeChildAt(int index){
        if(mViewFlipper !=null)
            mViewFlipper.removeViewAt(index);
    }

    private void setChildLoadingVisibility(View view,int visibility){
        if(view instanceof PhotoFrameLayout){
            ((PhotoFrameLayout)view).setLoadingLayoutVisibility(visibility);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves the slideshow stopped, since the slideshow button stopped it
        // before opening the settings screen.
        if(requestCode == REQUEST_CODE_SLIDE_SHOW && resultCode == 2) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            if(preferences != null) {
                mSlideShowEffect = preferences.getString("prefs_photo_slide_show_effect_key", "slide");
                mSlideShowMusic = preferences.getString("prefs_photo_slide_show_music_key", "none");
                mSlideShowTime = preferences.getString("prefs_photo_slide_show_time_key", "slow");
            }
            operateSlideShow(true);
        }
    }

    private void runFlipper(int interval){
        if(!mIsSlideShowStarted){
            // The interval travels in arg1 so that the handler can schedule each next flip with
            // the same delay. A chain that is already running keeps its old interval until
            // stopFlipper is called.
            Message msg = mSlideShowHandler.obtainMessage(MSG_SLIDESHOW_FLIPPER, interval, 0);
            mSlideShowHandler.sendMessageDelayed(msg, interval);
            mIsSlideShowStarted = true;
        }
        // Keeps the display awake only while the slideshow runs; stopFlipper clears the flag.
        if(mRootView != null){
            mRootView.setKeepScreenOn(true);
        }
    }

    private void stopFlipper(){
        mSlideShowHandler.removeMessages(MSG_SLIDESHOW_FLIPPER);
        mIsSlideShowStarted = false;
        if(mRootView != null){
            mRootView.setKeepScreenOn(false);
        }
    }

    /**
     * Handles D-pad and media keys for the photo player.
     * @param event the key event to handle
     * @return true if the event was consumed
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        DebugLog.log( " keyCode: "+keyCode +"| KeyEvent.getAction():"+event.getAction());
        // Only key-down events are handled; every key-up event returns false.
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            switch(keyCode){
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // Left and right page the flipper only while the invisible button holds focus.
                    // Otherwise they return false, so normal focus movement among the visible
                    // controls goes on.
                    if (mInvisibleBtn != null && mInvisibleBtn.hasFocus()) {
                        mViewFlipper.showPrevious();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (mInvisibleBtn != null && mInvisibleBtn.hasFocus()) {
                        mViewFlipper.showNext();
                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    // Toggles based on whether the message chain is running, not on mIsPlay.
                    operateSlideShow(!mIsSlideShowStarted);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    operateSlideShow(true);
                    changePlayLayout(true);
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    operateSlideShow(false);
                    changePlayLayout(false);
                    return true;
                default:
                    break;
            }
        }
        return false;
    }


    public void operateSlideShow(boolean isPlay){
        if(isPlay){
            // Any time value other than "fast" or "medium", "slow" included, gives the 10-second
            // interval.
            int interval = INTERVAL_SLOW;
            if(mSlideShowTime.equals("fast"))
                interval = INTERVAL_FAST;
            else if(mSlideShowTime.equals("medium"))
                interval = INTERVAL_MEDIUM;
            runFlipper(interval);
            hideUI();
            if(mInvisibleBtn != null){
                mInvisibleBtn.requestFocus();
            }
            // Music values other than "none" and "default" leave the current music as it is.
            if(mSlideShowMusic.equals("none")) {
                mBgMusicManager.stop();
            }
            else if(mSlideShowMusic.equals("default")){
                mBgMusicManager.queryPlaylistAndPlay(mSlideShowMusic);
            }

        }else{
            stopFlipper();
            showUI();
            mBgMusicManager.stop();
        }
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.photo_player_info_btn:
                    // The slideshow is stopped before the info page opens. With no photos, an
                    // empty entry is passed instead of indexing mDataList.
                    operateSlideShow(false);
                    if(mActivity instanceof BasePlayerActivity) {
                        QCL_MediaEntry mediaEntry = (mDataList.size()!= 0)?mDataList.get(mCurrentIndex) : new QCL_MediaEntry();
                        ((BasePlayerActivity)mActivity).openFileInfoPage(mediaEntry);
                    }
                    break;

                case R.id.photo_player_slideshow_btn:
                    // Stopping first means the restart in onActivityResult begins a new message
                    // chain with the interval chosen on the settings screen.
                    operateSlideShow(false);
                    Intent settingIntent = new Intent();
                    settingIntent.setClass(mActivity, SlideShowSettingsActivity.class);
                    startActivityForResult(settingIntent,REQUEST_CODE_SLIDE_SHOW);
                    break;
                default:
                    break;
            }
        }
    };


    public void setPlayContent(QCL_Session session, ArrayList<QCL_MediaEntry> dataList, int index) {
        mSession = session;
        mDataList.clear();
        mDataList.addAll(dataList);
        // The caller's entries are copied into this fragment's list. index is not range-checked,
        // so it must be valid for dataList before the view is created.
        mCurrentIndex = index;
    }

    public void setPlayContent(QCL_Session session, PhotoListContentProvider TagContent, int index) {
        mSession = session;
        mContentProvider = TagContent;
        mContentProvider.setLoadFinishedHandler(loadFinishedHandler);
        DebugLog.log("setPlayContent - Before clear, mDatalList.size="+mDataList.size());
        mDataList.clear();
        // getPhotoList() builds a new list of the provider's photos, so later clear() and addAll()
        // calls act on this fragment's list alone.
        mDataList = mContentProvider.getPhotoList();
        DebugLog.log("setPlayContent - After clear and set data, mDatalList.size="+mDataList.size());
        // index refers to the provider's full data list. It is mapped to a position in the photo
        // list, and an entry that is missing from the photo list falls back to the first photo.
        QCL_MediaEntry entry = (QCL_MediaEntry) mContentProvider.getDataList().get(index);
        mCurrentIndex = mDataList.indexOf(entry);
        if(mCurrentIndex < 0) mCurrentIndex = 0;
    }

    /**
     * Refreshes the local photo list when the content provider has finished loading.
     */
    private Handler loadFinishedHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Only what code 0 is handled. The list contents are replaced, while mCurrentIndex,
            // mTotalPhotoNum and the flipper pages stay as they are.
            if(msg.what == 0){
                DebugLog.log("loadFinishedHandler - Before clear, mDatalList.size="+mDataList.size());
                mDataList.clear();
                mDataList.addAll(mContentProvider.getPhotoList());
                DebugLog.log("loadFinishedHandler - After clear, mDatalList.size="+mDataList.size());
            }
            return true;
        }

    });

    public void setAutoPlay(boolean isPlay) {
        mIsAutoPlay = isPlay;
    }

    public void updateFooterBar(QCL_MediaEntry mediaEntry, int current, int total) {
        if (mNumberCountCurrent != null) {
            // Shown 1-based, so index 0 displays as 1.
            mNumberCountCurrent.setText(Integer.toString(current + 1));
        }
        // A total of -1 keeps both the shown total and mTotalPhotoNum unchanged; the step methods
        // pass -1.
        if (mNumberCountTotal != null && total != -1) {
            mNumberCountTotal.setText(Integer.toString(total));
            mTotalPhotoNum = total;
        }
        // Shows the thumbnail layout only for non-zero quality, matching the thumbnail-only
        // loading in preloadPhoto.
        if (mThumbnailLayout != null)
            mThumbnailLayout.setVisibility(mQualityValue!=0?View.VISIBLE:View.GONE);
        if (mImageTittle != null) {
            String Title = mediaEntry.getPictureTitle();
            mImageTittle.setText(Title);
        }
    }

    public void showUI() {
        if (mFooterBarLayout != null)
            mFooterBarLayout.animate().translationY(0);
        if (mPreviourBtnLayout != null)
            mPreviourBtnLayout.animate().translationX(0);
        if (mNextBtnLayout != null)
            mNextBtnLayout.animate().translationX(0);
        // Any pending auto-hide is cancelled first, so at most one hide is scheduled through this
        // field.
        if (mUiTimeOutHandler != null) {
            mUiTimeOutHandler.removeCallbacks(mHideUiRunnable);
        }
        // The controls hide again only while the invisible button has focus. If a visible button
        // has focus, they stay shown.
        if (mInvisibleBtn != null && mInvisibleBtn.hasFocus()) {
            mUiTimeOutHandler = new Handler();
            mUiTimeOutHandler.postDelayed(mHideUiRunnable, UI_TIME_OUT);
        }
    }

    public void hideUI() {
        if (mFooterBarLayout != null) {
            // The footer slides down by its own height, and the side buttons move 100 pixels
            // outward.
            int footerHeight = (int) mActivity.getResources().getDimension(R.dimen.photo_player_footer_height);
            mFooterBarLayout.animate().translationY(footerHeight);
        }
        if (mPreviourBtnLayout != null)
            mPreviourBtnLayout.animate().translationX(-100);
        if (mNextBtnLayout != null)
            mNextBtnLayout.animate().translationX(100);
        mUiTimeOutHandler = null;
    }

    private Runnable mHideUiRunnable = new Runnable() {
        @Override
        public void run() {
            hideUI();
        }
    };

    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Focusing a visible button shows the controls without a timer; focusing the
                // invisible button only schedules the hide.
                if (v.getId() == mInfoBtn.getId() || v.getId() == mSlideShowBtn.getId()) {
                    showUI();
                } else if (v.getId() == mInvisibleBtn.getId()) {
                    mUiTimeOutHandler = new Handler();
                    mUiTimeOutHandler.postDelayed(mHideUiRunnable, UI_TIME_OUT);
                }
            }
        }
    };

    protected void init(View rootView) {
        mFooterBarLayout = ((RelativeLayout) rootView.findViewById(R.id.photo_player_footer_bar_layout));
        mPreviourBtnLayout = ((RelativeLayout) rootView.findViewById(R.id.photo_player_prev_btn_parent));
        mNextBtnLayout = ((RelativeLayout) rootView.findViewById(R.id.photo_player_next_btn_parent));
        mViewFlipper = rootView.findViewById(R.id.photo_player_viewflipper);
        // Registers this fragment as the flipper's CallBack, whose methods include showNextPhoto
        // and showPreviousPhoto.
        mViewFlipper.setCallback(this);
        mNumberCountCurrent = (TextView) rootView.findViewById(R.id.photo_player_crt_position);
        mNumberCountTotal = (TextView) rootView.findViewById(R.id.photo_player_total_num);
        mThumbnailLayout = (LinearLayout)rootView.findViewById(R.id.photo_player_thumbnail_layout);
        mImageTittle = (TextView) rootView.findViewById(R.id.photo_player_photo_title);
        if (mImageTittle != null) {
            mImageTittle.setEllipsize(TextUtils.TruncateAt.END);
            mImageTittle.setMaxLines(2);
        }
        mInvisibleBtn = rootView.findViewById(R.id.photo_player_invisible_btn);
        if (mInvisibleBtn != null) {
            mInvisibleBtn.setOnClickListener(mOnClickListener);
            mInvisibleBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        }
        mInfoBtn = (ImageView) rootView.findViewById(R.id.photo_player_info_btn);
        if (mInfoBtn != null) {
            mInfoBtn.setOnClickListener(mOnClickListener);
            mInfoBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        }
        mSlideShowBtn = (ImageView) rootView.findViewById(R.id.photo_player_slideshow_btn);
        if (mSlideShowBtn != null) {
            mSlideShowBtn.setOnClickListener(mOnClickListener);
            mSlideShowBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        }
    }

    protected void initViewFlipperData() {
        // The current photo is added first. Each earlier photo is then inserted at the front, and
        // previousIndex counts those inserts to give the current page's position.
        preloadPhoto(mCurrentIndex);
        int previousIndex = 0;
        for (int i = 1; i <= mPreloadRange; i++) {
            if (preloadPhoto(mCurrentIndex - i))//preload previous photos
                previousIndex++;
        }

        for (int i = 1; i <= mPreloadRange; i++) {
            preloadPhoto(mCurrentIndex + i);//preload next photos
        }
        mViewFlipper.setDisplayedChild(previousIndex);
        QCL_MediaEntry entry;
        if (mDataList.size() != 0) {
            entry = mDataList.get(mCurrentIndex);
        } else {
            entry = new QCL_MediaEntry();
        }
        // With a provider, the total comes from its item count, which can be larger than the
        // number of photos loaded so far.
        if(mContentProvider!=null)
            updateFooterBar(entry, mCurrentIndex, mContentProvider.getTotalItemCount());
        else
            updateFooterBar(entry, mCurrentIndex, mDataList.size());

    }

    private boolean preloadPhoto(int index) {


        if (mDataList == null || mDataList.size() == 0)
            return false;

        // Negative indexes are never loaded, so the window does not wrap backward past the first
        // photo.
        if(index < 0)return false;

        // Converts the photo index into a flipper position relative to the displayed page. A
        // position already inside the flipper means the page exists, so nothing is added. With
        // photo 5 shown at position 1 of 3 pages, index 7 gives 7-5+1 = 3, which is past the end,
        // so a page is created.
        int crtIndex = index - mCurrentIndex + mViewFlipper.getDisplayedChild();
        if (crtIndex >= mViewFlipper.getChildCount() || crtIndex < 0) {
        } else {
            return false;
        }

        PhotoFrameLayout photoFrameLayout = new PhotoFrameLayout(mActivity.getApplicationContext(), this);
        int dataIndex = index;
        // Wraps indexes past the end, so with 3 photos, index 3 loads photo 0 and index 4 loads
        // photo 1.
        while(dataIndex >= mDataList.size()){
            dataIndex -= mDataList.size();
        }

        while(dataIndex<0) {
            dataIndex += mDataList.size();
        }

        QCL_MediaEntry entry = mDataList.get(dataIndex);
        String photoUrlThumb = getThumbUrl(entry);
        String photoIdThumb = getThumbUid(entry);
        // Quality 0 requests the original image, skipping the memory cache and caching the decoded
        // result on disk. If that fails, the thumbnail request runs as the error request, and if
        // it fails too, the no-file drawable is shown.
        if(mQualityValue == 0) {
            String photoUrlOrigin = getOriginImageUrl(entry);
            DebugLog.log("original photo Url: "+photoUrlOrigin);
            String photoIdOrigin = getOriginImageUid(entry);
            // GlideApp.with(this) ties both requests to this fragment's lifecycle.
            GlideApp.with(this)
                    .load(new ServerUrlWrapper(mSession.getServer().getUniqueID(), photoUrlOrigin, photoIdOrigin, QmediaShareResource.getHeaderMap(mSession)))
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .listener(new DefaultImageListener(photoFrameLayout))
                    .error(GlideApp.with(this).load(new ServerUrlWrapper(mSession.getServer().getUniqueID(), photoUrlThumb, photoIdThumb, QmediaShareResource.getHeaderMap(mSession)))
                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.drawable.photo_no_file).listener(new DefaultImageListener(photoFrameLayout)))
                    .into(photoFrameLayout.getImageView());
        }else{
            // Any other quality loads only the thumbnail and shows the no-file drawable on
            // failure.
            GlideApp.with(this)
                    .load(new ServerUrlWrapper(mSession.getServer().getUniqueID(), photoUrlThumb, photoIdThumb, QmediaShareResource.getHeaderMap(mSession)))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.photo_no_file)
                    .listener(new DefaultImageListener(photoFrameLayout))
                    .into(photoFrameLayout.getImageView());
        }
        // Pages for indexes at or after the current one go to the end and earlier ones go to the
        // front, keeping the flipper in photo order.
        if(mCurrentIndex<=index)
            mViewFlipper.addView(photoFrameLayout);
        else
            mViewFlipper.addView(photoFrameLayout, 0);
        return true;
    }
    private String getThumbUrl(QCL_MediaEntry mediaEntry) {

        return ImageDisplayHelper.getQuMagieImageUrl(mSession, mediaEntry, "default");
    }

    private String getThumbUid(QCL_MediaEntry mediaEntry) {

        return ImageDisplayHelper.getQuMagieImageUid(mSession.getServer().getUniqueID(), mediaEntry, "default");
    }

    private String getOriginImageUrl(QCL_MediaEntry qclMediaEntry) {
        return ImageDisplayHelper.getQuMagieOriginImageUrl(mSession, qclMediaEntry);
    }

    private String getOriginImageUid(QCL_MediaEntry qclMediaEntry) {
        // Built with the same helper and size name as getThumbUid plus an extra "0" argument; the
        // result becomes the id of the original-image request.
        return ImageDisplayHelper.getQuMagieImageUid(mSession.getServer().getUniqueID(), qclMediaEntry, "default", "0");
    }

    private void updateViewFlipperAnimation(boolean isToPrevious) {
        Animation  inAni = null, outAni = null;
        // Effect names come from the slide-show effect preference. "slide" and any unknown value
        // fall through to the push animations at the end, with the direction mirrored when going
        // back.
        if (mSlideShowEffect.equals("fade")) {
            inAni = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            outAni = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
        } else if (mSlideShowEffect.equals("scroll_vect")) {
            inAni = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_in);
            outAni = AnimationUtils.loadAnimation(mActivity, isToPrevious ? R.anim.push_left_out : R.anim.push_right_out);
        } else if(mSlideShowEffect.equals("turn_down")) {
            inAni = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            outAni = AnimationUtils.loadAnimation(mActivity, R.anim.push_down_out);
        } else if(mSlideShowEffect.equals("turn_right")) {
            inAni = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            outAni = AnimationUtils.loadAnimation(mActivity, isToPrevious ? R.anim.push_left_out : R.anim.push_right_out);
        } else if(mSlideShowEffect.equals("turn_left")) {
            // For "turn_left" going back there is no out animation, so the old page leaves without
            // one.
            inAni = isToPrevious ? AnimationUtils.loadAnimation(mActivity, R.anim.push_left_bounce_in) : AnimationUtils.loadAnimation(mActivity, R.anim.push_right_bounce_in);
            outAni = isToPrevious ? null : AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);
        } else if(mSlideShowEffect.equals("uncover")) {
            inAni = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
            outAni = AnimationUtils.loadAnimation(mActivity, R.anim.push_up_out);
        } else {
            inAni = AnimationUtils.loadAnimation(mActivity, isToPrevious ? R.anim.push_right_in : R.anim.push_left_in);
            outAni = AnimationUtils.loadAnimation(mActivity, isToPrevious ? R.anim.push_right_out : R.anim.push_left_out);
        }
        mViewFlipper.setInAnimation(inAni);
        mViewFlipper.setOutAnimation(outAni);
    }

    public void changePlayLayout(boolean isPlay) {

    }

    /**
     * Hides and removes the loading indicator once Glide has delivered the image.
     */
    private class DefaultImageListener implements RequestListener {
        DefaultImageListener(PhotoFrameLayout frameLayout) {
            photoFrameLayout = frameLayout;
        }

        protected PhotoFrameLayout photoFrameLayout;

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object o, Target target, boolean b) {
            DebugLog.log("onLoadFailed:"+e);
            // Returning false lets Glide continue as usual, so the error request or error drawable
            // still reaches the target. The loading layout stays until a later success.
            return false;
        }

        @Override
        public boolean onResourceReady(Object o, Object o2, Target target, DataSource dataSource, boolean b) {
            // The loading layout is hidden and removed only on success. When the original fails,
            // the thumbnail error request carries its own listener for this same page.
            if(photoFrameLayout != null) {
                photoFrameLayout.setLoadingLayoutVisibility(View.GONE);
                photoFrameLayout.removeLoadingLayout();
            }
            // Returning false lets Glide set the image on the target.
            return false;
        }
    }

    /**
     * Built with only a Callback, so it uses the looper of the thread that constructs the
     * fragment.
     */
    private final Handler mSlideShowHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_SLIDESHOW_FLIPPER) {
                Log.d("ImageFlipper", "Next picture...");
                mViewFlipper.showNext();
                // Each flip schedules the next one with the same arg1 delay, so the chain runs
                // until stopFlipper removes the pending message.
                Message message = mSlideShowHandler.obtainMessage(MSG_SLIDESHOW_FLIPPER, msg.arg1, msg.arg2);
                mSlideShowHandler.sendMessageDelayed(message, message.arg1);
            }
            return true;
        }
    });
}
