/*
 * Checks that the terms choice is stored through the application context, that only the value 1
 * counts as acceptance, and that a registered accept listener is called with each stored choice,
 * in order. The second test needs setUserSelect to run before the listener is set, since it checks
 * that an earlier acceptance is reported as soon as a listener registers.
 */
package com.lanmetro.common.library.startupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The first-run terms page (J1): only accept lets the app go on, and the app's log wiring hears it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QCL_NewPrivacyUtilTest {

    @Test
    public void notNowKeepsAskingAndAcceptIsKept() {
        Context context = RuntimeEnvironment.getApplication();
        // Collects every value the listener receives, in order, so the exact sequence of
        // notifications can be compared at the end.
        List<Boolean> heard = new ArrayList<>();
        QCL_NewPrivacyUtil.setUserAcceptListener(context, heard::add);
        // Registering before any choice brings no call, since the final list holds only the two
        // later values.
        assertFalse(QCL_NewPrivacyUtil.isUserAccept(context));

        // Choosing 0 still calls the listener, with false, which gives the first element of the
        // expected list.
        QCL_NewPrivacyUtil.setUserSelect(context, 0);
        assertFalse(QCL_NewPrivacyUtil.isUserAccept(context));

        QCL_NewPrivacyUtil.setUserSelect(context, 1);
        assertTrue(QCL_NewPrivacyUtil.isUserAccept(context));
        assertEquals(Arrays.asList(false, true), heard);
    }

    @Test
    public void listenerSetAfterAnEarlierAcceptHearsItAtOnce() {
        Context context = RuntimeEnvironment.getApplication();
        // The acceptance is stored before any listener exists, so registering afterwards must hand
        // it over as one true value.
        QCL_NewPrivacyUtil.setUserSelect(context, 1);

        List<Boolean> heard = new ArrayList<>();
        QCL_NewPrivacyUtil.setUserAcceptListener(context, heard::add);
        assertEquals(Collections.singletonList(true), heard);
    }
}
