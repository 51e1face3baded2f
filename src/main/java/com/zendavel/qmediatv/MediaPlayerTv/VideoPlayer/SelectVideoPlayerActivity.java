/*
 * Sets a dark window background and adds SelectVideoPlayerFragment as the root guided step in the
 * content view.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

/**
 * Hosts the player choice; the fragment returns "selected_player" in this activity's intent.
 */
public class SelectVideoPlayerActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        GuidedStepFragment.addAsRoot(this, new SelectVideoPlayerFragment(), android.R.id.content);
    }
}
