package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.LoginTv.InstallEnable.InstallEnableActivity;
import com.zendavel.qmediatv.LoginTv.MmcErrorHandle.MmcErrorHandleActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * J6: a login that finds no station to use leads an administrator through App Center (install or enable
 * the stations, then log in again), or to the Multimedia Console page when the console is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J06InstallEnableTest {

    private static final String STATIONS_OFF = "qpkg.VideoStation=absent\nqpkg.QuMagie=disabled\nqpkg.MusicStation=disabled\n";

    private NasStandIn mNas;
    private Activity mNasList;

    @Before
    public void setUp() {
        // A new process would start without the server list the last test's app kept.
        QmediaShareResource.getSingletonObject().releaseServerController();
        NasFixture.firstRunDone();
    }

    @After
    public void tearDown() {
        if (mNas != null) mNas.stop();
    }

    @Test
    public void missingStationsAreInstalledAndEnabledThenLoginSucceeds() throws Exception {
        AppDriver app = clickSavedNas(STATIONS_OFF, "admin");
        Activity installEnable = app.showing;
        assertEquals(InstallEnableActivity.class, installEnable.getClass());
        List<String> texts = app.texts();
        String[] stations = {app.showing.getString(R.string.video_station), app.showing.getString(R.string.qumagie_station),
                app.showing.getString(R.string.music_station)};
        for (String station : stations) {
            assertTrue(texts.contains(station));
            assertTrue(app.click(station));
        }
        assertTrue(app.click(app.showing.getString(R.string.str_continue)));
        waitUntilFinishing(app, installEnable, 30000);

        assertEquals(InstallEnableActivity.RESULT_CODE_INSTALL_ENABLE_COMPLETED, shadowOf(installEnable).getResultCode());
        for (String qpkg : new String[]{"VideoStation", "QuMagie", "MusicStation"}) {
            assertEquals("enabled", mNas.getState().qpkgState.get(qpkg));
        }
        returnResult(app, mNasList, installEnable);
        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        assertTrue(QmediaConnectionHelper.isLoginSuccess());
    }

    @Test
    public void consoleOffShowsTheMediaConsolePageUntilItIsOn() throws Exception {
        AppDriver app = clickSavedNas("mediaConsole=false\nqpkg.VideoStation=disabled\nqpkg.MusicStation=disabled\n", "admin");
        Activity console = app.showing;
        assertEquals(MmcErrorHandleActivity.class, console.getClass());
        String continueLogin = console.getString(R.string.continue_login);
        assertTrue(app.click(continueLogin));
        app.run(1000);
        assertFalse(console.isFinishing());

        mNas.getState().config.setProperty("mediaConsole", "true");
        assertTrue(app.click(continueLogin));
        waitUntilFinishing(app, console, 5000);
        assertEquals(MmcErrorHandleActivity.RESULT_CODE_MMC_ENABLE_COMPLETED, shadowOf(console).getResultCode());
        // logged in again: with the console on, QuMagie serves the photos
        returnResult(app, mNasList, console);
        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        assertFalse(QmediaConnectionHelper.getSingletonObject().getQuMagieSessionInMemory().getSid().isEmpty());
    }

    @Test
    public void nonAdministratorIsOnlyToldTheStationsAreOff() throws Exception {
        AppDriver app = clickSavedNas("mediaConsole=false\n" + STATIONS_OFF + "user.guest.password=guest\n", "guest");

        assertEquals(NasListActivity.class, app.showing.getClass());
        assertEquals(2, app.started.size());
        assertTrue(dialogTexts().contains(app.showing.getString(PhotoCommonResource.getResource(
                R.string.all_station_are_not_enable_or_install_1_6_0, R.string.all_station_are_not_enable_or_install))));
    }

    /** Starts the stand-in with these nas.properties lines added, saves it for the user and clicks it. */
    private AppDriver clickSavedNas(String properties, String user) throws Exception {
        File media = SampleMedia.make(Files.createTempDirectory("nas-media").toFile());
        Files.write(new File(media, "nas.properties").toPath(), properties.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        mNas = NasStandIn.start(media, 0, 0, 0);
        QCL_Server server = new QCL_Server.Builder().setName("Home NAS").setHost("127.0.0.1").setSystemPort("" + mNas.getHttpPort())
                .setSystemSSLPort("" + mNas.getHttpsPort()).setUseSSL("0").build();
        server.setPort(mNas.getHttpPort());
        server.setUsername(user);
        server.setPassword(user);
        server.setRememberPassword("1");
        new QBW_ServerController(RuntimeEnvironment.getApplication()).newServer(server);

        AppDriver app = AppDriver.launch().run(2500);
        mNasList = app.showing;
        assertTrue(app.click("Home NAS"));
        return app.run(4000);
    }

    private static void waitUntilFinishing(AppDriver app, Activity activity, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        while (!activity.isFinishing() && System.currentTimeMillis() < end) app.run(500);
        assertTrue(activity.isFinishing());
    }

    /** The host's part: hands the finished activity's result to the activity that started it for one. */
    private static void returnResult(AppDriver app, Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        app.run(5000);
    }

    private static List<String> dialogTexts() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) shown = dialog;
        }
        assertNotNull("no dialog shows", shown);
        List<String> texts = new ArrayList<>();
        texts(shown.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
