/*
 * Drives the app through its NAS search screen with Robolectric. searchFor writes the UDP search
 * preferences so discovery goes to the loopback host at the fixture NAS's UDP port, then launches
 * the app, opens the search screen and waits until the found NAS is listed. The first test picks
 * that entry, checks that the edit page is filled from it, logs in, and checks the saved server
 * and the activity stack. The second test starts the NAS with older firmware and checks that
 * picking it only shows a toast. Each test must call startNas before searchFor, because searchFor
 * reads the running NAS's UDP port.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpSearchController;
import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.LoginTv.EditNasActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.LoginTv.SearchNasActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J3: "Search for NAS" on the NAS list finds the stand-in (the search setting points at it) and adds it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J03SearchNasTest {

    @Rule
    public final NasFixture mNas = new NasFixture(null);

    /** From the launcher to the search screen, the search pointed at the stand-in, until it answered. */
    private static AppDriver searchFor(NasStandIn nas) {
        // The preferences are written with commit, which writes at once, and before the app is
        // launched, so they are in place when the search runs.
        RuntimeEnvironment.getApplication().getSharedPreferences(QtsUdpSearchController.PREFERENCES_NAME, 0).edit()
                .putString(QtsUdpSearchController.PREFERENCE_HOST, "127.0.0.1")
                .putInt(QtsUdpSearchController.PREFERENCE_PORT, nas.getUdpPort()).commit();
        AppDriver driver = AppDriver.launch().run(3000);
        assertTrue(driver.click("Search for NAS"));
        assertEquals(SearchNasActivity.class, driver.showing.getClass());
        // The wait's own result is ignored here; if it runs out, the containsAll assertion below
        // fails and reports it.
        driver.runUntil(() -> driver.texts().contains("SampleNAS"), 10000);
        assertTrue(driver.texts().containsAll(Arrays.asList("SampleNAS", "127.0.0.1")));
        return driver;
    }

    /**
     * Turns the driver's activity stack into a list of classes, so it can be compared with an
     * expected list in one assertEquals.
     */
    private static List<Class<?>> classes(List<Activity> activities) {
        List<Class<?>> classes = new ArrayList<>();
        for (Activity activity : activities) classes.add(activity.getClass());
        return classes;
    }

    private static TextView field(AppDriver driver, int id) {
        return driver.showing.findViewById(id);
    }

    @Test
    public void theSearchFindsTheStandInAndPickingItAddsItWithItsFields() throws Exception {
        mNas.startNas("");
        AppDriver driver = searchFor(mNas.nas);
        Activity search = driver.showing;

        assertTrue(driver.click("SampleNAS"));
        assertEquals(EditNasActivity.class, driver.showing.getClass());
        assertEquals("SampleNAS|127.0.0.1|" + mNas.nas.getHttpPort() + "|", String.join("|",
                field(driver, R.id.textview_edit_nas_title).getText(), field(driver, R.id.et_edit_nas_hostip).getText(),
                field(driver, R.id.et_edit_nas_port).getText(), field(driver, R.id.et_edit_nas_password).getText()));

        field(driver, R.id.et_edit_nas_user_name).setText("admin");
        field(driver, R.id.et_edit_nas_password).setText("admin");
        assertTrue(driver.click("Log in"));
        driver.runUntil(() -> driver.showing instanceof MainBrowsePageActivity, 10000);
        assertEquals(MainBrowsePageActivity.class, driver.showing.getClass());

        // Reads the servers back through a new controller, so this checks what was persisted
        // rather than what is on screen. A size of exactly one means picking the found NAS saved a
        // single entry.
        List<QCL_Server> saved = new QBW_ServerController(RuntimeEnvironment.getApplication()).getServerList();
        assertEquals(1, saved.size());
        assertEquals("SampleNAS|127.0.0.1|" + mNas.nas.getHttpPort() + "|TS-453D", String.join("|",
                saved.get(0).getName(), saved.get(0).getHost(), saved.get(0).getPort(), saved.get(0).getDisplayModelName()));

        // the add page's result closes the search screen below it: the main page is over the NAS list
        assertTrue(search.isFinishing());
        assertEquals(Arrays.asList(NasListActivity.class, MainBrowsePageActivity.class), classes(driver.stack()));
    }

    @Test
    public void aBoxWithFirmwareBefore430IsListedButPickingItOnlyWarns() throws Exception {
        // The line is added to the NAS's properties. Version 4.2.0 is below the 4.3.0 floor named
        // in the expected toast, so the entry is still listed but refused when picked.
        mNas.startNas("firmware=4.2.0\n");
        AppDriver driver = searchFor(mNas.nas);
        assertTrue(driver.click("SampleNAS"));
        // The search screen is still showing and no edit page was ever started, so the refusal
        // happens before any navigation.
        assertEquals(SearchNasActivity.class, driver.showing.getClass());
        assertEquals("Only NAS firmware 4.3.0 and above is supported.", ShadowToast.getTextOfLatestToast());
        assertFalse(driver.started.contains(EditNasActivity.class.getName()));
    }
}
