/*
 * Hosts the video player's language settings fragment behind a loading overlay. The subtitle list
 * and the active flag are static, shared across all instances. Other code sets them before
 * launching, and the subtitle list is handed to the fragment together with the "media" extra when
 * the fragment attaches. While the overlay is visible, every key is swallowed and a Back release
 * hides it. Otherwise keys go to the fragment first, then to default handling.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;

import java.util.ArrayList;

public class VideoLanguageSettingsActivity extends BaseActivity {
    public static final String KEY_MEDIA = "media";
    public static final String KEY_AUDIO_LIST = "audio_list";
    public static final String KEY_TIME_SHIFT_VALUE = "time_shift_value";
    public static final String KEY_HAS_STATION_SUBTITLE_ENCODING = "has_station_subtitle_encoding";
    public static final String KEY_IS_NEED_RESTART = "is_need_restart";
    public static final String KEY_SELECTED_SUBTITLE_INDEX = "selected_subtitle_index";
    public static final String KEY_SUBTITLE_LIST = "subtitle_list";

    /**
     * Static, so it outlives any single instance. onStop clears it, and only setActiveStatus sets
     * it.
     */
    private static boolean mIsActive = false;
    private static ArrayList<SubtitleEntry> mSubtitleList;
    public static final int RESULT_NEED_RESTART_VLC = 100;

    private LoadingLinearLayout mLoadingLinearLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips layout setup when the activity is already finishing after super.onCreate.
        if (this.isFinishing()) { return; }
        setContentView(R.layout.activity_settings_language);
        mLoadingLinearLayout = findViewById(R.id.linearLayout_loading);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActive = false;
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof VideoLanguageSettingsFragment) {
            Intent intent = getIntent();
            VSMediaEntry mediaEntry = intent.getParcelableExtra(KEY_MEDIA);
            // Without a media extra, the fragment receives neither the media nor the subtitle
            // list.
            if (mediaEntry != null) {
                VideoLanguageSettingsFragment languageSettingsFragment = (VideoLanguageSettingsFragment) fragment;
                languageSettingsFragment.setVideoMedia(mediaEntry);
                languageSettingsFragment.setSubtitleList(mSubtitleList);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mLoadingLinearLayout.getVisibility() == View.VISIBLE) {
            // Only the Back release hides the overlay. The matching press is still swallowed, so
            // Back cannot leave the screen while loading.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                setLoadingVisibility(View.GONE);
            }
            return true;
        }
        // The fragment in this container is cast directly to VideoLanguageSettingsFragment.
        VideoLanguageSettingsFragment fragment = (VideoLanguageSettingsFragment) getFragmentManager().findFragmentById(R.id.fragment_language);
        if(fragment != null && fragment.dispatchKeyEvent(event)) { return true; }
        return super.dispatchKeyEvent(event);
    }

    public static void setActiveStatus(boolean isActive) {
        mIsActive = isActive;
    }

    public static boolean isActive() {
        return mIsActive;
    }

    public static void setSubtitleList(ArrayList<SubtitleEntry> subtitleList) {
        mSubtitleList = subtitleList;
    }

    public int getLoadingVisibility() {
        return mLoadingLinearLayout.getVisibility();
    }

    public void setLoadingVisibility(int visibility) {
        // The null check allows calls before onCreate has found the overlay.
        if(mLoadingLinearLayout != null) {
            mLoadingLinearLayout.setVisibility(visibility);
        }
    }

    public void dispatchBackEvent() {
        // Sends a synthetic Back release through the same path as a real key: it hides the overlay
        // if shown, otherwise it goes to the fragment and then to default handling.
        dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
