/*
 * Runs the photo player screen, holding the photos to show in static fields until its
 * PhotoPlayerFragment attaches and receives them. Callers set the content with one of the
 * setPlayContent overloads before launching. One overload takes an entry list and the other a
 * content provider, and each clears whatever the other stored. onDestroy resets that static
 * content. Key events go to the base class first and reach the player fragment only while no info
 * panel is open.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

public class PhotoPlayerActivity extends BasePlayerActivity {
    /**
     * Boolean intent extra read when the player fragment attaches. It defaults to false when
     * absent.
     */
    static final public String KEY_AUTO_PLAY = "auto_play";
    /**
     * These statics are written before the activity exists and read in onAttachFragment, so they
     * outlive any one instance until clearPlayContent runs.
     */
    static private QCL_Session mSession = null;
    static private PhotoListContentProvider mContentProvider = null;
    static private ArrayList<QCL_MediaEntry> mDataList = new ArrayList<>();
    static private int mCurrentIndex = 0;
    private PhotoPlayerFragment mPlayerFragment = null;

    public PhotoPlayerActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished the activity, in which case the layout is
        // not set.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.activity_photo_player);
    }

    @Override
    protected Fragment createFileInfoFragment(Object data) {
        Fragment fragment = new PhotoFileInfoFragment();
        ((PhotoFileInfoFragment)fragment).setData((QCL_MediaEntry) data);
        return fragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the static content so a later launch does not reuse this session's photos unless
        // setPlayContent is called again.
        clearPlayContent();
    }

    static public void clearPlayContent() {
        mSession = null;
        mContentProvider = null;
        mDataList =new ArrayList<>();
        mCurrentIndex = 0;
    }

    static public void setPlayContent(QCL_Session session, ArrayList<QCL_MediaEntry> dataList, int CurrentIndex) {
        mSession = session;
        // Clearing the provider makes onAttachFragment choose the list path.
        mContentProvider = null;
        mDataList = dataList;
        mCurrentIndex = CurrentIndex;
    }

    static public void setPlayContent(QCL_Session session, PhotoListContentProvider contentProvider, int CurrentIndex) {
        mSession = session;
        mContentProvider = contentProvider;
        // Replaces the list with an empty one so no stale entries stay alongside the provider.
        mDataList = new ArrayList<>();
        mCurrentIndex = CurrentIndex;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        if (fragment instanceof PhotoPlayerFragment) {
            boolean isAutoPlay = getIntent().getBooleanExtra(KEY_AUTO_PLAY, false);
            mPlayerFragment = (PhotoPlayerFragment) fragment;
            mPlayerFragment.setAutoPlay(isAutoPlay);

            // A content provider takes precedence. The list is used only when no provider was set.
            if (mContentProvider != null) {
                mPlayerFragment.setPlayContent(mSession, mContentProvider, mCurrentIndex);
            } else {
                mPlayerFragment.setPlayContent(mSession, mDataList, mCurrentIndex);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the info panel is open, keys go only through normal dispatch, so the panel's views
        // handle navigation and the player does not.
        if (mFileInfoFragment != null) {
            return super.dispatchKeyEvent(event);
        } else if (!super.dispatchKeyEvent(event)) {
            // The player fragment only sees keys that the base dispatch did not consume.
            if (mPlayerFragment != null)
                return mPlayerFragment.dispatchKeyEvent(event);
        }

        return false;
    }

    /**
     * Called by PhotoFileInfoFragment. On show, the player buttons become unfocusable so the D-pad
     * cannot leave the panel. On hide, they become focusable again and the info button takes
     * focus. Each view is null-checked so layouts lacking one still work.
     */
    public void onFileInfoShowHide(boolean show) {
        ImageView btnInfo = (ImageView) findViewById(R.id.photo_player_info_btn);
        ImageView btnSlideShow = (ImageView) findViewById(R.id.photo_player_slideshow_btn);
        View invisibleButton = findViewById(R.id.photo_player_invisible_btn);

        if (show) {
            if (btnInfo != null)
                btnInfo.setFocusable(false);

            if (btnSlideShow != null)
                btnSlideShow.setFocusable(false);

            if (invisibleButton != null)
                invisibleButton.setFocusable(false);
        } else {
            if (btnInfo != null) {
                btnInfo.setFocusable(true);
                btnInfo.requestFocus();
            }

            if (btnSlideShow != null)
                btnSlideShow.setFocusable(true);

            if (invisibleButton != null)
                invisibleButton.setFocusable(true);
        }
    }
}
