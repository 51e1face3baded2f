/*
 * Builds the now-playing screen when the base activity has not already finished. The fragment is
 * added only on first creation, and file-info pages are built from QCL_AudioEntry items.
 */
package com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.MediaPlayerTv.Base.BasePlayerActivity;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

/**
 * Now-playing screen of the music player service; the playlist is whatever AudioPlayerManager
 * holds, so callers fill it before starting this activity.
 */
public class MusicPlayerActivity extends BasePlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class may already have decided to finish, so no view is built in that case.
        if (isFinishing()) {
            return;
        }
        // The layout must exist before the transaction below, because the fragment goes into
        // music_player_container inside it.
        setContentView(R.layout.activity_music_player);

        // A re-created activity gets its fragment back from the fragment manager, so it is not
        // added a second time.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.music_player_container, new MusicPlayerFragment())
                    .commit();
        }
    }

    @Override
    protected Fragment createFileInfoFragment(Object fileItem) {
        MusicFileInfoFragment fragment = new MusicFileInfoFragment();
        // The cast throws ClassCastException for any item that is not a QCL_AudioEntry, so callers
        // of this base hook must pass audio entries.
        fragment.setData((QCL_AudioEntry) fileItem);
        return fragment;
    }
}
