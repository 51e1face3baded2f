package com.zendavel.qmediatv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Does the host's part of running the app under Robolectric, the way Android does it: resolves the launcher
 * activity from the manifest and starts it in a fresh task, runs the main looper (and lets the app's
 * background threads run meanwhile), follows each activity that is started, and reads what is shown.
 */
public class AppDriver {

    public Activity showing;
    /** the activities started so far, by class name, in order */
    public final List<String> started = new ArrayList<>();
    private int mScreenCount;

    /** Starts the launcher activity the manifest names. */
    public static AppDriver launch() {
        return new AppDriver().launchApp();
    }

    public AppDriver launchApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 1;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        bindableServices(app);
        return show(launch);
    }

    /** Makes each service of the manifest that is not a job service answer bindService with its binder. */
    private static void bindableServices(Application app) {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo serviceInfo : info.services) {
                if (serviceInfo.permission != null) continue;
                ComponentName name = new ComponentName(app, serviceInfo.name);
                Service service = Robolectric.buildService(Class.forName(serviceInfo.name).asSubclass(Service.class)).create().get();
                shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the given activity as the screen shown. */
    public AppDriver show(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            started.add(cls.getName());
            showing = Robolectric.buildActivity(cls, intent).setup().visible().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        run(100);
        return this;
    }

    /** Runs for the given time (looper clock and real time for background work), following started activities. */
    public AppDriver run(long millis) {
        Application app = RuntimeEnvironment.getApplication();
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next == null && showing != null) next = shadowOf(showing).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                onLeave();
                show(next);
            }
        }
        return this;
    }

    /** Called before another activity replaces the one shown. */
    protected void onLeave() {
    }

    /** Clicks the first shown view with this text (or its clickable parent); false when none shows it. */
    public boolean click(String text) {
        View view = find(showing.getWindow().getDecorView(), text);
        if (view == null) return false;
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.requestFocus();
        view.performClick();
        run(500);
        return true;
    }

    public AppDriver back() {
        showing.onBackPressed();
        return run(500);
    }

    /** The texts of the shown views, in layout order. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        collect(showing.getWindow().getDecorView(), texts);
        return texts;
    }

    /** Prints the screen shown, its texts, and saves a picture of it under target/screens. */
    public void print() throws Exception {
        View root = showing.getWindow().getDecorView();
        System.out.println("screen: " + showing.getClass().getName() + (showing.isFinishing() ? " (finishing)" : ""));
        for (String text : texts()) System.out.println("  | " + text);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++mScreenCount, showing.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  (picture: " + file.getPath() + ")");
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    private static View find(View view, String text) {
        if (!view.isShown()) return null;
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
}
