package com.zendavel.qmediatv.StationWrapper.qumagie;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.qumagie.DataList;
import com.zendavel.qmediatv.model.qumagie.FolderFileList;
import com.zendavel.qmediatv.model.qumagie.MyAlbumItem;
import com.zendavel.qmediatv.model.qumagie.PhotoList;
import com.zendavel.qmediatv.model.qumagie.TimeLineData;
import com.zendavel.qmediatv.model.qumagie.TimeLineDataList;
import com.zendavel.qmediatv.model.qumagie.TimelineZero;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Photo browsing (J8, J11, J16) against the NAS stand-in: the QuMagie login through the app's
 * session chain, then the lists the photo screens load through QuMagieStationAPI.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QuMagieStationAPITest {

    /** One NAS and one login for the class: the connection helper keeps its session across tests. */
    private static File sMedia;
    private static NasStandIn sNas;
    private static QCL_Session sSession;
    /**
     * Built anew before every test with the application context; only the login is shared.
     */
    private QuMagieStationAPI mApi;

    @Before
    public void login() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The null check makes the setup run in the first test only, whichever runs first.
        if (sNas == null) {
            sMedia = Files.createTempDirectory("qumagie").toFile();
            File media = sMedia;
            // A single admin account whose credentials are the ones the server below logs in with.
            Files.writeString(new File(media, "nas.properties").toPath(), "user.admin.password=admin123\nuser.admin.admin=true\n");
            new File(media, "Photos/Trips").mkdirs();
            for (String photo : new String[]{"a.jpg", "b.jpg", "c.png", "Trips/d.jpg", "Trips/e.jpg"}) {
                // The contents are a single byte; the tests rely only on names, paths and the
                // metadata in qumagie.txt.
                Files.write(new File(media, "Photos/" + photo).toPath(), new byte[]{1});
            }
            // Imported times rise from a.jpg to e.jpg, and shot times fall from a.jpg to e.jpg.
            // The album Holidays lists d.jpg and a.jpg. The smart album Best selects rating=80,
            // which only c.png has, and only a.jpg and d.jpg carry the keyword beach.
            Files.writeString(new File(media, "qumagie.txt").toPath(), String.join("\n",
                    "photo Photos/a.jpg | taken=2024-03-02 10:00:00 | imported=2024-05-01 08:00:00 | keywords=beach",
                    "photo Photos/b.jpg | taken=2024-03-02 09:00:00 | imported=2024-05-02 08:00:00",
                    "photo Photos/c.png | taken=2024-02-10 12:00:00 | imported=2024-05-03 08:00:00 | rating=80",
                    "photo Photos/Trips/d.jpg | taken=2023-12-24 18:00:00 | imported=2024-05-04 08:00:00 | keywords=beach sea",
                    "photo Photos/Trips/e.jpg | taken=2023-12-24 17:00:00 | imported=2024-05-05 08:00:00",
                    "album Holidays | Photos/Trips/d.jpg | Photos/a.jpg",
                    "smart Best | rating=80"));
            sNas = NasStandIn.start(media, 0, 0);

            // A new server knows no QuMagie version yet: the first try asks the old API path, the
            // NAS does not serve it, and the login reads the version from App Center and retries.
            QCL_Server server = new QCL_Server();
            server.setUniqueID("photo-nas");
            server.setHost("127.0.0.1");
            // Only the HTTP port is set; the login runs without SSL.
            server.setPort(Integer.toString(sNas.getHttpPort()));
            server.setUsername("admin");
            server.setPassword("admin123");
            QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
            helper.initSessionManager(context);
            // The helper keeps one QuMagie session for the whole app: acquiring replaces any that an
            // earlier test left, and getQuMagieSession marks the helper logged in to this server.
            helper.acquirePhotoSession(server, new QBW_CommandResultController());
            // The session whose version and photo shares the first test checks.
            sSession = helper.getQuMagieSession(server, new QBW_CommandResultController());
        }
        mApi = new QuMagieStationAPI(context);
    }

    @AfterClass
    public static void stopNas() throws Exception {
        sNas.stop();
        // Reverse order puts every file ahead of the directory holding it, so each directory is
        // already empty when it is deleted.
        try (Stream<Path> files = Files.walk(sMedia.toPath())) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
    }

    /**
     * Folders are named by their prefix, a path such as /Photos/Trips, and files by file name, so
     * the folder tests can expect both in one list.
     */
    private static List<String> names(List<DataList> items) {
        List<String> names = new ArrayList<>();
        for (DataList item : items) {
            QCL_MediaEntry entry = item.getFileItem();
            names.add(entry.getMediaType().equals("folder") ? entry.getPrefix() : entry.getFileName());
        }
        return names;
    }

    @Test
    public void loginThenImportedPhotosPageNewestFirst() {
        assertEquals("2.1.0|Photos", sSession.getNASAppVersion() + "|" + sSession.getPhotoShares());
        assertEquals("5", mApi.getRecentlyImportedPhotosCount().getPhotoCount());
        // Newest import first gives e, d, c, b, a. Page 1 of size 2 is e.jpg and d.jpg, and page 3
        // of size 2 holds only the fifth, a.jpg.
        assertEquals(List.of("e.jpg", "d.jpg"), names(mApi.getRecentlyImportedPhotos(1, 2).getDataList()));
        assertEquals(List.of("a.jpg"), names(mApi.getRecentlyImportedPhotos(3, 2).getDataList()));
        // Only c.png has a rating, so a descending sort by rating puts it first.
        assertEquals("c.png", names(mApi.getSharePhotos("rating", "desc", 1, 3).getDataList()).get(0));
    }

    @Test
    public void albumsListTheirPhotos() {
        // albumTree counts only the normal album Holidays; the smart album is listed under
        // smartAlbums.
        assertEquals("1", mApi.getAlbumCount("albumTree").getDataCount());
        MyAlbumItem album = mApi.getAlbumList("albums", "name", "asc", 1, 30).getDatList().get(0).getMyAlbumItem();
        assertEquals("Holidays|2", album.getCAlbumTitle() + "|" + album.getPhotoCount());
        assertEquals("2", mApi.getAlbumPhotosCount(album.getIPhotoAlbumId(), "time").getPhotoCount());
        // Sorting by shot time descending puts a.jpg (2024-03-02) before d.jpg (2023-12-24), the
        // reverse of the order the album line lists them.
        assertEquals(List.of("a.jpg", "d.jpg"), names(mApi.getAlbumPhotos(album.getIPhotoAlbumId(), "time", "desc", 1, 30).getDataList()));
        MyAlbumItem smart = mApi.getAlbumList("smartAlbums", "name", "asc", 1, 30).getDatList().get(0).getMyAlbumItem();
        // The smart album holds only what its rating rule selects: c.png.
        assertEquals(List.of("c.png"), names(mApi.getAlbumPhotos(smart.getIPhotoAlbumId(), "name", "asc", 1, 30).getDataList()));
    }

    @Test
    public void foldersOpenByTheirPath() {
        // A null path lists the share root, which holds only the Photos share.
        assertEquals(List.of("/Photos"), names(mApi.getFolderFilesList(null, "name", "asc", 1, 99).getDataList()));
        FolderFileList count = mApi.getFolderFilesCount("/Photos", "name", "asc");
        // Photos directly holds one folder, Trips, and three photos; d.jpg and e.jpg inside Trips
        // are not counted.
        assertEquals("1|3", count.getFolderCount() + "|" + count.getPhotoCount());
        // The folder comes before the files, and the files are sorted by name.
        assertEquals(List.of("/Photos/Trips", "a.jpg", "b.jpg", "c.png"), names(mApi.getFolderFilesList("/Photos", "name", "asc", 1, 99).getDataList()));
        assertEquals(List.of("d.jpg", "e.jpg"), names(mApi.getFolderFilesList("/Photos/Trips", "name", "asc", 1, 99).getDataList()));
    }

    @Test
    public void searchFindsNamesAndKeywords() {
        // No file name contains beach, so both hits come from the keywords of a.jpg and d.jpg.
        assertEquals("2", mApi.getSearchPhotosCount("beach").getPhotoCount());
        assertEquals(List.of("a.jpg", "d.jpg"), names(mApi.getSearchPhotos("beach", "name", "asc", 1, 99).getDataList()));
    }

    @Test
    public void timelineDaysCountTheShotListInOrder() {
        TimeLineData timeline = mApi.getRecentlyShootTimelineCount();
        List<String> days = new ArrayList<>();
        for (TimeLineDataList month : timeline.getDataList()) {
            for (TimelineZero day : month.getTimeline().getTimelineZero()) {
                days.add(day.getDate().getDate() + "=" + day.getDate().getPhotoCount());
            }
        }
        // Days run newest first; 2024-03-02 holds a.jpg and b.jpg, and 2023-12-24 holds d.jpg and
        // e.jpg.
        assertEquals(List.of("2024-03-02=2", "2024-02-10=1", "2023-12-24=2"), days);
        PhotoList photos = mApi.getRecentlyShootTimelineList(1);
        // Page 1 follows shot time newest first: a.jpg at 10:00 before b.jpg at 09:00 on the same
        // day, then c.png, then d.jpg at 18:00 before e.jpg at 17:00.
        assertEquals(List.of("a.jpg", "b.jpg", "c.png", "d.jpg", "e.jpg"), names(photos.getDataList()));
    }
}
