/*
 * Drives the Music Station ResultController against a NasStandIn server whose music.tsv gives tags
 * for five identical random-byte files. Setup adds a cover for the Jazz folder, an m3u playlist
 * and a smart list. The controller is initialised with the application in every setup. Each test
 * gets an admin session from session(), which logs in through Authentication, and then calls list,
 * search, cover and download methods with a fresh QBW_CommandResultController. Results come back
 * as QTSHttpMusicAPIResult, whose data the helpers cast to AudioListInfo or AuthLoginResultInfo.
 * The error code left on the controller is what the login test asserts.
 */
package com.zendavel.qdk.qtshttpapi.musicstation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_AudioListInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.sdcard.QCL_File;
import com.lanmetro.common.library.util.QCL_PercentageListener;
import com.zendavel.nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** The Music Station against the NAS stand-in (J5, J8, J13, J14, J16): login, lists, search, download. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultControllerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private NasStandIn mNas;
    private ResultController mController;
    private byte[] mSong;

    @Before
    public void startNas() throws Exception {
        File media = mFolder.getRoot();
        // Alice has a code set, which makes her the two-step user in the login test.
        write(media, "nas.properties", "user.admin.password=admin123\nuser.admin.admin=true\n"
                + "user.alice.password=secret\nuser.alice.code=123456\n");
        // The tags are tab-separated with a header line; duration is in seconds and rating runs up
        // to 5, which the smart list and play time checks depend on.
        write(media, "music.tsv", "# the songs' tags\npath\ttitle\tartist\talbum\tgenre\ttrack\tduration\trating\n"
                + "Music/Jazz/so_what.mp3\tSo What\tMiles Davis\tKind of Blue\tJazz\t1\t562\t5\n"
                + "Music/Jazz/blue_in_green.mp3\tBlue in Green\tMiles Davis\tKind of Blue\tJazz\t3\t337\t4\n"
                + "Music/Jazz/freddie.mp3\tFreddie Freeloader\tMiles Davis\tKind of Blue\tJazz\t2\t586\t3\n"
                + "Music/Rock/anthem.flac\tAnthem\tThe Band\tLoud\tRock\t1\t200\t0\n"
                + "Music/Rock/ballad.mp3\tBallad\tThe Band\tLoud\tRock\t2\t250\t2\n");
        // A fixed seed keeps the bytes the same in every run, and all five files share them, so
        // any download can be compared with mSong.
        mSong = new byte[100000];
        new Random(1).nextBytes(mSong);
        for (String song : new String[]{"Jazz/so_what.mp3", "Jazz/blue_in_green.mp3", "Jazz/freddie.mp3", "Rock/anthem.flac", "Rock/ballad.mp3"}) {
            File file = new File(media, "Music/" + song);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), mSong);
        }
        // Only the Jazz folder gets a cover, so Jazz songs have an image and Rock songs return an
        // empty image URI.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", new File(media, "Music/Jazz/cover.png"));
        // The m3u paths are relative to Mixes, and their order (Ballad, then So What) is the order
        // the playlist detail must keep.
        write(media, "Mixes/road.m3u", "#EXTM3U\n../Music/Rock/ballad.mp3\n../Music/Jazz/so_what.mp3\n");
        // The smart list keeps songs rated 4 or more, which selects So What (5) and Blue in Green
        // (4).
        write(media, "Mixes/Top rated.smartlist", "minRating=4\n");
        mNas = NasStandIn.start(media, 0, 0);
        mController = ResultController.getInstance();
        mController.init(RuntimeEnvironment.getApplication());
        // The system sid is reset in every setup, because the login test sets it to a session for
        // alice.
        mController.setSystemSid("");
    }

    @After
    public void stopNas() {
        mNas.stop();
    }

    private static void write(File folder, String name, String text) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private QCL_Server server(String user, String password) {
        QCL_Server server = new QCL_Server();
        server.setName("nas");
        server.setUniqueID("nas-1");
        server.setHost("127.0.0.1");
        server.setUsername(user);
        server.setPassword(password);
        server.setSSL("0");
        return server;
    }

    /**
     * The port is passed as a string, and the outcome code is left on crc rather than in the
     * returned result.
     */
    private QTSHttpMusicAPIResult login(String user, String password, QBW_CommandResultController crc) {
        return mController.Authentication("127.0.0.1", String.valueOf(mNas.getHttpPort()), server(user, password), crc);
    }

    /**
     * The session is built from a real admin login's sid and the NasStandIn port; the server
     * record is attached as well, for calls that read it.
     */
    private QCL_Session session() {
        QBW_CommandResultController crc = new QBW_CommandResultController();
        AuthLoginResultInfo info = (AuthLoginResultInfo) login("admin", "admin123", crc).getResultData();
        QCL_Session session = new QCL_Session("nas", "127.0.0.1", "admin", "admin123", true, info.getSid(),
                String.valueOf(mNas.getHttpPort()), "0", "5.1.0", "");
        session.setServer(server("admin", "admin123"));
        return session;
    }

    private static List<String> titles(QTSHttpMusicAPIResult result) {
        List<String> titles = new ArrayList<>();
        for (QCL_AudioEntry entry : ((QCL_AudioListInfo) result.getResultData()).getAudioEntryList()) {
            titles.add(entry.getTitle());
        }
        return titles;
    }

    private static QCL_AudioEntry first(QTSHttpMusicAPIResult result) {
        return ((QCL_AudioListInfo) result.getResultData()).getAudioEntryList().get(0);
    }

    @Test
    public void loginGivesSessionOrTheCodesTheLoginFlowTests() {
        QBW_CommandResultController crc = new QBW_CommandResultController();
        AuthLoginResultInfo info = (AuthLoginResultInfo) login("admin", "admin123", crc).getResultData();
        // Code 81 is what a successful login leaves on crc; the status, admin flag, version and
        // media-folder count are joined into one assertion.
        assertEquals(81, crc.getErrorCode());
        assertEquals("1|1|5.3.0|1", info.getStatus() + "|" + info.getIsAdmin() + "|" + info.getAppVersion() + "|" + info.getMediaFolderCounts());
        // The session carries an empty password yet verifies, since only the sid is checked; after
        // logout the same sid is refused.
        QCL_Session session = new QCL_Session("nas", "127.0.0.1", "admin", "", true, info.getSid(), String.valueOf(mNas.getHttpPort()), "0", "", "");
        assertTrue(mController.verifySIDValid(session, crc));
        assertTrue(mController.logout(session, crc));
        assertFalse(mController.verifySIDValid(session, crc));

        // The same crc is reused, so each assertion reads the code from the most recent login.
        login("admin", "wrong", crc);
        assertEquals(3, crc.getErrorCode());
        // A 2-step user gets in with the system session only.
        login("alice", "secret", crc);
        assertEquals(3, crc.getErrorCode());
        // A NasStandIn session created for alice and set as the system sid lets her log in with an
        // empty password.
        mController.setSystemSid(mNas.getState().newSession(mNas.getState().users.get("alice")));
        login("alice", "", crc);
        assertEquals(81, crc.getErrorCode());

        mNas.getState().qpkgState.put("MusicStation", "disabled");
        // When the package is disabled, the result data is the message text instead of login info,
        // with code 91; an absent package gives 97.
        assertEquals("The service is not enabled.", login("admin", "admin123", crc).getResultData());
        assertEquals(91, crc.getErrorCode());
        mNas.getState().qpkgState.put("MusicStation", "absent");
        login("admin", "admin123", crc);
        assertEquals(97, crc.getErrorCode());
    }

    @Test
    public void songListIsPagedAndSortedWithPlayableEntries() {
        QCL_Session session = session();
        QBW_CommandResultController crc = new QBW_CommandResultController();
        // The third argument is the page size and the fourth the page: with size 2, page 1
        // ascending is Anthem, Ballad, and page 2 descending skips So What and Freddie Freeloader.
        assertEquals(List.of("Anthem", "Ballad"), titles(mController.getSongList(session, crc, 2, 1, "Title", "ASC")));
        QTSHttpMusicAPIResult page = mController.getSongList(session, crc, 2, 2, "Title", "DESC");
        assertEquals(List.of("Blue in Green", "Ballad"), titles(page));
        QCL_AudioListInfo list = (QCL_AudioListInfo) page.getResultData();
        // Total, current page and page size come back on the list, giving 5 songs, page 2 and size
        // 2.
        assertEquals("5|2|2", list.getTotalCounts() + "|" + list.getCurPage() + "|" + list.getPageSize());

        QCL_AudioEntry song = list.getAudioEntryList().get(0);
        // Play time is in milliseconds: the 337-second duration becomes 337000.
        assertEquals("music|Miles Davis|mp3|337000", song.getFileType() + "|" + song.getArtist() + "|" + song.getExtension() + "|" + song.getAudioPlayTime());
        // The playable path is a stream URL carrying the session sid, the song's link id and its
        // extension.
        assertEquals("http://127.0.0.1:" + mNas.getHttpPort() + "/musicstation/api/as_get_file_api.php?sid=" + session.getSid()
                + "&f=" + song.getLinkID() + "&ext=mp3&from=gphone", song.getPath());
        // The cover URI for a Jazz song must be fetchable through getAudioCover; Ballad's folder
        // has no image, so its URI is empty.
        String cover = mController.getImagePathUri(session, crc, song.getImagePath(), true);
        assertNotNull(mController.getAudioCover(session, crc, cover, true, song.getImagePath()));
        assertEquals("", mController.getImagePathUri(session, crc, list.getAudioEntryList().get(1).getImagePath(), true));
    }

    @Test
    public void albumAndPlaylistsOpenTheirSongs() {
        QCL_Session session = session();
        QBW_CommandResultController crc = new QBW_CommandResultController();
        // Descending by album puts Loud ahead of Kind of Blue; ascending puts Kind of Blue first.
        QCL_AudioEntry album = first(mController.getAlbumList(session, crc, 20, 1, "Album", "DESC"));
        assertEquals("album|Loud|The Band", album.getFileType() + "|" + album.getTitle() + "|" + album.getArtist());
        album = first(mController.getAlbumList(session, crc, 20, 1, "Album", "ASC"));
        // Track-number order gives So What, Freddie Freeloader, Blue in Green, not the row order
        // of music.tsv.
        assertEquals(List.of("So What", "Freddie Freeloader", "Blue in Green"),
                titles(mController.getAlbumDetailInfoList(session, crc, album.getLinkID(), 20, 1, "Tracknumber", "ASC")));

        // The m3u is listed as a playlist named by its file base name; with an empty sort field,
        // its songs keep file order.
        QCL_AudioEntry playlist = first(mController.getPlaylist(session, crc, 1, 20, "", "ASC"));
        assertEquals("playlist|road", playlist.getFileType() + "|" + playlist.getTitle());
        assertEquals(List.of("Ballad", "So What"), titles(mController.getPlaylistDetail(session, crc, playlist.getLinkID(), 20, 1, "", "ASC")));
        // The extra true argument lists smart lists instead; their songs here are sorted by title.
        QCL_AudioEntry smart = first(mController.getPlaylist(session, crc, 1, 20, "", "ASC", true));
        assertEquals("smartlist|Top rated", smart.getFileType() + "|" + smart.getTitle());
        assertEquals(List.of("Blue in Green", "So What"), titles(mController.getPlaylistDetail(session, crc, smart.getLinkID(), 20, 1, "Title", "ASC")));
    }

    @Test
    public void searchMatchesByFieldAndByTitleRule() {
        QCL_Session session = session();
        QBW_CommandResultController crc = new QBW_CommandResultController();
        // Searching all fields for blue also matches the album Kind of Blue, giving 3 songs, while
        // a name search finds only Blue in Green.
        assertEquals(3, titles(mController.getSearchSongList(session, crc, 20, 1, "blue", "all")).size());
        assertEquals(List.of("Blue in Green"), titles(mController.getSearchSongList(session, crc, 20, 1, "blue", "name")));
        SmartPlaylistConfig config = new SmartPlaylistConfig();
        // The title filter ignores case: BALL matches Ballad.
        config.setTitleFilter("BALL");
        assertEquals(List.of("Ballad"), titles(mController.getAdvanceSearchList(session, crc, 20, 1, "Title", "ASC", config)));
    }

    @Test
    public void downloadReportsProgressAndCancelLeavesNoFile() throws Exception {
        QCL_Session session = session();
        QCL_AudioEntry song = first(mController.getSearchSongList(session, new QBW_CommandResultController(), 20, 1, "So What", "name"));
        List<Integer> progress = new ArrayList<>();
        long[] bytes = new long[1];
        // The listener keeps every reported percentage and the last byte count, so the test can
        // check both the sequence and the total.
        QCL_PercentageListener listener = new QCL_PercentageListener() {
            @Override
            public void notifyProgress(int percent) {
                progress.add(percent);
            }

            @Override
            public void notifyAverageSpeed(float averageSpeedInKB) {
            }

            @Override
            public void notifyInfo(long transferedLengthInBytes) {
                bytes[0] = transferedLengthInBytes;
            }
        };
        QCL_File file = new QCL_File(RuntimeEnvironment.getApplication(), mFolder.newFolder("cache").getPath(), "song");
        // A return of 1 marks a finished download; the file must then hold exactly the served
        // bytes, 100000 of them.
        assertEquals(1, mController.getFileFromServer(session, new QBW_CommandResultController(), file, "mp3", song.getLinkID(), listener, true));
        assertArrayEquals(mSong, Files.readAllBytes(file.toPath()));
        assertEquals(100000, bytes[0]);
        // More than two progress calls, ending at 100, show that progress is reported during the
        // transfer and not only at the end.
        assertTrue(progress.size() > 2);
        assertEquals(100, (int) progress.get(progress.size() - 1));

        QBW_CommandResultController cancelled = new QBW_CommandResultController();
        // The controller is cancelled before the call starts, so getFileFromServer returns -1.
        cancelled.cancel();
        assertEquals(-1, mController.getFileFromServer(session, cancelled, file, "mp3", song.getLinkID(), listener, true));
        // The file existed after the first download, so this check shows that the cancelled
        // download deletes it.
        assertFalse(file.exists());
    }
}
