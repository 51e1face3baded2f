package com.lanmetro.qdk.qtsudp.udpsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNASType;
import com.zendavel.nasstandin.NasStandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The LAN search (J3) against the NAS stand-in's UDP answer, at the address of the search setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QtsUdpSearchControllerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    /** the newest list the controller posted */
    private List<QtsUdpRemoteNAS> mFound = new ArrayList<>();

    private QtsUdpSearchController startSearch(int port) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Written with commit() before the controller is built, so the host and port are in place
        // when the search starts.
        app.getSharedPreferences(QtsUdpSearchController.PREFERENCES_NAME, 0).edit()
                .putString(QtsUdpSearchController.PREFERENCE_HOST, "127.0.0.1")
                .putInt(QtsUdpSearchController.PREFERENCE_PORT, port).commit();
        // Every message is asserted to have what 0; its obj list replaces mFound, so mFound always
        // holds only the latest post.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            assertEquals(0, msg.what);
            mFound = (List<QtsUdpRemoteNAS>) msg.obj;
            return true;
        });
        QtsUdpSearchController controller = new QtsUdpSearchController(app, 3, handler);
        assertTrue(controller.startSearchNAS());
        return controller;
    }

    /** Runs the main looper for a while, or until a box was found. */
    private void runFor(long millis, boolean untilFound) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Stops at the deadline, or earlier once untilFound is set and at least one box has been
        // posted; with untilFound false it always waits the full time.
        while (System.currentTimeMillis() < end && !(untilFound && !mFound.isEmpty())) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep leaves time for network traffic between idles instead of spinning on an
            // empty queue.
            Thread.sleep(20);
        }
    }

    @Test
    public void searchFindsTheStandInWithItsNameModelsPortsFirmwareAndMac() throws Exception {
        File media = mFolder.getRoot();
        Files.writeString(new File(media, "nas.properties").toPath(), String.join("\n",
                "hostname=media-box", "model=MB-400", "internalModel=MB400X", "displayModel=MB-400 Pro",
                "firmware=5.2.1", "mac=00-11-22-AA-BB-CC", "user.admin.password=admin"));
        NasStandIn nas = NasStandIn.start(media, 0, 0);
        try {
            QtsUdpSearchController controller = startSearch(nas.getUdpPort());
            // Waits up to 5 seconds, but returns as soon as a list holding a box has been
            // delivered.
            runFor(5000, true);
            // The search is stopped before the checks; they use the list already stored in mFound.
            controller.stopSearchNAS();

            assertEquals(1, mFound.size());
            QtsUdpRemoteNAS box = mFound.get(0);
            assertEquals("media-box|127.0.0.1|MB-400|MB400X|MB-400 Pro|5.2.1|00-11-22-AA-BB-CC",
                    String.join("|", box.getName(), box.getHost(), box.getModelName(), box.getInternalModelName(),
                            box.getDisplayModelName(), box.getFirmwareVersion(), box.getMacAddress()));
            assertEquals(nas.getHttpPort() + "|" + nas.getHttpsPort(), box.getSystemPort() + "|" + box.getSystemSSLPort());
            assertEquals(QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_NAS, controller.GetRemoteNASType(box));

            // what the search screen hands on to the add-NAS form
            QCL_Server server = QCL_HelperUtil.convertServerInfo(box);
            // The converted server keeps name, host and firmware, takes the plain HTTP system port
            // as its port text, and takes the display model name, not the model name.
            assertEquals("media-box|127.0.0.1|" + nas.getHttpPort() + "|MB-400 Pro|5.2.1", String.join("|",
                    server.getName(), server.getHost(), server.getPort(), server.getDisplayModelName(), server.getFWversion()));
        } finally {
            nas.stop();
        }
    }

    @Test
    public void searchWithNothingAnsweringEndsEmpty() throws Exception {
        // A bound socket that never replies stands for a network with no NAS; port 0 lets the
        // system pick a free port.
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0))) {
            QtsUdpSearchController controller = startSearch(silent.getLocalPort());
            // The buffer has the protocol's largest packet size, so the request arrives whole
            // before its header is read.
            DatagramPacket request = new DatagramPacket(new byte[QCL_Protocols.MAX_PACKET_SIZE], QCL_Protocols.MAX_PACKET_SIZE);
            // The timeout makes receive throw instead of blocking forever if the controller never
            // sends a request.
            silent.setSoTimeout(5000);
            silent.receive(request);
            // This proves a search request really reached the configured port before the empty
            // result is checked.
            assertEquals(QCL_Protocols.CMD_SEARCH_REQUEST, QCL_Protocols.getCmdHeaderCommandId(request.getData()));

            // the search screen stops the search after its time limit
            runFor(1000, false);
            controller.stopSearchNAS();
            // A short run after stopping delivers any post still queued, so the empty list is the
            // final state.
            runFor(100, false);
            assertTrue(mFound.isEmpty());
        }
    }

    @Test
    public void onlyServerInfoPacketsGiveABoxAndQGenieModelsAreToldApart() {
        // A null handler is enough here, because no search is started and only GetRemoteNASType is
        // used.
        QtsUdpSearchController controller = new QtsUdpSearchController(RuntimeEnvironment.getApplication(), 3, null);
        byte[] request = new QCL_Protocols.PacketBuilder(QCL_Protocols.CMD_SEARCH_REQUEST, null).build();
        // A packet whose command is the search request, not server basic info, parses to null.
        assertNull(QtsUdpRemoteNAS.parseServerInfo(request, "127.0.0.1"));

        // Only a model name tag is added, so the packet reports no ports.
        byte[] qgenie = new QCL_Protocols.PacketBuilder(QCL_Protocols.CMD_SERVER_BASIC_INFO, "00-11-22-33-44-55")
                .addTag(QCL_Protocols.TAG_MODEL_NAME, "QGenie-2").build();
        QtsUdpRemoteNAS box = QtsUdpRemoteNAS.parseServerInfo(qgenie, "127.0.0.1");
        // This model name makes GetRemoteNASType return QTS_UDP_NAS_TYPE_QGENIE instead of the NAS
        // type the full answer got above.
        assertEquals(QtsUdpRemoteNASType.QTS_UDP_NAS_TYPE_QGENIE, controller.GetRemoteNASType(box));
        // a port the NAS does not report is -1
        assertEquals(-1, box.getSystemPort());
    }
}
