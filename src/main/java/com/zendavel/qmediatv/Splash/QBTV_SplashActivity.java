/*
 * Abstract splash activity that shows a splash layout inside the main frame, waits two seconds
 * through a Handler message, then opens the page a subclass chooses and closes itself.
 * initMainFrameControl inflates the layout, applies the subclass's background image and posts the
 * timeout. The Handler callback either goes straight to the next page or, when the diagnostic log
 * reporter is on, first asks whether to turn it off. Subclasses supply the next-page intent and
 * the image resource.
 */
package com.zendavel.qmediatv.Splash;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.zendavel.qmediatv.R;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

public abstract class QBTV_SplashActivity extends QBTV_Base {


    @Override
    protected boolean processBackPressed() {
        // Returning false leaves back presses to the base class's default chain.
        return false;
    }

    private final static int SPLASH_TIMEOUT = 2000;// 2Sec
    /**
     * Created in the constructor, so it is ready before initMainFrameControl posts the timeout and
     * before onDestroy clears it.
     */
    protected Handler mHander;
    private final static int MSG_SPLASH_TIMEOUT = 0;

    public QBTV_SplashActivity()
    {
        mHander = new Handler(new Handler.Callback()
        {

            @Override
            public boolean handleMessage(Message msg) {

                switch (msg.what) {
                    case MSG_SPLASH_TIMEOUT:
                    {
                        String debugFilterString = QBTV_SplashActivity.this.getApplicationContext().getString(R.string.DEBUG_LOG_FILTER);
                        // The dialog appears only when the log reporter is enabled for the app's
                        // debug filter string; otherwise navigation happens at once.
                        if( LogReporter.isLogReorterEnabled(getApplicationContext(), debugFilterString) )
                        {
                            String message = QBTV_SplashActivity.this.getString(R.string.message_diagnostic) + "\n\n" + QBTV_SplashActivity.this.getString(R.string.message_clean_logger);

                            AlertDialog.Builder builder = new AlertDialog.Builder(QBTV_SplashActivity.this, R.style.Theme_AppCompat_Dialog_Alert);
                            builder.setTitle(getString(R.string.qbu_developer_mode));
                            builder.setMessage(message);
                            builder.setPositiveButton(getString(R.string.qbu_disable), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Disabling removes the stored internal debug flag, turns the
                                    // reporter off, closes its UI, deletes its log file and sets
                                    // DebugLog to follow the build's debuggable flag before moving
                                    // on.
                                    getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE)
                                            .edit()
                                            .remove("diagnostic_log_enable_internal_debug_mode")
                                            .commit();
                                    LogReporter.setLogReorter(QBTV_SplashActivity.this, false);
                                    LogReporter.closeLogReportUI(QBTV_SplashActivity.this);
                                    LogReporter.cleanLoggerFile(QBTV_SplashActivity.this);
                                    DebugLog.setEnable((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

                                    gotoNextPage();
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    gotoNextPage();
                                }
                            });
                            // Not cancelable, so the dialog closes only through one of the two
                            // buttons, and both continue to the next page.
                            builder.setCancelable(false);
                            builder.show();
                        }
                        else
                        {
                            gotoNextPage();
                        }
                        break;
                    }
                }
                return true;
            }

            private void gotoNextPage() {
                Intent intent = getNextPageIntent();
                // A null intent still finishes the splash, so no new page is started.
                if(intent != null) startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // MSG_SPLASH_TIMEOUT is 0, so this drops a pending timeout and keeps navigation from
        // firing after the activity is destroyed.
        mHander.removeMessages(0);
    }

    protected abstract Intent getNextPageIntent();

    @Override
    protected int getIdMainContentLayout() {
        return R.layout.fragment_background_container_full;
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstanceState)
    {
        ViewGroup fl_Main = (ViewGroup)findViewById(R.id.qbtv_fl_main_container);
        if(fl_Main!= null)
        {
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.qbu_activity_splash, fl_Main, false);
            if(view != null)
            {
                fl_Main.addView(view);
                int nImageID = getIDSplashImage();
                // An id of 0 or below means no image, which leaves the layout's own background in
                // place.
                if(nImageID > 0 )
                {
                    LinearLayout ll_Main= (LinearLayout)view.findViewById(R.id.qbu_ll_Splash);
                    if(ll_Main!= null)
                    {
                        ll_Main.setBackgroundResource(nImageID);
                    }
                }
            }
        }
        // The timeout is posted even when the container or inflated view is missing, so navigation
        // still follows after SPLASH_TIMEOUT milliseconds.
        mHander.sendEmptyMessageDelayed(MSG_SPLASH_TIMEOUT,SPLASH_TIMEOUT);
        return true;
    }

    protected abstract int getIDSplashImage();
}
