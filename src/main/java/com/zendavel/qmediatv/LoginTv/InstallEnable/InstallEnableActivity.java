/*
 * Hosts the install/enable flow, with a dark window background and SelectInstallEnableFragment as
 * the root guided step. When it is launched with a list of stations the user lacks permission for,
 * it also shows a login-failed dialog naming those stations. A static controller map is kept here
 * through static accessors and dropped when the activity is destroyed.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.HashMap;

public class InstallEnableActivity extends Activity {
    /**
     * The request code and the result code are both 10; the pages set the result code, with the
     * launching intent as data, when the flow finishes successfully.
     */
    public static final int REQUEST_CODE_INSTALL_ENABLE = 10;
    public static final int RESULT_CODE_INSTALL_ENABLE_COMPLETED = 10;

    private static HashMap<Integer, QBW_CommandResultController> mControllerMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));
        GuidedStepFragment.addAsRoot(this, new SelectInstallEnableFragment(), android.R.id.content);

        if (getIntent() != null && getIntent().hasExtra("no_permission_station_array")) {
            QCL_Server server = getIntent().getParcelableExtra("server");
            String[] stationNameArray = getIntent().getStringArrayExtra("no_permission_station_array");

            if (stationNameArray != null) {
                // For example, the array ["Video", "Music"] becomes "Video/Music" in the message.
                String noPermissionStationName = TextUtils.join("/", stationNameArray);
                String message = getString(R.string.user_no_permission, noPermissionStationName);
                QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(this, true, message, server);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is static and so outlives this instance; clearing it here keeps a later launch
        // from seeing the previous map.
        mControllerMap = null;
    }

    public static HashMap<Integer, QBW_CommandResultController> getControllerMap() {
        return mControllerMap;
    }

    public static void setControllerMap(HashMap<Integer, QBW_CommandResultController> controllerMap) {
        mControllerMap = controllerMap;
    }
}
