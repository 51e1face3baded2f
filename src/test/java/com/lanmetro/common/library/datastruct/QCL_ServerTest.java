/*
 * Robolectric tests of QCL_Server. One round-trips a server with its login fields through an
 * Intent parcel. One checks that the copy constructor gives a snapshot unaffected by later edits.
 * One checks the already-tried address set that the login uses.
 */
package com.lanmetro.common.library.datastruct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The NAS entry the screens hand each other and the login reads (J2, J4, J5). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_ServerTest {

    @Test
    public void serverSurvivesIntentParcelWithLoginFields() {
        // The builder's SSL port also becomes the port, as the later assertion shows with 8443 for
        // both getPort and getSystemSSLPort.
        QCL_Server server = new QCL_Server.Builder().setName("nas").setHost("127.0.0.1")
                .setSystemSSLPort("8443").setUseSSL("1").setTryDefaultPort(true).build();
        server.setUniqueID("uid-1");
        server.setUsername("admin");
        server.setPassword("pa'ss");
        server.setRememberPassword("0");
        server.setSslCertificatePass(true);
        server.setQtoken("tok");
        HashMap<String, String> lan = new HashMap<>();
        lan.put("127.0.0.1", "127.0.0.1");
        server.setLocalIP(lan);
        server.setAllDdnsToList(new ArrayList<>(Arrays.asList("nas.example")));
        server.setStationType(9);
        server.addAlreadyTryAddress("127.0.0.1", "8443");

        // The intent is written to a Parcel and read back, so the server passes through its
        // Parcelable code as it does between screens.
        Intent intent = new Intent().putExtra("server", server);
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent received = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras need QCL_Server's class loader before getParcelableExtra can rebuild the
        // object.
        received.setExtrasClassLoader(QCL_Server.class.getClassLoader());
        QCL_Server copy = received.getParcelableExtra("server");

        // Unlike the database, the parcel keeps the password even though remember is "0".
        assertEquals("uid-1|nas|127.0.0.1|admin|pa'ss|8443|8443|1|0|tok|nas.example|9",
                String.join("|", copy.getUniqueID(), copy.getName(), copy.getHost(), copy.getUsername(),
                        copy.getPassword(), copy.getPort(), Integer.toString(copy.getSystemSSLPort()), copy.getSSL(),
                        copy.getDoRememberPassword(), copy.getQtoken(), copy.getDDNS(), Integer.toString(copy.getStationType())));
        assertTrue(copy.isSSL() && copy.isUseAutoPort() && copy.isSslCertificatePass());
        assertEquals(lan, copy.getLocalIP());
        // The tried set survives the parcel too.
        assertTrue(copy.isAlreadyTry("127.0.0.1", "8443"));
    }

    @Test
    public void editSnapshotIsIndependentOfTheEditedServer() {
        QCL_Server current = new QCL_Server();
        current.setHost("127.0.0.1");
        current.setLocalIPstring("127.0.0.1");
        QCL_Server snapshot = new QCL_Server(current);

        // Changes to the original must not show in the snapshot, so the copy keeps its own host
        // and LAN IP string.
        current.setHost("localhost");
        current.setLocalIPstring("");

        assertEquals("127.0.0.1", snapshot.getHost());
        assertEquals("127.0.0.1", snapshot.getLocalIPstring());
    }

    @Test
    public void triedAddressesAreSkippedUntilClearedOrRemoved() {
        QCL_Server server = new QCL_Server();
        // Tried addresses match without regard to case: NAS.local is found as nas.local.
        server.addAlreadyTryAddress("NAS.local", "8080");

        assertTrue(server.isAlreadyTry("nas.local"));
        assertTrue(server.isAlreadyTry("nas.local", "8080"));
        // With a port given, the port must match too; without one, any port for the address
        // counts.
        assertFalse(server.isAlreadyTry("nas.local", "443"));

        // Removing by address alone drops the entry whatever its port.
        server.removeAlreadyTryAddress("nas.local");
        assertFalse(server.isAlreadyTry("nas.local"));

        server.addAlreadyTryAddress("127.0.0.1", "8080");
        // cleanLoginRelatedList also clears the tried set.
        server.cleanLoginRelatedList();
        assertFalse(server.isAlreadyTry("127.0.0.1"));
    }
}
