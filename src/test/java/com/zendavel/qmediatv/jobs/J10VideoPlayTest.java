package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.VideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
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

    private NasFixture mNas;

    @Before
    public void setUp() throws Exception {
        mNas = NasFixture.start();
    }

    @After
    public void tearDown() {
        mNas.stop();
    }

    @Test
    public void homeCardPlaysStreamAndResumesWhereLeft() throws Exception {
        AppDriver app = login();
        // 720P transcoded in real time, as the video settings store it; the NAS cannot transcode
        PreferenceManager.getDefaultSharedPreferences(app.showing).edit().putInt("pref_video_quality", 4100).commit();
        Activity home = app.showing;
        clickCard(app, "Big Buck Bunny");

        assertEquals(VideoPlayerActivity.class, app.showing.getClass());
        String url = playing(app).getUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + mNas.nas.getHttpPort() + "/video/api/video.php?a=display&f="));
        assertTrue(url, url.contains("&vt=default&") && !url.contains("rt=1"));
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(mNas.media, "Movies/Big Buck Bunny.mp4").toPath()), in.readAllBytes());
        }
        app.run(4000);
        assertTrue(app.texts().contains("Big Buck Bunny"));
        assertEquals("9:56", text(app, R.id.total_time));
        int watched = seconds(text(app, R.id.current_time));
        assertTrue("watched " + watched, watched >= 3);

        back(app, home, false);
        clickCard(app, "Big Buck Bunny");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertNotNull(find(ask.getWindow().getDecorView(), "Continue from where you stopped watching?", false));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(1000);
        assertTrue(text(app, R.id.current_time), seconds(text(app, R.id.current_time)) >= watched);
    }

    @Test
    public void languageSettingsDownloadTheNasSubtitle() throws Exception {
        AppDriver app = login();
        clickCard(app, "Birthday");
        Activity player = app.showing;
        clickControl(app, "Enable Closed Captioning");
        List<String> texts = app.texts();
        // the sample has no embedded audio tracks to choose from
        assertEquals("Default", texts.get(texts.indexOf("Audio track") + 1));
        assertEquals("Disable", texts.get(texts.indexOf("Subtitles") + 1));

        app.click("Subtitles");
        assertEquals(List.of("Disable", "Birthday.en.srt"), app.texts());
        app.click("Birthday.en.srt");
        texts = app.texts();
        assertEquals("Birthday.en.srt", texts.get(texts.indexOf("Subtitles") + 1));
        back(app, player, true);
        app.run(1000);

        File subtitle = new File(player.getExternalCacheDir() != null ? player.getExternalCacheDir() : player.getCacheDir(),
                "subtitle/Birthday.en.QNAPsubtitleTmp.srt");
        assertTrue(new String(Files.readAllBytes(subtitle.toPath()), StandardCharsets.UTF_8).contains("Happy birthday"));
    }

    @Test
    public void bookmarkPageSeeksToTheChosenBookmark() throws Exception {
        Files.write(new File(mNas.media, "videostation.txt").toPath(),
                "bookmark admin | Movies/Big Buck Bunny.mp4 | Opening=12.5 | Chase=95\n".getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        AppDriver app = login();
        clickCard(app, "Big Buck Bunny");
        Activity player = app.showing;
        clickControl(app, "Bookmarks");
        app.run(1000);
        assertEquals(List.of("Opening", "00:00:12", "Chase", "00:01:35"), app.texts());

        app.click("Chase");
        settle(app, player, true);
        assertTrue(text(app, R.id.current_time), seconds(text(app, R.id.current_time)) >= 95);
    }

    @Test
    public void nativePlayerFailureLetsUserChooseAnotherPlayer() throws Exception {
        // The host's part: android.media.MediaPlayer opens the stream, and the platform's decoders reject the
        // stand-in's files (they are no real video) while it prepares.
        List<DataSource> opened = new ArrayList<>();
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            opened.add(source);
            return new ShadowMediaPlayer.MediaInfo(596000, -1);
        });
        AppDriver app = login();
        // the native player, as the video settings store it
        PreferenceManager.getDefaultSharedPreferences(app.showing).edit().putInt("pref_open_3rd_party", 3).commit();
        clickCard(app, "Big Buck Bunny");
        Activity player = app.showing;
        assertEquals(List.of(DataSource.toDataSource(playing(app).getUrl())), opened);
        // the decoder gives up before the stream is prepared
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_UNSUPPORTED);
        app.run(500);

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(500);
        assertEquals(List.of("Select player", "Media TV", "MX Player", "Other video player", "Apply"), app.texts());
        app.click("Media TV");
        app.click("Apply");
        settle(app, player, true);
        app.run(2000);

        // the app's own player took over: it offers subtitles and its time runs
        assertNotNull(find(app.showing.getWindow().getDecorView(), "Enable Closed Captioning", true));
        assertTrue(seconds(text(app, R.id.current_time)) >= 1);
        assertEquals(1, opened.size());
    }

    private AppDriver login() {
        // a new process for each test: the saved list is opened again
        QmediaShareResource.getSingletonObject().releaseServerController();
        NasFixture.firstRunDone();
        mNas.saveServer("Home NAS", "admin", "admin");
        AppDriver app = AppDriver.launch().run(3000);
        app.click("Home NAS");
        return app.run(3000);
    }

    private static VideoInfo playing(AppDriver app) {
        ArrayList<VideoInfo> list = app.showing.getIntent().getParcelableArrayListExtra("playlist");
        return list.get(0);
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.showing.findViewById(id)).getText().toString();
    }

    /** "m:ss" as seconds. */
    private static int seconds(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Clicks the card whose title (shown only while the card is selected) is the given text. */
    private static void clickCard(AppDriver app, String title) {
        View view = find(app.showing.getWindow().getDecorView(), title, false);
        while (!view.isClickable()) view = (View) view.getParent();
        view.requestFocus();
        view.performClick();
        app.run(2000);
    }

    /** Clicks the player control with this label. */
    private static void clickControl(AppDriver app, String label) {
        View view = find(app.showing.getWindow().getDecorView(), label, true);
        view.requestFocus();
        view.performClick();
        app.run(1000);
    }

    private static View find(View view, String text, boolean label) {
        CharSequence shown = label ? view.getContentDescription() : view instanceof TextView ? ((TextView) view).getText() : null;
        if (shown != null && text.contentEquals(shown)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Presses the Back key; when that closes the screen, returns to the one below (see settle). */
    private static void back(AppDriver app, Activity below, boolean forResult) {
        Activity activity = app.showing;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.run(500);
        settle(app, below, forResult);
    }

    /**
     * The host's part once the screen shown has finished: hands its result to the screen below when that one
     * started it for a result, ends it, and shows the one below again.
     */
    private static void settle(AppDriver app, Activity below, boolean forResult) {
        Activity activity = app.showing;
        if (!activity.isFinishing()) return;
        if (forResult) {
            ShadowActivity shadow = shadowOf(activity);
            shadowOf(below).receiveResult(activity.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
        }
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        app.run(500);
        host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
        app.showing = below;
        app.run(1000);
    }
}
