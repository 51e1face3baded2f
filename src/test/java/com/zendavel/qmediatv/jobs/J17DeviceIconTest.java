/*
 * Tests that the NAS list card's picture follows the model the NAS reports at login: first the
 * built-in icon, then the one named in an icon list served by a second server on a port reserved
 * in advance. The fixture is given displayModel, and the icon library is put in debug mode with
 * the update URL before any launch. The helpers find the card by its title in the view tree
 * (card), read the model from its tag (cardModel), resolve the icon name through QnapDeviceIcon
 * (shownIcon) and read the drawn bitmap (picture). listedIcon reads the served list directly to
 * get the expected name, and tearDown stops the update server.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.ImageCardView;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.Setting;
import com.zendavel.nasstandin.NasStandIn;
import com.zendavel.nasstandin.SampleMedia;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.model.Card;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * J17: NAS device icons. The NAS list card shows the icon of the model the NAS reported at login; the
 * icon list fetched from the update address (the Setting debug address, pointed at a stand-in) changes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J17DeviceIconTest {

    /**
     * This value is handed to the fixture; the card reports it in lower case.
     */
    private static final String MODEL = "TVS-h1288X";

    @Rule
    public final NasFixture mNas = new NasFixture("displayModel=" + MODEL + "\n");
    /**
     * Stays null until the test starts the server, so tearDown stops it only if it was started.
     */
    private NasStandIn mUpdateServer;

    @After
    public void tearDown() {
        if (mUpdateServer != null) mUpdateServer.stop();
    }

    @Test
    public void cardShowsTheReportedModelsIconAndTheUpdatedIconListChangesIt() throws Exception {
        // the update address: a port where the update server is not up yet
        int updatePort;
        // Binding port 0 yields a free port, and the socket is closed at once, so nothing listens
        // there until the update server is started on that port; earlier fetches fail.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            updatePort = socket.getLocalPort();
        }
        String updateUrl = "http://127.0.0.1:" + updatePort + "/update/deviceicon.db";
        Context context = RuntimeEnvironment.getApplication();
        // Both settings are made before the app launches, so the icon library fetches from
        // updateUrl.
        Setting.changeNASIconDebugMode(context, true);
        Setting.setDebugModeUrl(context, updateUrl);

        login();
        // the app started again: the NAS list shows the model the NAS reported, with the built-in
        // icon while the list cannot be had
        AppDriver app = AppDriver.launch().run(3000);
        app.runUntil(() -> card(app.showing.getWindow().getDecorView()) != null, 10000);
        assertEquals(MODEL.toLowerCase(), cardModel(app));
        // While the list cannot be fetched, the model resolves to the built-in icon name.
        assertEquals("qbu_ic_nas_10", shownIcon(app));
        // The bitmap object is kept to compare identities after the update.
        Bitmap builtIn = picture(app);

        // the update server comes up; the user leaves the NAS list (to add a NAS by hand) and comes back to it
        mUpdateServer = NasStandIn.start(SampleMedia.make(Files.createTempDirectory("update").toFile()), updatePort, 0, 0);
        // Leaving for the manual-add page and coming back makes the NAS list load its card again.
        assertTrue(app.click("Add NAS manually"));
        app.back();
        app.run(2000);
        // the list comes from the update server in the background; the card is drawn again with it
        String listed = listedIcon(updateUrl, MODEL.toLowerCase());
        // Both conditions are awaited: the model must resolve to the listed name and the card's
        // bitmap must be another object.
        app.runUntil(() -> listed.equals(QnapDeviceIcon.getPath(cardModel(app)).cacheName) && picture(app) != builtIn, 10000);
        assertEquals(listed, shownIcon(app));
        // the card shown was drawn again, not left with the picture of the built-in icon
        assertNotSame(builtIn, picture(app));
    }

    /** Logs in to the stand-in the way the NAS list does: a saved server, its card clicked. */
    private void login() {
        // The saved server is what the launched app lists as the "Home NAS" card.
        mNas.saveServer("Home NAS", "admin", "admin");
        AppDriver app = AppDriver.launch().run(3000);
        app.runUntil(() -> card(app.showing.getWindow().getDecorView()) != null, 10000);
        // before the first login the model is not known
        assertEquals("qbu_ic_nas_unknown", shownIcon(app));
        app.click("Home NAS");
        app.run(3000);
        app.runUntil(() -> app.showing instanceof MainBrowsePageActivity, 10000);
        assertEquals(MainBrowsePageActivity.class, app.showing.getClass());
    }

    /** The icon the update server's list gives the model: its line "model prefix=drawable". */
    private static String listedIcon(String url, String model) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                // Comment lines and lines without '=' are skipped. A line matches when the model
                // starts with the text before '='; for example "tvs-h=icon_a" matches "tvs-h1288x"
                // and gives "icon_a". The first match wins.
                if (!line.startsWith("#") && line.contains("=") && model.startsWith(line.substring(0, line.indexOf('=')))) {
                    return line.substring(line.indexOf('=') + 1).trim();
                }
            }
        }
        // A list with no matching line fails the test.
        throw new AssertionError("no icon listed for " + model);
    }

    private static ImageCardView card(View view) {
        // Depth-first search for the ImageCardView titled "Home NAS"; it returns the first one
        // found, or null when the card is not shown.
        if (view instanceof ImageCardView && "Home NAS".contentEquals(((ImageCardView) view).getTitleText())) return (ImageCardView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageCardView found = card(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String cardModel(AppDriver app) {
        // The card's tag holds its Card, whose local image resource is the model string.
        return ((Card) card(app.showing.getWindow().getDecorView()).getTag()).getLocalImageResource();
    }

    /**
     * The icon drawable the card's picture was drawn from (the placeholder icons all look alike once
     * tinted, so it is told by the model the card loads and the icon that model resolves to).
     */
    private static String shownIcon(AppDriver app) {
        // A card with no bitmap fails here, before any icon name is read from it.
        assertTrue(picture(app) != null);
        return QnapDeviceIcon.getPath(cardModel(app)).cacheName;
    }

    private static Bitmap picture(AppDriver app) {
        Drawable picture = card(app.showing.getWindow().getDecorView()).getMainImageView().getDrawable();
        // Any drawable that is not a bitmap gives null.
        return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap() : null;
    }
}
