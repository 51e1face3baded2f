package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

/**
 * Now-playing screen of the music player service; the playlist is whatever AudioPlayerManager
 * holds, so callers fill it before starting this activity.
 */
public class MusicPlayerActivity extends BasePlayerActivity {
    /**
     * Kept for the process, so a re-created activity finds the container its restored fragment
     * was added to.
     */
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
                    .replace(ID_PLAYER_CONTAINER, new MusicPlayerFragment())
                    .commit();
        }
    }

    /**
     * The player, then the dimming view and the info panel container that BasePlayerActivity
     * looks up, stacked in that order.
     */
    private View createContentView() {
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);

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
        MusicFileInfoFragment fragment = new MusicFileInfoFragment();
        fragment.setData((QCL_AudioEntry) fileItem);
        return fragment;
    }
}
