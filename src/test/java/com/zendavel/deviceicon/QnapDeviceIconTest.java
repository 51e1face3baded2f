package com.zendavel.deviceicon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;
import com.zendavel.deviceicon.imp.IDeviceIcon;
import com.zendavel.deviceicon.imp.Setting;
import com.zendavel.nasstandin.NasStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** NAS device icons (J2, J17): a model's icon, and the icon list fetched from its update address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QnapDeviceIconTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Application mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        QnapDeviceIcon.initContext(mContext);
        QnapDeviceIcon.deleteNASIconFolder();
    }

    @Test
    public void modelGetsItsIconAndUnknownModelTheUnknownIcon() throws Exception {
        assertEquals("qbu_ic_nas_4", QnapDeviceIcon.getPath("ts-453d").cacheName);
        // A model the built-in table does not know gets the unknown icon instead of an error.
        assertEquals("qbu_ic_nas_unknown", QnapDeviceIcon.getPath("xyz-99").cacheName);

        // the presenters' Glide model draws that drawable
        FutureTarget<Bitmap> icon = Glide.with(mContext).asBitmap().load(new DeviceIconModelNameWrapper("ts-453d", null)).submit();
        // Up to 200 rounds of 20 ms, about 4 seconds, idling the main looper so Glide's
        // main-thread work can run while the load completes.
        for (int i = 0; i < 200 && !icon.isDone(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // get() waits for the finished bitmap, and the width shows that an image was really
        // produced.
        assertEquals(96, icon.get().getWidth());
    }

    @Test
    public void iconListFromTheUpdateAddressOverridesTheBuiltInIcon() throws Exception {
        NasStandIn nas = NasStandIn.start(mFolder.getRoot(), 0, 0);
        try {
            Setting.changeNASIconDebugMode(mContext, true);
            Setting.setDebugModeUrl(mContext, "http://127.0.0.1:" + nas.getHttpPort() + "/update/deviceicon.db");
            // A one-element array lets the lambda set a flag that the test thread reads.
            final boolean[] told = {false};
            IDeviceIcon.DataChangeCallback callback = () -> told[0] = true;
            QnapDeviceIcon.addCallback(callback);
            // Before the update this model maps to a built-in icon, which gives the value to
            // compare against.
            assertEquals("qbu_ic_nas_10", QnapDeviceIcon.getPath("tvs-h1288x").cacheName);

            QnapDeviceIcon.checkUpdate(2);
            for (int i = 0; i < 200 && !told[0]; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Removed before the checks, so the callback does not stay registered with the class
            // into later tests.
            QnapDeviceIcon.removeCallback(callback);

            assertTrue(told[0]);
            // Queried in mixed case, the model now maps to the icon from the downloaded list.
            assertEquals("qbu_ic_nas_1282", QnapDeviceIcon.getPath("TVS-h1288X").cacheName);
            // A model the update does not change keeps its built-in icon.
            assertEquals("qbu_ic_nas_4", QnapDeviceIcon.getPath("ts-453d").cacheName);
        } finally {
            nas.stop();
        }
    }
}
