package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.VerticalGridView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;

import org.junit.After;
import org.junit.Before;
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
    public void songCardPlaysTheRowAndCachesTheNextSong() throws Exception {
        AppDriver app = login();
        // most played first: Noon (7 plays), then Morning (3)
        clickSong(app, "Frequently played", "Noon");

        assertEquals(MusicPlayerActivity.class, app.showing.getClass());
        assertEquals(List.of("Noon", "Daylight / The Lanterns"), app.texts().subList(0, 2));
        assertTrue(app.texts().containsAll(List.of("Noon / The Lanterns", "Morning / The Lanterns")));
        app.run(2000);
        assertTrue(seconds(text(app, R.id.current_time)) >= 2);
        // the next song is fetched ahead into the app's cache
        assertTrue(cached(app, "Music/Morning.mp3"));

        clickControl(app, "Skip Next");
        assertEquals("Morning", app.texts().get(0));
    }

    @Test
    public void mediaKeysAndTheNowPlayingCardReachTheService() throws Exception {
        AppDriver app = login();
        Activity home = app.showing;
        clickSong(app, "Frequently played", "Morning");
        assertEquals("Morning", app.texts().get(0));

        // the remote's keys reach the app as media button broadcasts
        mediaKey(app, KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Noon", app.texts().get(0));
        mediaKey(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        String paused = text(app, R.id.current_time);
        app.run(2000);
        assertEquals(paused, text(app, R.id.current_time));
        mediaKey(app, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        app.run(2000);
        assertTrue(seconds(text(app, R.id.current_time)) > seconds(paused));

        leave(app, home);
        View rows = find(home.getWindow().getDecorView(), "Frequently played");
        while (!(rows instanceof VerticalGridView)) rows = (View) rows.getParent();
        ((VerticalGridView) rows).setSelectedPosition(0);
        app.run(1000);
        assertEquals(List.of("Playing now"), app.texts().subList(0, 1));
        assertTrue(app.texts().subList(1, 4).toString(), app.texts().get(1).startsWith("Noon")
                && app.texts().subList(2, 4).equals(List.of("Daylight", "The Lanterns")));
        View card = find(home.getWindow().getDecorView(), "Playing now");
        while (!card.isClickable()) card = (View) card.getParent();
        card.performClick();
        app.run(1000);
        assertEquals(MusicPlayerActivity.class, app.showing.getClass());
        assertEquals("Noon", app.texts().get(0));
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

    /** Whether a file of the app's caches holds the bytes of this song of the NAS. */
    private boolean cached(AppDriver app, String song) throws Exception {
        byte[] bytes = Files.readAllBytes(new File(mNas.media, song).toPath());
        for (File dir : new File[]{app.showing.getCacheDir(), app.showing.getExternalCacheDir()}) {
            File[] files = dir == null ? null : dir.listFiles();
            for (File file : files == null ? new File[0] : files) {
                if (file.isFile() && file.length() == bytes.length && Arrays.equals(bytes, Files.readAllBytes(file.toPath()))) return true;
            }
        }
        return false;
    }

    /** The system hands a media key of the remote to the app's media button receiver. */
    private static void mediaKey(AppDriver app, int code) {
        app.showing.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.showing.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
        app.showing.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.showing.getPackageName())
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, code)));
        app.run(1000);
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.showing.findViewById(id)).getText().toString();
    }

    /** "m:ss" as seconds. */
    private static int seconds(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    /** Clicks the song card with this title in the home row with this title. */
    private static void clickSong(AppDriver app, String row, String title) {
        View view = find(app.showing.getWindow().getDecorView(), "Recently added videos");
        while (!(view instanceof VerticalGridView)) view = (View) view.getParent();
        VerticalGridView rows = (VerticalGridView) view;
        // down the page, row by row, as the D-pad moves it
        for (int i = 0; i < rows.getAdapter().getItemCount() && find(rows, row) == null; i++) {
            rows.setSelectedPosition(i);
            app.run(300);
        }
        view = find(rows, row);
        while (find(view, title) == null) view = (View) view.getParent();
        View card = find(view, title);
        while (!card.isClickable()) card = (View) card.getParent();
        card.requestFocus();
        card.performClick();
        app.run(3000);
    }

    /** Clicks the player control with this label. */
    private static void clickControl(AppDriver app, String label) {
        View view = findLabel(app.showing.getWindow().getDecorView(), label);
        view.requestFocus();
        view.performClick();
        app.run(2000);
    }

    /**
     * Presses Back until the player closes (the first press only hides its controls); the host then ends it and
     * the screen below shows again.
     */
    private static void leave(AppDriver app, Activity below) {
        Activity activity = app.showing;
        for (int i = 0; i < 3 && !activity.isFinishing(); i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            app.run(500);
        }
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        host.callActivityOnStop(activity);
        host.callActivityOnDestroy(activity);
        app.showing = below;
        app.run(1000);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findLabel(View view, String label) {
        if (label.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findLabel(group.getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }
}
