/*
 * Logs in to saved or hand-added servers with Robolectric against the fixture NAS. Each test first
 * starts the NAS with properties lines that choose its behaviour, such as a 2-step code, forced
 * SSL or an extra user. clickSavedNas is the common path: start the NAS, save a server called Home
 * NAS, launch, wait for its card and click it. Results are read from the screen and from the
 * QmediaConnectionHelper singleton, whose in-memory session for each station shows the scheme,
 * host and port the login ended on. confirmHttpsSwitch steps through the two dialogs that an HTTPS
 * redirect raises one after the other, and enterSecurityCode fills in and submits the code dialog.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.qmediatv.AppDriver;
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

/**
 * J5: a saved NAS clicked in the NAS list logs in to the system, video, QuMagie and music stations, and the
 * login's own dialogs lead through a wrong password, 2-step verification, an unknown certificate and an SSL
 * redirect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J05LoginTest {

    @Rule
    public final NasFixture mNas = new NasFixture(null);

    @Test
    public void savedNasLogsInToEveryStation() throws Exception {
        AppDriver app = clickSavedNas("", "admin", false);
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 10000);

        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        assertTrue(QmediaConnectionHelper.isLoginSuccess());
        QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
        // All three station sessions must hold a session id and use the HTTP port, since this
        // server was saved without SSL.
        for (QCL_Session session : new QCL_Session[]{helper.getVideoSessionInMemory(), helper.getQuMagieSessionInMemory(), helper.getMusicSessionInMemory()}) {
            assertFalse(session.getSid().isEmpty());
            assertEquals(mNas.nas.getHttpPort(), session.getPortInt());
        }
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        AppDriver app = clickSavedNas("", "wrong", false);
        app.runUntil(() -> app.dialogTexts().contains(app.showing.getString(R.string.incorrect_username_or_password)), 10000);

        // A wrong password leaves the app on the NAS list with the error dialog, and the NAS holds
        // no session, so no partial login remains.
        assertEquals(NasListActivity.class, app.showing.getClass());
        assertTrue(app.dialogTexts().contains(app.showing.getString(R.string.incorrect_username_or_password)));
        assertFalse(QmediaConnectionHelper.isLoginSuccess());
        assertTrue(mNas.nas.getState().sessions.isEmpty());
    }

    @Test
    public void twoStepCodeDialogLogsInWithTheUsersCode() throws Exception {
        // The property sets the code the NAS accepts for admin. The first try uses 000000 so the
        // wrong-code path runs before the right one.
        AppDriver app = clickSavedNas("user.admin.code=123456\n", "admin", false);

        enterSecurityCode(app, "000000");
        app.runUntil(() -> app.dialogTexts().contains(app.showing.getString(R.string.incorrect_security_code_please_try_again)), 10000);
        assertTrue(app.dialogTexts().contains(app.showing.getString(R.string.incorrect_security_code_please_try_again)));
        // Confirming dismisses the error, after which the code dialog is expected again for the
        // second try.
        assertTrue(app.click(app.showing.getString(R.string.confirm)));
        enterSecurityCode(app, "123456");
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 10000);

        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        assertTrue(QmediaConnectionHelper.isLoginSuccess());
    }

    @Test
    public void acceptedCertificateLogsInOverHttps() throws Exception {
        AppDriver app = clickSavedNas("", "admin", true);
        app.runUntil(() -> app.dialogTexts().contains(app.showing.getString(R.string.cannot_confirm_address_is_secure)), 10000);

        assertTrue(app.dialogTexts().contains(app.showing.getString(R.string.cannot_confirm_address_is_secure)));
        assertTrue(app.click(app.showing.getString(R.string.confirm)));
        // A fixed run after the confirmation lets the reconnection start before the main-page
        // wait.
        app.run(5000);
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 10000);

        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        QCL_Session video = QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory();
        // The session records the https scheme and the HTTPS port, not the HTTP port the card was
        // saved with.
        assertEquals("https://", video.getSSL());
        assertEquals(mNas.nas.getHttpsPort(), video.getPortInt());
    }

    @Test
    public void sslRedirectSwitchesTheSavedNasToHttps() throws Exception {
        // With forceSSL set, the NAS redirects HTTP logins, which brings up the HTTPS prompt
        // confirmed below.
        mNas.startNas("forceSSL=true\n");
        // logged in before over HTTP: the last connection went to the HTTP port
        QCL_Server server = mNas.saveServer("Home NAS", "admin", "admin");
        // The last connection is seeded at the HTTP port, so the login starts over HTTP and meets
        // the redirect.
        server.setLastConnectAddr("127.0.0.1");
        server.setLastConnectPort("" + mNas.nas.getHttpPort());
        server.setLastConnectType(6);
        new QBW_ServerController(RuntimeEnvironment.getApplication()).updateServer(server.getUniqueID(), server);
        AppDriver app = AppDriver.launch().run(2500);
        app.runUntil(() -> app.texts().contains("Home NAS"), 10000);
        assertTrue(app.click("Home NAS"));
        app.run(3000);
        confirmHttpsSwitch(app);

        // No dialog is left once both confirmations are done.
        assertNull(app.dialog());
        QCL_Server saved = new QBW_ServerController(RuntimeEnvironment.getApplication()).getServerList().get(0);
        // SSL "1" and the HTTPS port show that the redirect was written into the saved server, not
        // only into the session.
        assertEquals("1", saved.getSSL());
        assertEquals(String.valueOf(mNas.nas.getHttpsPort()), saved.getPort());
        QCL_Session video = QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory();
        assertEquals("https://|" + mNas.nas.getHttpsPort(), video.getSSL() + "|" + video.getPortInt());
        // QuMagie too goes over HTTPS: its pages list the photos
        LoggedIn.menu(app, "QuMagie", "Shared photos");
        // Listing photos over the HTTPS session proves the photo station followed the switch as
        // well.
        app.runUntil(() -> !LoggedIn.fileNames(app).isEmpty(), 10000);
        assertFalse(LoggedIn.fileNames(app).isEmpty());
    }

    @Test
    public void aNasAddedByNameTakesItsRedirectToHttps() throws Exception {
        mNas.startNas("forceSSL=true\n");
        AppDriver app = AppDriver.launch().run(2500);
        // The server is added by the name localhost rather than an address; the session must keep
        // that host after switching to HTTPS.
        LoggedIn.addNas(app, "localhost", mNas.nas.getHttpPort(), "admin", "admin");
        app.run(3000);
        confirmHttpsSwitch(app);

        QCL_Session video = QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory();
        assertEquals("https://|localhost|" + mNas.nas.getHttpsPort(), video.getSSL() + "|" + video.getServerHost() + "|" + video.getPortInt());
    }

    @Test
    public void aUserWhoIsNotAnAdministratorGetsAQuMagieSession() throws Exception {
        // The property adds a guest user, so this login is made by a non-administrator.
        mNas.startNas("user.guest.password=guest\n");
        mNas.saveServer("Home NAS", "guest", "guest");
        AppDriver app = AppDriver.launch().run(2500);
        app.runUntil(() -> app.texts().contains("Home NAS"), 10000);
        assertTrue(app.click("Home NAS"));
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 10000);

        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        assertFalse(QmediaConnectionHelper.getSingletonObject().getQuMagieSessionInMemory().getSid().isEmpty());
    }

    /**
     * Confirms the NAS's switch to HTTPS; the stand-in's certificate is self-signed, so the switch leads on to the
     * certificate question at once, and its confirmation to the main page.
     */
    private static void confirmHttpsSwitch(AppDriver app) {
        // The HTTPS prompt comes first. After it is confirmed, a fixed run lets the reconnection
        // start before the wait for the certificate prompt.
        app.runUntil(() -> app.dialogTexts().contains(app.showing.getString(R.string.https_is_enable_on_your_nas)), 10000);
        assertTrue(app.dialogTexts().contains(app.showing.getString(R.string.https_is_enable_on_your_nas)));
        assertTrue(app.click(app.showing.getString(R.string.confirm)));
        app.run(3000);
        app.runUntil(() -> app.dialogTexts().contains(app.showing.getString(R.string.cannot_confirm_address_is_secure)), 10000);
        assertTrue(app.dialogTexts().contains(app.showing.getString(R.string.cannot_confirm_address_is_secure)));
        assertTrue(app.click(app.showing.getString(R.string.confirm)));
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 10000);
        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
    }

    /** Starts the stand-in with these nas.properties lines added, saves it and clicks it in the NAS list. */
    private AppDriver clickSavedNas(String properties, String password, boolean ssl) throws Exception {
        mNas.startNas(properties);
        mNas.saveServer("Home NAS", "admin", password, ssl);
        AppDriver app = AppDriver.launch().run(2500);
        app.runUntil(() -> app.texts().contains("Home NAS"), 10000);
        assertTrue(app.click("Home NAS"));
        // The trailing run gives the login time to start before the caller's own waits.
        return app.run(3000);
    }

    private void enterSecurityCode(AppDriver app, String code) {
        // the code's dialog shows once the NAS has asked for it
        assertTrue(app.runUntil(() -> app.dialog() != null && app.dialog().findViewById(R.id.edittext_SecurityCodeInput) != null, 10000));
        Dialog dialog = app.dialog();
        ((EditText) dialog.findViewById(R.id.edittext_SecurityCodeInput)).setText(code);
        // The dialog's login button submits the code; the run after it gives the NAS time to
        // answer.
        dialog.findViewById(R.id.button_Login).performClick();
        app.run(4000);
    }
}
