/*
 * Shows a splash image inside a full-screen container and then, after a fixed delay, opens the
 * screen the subclass supplies and closes itself. initMainFrameControl inflates the splash layout,
 * sets the subclass image, and posts a delayed timeout message. The handler reacts to that message
 * by starting the next intent, if there is one, and then finishing. onDestroy drops the pending
 * message so the handler cannot act after the activity is gone.
 */
package com.lanmetro.base.tv.Activity.Splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmetro.base.tv.Activity.Base.QBTV_Base;
import com.lanmetro.base.tv.R;

public abstract class QBTV_SplashActivity extends QBTV_Base {

    /**
     * The handler is bound to the looper of the thread that builds the activity; only
     * MSG_SPLASH_TIMEOUT is acted on, and any other code falls through the switch.
     */
    protected Handler mHander = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what)
            {
                case MSG_SPLASH_TIMEOUT:
                    Intent intent = getNextPageIntent();
                    // A null intent means there is no next page, and the splash still finishes.
                    if(intent != null)
                        startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the message posted in initMainFrameControl could fire after destruction
        // and still start the next screen.
        mHander.removeMessages(MSG_SPLASH_TIMEOUT);
    }

    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        ViewGroup containerView = (ViewGroup)findViewById(R.id.qbtv_fl_main_container);

        if(containerView != null)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View v = layoutInflater.inflate(R.layout.qbu_activity_splash, containerView, false);
            if(v != null) {
                containerView.addView(v);

                int splashResIconId = getIDSplashImage();

                // A zero or negative id leaves whatever image the splash layout already has.
                if(splashResIconId > 0)
                {
                    ImageView iv = (ImageView)v.findViewById(R.id.qbu_imgSplash);

                    if(iv != null)
                    {
                        iv.setImageResource(splashResIconId);
                    }
                }
            }
        }
        // This is posted even when the container or the inflated view is missing, so the splash
        // still times out and leaves.
        mHander.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT, SPLASH_TIMEOUT);
        return true;
    }

    @Override
    protected boolean processBackPressed() {
        // Do nothing when splash screen
        return false;
    }

    @Override
    protected int getIdMainContentLayout()
    {
        return R.layout.qbtv_fragment_background_container_full;
    }

    protected abstract int getIDSplashImage();
    protected abstract Intent getNextPageIntent();
    private static final int MSG_SPLASH_TIMEOUT = 0;
    /**
     * The delay is in milliseconds, so 2000 means two seconds between setup and moving on.
     */
    private static final int SPLASH_TIMEOUT = 2000;
}
