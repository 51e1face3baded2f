package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Splash.SplashActivity;
import com.zendavel.qmediatv.channel.AppLinkActivity;
import com.zendavel.qmediatv.channel.SyncProgramsJobService;
import com.zendavel.qmediatv.channel.TvUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * J15: Android TV home-screen channels. After login the app schedules the channel job; the test runs the
 * scheduled jobs the way the job scheduler does, against a stand-in TvProvider, then opens a program's link.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J15ChannelsTest {

    private static final int SYNC_CHANNEL_JOB = TvUtil.CHANNEL_JOB_ID;

    private NasFixture mNas;
    private final List<ByteArrayOutputStream> mLogos = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        mNas = NasFixture.start();
        // A fresh process: the app keeps the saved server list in a singleton.
        QmediaShareResource.getSingletonObject().releaseServerController();
        Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
        // Channel logos: Robolectric cannot hand out the provider's file descriptors on this JVM,
        // so the logos of the three channels go to streams the test keeps.
        for (long id = 1; id <= 3; id++) {
            ByteArrayOutputStream logo = new ByteArrayOutputStream();
            mLogos.add(logo);
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(TvContract.buildChannelLogoUri(id), () -> logo);
        }
    }

    @After
    public void tearDown() {
        mNas.stop();
    }

    @Test
    public void loginSchedulesChannelsWhoseProgramsOpenTheContent() throws Exception {
        AppDriver app = login();
        // scheduled after login, a minute later
        assertEquals(60000, job(SYNC_CHANNEL_JOB).getMinLatencyMillis());
        runJob(app, job(SYNC_CHANNEL_JOB));

        Context context = RuntimeEnvironment.getApplication();
        List<ContentValues> channels = rows(TvContract.Channels.CONTENT_URI);
        assertEquals(Arrays.asList(context.getString(R.string.recommendatory_video), context.getString(R.string.recommendatory_photo),
                context.getString(R.string.recommendatory_music)), column(channels, TvContract.Channels.COLUMN_DISPLAY_NAME));
        for (int i = 0; i < channels.size(); i++) {
            assertEquals(SplashActivity.class.getName(), Intent.parseUri(channels.get(i).getAsString(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI),
                    Intent.URI_INTENT_SCHEME).getComponent().getClassName());
            assertTrue(mLogos.get(i).size() > 0);
        }
        runProgramJobs(app);

        // video: the movies, the TV shows, then the other videos (episodes left out); photo: none;
        // music: random 100, frequently played, then the albums
        List<String> movies = new ArrayList<>();
        List<String> shows = new ArrayList<>();
        List<String> others = new ArrayList<>();
        for (String line : Files.readAllLines(new File(mNas.media, "videostation.txt").toPath())) {
            String title = line.substring(line.indexOf("title=") + 6).split(" \\|")[0];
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
        assertEquals(video, programs(channels.get(0)));
        assertTrue(programs(channels.get(1)).isEmpty());
        List<String> music = programs(channels.get(2));
        assertEquals(Arrays.asList(context.getString(R.string.tv_random_music_100), context.getString(R.string.tv_frequently_play_music)), music.subList(0, 2));
        assertEquals(new TreeSet<>(Arrays.asList("After Dark", "Daylight")), new TreeSet<>(music.subList(2, music.size())));

        // a verify job per channel keeps the sessions alive, against the NAS
        for (ContentValues channel : channels) {
            assertTrue(job(2000 + channel.getAsInteger("_id")).getExtras().getString(TvUtil.EXTRA_VERIFY_SYSTEM_SID_URL)
                    .startsWith("http://127.0.0.1:" + mNas.nas.getHttpPort() + "/cgi-bin/authLogin.cgi?sid="));
        }

        // the home screen opens an album's program: its songs play from the first track
        app.show(Intent.parseUri(program("Daylight"), Intent.URI_INTENT_SCHEME));
        app.run(2000);
        assertEquals(AppLinkActivity.class.getName(), app.started.get(app.started.size() - 2));
        assertEquals(MusicPlayerActivity.class.getName(), app.showing.getClass().getName());
        assertEquals("Morning", app.texts().get(0));
    }

    @Test
    public void syncingAgainKeepsTheChannelsAndReplacesTheirPrograms() throws Exception {
        AppDriver app = login();
        runJob(app, job(SYNC_CHANNEL_JOB));
        runProgramJobs(app);
        List<ContentValues> channels = rows(TvContract.Channels.CONTENT_URI);
        List<String> video = programs(channels.get(0));

        runJob(app, job(SYNC_CHANNEL_JOB));
        runProgramJobs(app);
        assertEquals(channels.size(), rows(TvContract.Channels.CONTENT_URI).size());
        assertEquals(video, programs(channels.get(0)));

        // a TV show's program opens the show's page
        app.show(Intent.parseUri(program("Tales"), Intent.URI_INTENT_SCHEME));
        app.run(2000);
        assertEquals(VideoDetailViewActivity.class.getName(), app.showing.getClass().getName());
        assertTrue(app.texts().contains("Tales"));
    }

    @Test
    public void withoutSavedServersTheChannelJobMakesNoChannelsAndAsksToRunAgain() throws Exception {
        NasFixture.firstRunDone();
        AppDriver app = AppDriver.launch().run(3000);
        // the empty NAS list schedules it at once
        JobInfo job = job(SYNC_CHANNEL_JOB);
        assertEquals(0, job.getMinLatencyMillis());
        JobService service = runJob(app, job);
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
        assertTrue(rows(TvContract.Channels.CONTENT_URI).isEmpty());
    }

    /** Logs in to the stand-in the way the NAS list does: a saved server, its card clicked. */
    private AppDriver login() {
        NasFixture.firstRunDone();
        mNas.saveServer("Home NAS", "admin", "admin");
        AppDriver app = AppDriver.launch().run(3000);
        app.click("Home NAS");
        return app.run(3000);
    }

    private static List<JobInfo> jobs() {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return scheduler.getAllPendingJobs();
    }

    private static JobInfo job(int id) {
        for (JobInfo job : jobs()) {
            if (job.getId() == id) return job;
        }
        throw new AssertionError("no job " + id);
    }

    private static void runProgramJobs(AppDriver app) throws Exception {
        for (JobInfo job : jobs()) {
            if (job.getService().getClassName().equals(SyncProgramsJobService.class.getName())) runJob(app, job);
        }
    }

    /** Runs a pending job the way the job scheduler does: the service created, onStartJob with the job's extras, until it finishes. */
    private static JobService runJob(AppDriver app, JobInfo job) throws Exception {
        JobService service = (JobService) Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
        JobParameters params = JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class, Bundle.class,
                ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class, String[].class, Network.class)
                .newInstance(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null);
        boolean async = service.onStartJob(params);
        for (int i = 0; async && i < 100 && !shadowOf(service).getIsJobFinished(); i++) app.run(100);
        assertTrue(!async || shadowOf(service).getIsJobFinished());
        return service;
    }

    /** The app link of the program with this title. */
    private static String program(String title) {
        for (ContentValues program : rows(TvContract.PreviewPrograms.CONTENT_URI)) {
            if (title.equals(program.getAsString(TvContract.PreviewPrograms.COLUMN_TITLE))) {
                return program.getAsString(TvContract.PreviewPrograms.COLUMN_INTENT_URI);
            }
        }
        throw new AssertionError("no program " + title);
    }

    /** The titles of the channel's programs, in order. */
    private static List<String> programs(ContentValues channel) {
        return column(rows(TvContract.buildPreviewProgramsUriForChannel(channel.getAsLong("_id"))), TvContract.PreviewPrograms.COLUMN_TITLE);
    }

    private static List<ContentValues> rows(Uri uri) {
        List<ContentValues> rows = new ArrayList<>();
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
        for (ContentValues row : rows) values.add(row.getAsString(column));
        return values;
    }

    /**
     * Stands in for Android TV's TvProvider (which Robolectric lacks), registered for TvContract's
     * authority: channels and preview programs kept in memory.
     */
    public static class TvProviderStandIn extends ContentProvider {
        private final List<ContentValues> mChannels = new ArrayList<>();
        private final List<ContentValues> mPrograms = new ArrayList<>();
        private long mNextChannelId = 1;
        private long mNextProgramId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        private List<ContentValues> table(Uri uri) {
            return uri.getPathSegments().get(0).equals("channel") ? mChannels : mPrograms;
        }

        /** The rows the uri names: a table, a row by id, or a channel's programs. */
        private List<ContentValues> rows(Uri uri) {
            List<ContentValues> rows = new ArrayList<>();
            String channel = uri.getQueryParameter("channel");
            for (ContentValues row : table(uri)) {
                if (uri.getPathSegments().size() > 1 && row.getAsLong("_id") != Long.parseLong(uri.getPathSegments().get(1))) continue;
                if (channel != null && !channel.equals(row.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID))) continue;
                rows.add(row);
            }
            return rows;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            List<ContentValues> rows = rows(uri);
            Set<String> columns = new LinkedHashSet<>();
            if (projection != null) {
                for (String column : projection) columns.add(column);
            } else {
                for (ContentValues row : rows) columns.addAll(row.keySet());
            }
            MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
            for (ContentValues row : rows) {
                List<Object> values = new ArrayList<>();
                for (String column : columns) values.add(row.get(column));
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            row.put("_id", table(uri) == mChannels ? mNextChannelId++ : mNextProgramId++);
            table(uri).add(row);
            return ContentUris.withAppendedId(uri, row.getAsLong("_id"));
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            List<ContentValues> rows = rows(uri);
            for (ContentValues row : rows) row.putAll(values);
            return rows.size();
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
            List<ContentValues> rows = rows(uri);
            table(uri).removeAll(rows);
            return rows.size();
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
