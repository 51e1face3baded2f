/*
 * Robolectric tests that build a real Activity and get the waiting-dialog handler from
 * QBU_DialogManager, with a key listener that counts Back events. They send message 1 and drain
 * the main looper so the dialog is shown, then press Back and check both the count and whether the
 * dialog is still up.
 */
package com.lanmetro.base.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The waiting dialog of login (J5) and of the web pages (J18): messages 1 / 2 and the Back key. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QBU_DialogManagerTest {

    /**
     * backKeys is a one-element array so the lambda can increment a count that the caller reads
     * afterwards; listenerTakesBack is what the listener returns for Back, while other keys return
     * false.
     */
    private static Dialog showWaitingDialog(boolean cancelable, final boolean listenerTakesBack, final int[] backKeys) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Handler handler = QBU_DialogManager.getWaitingDialogHandler(activity, "", cancelable, (dialog, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK)
                return false;
            backKeys[0]++;
            return listenerTakesBack;
        });
        handler.sendEmptyMessage(1);
        // Message 1 is handled only once the main looper is idled; before that the dialog has not
        // been shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void pressBack(Dialog dialog) {
        // Both down and up are sent, which is why each test expects the listener to have counted 2
        // Back events.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backClosesCancelableDialogAfterListenerTakesIt() {
        int[] backKeys = {0};
        Dialog dialog = showWaitingDialog(true, true, backKeys);
        assertTrue(dialog.isShowing());

        pressBack(dialog);

        assertEquals(2, backKeys[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backLeavesNotCancelableDialogToListener() {
        int[] backKeys = {0};
        Dialog dialog = showWaitingDialog(false, false, backKeys);

        pressBack(dialog);

        assertEquals(2, backKeys[0]);
        assertTrue(dialog.isShowing());
    }
}
