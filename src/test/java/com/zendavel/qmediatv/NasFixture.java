package com.zendavel.qmediatv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.Utils.QuMagieAnnouncementUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * What the job tests share. As a test's rule: a new app process (the app's singletons start again), the first run
 * done, and the NAS stand-in on a fresh copy of the sample media, stopped after the test with the app's player.
 * Also a saved server for the stand-in.
 */
public class NasFixture extends ExternalResource {

    public NasStandIn nas;
    /**
     * The temporary directory that startNas fills; nothing here deletes it.
     */
    public File media;
    private final String mProperties;

    public NasFixture() {
        this("");
    }

    /** The same, with these lines added to the stand-in's nas.properties; null: the test starts it (startNas). */
    public NasFixture(String properties) {
        mProperties = properties;
    }

    @Override
    protected void before() throws Exception {
        // a new process for each test: the saved list is opened again, the station APIs are made again
        QmediaShareResource.getSingletonObject().releaseServerController();
        // Both releases come before anything reads the server list, so the first use in the test
        // builds them again from the stored data.
        QmediaShareResource.getSingletonObject().releaseQMediaAPI();
        firstRunDone();
        if (mProperties != null) startNas(mProperties);
    }

    @Override
    protected void after() {
        // the player's list ends with the app, as its onDestroy does (the host does not end the activities)
        if (AudioPlayerManager.getInstance() != null) AudioPlayerManager.getInstance().resetAll();
        shadowOf(Looper.getMainLooper()).idle();
        if (nas != null) stop();
    }

    /** A second stand-in, started now. */
    public static NasFixture start() throws Exception {
        // Not used as a rule, so before() and after() never run: the caller must call stop()
        // itself.
        NasFixture fixture = new NasFixture();
        fixture.startNas("");
        return fixture;
    }

    /** The stand-in on a fresh copy of the sample media with these lines added to its nas.properties, on free ports (the LAN search too). */
    public void startNas(String properties) throws Exception {
        media = SampleMedia.make(Files.createTempDirectory("nas-media").toFile());
        // APPEND without CREATE needs nas.properties to exist already, so this relies on
        // SampleMedia.make having written it; the given lines follow its own.
        Files.write(new File(media, "nas.properties").toPath(), properties.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        nas = NasStandIn.start(media, 0, 0, 0);
    }

    public void stop() {
        nas.stop();
    }

    /** The privacy terms accepted and the QuMagie notice turned off, as after a first run. */
    public static void firstRunDone() {
        Context context = RuntimeEnvironment.getApplication();
        QCL_NewPrivacyUtil.setUserSelect(context, 1);
        QuMagieAnnouncementUtil.doNotShowQuMagieAnnouncement(context);
    }

    /** A server for the stand-in saved as the NAS list stores it, with its password remembered. */
    public QCL_Server saveServer(String name, String user, String password) {
        return saveServer(name, user, password, false);
    }

    /** The same, over HTTPS when ssl is set. */
    public QCL_Server saveServer(String name, String user, String password, boolean ssl) {
        QCL_Server server = new QCL_Server.Builder().setName(name).setHost("127.0.0.1")
                .setSystemPort("" + nas.getHttpPort()).setSystemSSLPort("" + nas.getHttpsPort()).setUseSSL(ssl ? "1" : "0").build();
        // The connection port follows ssl: the HTTPS port when set, otherwise the HTTP port.
        server.setPort(ssl ? nas.getHttpsPort() : nas.getHttpPort());
        server.setUsername(user);
        server.setPassword(password);
        server.setRememberPassword("1");
        QBW_ServerController controller = new QBW_ServerController(RuntimeEnvironment.getApplication());
        controller.newServer(server);
        // The record is read back by the latest unique ID instead of returning the built object.
        // The caller therefore holds the server as the controller stored it, including its unique
        // ID, which J02 uses to update it.
        return controller.getServerByUniqueID(controller.getLatestServerUniqueID());
    }
}
