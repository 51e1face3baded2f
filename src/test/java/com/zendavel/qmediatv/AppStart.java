package com.zendavel.qmediatv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part of starting the app, the way Android does it: resolves the launcher activity from the
 * manifest, starts it, runs the main looper, follows each activity that is started, and prints which screen
 * is showing with its visible texts (a PNG of each under target/screens/).
 * Run: mvn -B test -Dtest=AppStart -Dapp.steps="wait:3,click:Accept,wait:2"
 * Steps (comma-separated): wait:SECONDS, click:TEXT (the first shown view with that text), back,
 * type:TEXT (into the focused or first empty edit field).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class AppStart {

    private Activity mShowing;
    private int mScreenCount;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("launcher: " + launch.getComponent().getClassName());
        show(launch);
        String steps = System.getProperty("app.steps", "wait:3");
        for (String step : steps.split(",")) {
            step = step.trim();
            if (step.startsWith("wait:")) {
                run(Duration.ofMillis((long) (Double.parseDouble(step.substring(5)) * 1000)));
            } else if (step.startsWith("click:")) {
                View view = find(mShowing.getWindow().getDecorView(), step.substring(6));
                System.out.println(view == null ? "no view shows \"" + step.substring(6) + "\"" : "click \"" + step.substring(6) + "\"");
                if (view != null) {
                    View target = view;
                    while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
                    target.requestFocus();
                    target.performClick();
                }
                run(Duration.ofMillis(500));
            } else if (step.equals("back")) {
                mShowing.onBackPressed();
                run(Duration.ofMillis(500));
            } else if (step.startsWith("type:")) {
                View focus = mShowing.getCurrentFocus();
                if (focus instanceof TextView) ((TextView) focus).setText(step.substring(5));
                run(Duration.ofMillis(200));
            }
        }
        print();
    }

    private void show(Intent intent) throws Exception {
        Class<?> cls = Class.forName(intent.getComponent().getClassName());
        mShowing = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().visible().get();
        run(Duration.ofMillis(100));
    }

    /** Runs the main looper for the given time, following every activity started meanwhile. */
    private void run(Duration time) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        while ((next = nextStarted(app)) != null && next.getComponent() != null) {
            print();
            System.out.println("-> starts " + next.getComponent().getClassName());
            show(next);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    private Intent nextStarted(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null && mShowing != null) next = shadowOf(mShowing).getNextStartedActivity();
        return next;
    }

    private void print() throws Exception {
        if (mShowing == null) return;
        View root = mShowing.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen: " + mShowing.getClass().getName() + (mShowing.isFinishing() ? " (finishing)" : ""));
        for (String text : texts) System.out.println("  | " + text);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++mScreenCount, mShowing.getClass().getSimpleName()));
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
