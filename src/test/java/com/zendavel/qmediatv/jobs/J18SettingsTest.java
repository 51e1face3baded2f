/*
 * Robolectric tests that open the settings screens from a logged-in main page through
 * LoggedIn.menu and check both what shows and what is stored: pages loaded into web views,
 * finishing activities, the diagnostic log switch, and values in the default SharedPreferences.
 * clickRow is the shared way to pick a row: it waits for list animations, then clicks by text,
 * moving focus to the last visible row of a RecyclerView to scroll until the row shows. shownPage
 * reads the last URL loaded into the page's web view. Between sections, LoggedIn.backTo returns to
 * an activity kept earlier.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.debugtools.LogReporter;
import com.zendavel.nasstandin.PhotoLibrary;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.Options.license.LicenseContentActivity;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.LoginTv.WebBrowserActivity;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * J18: the settings screens, opened from Settings in the side menu (login info, licences, EULA and privacy
 * pages, logout, video / photo / music options, developer mode) and from a photo grid (sort, slideshow).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J18SettingsTest {

    @Rule
    public final NasFixture mNas = new NasFixture();

    @Test
    public void loginSettingsShowTheAccountAndOpenTheLicencesEulaAndPrivacyPages() {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "Home", "Settings");
        app.click("Login");
        // The options activity is kept so that later sections can return to it and check whether
        // it finished.
        Activity options = app.showing;
        assertEquals(OptionsActivity.class, options.getClass());
        // The account row shows the server's name with its address.
        assertTrue(app.texts().contains("Home NAS 127.0.0.1"));
        assertTrue(app.texts().contains("admin"));

        // the licences, by name; one opens its text
        clickRow(app, "Licenses");
        // The first text is the page title and is skipped. The rest must already be in
        // case-insensitive order, so "apache" may come before "BSD".
        List<String> licences = app.texts().subList(1, app.texts().size());
        List<String> sorted = new ArrayList<>(licences);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, licences);
        app.click(licences.get(0));
        assertEquals(LicenseContentActivity.class, app.showing.getClass());
        assertTrue(app.texts().contains(licences.get(0)));
        assertEquals("file:///android_asset/apache_v2.txt", shownPage(app));
        LoggedIn.backTo(app, options);
        // After returning to the licence list, one more Back reaches the options list.
        app.back();

        clickRow(app, "End user license agreement");
        assertEquals(WebBrowserActivity.class, app.showing.getClass());
        assertEquals(QCL_NewPrivacyUtil.getEULAlink(), shownPage(app));
        LoggedIn.backTo(app, options);
        clickRow(app, "Privacy policy");
        assertEquals(QCL_NewPrivacyUtil.getPrivacylink(), shownPage(app));
    }

    @Test
    public void logoutAsksFirstAndOkClosesTheMainPage() {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "Home", "Settings");
        Activity main = app.showing;
        app.click("Login");
        Activity options = app.showing;

        clickRow(app, "Log out");
        assertTrue(app.texts().contains("Log out of Home NAS?"));
        // Cancel must leave the options page open with its list still showing.
        app.click("Cancel");
        assertFalse(options.isFinishing());
        assertTrue(app.texts().contains("Privacy policy"));

        clickRow(app, "Log out");
        app.click("OK");
        // the options page and the main page end: the NAS list shows again
        assertTrue(options.isFinishing());
        assertTrue(main.isFinishing());
        assertEquals(NasListActivity.class, app.showing.getClass());
    }

    @Test
    public void developerModeTurnsTheDiagnosticLogOnAndOff() {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "Home", "Settings");
        app.click("Login");

        // the seventh tap on the version asks
        Dialog before = ShadowDialog.getLatestDialog();
        // Six taps must leave the latest dialog unchanged; only the seventh creates the
        // confirmation.
        for (int i = 0; i < 6; i++) app.click("Version");
        assertSame(before, ShadowDialog.getLatestDialog());
        app.click("Version");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The 300 ms run lets the confirmed choice take effect before the log state is read.
        app.run(300);
        assertTrue(LogReporter.isLogReorterEnabled(app.showing));

        clickRow(app, "Developer mode");
        // Choosing Off turns the log reporter off and removes the Developer mode row.
        clickRow(app, "Off");
        assertFalse(LogReporter.isLogReorterEnabled(app.showing));
        assertFalse(app.texts().contains("Developer mode"));
    }

    @Test
    public void videoPhotoAndMusicChoicesAreStoredAndReadBack() {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "Home", "Settings");
        Activity main = app.showing;
        // The default preferences file is the same one the options pages write to.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);

        app.click("Video");
        clickRow(app, "Default player");
        clickRow(app, "MX Player");
        // The chosen entries are stored as integers: MX Player as 2 here, Optimized and On as 1
        // below.
        assertEquals(2, prefs.getInt("pref_open_3rd_party", 0));
        LoggedIn.backTo(app, main);
        app.click("Photo");
        clickRow(app, "Photo quality");
        clickRow(app, "Optimized");
        assertEquals(1, prefs.getInt("pref_photo_quality", 0));
        LoggedIn.backTo(app, main);
        app.click("Music");
        clickRow(app, "Play with on-the-fly transcoding");
        clickRow(app, "On");
        assertEquals(1, prefs.getInt("pref_music_rtt_on", 0));

        // opened again, the video options show the stored player
        LoggedIn.backTo(app, main);
        app.click("Video");
        List<String> texts = app.texts();
        // A row's value text follows its title in texts(), so the entry after "Default player" is
        // the stored player.
        assertEquals("MX Player", texts.get(texts.indexOf("Default player") + 1));
    }

    @Test
    public void sortChoiceReordersTheGridAndSlideshowChoiceStartsTheSlideshow() throws Exception {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "QuMagie", "Shared photos");
        Activity main = app.showing;

        // by title, ascending, instead of the newest first
        assertTrue(LoggedIn.clickOrb(app, R.drawable.qbu_ic_actionbar_sort));
        clickRow(app, "Sort by");
        clickRow(app, "Title");
        clickRow(app, "Order");
        clickRow(app, "Ascending");
        LoggedIn.backTo(app, main);
        app.run(1000);
        List<String> names = new ArrayList<>();
        // The expected order comes from the fixture's photo library, sorted the same
        // case-insensitive way.
        for (PhotoLibrary.Photo photo : new PhotoLibrary(mNas.media).photos) names.add(photo.name);
        names.sort(String.CASE_INSENSITIVE_ORDER);
        // The grid is polled until its file names equal the expected list, and the last value read
        // is what gets compared.
        assertEquals(names, LoggedIn.runUntilValueEquals(app, names, () -> LoggedIn.fileNames(app)));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(main);
        // The defaults passed differ from the expected values (0 against 100, 1 against 0), so
        // these pass only if the choices were written.
        assertEquals(100, prefs.getInt("PhotoSortTypePref-api3", 0));
        assertEquals(0, prefs.getInt("PhotoSortOrderPref-api3", 1));

        assertTrue(LoggedIn.clickOrb(app, R.drawable.action_icon_slideshow));
        clickRow(app, "Effect");
        clickRow(app, "Fade");
        assertEquals("fade", prefs.getString("prefs_photo_slide_show_effect_key", ""));
        clickRow(app, "Play");
        assertEquals(PhotoPlayerActivity.class, app.showing.getClass());
        // The player must be started with auto_play set, so the slideshow begins on its own.
        assertTrue(app.showing.getIntent().getBooleanExtra("auto_play", false));
    }

    /** The address the shown page's web view loads. */
    private static String shownPage(AppDriver app) {
        return shadowOf((WebView) app.showing.findViewById(R.id.mybrowser)).getLastLoadedUrl();
    }

    /** Clicks the row with this title, moving down the list (focus on the last row shown) until it shows. */
    private static void clickRow(AppDriver app, String title) {
        // the list's own animations (a choice opening or closing) end first
        app.run(1000);
        // Up to 20 attempts. Each miss moves focus to the last shown, focusable child of a
        // RecyclerView, which scrolls the list further down.
        for (int tries = 0; tries < 20; tries++) {
            if (app.click(title)) return;
            View last = null;
            for (View view : LoggedIn.views(app.showing.getWindow().getDecorView())) {
                if (view.isShown() && view.isFocusable() && view.getParent() instanceof RecyclerView) last = view;
            }
            last.requestFocus();
            // The 200 ms run lets the scroll finish before the next click attempt.
            app.run(200);
        }
        // The test fails with the row's title when 20 attempts never show it.
        throw new AssertionError("no row " + title);
    }
}
