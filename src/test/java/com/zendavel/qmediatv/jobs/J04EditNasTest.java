/*
 * Exercises the NAS list's add, edit and delete paths end to end with Robolectric, against the NAS
 * that the fixture rule provides as mFixture.nas. The helpers build on each other: launchAndClick
 * waits for a text on the launch screen and clicks it, editPage goes from "Edit NAS" to a saved
 * server's edit page, and toggleOption opens the login settings from that page, clicks one option
 * and comes back. Tests seed servers with mFixture.saveServer and, where fields must change,
 * QBW_ServerController.updateServer. They then assert on both the page's fields and what the
 * controller has persisted. mServers is built in setUp, so each test reads through the current
 * run's application.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.LoginTv.EditNasActivity;
import com.zendavel.qmediatv.LoginTv.EditNasListActivity;
import com.zendavel.qmediatv.LoginTv.LoginSettingsActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.channel.TvUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** J4: adding, editing and deleting a saved NAS from the NAS list, with the login options, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J04EditNasTest {

    /**
     * This rule is built without an argument, and no test here calls startNas; mFixture.nas is
     * used as it is from the first line of each test.
     */
    @Rule
    public final NasFixture mFixture = new NasFixture();
    private QBW_ServerController mServers;

    @Before
    public void setUp() {
        mServers = new QBW_ServerController(RuntimeEnvironment.getApplication());
    }

    private static AppDriver launchAndClick(String text) {
        AppDriver driver = AppDriver.launch().run(3000);
        // the NAS list's cards show once the saved servers have come in
        driver.runUntil(() -> driver.texts().contains(text), 10000);
        // The driver is returned on whatever screen the click opened; callers assert the class
        // themselves.
        assertTrue(driver.click(text));
        return driver;
    }

    private static void type(AppDriver driver, int id, String text) {
        TextView view = driver.showing.findViewById(id);
        // Focus is requested before the text is set, in the order a user typing into the box would
        // produce.
        view.requestFocus();
        view.setText(text);
    }

    private static String field(AppDriver driver, int id) {
        // Returns a String rather than a CharSequence, so the value compares equal to string
        // literals in assertEquals.
        return ((TextView) driver.showing.findViewById(id)).getText().toString();
    }

    /** Waits until the shown screen holds the text (guided lists show a NAS once its icon is loaded). */
    private static void waitFor(AppDriver driver, String text) {
        // The text is passed as the assertion message, so a timeout names what never appeared.
        assertTrue(text, driver.runUntil(() -> driver.texts().contains(text), 10000));
    }

    /** Waits for the login to end on the main page. */
    private static void loggedIn(AppDriver driver) {
        // The wait's result is ignored; the class assertion after it reports which screen was
        // actually showing when the wait ended.
        driver.runUntil(() -> driver.showing instanceof MainBrowsePageActivity, 10000);
        assertEquals(MainBrowsePageActivity.class, driver.showing.getClass());
    }

    /** The edit page of the saved NAS, from the NAS list's "Edit NAS". */
    private static AppDriver editPage(String name) {
        AppDriver driver = launchAndClick("Edit NAS");
        assertEquals(EditNasListActivity.class, driver.showing.getClass());
        waitFor(driver, name);
        assertTrue(driver.click(name));
        // Clicking a server in the edit list brings up the Log in, Edit and Delete choices;
        // waiting for "Edit" covers the time before that choice shows.
        waitFor(driver, "Edit");
        assertTrue(driver.texts().containsAll(Arrays.asList("Log in", "Edit", "Delete")));
        assertTrue(driver.click("Edit"));
        assertEquals(EditNasActivity.class, driver.showing.getClass());
        return driver;
    }

    /** Clicks a login option on the settings page opened from the edit page, and comes back. */
    private static void toggleOption(AppDriver driver, String option) {
        assertTrue(driver.click("Settings"));
        assertEquals(LoginSettingsActivity.class, driver.showing.getClass());
        assertTrue(driver.click(option));
        // Going back returns the caller to the edit page, where it can read the fields the option
        // changed.
        driver.back();
    }

    private List<String> savedNames() {
        // Collects names only, in the controller's order, so a delete can be checked against an
        // exact list.
        List<String> names = new ArrayList<>();
        for (QCL_Server server : mServers.getServerList()) names.add(server.getName());
        return names;
    }

    @Test
    public void addingANasByHandSavesItAndLogsIn() {
        AppDriver driver = AppDriver.launch().run(3000);
        // Only a host is given, with no name, which is why the expected saved name below equals
        // the host.
        LoggedIn.addNas(driver, "127.0.0.1", mFixture.nas.getHttpPort(), "admin", "admin");
        loggedIn(driver);

        List<QCL_Server> saved = mServers.getServerList();
        assertEquals(1, saved.size());
        QCL_Server server = saved.get(0);
        assertEquals("127.0.0.1|127.0.0.1|" + mFixture.nas.getHttpPort() + "|0|1|admin", String.join("|",
                server.getName(), server.getHost(), server.getPort(), server.getSSL(), server.getDoRememberPassword(), server.getUsername()));
    }

    @Test
    public void notRememberingThePasswordClearsItAndTheServerIsSavedSo() {
        AppDriver driver = launchAndClick("Add NAS manually");
        type(driver, R.id.et_edit_nas_hostip, "127.0.0.1");
        type(driver, R.id.et_edit_nas_port, "" + mFixture.nas.getHttpPort());
        type(driver, R.id.et_edit_nas_user_name, "admin");
        type(driver, R.id.et_edit_nas_password, "admin");

        // The click flips the option from its starting state; the empty password below shows that
        // switching remembering off also clears the typed password.
        toggleOption(driver, "Remember password");
        assertEquals(EditNasActivity.class, driver.showing.getClass());
        assertEquals("", field(driver, R.id.et_edit_nas_password));
        // SSL was not switched: the typed host and port stay
        assertEquals("127.0.0.1", field(driver, R.id.et_edit_nas_hostip));
        assertEquals("" + mFixture.nas.getHttpPort(), field(driver, R.id.et_edit_nas_port));

        // The password is typed again because the toggle cleared it, and the login still needs it.
        type(driver, R.id.et_edit_nas_password, "admin");
        assertTrue(driver.click("Log in"));
        loggedIn(driver);
        // The persisted flag is "0", which is what the later launch reads when it opens this
        // server's card.
        assertEquals("0", mServers.getServerList().get(0).getDoRememberPassword());

        // the password is not kept: the NAS list's card opens the edit page with none
        driver = launchAndClick("127.0.0.1");
        // On the fresh launch, clicking the card opens the edit page rather than logging in,
        // because no password was kept.
        assertEquals(EditNasActivity.class, driver.showing.getClass());
        assertEquals("", field(driver, R.id.et_edit_nas_password));
    }

    @Test
    public void useSslOnANewNasSwitchesThePortBetweenTheNasDefaults() {
        AppDriver driver = launchAndClick("Add NAS manually");
        type(driver, R.id.et_edit_nas_hostip, "127.0.0.1");
        // On a new server the port follows the two constant defaults, not a NAS value. Toggling
        // twice checks the switch in both directions.
        toggleOption(driver, "Use SSL");
        assertEquals(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON, field(driver, R.id.et_edit_nas_port));
        toggleOption(driver, "Use SSL");
        assertEquals(QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF, field(driver, R.id.et_edit_nas_port));
    }

    @Test
    public void editingASavedNasToUseSslTakesItsSslPortAndLogsInOverIt() {
        QCL_Server saved = mFixture.saveServer("Media box", "admin", "admin");
        // the port typed in, as the edit page saves it
        saved.setUserInputInternalPort("" + mFixture.nas.getHttpPort());
        // Writes the changed copy back under the same unique ID, so the edit page loads the port
        // set above.
        mServers.updateServer(saved.getUniqueID(), saved);

        AppDriver driver = editPage("Media box");
        assertEquals("Media box", field(driver, R.id.textview_edit_nas_title));
        assertEquals("" + mFixture.nas.getHttpPort(), field(driver, R.id.et_edit_nas_port));
        assertEquals("admin", field(driver, R.id.et_edit_nas_password));

        toggleOption(driver, "Use SSL");
        // For a saved server, switching SSL on gives the fixture NAS's HTTPS port rather than the
        // constant SSL default used for a new server.
        assertEquals("" + mFixture.nas.getHttpsPort(), field(driver, R.id.et_edit_nas_port));

        assertTrue(driver.click("Log in"));
        // A fixed run first lets the login start before the wait for the certificate dialog
        // begins.
        driver.run(2000);
        // the stand-in's certificate is its own: the user confirms it
        driver.runUntil(() -> driver.dialogTexts().contains(driver.showing.getString(R.string.cannot_confirm_address_is_secure)), 10000);
        assertTrue(driver.click(driver.showing.getString(R.string.confirm)));
        loggedIn(driver);

        QCL_Server server = mServers.getServerByUniqueID(saved.getUniqueID());
        // SSL "1" together with the HTTPS port shows the login persisted the switch, not just the
        // session. The expected string is "Media box|1|<https port>".
        assertEquals("Media box|1|" + mFixture.nas.getHttpsPort(), String.join("|", server.getName(), server.getSSL(), server.getPort()));
        // Listing shared photos through the new session proves the login works over the HTTPS
        // port.
        LoggedIn.menu(driver, "QuMagie", "Shared photos");
        driver.runUntil(() -> !LoggedIn.fileNames(driver).isEmpty(), 10000);
        assertFalse(LoggedIn.fileNames(driver).isEmpty());
    }

    @Test
    public void aSavedSslNasShowsThePortTypedForItNotItsSystemPort() {
        // The fourth argument saves the server with SSL on.
        QCL_Server saved = mFixture.saveServer("Media box", "admin", "admin", true);
        // the port typed in reaches the NAS's SSL port through a forwarding; the NAS's own is 443
        saved.setUserInputInternalPort("" + mFixture.nas.getHttpsPort());
        // The system SSL port is set to differ from the typed one, so the assertion below shows
        // the page prefers the typed port.
        saved.setSystemSSLPort("443");
        mServers.updateServer(saved.getUniqueID(), saved);

        AppDriver driver = editPage("Media box");
        assertEquals("" + mFixture.nas.getHttpsPort(), field(driver, R.id.et_edit_nas_port));
    }

    @Test
    public void anEditedPortLogsInThereAndTheNasListKeepsIt() throws Exception {
        // the box moved to another port; something still answers at the old one
        NasFixture moved = NasFixture.start();
        // The second NAS comes from NasFixture.start() and is stopped in finally, so its ports are
        // released even when an assertion fails.
        try {
            QCL_Server saved = mFixture.saveServer("Media box", "admin", "admin");
            saved.setLastConnectAddr("127.0.0.1");
            saved.setLastConnectPort("" + mFixture.nas.getHttpPort());
            // The saved last connection points at the first NAS's port. A login that reused it
            // instead of the typed port would reach the wrong NAS, and the port assertions would
            // fail.
            saved.setLastConnectType(6);
            // logged in before: the model the NAS reports is kept
            saved.setDisplayModelName("TS-453D");
            mServers.updateServer(saved.getUniqueID(), saved);

            AppDriver driver = editPage("Media box");
            // the channel job the NAS list started has logged in at the saved port meanwhile
            assertTrue(driver.runUntil(() -> driver.jobsRun.containsKey(TvUtil.CHANNEL_JOB_ID), 10000));
            type(driver, R.id.et_edit_nas_port, "" + moved.nas.getHttpPort());
            assertTrue(driver.click("Log in"));
            loggedIn(driver);

            // The video session in memory carries the port the login actually used.
            assertEquals(moved.nas.getHttpPort(), QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory().getPortInt());
            // the address list the NAS reports after the login keeps the new port
            driver.runUntil(() -> mServers.getServerByUniqueID(saved.getUniqueID()).getInternalHttpPort() > 0, 10000);
            QCL_Server server = mServers.getServerByUniqueID(saved.getUniqueID());
            assertEquals(moved.nas.getHttpPort() + "|" + moved.nas.getHttpPort(), server.getPort() + "|" + server.getSystemPort());

            // after logging out, the NAS list's card logs in at the port saved
            while (driver.dialog() == null) driver.back();
            ((AlertDialog) driver.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Gives the logout time to finish before the card is clicked again.
            driver.run(1000);
            assertTrue(driver.click("Media box"));
            loggedIn(driver);
            assertEquals(moved.nas.getHttpPort(), QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory().getPortInt());
            // The saved port also stays the new one after the card's second login.
            assertEquals("" + moved.nas.getHttpPort(), mServers.getServerByUniqueID(saved.getUniqueID()).getPort());
        } finally {
            moved.stop();
        }
    }

    @Test
    public void aPortWhereNothingAnswersFailsAndTheRightPortThenServesTheStations() throws Exception {
        int deadPort;
        // Binding port 0 makes the system pick a free port, and try-with-resources closes the
        // socket at once, leaving a port where nothing listens.
        try (ServerSocket free = new ServerSocket(0)) {
            deadPort = free.getLocalPort();
        }
        mFixture.saveServer("Media box", "admin", "admin");
        AppDriver driver = editPage("Media box");
        // the channel job the NAS list started has logged in at the saved port meanwhile
        assertTrue(driver.runUntil(() -> driver.jobsRun.containsKey(TvUtil.CHANNEL_JOB_ID), 10000));
        type(driver, R.id.et_edit_nas_port, "" + deadPort);
        assertTrue(driver.click("Log in"));
        // The failure is shown as a dialog; "OK" dismisses it and leaves the edit page open, so
        // the port can be retyped.
        assertTrue(driver.runUntil(() -> driver.dialogTexts().contains("Connection failed. Try another connection method."), 10000));
        assertTrue(driver.click("OK"));

        type(driver, R.id.et_edit_nas_port, "" + mFixture.nas.getHttpPort());
        assertTrue(driver.click("Log in"));
        loggedIn(driver);
        // "Recently added videos" shows that the video station answered on the corrected port.
        assertTrue(driver.runUntil(() -> driver.texts().contains("Recently added videos"), 10000));
        // the menu shows it once the NAS has told its classifications
        driver.runUntil(() -> driver.texts().contains("Classification"), 10000);
        assertTrue(driver.texts().contains("Classification"));
    }

    @Test
    public void deletingFromTheEditListRemovesOnlyThatServer() {
        // Two servers are saved, so the delete can be seen to remove only the one clicked.
        mFixture.saveServer("Media box", "admin", "admin");
        mFixture.saveServer("Old box", "admin", "admin");

        AppDriver driver = launchAndClick("Edit NAS");
        waitFor(driver, "Old box");
        assertTrue(driver.click("Old box"));
        waitFor(driver, "Delete");
        assertTrue(driver.click("Delete"));
        waitFor(driver, "Delete this NAS?");
        assertTrue(driver.click("OK"));
        // A short run lets the delete reach the controller before the saved names are read.
        driver.run(500);

        assertEquals(Collections.singletonList("Media box"), savedNames());
        assertEquals(EditNasListActivity.class, driver.showing.getClass());
        // the list shows the change the delete makes
        driver.runUntil(() -> !driver.texts().contains("Old box"), 10000);
        // Only once "Old box" has gone is "Media box" checked as still listed.
        waitFor(driver, "Media box");
        assertFalse(driver.texts().contains("Old box"));

        // back on the NAS list, only the one left shows
        driver.back();
        // Back on the NAS list, the same wait-then-check is needed because its cards can be stale
        // at first.
        assertEquals(NasListActivity.class, driver.showing.getClass());
        // the cards it held show until its reload comes in
        driver.runUntil(() -> !driver.texts().contains("Old box"), 10000);
        waitFor(driver, "Media box");
        assertFalse(driver.texts().contains("Old box"));
    }

    @Test
    public void anEmptyHostIsRefusedAndNothingIsSaved() {
        // The host is left empty; only the user name and password are typed.
        AppDriver driver = launchAndClick("Add NAS manually");
        type(driver, R.id.et_edit_nas_user_name, "admin");
        type(driver, R.id.et_edit_nas_password, "admin");
        assertTrue(driver.click("Log in"));
        // A fixed run is enough because the refusal comes from the page itself, with no NAS round
        // trip.
        driver.run(1000);

        assertTrue(driver.dialogTexts().contains("Please enter the NAS address."));
        assertEquals(EditNasActivity.class, driver.showing.getClass());
        assertTrue(mServers.getServerList().isEmpty());
        // An empty session list on the NAS shows that no login request was sent.
        assertTrue(mFixture.nas.getState().sessions.isEmpty());
    }
}
