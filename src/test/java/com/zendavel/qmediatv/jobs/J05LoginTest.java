package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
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
 * J5: a saved NAS clicked in the NAS list logs in to the system, video, QuMagie and music stations, and the
 * login's own dialogs lead through a wrong password, 2-step verification, an unknown certificate and an SSL
 * redirect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J05LoginTest {

    private NasStandIn mNas;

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
    public void savedNasLogsInToEveryStation() throws Exception {
        AppDriver app = clickSavedNas("", "admin", false);

        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        assertTrue(QmediaConnectionHelper.isLoginSuccess());
        QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
        for (QCL_Session session : new QCL_Session[]{helper.getVideoSessionInMemory(), helper.getQuMagieSessionInMemory(), helper.getMusicSessionInMemory()}) {
            assertFalse(session.getSid().isEmpty());
            assertEquals(mNas.getHttpPort(), session.getPortInt());
        }
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        AppDriver app = clickSavedNas("", "wrong", false);

        assertEquals(NasListActivity.class, app.showing.getClass());
        assertTrue(dialogTexts().contains(app.showing.getString(R.string.incorrect_username_or_password)));
        assertFalse(QmediaConnectionHelper.isLoginSuccess());
        assertTrue(mNas.getState().sessions.isEmpty());
    }

    @Test
    public void twoStepCodeDialogLogsInWithTheUsersCode() throws Exception {
        AppDriver app = clickSavedNas("user.admin.code=123456\n", "admin", false);

        enterSecurityCode(app, "000000");
        assertTrue(dialogTexts().contains(app.showing.getString(R.string.incorrect_security_code_please_try_again)));
        clickInDialog(app, app.showing.getString(R.string.confirm));
        enterSecurityCode(app, "123456");

        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        assertTrue(QmediaConnectionHelper.isLoginSuccess());
    }

    @Test
    public void acceptedCertificateLogsInOverHttps() throws Exception {
        AppDriver app = clickSavedNas("", "admin", true);

        assertTrue(dialogTexts().contains(app.showing.getString(R.string.cannot_confirm_address_is_secure)));
        clickInDialog(app, app.showing.getString(R.string.confirm));
        app.run(5000);

        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        QCL_Session video = QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory();
        assertEquals("https://", video.getSSL());
        assertEquals(mNas.getHttpsPort(), video.getPortInt());
    }

    @Test
    public void sslRedirectSwitchesTheSavedNasToHttps() throws Exception {
        AppDriver app = clickSavedNas("forceSSL=true\n", "admin", false);

        assertTrue(dialogTexts().contains(app.showing.getString(R.string.https_is_enable_on_your_nas)));
        clickInDialog(app, app.showing.getString(R.string.confirm));
        app.run(3000);
        // the stand-in's certificate is self-signed, so the switch leads on to the certificate question
        assertTrue(dialogTexts().contains(app.showing.getString(R.string.cannot_confirm_address_is_secure)));
        clickInDialog(app, app.showing.getString(R.string.confirm));
        app.run(5000);

        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
        QCL_Server saved = new QBW_ServerController(RuntimeEnvironment.getApplication()).getServerList().get(0);
        assertEquals("1", saved.getSSL());
        assertEquals(String.valueOf(mNas.getHttpsPort()), saved.getPort());
        assertEquals("https://", QmediaConnectionHelper.getSingletonObject().getVideoSessionInMemory().getSSL());
    }

    /** Starts the stand-in with these nas.properties lines added, saves it and clicks it in the NAS list. */
    private AppDriver clickSavedNas(String properties, String password, boolean ssl) throws Exception {
        File media = SampleMedia.make(Files.createTempDirectory("nas-media").toFile());
        Files.write(new File(media, "nas.properties").toPath(), properties.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        mNas = NasStandIn.start(media, 0, 0, 0);
        QCL_Server server = new QCL_Server.Builder().setName("Home NAS").setHost("127.0.0.1").setSystemPort("" + mNas.getHttpPort())
                .setSystemSSLPort("" + mNas.getHttpsPort()).setUseSSL(ssl ? "1" : "0").build();
        server.setPort(ssl ? mNas.getHttpsPort() : mNas.getHttpPort());
        server.setUsername("admin");
        server.setPassword(password);
        server.setRememberPassword("1");
        new QBW_ServerController(RuntimeEnvironment.getApplication()).newServer(server);

        AppDriver app = AppDriver.launch().run(2500);
        assertTrue(app.click("Home NAS"));
        return app.run(3000);
    }

    private void enterSecurityCode(AppDriver app, String code) {
        Dialog dialog = shownDialog();
        ((EditText) dialog.findViewById(R.id.edittext_SecurityCodeInput)).setText(code);
        dialog.findViewById(R.id.button_Login).performClick();
        app.run(4000);
    }

    private static Dialog shownDialog() {
        Dialog shown = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) shown = dialog;
        }
        assertNotNull("no dialog shows", shown);
        return shown;
    }

    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        texts(shownDialog().getWindow().getDecorView(), texts);
        return texts;
    }

    private static void clickInDialog(AppDriver app, String text) {
        View button = find(shownDialog().getWindow().getDecorView(), text);
        assertNotNull("the dialog shows no " + text, button);
        button.performClick();
        app.run(500);
    }

    private static void texts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
