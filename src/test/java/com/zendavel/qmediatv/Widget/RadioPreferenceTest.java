/*
 * Checks that a RadioPreference stays checked when it is clicked a second time, instead of
 * toggling off. The lists that use it uncheck the other radios themselves and never check the
 * clicked one back.
 */
package com.zendavel.qmediatv.Widget;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The region, subtitle and text colour lists (J10, J18) uncheck the other radios themselves and
 * rely on a click leaving the clicked one checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RadioPreferenceTest {

    @Test
    public void clickChecksAndClickingAgainKeepsItChecked() {
        RadioPreference radio = new RadioPreference(RuntimeEnvironment.getApplication());
        radio.performClick();
        assertTrue(radio.isChecked());
        radio.performClick();
        assertTrue(radio.isChecked());
    }
}
