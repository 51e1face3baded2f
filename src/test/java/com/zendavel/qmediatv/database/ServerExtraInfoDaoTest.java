/*
 * Tests the Room DAO that keeps one QuMagie version per server unique ID. A second insert under
 * the same ID replaces the row, and a delete by ID removes only that server's row.
 */
package com.zendavel.qmediatv.database;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.zendavel.qmediatv.model.ServerExtraInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The stored QuMagie version per server, which the login keeps and the photo pages read (J4, J5). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServerExtraInfoDaoTest {

    @Test
    public void rowIsReplacedByUniqueIdAndDeleted() throws Exception {
        ServerExtraInfoDao dao = QmediaTVDatabase.getDatabase(RuntimeEnvironment.getApplication()).serverExtraInfoDao();
        // Room refuses queries on the main thread, as the app's callers know
        Future<String> done = Executors.newSingleThreadExecutor().submit(() -> {
            dao.insertServerExtraInfo(new ServerExtraInfo("nas-1", "1.9.0"));
            dao.insertServerExtraInfo(new ServerExtraInfo("nas-1", "2.0.1"));
            dao.insertServerExtraInfo(new ServerExtraInfo("nas-2", "1.0.0"));
            // Read before the delete: the second insert for nas-1 must have replaced the first,
            // giving 2.0.1.
            String version = dao.loadServerExtraInfo("nas-1").getQumagieQPKGVersion();
            dao.deleteServerExtraInfoByUniqueId("nas-1");
            // The nas-2 row must survive nas-1's delete.
            return version + "|" + dao.loadServerExtraInfo("nas-2").getQumagieQPKGVersion();
        });
        assertEquals("2.0.1|1.0.0", done.get());
    }
}
