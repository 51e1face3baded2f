/*
 * Base activity for the content pages. On creation it finishes at once with RESULT_OK unless the
 * shared connection helper reports a successful login. Subclasses check isFinishing() right after
 * super.onCreate to skip their own setup in that case.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;

import java.util.Locale;

public class BaseActivity extends FragmentActivity {

    public static Locale mLocale = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!QmediaConnectionHelper.getSingletonObject().isLoginSuccess())
        {
            setResult(RESULT_OK);
            finish();
        }

    }
    private Locale getLocale(Configuration configuration) {
        // Returns the first, primary locale in the configuration's locale list.
        return configuration.getLocales().get(0);
    }
    @Deprecated
    private void restartApp()
    {
        // Relaunches the app: it schedules SplashActivity through an RTC alarm 100 ms from now,
        // then ends the process. The alarm must be set before System.exit because nothing after
        // that call runs.
        Intent mStartActivity = new Intent(this, SplashActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any pending intent registered under the same request code.
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId,    mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }
}
