/*
 * Opens PhotoPlayerActivity from the Recently added photos row and checks both what it says and
 * what it draws. With native graphics, the shown bitmap's centre pixel is compared with each
 * sample photo's plain colour. setUp sets the media files' modification times a minute apart, so
 * the row's newest-first order is fixed to the added array. The slideshow test relies on
 * Robolectric's ShadowMediaPlayer: a create listener collects every player, so the test can read
 * the data sources and states of the music player. assertStreams then fetches those URLs and
 * compares the bytes with the NAS's song files.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** J12: the photo viewer from a photo card, paging, and the slideshow with background music. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J12PhotoViewerTest {

    @Rule
    public final NasFixture mNas = new NasFixture();

    @Before
    public void setUp() throws Exception {
        // "Recently added photos", newest first: the pictures' files were added a minute apart
        String[] added = {"Photos/2024/snow.jpg", "Photos/2024/garden.jpg", "Photos/2023/hill.png", "Photos/2023/beach.jpg",
                "Music/cover.jpg", "Movies/Big Buck Bunny.jpg"};
        // Starts from now and steps back 60000 ms, one minute, per file, so snow is the newest and
        // the movie poster the oldest.
        long time = System.currentTimeMillis();
        for (String path : added) {
            new File(mNas.media, path).setLastModified(time);
            time -= 60000;
        }
    }

    @Test
    public void photoCardOpensTheViewerThatPagesThroughTheRow() {
        AppDriver app = LoggedIn.mainPage(mNas);
        // Index 1 is the second card, garden, shown as 2 of 6.
        LoggedIn.clickCard(app, "Recently added photos", 1);
        // the viewer starts from a thread of the app
        app.runUntil(() -> app.showing instanceof PhotoPlayerActivity, 10000);

        assertEquals(PhotoPlayerActivity.class, app.showing.getClass());
        // The texts are position, separator, count and the title without its extension.
        assertEquals(List.of("2", "/", "6", "garden"), app.texts());
        // the original photo from the NAS is shown (Photos/2024/garden.jpg is plain green)
        assertShows(app, 0x43A047);

        // each photo shown is the one its title names, past the third too
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("3", "/", "6", "hill"), app.texts());
        // Each expected colour is the plain colour of the file the title names.
        assertShows(app, 0x6D4C41);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("4", "/", "6", "beach"), app.texts());
        assertShows(app, 0x1565C0);
        app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(List.of("5", "/", "6", "cover"), app.texts());
        assertShows(app, 0x8E24AA);
        // From 5, the first Right shows 6 and the second wraps to the first photo.
        for (int i = 0; i < 2; i++) app.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals("1", app.texts().get(0));
        // the first photo has none before it
        app.key(KeyEvent.KEYCODE_DPAD_LEFT);
        // Left on the first photo leaves it in place.
        assertEquals("1", app.texts().get(0));
    }

    @Test
    public void slideshowPlaysTheDefaultPlaylistOfTheMusicStation() throws Exception {
        // The default playlist lists Noon before Night; the slideshow plays by title, so Night
        // comes first.
        Files.write(new File(mNas.media, "Music/default.m3u").toPath(), "Noon.mp3\nNight.mp3\n".getBytes(StandardCharsets.UTF_8));
        // Night is made 5 seconds long so it ends within the test and the switch to Noon can be
        // seen.
        SampleMedia.mp3(mNas.media, "Music/Night.mp3", 5);
        // android.media.MediaPlayer plays the songs; the start gives it what it finds at their addresses
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is collected; the newest is taken as the slideshow's music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.clickCard(app, "Recently added photos", 1);
        assertTrue(app.runUntil(() -> app.showing instanceof PhotoPlayerActivity, 10000));
        Activity viewer = app.showing;
        View slideshow = viewer.findViewById(R.id.photo_player_slideshow_btn);
        slideshow.requestFocus();
        slideshow.performClick();
        app.run(1000);
        // The options page lists each label followed by its value; the defaults are Slide, Slow
        // and None.
        assertEquals(List.of("Slideshow", "Effect", "Slide", "Speed", "Slow", "Background music", "None", "Play"), app.texts());
        app.click("Speed");
        app.click("Fast");
        app.click("Background music");
        app.click("Default");
        app.click("Play");
        // Play keeps the same viewer and runs the slideshow in it.
        assertSame(viewer, app.showing);

        // the playlist, sorted by title, plays on: Night (5 s), then Noon once Night ends, each through the TV's relay
        app.run(2000);
        // With Fast speed, two seconds move the slides from 2 to 3, hill.
        assertEquals(List.of("3", "/", "6", "hill"), app.texts());
        // the music's playlist comes from the NAS on a thread of the slideshow
        app.runUntil(() -> !players.isEmpty() && players.get(players.size() - 1).getState() == ShadowMediaPlayer.State.STARTED, 10000);
        // The newest shadow is the player the slideshow's music uses.
        ShadowMediaPlayer music = players.get(players.size() - 1);
        assertStreams("Night.mp3", music.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());
        // Kept so the test can wait for the source to change, which happens once Night ends.
        DataSource night = music.getDataSource();
        assertTrue(app.runUntil(() -> !night.equals(music.getDataSource()), 10000));
        assertStreams("Noon.mp3", music.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, music.getState());

        // pausing stops the slides and the music
        app.key(KeyEvent.KEYCODE_MEDIA_PAUSE);
        // Pausing must leave the music STOPPED, not only paused.
        assertEquals(ShadowMediaPlayer.State.STOPPED, music.getState());
        List<String> paused = app.texts();
        // Three seconds with the same texts show the slides stand still.
        app.run(3000);
        assertEquals(paused, app.texts());
    }

    /** Checks that the URL the player opened gives the bytes of this song of the NAS. */
    private void assertStreams(String song, DataSource opened) throws Exception {
        // The URL is read from DataSource's private dataSource field by reflection.
        Field field = DataSource.class.getDeclaredField("dataSource");
        field.setAccessible(true);
        String url = (String) field.get(opened);
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(mNas.media, "Music/" + song).toPath()), in.readAllBytes());
        }
    }

    /** Checks that the photo shown is the plain one of this colour (its original from the NAS). */
    private static void assertShows(AppDriver app, int rgb) {
        int pixel = 0;
        // Polls for up to ten real seconds, running the app 200 ms per turn, until the centre
        // pixel matches; drawables that are not bitmaps, such as while loading, are skipped.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !sameColour(pixel, rgb); ) {
            app.run(200);
            if (!(shownImage(app).getDrawable() instanceof BitmapDrawable)) continue;
            Bitmap shown = ((BitmapDrawable) shownImage(app).getDrawable()).getBitmap();
            pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        }
        // On failure, the message shows the pixel read and the colour expected, both in hex.
        assertTrue(Integer.toHexString(pixel) + " for " + Integer.toHexString(rgb), sameColour(pixel, rgb));
    }

    private static boolean sameColour(int pixel, int rgb) {
        // Each channel may differ by at most 11; for 0x43A047, red may run from 0x38 to 0x4E.
        return Math.abs(Color.red(pixel) - Color.red(rgb)) < 12 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 12
                && Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 12;
    }

    private static ImageView shownImage(AppDriver app) {
        // The flipper's current child is a ViewGroup whose first child is the image; another
        // layout would break these casts.
        ViewFlipper flipper = app.showing.findViewById(R.id.photo_player_viewflipper);
        return (ImageView) ((ViewGroup) flipper.getCurrentView()).getChildAt(0);
    }
}
