/*
 * Sets a fixed background colour and puts SearchNasFragment in the activity's content view as the
 * root guided step.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

/**
 * Hosts the LAN search for NAS boxes; the fragment finishes this activity once a found NAS has
 * been added.
 */
public class SearchNasActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        // As the root step it has no back-stack entry, so Back from it leaves this activity.
        GuidedStepFragment.addAsRoot(this, new SearchNasFragment(), android.R.id.content);
    }
}
