/*
 * Hosts the main browse fragment for one logged-in server. It passes the server from the intent to
 * the fragment, then loads the video classification list and rebuilds the browse rows once that
 * list arrives. Back presses go to the fragment first. On destroy it clears the video resources,
 * starts a logout on a new thread and resets the audio player.
 */
package com.zendavel.qmediatv.MainPageTv;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class MainBrowsePageActivity extends BaseActivity {

    private QCL_Server mServer = null;
    private BaseBrowsePageFragment mMainPageFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns early when the base onCreate has already started finishing the activity, so no
        // layout or server setup runs.
        if(isFinishing()){
            return;
        }

        setContentView(R.layout.activity_main_page);

        mServer = getIntent().getParcelableExtra("server");
        // The fragment comes from the layout, so it exists only after setContentView.
        mMainPageFragment = (MainBrowsePageFragment) getSupportFragmentManager().findFragmentById(R.id.main_browse_fragment);
        mMainPageFragment.setServer(mServer);

        VideoCommonResource.getClassificationList(getApplicationContext(), true, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // An arg1 of -1 means the classification menu is left out; any other value shows
                // it.
                updateSlideMenu(msg.arg1 != -1);
                return false;
            }
        });
    }

    private void updateSlideMenu(final boolean isShowClassification) {
        // Skipped once the activity is destroyed, so a late callback does not update a torn-down
        // fragment.
        if (!MainBrowsePageActivity.this.isDestroyed()) {
            // Posted to the UI thread so the row rebuild runs there whichever thread delivers the
            // callback.
            MainBrowsePageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mMainPageFragment != null) {
                        mMainPageFragment.updateData(isShowClassification);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoCommonResource.clear();
        // Logout runs on its own thread, so onDestroy returns without waiting for it.
        new Thread(() -> {
            QBW_CommandResultController controller = new QBW_CommandResultController();
            QmediaConnectionHelper.getSingletonObject().doLogout(controller);
        }).start();
        AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance();
        if(audioPlayerManager != null) {
            audioPlayerManager.resetAll();
        }
    }

    @Override
    public void onBackPressed() {
        // If the fragment consumes back, for example by showing the logout prompt, the default
        // finish is skipped.
        if (mMainPageFragment!=null && mMainPageFragment.processBackPressed())
            return;
        super.onBackPressed();
    }

}
