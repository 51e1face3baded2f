/*
 * Drives the app's first launches through AppDriver on a TV-sized screen: the privacy terms, the
 * QuMagie notice, the diagnostic-log question on the splash, and a splash that closes itself.
 * launch() runs long enough for the 2 s splash to move on. A later launch in the same test sees
 * what the earlier ones saved, which is how the tests check what a run remembers. Leaving the app
 * is read from AppDriver's left list and checked to be the home intent.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.debugtools.LogReporter;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.LoginTv.EditNasActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.LoginTv.PrivacyPolicyActivity;
import com.zendavel.qmediatv.LoginTv.QuMagieAnnouncementActivity;
import com.zendavel.qmediatv.LoginTv.SearchNasActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.Utils.QuMagieAnnouncementUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/** J1: the first run, from the launcher: privacy terms, the QuMagie notice, and where the splash leads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J01FirstRunTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** The splash shows for 2 s, then opens the next page. */
    private static AppDriver launch() {
        // 2500 ms covers the splash's 2 s plus half a second for the next page to open.
        return AppDriver.launch().run(2500);
    }

    /** The last intent that left the app. */
    private static Intent lastLeft(AppDriver driver) {
        // Assumes something has left already; with an empty list get(-1) throws.
        return driver.left.get(driver.left.size() - 1);
    }

    private static void assertHome(Intent intent) {
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void acceptThenDoNotShowAgainLeadsToTheNasListAndTheNextRunGoesStraightThere() {
        AppDriver driver = launch();
        assertEquals(PrivacyPolicyActivity.class, driver.showing.getClass());
        assertTrue(driver.texts().contains("Accept"));

        // Accept has the focus as the page opens
        driver.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The accepted terms are stored at once, and the notice opens.
        assertTrue(QCL_NewPrivacyUtil.isUserAccept(mApp));
        assertEquals(QuMagieAnnouncementActivity.class, driver.showing.getClass());
        assertTrue(driver.texts().toString().contains("QuMagie"));

        assertTrue(driver.click("Do not show again"));
        assertEquals(NasListActivity.class, driver.showing.getClass());
        // Do not show again both turns the notice off and goes on to the list.
        assertFalse(QuMagieAnnouncementUtil.showQuMagieAnnouncement(mApp));
        // the empty list shows only its two buttons, which the remote reaches
        driver.run(1000).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(SearchNasActivity.class, driver.showing.getClass());
        driver.back().key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(EditNasActivity.class, driver.showing.getClass());

        AppDriver again = launch();
        assertEquals(NasListActivity.class, again.showing.getClass());
        // The choices saved above skip both pages, so neither is started on the second run.
        assertFalse(again.started.contains(PrivacyPolicyActivity.class.getName()));
        assertFalse(again.started.contains(QuMagieAnnouncementActivity.class.getName()));
    }

    @Test
    public void notNowAndBackSendTheAppHomeAndTheTermsAreAskedAgain() {
        AppDriver driver = launch();
        // The Not now button is clicked by its ID rather than by its text.
        driver.showing.findViewById(R.id.button_not_now).performClick();
        driver.run(300);
        assertHome(lastLeft(driver));
        // the home screen shows, not the terms
        assertFalse(driver.texts().contains("Accept"));
        // Declining records no acceptance, which is why the next launch shows the terms again.
        assertFalse(QCL_NewPrivacyUtil.isUserAccept(mApp));

        driver = launch();
        assertEquals(PrivacyPolicyActivity.class, driver.showing.getClass());
        driver.back();
        assertHome(lastLeft(driver));
        // Back also sends the home intent; PrivacyPolicyActivity stays the showing activity, but
        // the home screen covers its texts.
        assertEquals(PrivacyPolicyActivity.class, driver.showing.getClass());
        assertFalse(driver.texts().contains("Accept"));
    }

    @Test
    public void closeKeepsTheNoticeForTheNextRunAndBackOnItGoesHome() {
        // The terms are already accepted, so the launch goes straight to the notice.
        QCL_NewPrivacyUtil.setUserSelect(mApp, 1);
        AppDriver driver = launch();
        assertEquals(QuMagieAnnouncementActivity.class, driver.showing.getClass());
        driver.back();
        assertHome(lastLeft(driver));
        assertFalse(driver.texts().contains("Close"));

        driver = launch();
        assertTrue(driver.click("Close"));
        // Close goes on to the list without storing anything, so the third launch shows the notice
        // again.
        assertEquals(NasListActivity.class, driver.showing.getClass());

        driver = launch();
        assertEquals(QuMagieAnnouncementActivity.class, driver.showing.getClass());
    }

    @Test
    public void aSplashLaunchedOntoTheAppsOwnStackClosesWithoutOpeningAPage() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task that already holds two activities: the splash arrives on top of the app's own
        // running stack.
        task.numActivities = 2;
        shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class,
                mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName())).create();
        assertTrue(splash.get().isFinishing());
        // Android destroys an activity that finishes in onCreate right away
        splash.destroy();
        // Three seconds is past the splash's 2 s delay, so no delayed start was left pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void withTheDiagnosticLogOnTheSplashAsksFirstAndDisableTurnsItOff() {
        QCL_NewPrivacyUtil.setUserSelect(mApp, 1);
        QuMagieAnnouncementUtil.doNotShowQuMagieAnnouncement(mApp);
        // The log reporter is switched on with the app's filter string, which makes the splash ask
        // before going on.
        LogReporter.setLogReorter(mApp, true, mApp.getString(R.string.DEBUG_LOG_FILTER));

        AppDriver driver = launch();
        assertEquals(SplashActivity.class, driver.showing.getClass());
        AlertDialog dialog = (AlertDialog) driver.dialog();
        // The positive button turns the log off and lets the splash continue to the list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.run(300);
        assertEquals(NasListActivity.class, driver.showing.getClass());
        assertFalse(LogReporter.isLogReorterEnabled(mApp, mApp.getString(R.string.DEBUG_LOG_FILTER)));
    }
}
