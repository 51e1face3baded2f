package com.zendavel.qmediatv;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.Utils.QuMagieAnnouncementUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** What the job tests share: the NAS stand-in on the sample media, a saved server for it, the first run done. */
public class NasFixture {

    public final NasStandIn nas;
    public final File media;

    private NasFixture(NasStandIn nas, File media) {
        this.nas = nas;
        this.media = media;
    }

    /** The stand-in on a fresh copy of the sample media, on free ports (the LAN search too). */
    public static NasFixture start() throws Exception {
        return start("");
    }

    /** The same, with these lines added to its nas.properties. */
    public static NasFixture start(String properties) throws Exception {
        File media = SampleMedia.make(Files.createTempDirectory("nas-media").toFile());
        Files.write(new File(media, "nas.properties").toPath(), properties.getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        return new NasFixture(NasStandIn.start(media, 0, 0, 0), media);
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
        server.setPort(ssl ? nas.getHttpsPort() : nas.getHttpPort());
        server.setUsername(user);
        server.setPassword(password);
        server.setRememberPassword("1");
        QBW_ServerController controller = new QBW_ServerController(RuntimeEnvironment.getApplication());
        controller.newServer(server);
        return controller.getServerByUniqueID(controller.getLatestServerUniqueID());
    }
}
