/*
 * Runs the app under Robolectric as Android's system and a TV remote would, so that tests can step
 * through screens, keys, jobs and the home screen. launchApp sets up the services, the TV
 * provider, touch mode, frame timing and media opening before the first activity is created. After
 * that, every action ends in run(), which advances the main looper in 50 ms steps. Between steps
 * it starts the activities the app asked for, ends the finished ones and runs the jobs that are
 * due. The activity stack, showing and mAtHome are shared by all of these, and every input or read
 * goes to the dialog on top, else to showing, else to the home screen's rows.
 */
package com.zendavel.qmediatv;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.tv.TvContract;
import android.net.Network;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.PersistableBundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lanmetro.qdk.qtsudp.udpsearch.QtsUdpSearchController;
import com.zendavel.tvstandin.TvProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.videolan.libvlc.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the host's part of running the app under Robolectric, the way Android does it: resolves the launcher
 * activity from the manifest and starts it in a fresh task, keeps the stack of activities (a covered one is
 * paused, and stopped unless the one on top is translucent; a finished one is ended, its result handed to the one
 * that started it for one, and the one below shown again), runs the main looper (its frames following the clock)
 * and lets the app's background threads run meanwhile, runs the jobs the app schedules when they are due, sends the
 * remote's keys to the window, opens the media of Android's MediaPlayer, holds Android TV's channel provider and
 * home screen, and reads what is shown (the screen, its dialog and the last toast).
 * The shadows below correct host behaviour that Robolectric gets wrong; robolectric.properties registers them.
 */
public class AppDriver {

    /** The activity on top of the stack: the screen shown. */
    public Activity showing;
    /** The activities started so far, by class name, in order. */
    public final List<String> started = new ArrayList<>();
    /** Intents that leave the app: printed; one to the home screen is followed, one to another app is not. */
    public final List<Intent> left = new ArrayList<>();
    /** Android TV's channel provider that the system holds. */
    public TvProviderStandIn tvProvider;
    /** The last run of each job, by job id. */
    public final Map<Integer, JobService> jobsRun = new HashMap<>();

    /**
     * Ordered bottom first and top last, and top() reads the last entry. start appends to it,
     * while a clear-top start and endFinished remove from it, and each of those updates showing to
     * match the new top.
     */
    private final List<Screen> mStack = new ArrayList<>();
    /**
     * Keyed by object identity, so a JobInfo scheduled anew counts as a new job with a fresh due
     * time, even when it keeps the same id.
     */
    private final Map<JobInfo, Long> mJobsDue = new IdentityHashMap<>();
    /**
     * Holds the jobs whose onStartJob returned true, until their shadow reports them finished;
     * while a job is here it is not started again.
     */
    private final Map<JobInfo, JobService> mJobsRunning = new IdentityHashMap<>();
    private boolean mAtHome;
    /**
     * Numbers the saved pictures in the order print makes them, so the file names sort that way.
     */
    private int mScreenCount;

