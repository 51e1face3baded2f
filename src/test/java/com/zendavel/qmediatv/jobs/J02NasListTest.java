package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.LoginTv.EditNasActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** J2: the saved servers on the NAS list, from the launcher, against the NAS stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J02NasListTest {

    @Rule
    public final NasFixture mFixture = new NasFixture();

    /** The splash shows for 2 s, then the NAS list loads the saved servers. */
    private static AppDriver launchToNasList() {
        // Three seconds: the 2 s splash plus time for the list page to open.
        AppDriver driver = AppDriver.launch().run(3000);
        assertEquals(NasListActivity.class, driver.showing.getClass());
        return driver;
    }

    @Test
    public void savedServersAreCardsAndTheClickedOneLogsInToTheMainPage() {
        // Six servers are saved in this order: Box 1 to Box 4, Media box, then Old box. Only Media
        // box has the right password.
        for (int i = 1; i <= 4; i++) mFixture.saveServer("Box " + i, "admin", "wrong");
        mFixture.saveServer("Media box", "admin", "admin");
        mFixture.saveServer("Old box", "admin", "wrong");
        AppDriver driver = launchToNasList();
        // Edit NAS appears only after the server cards have loaded; 10 s is the upper bound.
        driver.runUntil(() -> driver.texts().contains("Edit NAS"), 10000);

        // the most recently saved first, at most five, then the edit card
        List<String> texts = driver.texts();
        // Newest first and at most five cards, so Box 1, the oldest, is dropped. The sublist skips
        // the texts that come before the first card.
        assertEquals(Arrays.asList("Old box", "Media box", "Box 4", "Box 3", "Box 2", "Edit NAS"),
                texts.subList(texts.indexOf("Old box"), texts.indexOf("Edit NAS") + 1));
        assertFalse(texts.contains("Box 1"));

        Activity nasList = driver.showing;
        assertTrue(driver.click("Media box"));
        // Only this click logs in; the session chain ends on the main page, which carries the
        // clicked server in its "server" extra.
        driver.runUntil(() -> driver.showing instanceof MainBrowsePageActivity, 10000);
        assertEquals(MainBrowsePageActivity.class, driver.showing.getClass());
        assertEquals("Media box", ((QCL_Server) driver.showing.getIntent().getParcelableExtra("server")).getName());
        assertTrue(driver.runUntil(() -> driver.texts().contains("Home"), 10000));
        // the NAS list stays below the main page
        assertEquals(Arrays.asList(nasList, driver.showing), driver.stack());
    }

    @Test
    public void anEmptyListShowsNoCardsOnlyTheButtons() {
        AppDriver driver = launchToNasList();
        // With no saved servers, only the title and the two buttons carry text; there are no
        // server cards and no Edit NAS card.
        assertEquals(Arrays.asList("NAS list", "Search for NAS", "Add NAS manually"), driver.texts());
    }

    @Test
    public void aServerWithoutItsPasswordOpensTheEditPageInsteadOfLoggingIn() {
        QCL_Server server = mFixture.saveServer("Media box", "admin", "admin");
        server.setPassword("");
        server.setRememberPassword("0");
        // The stored record loses its password and its remember flag before launch, so the list
        // sees a server with no usable password.
        new QBW_ServerController(RuntimeEnvironment.getApplication()).updateServer(server.getUniqueID(), server);
        AppDriver driver = launchToNasList();
        driver.runUntil(() -> driver.texts().contains("Media box"), 10000);

        assertTrue(driver.click("Media box"));
        assertEquals(EditNasActivity.class, driver.showing.getClass());
        assertEquals("127.0.0.1", ((EditText) driver.showing.findViewById(R.id.et_edit_nas_hostip)).getText().toString());
        assertEquals("admin", ((EditText) driver.showing.findViewById(R.id.et_edit_nas_user_name)).getText().toString());
        assertEquals("", ((EditText) driver.showing.findViewById(R.id.et_edit_nas_password)).getText().toString());
        assertTrue(mFixture.nas.getState().sessions.isEmpty());
    }
}
