/*
 * Runs the app under Robolectric on a TV-sized screen and plays the steps read from the app.steps
 * system property, printing the screen after each one. The anonymous AppDriver overrides onLeave
 * so that the screen about to be replaced is printed first and followed by an arrow line. This
 * puts every screen in the output, even when one step passes through several of them.
 */
package com.zendavel.qmediatv;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does (see AppDriver) and, after each step and before each screen change, prints
 * the screen shown with its visible texts, its dialog and the last toast, saving a picture of each under target/screens/.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dapp.steps="wait:3,click:Accept,wait:2"
 * Steps (comma-separated): wait:SECONDS, click:TEXT (the first shown view with that text, in the dialog alone while
 * one shows; an empty field by its hint), type:TEXT (into the focused field that takes text), back, key:NAME (a key
 * of the remote, e.g. key:DPAD_RIGHT), home (Android TV's home screen: the app's browsable channels and their
 * programs; click:TEXT there opens one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // onLeave prints only while a screen is showing, so nothing is printed before the first
        // activity appears. Checked exceptions from print are rethrown unchecked because the
        // override cannot declare them.
        AppDriver driver = new AppDriver() {
            @Override
            protected void onLeave() {
                if (showing == null) return;
                try {
                    print();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                System.out.println("-> another screen");
            }
        };
        driver.launchApp();
        // Without the property the run is a single three-second wait. Each step is trimmed, so
        // "wait:3, click:Accept" also works. A step that matches no prefix does nothing, but the
        // screen is still printed after it.
        for (String step : System.getProperty("app.steps", "wait:3").split(",")) {
            step = step.trim();
            System.out.println("step " + step);
            if (step.startsWith("wait:")) {
                // Seconds may be fractional: "wait:1.5" runs the driver for 1500 ms.
                driver.run((long) (Double.parseDouble(step.substring(5)) * 1000));
            } else if (step.startsWith("click:")) {
                if (!driver.click(step.substring(6))) System.out.println("no view shows \"" + step.substring(6) + "\"");
            } else if (step.startsWith("type:")) {
                if (!driver.type(step.substring(5))) System.out.println("no field has the focus");
            } else if (step.equals("back")) {
                driver.back();
            } else if (step.startsWith("key:")) {
                // The name gets the KEYCODE_ prefix, so key:DPAD_RIGHT becomes KEYCODE_DPAD_RIGHT.
                driver.key(KeyEvent.keyCodeFromString("KEYCODE_" + step.substring(4)));
            } else if (step.equals("home")) {
                driver.home();
            }
            driver.print();
        }
    }
}
