/*
 * Robolectric tests that log in and open the NAS's music pages from the side menu, then check the
 * titles shown against the sample's own files. songs() reads music.tsv into one map per song, and
 * sorted() and folders() turn these maps into the sorted, de-duplicated lists each tab or folder
 * page must show. Some tests change the fixture first, by rewriting the tag file, adding folders
 * or turning the music service off and on, before or while the app loads. grid() finds the card
 * grid on screen so paging can be driven directly.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.VerticalGridView;

import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** J13: browsing the NAS's music (Music Station) from the side menu: my music, folders, playlists. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J13MusicBrowseTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh NasFixture
     * through this field.
     */
    @Rule
    public final NasFixture mNas = new NasFixture();

    /**
     * Checks each tab of My music against the tag file, then checks that an album lists its songs
     * in track order.
     */
    @Test
    public void myMusicListsTheLibraryAndAnAlbumOpensInTrackOrder() throws Exception {
        // Noon becomes the album's first track, so track order differs from title order
        Path tags = new File(mNas.media, "music.tsv").toPath();
        // The tag file is rewritten before login, so the app reads the swapped track numbers from
        // the start.
        Files.write(tags, new String(Files.readAllBytes(tags), StandardCharsets.UTF_8)
                .replace("Morning\tThe Lanterns\tDaylight\tPop\t2020\t1", "Morning\tThe Lanterns\tDaylight\tPop\t2020\t2")
                .replace("Noon\tThe Lanterns\tDaylight\tPop\t2020\t2", "Noon\tThe Lanterns\tDaylight\tPop\t2020\t1").getBytes(StandardCharsets.UTF_8));
        // Read after the rewrite, so the expected lists match what the NAS serves.
        List<Map<String, String>> songs = songs();
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "Music Station", "My music");

        // Each tab must show the distinct values of its column, sorted, as sorted() builds them.
        assertEquals(sorted(songs, "title"), LoggedIn.runUntilValueEquals(app, sorted(songs, "title"), () -> LoggedIn.titles(app)));
        LoggedIn.clickTab(app, "Artists");
        assertEquals(sorted(songs, "artist"), LoggedIn.runUntilValueEquals(app, sorted(songs, "artist"), () -> LoggedIn.titles(app)));
        LoggedIn.clickTab(app, "Genres");
        assertEquals(sorted(songs, "genre"), LoggedIn.runUntilValueEquals(app, sorted(songs, "genre"), () -> LoggedIn.titles(app)));
        LoggedIn.clickTab(app, "Albums");
        assertEquals(sorted(songs, "album"), LoggedIn.runUntilValueEquals(app, sorted(songs, "album"), () -> LoggedIn.titles(app)));

        app.click("Daylight");
        // An album opens a grid page of its songs, not a player.
        assertEquals(ContentGridActivity.class, app.showing.getClass());
        // With the track numbers swapped, Noon (track 1) comes before Morning (track 2), though
        // Morning sorts first by title.
        assertEquals(Arrays.asList("Noon", "Morning"), LoggedIn.runUntilValueEquals(app, Arrays.asList("Noon", "Morning"), () -> LoggedIn.titles(app)));
    }

    /**
     * Opens the first folder and checks that Back returns to the full folder list.
     */
    @Test
    public void foldersOpenDownToTheirSongsAndBackGoesUp() throws Exception {
        List<Map<String, String>> songs = songs();
        AppDriver app = LoggedIn.mainPage(mNas);
        TreeSet<String> folders = folders(songs);
        LoggedIn.menu(app, "Music Station", "Folders");
        assertEquals(new ArrayList<>(folders), LoggedIn.runUntilValueEquals(app, new ArrayList<>(folders), () -> LoggedIn.titles(app)));

        // folders is a TreeSet, so first() is the folder whose name sorts first; its page is
        // expected to list every sample title.
        app.click(folders.first());
        assertEquals(sorted(songs, "title"), LoggedIn.runUntilValueEquals(app, sorted(songs, "title"), () -> LoggedIn.titles(app)));
        app.back();
        assertEquals(new ArrayList<>(folders), LoggedIn.runUntilValueEquals(app, new ArrayList<>(folders), () -> LoggedIn.titles(app)));
    }

    /**
     * Adds enough folders to need a second page and checks that moving to the page's end loads the
     * rest.
     */
    @Test
    public void foldersPastTheGridsFirstPageComeWhenTheUserMovesDownToThem() throws Exception {
        // more folders than the folder grid's page of 99
        for (int i = 0; i < 105; i++) SampleMedia.mp3(mNas.media, String.format("Box %03d/Song.mp3", i), 5);
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "Music Station", "Folders");
        VerticalGridView grid = grid(app);
        // Only the first page of 99 cards is loaded at first, although more folders exist.
        assertTrue(app.runUntil(() -> grid.getAdapter().getItemCount() == 99, 10000));

        // the last cards of the page call for the next one
        grid.setSelectedPosition(98);
        app.runUntil(() -> grid.getAdapter().getItemCount() > 99, 10000);
        // All 105 added folders plus the sample's own folders must be listed in the end.
        assertEquals(105 + folders(songs()).size(), grid.getAdapter().getItemCount());
    }

    /**
     * A refresh that fails while the music service is off must keep the folder cards, and they
     * must open once it is back on.
     */
    @Test
    public void aRefreshThatFailsLeavesTheFoldersShownOpenable() throws Exception {
        List<Map<String, String>> songs = songs();
        AppDriver app = LoggedIn.mainPage(mNas);
        TreeSet<String> folders = folders(songs);
        LoggedIn.menu(app, "Music Station", "Folders");
        assertEquals(new ArrayList<>(folders), LoggedIn.runUntilValueEquals(app, new ArrayList<>(folders), () -> LoggedIn.titles(app)));

        // Refresh while the NAS has the station off: the folders stay, and open once it is on again
        mNas.nas.getState().qpkgState.put("MusicStation", "disabled");
        assertTrue(LoggedIn.clickOrb(app, R.drawable.qbu_ic_action_refresh));
        // Gives the failed refresh time to finish before the service is turned back on.
        app.run(3000);
        mNas.nas.getState().qpkgState.put("MusicStation", "enabled");
        app.click(folders.first());
        assertEquals(sorted(songs, "title"), LoggedIn.runUntilValueEquals(app, sorted(songs, "title"), () -> LoggedIn.titles(app)));
    }

    /**
     * Lists the playlists, checks that the empty smart playlist tab shows its message, then opens
     * a playlist and plays a song from it.
     */
    @Test
    public void playlistsOpenTheirSongsAndASongPlays() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "Music Station", "Playlists");
        assertEquals(Arrays.asList("Evening mix"), LoggedIn.runUntilValueEquals(app, Arrays.asList("Evening mix"), () -> LoggedIn.titles(app)));

        // the sample has no smart playlist
        LoggedIn.clickTab(app, "Smart playlists");
        app.runUntil(() -> app.texts().contains(app.showing.getString(R.string.tv_no_playlist_music)), 10000);
        assertTrue(LoggedIn.titles(app).isEmpty());
        assertTrue(app.texts().contains(app.showing.getString(R.string.tv_no_playlist_music)));

        LoggedIn.clickTab(app, "Playlists");
        app.runUntil(() -> app.texts().contains("Evening mix"), 10000);
        app.click("Evening mix");
        List<String> inPlaylist = new ArrayList<>();
        for (String line : Files.readAllLines(new File(mNas.media, "Music/Evening mix.m3u").toPath())) {
            // Each playlist line loses its extension at the last dot, so "Night.mp3" gives the
            // title Night.
            inPlaylist.add(line.substring(0, line.lastIndexOf('.')));
        }
        // A null comparator sorts by natural order, matching the titles as the page sorts them.
        inPlaylist.sort(null);
        assertEquals(inPlaylist, LoggedIn.runUntilValueEquals(app, inPlaylist, () -> LoggedIn.titles(app)));

        app.click("Night");
        assertEquals(MusicPlayerActivity.class, app.showing.getClass());
    }

    /** The grid of cards shown. */
    private static VerticalGridView grid(AppDriver app) {
        // Returns the first shown, non-empty VerticalGridView whose first child holds a Card,
        // passing over grids that hold other items.
        for (View view : LoggedIn.views(app.showing.getWindow().getDecorView())) {
            if (!(view instanceof VerticalGridView) || !view.isShown() || ((VerticalGridView) view).getChildCount() == 0) continue;
            VerticalGridView grid = (VerticalGridView) view;
            if (((ItemBridgeAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(0))).getItem() instanceof Card) return grid;
        }
        throw new AssertionError("no grid");
    }

    /** The songs of the sample's music.tsv, by column name. */
    private List<Map<String, String>> songs() throws Exception {
        // The first line names the columns; each later line is one song.
        List<String> lines = Files.readAllLines(new File(mNas.media, "music.tsv").toPath());
        List<String> columns = Arrays.asList(lines.get(0).split("\t"));
        List<Map<String, String>> songs = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            Map<String, String> song = new HashMap<>();
            String[] values = line.split("\t");
            // Values are keyed by the column at the same position; split drops trailing empty
            // fields, so a song whose last fields are empty lacks those keys.
            for (int i = 0; i < values.length; i++) song.put(columns.get(i), values[i]);
            songs.add(song);
        }
        return songs;
    }

    /** The folders of the media folder that hold these songs. */
    private static TreeSet<String> folders(List<Map<String, String>> songs) {
        TreeSet<String> folders = new TreeSet<>();
        // A folder is the part of the song's path before its first slash, so each path must
        // contain one; "Music/Night.mp3" gives Music.
        for (Map<String, String> song : songs) folders.add(song.get("path").substring(0, song.get("path").indexOf('/')));
        return folders;
    }

    private static List<String> sorted(List<Map<String, String>> songs, String column) {
        // The TreeSet drops repeated values and sorts the rest, so two songs by one artist give
        // one Artists entry.
        TreeSet<String> values = new TreeSet<>();
        for (Map<String, String> song : songs) values.add(song.get(column));
        return new ArrayList<>(values);
    }
}
