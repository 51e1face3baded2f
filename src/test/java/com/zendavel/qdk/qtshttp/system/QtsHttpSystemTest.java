/*
 * Checks App Center package status, install, enable and the Multimedia Console flag through a
 * system session. Setup starts a NasStandIn server whose properties mark one package enabled, one
 * disabled and one absent, with the media console off. It logs in as admin on the system port and
 * keeps the resulting QtsHttpSystem for the tests. Every call shares one cancel controller, and
 * the NasStandIn server is stopped after each test, so no install or enable survives into the next
 * test.
 */
package com.zendavel.qdk.qtshttp.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.system.appcenter.SYSAppCenterQPKGEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** App Center and Multimedia Console through the system session (J6). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QtsHttpSystemTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private NasStandIn mNas;
    private QtsHttpSystem mSystem;
    /**
     * A single controller, never cancelled, is reused for the login and every later call.
     */
    private final QtsHttpCancelController mCancel = new QtsHttpCancelController();

    @Before
    public void login() throws Exception {
        File media = mFolder.getRoot();
        Files.writeString(new File(media, "nas.properties").toPath(), String.join("\n",
                "user.admin.password=admin123", "user.admin.admin=true", "mediaConsole=false",
                "qpkg.VideoStation=enabled", "qpkg.QuMagie=disabled", "qpkg.MusicStation=absent"));
        mNas = NasStandIn.start(media, 0, 0);
        QtsHttpServer server = new QtsHttpServer(new QtsHttpServerInfo("127.0.0.1", "admin", "admin123", false, "",
                "nas-1", false), RuntimeEnvironment.getApplication());
        server.setSystemPortNum(mNas.getHttpPort());
        server.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM, mCancel);
        mSystem = server.openSystem();
    }

    @After
    public void stopNas() {
        mNas.stop();
    }

    /**
     * Only the package type is set, so this entry serves as a query key for status, install and
     * enable calls.
     */
    private static SYSAppCenterQPKGEntry entry(int type) {
        SYSAppCenterQPKGEntry entry = new SYSAppCenterQPKGEntry();
        entry.setQpkgType(type);
        return entry;
    }

    @Test
    public void missingStationIsInstalledAndDisabledOneEnabled() throws Exception {
        // Statuses come back in request order; the assertions expect type 0 installed and enabled,
        // 11 installed but disabled, and 2 not installed, which lines up with the enabled,
        // disabled and absent packages in the properties.
        List<SYSAppCenterQPKGEntry> status = mSystem.getQPKGStatus(Arrays.asList(entry(0), entry(11), entry(2)), mCancel);
        assertTrue(status.get(0).isInstalled() && status.get(0).isEnabled());
        assertTrue(status.get(1).isInstalled() && !status.get(1).isEnabled());
        assertFalse(status.get(2).isInstalled());

        SYSAppCenterQPKGEntry music = status.get(2);
        assertTrue(mSystem.installQPKG(music, "", mCancel));
        List<Integer> phases = new ArrayList<>();
        SYSAppCenterQPKGEntry progress;
        // The install advances through its phases one status poll at a time, so the loop records
        // each phase until it sees 5; the cap of ten polls stops the test from spinning if 5 never
        // arrives.
        do {
            progress = mSystem.getQPKGStatus(music, mCancel);
            phases.add(progress.getQpkgStatus());
        } while (progress.getQpkgStatus() != 5 && phases.size() < 10);
        // Exactly these phases in this order are expected, so a skipped or repeated phase fails
        // here.
        assertEquals(Arrays.asList(0, 1, 2, 3, 5), phases);
        assertTrue(progress.isEnabled());

        // The disabled package from the properties is enabled, then read back to confirm the state
        // changed on the server.
        assertTrue(mSystem.enableQPKG(entry(11), mCancel));
        assertTrue(mSystem.getQPKGStatus(entry(11), mCancel).isEnabled());
    }

    @Test
    public void mediaConsoleOffIsReported() throws Exception {
        // Both the raw console status (hf_enable 0) and the boolean helper must reflect
        // mediaConsole=false from setup.
        assertEquals(0, mSystem.getMultimediaConsoleStatus(mCancel).getGlobalInfo().getHf_enable());
        assertFalse(mSystem.isMediaLibraryEnabled(mCancel));
    }
}
