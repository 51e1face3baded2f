package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

/**
 * J19: after a login the app asks the NAS for its access list and keeps the addresses and ports it reports
 * in the saved server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J19DomainListTest {

    @Rule
    public final NasFixture mNas = new NasFixture();

    @Test
    public void loginStoresTheAddressesTheNasReports() {
        QBW_ServerController controller = new QBW_ServerController(RuntimeEnvironment.getApplication());
        QCL_Server saved = mNas.saveServer("Home NAS", "admin", "admin");
        // The system SSL port is changed and stored before login, and the assertion near the end
        // expects the NAS's HTTPS port in its place.
        saved.setSystemSSLPort("443");
        controller.updateServer(saved.getUniqueID(), saved);
        // Read before the login, for the last check that a port the NAS leaves unreported keeps
        // its saved value.
        int externalPort = saved.getExternalHttpPort();
        // what the NAS reports of itself, from its nas.properties
        Properties config = mNas.nas.getState().config;
        // These properties are set before the app launches, so the NAS reports them when the app
        // asks during login. The stored local IP map must then hold exactly these two addresses as
        // its keys.
        config.setProperty("lanIPs", "127.0.0.1,127.0.0.3");
        config.setProperty("ddns", "home-box.example");
        config.setProperty("externalIP", "127.0.0.4");
        config.setProperty("cloudName", "homebox.cloud.example");

        AppDriver app = AppDriver.launch().run(2500);
        app.runUntil(() -> app.texts().contains("Home NAS"), 10000);
        assertTrue(app.click("Home NAS"));
        app.run(3000);
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 10000);
        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        // A positive internal HTTPS port is taken as the sign that the reported list has been
        // stored. That can happen after the page shows, so the test polls for up to 10 s.
        app.runUntil(() -> controller.getServerByUniqueID(saved.getUniqueID()).getInternalHttpsPort() > 0, 10000);

        QCL_Server updated = controller.getServerByUniqueID(saved.getUniqueID());
        assertEquals(new HashSet<>(Arrays.asList("127.0.0.1", "127.0.0.3")), updated.getLocalIP().keySet());
        assertEquals(mNas.nas.getHttpPort(), updated.getInternalHttpPort());
        assertEquals(mNas.nas.getHttpsPort(), updated.getInternalHttpsPort());
        // the system ports follow the NAS's own ports
        assertEquals(mNas.nas.getHttpsPort(), updated.getSystemSSLPort());
        assertEquals(mNas.nas.getHttpPort(), updated.getSystemPort());
        // The stored list holds the DDNS name first and the cloud name second.
        assertEquals(Arrays.asList("home-box.example", "homebox.cloud.example"), updated.getAllDdnsList());
        assertEquals("127.0.0.4", updated.getExternalIP());
        // what the NAS leaves empty is not stored: the external port kept
        assertEquals(externalPort, updated.getExternalHttpPort());
    }
}
