package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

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
    /**
     * Kept for the process, so a re-created activity finds the containers its restored fragments
     * were added to.
     */
    private static final int ID_SURFACE_CONTAINER = View.generateViewId();
    private static final int ID_PLAYER_CONTAINER = View.generateViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have decided to finish, so no view is built in that case.
        if (isFinishing()) {
            return;
        }
        setContentView(createContentView());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ID_SURFACE_CONTAINER, new VideoSurfaceFragment(), TAG_SURFACE_FRAGMENT)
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
        if (fragmentManager.findFragmentByTag(TAG_PLAYER_FRAGMENT) == null) {
            fragmentManager.beginTransaction()
                    .add(ID_PLAYER_CONTAINER, new VideoPlayerFragment(), TAG_PLAYER_FRAGMENT)
                    .commitNow();
        }
    }

    /**
     * The surfaces, the player controls, then the dimming view and the info panel container that
     * BasePlayerActivity looks up, stacked in that order.
     */
    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

        FrameLayout surfaceContainer = new FrameLayout(this);
        surfaceContainer.setId(ID_SURFACE_CONTAINER);
        root.addView(surfaceContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout playerContainer = new FrameLayout(this);
        playerContainer.setId(ID_PLAYER_CONTAINER);
        root.addView(playerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View infoBackground = new View(this);
        infoBackground.setId(R.id.view_file_info_bg);
        infoBackground.setAlpha(0.0F);
        infoBackground.setBackgroundColor(0x99000000);
        root.addView(infoBackground, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout infoContainer = new FrameLayout(this);
        infoContainer.setId(R.id.layout_file_info_container);
        int infoWidth = (int) (360 * getResources().getDisplayMetrics().density);
        root.addView(infoContainer, new FrameLayout.LayoutParams(infoWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        return root;
    }

    @Override
    protected Fragment createFileInfoFragment(Object fileItem) {
        VideoFileInfoFragment fragment = new VideoFileInfoFragment();
        fragment.setData((VSMediaEntry) fileItem);
        return fragment;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the info panel is open the base class handles the keys; otherwise the player
        // fragment may take Back to scroll its playlist row back to the first card.
        if (mFileInfoFragment == null) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_PLAYER_FRAGMENT);
            if (fragment instanceof VideoPlayerFragment && ((VideoPlayerFragment) fragment).dispatchKeyEvent(event)) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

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
            Context context = inflater.getContext();
            RelativeLayout rootView = new RelativeLayout(context);

            FrameLayout surfaceFrame = new FrameLayout(context);
            surfaceFrame.setId(R.id.video_surface_layout);
            RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootView.addView(surfaceFrame, frameParams);

            SurfaceView videoSurface = new SurfaceView(context);
            videoSurface.setId(R.id.video_player_surface);
            surfaceFrame.addView(videoSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

            SurfaceView subtitleSurface = new SurfaceView(context);
            subtitleSurface.setId(R.id.video_subtitles_surface);
            surfaceFrame.addView(subtitleSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
            return rootView;
        }
    }
}
