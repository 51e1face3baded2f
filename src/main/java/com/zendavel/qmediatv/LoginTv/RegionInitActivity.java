/*
 * Lets the user pick a region, global or China, on a TV screen, then leaves for the next screen.
 * Each radio button shows its own highlight background only while it has focus. The apply button
 * turns the checked button into a region number, passes the China flag to the device-icon helper,
 * stores the region, and calls gotoNextPage. Back also calls gotoNextPage but stores nothing.
 * gotoNextPage opens either the announcement screen or the NAS list and then finishes this
 * activity.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.QuMagieAnnouncementUtil;
import com.zendavel.qmediatv.Widget.ConstraintRadioGroup;
import com.lanmetro.base.ui.activity.startupwizard.privacy.INewPrivacyCallback;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

/**
 * Region initialization activity (global / china).
 */
@Deprecated
public class RegionInitActivity extends Activity implements INewPrivacyCallback {
    private View mBgGlobal = null;
    private View mBgChina = null;
    private ConstraintRadioGroup mGroupOptions = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_init);

        mBgGlobal = findViewById(R.id.bg_region_global);
        mBgChina = findViewById(R.id.bg_region_china);
        mGroupOptions = (ConstraintRadioGroup) findViewById(R.id.group_region_options);
        RadioButton rbGlobal = (RadioButton) findViewById(R.id.rb_region_global);
        RadioButton rbChina = (RadioButton) findViewById(R.id.rb_region_china);
        Button btnApply = (Button) findViewById(R.id.button_apply);

        rbGlobal.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each button drives only its own background view, so as focus moves only the
                // focused option's highlight is visible.
                mBgGlobal.setVisibility(hasFocus?View.VISIBLE:View.GONE);
            }
        });

        rbChina.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mBgChina.setVisibility(hasFocus?View.VISIBLE:View.GONE);
            }
        });

        // 按鈕：套用選項並進入下一個畫面
        btnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int checkedId = mGroupOptions.getCheckedRadioButtonId();
                // Any checked id other than the China button maps to 0. That includes -1, which
                // the group returns when nothing is checked, so having no selection counts as
                // global.
                int regionId = (checkedId == R.id.rb_region_china) ? 1 : 0; // 1 -> China
                // 同步 china 狀態到 icon 工具
                QnapDeviceIcon.setChina(regionId == 1);

                // 更新偏好，並進入
                QCL_RegionUtil.setCurrentSelectRegionToDB(getApplicationContext(), regionId);
                // This runs only after the region is stored, so the next screen already sees the
                // chosen region.
                gotoNextPage();
            }
        });
    }

    @Override
    public void gotoNextPage() {
        Intent intent = null;
        // The helper decides whether the announcement screen comes before the NAS list.
        if (QuMagieAnnouncementUtil.showQuMagieAnnouncement(this)) {
            intent = new Intent(getApplicationContext(), QuMagieAnnouncementActivity.class);
        } else {
            intent = new Intent(getApplicationContext(), NasListActivity.class);
        }
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back on the next screen does not
        // return here.
        finish();
    }

    @Override
    public void bringAPPtoHome() {
        try {
            // Sends the user to the launcher's home screen and leaves this task in the background.
            // A failure to start it is only printed.
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * super is not called, so Back does not close the screen. It moves on without storing a region
     * or calling setChina, and any previously stored region stays as it was.
     */
    @Override
    public void onBackPressed() {
        // Back 鍵直接進入下一個畫面
        gotoNextPage();
    }
}
