/*
 * Covers what follows a login when the fixture NAS reports its media stations as disabled or
 * absent, or its media console as off, driven with Robolectric. STATIONS_OFF is the shared station
 * setup. addNasWithStationsOff adds the server by hand with it and waits for
 * InstallEnableActivity, while clickSavedNas saves a server for one user and clicks its card.
 * Tests check the pages' result codes through Robolectric shadows, and the NAS side through the
 * state the fixture records, such as each package's state. The console test edits the running
 * NAS's config between two clicks, so the second attempt sees the changed value.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.LoginTv.EditNasActivity;
import com.zendavel.qmediatv.LoginTv.InstallEnable.InstallEnableActivity;
import com.zendavel.qmediatv.LoginTv.MmcErrorHandle.MmcErrorHandleActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * J6: a login that finds no station to use leads an administrator through App Center (install or enable
 * the stations, then log in again), or to the Multimedia Console page when the console is off.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J06InstallEnableTest {

    /**
     * Two stations are disabled and one is absent, so the install page has both stations to enable
     * and one to install.
     */
    private static final String STATIONS_OFF = "qpkg.VideoStation=disabled\nqpkg.QuMagie=disabled\nqpkg.MusicStation=absent\n";

    @Rule
    public final NasFixture mNas = new NasFixture(null);

    @Test
    public void missingStationsAreInstalledAndEnabledThenLoginSucceeds() throws Exception {
        AppDriver app = addNasWithStationsOff();
        Activity installEnable = app.showing;
        assertEquals(InstallEnableActivity.class, installEnable.getClass());
        String[] stations = {app.showing.getString(R.string.video_station), app.showing.getString(R.string.qumagie_station),
                app.showing.getString(R.string.music_station)};
        // the page lists the stations once the NAS has told their states
        app.runUntil(() -> app.texts().containsAll(Arrays.asList(stations)), 10000);
        List<String> texts = app.texts();
        for (String station : stations) {
            assertTrue(texts.contains(station));
            // Each listed station is clicked before Continue, so all three are requested.
            assertTrue(app.click(station));
        }
        assertTrue(app.click(app.showing.getString(R.string.str_continue)));
        // the result goes back to the page that added the NAS, which logs in again
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 30000);

        // A longer bound is used because install, enable and a second login all happen before the
        // main page shows. The page that did this must then have finished.
        assertTrue(installEnable.isFinishing());
        // The result code is read from the activity's shadow, which keeps what the page set before
        // finishing.
        assertEquals(InstallEnableActivity.RESULT_CODE_INSTALL_ENABLE_COMPLETED, shadowOf(installEnable).getResultCode());
        for (String qpkg : new String[]{"VideoStation", "QuMagie", "MusicStation"}) {
            // Every package ends as "enabled" in the NAS's recorded state, including the one that
            // started absent.
            assertEquals("enabled", mNas.nas.getState().qpkgState.get(qpkg));
        }
        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        // the new login has a session of each station
        QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
        for (QCL_Session session : new QCL_Session[]{helper.getVideoSessionInMemory(), helper.getQuMagieSessionInMemory(), helper.getMusicSessionInMemory()}) {
            assertFalse(session.getSid().isEmpty());
        }
        // the NAS added stays saved, and QuMagie's pages list its photos
        assertEquals(1, new QBW_ServerController(RuntimeEnvironment.getApplication()).getServerList().size());
        LoggedIn.menu(app, "QuMagie", "Shared photos");
        app.runUntil(() -> !LoggedIn.fileNames(app).isEmpty(), 10000);
        assertFalse(LoggedIn.fileNames(app).isEmpty());
    }

    @Test
    public void theCardsLoginAfterTheFirstAddOffersQuMagieAsTheFirstAddDid() throws Exception {
        AppDriver app = addNasWithStationsOff();
        String qumagie = app.showing.getString(R.string.qumagie_station);
        assertTrue(app.runUntil(() -> app.texts().contains(qumagie), 10000));
        // back to the NAS list, whose card logs in with the system session kept
        app.back();
        // the login's waiting dialog over the add page goes once the login thread has ended
        assertTrue(app.runUntil(() -> app.showing instanceof EditNasActivity && app.dialog() == null, 10000));
        app.back();
        app.runUntil(() -> app.texts().contains("127.0.0.1"), 10000);
        // The card's login must reach the install page again and list the photo station, as the
        // first add did.
        assertTrue(app.click("127.0.0.1"));
        assertTrue(app.runUntil(() -> app.showing instanceof InstallEnableActivity, 30000));
        assertTrue(app.runUntil(() -> app.texts().contains(qumagie), 10000));
    }

    @Test
    public void consoleOffShowsTheMediaConsolePageUntilItIsOnForANasAddedByHand() throws Exception {
        // The console is off and two stations are disabled; the photo station is not set in these
        // lines.
        mNas.startNas("mediaConsole=false\nqpkg.VideoStation=disabled\nqpkg.MusicStation=disabled\n");
        AppDriver app = AppDriver.launch().run(2500);
        LoggedIn.addNas(app, "127.0.0.1", mNas.nas.getHttpPort(), "admin", "admin");
        app.runUntil(() -> app.showing instanceof MmcErrorHandleActivity, 10000);
        Activity console = app.showing;
        assertEquals(MmcErrorHandleActivity.class, console.getClass());
        String continueLogin = console.getString(R.string.continue_login);
        app.runUntil(() -> app.texts().contains(continueLogin), 10000);
        assertTrue(app.click(continueLogin));
        // the NAS still has the console off: the page stays and says so
        app.runUntil(() -> console.getString(R.string.not_installed_enabled_yet, "Multimedia Console", "Multimedia Console").equals(ShadowToast.getTextOfLatestToast()), 10000);
        // An extra run gives a late finish time to show in the isFinishing check below.
        app.run(1000);
        assertFalse(console.isFinishing());

        // Changes the running NAS's config in place, so the next Continue sees the console on.
        mNas.nas.getState().config.setProperty("mediaConsole", "true");
        assertTrue(app.click(continueLogin));
        // logged in again: with the console on, QuMagie serves the photos
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 10000);
        assertTrue(console.isFinishing());
        // The result code from the shadow shows the console page finished with its completion
        // code.
        assertEquals(MmcErrorHandleActivity.RESULT_CODE_MMC_ENABLE_COMPLETED, shadowOf(console).getResultCode());
        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        assertFalse(QmediaConnectionHelper.getSingletonObject().getQuMagieSessionInMemory().getSid().isEmpty());
        // the NAS added stays saved
        assertEquals(1, new QBW_ServerController(RuntimeEnvironment.getApplication()).getServerList().size());
    }

    @Test
    public void nonAdministratorIsOnlyToldTheStationsAreOff() throws Exception {
        // A guest user, with the console off and every station off, gets only a message and no
        // install or console page.
        AppDriver app = clickSavedNas("mediaConsole=false\n" + STATIONS_OFF + "user.guest.password=guest\n", "guest");
        String stationsOff = app.showing.getString(PhotoCommonResource.getResource(
                R.string.all_station_are_not_enable_or_install_1_6_0, R.string.all_station_are_not_enable_or_install));
        app.runUntil(() -> app.dialogTexts().contains(stationsOff), 10000);

        assertEquals(NasListActivity.class, app.showing.getClass());
        // The started count of two shows the login opened no further page.
        assertEquals(2, app.started.size());
        assertTrue(app.dialogTexts().contains(stationsOff));
    }

    /** Adds the NAS by hand, with its stations off, until the install page shows. */
    private AppDriver addNasWithStationsOff() throws Exception {
        mNas.startNas(STATIONS_OFF);
        AppDriver app = AppDriver.launch().run(2500);
        LoggedIn.addNas(app, "127.0.0.1", mNas.nas.getHttpPort(), "admin", "admin");
        // The bound allows for the login and the station state query before the install page
        // shows.
        assertTrue(app.runUntil(() -> app.showing instanceof InstallEnableActivity, 30000));
        return app;
    }

    /** Starts the stand-in with these nas.properties lines added, saves it for the user and clicks it. */
    private AppDriver clickSavedNas(String properties, String user) throws Exception {
        mNas.startNas(properties);
        mNas.saveServer("Home NAS", user, user);
        AppDriver app = AppDriver.launch().run(2500);
        app.runUntil(() -> app.texts().contains("Home NAS"), 10000);
        assertTrue(app.click("Home NAS"));
        // Returns after a fixed run, so callers start their waits once the login is under way.
        return app.run(4000);
    }
}
