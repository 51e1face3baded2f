/*
 * Runs the install or enable work for each station in the shared map on a background thread. Each
 * row's status extras are updated as the work goes and the row is rebound, so the base stylist
 * redraws it. Enable codes go through enableStation, with an extra check for music, and install
 * codes go through installStation, whose progress messages arrive on mInstallStatusHandler. The
 * per-station outcomes collected in a list choose what follows: no failure finishes the activity
 * with the completed result, a mix opens the result page, and only failures open the failed page.
 * Both pages get this same map, in which failures have been recorded as error codes.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaStationApiWrapper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class InstallingEnablingFragment extends BaseInstallEnableFragment{

    /**
     * Receives progress messages from installStation; msg.what is the station id, and the current
     * install status and progress are read from that station's controller rather than from the
     * message. The handler runs on the looper of the thread that created the fragment.
     */
    private Handler mInstallStatusHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            final int appId = msg.what;
            if(mEnableInstallMap.containsKey(appId)) {
                final QBW_CommandResultController controller = mEnableInstallMap.get(appId);
                final GuidedAction action = findActionById(appId);
                final int position = findActionPositionById(appId);
                Intent intent = action.getIntent();
                // Install status 3 maps to downloading, 4 to download completed and 5 to
                // installing; for example, status 3 with a downloading progress of 40 makes the
                // row show the downloading string with 40.
                switch(controller.getStationInstallStatus()) {
                    case 3:
                        // downloading
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_DOWNLOADING);
                        intent.putExtra(KEY_INSTALL_PROGRESS, controller.getStationDownloadingProgress());
                        break;
                    case 4:
                        // download completed
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_DOWNLOAD_COMPLETED);
                        break;
                    case 5:
                        // installing
                        intent.putExtra(KEY_STATUS, PROCESS_STATUS_INSTALLING);
                        intent.putExtra(KEY_INSTALL_PROGRESS, controller.getStationInstallingProgress());
                        break;
                }
                // The row is rebound even when the install status matched none of the cases, which
                // just redraws its current extras.
                notifyActionChanged(position);
            }
        }
    };

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.installing_enabling);
        String description = getString(R.string.installing_enabling_page_description);
        Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The work starts once the guided step has set the actions, because the thread looks them
        // up by id.
        startInstallEnable();
    }

    /**
     * The worker thread's row updates are handed to the UI thread, which owns the list.
     */
    private void notifyActionChangedOnUiThread(final int position) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyActionChanged(position);
            }
        });
    }

    private void startInstallEnable() {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // Gets one entry for each station that was handled, while the default case adds
                // nothing, so a station with an unexpected code does not affect the outcome.
                List<Boolean> installEnableResultList = new ArrayList<>();
                QmediaStationApiWrapper qMediaAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mActivity);
                // station ids: 0 = video, 1 = photo, 2 = music
                for (int appId = 0; appId <= 2; appId++) {
                    try {
                        if (mEnableInstallMap.containsKey(appId)) {
                            QBW_CommandResultController controller = mEnableInstallMap.get(appId);
                            GuidedAction action = findActionById(appId);
                            int position = findActionPositionById(appId);
                            boolean result;
                            // Codes 6 and 82 count as failures without any call; the base mapping
                            // gives these codes no status, so their rows keep showing preparing.
                            switch (controller.getErrorCode()) {
                                case 6:
                                case 82:
                                    result = false;
                                    installEnableResultList.add(result);
                                    break;
                                case 112:
                                    //enable station
                                    action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_ENABLING);
                                    notifyActionChangedOnUiThread(position);

                                    //will get enableResult value here.
                                    QCL_Server server = null;
                                    // The server from the launching intent is needed only for the
                                    // music check below.
                                    if(mActivity.getIntent() != null){
                                        server = mActivity.getIntent().getParcelableExtra("server");
                                    }
                                    // A null handler is passed, so enabling reports no progress
                                    // messages.
                                    result = qMediaAPI.enableStation((Object) appId, controller, (Handler) null);
                                    // Music (id 2) needs a second confirmation after enabling; if
                                    // either step fails the result is false.
                                    if(result && appId == 2) {
                                        result = qMediaAPI.checkMusicStationSuccessEnabled(server, controller);
                                    }
                                    if (!result) {
                                        // Recording 119 lets the result page show enable failed
                                        // and lets Try again turn it back into 112.
                                        controller.setErrorCode(119);
                                        action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_ENABLE_FAIL);
                                        notifyActionChangedOnUiThread(position);
                                    } else {
                                        action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_COMPLETE);
                                        notifyActionChangedOnUiThread(position);
                                    }
                                    installEnableResultList.add(result);
                                    break;
                                case 115:
                                    //install station
                                    if(controller.getStationStatus() != 5) {
                                        // Install progress arrives through mInstallStatusHandler
                                        // while this call runs.
                                        result = qMediaAPI.installStation(appId, "", controller, mInstallStatusHandler);
                                    } else {
                                        result = false;
                                    }
                                    if (!result) {
                                        // Recording 118 lets the result page show install failed
                                        // and lets Try again turn it back into 115.
                                        controller.setErrorCode(118);
                                        action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_INSTALL_FAIL);
                                        notifyActionChangedOnUiThread(position);
                                    } else {
                                        action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_COMPLETE);
                                        notifyActionChangedOnUiThread(position);
                                    }
                                    installEnableResultList.add(result);
                                    break;
                                case 368:
                                case 371:
                                    //do nothing...
                                    action.getIntent().putExtra(KEY_STATUS, PROCESS_STATUS_COMPLETE);
                                    notifyActionChangedOnUiThread(position);
                                    result = true;
                                    installEnableResultList.add(result);
                                    break;
                                default:
                                    //other cases, only log it
                                    DebugLog.log("Unhandling Error case:"+controller.getErrorCode());
                                    break;
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.log(e.toString());
                        // An exception stops the loop and counts as a failure, so later stations
                        // are not processed and the pages that follow show what was gathered.
                        installEnableResultList.add(false);
                        break;
                    }
                } // end for loop
                // With no false entry, which includes an empty list, the flow succeeds; for
                // example, [true, true] finishes the activity, [true, false] opens the result page
                // and [false] opens the failed page.
                if (!installEnableResultList.contains(false)) {
                    //enable/install completed
                    mActivity.setResult(InstallEnableActivity.RESULT_CODE_INSTALL_ENABLE_COMPLETED, mActivity.getIntent());
                    mActivity.finish();
                } else {
                    BaseInstallEnableFragment fragment;
                    if (installEnableResultList.contains(true)) {
                        fragment = new InstallEnableResultFragment();
                    } else {
                        fragment = new InstallEnableFailedFragment();
                    }
                    // This fragment transaction is committed from the worker thread rather than
                    // the main thread. A page the user has left has no fragment manager, and one
                    // in the background takes the result page when it comes back.
                    FragmentManager fragmentManager = getFragmentManager();
                    if (fragmentManager == null) {
                        return;
                    }
                    FragmentTransaction fragmentTransition = fragmentManager.beginTransaction();
                    // The same map is handed on, so the next page sees the failure codes recorded
                    // above.
                    fragment.setEnableInstallMap(mEnableInstallMap);
                    fragment.setUiStyle(GuidedStepFragment.UI_STYLE_DEFAULT);
                    fragmentTransition.replace(android.R.id.content, fragment, "leanBackGuidedStepFragment").commitAllowingStateLoss();
                }
            }
        }.start();
    }
}
