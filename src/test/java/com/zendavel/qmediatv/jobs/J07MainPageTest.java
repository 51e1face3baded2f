/*
 * Drives the app to its main browse page after login through LoggedIn and AppDriver, then checks
 * the side menu against what the NAS fixture serves. The menu helper reads header names straight
 * from the browse fragment's row adapter. As a result, the indexes passed to LoggedIn.openMenu
 * line up with positions in that list. Each test gets a fresh NasFixture through the JUnit rule.
 * Any change to its media files must be made before LoggedIn.mainPage, as the last test does.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.Row;

import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.ContentPageTv.Main.HomeFragment;
import com.zendavel.qmediatv.ContentPageTv.Main.SettingsFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.MusicFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.MyMusicFragment;
import com.zendavel.qmediatv.ContentPageTv.Music.PlayListFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.PhotoAlbumFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.PhotoFoldersFragment;
import com.zendavel.qmediatv.ContentPageTv.Photo.SharePhotoFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.ShareVideoFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoClassificationFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoCollectionFragment;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoFoldersFragment;
import com.zendavel.qmediatv.LoginTv.NasListActivity;
import com.zendavel.qmediatv.NasFixture;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J7: the main browse page after login: its side menu, each station's pages, Back and logout. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J07MainPageTest {

    /**
     * JUnit makes a new test instance for each test, so lines appended to the fixture in one test
     * never reach another.
     */
    @Rule
    public final NasFixture mNas = new NasFixture();

    /**
     * Returns each row's header name in adapter order, as a list rather than a set, since
     * "Folders" appears under three stations.
     */
    private static List<String> menu(BrowseSupportFragment browse) {
        List<String> names = new ArrayList<>();
        ObjectAdapter rows = browse.getAdapter();
        for (int i = 0; i < rows.size(); i++) names.add(((Row) rows.get(i)).getHeaderItem().getName());
        return names;
    }

    @Test
    public void theMenuHoldsEachStationsPagesAndOpensThem() {
        AppDriver app = LoggedIn.mainPage(mNas);
        BrowseSupportFragment browse = LoggedIn.browse(app);

        // the menu holds it once the NAS has told its classifications
        app.runUntil(() -> menu(browse).contains("Classification"), 10000);
        // Fifteen entries: positions 2, 7 and 11 are station section headers, and Classification
        // sits at 3, the index the Video Station tests open it by.
        assertEquals(Arrays.asList("Home", "Settings",
                "Video Station", "Classification", "Shared videos", "Folders", "Collections",
                "QuMagie", "Shared photos", "Folders", "Albums",
                "Music Station", "My music", "Folders", "Playlists"), menu(browse));
        // the page each entry opens (none for the station sections)
        Class<?>[] pages = {HomeFragment.class, SettingsFragment.class,
                null, VideoClassificationFragment.class, ShareVideoFragment.class, VideoFoldersFragment.class, VideoCollectionFragment.class,
                null, SharePhotoFragment.class, PhotoFoldersFragment.class, PhotoAlbumFragment.class,
                null, MyMusicFragment.class, MusicFoldersFragment.class, PlayListFragment.class};
        for (int i = 0; i < pages.length; i++) {
            // Section headers open no page, so they are skipped rather than clicked.
            if (pages[i] == null) continue;
            // The index is the entry's position in the expected list, so i = 3 opens
            // VideoClassificationFragment and i = 12 opens MyMusicFragment.
            LoggedIn.openMenu(app, i);
            assertEquals(pages[i], browse.getMainFragment().getClass());
            // Opening a page hides the headers, and the Back that follows must bring them back.
            assertFalse(browse.isShowingHeaders());
            // Back from a page shows the menu again
            app.back();
            assertTrue(browse.isShowingHeaders());
        }
        // Twelve pages were opened and each closed with Back, and none of those Backs finished the
        // main page or reached the logout question.
        assertFalse(app.showing.isFinishing());
    }

    @Test
    public void backWithTheMenuShowingAsksToLogOutAndOkGoesBackToTheNasList() {
        AppDriver app = LoggedIn.mainPage(mNas);
        Activity main = app.showing;
        // The bottom of the activity stack is the NAS list the login started from, and it must
        // still be there for logout to return to.
        Activity nasList = app.stack().get(0);
        assertEquals(NasListActivity.class, nasList.getClass());
        BrowseSupportFragment browse = LoggedIn.browse(app);

        // Back on a page only goes back to the menu
        LoggedIn.openMenu(app, 0);
        app.back();
        assertTrue(browse.isShowingHeaders());
        // This Back only left a page for the menu, so no logout question is up yet.
        assertNull(app.dialog());

        app.back();
        // The second Back, with the headers already showing, raises the question naming the NAS
        // that was logged into.
        assertTrue(app.dialogTexts().contains("Log out of Home NAS?"));
        // Cancel, left of OK, only closes the question
        app.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(app.dialog());
        assertSame(main, app.showing);

        app.back();
        // OK right after it shows acts on OK, the dialog's default button, which has the first focus
        app.key(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(main.isFinishing());
        // Logout finishes the main page with RESULT_OK rather than a cancel.
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
        // the NAS list stayed below the main page and shows again
        assertSame(nasList, app.showing);
        // The NAS list is drawn again with the fixture's NAS in it.
        assertTrue(app.texts().contains(LoggedIn.NAS_NAME));
    }

    @Test
    public void theClassificationEntryIsLeftOutWhenTheNasHidesEveryClassification() throws Exception {
        StringBuilder hidden = new StringBuilder();
        // Six lines, class 0 through class 5, each marked hidden=1, so no classification is left
        // visible.
        for (int i = 0; i <= 5; i++) hidden.append("class ").append(i).append(" | hidden=1\n");
        // Appended before login, so the NAS already reports every classification as hidden when
        // the menu is built.
        Files.write(new File(mNas.media, "videostation.txt").toPath(), hidden.toString().getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
        AppDriver app = LoggedIn.mainPage(mNas);

        List<String> menu = menu(LoggedIn.browse(app));
        assertFalse(menu.contains("Classification"));
        // Without Classification, Shared videos moves up to index 3, right after the Video Station
        // header at 2, and every later entry shifts up by one.
        assertEquals(Arrays.asList("Video Station", "Shared videos", "Folders", "Collections"), menu.subList(2, 6));
    }
}
