/*
 * Shows the slideshow settings screen by inflating its layout, unless the base activity is already
 * finishing. Any exception from inflation is printed and not propagated.
 */
package com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer;

import android.os.Bundle;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.R;

public class SlideShowSettingsActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (isFinishing()) {
            return;
        }
        
        try {
            setContentView(R.layout.activity_slideshow_settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
