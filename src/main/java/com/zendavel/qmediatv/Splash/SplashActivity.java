/*
 * Concrete splash screen for the app. On creation it closes itself if its task already holds other
 * activities; otherwise it sets up region, account info, device and user-agent data and debug
 * logging, and the inherited timeout then sends the user on. getNextPageIntent picks the privacy
 * page first, then an announcement, then the server list.
 */
package com.zendavel.qmediatv.Splash;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.LoginTv.PrivacyPolicyActivity;
import com.zendavel.qmediatv.LoginTv.QuMagieAnnouncementActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.QuMagieAnnouncementUtil;
import com.lanmetro.base.ui.activity.tutorial.QBU_Tutorial;
import com.lanmetro.base.wrapper.qid.QBW_QidHelper;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_CommandHelper;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.List;

public class SplashActivity extends QBTV_SplashActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
        // When the first running task reported holds more than one activity, the splash finishes
        // at once and skips the startup setup below.
        if( runningTasks != null && runningTasks.get(0).numActivities > 1 ) {
            finish();
            return;
        }

        QCL_RegionUtil.setCurrentSelectRegionToDB(getApplicationContext(), 0);
        QCL_QNAPCommonResource.updateMyqnapcloudDefString(getApplicationContext());
        QBW_QidHelper.updateAllQIDInfoByThread(getApplicationContext());

        QmediaShareResource.checkIsFireTv(this);
        QmediaShareResource.setAppUserAgentName(QCL_CommandHelper.getAPPUserAgentName(this));

        // Debug logging and debug toasts are on only in builds flagged as debuggable.
        DebugLog.setEnable(SplashActivity.this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        DebugToast.setEnable((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    @Override
    protected Intent getNextPageIntent()
    {
        Intent intent = new Intent();
        getSharedPreferences("QBU_REGION_PROPERTY", Context.MODE_PRIVATE);

        // The order sets priority: an unaccepted privacy policy comes before the announcement, and
        // NasListActivity is the fallback.
        if( QCL_NewPrivacyUtil.isUserAccept(this) == false ) {
            intent.setClass(getApplicationContext(), PrivacyPolicyActivity.class);
        } else if (QuMagieAnnouncementUtil.showQuMagieAnnouncement(this) ) {
            intent.setClass(getApplicationContext(), QuMagieAnnouncementActivity.class);
        } else {
            intent.setClass(getApplicationContext(), NasListActivity.class);
        }

        // Except on TAS devices, first-run tutorial mode is switched off whenever it is still on,
        // whichever page is chosen.
        if( !QCL_BoxServerUtil.isTASDevice() && QBU_Tutorial.isFirstTimeRunMode(this) )
        {
            QBU_Tutorial.disableFirstTimeRunMode(this);
        }

        return intent;
    }

    @Override
    protected int getIDSplashImage() {
        return R.drawable.splash_qmedia;
    }
}
