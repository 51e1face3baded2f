/*
 * Sets up process-wide state when the app starts. It stores the application context for a static
 * getter, configures the device-icon library, session OEM type and default uncaught-exception
 * handler, and registers a privacy-acceptance callback. Once privacy is accepted, that callback
 * links the log reporter's on/off state to CloudAPIController's log recording. It then enables
 * debug logging only for debuggable builds, installs Conscrypt as the top security provider on
 * older, 4 KB-page systems, and sets a default cookie handler that stores no cookies.
 */
package com.zendavel.qmediatv;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.system.Os;
import android.system.OsConstants;

import androidx.multidex.MultiDexApplication;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qmediatv.Utils.CustomDefaultUncaughtHandler;
import com.zendavel.qnapcloudlinkp2p.CloudAPIController;
import com.lanmetro.base.wrapper.loginmanager.QBW_SessionManager;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.security.Security;

import org.conscrypt.Conscrypt;

public class QmediaApplication extends MultiDexApplication {
    /**
     * Null until onCreate runs, so the getter returns null if it is called before the application
     * is created.
     */
    private static Context applicationContext;
    public static Context getGlobalApplicationContext() {
        return applicationContext;
    }
    @Override
    public void onCreate() {
        // Assigned before anything else in onCreate so that the callbacks registered below can use
        // it.
        applicationContext = getApplicationContext();
        super.onCreate();

        QnapDeviceIcon.initContext(this);
        QnapDeviceIcon.setColorStyle("androidtv");
        QnapDeviceIcon.setChina(false);
        QBW_SessionManager.setBuildOemType(4);
        Thread.setDefaultUncaughtExceptionHandler(new CustomDefaultUncaughtHandler());
        // The log hookup is registered only when acceptance is reported as true; a false report
        // leaves log recording untouched.
        QCL_NewPrivacyUtil.setUserAcceptListener(applicationContext, isAccept -> {
            if (isAccept) {
                LogReporter.setStateChangeListener(new LogReporter.StateChangeListener() {
                    @Override
                    public void onSettingChange(boolean isEnable) {
                        if (isEnable) {
                            CloudAPIController.getInstance().startRecordLog(applicationContext);
                        } else {
                            CloudAPIController.getInstance().stopRecordLog();
                        }
                    }

                    @Override
                    public void onAfterCleanLog() {
                        // After logs are cleared, recording restarts only if the reporter is still
                        // enabled, so it resumes on a fresh log.
                        if (LogReporter.getLogReorterEnabled(applicationContext)) {
                            CloudAPIController.getInstance().startRecordLog(applicationContext);
                        }
                    }
                });
            }
        });

        // Debug logging is on only when the installed package carries FLAG_DEBUGGABLE.
        DebugLog.setEnable(this, (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        // Install the Conscrypt provider only on older systems with 4KB pages.
        try {
            long pageSize = Os.sysconf(OsConstants._SC_PAGESIZE);
            DebugLog.log("pageSize = " + pageSize);

            // Both conditions must hold. For example, API 28 with a 4096-byte page inserts
            // Conscrypt at position 1, ahead of every other provider, while API 30, or a
            // 16384-byte page, skips it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && pageSize <= 4096) {
                Security.insertProviderAt(Conscrypt.newProvider(), 1);
                DebugLog.log("Conscrypt provider loaded (v2.5.3)");
            } else {
                DebugLog.log("Skip Conscrypt: system provider already TLS 1.3 / or 16KB page-size");
            }
            // Uses an in-memory store with a policy that accepts no cookies. Because it is inside
            // the try, an exception from sysconf or the provider install also skips this line.
            CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_NONE));

        } catch (Exception e) {
            // Any failure is only printed, and startup carries on without the provider or the
            // cookie handler.
            e.printStackTrace();
        }
    }
}