    /** An activity of the stack: its controller, the intent it was started with, who started it for a result. */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        /**
         * Non-null only for a screen started for a result (a request code of 0 or more), and it is
         * the screen that was on top when it started.
         */
        final Screen caller;
        /**
         * Set once the controller has been stopped and cleared when it is restarted, so pause and
         * stop are never sent twice to the same screen.
         */
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** Back on Android first pops the activity's fragment back stack; Robolectric's activity only finishes. */
    @Implements(Activity.class)
    public static class ShadowBackStackActivity extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            FragmentManager fragments = realActivity.getFragmentManager();
            // Once the fragment state is saved, as after a stop, the back stack is not popped; a
            // successful pop consumes the key, and anything else falls through to the activity's
            // own back handling.
            if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) return;
            super.onBackPressed();
        }
    }

    /** Android's AudioManager takes "key=value" without the closing ';' that Robolectric's asks for. */
    @Implements(AudioManager.class)
    public static class ShadowAndroidAudioManager extends ShadowAudioManager {
        @Implementation
        @Override
        protected void setParameters(String keyValuePairs) {
            // For example, "a=1" is passed on as "a=1;", while "a=1;" passes unchanged.
            super.setParameters(keyValuePairs.endsWith(";") ? keyValuePairs : keyValuePairs + ";");
        }
    }

    /**
     * Android's own ViewAnimator code keeps and shows the child (wrapping the index around, removeViewAt reading it);
     * Robolectric's keeps an index of its own that Android's code does not read.
     */
    @Implements(ViewAnimator.class)
    public static class ShadowAndroidViewAnimator extends ShadowViewGroup {
    }

    /**
     * A TV's window is never in touch mode, so it leaves none: here a new window is put in it and taken out of it in
     * its first traversal, before its layout, and given the focus then (a dialog's button bar); on a TV the first
     * focus is given after the first layout.
     */
    @Implements(className = "android.view.ViewRootImpl", isInAndroidSdk = false)
    public static class ShadowTvViewRootImpl extends ShadowViewRootImpl {
        @Implementation
        protected boolean leaveTouchMode() {
            // The real method is never called, so no focus is assigned from here; focus is left to
            // the window's own first-layout step.
            return false;
        }
    }

    /**
     * Android TV's framework config: no view is in touch mode, attached or not. A view not yet attached (one a screen
     * gives the focus as it is created) reads this default, which is "in touch mode" in Robolectric's framework.
     */
    @Implements(Resources.class)
    public static class ShadowTvResources extends ShadowResources {
        @RealObject
        private Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // Every other id goes through the @Direct reflector to the real Resources method,
            // because calling getBoolean on resources again would come back into this shadow.
            if (id == com.android.internal.R.bool.config_defaultInTouchMode) return false;
            return reflector(TvResourcesReflector.class, resources).getBoolean(id);
        }

        @ForType(Resources.class)
        interface TvResourcesReflector {
            @Direct
            boolean getBoolean(int id);
        }
    }

    /** Android TV, as the system, makes a channel browsable when the app asks: the home screen lists it. */
    @Implements(TvContract.class)
    public static class ShadowTvSystem {
        @Implementation
        protected static void requestChannelBrowsable(Context context, long channelId) {
            ContentValues browsable = new ContentValues();
            browsable.put(TvContract.Channels.COLUMN_BROWSABLE, 1);
            // Goes through the app's content resolver, so the provider registered at launch stores
            // the value; homeRows later keeps only channels whose browsable column reads "1".
            context.getContentResolver().update(TvContract.buildChannelUri(channelId), browsable, null, null);
        }
    }

    /**
     * Android's MediaPlayer opens its media when it prepares: an address that can't be opened fails there (prepare()
     * throws, prepareAsync() reports the error); one that opens plays, its length read as libVLC's stand-in reads it.
     */
    @Implements(MediaPlayer.class)
    public static class ShadowHostMediaPlayer extends ShadowMediaPlayer {
        /** The media of an address that can't be opened. */
        static final class CannotOpen extends MediaInfo {
        }

        /** What the host finds at the data source: its media, with its length when it is known. */
        static MediaInfo open(DataSource source) {
            try {
                // Reads the address from the private field of Robolectric's DataSource, which
                // holds the string the app passed to setDataSource.
                Field path = DataSource.class.getDeclaredField("dataSource");
                path.setAccessible(true);
                String address = (String) path.get(source);
                Media media = new Media(null, Uri.parse(address));
                boolean opens = media.parse();
                System.out.println("-> Android's MediaPlayer opens " + address + (opens ? "" : ": it cannot be opened"));
                if (!opens) return new CannotOpen();
                long length = media.getDuration();
                // an unknown length (-1, as Android gives it) reaches no end
                MediaInfo info = new MediaInfo(length > 0 ? (int) length : Integer.MAX_VALUE, 0);
                if (length <= 0) info.duration = -1;
                return info;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Implementation
        @Override
        protected void prepare() {
            // The check comes before super.prepare(), so the player never reaches the prepared
            // state, and the app gets the IOException that prepare() declares.
            if (getMediaInfo() instanceof CannotOpen) throw AppDriver.<RuntimeException>unchecked(new IOException("Prepare failed.: status=0x1"));
            super.prepare();
        }

        @Implementation
        @Override
        protected void prepareAsync() {
            super.prepareAsync();
            if (getMediaInfo() instanceof CannotOpen) {
                // super.prepareAsync() runs first, then the error is posted to the player's
                // handler, so the error listener runs on a later looper turn, after prepareAsync
                // has returned.
                getHandler().post(() -> invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
            }
        }
    }

    /**
     * Relies on erasure: the cast to T is never checked, so the checked exception leaves as it is
     * while the caller's compiler sees a RuntimeException, which is why callers can write throw
     * unchecked(...).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T unchecked(Throwable checked) throws T {
        throw (T) checked;
    }

    /** Starts the launcher activity the manifest names. */
    public static AppDriver launch() {
        return new AppDriver().launchApp();
    }

    public AppDriver launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        // Reports a single running task that holds one activity to any app code that asks the
        // ActivityManager for its tasks.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Both the services and the provider are registered before show creates the launcher
        // activity, so its onCreate can already bind and query.
        bindableServices(app);
        tvProvider = tvProvider(app);
        // a TV is never in touch mode: each window gives the focus to its first focusable view after its first layout
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        // frames follow the clock, as on Android: a frame posted moves it no further than a step does
        ShadowChoreographer.setPaused(true);
        // Every setDataSource from now on is resolved through open, so each address is parsed by
        // libVLC's Media.
        ShadowMediaPlayer.setMediaInfoProvider(ShadowHostMediaPlayer::open);
        // the LAN search goes to this machine (where the NAS stand-in answers), unless a test pointed it elsewhere
        SharedPreferences search = app.getSharedPreferences(QtsUdpSearchController.PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Written only when the key is missing, and with commit (synchronous), so the value is in
        // place before the first activity reads it.
        if (!search.contains(QtsUdpSearchController.PREFERENCE_HOST)) {
            search.edit().putString(QtsUdpSearchController.PREFERENCE_HOST, "127.0.0.1").commit();
        }
        return show(launch);
    }

    /** Makes each service of the manifest that is not a job service answer bindService with its binder. */
    private static void bindableServices(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo serviceInfo : info.services) {
                // A service that declares a permission, as a job service declares its bind
                // permission, is skipped here; runJobs builds those services itself when their
                // jobs run.
                if (serviceInfo.permission != null) continue;
                ComponentName name = new ComponentName(app, serviceInfo.name);
                Service service = Robolectric.buildService(Class.forName(serviceInfo.name).asSubclass(Service.class)).create().get();
                // Each service is built and created once here, and every later bindService for
                // that component gets this same binder.
                shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The TV provider of the system: the one registered already, else the stand-in, registered now. */
    private static TvProviderStandIn tvProvider(Application app) {
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(TvContract.AUTHORITY);
        // A null client means no provider holds the authority yet; a second launch within the same
        // test finds the first provider and reuses it, rows included.
        if (client == null) return Robolectric.setupContentProvider(TvProviderStandIn.class, TvContract.AUTHORITY);
        TvProviderStandIn provider = (TvProviderStandIn) client.getLocalContentProvider();
        client.close();
        return provider;
    }

    /** The activities of the stack, the one shown last. */
    public List<Activity> stack() {
        List<Activity> activities = new ArrayList<>();
        for (Screen screen : mStack) activities.add(screen.activity());
        return activities;
    }

    private Screen top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1);
    }

    /** Starts the activity the intent names on top of the stack, as a new task (the home screen or the system does). */
    public AppDriver show(Intent intent) {
        start(intent, -1);
        return run(100);
    }

    /** Starts an activity as Android does: a copy of the intent, the one shown paused, then stopped once covered. */
    private void start(Intent intent, int requestCode) {
        Class<? extends Activity> cls;
        try {
            // The intent must name a component, because a null one fails right here; followStarted
            // resolves implicit intents before it calls start.
            cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Runs before the stack changes, so an override still sees the screen being replaced as
        // showing; it runs even if the new activity then finishes in onCreate.
        onLeave();
        started.add(cls.getName());
        Screen below = top();
        // Ends the lowest screen of the same class and everything above it, top first. For
        // example, starting B with clear-top on [A, B, C] ends C and then B, and a new B goes on
        // top of A.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = 0; i < mStack.size(); i++) {
                if (mStack.get(i).activity().getClass() != cls) continue;
                while (mStack.size() > i) end(mStack.remove(mStack.size() - 1));
                below = top();
                break;
            }
        }
        // A screen that is already stopped, as after going home, is not paused again.
        if (below != null && !below.stopped) below.controller.pause();
        // The activity gets a parcelled copy of the intent, while the screen keeps the original,
        // which is the request intent later handed back with the result.
        Screen screen = new Screen(Robolectric.buildActivity(cls, copy(intent)), intent, requestCode >= 0 ? below : null);
        mAtHome = false;
        screen.controller.create();
        // The activity never joins the stack and showing stays as it was; the screen below had
        // been paused at the start, so it is resumed again.
        if (screen.activity().isFinishing()) {
            // an activity that finishes in onCreate is destroyed right away
            screen.controller.destroy();
            if (below != null && !below.stopped) below.controller.resume();
            return;
        }
        // Takes the new activity all the way to resumed, visible and top-resumed before it becomes
        // the top of the stack.
        screen.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        mStack.add(screen);
        showing = screen.activity();
        // a screen no longer seen is stopped; one seen through a translucent one on top stays paused
        boolean covered = !translucent(screen);
        for (int i = mStack.size() - 2; i >= 0; i--) {
            Screen under = mStack.get(i);
            if (covered && !under.stopped) {
                under.controller.stop();
                under.stopped = true;
            }
            covered |= !translucent(under);
        }
    }

    /** Whether the screen's theme lets the one below show through. */
    private static boolean translucent(Screen screen) {
        TypedArray theme = screen.activity().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            // Gives false when the theme does not set the attribute, and the finally returns the
            // TypedArray even if the read throws.
            return theme.getBoolean(0, false);
        } finally {
            theme.recycle();
        }
    }

    /** Ends a finished activity: paused, the looper run, stopped and destroyed. */
    private void end(Screen screen) {
        if (!screen.stopped) {
            screen.controller.pause();
            // Lets the work posted by onPause run before stop; idle neither follows started
            // activities nor ends others, so ending one screen never re-enters start or
            // endFinished.
            idle(300);
            screen.controller.stop();
        }
        screen.controller.destroy();
    }

    /** Ends the finished activities; when it was the one shown, the one below shows again, with its result. */
    private void endFinished() {
        // Goes top down by index, so removing an entry never shifts the ones still to be checked.
        // When a finished top is removed, the screen below is resumed at once and only then
        // checked, so a finishing screen just under it is resumed and then ended within the same
        // call.
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Screen screen = mStack.get(i);
            if (!screen.activity().isFinishing()) continue;
            boolean wasShown = i == mStack.size() - 1 && !mAtHome;
            if (wasShown) onLeave();
            mStack.remove(i);
            end(screen);
            ShadowActivity finished = shadowOf(screen.activity());
            // The result goes only to a caller still on the stack, and it arrives before the
            // caller is resumed below. When the activity finished without setResult, the copied
            // intent is null.
            if (screen.caller != null && mStack.contains(screen.caller)) {
                shadowOf(screen.caller.activity()).receiveResult(screen.intent, finished.getResultCode(), copy(finished.getResultIntent()));
            }
            Screen below = top();
            showing = below == null ? null : below.activity();
            // with no activity left, the home screen shows
            mAtHome |= below == null;
            if (wasShown && below != null) {
                if (below.stopped) below.controller.restart();
                below.controller.resume().topActivityResumed(true);
                below.stopped = false;
            }
        }
    }

    /** An intent's copy through a parcel, as it crosses to the system and back. */
    private static Intent copy(Intent intent) {
        // A null intent, such as a missing result intent, stays null.
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            // Extras are unparcelled later, when first read, and this class loader lets them find
            // the app's own Parcelable classes.
            copy.setExtrasClassLoader(AppDriver.class.getClassLoader());
            return copy;
        } finally {
            parcel.recycle();
        }
    }

    /** Runs the looper for this time without following started activities. */
    private static void idle(long millis) {
        // The time is taken in 50 ms steps, each with a 10 ms real sleep, and rounded up: 300
        // gives 6 steps, and 120 gives 3 steps, or 150 ms.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that Thread.sleep cleared, so the caller can still see
            // it.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs for the given time (looper clock and real time for background work): follows started activities,
     * ends finished ones and runs the jobs that are due.
     */
    public AppDriver run(long millis) {
        // In each step the looper runs first, so the app's posted startActivity, finish and
        // scheduling calls have already happened when they are followed. For example, run(500) is
        // 10 steps: 500 ms of looper time and at least 100 ms of real time.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
            followStarted();
            endFinished();
            runJobs();
        }
        return this;
    }

    /** Runs until the condition holds, for this real time at the most (the app's background work takes real time). */
    public boolean runUntil(BooleanSupplier condition, long millis) {
        // The condition is checked before each 250 ms round and once more at the end, so the
        // result reflects the last state even after the time is up.
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) run(250);
        return condition.getAsBoolean();
    }

    /** Starts the activities the app asked for, in order; prints those that leave the app, and follows one to the home screen. */
    private void followStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // Only the top screen's requests for a result are collected, and they are matched below by
        // object identity; any other intent starts with -1 and so records no caller.
        Map<Intent, Integer> requestCodes = new IdentityHashMap<>();
        if (top() != null) {
            ShadowActivity shadow = shadowOf(top().activity());
            for (ShadowActivity.IntentForResult next; (next = shadow.getNextStartedActivityForResult()) != null; ) {
                requestCodes.put(next.intent, next.requestCode);
            }
        }
        List<Intent> intents = new ArrayList<>();
        // Inserting each intent at the front reverses the order in which the queue hands them out.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) intents.add(0, next);
        for (Intent intent : intents) {
            ComponentName component = intent.getComponent();
            if (component == null) {
                // An implicit intent gets a component only when it resolves to an activity of this
                // app; otherwise it counts as leaving.
                ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
                if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                    component = new ComponentName(app.getPackageName(), info.activityInfo.name);
                }
            }
            if (component == null || !component.getPackageName().equals(app.getPackageName())) {
                left.add(intent);
                System.out.println("-> leaves the app: " + intent);
                // the home screen comes forward, as the home step brings it
                if (intent.hasCategory(Intent.CATEGORY_HOME)) toHome();
                continue;
            }
            Integer requestCode = requestCodes.get(intent);
            // The app's intent is copied before setComponent, so the object the app passed is left
            // unchanged.
            start(new Intent(intent).setComponent(component), requestCode == null ? -1 : requestCode);
        }
    }

    /** Runs each pending job once its delay has passed, the way the job scheduler does, until it finishes. */
    private void runJobs() {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        long now = SystemClock.uptimeMillis();
        // Iterates over a copy, because finished entries are removed while looping; finished jobs
        // are handled before new ones are started.
        for (Map.Entry<JobInfo, JobService> running : new ArrayList<>(mJobsRunning.entrySet())) {
            if (!shadowOf(running.getValue()).getIsJobFinished()) continue;
            mJobsRunning.remove(running.getKey());
            jobFinished(scheduler, running.getKey(), running.getValue(), shadowOf(running.getValue()).getIsRescheduleNeeded(), now);
        }
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // a periodic job first runs at once, then once each interval
            if (!mJobsDue.containsKey(job)) mJobsDue.put(job, now + (job.isPeriodic() ? 0 : job.getMinLatencyMillis()));
            if (mJobsRunning.containsKey(job) || now < mJobsDue.get(job)) continue;
            try {
                // Each run builds and creates a new service instance.
                JobService service = (JobService) Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(Service.class)).create().get();
                // Builds JobParameters through a constructor that is not public, found by this
                // exact parameter list; only the id, the extras and the transient extras are
                // filled in. A platform whose constructor differs throws NoSuchMethodException,
                // which is reported as an IllegalStateException.
                JobParameters params = JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class, Bundle.class,
                        ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class, String[].class, Network.class)
                        .newInstance(null, null, job.getId(), job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null);
                // A true result means the work goes on, and a later step checks whether the
                // service called jobFinished; false finishes the job at once, with no
                // rescheduling.
                if (service.onStartJob(params)) {
                    mJobsRunning.put(job, service);
                } else {
                    jobFinished(scheduler, job, service, false, now);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A periodic job, or one that asks to run again, is due again later; any other leaves the scheduler. */
    private void jobFinished(JobScheduler scheduler, JobInfo job, JobService service, boolean reschedule, long now) {
        // Keeps the last service that ran each job, so a test can inspect it.
        jobsRun.put(job.getId(), service);
        if (job.isPeriodic() || reschedule) {
            // A periodic job waits its interval, and a rescheduled one waits its initial backoff,
            // which never grows here. For example, an interval of 900000 finished at 10000 is due
            // at 910000.
            mJobsDue.put(job, now + (job.isPeriodic() ? job.getIntervalMillis() : job.getInitialBackoffMillis()));
        } else if (scheduler.getPendingJob(job.getId()) == job) {
            scheduler.cancel(job.getId());
        }
    }

    /** Called before another screen replaces the one shown. */
    protected void onLeave() {
    }

    /** The dialog shown on top of the screen shown, or null: the dialogs of the screens below it do not show. */
    public Dialog dialog() {
        List<Dialog> shown = dialogs();
        return shown.isEmpty() ? null : shown.get(shown.size() - 1);
    }

    /** The dialogs shown over the screen shown, the one on top last. */
    private List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        // At home, no dialog of the app shows.
        if (mAtHome) return shown;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) owner = ((ContextWrapper) owner).getBaseContext();
            if (dialog.isShowing() && (owner == showing || !(owner instanceof Activity))) shown.add(dialog);
        }
        return shown;
    }

    /**
     * Clicks the first shown view with this text (or its clickable parent), in the dialog on top while one shows
     * (it is modal); an empty field is found by its hint. On the home screen it opens the program (or channel) with
     * this title. False when none shows it.
     */
    public boolean click(String text) {
        if (mAtHome) return openFromHome(text);
        View view = find(window(), text);
        if (view == null) return false;
        // a field takes the focus itself
        if (!view.onCheckIsTextEditor() || !view.isFocusable()) {
            while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        }
        // The focus moves first, as the remote's selection does before the centre key, and
        // run(500) then lets the click's effects settle.
        view.requestFocus();
        view.performClick();
        run(500);
        return true;
    }

    /** The window on top: the dialog's, else the screen's. */
    private View window() {
        Dialog dialog = dialog();
        return dialog != null ? dialog.getWindow().getDecorView() : showing.getWindow().getDecorView();
    }

    /**
     * Sends a key of the remote to the window on top: down, then up. No window is in touch mode (see launchApp); a
     * window with no focus gives it to its first focusable view. An arrow that no view takes moves the focus, as the
     * window's root does.
     */
    public AppDriver key(int keyCode) {
        // on the home screen the launcher's window, which is none of the app's, takes the key: Back stays there
        View window = mAtHome ? new View(RuntimeEnvironment.getApplication()) : window();
        // With nothing focused in the window, the default or first focusable view takes the focus
        // before the key arrives.
        if (focused(window) == null) window.restoreDefaultFocus();
        long now = SystemClock.uptimeMillis();
        boolean handled = window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        int direction = keyCode == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : keyCode == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                : keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT : keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
        View focused = focused(window);
        // Moves the focus only when the down event went unhandled and the key is an arrow. For
        // example, a DPAD_DOWN that no view consumes moves the focus to the view found below, and
        // the up event then goes to that new view.
        if (!handled && direction != 0 && focused != null) {
            View next = focused.focusSearch(direction);
            if (next != null && next != focused) next.requestFocus(direction);
        }
        handled |= window.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        // Covers the media keys, such as play/pause, that neither event handled; they are
        // broadcast to the app as a down and an up, and the run that follows delivers them.
        if (!handled && KeyEvent.isMediaSessionKey(keyCode)) {
            // a media key the window leaves goes to the app's media button receiver
            Application app = RuntimeEnvironment.getApplication();
            for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(app.getPackageName())
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(now, now, action, keyCode, 0)));
            }
        }
        return run(500);
    }

    /** The remote's Back key. */
    public AppDriver back() {
        return key(KeyEvent.KEYCODE_BACK);
    }

    /** Types into the focused field (a view that takes text) of the window on top; false when no field has the focus. */
    public boolean type(String text) {
        View focus = mAtHome ? null : focused(window());
        if (focus == null || !focus.onCheckIsTextEditor()) return false;
        ((TextView) focus).setText(text);
        run(200);
        return true;
    }

    private static View focused(View view) {
        // Searches depth-first; isFocused holds only for the view that has the focus itself, not
        // for its parents.
        if (view.isFocused()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = focused(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Goes to Android TV's home screen: the app's screens are paused and stopped. */
    public AppDriver home() {
        toHome();
        return run(200);
    }

    private void toHome() {
        Screen top = top();
        // When the top is already stopped, as when home is called twice, only the flag is set;
        // showing is left as it was.
        if (top != null && !top.stopped) {
            onLeave();
            top.controller.pause();
        }
        // This also stops the screens kept paused under a translucent one.
        for (Screen screen : mStack) {
            if (screen.stopped) continue;
            screen.controller.stop();
            screen.stopped = true;
        }
        mAtHome = true;
    }

    /** The home screen's rows: each browsable channel of the app, then its programs' titles, indented. */
    public List<String> homeTexts() {
        List<String> texts = new ArrayList<>();
        for (Map<String, String> row : homeRows()) {
            String program = row.get(TvContract.PreviewPrograms.COLUMN_TITLE);
            // A row with a title is a program, shown indented. For example, a channel "News" with
            // a program "Evening" gives ["News", "  Evening"].
            texts.add(program != null ? "  " + program : row.get(TvContract.Channels.COLUMN_DISPLAY_NAME));
        }
        return texts;
    }

    /** The rows of the home screen: each browsable channel, then its programs. */
    private static List<Map<String, String>> homeRows() {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> channel : rows(TvContract.Channels.CONTENT_URI)) {
            // rows() reads every column as a string, so the browsable flag is compared as "1", and
            // "_id" is parsed to build the channel's preview-programs URI.
            if (!"1".equals(channel.get(TvContract.Channels.COLUMN_BROWSABLE))) continue;
            rows.add(channel);
            rows.addAll(rows(TvContract.buildPreviewProgramsUriForChannel(Long.parseLong(channel.get("_id")))));
        }
        return rows;
    }

    /** Starts the app link of the program (or channel) with this title, as the launcher does. */
    private boolean openFromHome(String title) {
        for (Map<String, String> row : homeRows()) {
            // A row that has the program's intent column uses it, otherwise the channel's app link
            // is used; the first row in home order whose title or display name matches wins.
            String link = row.containsKey(TvContract.PreviewPrograms.COLUMN_INTENT_URI) ? row.get(TvContract.PreviewPrograms.COLUMN_INTENT_URI)
                    : row.get(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI);
            if (!title.equals(row.get(TvContract.PreviewPrograms.COLUMN_TITLE)) && !title.equals(row.get(TvContract.Channels.COLUMN_DISPLAY_NAME))) continue;
            try {
                // Opened as the launcher does, in a new task; show runs 100 ms, and then 400 ms
                // more follow.
                show(Intent.parseUri(link, Intent.URI_INTENT_SCHEME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (java.net.URISyntaxException e) {
                throw new IllegalStateException(e);
            }
            run(400);
            return true;
        }
        return false;
    }

    private static List<Map<String, String>> rows(Uri uri) {
        List<Map<String, String>> rows = new ArrayList<>();
        // A null projection returns every column, each read with getString. A null cursor yields
        // no rows, and try-with-resources skips close for a null resource.
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) row.put(cursor.getColumnName(i), cursor.getString(i));
                rows.add(row);
            }
        }
        return rows;
    }

    /** The texts of the shown views, in layout order; on the home screen, its rows. */
    public List<String> texts() {
        if (mAtHome) return homeTexts();
        List<String> texts = new ArrayList<>();
        // Only the screen's own window is read here; dialogs have windows of their own, which
        // dialogTexts reads.
        collect(showing.getWindow().getDecorView(), texts);
        return texts;
    }

    /** The texts of the dialog shown on top, none when no dialog shows. */
    public List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        Dialog dialog = dialog();
        if (dialog != null) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Prints the screen shown, its texts, its dialog and the last toast, and saves a picture of it under target/screens. */
    public void print() throws Exception {
        if (mAtHome) {
            System.out.println("screen: home screen");
            for (String text : homeTexts()) System.out.println("  | " + text);
            return;
        }
        View root = showing.getWindow().getDecorView();
        System.out.println("screen: " + showing.getClass().getName() + (showing.isFinishing() ? " (finishing)" : ""));
        for (String text : texts()) System.out.println("  | " + text);
        if (dialog() != null) {
            System.out.println("  dialog:");
            for (String text : dialogTexts()) System.out.println("  | " + text);
        }
        if (ShadowToast.getTextOfLatestToast() != null) System.out.println("  last toast: " + ShadowToast.getTextOfLatestToast());
        // A root that has not been laid out has a size of 0, so no picture is saved.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // as the TV shows it: the screens seen through a translucent one on top, the top one, then its dialogs
            int first = mStack.size() - 1;
            while (first > 0 && translucent(mStack.get(first))) first--;
            for (Screen screen : mStack.subList(first, mStack.size())) screen.activity().getWindow().getDecorView().draw(canvas);
            for (Dialog dialog : dialogs()) {
                WindowManager.LayoutParams window = dialog.getWindow().getAttributes();
                // dimAmount is a float, so the float argb overload is chosen, where 0.6 gives
                // black at 60% opacity over the screens drawn.
                if ((window.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) canvas.drawColor(Color.argb(window.dimAmount, 0, 0, 0));
                // a dialog's window lies where its gravity puts it, as the window manager does
                View decor = dialog.getWindow().getDecorView();
                Rect frame = new Rect();
                // For example, CENTER gravity puts an 800x400 dialog on a 1920x1080 picture at
                // left 560, top 340, before window.x and window.y are added.
                Gravity.apply(window.gravity, decor.getWidth(), decor.getHeight(), new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), window.x, window.y, frame);
                // save and restore keep this translation from moving the dialogs drawn after it.
                canvas.save();
                canvas.translate(frame.left, frame.top);
                decor.draw(canvas);
                canvas.restore();
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            // The first picture gets the prefix "01-"; past 99 the number simply grows to three
            // digits.
            File file = new File(dir, String.format("%02d-%s.png", ++mScreenCount, showing.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + file.getPath() + ")");
        }
    }

    private static void collect(View view, List<String> texts) {
        // a view faded out to nothing shows no text
        if (!view.isShown() || view.getAlpha() == 0) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Blank texts are skipped, and the rest are trimmed with line breaks turned to spaces,
            // so "  Play\nnow " is collected as "Play now".
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** The first shown view with this text, or an empty field with this hint. */
    public static View find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView) {
            TextView field = (TextView) view;
            // Matches the whole text exactly and case-sensitively; the hint is used only while the
            // field is empty, and the first match in depth-first child order is returned.
            if (text.contentEquals(field.getText())) return view;
            if (field.getText().length() == 0 && field.getHint() != null && text.contentEquals(field.getHint())) return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
