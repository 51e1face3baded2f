package com.zendavel.qdk.qtshttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpForceSSLRedirectException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNeedTwoStepException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpSSLCertificateException;
import com.zendavel.qdk.qtshttp.system.QtsHttpSystem;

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

/** The system login against the NAS stand-in (J5): password, 2-step, certificate, SSL redirect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QtsHttpServerTest {

    private static final int SYSTEM = QtsHttpStationType.QTS_HTTP_STATION_TYPE_SYSTEM;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private NasStandIn mNas;

    @Before
    public void startNas() throws Exception {
        File media = mFolder.getRoot();
        // One admin user with a password only, and one user who also has a second-step code and a
        // mail address; 123456 is the code the second step accepts.
        Files.writeString(new File(media, "nas.properties").toPath(), String.join("\n",
                "firmware=5.1.0", "model=TS-X53", "cuid=00AA11BB22CC",
                "user.admin.password=admin123", "user.admin.admin=true",
                "user.alice.password=secret", "user.alice.code=123456", "user.alice.mail=alice@example.invalid"));
        mNas = NasStandIn.start(media, 0, 0);
    }

    @After
    public void stopNas() {
        mNas.stop();
    }

    private QtsHttpServer server(String user, String password, boolean ssl, boolean certificatePass, String uniqueId) {
        QtsHttpServer server = new QtsHttpServer(new QtsHttpServerInfo("127.0.0.1", user, password, ssl, "",
                uniqueId, certificatePass), RuntimeEnvironment.getApplication());
        server.setSystemPortNum(mNas.getHttpPort());
        server.setSystemSSLPortNum(mNas.getHttpsPort());
        return server;
    }

    @Test
    public void loginGivesSessionAndNasFieldsUntilLogout() throws Exception {
        QtsHttpServer server = server("admin", "admin123", false, false, "nas-1");
        server.login(SYSTEM, new QtsHttpCancelController());
        QtsHttpSystem system = server.openSystem();

        // The admin flag comes back as the string 1 for the user marked admin=true.
        assertEquals("1", system.getIsAdmin());
        // The values come straight from nas.properties: ID, firmware and model.
        assertEquals("00AA11BB22CC|5.1.0|TS-X53", system.getCuid() + "|" + system.getFWversion() + "|" + system.getModelName());
        assertTrue(system.isSidValid(new QtsHttpCancelController()));
        system.logout();
        assertFalse(system.isSidValid(new QtsHttpCancelController()));
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        QtsHttpServer server = server("admin", "wrong", false, false, "nas-1");
        try {
            server.login(SYSTEM, new QtsHttpCancelController());
            fail();
        } catch (QtsHttpAuthorizationFailedException expected) {
            // A refused login leaves the session ID empty, not null.
            assertEquals("", server.openSystem().getSid());
        }
    }

    @Test
    public void twoStepUserNeedsAuthenticatorOrMailedCode() throws Exception {
        QtsHttpServer server = server("alice", "secret", false, false, "nas-1");
        try {
            server.login(SYSTEM, new QtsHttpCancelController());
            fail();
        } catch (QtsHttpNeedTwoStepException e) {
            // The first login with only the password stops at the second step with this exception,
            // carrying getLostPhone 1 for this user.
            assertEquals(1, e.getLostPhone());
        }
        // A wrong code keeps asking for the second step rather than failing authorization.
        server.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, "000000");
        try {
            server.loginBy2Step(SYSTEM, new QtsHttpCancelController());
            fail();
        } catch (QtsHttpNeedTwoStepException expected) {
        }
        // The configured code finishes the second step on the same server object that made the
        // first attempt.
        server.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, "123456");
        server.loginBy2Step(SYSTEM, new QtsHttpCancelController());
        assertTrue(server.openSystem().isSidValid(new QtsHttpCancelController()));

        // A new server object, so the mail path starts without the session made above.
        QtsHttpServer byMail = server("alice", "secret", false, false, "nas-1");
        byMail.send2StepEmergencyMail(SYSTEM, new QtsHttpCancelController());
        // Sending the mail counts one emergency try.
        assertEquals("1", byMail.openSystem().getEmergencyTryCount());
        byMail.set2StepVerifyString(QtsHttpVerifyType.QTS_HTTP_VERIFY_TYPE_CODE, mNas.getState().users.get("alice").mailCode);
        byMail.loginBy2Step(SYSTEM, new QtsHttpCancelController());
        assertTrue(byMail.openSystem().isSidValid(new QtsHttpCancelController()));
    }

    @Test
    public void selfSignedCertificateNeedsUserAcceptance() throws Exception {
        try {
            // An SSL login without the pass flag fails on the certificate for nas-cert.
            server("admin", "admin123", true, false, "nas-cert").login(SYSTEM, new QtsHttpCancelController());
            fail();
        } catch (QtsHttpSSLCertificateException expected) {
        }
        // The same login with certificatePass true succeeds.
        QtsHttpServer accepted = server("admin", "admin123", true, true, "nas-cert");
        accepted.login(SYSTEM, new QtsHttpCancelController());
        assertTrue(accepted.openSystem().isSidValid(new QtsHttpCancelController()));
    }

    @Test
    public void forcedSslRedirectsPlainLoginToHttpsPort() throws Exception {
        mNas.getState().config.setProperty("forceSSL", "true");
        try {
            server("admin", "admin123", false, false, "nas-1").login(SYSTEM, new QtsHttpCancelController());
            fail();
        } catch (QtsHttpForceSSLRedirectException e) {
            assertEquals("127.0.0.1:" + mNas.getHttpsPort(), e.getRedirectIPAddress() + ":" + e.getRedirectPort());
        }
    }
}
