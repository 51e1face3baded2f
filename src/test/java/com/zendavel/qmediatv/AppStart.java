package com.zendavel.qmediatv;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way Android does (see AppDriver) and prints each screen shown with its visible texts,
 * saving a picture of each under target/screens/.
 * Run: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -Dapp.steps="wait:3,click:Accept,wait:2"
 * Steps (comma-separated): wait:SECONDS, click:TEXT (the first shown view with that text), back,
 * type:TEXT (into the focused text field).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppDriver driver = new AppDriver() {
            @Override
            protected void onLeave() {
                try {
                    print();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
                System.out.println("-> starts another screen");
            }
        };
        driver.launchApp();
        for (String step : System.getProperty("app.steps", "wait:3").split(",")) {
            step = step.trim();
            if (step.startsWith("wait:")) {
                driver.run((long) (Double.parseDouble(step.substring(5)) * 1000));
            } else if (step.startsWith("click:")) {
                System.out.println(driver.click(step.substring(6)) ? "click \"" + step.substring(6) + "\"" : "no view shows \"" + step.substring(6) + "\"");
            } else if (step.equals("back")) {
                driver.back();
            } else if (step.startsWith("type:") && driver.showing.getCurrentFocus() instanceof TextView) {
                ((TextView) driver.showing.getCurrentFocus()).setText(step.substring(5));
                driver.run(200);
            }
        }
        driver.print();
    }
}
