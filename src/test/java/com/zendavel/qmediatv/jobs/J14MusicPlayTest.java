/*
 * Plays songs from the Frequently played home row and checks three things: the music player
 * activity, the shared AudioPlayerManager instance behind it, and the Playing now card that shows
 * it on the home page. Preparing a song, caching the next one and filling the card all happen on
 * the app's threads, so the tests wait with runUntil or short loops. The helpers read the
 * current_time label. awaitTimeMoves waits for it to change from what it showed. assertPaused
 * waits a second for it to catch up, then requires two seconds without change. cached searches
 * both app caches for a file with the song's exact bytes.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import androidx.leanback.widget.VerticalGridView;

import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** J14: a song from Home played by the player service, next, media keys, the now-playing card, caching. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J14MusicPlayTest {

    @Rule
    public final NasFixture mNas = new NasFixture();

    @Test
    public void songCardPlaysTheRowAndCachesTheNextSong() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        // most played first: Noon (7 plays), then Morning (3)
        LoggedIn.clickCard(app, "Frequently played", "Noon");

        // The card opens the player directly, with no wait.
        assertEquals(MusicPlayerActivity.class, app.showing.getClass());
        // The first two texts are the title and the album with the artist.
        assertEquals(List.of("Noon", "Daylight / The Lanterns"), app.texts().subList(0, 2));
        // The player's list holds the row's songs, the one clicked and the next.
        assertTrue(app.texts().containsAll(List.of("Noon / The Lanterns", "Morning / The Lanterns")));
        // the song is prepared on a thread of the player
        assertTrue(app.runUntil(() -> LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 2, 10000));
        // the next song is fetched ahead into the app's cache, on a thread too
        for (long end = System.currentTimeMillis() + 10000; !cached(app, "Music/Morning.mp3") && System.currentTimeMillis() < end; ) app.run(250);
        assertTrue(cached(app, "Music/Morning.mp3"));

        // Skip Next moves to Morning, the song just cached.
        LoggedIn.clickControl(app, "Skip Next");
        assertEquals("Morning", app.texts().get(0));
        // The song must be playing before Pause is pressed, or the press would not pause it.
        awaitTimeMoves(app);
        // while the song plays the button shows Pause; its first press pauses it: the time stops
        assertNotNull(LoggedIn.control(app, "Pause"));
        LoggedIn.clickControl(app, "Pause");
        assertPaused(app);
        assertNotNull(LoggedIn.control(app, "Play"));
    }

    @Test
    public void mediaKeysAndTheNowPlayingCardReachTheService() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        Activity home = app.showing;
        // Starting on Morning means Previous goes to Noon, the song before it in the row.
        LoggedIn.clickCard(app, "Frequently played", "Morning");
        assertEquals("Morning", app.texts().get(0));

        // the remote's media keys: in the player its controls take them
        app.key(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Noon", app.texts().get(0));
        awaitTimeMoves(app);
        // the first Play/Pause after it pauses the song, the next one plays it on from where it stood
        app.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // Read right after the pause press; after resuming, the time may be at most one second
        // past it.
        int stood = LoggedIn.seconds(LoggedIn.text(app, R.id.current_time));
        assertPaused(app);
        app.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(LoggedIn.text(app, R.id.current_time), LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) <= stood + 1);

        // on the home page the music plays on, and the keys reach the player service
        LoggedIn.backTo(app, home);
        // The same manager the activity used keeps playing after the activity is left.
        AudioPlayerManager player = AudioPlayerManager.getInstance();
        assertTrue(player.isPlaying());
        app.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        // The position read right after the press must stay exact while paused and grow after the
        // next press.
        int paused = player.getCurrentPosition();
        app.run(2000);
        assertFalse(player.isPlaying());
        assertEquals(paused, player.getCurrentPosition());
        app.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        app.run(2000);
        assertTrue(player.getCurrentPosition() > paused);

        // Climbs from the row title's view to the rows' VerticalGridView and selects its first
        // row, where the Playing now card shows.
        View rows = AppDriver.find(home.getWindow().getDecorView(), "Frequently played");
        while (!(rows instanceof VerticalGridView)) rows = (View) rows.getParent();
        ((VerticalGridView) rows).setSelectedPosition(0);
        app.run(1000);
        // the card takes the song from the player on a thread of its own
        app.runUntil(() -> app.texts().size() >= 4 && app.texts().get(1).startsWith("Noon") && app.texts().subList(2, 4).equals(List.of("Daylight", "The Lanterns")), 10000);
        // The card's texts are its label, the title line, the album and the artist.
        assertEquals(List.of("Playing now"), app.texts().subList(0, 1));
        assertTrue(app.texts().subList(1, 4).toString(), app.texts().get(1).startsWith("Noon")
                && app.texts().subList(2, 4).equals(List.of("Daylight", "The Lanterns")));
        // Climbs to the first clickable ancestor of the label, the card itself.
        View card = AppDriver.find(home.getWindow().getDecorView(), "Playing now");
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        app.run(1000);
        assertEquals(MusicPlayerActivity.class, app.showing.getClass());
        // The card reopens the player on the song still playing.
        assertEquals("Noon", app.texts().get(0));
    }

    @Test
    public void aSongPlayedToItsEndGivesWayToTheNextOrWithRepeatOneStartsAgain() throws Exception {
        // songs of a few seconds: the player reads their length from them
        SampleMedia.mp3(mNas.media, "Music/Noon.mp3", 5);
        SampleMedia.mp3(mNas.media, "Music/Morning.mp3", 4);
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.clickCard(app, "Frequently played", "Noon");
        assertTrue(app.runUntil(() -> LoggedIn.text(app, R.id.total_time).equals("0:05"), 10000));

        // the controls, which hide while a song plays, show again with the next one
        assertTrue(app.runUntil(() -> app.texts().contains("Morning"), 10000));
        // the first press of Repeat (leanback labels it "Repeat All") sets Repeat one
        LoggedIn.clickControl(app, "Repeat All");
        // Repeat is set while Morning plays; reaching 3 s and then 1 s again shows Morning
        // restarted instead of moving on.
        assertTrue(app.runUntil(() -> LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 3, 10000));
        assertTrue(app.runUntil(() -> LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) == 1, 10000));
        assertEquals("Morning", AudioPlayerManager.getInstance().getCurrentPlaybackFile().getTitle());
    }

    /** Waits until the new song's time moves on from what it showed (the song plays), as a user waits to pause it. */
    private static void awaitTimeMoves(AppDriver app) {
        // Kept so a label left over from the previous song does not count as the new one moving.
        String shown = LoggedIn.text(app, R.id.current_time);
        assertTrue(app.runUntil(() -> !shown.equals(LoggedIn.text(app, R.id.current_time))
                && LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 1, 10000));
    }

    /** Checks that the player's time stands still, once the time shown has caught up with the pause. */
    private static void assertPaused(AppDriver app) {
        // One second lets the shown time catch up with the pause before it is taken.
        app.run(1000);
        String paused = LoggedIn.text(app, R.id.current_time);
        app.run(2000);
        assertEquals(paused, LoggedIn.text(app, R.id.current_time));
    }

    /** Whether a file of the app's caches holds the bytes of this song of the NAS. */
    private boolean cached(AppDriver app, String song) throws Exception {
        // The song's bytes on the NAS; only files of the same length are read and compared.
        byte[] bytes = Files.readAllBytes(new File(mNas.media, song).toPath());
        // The internal cache is always searched; a null external cache, or a folder that cannot be
        // listed, is skipped.
        for (File dir : new File[]{app.showing.getCacheDir(), app.showing.getExternalCacheDir()}) {
            File[] files = dir == null ? null : dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile() && file.length() == bytes.length && Arrays.equals(bytes, Files.readAllBytes(file.toPath()))) return true;
            }
        }
        return false;
    }
}
