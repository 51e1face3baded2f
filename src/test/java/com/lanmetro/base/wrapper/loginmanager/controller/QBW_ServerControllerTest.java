/*
 * One Robolectric test takes a QBW_ServerController through add, edit and delete the way the edit
 * screen does. It also checks that a change written through a second controller on the same
 * context shows up in the first controller's list.
 */
package com.lanmetro.base.wrapper.loginmanager.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lanmetro.common.library.datastruct.QCL_Server;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The saved-server list as the NAS list and the edit screen use it (J2, J4).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBW_ServerControllerTest {

    private static QCL_Server server(String host) {
        QCL_Server server = new QCL_Server();
        server.setName(host);
        server.setHost(host);
        server.setUsername("admin");
        server.setPort("8080");
        return server;
    }

    @Test
    public void addEditDeleteAsTheEditScreenDoes() {
        Context context = RuntimeEnvironment.getApplication();
        QBW_ServerController controller = new QBW_ServerController(context);
        controller.init();

        // A new server gets its unique ID from the list; the edit screen reloads it by that ID.
        controller.newServer(server("127.0.0.1"));
        // The new server's ID is read through getLatestServerUniqueID right after newServer, so no
        // other server may be added in between.
        String uniqueID = controller.getLatestServerUniqueID();
        QCL_Server saved = controller.getServerByUniqueID(uniqueID);
        assertEquals("127.0.0.1", saved.getHost());
        QCL_Server box = server("localhost");
        // A server flagged as TV remote is the one getTVRemoteServer returns, checked here by its
        // host.
        box.setTVRemoteServer(true);
        controller.newServer(box);
        assertEquals("localhost", controller.getTVRemoteServer().getHost());

        // A change through another controller (the login's) shows in this one's list.
        saved.setUsername("guest");
        new QBW_ServerController(context).updateServer(uniqueID, saved);
        // Still two entries: the update replaced the server in place rather than adding one.
        assertEquals(2, controller.getServerList().size());
        assertEquals("guest", controller.getServerByUniqueID(uniqueID).getUsername());
        // An unknown ID is reported by a false return, not by an exception.
        assertFalse(controller.updateServer("no-such-id", saved));

        controller.deleteServer(uniqueID);
        assertNull(controller.getServerByUniqueID(uniqueID));
        assertEquals(1, controller.getServerList().size());
    }
}
