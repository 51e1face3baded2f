/*
 * Robolectric tests that log in to the fixture's NAS, run the driver's clock past the job's
 * latency, and read back through the content resolver the channels and preview programs the
 * channel job wrote to the TV provider. The helpers work as a chain: jobs and job read the
 * scheduler's pending JobInfos, rows copies any provider query into ContentValues, column picks
 * one field of each row, and programs combines them to list a channel's program titles in provider
 * order. No channel exists until the driver has run past the one-minute latency, so every test
 * does that before it reads the provider. The third test also logs out and stops the NAS to reach
 * the sync that finds no session.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Looper;

import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.channel.AppLinkActivity;
import com.zendavel.qmediatv.channel.TvUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * J15: Android TV home-screen channels. After login the app schedules the channel job, which the host's job
 * scheduler runs a minute later against the system's TvProvider (the stand-in AppDriver holds); the home screen
 * then lists the channels' programs, and a program opens its content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J15ChannelsTest {

    /**
     * The id comes from TvUtil, so the test looks up the same job the app scheduled; the
     * per-channel jobs below use ids built from the channel's _id instead (1000 + _id and 2000 +
     * _id).
     */
    private static final int SYNC_CHANNEL_JOB = TvUtil.CHANNEL_JOB_ID;

    /**
     * The rule gives each test its own NAS server and media folder; mNas.media supplies the
     * expected video titles, and mNas.stop shuts the server down in the middle of a test.
     */
    @Rule
    public final NasFixture mNas = new NasFixture();

    @Test
    public void loginSchedulesChannelsWhoseProgramsOpenTheContent() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        // scheduled after login, a minute later; then the programs of each channel
        assertEquals(60000, job(SYNC_CHANNEL_JOB).getMinLatencyMillis());
        // 65000 ms is 5 s past the 60000 ms minimum latency asserted above, so the job has run and
        // written its channels before the provider is queried.
        app.run(65000);

        Context context = RuntimeEnvironment.getApplication();
        // Rows come back in provider order; the checks below rely on index 0 being video, 1 photo
        // and 2 music, which the display-name assertion pins down.
        List<ContentValues> channels = rows(TvContract.Channels.CONTENT_URI);
        assertEquals(Arrays.asList(context.getString(R.string.recommendatory_video), context.getString(R.string.recommendatory_photo),
                context.getString(R.string.recommendatory_music)), column(channels, TvContract.Channels.COLUMN_DISPLAY_NAME));
        for (ContentValues channel : channels) {
            // Each channel's app link is parsed back into an Intent to check that it names the
            // splash activity, so opening a channel starts the app at its entry point.
            assertEquals(SplashActivity.class.getName(), Intent.parseUri(channel.getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI),
                    Intent.URI_INTENT_SCHEME).getComponent().getClassName());
            // logos is keyed by the channel's _id; a non-empty entry means a logo was stored for
            // that channel.
            assertTrue(app.tvProvider.logos.get(channel.getAsLong("_id")).size() > 0);
        }

        // video: the movies, the TV shows, then the other videos (episodes left out); photo: none;
        // music: random 100, frequently played, then the albums
        List<String> movies = new ArrayList<>();
        List<String> shows = new ArrayList<>();
        List<String> others = new ArrayList<>();
        // The expected titles come from the same videostation.txt the NAS serves. A title runs
        // from after "title=" to the first " |", so a line such as "video class=1 title=X | ..."
        // gives "X".
        for (String line : Files.readAllLines(new File(mNas.media, "videostation.txt").toPath())) {
            String title = line.substring(line.indexOf("title=") + 6).split(" \\|")[0];
            // Order of the checks matters: tvshow lines go first, then lines holding class=1 are
            // movies, then the remaining "video " lines are others; class=2 lines are skipped.
            if (line.startsWith("tvshow ")) {
                shows.add(title);
            } else if (line.contains("class=1 ")) {
                movies.add(title);
            } else if (line.startsWith("video ") && !line.contains("class=2 ")) {
                others.add(title);
            }
        }
        List<String> video = new ArrayList<>(movies);
        video.addAll(shows);
        video.addAll(others);
        // Each group keeps its file order, and the groups are joined as movies, then shows, then
        // others.
        assertEquals(video, programs(channels.get(0)));
        assertTrue(programs(channels.get(1)).isEmpty());
        List<String> music = programs(channels.get(2));
        // The two fixed music programs must come first, in this order; the albums after them are
        // compared as a set because their order is not pinned.
        assertEquals(Arrays.asList(context.getString(R.string.tv_random_music_100), context.getString(R.string.tv_frequently_play_music)), music.subList(0, 2));
        assertEquals(new TreeSet<>(Arrays.asList("After Dark", "Daylight")), new TreeSet<>(music.subList(2, music.size())));

        // a verify job per channel keeps the sessions alive, against the NAS
        for (ContentValues channel : channels) {
            // Each verify job carries a login URL on the fixture's HTTP port with a sid, so its
            // session check goes to this NAS.
            assertTrue(job(2000 + channel.getAsInteger("_id")).getExtras().getString(TvUtil.EXTRA_VERIFY_SYSTEM_SID_URL)
                    .startsWith("http://127.0.0.1:" + mNas.nas.getHttpPort() + "/cgi-bin/authLogin.cgi?sid="));
        }

        // the home screen lists the channels the app made browsable, those with programs; an album's program
        // opens it: its songs play from the first track
        app.home();
        List<String> home = app.homeTexts();
        // The album's program is listed on the home screen with two leading spaces, so the exact
        // text is matched. The photo channel has no programs and must not appear.
        assertTrue(home.containsAll(Arrays.asList(context.getString(R.string.recommendatory_video), context.getString(R.string.recommendatory_music), "  Daylight")));
        assertFalse(home.contains(context.getString(R.string.recommendatory_photo)));
        assertTrue(app.click("Daylight"));
        app.run(2000);
        // the app's link page looks the album up on the NAS, then starts the player
        app.runUntil(() -> app.showing instanceof MusicPlayerActivity, 10000);
        // started records every launched activity in order. AppLinkActivity second to last shows
        // that the player was reached through the link page.
        assertEquals(AppLinkActivity.class.getName(), app.started.get(app.started.size() - 2));
        assertEquals(MusicPlayerActivity.class.getName(), app.showing.getClass().getName());
        // The player's first text is the album's first track, so playback begins at track one.
        assertEquals("Morning", app.texts().get(0));
    }

    @Test
    public void syncingAgainKeepsTheChannelsAndReplacesTheirPrograms() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        app.run(65000);
        List<ContentValues> channels = rows(TvContract.Channels.CONTENT_URI);
        List<String> video = programs(channels.get(0));
        // The service instance from the first run is kept so that a later run can be told apart by
        // identity.
        JobService firstSync = app.jobsRun.get(SYNC_CHANNEL_JOB);

        // the system asks the app to set up its channels again
        Context context = RuntimeEnvironment.getApplication();
        // setPackage limits the broadcast to the app's own receiver; the 5 s run gives the new
        // sync time to finish.
        context.sendBroadcast(new Intent(TvContract.ACTION_INITIALIZE_PROGRAMS).setPackage(context.getPackageName()));
        app.run(5000);
        // A different instance proves the job ran again. The same channel count means no duplicate
        // channels, and equal titles under the same _id mean the programs were replaced rather
        // than added to.
        assertNotSame(firstSync, app.jobsRun.get(SYNC_CHANNEL_JOB));
        assertEquals(channels.size(), rows(TvContract.Channels.CONTENT_URI).size());
        assertEquals(video, programs(channels.get(0)));

        // a TV show's program opens the show's page
        app.home();
        assertTrue(app.click("Tales"));
        app.run(2000);
        // Both conditions are awaited because the detail page fills in the show's title after it
        // loads.
        app.runUntil(() -> app.showing instanceof VideoDetailViewActivity && app.texts().contains("Tales"), 10000);
        assertEquals(VideoDetailViewActivity.class.getName(), app.showing.getClass().getName());
        assertTrue(app.texts().contains("Tales"));
    }

    @Test
    public void aSyncThatFindsNoSessionDropsTheSidChecksAndKeepsItsOwnSchedule() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        app.run(65000);
        List<ContentValues> channels = rows(TvContract.Channels.CONTENT_URI);
        // 1000 plus the channel's _id is that channel's program sync job; its first service
        // instance is kept to spot the next run.
        JobService firstSync = app.jobsRun.get(1000 + channels.get(0).getAsInteger("_id"));
        // the user logs out, and the NAS is gone when the programs' sync comes round again, 4 hours later
        while (app.dialog() == null) app.back();
        ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(1000);
        mNas.stop();
        // The NAS is stopped first; idling the main looper for 4 hours moves the clock on so the
        // periodic program sync becomes due and runs with no session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(4));
        assertTrue(app.runUntil(() -> app.jobsRun.get(1000 + channels.get(0).getAsInteger("_id")) != firstSync, 10000));
        app.run(3000);
        List<Integer> pending = new ArrayList<>();
        // pending holds the ids still scheduled after that run: every 1000 + _id job must remain
        // and every 2000 + _id verify job must be gone. The list is printed if either check fails.
        for (JobInfo job : jobs()) pending.add(job.getId());
        for (ContentValues channel : channels) {
            assertTrue(pending.toString(), pending.contains(1000 + channel.getAsInteger("_id")));
            assertFalse(pending.toString(), pending.contains(2000 + channel.getAsInteger("_id")));
        }
    }

    @Test
    public void withoutSavedServersTheChannelJobMakesNoChannelsAndAsksToRunAgain() throws Exception {
        // A fresh launch with no saved server; the channel job has already run within these 3 s.
        AppDriver app = AppDriver.launch().run(3000);
        // the empty NAS list schedules it at once (it ran within the 3 s); it asks to run again later
        assertTrue(shadowOf(app.jobsRun.get(SYNC_CHANNEL_JOB)).getIsRescheduleNeeded());
        assertTrue(rows(TvContract.Channels.CONTENT_URI).isEmpty());
    }

    private static List<JobInfo> jobs() {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.getAllPendingJobs();
    }

    /**
     * Scans the pending jobs and fails with the id named when it is not scheduled.
     */
    private static JobInfo job(int id) {
        for (JobInfo job : jobs()) {
            if (job.getId() == id) return job;
        }
        throw new AssertionError("no job " + id);
    }

    /** The titles of the channel's programs, in order. */
    private static List<String> programs(ContentValues channel) {
        return column(rows(TvContract.buildPreviewProgramsUriForChannel(channel.getAsLong("_id"))), TvContract.PreviewPrograms.COLUMN_TITLE);
    }

    private static List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
        // A null projection copies every column, and the cursor is closed when the block ends; an
        // empty table gives an empty list.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, row);
                rows.add(row);
            }
        }
        return rows;
    }

    private static List<String> column(List<ContentValues> rows, String column) {
        List<String> values = new ArrayList<>();
        // A row without the column adds null, so the list always has one entry per row.
        for (ContentValues row : rows) values.add(row.getAsString(column));
        return values;
    }
}
