/*
 * Runs QuMagie logins against a NasStandIn server started fresh for each test from a temporary
 * folder. That folder holds an admin account and a Photos share. The server helper builds a client
 * aimed at the NasStandIn HTTP port, carrying a chosen stored QuMagie version. Each test logs in
 * first and only then opens the station, because the station info comes from that login. The
 * second test changes the running NasStandIn's config between logins to reach a refusal that a
 * correct version alone cannot avoid.
 */
package com.zendavel.qdk.qtshttp.qumagiestation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.exception.QtsHttpMediaLibraryDisabledException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;
import com.zendavel.qdk.qtshttpapi.qumagiestation.HTTPRequestConfig;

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
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The QuMagie login against the NAS stand-in (J5, J11): the station session and the version that picks the API path. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuMagieStationTest {

    /**
     * The station type passed to every login, so both tests go through the QuMagie login path
     * rather than the system one.
     */
    private static final int QUMAGIE = QtsHttpStationType.QTS_HTTP_STATION_TYPE_QUMAGIE_STATION;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private NasStandIn mNas;

    @Before
    public void startNas() throws Exception {
        File media = mFolder.getRoot();
        // Only the admin account exists, with the admin flag set, so the expected isAdmin of 1 and
        // user name admin come from this file.
        Files.writeString(new File(media, "nas.properties").toPath(), "user.admin.password=admin123\nuser.admin.admin=true\n");
        new File(media, "Photos").mkdir();
        // One one-byte file is enough to make Photos a share, which the login then reports as the
        // single photo share.
        Files.write(new File(media, "Photos/a.jpg").toPath(), new byte[]{1});
        // The test never assumes a port: it reads the bound HTTP port through getHttpPort wherever
        // a client needs it.
        mNas = NasStandIn.start(media, 0, 0);
    }

    @After
    public void stopNas() {
        mNas.stop();
    }

    /**
     * The system and QuMagie ports both point at the same NasStandIn port, so one HTTP server
     * answers both sessions; the version argument is what picks the API path at login.
     */
    private QtsHttpServer server(String quMagieVersion) {
        QtsHttpServer server = new QtsHttpServer(new QtsHttpServerInfo("127.0.0.1", "admin", "admin123", false, "",
                "nas-1", false), RuntimeEnvironment.getApplication());
        server.setSystemPortNum(mNas.getHttpPort());
        server.setQuMagieStationPortNum(mNas.getHttpPort());
        server.setQuMagieQPKGVersion(quMagieVersion);
        return server;
    }

    @Test
    public void loginGivesStationSessionThatVerifies() throws Exception {
        QtsHttpServer server = server("2.1.0");
        server.login(QUMAGIE, new QtsHttpCancelController());
        QuMagieLoginInfo info = server.openQuMagieStation().getQuMagieStaionLoginInfo();

        // The login fields are joined with pipes so a single assertion checks all five values,
        // including the version echoed back from server("2.1.0").
        assertEquals("1|1|2.1.0|Photos|admin", String.join("|", info.getStatus(), String.valueOf(info.getIsAdmin()),
                info.getAppVersion(), info.getPhotoShares(), info.getUserName()));
        // The station login must yield its own sid, not reuse the system session's sid.
        assertNotEquals(server.openSystem().getSid(), info.getSid());
        // The URL is built from the same versioned template the client uses, filled with host,
        // port, the station sid and json flag 0, so the check goes through the 2.x path; the test
        // takes status 0 in the XML reply as the sid being accepted.
        String verify = "http" + String.format(HTTPRequestConfig.getQuMagieUrl(info.getAppVersion(), "utility.php?a=lastUpdate&sid=%s&json=%d"),
                "127.0.0.1", mNas.getHttpPort(), info.getSid(), 0);
        try (InputStream in = new URL(verify).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<status>0</status>"));
        }
    }

    @Test
    public void unknownVersionOrMediaLibraryOffIsRefused() throws Exception {
        // No stored version: the pre-2.0 path, which a 2.x station does not serve; the app then
        // reads the installed version from App Center and logs in again.
        try {
            server("").login(QUMAGIE, new QtsHttpCancelController());
            fail();
        } catch (QtsHttpStationNotEnabledException expected) {
        }
        // The property is changed on the live state, so the next login sees it without a restart;
        // the version is now valid, which isolates the media-library refusal.
        mNas.getState().config.setProperty("mediaConsole", "false");
        try {
            server("2.1.0").login(QUMAGIE, new QtsHttpCancelController());
            fail();
        } catch (QtsHttpMediaLibraryDisabledException expected) {
        }
    }
}
