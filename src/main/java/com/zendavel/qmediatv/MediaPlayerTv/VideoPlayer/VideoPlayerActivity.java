/*
 * Builds the player screen in two steps: the surface fragment goes in during onCreate and the
 * player fragment during onStart, both with commitNow, so each is attached before the method
 * returns. While the file info panel is closed, key events reach the player fragment first.
 * createFileInfoFragment fills the info panel from a VSMediaEntry.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zendavel.qdk.qtshttp.videostationpro.VSMediaEntry;
import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.R;

/**
 * Video player screen. The intent carries "playlist" (VideoInfo list), "playing_index" and
 * "playing_list_title", which VideoPlayerFragment reads. The video surfaces live in their own
 * fragment, tagged "VideoSurfaceFragment", which VideoPlayerFragment looks up in its onCreate.
 */
public class VideoPlayerActivity extends BasePlayerActivity {
    private static final String TAG_SURFACE_FRAGMENT = "VideoSurfaceFragment";
    private static final String TAG_PLAYER_FRAGMENT = "VideoPlayerFragment";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have decided to finish, so no view is built in that case.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_video_player);

        // After recreation the fragment manager restores the surface fragment under its tag, so
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.video_surface_container, new VideoSurfaceFragment(), TAG_SURFACE_FRAGMENT)
                    .commitNow();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isFinishing()) {
            return;
        }
        // The surface fragment has its views from here on, so the player fragment, which needs
        // them in its onCreate, is added now and only once.
        FragmentManager fragmentManager = getSupportFragmentManager();
        // onStart runs on every return to the screen; the tag lookup keeps one player fragment,
        // and a restored one is reused.
        if (fragmentManager.findFragmentByTag(TAG_PLAYER_FRAGMENT) == null) {
            fragmentManager.beginTransaction()
                    .add(R.id.video_player_container, new VideoPlayerFragment(), TAG_PLAYER_FRAGMENT)
                    .commitNow();
        }
    }

    @Override
    protected Fragment createFileInfoFragment(Object fileItem) {
        VideoFileInfoFragment fragment = new VideoFileInfoFragment();
        // The item must be a VSMediaEntry; any other type throws ClassCastException here.
        fragment.setData((VSMediaEntry) fileItem);
        return fragment;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the info panel is open the base class handles the keys; otherwise the player
        // fragment may take Back to scroll its playlist row back to the first card.
        if (mFileInfoFragment == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PLAYER_FRAGMENT);
            // True ends the dispatch. False, or a missing fragment, lets the base class handle the
            // key as usual.
            if (fragment instanceof VideoPlayerFragment && ((VideoPlayerFragment) fragment).dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * The SDK check comes first, so the feature is queried only on Android N or later.
     */
    public static boolean supportsPictureInPicture(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
    }

    /**
     * Holds the video surface inside video_surface_layout, which the player glue centres and sizes
     * to the video, and the transparent subtitle surface above it.
     */
    public static class VideoSurfaceFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // attachToRoot is false because the fragment manager itself adds the returned view to
            // video_surface_container.
            return inflater.inflate(R.layout.fragment_video_surface, container, false);
        }
    }
}
