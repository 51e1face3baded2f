/*
 * Shows a dark-backed guided-step page built around MmcErrorHandleFragment. When the launching
 * intent lists stations the user has no permission for, it also opens the login-failed dialog with
 * their names.
 */
package com.zendavel.qmediatv.LoginTv.MmcErrorHandle;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

public class MmcErrorHandleActivity extends Activity {

    public static final int RESULT_CODE_MMC_ENABLE_COMPLETED = 30;
    /**
     * The request code shares the value 30 with the result code, so a caller can use one constant
     * for both.
     */
    public static final int REQUEST_CODE_MMC_ENABLE = RESULT_CODE_MMC_ENABLE_COMPLETED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));

        // The fragment is added before the dialog is shown, so the dialog opens over this page.
        GuidedStepFragment.addAsRoot(this, new MmcErrorHandleFragment(), android.R.id.content);

        if (getIntent() != null && getIntent().hasExtra("no_permission_station_array")) {
            QCL_Server server = getIntent().getParcelableExtra("server");
            String[] noPermissionStationArray = getIntent().getStringArrayExtra("no_permission_station_array");
            if (noPermissionStationArray != null) {
                // Station names are joined with "/", so {"A","B"} becomes "A/B" inside the
                // no-permission message.
                String errorMessage = getString(R.string.user_no_permission, TextUtils.join("/", noPermissionStationArray));
                QmediaConnectionHelper.getSingletonObject().showLoginFailedErrorDlg(MmcErrorHandleActivity.this, true, errorMessage, server);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
