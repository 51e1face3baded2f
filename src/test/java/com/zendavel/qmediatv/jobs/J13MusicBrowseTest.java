package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.RowHeaderView;
import androidx.recyclerview.widget.RecyclerView;

import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

import org.junit.After;
import org.junit.Before;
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

    private NasFixture mNas;

    @Before
    public void setUp() throws Exception {
        mNas = NasFixture.start();
        // A fresh process: the app keeps the saved server list in a singleton.
        QmediaShareResource.getSingletonObject().releaseServerController();
    }

    @After
    public void tearDown() {
        mNas.stop();
    }

    @Test
    public void myMusicListsTheLibraryAndAnAlbumOpensInTrackOrder() throws Exception {
        // Noon becomes the album's first track, so track order differs from title order
        Path tags = new File(mNas.media, "music.tsv").toPath();
        Files.write(tags, new String(Files.readAllBytes(tags), StandardCharsets.UTF_8)
                .replace("Morning\tThe Lanterns\tDaylight\tPop\t2020\t1", "Morning\tThe Lanterns\tDaylight\tPop\t2020\t2")
                .replace("Noon\tThe Lanterns\tDaylight\tPop\t2020\t2", "Noon\tThe Lanterns\tDaylight\tPop\t2020\t1").getBytes(StandardCharsets.UTF_8));
        List<Map<String, String>> songs = songs();
        AppDriver app = login();
        menu(app, "Music Station", "My music");

        assertEquals(sorted(songs, "title"), titles(app));
        clickTab(app, "Artists");
        assertEquals(sorted(songs, "artist"), titles(app));
        clickTab(app, "Genres");
        assertEquals(sorted(songs, "genre"), titles(app));
        clickTab(app, "Albums");
        assertEquals(sorted(songs, "album"), titles(app));

        app.click("Daylight");
        assertEquals(ContentGridActivity.class, app.showing.getClass());
        assertEquals(Arrays.asList("Noon", "Morning"), titles(app));
    }

    @Test
    public void foldersOpenDownToTheirSongsAndBackGoesUp() throws Exception {
        List<Map<String, String>> songs = songs();
        AppDriver app = login();
        // the folders of the media folder that hold songs
        TreeSet<String> folders = new TreeSet<>();
        for (Map<String, String> song : songs) folders.add(song.get("path").substring(0, song.get("path").indexOf('/')));
        menu(app, "Music Station", "Folders");
        assertEquals(new ArrayList<>(folders), titles(app));

        app.click(folders.first());
        assertEquals(sorted(songs, "title"), titles(app));
        app.back();
        assertEquals(new ArrayList<>(folders), titles(app));
    }

    @Test
    public void playlistsOpenTheirSongsAndASongPlays() throws Exception {
        AppDriver app = login();
        menu(app, "Music Station", "Playlists");
        assertEquals(Arrays.asList("Evening mix"), titles(app));

        // the sample has no smart playlist
        clickTab(app, "Smart playlists");
        assertTrue(titles(app).isEmpty());
        assertTrue(app.texts().contains(app.showing.getString(R.string.tv_no_playlist_music)));

        clickTab(app, "Playlists");
        app.click("Evening mix");
        List<String> inPlaylist = new ArrayList<>();
        for (String line : Files.readAllLines(new File(mNas.media, "Music/Evening mix.m3u").toPath())) {
            inPlaylist.add(line.substring(0, line.lastIndexOf('.')));
        }
        inPlaylist.sort(null);
        assertEquals(inPlaylist, titles(app));

        app.click("Night");
        assertEquals(MusicPlayerActivity.class, app.showing.getClass());
    }

    /** The songs of the sample's music.tsv, by column name. */
    private List<Map<String, String>> songs() throws Exception {
        List<String> lines = Files.readAllLines(new File(mNas.media, "music.tsv").toPath());
        List<String> columns = Arrays.asList(lines.get(0).split("\t"));
        List<Map<String, String>> songs = new ArrayList<>();
        for (String line : lines.subList(1, lines.size())) {
            Map<String, String> song = new HashMap<>();
            String[] values = line.split("\t");
            for (int i = 0; i < values.length; i++) song.put(columns.get(i), values[i]);
            songs.add(song);
        }
        return songs;
    }

    private static List<String> sorted(List<Map<String, String>> songs, String column) {
        TreeSet<String> values = new TreeSet<>();
        for (Map<String, String> song : songs) values.add(song.get(column));
        return new ArrayList<>(values);
    }

    /** Logs in to the stand-in the way the NAS list does: a saved server, its card clicked. */
    private AppDriver login() {
        NasFixture.firstRunDone();
        mNas.saveServer("Home NAS", "admin", "admin");
        AppDriver app = AppDriver.launch().run(3000);
        app.click("Home NAS");
        return app.run(3000);
    }

    /** Moves down the side menu (focus on the last entry shown) to the entry under the section, and opens it. */
    private static void menu(AppDriver app, String section, String entry) {
        for (int tries = 0; tries < 20; tries++) {
            List<View> headers = new ArrayList<>();
            headers(app.showing.getWindow().getDecorView(), headers);
            boolean inSection = false;
            View last = null;
            for (View header : headers) {
                String text = ((TextView) header).getText().toString();
                inSection |= text.equals(section);
                if (inSection && text.equals(entry)) {
                    header.requestFocus();
                    header.performClick();
                    app.run(2000);
                    return;
                }
                if (header.isFocusable()) last = header;
            }
            last.requestFocus();
            app.run(200);
        }
        throw new AssertionError("no menu entry " + section + " / " + entry);
    }

    private static void headers(View view, List<View> headers) {
        if (view instanceof RowHeaderView && view.isShown()) headers.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) headers(((ViewGroup) view).getChildAt(i), headers);
        }
    }

    /** The cards the grids and rows show. */
    private static void cards(View view, List<Card> cards) {
        if (!view.isShown()) return;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ItemBridgeAdapter) {
            RecyclerView grid = (RecyclerView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object item = ((ItemBridgeAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(i))).getItem();
                if (item instanceof Card) cards.add((Card) item);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cards(((ViewGroup) view).getChildAt(i), cards);
        }
    }

    private static List<String> titles(AppDriver app) {
        List<Card> cards = new ArrayList<>();
        cards(app.showing.getWindow().getDecorView(), cards);
        List<String> titles = new ArrayList<>();
        for (Card card : cards) titles.add(card.getTitle());
        return titles;
    }

    private static void clickTab(AppDriver app, String title) {
        List<View> views = new ArrayList<>();
        all(app.showing.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view.getId() == R.id.header_tab_title && view.isShown() && title.contentEquals(((TextView) view).getText())) {
                while (!view.isClickable()) view = (View) view.getParent();
                view.performClick();
                app.run(2000);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static void all(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), views);
        }
    }
}
