/*
 * Exercises the Video Station client against a NasStandIn server built from a media tree and a
 * videostation.txt catalogue. The catalogue sets titles, classes, TV shows, collections and
 * bookmarks. The login helper gives each user a separate session, and the tests drive paged,
 * sorted and filtered listings, folder and collection views, per-user play progress, bookmarks,
 * local subtitles with a time shift, and online subtitles. Several tests compare against whole
 * lists of titles, so the order of each listing is part of what they check. Some tests change the
 * live NasStandIn state, for example disabling the package, to reach login refusals.
 */
package com.zendavel.qdk.qtshttp.videostationpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qdk.qtshttp.QtsHttpServerInfo;
import com.zendavel.qdk.qtshttp.QtsHttpStationType;
import com.zendavel.qdk.qtshttp.exception.QtsHttpAuthorizationFailedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpNotAuthorizedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpPermissionDeniedException;
import com.zendavel.qdk.qtshttp.exception.QtsHttpStationNotEnabledException;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Video Station client against the NAS stand-in (J5 login, J9 browse, J10 resume, bookmarks, subtitles). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoStationTest {

    /**
     * Sort-field and direction codes passed straight into the list calls; RECENTLY_WATCHED sorts
     * by play history, so only videos with saved progress appear under it.
     */
    private static final int NAME = 1;
    private static final int RECENTLY_WATCHED = 14;
    private static final int ASC = 0;
    private static final int DESC = 1;

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private NasStandIn mNas;
    private File mMedia;

    @Before
    public void startNas() throws Exception {
        // Media lives in a media subfolder, so subtitle downloads written under the temporary
        // root's cache folder stay outside the served tree.
        mMedia = mFolder.newFolder("media");
        // Alice is an ordinary user, and bob is denied Video Station by his own flag, which
        // produces the permission-denied login below.
        write("nas.properties", "user.admin.password=admin123\nuser.admin.admin=true\nuser.alice.password=secret\n"
                + "user.bob.password=pw\nuser.bob.videoStation=false\n");
        // Each video is ten bytes of text; the homes/alice and .Qsync entries exist only for the
        // home and Qsync views, and they stay out of the six-video count of the shared listing.
        for (String video : new String[] {"Movies/bunny.mp4", "Movies/sintel.mkv", "Movies/Extras/making.mp4",
                "Shows/t101.mp4", "Shows/t102.mp4", "Shows/t201.mp4", "homes/alice/mine.mp4", "homes/alice/.Qsync/synced.mp4"}) {
            write(video, "0123456789");
        }
        // The cue at 10.5 s is the one the download test shifts by 5 s; this file has no language
        // segment, so its track language comes back empty.
        write("Movies/bunny.srt", "1\n00:00:10,500 --> 00:00:12,000\nHello\n");
        write("Movies/bunny.en.srt", "1\n00:00:01,000 --> 00:00:02,000\nHi\n");
        // The online-subtitle folder is keyed by the movie title, not the file name, and the .de
        // segment becomes the result's language.
        write(".online-subtitles/Big Buck Bunny.de.srt", "1\n00:00:03,000 --> 00:00:04,000\nHallo\n");
        // Entries without a title are listed under their file base name (t101, making). The
        // collection keeps Sintel before bunny, the smart collection matches titles containing
        // bunny, and the bookmark line belongs to admin only.
        write("videostation.txt", String.join("\n",
                "video Movies/bunny.mp4 | class=1 | title=Big Buck Bunny | year=2008 | genre=Animation,Comedy | score=7.5 | imdb=imdb_tt1254207",
                "video Movies/sintel.mkv | class=1 | title=Sintel | year=2010 | genre=Fantasy",
                "video Shows/t101.mp4 | class=2 | show=tales | season=1 | episode=1",
                "video Shows/t102.mp4 | class=2 | show=tales | season=1 | episode=2",
                "video Shows/t201.mp4 | class=2 | show=tales | season=2 | episode=1",
                "tvshow tales | title=Tales | genre=Drama",
                "collection Favourites | Movies/sintel.mkv | Movies/bunny.mp4",
                "smart Bunnies | title=bunny",
                "bookmark admin | Movies/bunny.mp4 | Opening=12.5 | Chase=95"));
        mNas = NasStandIn.start(mMedia, 0, 0);
    }

    @After
    public void stopNas() {
        mNas.stop();
    }

    /**
     * Paths are relative to the media folder, and parent folders are created first so nested paths
     * such as homes/alice/.Qsync work.
     */
    private void write(String path, String text) throws Exception {
        File file = new File(mMedia, path);
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    /**
     * Only the Video Station port is set; a bad password, a barred user or a disabled package
     * makes login throw before openVideoStation is reached.
     */
    private VideoStation login(String user, String password) throws Exception {
        QtsHttpServer server = new QtsHttpServer(new QtsHttpServerInfo("127.0.0.1", user, password, false, "",
                "nas-1", false), RuntimeEnvironment.getApplication());
        server.setVideoStationPortNum(mNas.getHttpPort());
        server.login(QtsHttpStationType.QTS_HTTP_STATION_TYPE_VIDEO_STATION, new QtsHttpCancelController());
        return server.openVideoStation();
    }

    /**
     * Lists are compared by title so that one assertion covers both membership and order.
     */
    private static List<String> titles(VSMediaInfo info) {
        List<String> titles = new ArrayList<>();
        for (VSMediaEntry entry : info.getList()) {
            titles.add(entry.getPictureTitle());
        }
        return titles;
    }

    /**
     * A missing title fails the test with the title named, instead of a later null dereference.
     */
    private static VSMediaEntry find(VSMediaInfo info, String title) {
        for (VSMediaEntry entry : info.getList()) {
            if (entry.getPictureTitle().equals(title)) {
                return entry;
            }
        }
        throw new AssertionError(title + " not listed");
    }

    @Test
    public void loginTellsTheStationAndRefusesWhoMayNotUseIt() throws Exception {
        // Alice sees both shares plus her home and Qsync views, all reported by the login itself.
        VSStationInfo info = login("alice", "secret").getStationInformation();
        assertEquals(1, info.getStatus());
        assertEquals("Movies,Shows|TRUE|TRUE", info.getVideoShares() + "|" + info.getUserHome() + "|" + info.getQsync());

        try {
            login("alice", "wrong");
            fail();
        } catch (QtsHttpAuthorizationFailedException expected) {
        }
        try {
            login("bob", "pw");
            fail();
        } catch (QtsHttpPermissionDeniedException expected) {
        }
        // After logout the same object must refuse calls, which shows the session is dropped on
        // the server side and not only on the client.
        VideoStation station = login("admin", "admin123");
        station.logout();
        try {
            station.getClassificationList(null);
            fail();
        } catch (QtsHttpNotAuthorizedException expected) {
        }
        // This case runs last, because once the package is disabled every later login in this test
        // would fail.
        mNas.getState().qpkgState.put("VideoStation", "disabled");
        try {
            login("admin", "admin123");
            fail();
        } catch (QtsHttpStationNotEnabledException expected) {
        }
    }

    @Test
    public void listsPageSortFilterAndSearch() throws Exception {
        VideoStation station = login("admin", "admin123");
        // Six shared videos at four per page give pages of 4 and 2. The descending order is
        // case-insensitive: Sintel comes before making, which plain ordinal order would reverse.
        VSMediaInfo page1 = station.getSystemCollectionMediaListByGridListView(0, NAME, DESC, 1, 4, null);
        VSMediaInfo page2 = station.getSystemCollectionMediaListByGridListView(0, NAME, DESC, 2, 4, null);
        assertEquals(6, page1.getMediaCount().getVideoCount());
        assertEquals(List.of("t201", "t102", "t101", "Sintel"), titles(page1));
        assertEquals(List.of("making", "Big Buck Bunny"), titles(page2));

        VSFilterInfo filters = station.getFilterInfo(0, null);
        // Genres come back sorted by name, so index 2 is Fantasy, and its id filters class 1 down
        // to Sintel alone.
        assertEquals("Animation,Comedy,Fantasy", filters.getGenreList().get(0).getName() + "," + filters.getGenreList().get(1).getName()
                + "," + filters.getGenreList().get(2).getName());
        assertEquals(List.of("Sintel"), titles(station.getClassificationMediaListByGridListView("", "1", NAME, ASC, 1, 20,
                filters.getGenreList().get(2).getId(), "", "", "", null, null)));

        VSAdvancedSearchEntry search = new VSAdvancedSearchEntry();
        // The title match ignores case: bunny finds Big Buck Bunny.
        search.setTitle("bunny");
        VSMediaInfo found = station.getAdvancedSearchMediaListByGridListView(NAME, ASC, 1, 20, search, null);
        assertEquals(List.of("Big Buck Bunny"), titles(found));
        // The IMDb id, year and score come from the catalogue line for bunny.mp4.
        VSMovieImdbInfo imdb = station.getMovieImdbInfo(found.getList().get(0), null);
        assertEquals("imdb_tt1254207|2008|7.5", imdb.getImdbId() + "|" + imdb.getYear() + "|" + imdb.getRating());
    }

    @Test
    public void foldersAndCollections() throws Exception {
        VideoStation station = login("alice", "secret");
        // The root folder view lists only Movies and Shows, without homes, and a folder entry
        // carries media type 1.
        VSMediaInfo top = station.getSystemCollectionMediaListByFolderView(0, "", NAME, ASC, 1, 50, null);
        assertEquals(List.of("Movies", "Shows"), titles(top));
        assertEquals(1, top.getList().get(0).getMediaType());
        VSMediaInfo movies = station.getSystemCollectionMediaListByFolderView(0, "Movies/", NAME, ASC, 1, 50, null);
        // Folders sort ahead of videos even in ascending name order, so Extras leads; folder paths
        // are passed with a trailing slash.
        assertEquals(List.of("Extras", "Big Buck Bunny", "Sintel"), titles(movies));
        assertEquals(1, movies.getMediaCount().getFolderCount());
        // View 1 with a home path lists Alice's home video, and grid view 2 lists only the Qsync
        // one.
        assertEquals(List.of("mine"), titles(station.getSystemCollectionMediaListByFolderView(1, "homes/alice/", NAME, ASC, 1, 50, null)));
        assertEquals(List.of("synced"), titles(station.getSystemCollectionMediaListByGridListView(2, NAME, ASC, 1, 50, null)));

        VSCollectionEntry favourites = station.getCollectionList(0, NAME, ASC, 1, 20, null).get(0);
        // Favourites holds two videos and is the only type-0 collection; its id getter keeps its
        // own spelling.
        assertEquals("Favourites|2|1", favourites.getCollectionTitle() + "|" + favourites.getVideoCount() + "|"
                + station.getCollectionCount(0, null).getCollectionCount());
        assertEquals(List.of("Sintel", "Big Buck Bunny"), titles(station.getCollectionMediaListByGridListView(
                favourites.getCollecionId(), NAME, DESC, 1, 20, null)));
        // Collection type 1 lists smart collections, whose contents come from the title rule
        // rather than a fixed list.
        VSCollectionEntry smart = station.getCollectionList(1, NAME, ASC, 1, 20, null).get(0);
        assertEquals(List.of("Big Buck Bunny"), titles(station.getCollectionMediaListByGridListView(smart.getCollecionId(), NAME, ASC, 1, 20, null)));
    }

    @Test
    public void tvShowSeasonsAndProgressKeptPerUser() throws Exception {
        VideoStation admin = login("admin", "admin123");
        VSTVshowEntry show = admin.getTVshowListByGridListView("2", NAME, ASC, 1, 20, "", "", "", "", null).getList().get(0);
        // Before any progress is saved, the recently played season reads 0; the season list and
        // the count of 3 come from the episode lines.
        assertEquals("Tales|[1, 2]|3|0", show.getTvName() + "|" + show.getSeasonList() + "|" + show.getVideoCount() + "|" + show.getRecentlyPlaySeason());
        // The final season argument limits the listing to season 1, which holds two episodes.
        VSMediaInfo season1 = admin.getClassificationMediaListByGridListView(show.getTvId(), "2", NAME, ASC, 1, 20, "", "", "", "", "1", null);
        assertEquals(List.of("t101", "t102"), titles(season1));

        VSPlayProgressEntry progress = new VSPlayProgressEntry();
        progress.setProgress(120);
        progress.setSubtitle("t102.srt");
        progress.setEncoding("BIG5");
        // Subtitle and encoding are saved with the position, so resuming restores all three.
        admin.setPlayProgress(find(season1, "t102"), progress, null);

        VSPlayProgressEntry saved = admin.getPlayProgress(find(season1, "t102"), null);
        assertEquals("120|t102.srt|BIG5", saved.getProgress() + "|" + saved.getSubtitle() + "|" + saved.getEncoding());
        show = admin.getTVshowListByGridListView("2", NAME, ASC, 1, 20, "", "", "", "", null).getList().get(0);
        // Saving progress on t102 makes it the show's last-played item: season 1, episode 2, with
        // progress returned as a double.
        assertEquals("1|2|120.0", show.getRecentlyPlaySeason() + "|" + show.getRecentlyPlaySeasonOrder() + "|" + show.getRecentlyPlayProgress());
        assertEquals(List.of("t102"), titles(admin.getSystemCollectionMediaListByGridListView(0, RECENTLY_WATCHED, DESC, 1, 2, null)));

        VideoStation alice = login("alice", "secret");
        // Alice reads 0 progress and an empty recently-watched list, so progress is kept per user
        // and not per video.
        assertEquals(0, alice.getPlayProgress(find(season1, "t102"), null).getProgress());
        assertEquals(0, alice.getSystemCollectionMediaListByGridListView(0, RECENTLY_WATCHED, DESC, 1, 2, null).getList().size());
    }

    @Test
    public void bookmarksAndSubtitles() throws Exception {
        VideoStation station = login("admin", "admin123");
        VSAdvancedSearchEntry search = new VSAdvancedSearchEntry();
        search.setTitle("bunny");
        // Page size 1 returns just the first match, which is all the rest of the test needs.
        VSMediaEntry bunny = station.getAdvancedSearchMediaListByGridListView(NAME, ASC, 1, 1, search, null).getList().get(0);

        List<VSBookmarkEntry> bookmarks = station.getBookmarkList(bunny, null);
        // Bookmarks keep catalogue order, and positions are floating point, so Chase=95 reads back
        // as 95.0.
        assertEquals("Opening@12.5,Chase@95.0", bookmarks.get(0).getMarkName() + "@" + bookmarks.get(0).getPosition() + ","
                + bookmarks.get(1).getMarkName() + "@" + bookmarks.get(1).getPosition());

        List<VSSubtitleEntry> subtitles = station.getSubtitleInfoList(bunny, null);
        // The language-tagged file is listed first; its middle segment becomes the track language.
        assertEquals("bunny.en.srt|en,bunny.srt|", subtitles.get(0).getFileName() + "|" + subtitles.get(0).getTrackLang() + ","
                + subtitles.get(1).getFileName() + "|" + subtitles.get(1).getTrackLang());
        // A shift of 5 moves the cue from 00:00:10,500 --> 00:00:12,000 to 00:00:05,500 -->
        // 00:00:07,000, so the offset is subtracted in seconds.
        File file = station.downloadSubtitle(bunny, subtitles.get(1), mFolder.getRoot() + "/cache/sub.srt", 5, "UTF-8", null);
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("00:00:05,500 --> 00:00:07,000"));

        assertTrue(station.getSearchSubtitleSettings(null).isSearchEnable());
        List<VSSearchSubtitleEntry> online = station.getSearchSubtitleInfoList(bunny, "", null);
        assertEquals("Big Buck Bunny.de.srt|de", online.get(0).getFileName() + "|" + online.get(0).getLanguage());
        // Only the URL from the search result is copied into a new entry, and that is enough for
        // downloadSearchSubtitle to fetch the file.
        VSSearchSubtitleEntry chosen = new VSSearchSubtitleEntry();
        chosen.setUrl(online.get(0).getUrl());
        station.downloadSearchSubtitle(bunny, chosen, null);
        // Type 1 with the name download asks for the subtitle fetched from the online search,
        // rather than a file next to the video; a shift of 0 leaves the text unchanged.
        VSSubtitleEntry downloaded = new VSSubtitleEntry();
        downloaded.setType(1);
        downloaded.setFileName("download");
        File onlineFile = station.downloadSubtitle(bunny, downloaded, mFolder.getRoot() + "/cache/online.srt", 0, "", null);
        assertTrue(new String(Files.readAllBytes(onlineFile.toPath()), StandardCharsets.UTF_8).contains("Hallo"));
    }
}
