/*
 * Exercises QCL_ServerListDatabaseManager on the Robolectric application. insert returns each new
 * server's unique ID, and getServerList orders servers by modified time, newest first. update and
 * delete return the number of rows they touched. An edited server is then read back field by
 * field.
 */
package com.lanmetro.common.library.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

/** The saved NAS list behind the NAS list, add / edit / delete and the address refresh (J2, J4, J19). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QCL_ServerListDatabaseManagerTest {

    private static QCL_Server server(String name, long modifiedTime) {
        QCL_Server server = new QCL_Server();
        server.setName(name);
        server.setHost("127.0.0.1");
        server.setUsername("admin");
        server.setPassword("secret");
        server.setPort("8080");
        server.setModifiedTime(modifiedTime);
        return server;
    }

    @Test
    public void insertUpdateDeleteAndList() {
        QCL_ServerListDatabaseManager db = new QCL_ServerListDatabaseManager(RuntimeEnvironment.getApplication());
        // Modified times 1000 and 2000 fix the expected order: second before first.
        String first = db.insert(server("first", 1000));
        String second = db.insert(server("second", 2000));

        // the most recently modified comes first
        ArrayList<QCL_Server> list = db.getServerList();
        assertEquals(Arrays.asList(second, first), Arrays.asList(list.get(0).getUniqueID(), list.get(1).getUniqueID()));

        QCL_Server edited = db.getServer(first);
        // The apostrophe in the name must come back unchanged after the round trip.
        edited.setName("O'Brien's NAS");
        edited.setPassword("it's \"quoted\"");
        edited.setSSL("1");
        edited.setSystemSSLPort("443");
        edited.setRememberPassword("0");
        edited.setLocalIPstring("127.0.0.1");
        edited.setAllDdnsToList(new ArrayList<>(Arrays.asList("a.example", "b.example")));
        edited.setExternalIP("127.0.0.2");
        edited.setDisplayModelName("TS-000");
        // updateModifiedTime makes this server the newest, which is why it heads the list
        // afterwards.
        edited.updateModifiedTime();
        assertEquals(1, db.update(first, edited));

        // a password that is not to be remembered is not stored
        QCL_Server read = db.getServer(first);
        // Read back joined by "|". The password field is empty because remember is "0", and of the
        // two DDNS names only the first comes back from getDDNS.
        assertEquals("O'Brien's NAS||1|443|0|127.0.0.1|a.example|127.0.0.2|TS-000",
                String.join("|", read.getName(), read.getPassword(), read.getSSL(), Integer.toString(read.getSystemSSLPort()),
                        read.getDoRememberPassword(), read.getLocalIPstring(), read.getDDNS(), read.getExternalIP(),
                        read.getDisplayModelName()));
        assertEquals(first, db.getServerList().get(0).getUniqueID());
        // One row changed for an existing ID; an unknown ID gives 0, as checked below.
        assertEquals(1, db.setCloudAccessPermission(first, true));

        assertEquals(1, db.delete(second));
        assertNull(db.getServer(second));
        assertEquals(1, db.getServerList().size());
        // Unknown IDs change no rows and return 0 instead of failing.
        assertEquals(0, db.update("no-such-id", edited));
        assertEquals(0, db.setCloudAccessPermission("no-such-id", true));
    }
}
