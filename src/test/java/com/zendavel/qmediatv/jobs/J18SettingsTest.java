package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.SearchOrbView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.debugtools.LogReporter;
import com.zendavel.nasstandin.PhotoLibrary;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.Options.license.LicenseContentActivity;
import com.zendavel.qmediatv.LoginTv.WebBrowserActivity;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J18: the settings screens, opened from Settings in the side menu (login info, licences, EULA and privacy
 * pages, logout, video / photo / music options, developer mode) and from a photo grid (sort, slideshow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi", shadows = J18SettingsTest.ShadowBackStackActivity.class)
public class J18SettingsTest {

    /** Back on Android first pops the activity's fragment back stack; Robolectric's activity only finishes. */
    @Implements(Activity.class)
    public static class ShadowBackStackActivity extends ShadowActivity {
        @Implementation
        @Override
        protected void onBackPressed() {
            FragmentManager fragments = realActivity.getFragmentManager();
            if (!fragments.isStateSaved() && fragments.popBackStackImmediate()) return;
            super.onBackPressed();
        }
    }

    private NasFixture mNas;

    @Before
    public void setUp() throws Exception {
        mNas = NasFixture.start();
        // A fresh process: the app keeps the saved server list in a singleton.
        QmediaShareResource.getSingletonObject().releaseServerController();
    }

    @After
    public void tearDown() {
        mNas.stop();
    }

    @Test
    public void loginSettingsShowTheAccountAndOpenTheLicencesEulaAndPrivacyPages() {
        AppDriver app = login();
        menu(app, "Home", "Settings");
        app.click("Login");
        Activity options = app.showing;
        assertEquals(OptionsActivity.class, options.getClass());
        assertTrue(app.texts().contains("Home NAS 127.0.0.1"));
        assertTrue(app.texts().contains("admin"));

        // the licences, by name; one opens its text
        clickRow(app, "Licenses");
        List<String> licences = app.texts().subList(1, app.texts().size());
        List<String> sorted = new ArrayList<>(licences);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, licences);
        app.click(licences.get(0));
        assertEquals(LicenseContentActivity.class, app.showing.getClass());
        assertTrue(app.texts().contains(licences.get(0)));
        assertEquals("file:///android_asset/apache_v2.txt", shownPage(app));
        returnTo(app, options);
        app.back();

        clickRow(app, "End user license agreement");
        assertEquals(WebBrowserActivity.class, app.showing.getClass());
        assertEquals(QCL_NewPrivacyUtil.getEULAlink(), shownPage(app));
        returnTo(app, options);
        clickRow(app, "Privacy policy");
        assertEquals(QCL_NewPrivacyUtil.getPrivacylink(), shownPage(app));
    }

    @Test
    public void logoutAsksFirstAndOkClosesTheMainPage() {
        AppDriver app = login();
        menu(app, "Home", "Settings");
        Activity main = app.showing;
        app.click("Login");
        Activity options = app.showing;

        clickRow(app, "Log out");
        assertTrue(app.texts().contains("Log out of Home NAS?"));
        app.click("Cancel");
        assertFalse(options.isFinishing());
        assertTrue(app.texts().contains("Privacy policy"));

        clickRow(app, "Log out");
        app.click("OK");
        assertTrue(options.isFinishing());
        returnTo(app, main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void developerModeTurnsTheDiagnosticLogOnAndOff() {
        AppDriver app = login();
        menu(app, "Home", "Settings");
        app.click("Login");

        // the seventh tap on the version asks
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 6; i++) app.click("Version");
        assertSame(before, ShadowDialog.getLatestDialog());
        app.click("Version");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.run(300);
        assertTrue(LogReporter.isLogReorterEnabled(app.showing));

        clickRow(app, "Developer mode");
        clickRow(app, "Off");
        assertFalse(LogReporter.isLogReorterEnabled(app.showing));
        assertFalse(app.texts().contains("Developer mode"));
    }

    @Test
    public void videoPhotoAndMusicChoicesAreStoredAndReadBack() {
        AppDriver app = login();
        menu(app, "Home", "Settings");
        Activity main = app.showing;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        app.click("Video");
        clickRow(app, "Default player");
        clickRow(app, "MX Player");
        assertEquals(2, prefs.getInt("pref_open_3rd_party", 0));
        returnTo(app, main);
        app.click("Photo");
        clickRow(app, "Photo quality");
        clickRow(app, "Optimized");
        assertEquals(1, prefs.getInt("pref_photo_quality", 0));
        returnTo(app, main);
        app.click("Music");
        clickRow(app, "Play with on-the-fly transcoding");
        clickRow(app, "On");
        assertEquals(1, prefs.getInt("pref_music_rtt_on", 0));

        // opened again, the video options show the stored player
        returnTo(app, main);
        app.click("Video");
        List<String> texts = app.texts();
        assertEquals("MX Player", texts.get(texts.indexOf("Default player") + 1));
    }

    @Test
    public void sortChoiceReordersTheGridAndSlideshowChoiceStartsTheSlideshow() throws Exception {
        AppDriver app = login();
        menu(app, "QuMagie", "Shared photos");
        Activity main = app.showing;

        // by title, ascending, instead of the newest first
        assertTrue(clickOrb(app, R.drawable.qbu_ic_actionbar_sort));
        clickRow(app, "Sort by");
        clickRow(app, "Title");
        clickRow(app, "Order");
        clickRow(app, "Ascending");
        app.back();
        returnTo(app, main);
        app.run(1000);
        List<String> names = new ArrayList<>();
        for (PhotoLibrary.Photo photo : new PhotoLibrary(mNas.media).photos) names.add(photo.name);
        names.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(names, fileNames(app));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        assertEquals(100, prefs.getInt("PhotoSortTypePref-api3", 0));
        assertEquals(0, prefs.getInt("PhotoSortOrderPref-api3", 1));

        assertTrue(clickOrb(app, R.drawable.action_icon_slideshow));
        clickRow(app, "Effect");
        clickRow(app, "Fade");
        assertEquals("fade", prefs.getString("prefs_photo_slide_show_effect_key", ""));
        clickRow(app, "Play");
        returnTo(app, main);
        assertEquals(PhotoPlayerActivity.class, app.showing.getClass());
        assertTrue(app.showing.getIntent().getBooleanExtra("auto_play", false));
    }

    /** Logs in to the stand-in the way the NAS list does: a saved server, its card clicked. */
    private AppDriver login() {
        NasFixture.firstRunDone();
        mNas.saveServer("Home NAS", "admin", "admin");
        AppDriver app = AppDriver.launch().run(3000);
        app.click("Home NAS");
        return app.run(3000);
    }

    /**
     * Back to the activity below once the one shown has finished, as the system does: its result
     * (if it was started for one) is delivered, and the activity below shows again.
     */
    private static void returnTo(AppDriver app, Activity below) {
        Activity finished = app.showing;
        if (!finished.isFinishing()) finished.finish();
        shadowOf(below).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        app.showing = below;
        app.run(500);
    }

    /** The address the shown page's web view loads. */
    private static String shownPage(AppDriver app) {
        return shadowOf((WebView) app.showing.findViewById(R.id.mybrowser)).getLastLoadedUrl();
    }

    /** Clicks the row with this title, moving down the list (focus on the last row shown) until it shows. */
    private static void clickRow(AppDriver app, String title) {
        for (int tries = 0; tries < 20; tries++) {
            if (app.click(title)) return;
            List<View> views = new ArrayList<>();
            all(app.showing.getWindow().getDecorView(), views);
            View last = null;
            for (View view : views) {
                if (view.isShown() && view.isFocusable() && view.getParent() instanceof RecyclerView) last = view;
            }
            last.requestFocus();
            app.run(200);
        }
        throw new AssertionError("no row " + title);
    }

    /** The file names of the photo cards shown (they show only the picture). */
    private static List<String> fileNames(AppDriver app) {
        List<Card> cards = new ArrayList<>();
        cards(app.showing.getWindow().getDecorView(), cards);
        List<String> names = new ArrayList<>();
        for (Card card : cards) {
            if (card.getType() == Card.Type.PHOTO) names.add(((QCL_MediaEntry) ((MediaCard<?>) card).getMedia()).getFileName());
        }
        return names;
    }

    /** Moves down the side menu (focus on the last entry shown) to the entry under the section, and opens it. */
    private static void menu(AppDriver app, String section, String entry) {
        for (int tries = 0; tries < 20; tries++) {
            List<View> headers = new ArrayList<>();
            headers(app.showing.getWindow().getDecorView(), headers);
            boolean inSection = false;
            View last = null;
            for (View header : headers) {
                String text = ((TextView) header).getText().toString();
                inSection |= text.equals(section);
                if (inSection && text.equals(entry)) {
                    header.requestFocus();
                    header.performClick();
                    app.run(2000);
                    return;
                }
                if (header.isFocusable()) last = header;
            }
            last.requestFocus();
            app.run(200);
        }
        throw new AssertionError("no menu entry " + section + " / " + entry);
    }

    private static void headers(View view, List<View> headers) {
        if (view instanceof RowHeaderView && view.isShown()) headers.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) headers(((ViewGroup) view).getChildAt(i), headers);
        }
    }

    /** The cards the grids and rows show. */
    private static void cards(View view, List<Card> cards) {
        if (!view.isShown()) return;
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof ItemBridgeAdapter) {
            RecyclerView grid = (RecyclerView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object item = ((ItemBridgeAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(i))).getItem();
                if (item instanceof Card) cards.add((Card) item);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) cards(((ViewGroup) view).getChildAt(i), cards);
        }
    }

    /** Clicks the title button that shows this icon. */
    private static boolean clickOrb(AppDriver app, int icon) {
        List<View> views = new ArrayList<>();
        all(app.showing.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof SearchOrbView && view.isShown() && ((SearchOrbView) view).getOrbIcon() != null
                    && shadowOf(((SearchOrbView) view).getOrbIcon()).getCreatedFromResId() == icon) {
                view.performClick();
                return true;
            }
        }
        return false;
    }

    private static void all(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), views);
        }
    }
}
