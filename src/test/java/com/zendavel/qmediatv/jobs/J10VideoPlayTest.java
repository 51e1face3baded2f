/*
 * Robolectric tests that log in to the TV app against a NasFixture, open a video and check what
 * its player shows and does. Each test drives the app only through AppDriver and the LoggedIn
 * helpers: it clicks a card in the home row, waits for VideoPlayerActivity, then reads the
 * player's time labels, dialogs and pages. Some tests first change the shared preferences or the
 * fixture's media folder and catalog, so the app sees the change when it opens the video. One test
 * hooks Robolectric's ShadowMediaPlayer to record each stream the platform player opens and to
 * raise its error on demand.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.KeyEvent;

import androidx.preference.PreferenceManager;

import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.VideoInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/** J10: playing a video from its card, resuming, quality, NAS subtitles, bookmarks and the player choice. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J10VideoPlayTest {

    /**
     * Title of the home page row whose cards these tests click.
     */
    private static final String ROW = "Recently added videos";

    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh NasFixture
     * through this field.
     */
    @Rule
    public final NasFixture mNas = new NasFixture();

    /**
     * Plays the sample video, leaves it, and checks that opening it again offers to resume at or
     * after the point reached.
     */
    @Test
    public void homeCardPlaysStreamAndResumesWhereLeft() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        // 720P transcoded in real time, as the video settings store it; the NAS cannot transcode
        PreferenceManager.getDefaultSharedPreferences(app.showing).edit().putInt("pref_video_quality", 4100).commit();
        // Kept so that Back can be pressed until this same home activity shows again.
        Activity home = app.showing;
        LoggedIn.clickCard(app, ROW, "Big Buck Bunny");
        // the player starts from a thread of the app
        app.runUntil(() -> app.showing instanceof VideoPlayerActivity, 10000);

        assertEquals(VideoPlayerActivity.class, app.showing.getClass());
        // The stream address comes from the first entry of the player's playlist extra, read by
        // playing().
        String url = playing(app).getUrl();
        // The stream must come from the fixture's own HTTP port on the loopback address.
        assertTrue(url, url.startsWith("http://127.0.0.1:" + mNas.nas.getHttpPort() + "/video/api/video.php?a=display&f="));
        assertTrue(url, url.contains("&vt=default&") && !url.contains("rt=1"));
        // Reads the whole stream and compares it byte for byte with the file on disk, so the URL
        // serves the file unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(mNas.media, "Movies/Big Buck Bunny.mp4").toPath()), in.readAllBytes());
        }
        // the title shows with the controls, which hide while it plays
        assertTrue(app.texts().contains("Big Buck Bunny"));
        // Lets the player run for four seconds before its labels are read.
        app.run(4000);
        // runUntilValueEquals returns the last value it read, so a failure reports the label
        // actually shown.
        assertEquals("9:56", LoggedIn.runUntilValueEquals(app, "9:56", () -> LoggedIn.text(app, R.id.total_time)));
        app.runUntil(() -> LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 3, 10000);
        // The position reached before leaving, which the resumed playback must reach again.
        int watched = LoggedIn.seconds(LoggedIn.text(app, R.id.current_time));
        assertTrue("watched " + watched, watched >= 3);

        // Back ends the player, which sends the position to the NAS
        LoggedIn.backTo(app, home);
        LoggedIn.clickCard(app, ROW, "Big Buck Bunny");
        // The resume question shows only on the second opening, after the first playback has
        // ended.
        app.runUntil(() -> app.dialogTexts().contains("Continue from where you stopped watching?"), 10000);
        assertTrue(app.dialogTexts().contains("Continue from where you stopped watching?"));
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(1000);
        // With Yes pressed, the time must come back to at least the saved position, for example 3
        // s or more if 3 s had played.
        app.runUntil(() -> LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= watched, 10000);
        assertTrue(LoggedIn.text(app, R.id.current_time), LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= watched);
    }

    /**
     * A short video played to its end must stop there instead of starting over.
     */
    @Test
    public void aVideoPlayedToItsEndStopsThere() throws Exception {
        // The catalog line appended below gives duration=3, so the end shows as 0:03; APPEND keeps
        // the sample's other entries.
        SampleMedia.mp4(mNas.media, "Home/Party.mp4", 3);
        Files.write(new File(mNas.media, "videostation.txt").toPath(), "video Home/Party.mp4 | class=4 | title=Party | duration=3\n"
                .getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.clickCard(app, ROW, "Party");

        // its end: the time stands at its length and the player offers Play again
        assertTrue(app.runUntil(() -> LoggedIn.control(app, "Play") != null && LoggedIn.text(app, R.id.current_time).equals("0:03"), 10000));
    }

    /**
     * Deletes the video's file after the home page has listed it, so its card is still there to
     * click.
     */
    @Test
    public void aVideoWhoseFileIsGoneCannotBePlayed() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        // The assertion makes sure the file existed and was really removed.
        assertTrue(new File(mNas.media, "Movies/Big Buck Bunny.mp4").delete());
        LoggedIn.clickCard(app, ROW, "Big Buck Bunny");
        app.run(1000);
        // The message is read from the app's resources rather than written out, so the test
        // follows the app's string.
        String cannotPlay = app.showing.getString(R.string.str_this_video_does_not_support_online_playback_or_does_not_exist);
        // Waits for both the player and its error dialog, since the player starts before the
        // failure shows.
        app.runUntil(() -> app.showing instanceof VideoPlayerActivity && app.dialogTexts().toString().contains(cannotPlay), 10000);

        assertEquals(VideoPlayerActivity.class, app.showing.getClass());
        assertTrue(app.dialogTexts().toString(), app.dialogTexts().toString().contains(
                app.showing.getString(R.string.str_this_video_does_not_support_online_playback_or_does_not_exist)));
    }

    /**
     * Picks the NAS subtitle from the player's language page and checks that it is downloaded into
     * the app's cache.
     */
    @Test
    public void languageSettingsDownloadTheNasSubtitle() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.clickCard(app, ROW, "Birthday");
        assertTrue(app.runUntil(() -> app.showing instanceof VideoPlayerActivity, 10000));
        // Kept so that Back can stop at the player once the language page is closed.
        Activity player = app.showing;
        // the remote: Down to the secondary controls, Left to the subtitles
        LoggedIn.focus(app, KeyEvent.KEYCODE_DPAD_DOWN, "Bookmarks");
        LoggedIn.focus(app, KeyEvent.KEYCODE_DPAD_LEFT, "Enable Closed Captioning");
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The page lists each label followed by its current value, so the value sits at the
        // label's index plus one.
        List<String> texts = app.texts();
        // the sample has no embedded audio tracks to choose from
        assertEquals("Default", texts.get(texts.indexOf("Audio track") + 1));
        assertEquals("Disable", texts.get(texts.indexOf("Subtitles") + 1));

        app.click("Subtitles");
        // Waits until the subtitle list shows Disable and the single subtitle file of the sample.
        assertEquals(List.of("Disable", "Birthday.en.srt"), LoggedIn.runUntilValueEquals(app, List.of("Disable", "Birthday.en.srt"), app::texts));
        app.click("Birthday.en.srt");
        texts = app.texts();
        assertEquals("Birthday.en.srt", texts.get(texts.indexOf("Subtitles") + 1));
        LoggedIn.backTo(app, player);
        app.run(1000);
        // the video played on under the page, and plays on without Play
        assertPlaysOn(app);

        // The download is looked for in the external cache folder when there is one, or in the
        // internal cache otherwise.
        File subtitle = new File(player.getExternalCacheDir() != null ? player.getExternalCacheDir() : player.getCacheDir(),
                "subtitle/Birthday.en.QNAPsubtitleTmp.srt");
        assertTrue(new String(Files.readAllBytes(subtitle.toPath()), StandardCharsets.UTF_8).contains("Happy birthday"));
    }

    /**
     * Adds two bookmarks to the catalog, opens the player's bookmark page and jumps to the second.
     */
    @Test
    public void bookmarkPageSeeksToTheChosenBookmark() throws Exception {
        // Bookmark times are in seconds: 12.5 shows as 00:00:12 and 95 as 00:01:35.
        Files.write(new File(mNas.media, "videostation.txt").toPath(),
                "bookmark admin | Movies/Big Buck Bunny.mp4 | Opening=12.5 | Chase=95\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.clickCard(app, ROW, "Big Buck Bunny");
        assertTrue(app.runUntil(() -> app.showing instanceof VideoPlayerActivity, 10000));
        Activity player = app.showing;
        LoggedIn.focus(app, KeyEvent.KEYCODE_DPAD_DOWN, "Bookmarks");
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        app.run(1000);
        // Waits for both bookmarks, each with its time.
        assertEquals(List.of("Opening", "00:00:12", "Chase", "00:01:35"), LoggedIn.runUntilValueEquals(app, List.of("Opening", "00:00:12", "Chase", "00:01:35"), app::texts));

        app.click("Chase");
        app.run(1000);
        // Choosing a bookmark must close the page and return to the same player instance, not
        // start a new one.
        assertSame(player, app.showing);
        // The position must reach the Chase bookmark at 95 s.
        app.runUntil(() -> LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 95, 10000);
        assertTrue(LoggedIn.text(app, R.id.current_time), LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 95);
        assertPlaysOn(app);
    }

    /** The player's time moves on by itself. */
    private static void assertPlaysOn(AppDriver app) {
        // Reads the time shown, runs three seconds and requires at least two more, leaving a
        // second of margin.
        int before = LoggedIn.seconds(LoggedIn.text(app, R.id.current_time));
        app.run(3000);
        assertTrue(LoggedIn.text(app, R.id.current_time), LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= before + 2);
    }

    /**
     * Makes the platform player fail before the stream is prepared and checks that the user can
     * switch to the app's own player.
     */
    @Test
    public void nativePlayerFailureLetsUserChooseAnotherPlayer() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        // the native player, as the video settings store it
        PreferenceManager.getDefaultSharedPreferences(app.showing).edit().putInt("pref_open_3rd_party", 3).commit();
        // The fault: android.media.MediaPlayer opens the stream, but the platform's decoders reject the stand-in's
        // files (they are no real video) while it prepares, where the start's media would play.
        List<DataSource> opened = new ArrayList<>();
        // Each shadow player created is recorded, so the newest can be made to fail.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener stays set for the rest of this test and records every MediaPlayer the app
        // creates.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Each data source the platform player opens is recorded; the reported length is 596000
        // ms, that is 9:56.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(596000, -1);
        });
        LoggedIn.clickCard(app, ROW, "Big Buck Bunny");
        // Waits until the platform player has opened a stream, not only until the activity shows.
        app.runUntil(() -> app.showing instanceof VideoPlayerActivity && !opened.isEmpty(), 10000);
        Activity player = app.showing;
        // Exactly one stream was opened, and it is the one at the playlist's URL.
        assertEquals(List.of(DataSource.toDataSource(playing(app).getUrl())), opened);
        // the decoder gives up before the stream is prepared
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        app.run(500);

        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(500);
        // The choice page must list these entries in this order.
        assertEquals(List.of("Select player", "Media TV", "MX Player", "Other video player", "Apply"), app.texts());
        app.click("Media TV");
        app.click("Apply");
        app.run(2000);

        // the app's own player took over: it offers subtitles and its time runs
        assertSame(player, app.showing);
        assertNotNull(LoggedIn.control(app, "Enable Closed Captioning"));
        app.runUntil(() -> LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 1, 10000);
        assertTrue(LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 1);
        // No further data source reaches the platform player, so the app's own player plays
        // without it.
        assertEquals(1, opened.size());
    }

    /**
     * Pauses playback, fast-forwards with the native player, and checks that the video stays
     * paused afterwards.
     */
    @Test
    public void aVideoPausedBeforeFastForwardInTheNativePlayerStaysPaused() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        // the native player, as the video settings store it
        PreferenceManager.getDefaultSharedPreferences(app.showing).edit().putInt("pref_open_3rd_party", 3).commit();
        LoggedIn.clickCard(app, ROW, "Big Buck Bunny");
        // Waits until at least 2 s have played, so the pause comes during real playback.
        assertTrue(app.runUntil(() -> app.showing instanceof VideoPlayerActivity
                && LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)) >= 2, 10000));

        // Pause comes first and fast forward after it, the order this test covers.
        app.key(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        app.key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD);
        // the player's resume after fast forward comes, for a video that was playing, a moment later
        app.run(3000);
        // The fast forward must have moved the time to 12 s or later.
        int stood = LoggedIn.seconds(LoggedIn.text(app, R.id.current_time));
        assertTrue(LoggedIn.text(app, R.id.current_time), stood >= 12);
        app.run(3000);
        // Three more seconds later the time has not moved, so playback stayed paused.
        assertEquals(stood, LoggedIn.seconds(LoggedIn.text(app, R.id.current_time)));
    }

    /**
     * The video being played: the first entry of the "playlist" extra in the showing activity's
     * intent.
     */
    private static VideoInfo playing(AppDriver app) {
        ArrayList<VideoInfo> list = app.showing.getIntent().getParcelableArrayListExtra("playlist");
        return list.get(0);
    }
}
