/*
 * Opens the QuMagie pages from the side menu and checks photo order, folders, albums and timelines
 * against PhotoLibrary, built from the same media folder the NAS fixture serves. setUp builds the
 * library fresh for each test after the rule has prepared the fixture, so expected lists come from
 * its photos, shares and albums rather than fixed text. The pages load on the app's threads, so
 * the screen is polled with runUntilValueEquals. The helpers days and shownDays turn photos and
 * screen texts into comparable lists of days.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zendavel.nasstandin.PhotoLibrary;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.ContentTimelineActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/** J11: browsing the NAS's photos (QuMagie) from the side menu: shared photos, folders, albums, the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J11PhotoBrowseTest {

    @Rule
    public final NasFixture mNas = new NasFixture();
    private PhotoLibrary mPhotos;

    @Before
    public void setUp() throws Exception {
        mPhotos = new PhotoLibrary(mNas.media);
    }

    @Test
    public void sharedPhotosNewestFirstThenTheirTimeline() {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "QuMagie", "Shared photos");

        List<PhotoLibrary.Photo> newestFirst = new ArrayList<>(mPhotos.photos);
        // The taken values are compared as text, newest first; the first ten characters are a
        // four-digit-year day, as days and shownDays use.
        newestFirst.sort(Comparator.comparing((PhotoLibrary.Photo photo) -> photo.taken).reversed());
        List<String> shown = new ArrayList<>();
        // Waits until every photo is on screen before reading the names.
        app.runUntil(() -> LoggedIn.fileNames(app).size() == newestFirst.size(), 10000);
        // Each name shown is mapped back to its taken value, so the check is on date order, not
        // names; photo fails the test on an unknown name.
        for (String name : LoggedIn.fileNames(app)) shown.add(photo(name).taken);
        assertEquals(taken(newestFirst), shown);

        // The result is asserted, so a missing timeline orb fails here rather than at the page
        // check.
        assertTrue(LoggedIn.clickOrb(app, R.drawable.action_icon_timeline));
        app.run(2000);
        assertEquals(ContentTimelineActivity.class, app.showing.getClass());
        // The timeline shows one row per distinct day, newest first, just as days builds them.
        assertEquals(new ArrayList<>(days(mPhotos.photos)), LoggedIn.runUntilValueEquals(app, new ArrayList<>(days(mPhotos.photos)), () -> shownDays(app)));
    }

    @Test
    public void foldersOpenLevelByLevelAndBackGoesUp() {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "QuMagie", "Folders");
        // The first level lists the shares in the library's order.
        assertEquals(mPhotos.shares, LoggedIn.runUntilValueEquals(app, mPhotos.shares, () -> LoggedIn.titles(app)));

        TreeSet<String> years = new TreeSet<>();
        // substring(8) drops the eight characters of "/Photos/", so "/Photos/2023" gives "2023";
        // the TreeSet sorts the years and drops duplicates.
        for (PhotoLibrary.Photo photo : mPhotos.photos) if (photo.folder.startsWith("/Photos/")) years.add(photo.folder.substring(8));
        app.click("Photos");
        assertEquals(new ArrayList<>(years), LoggedIn.runUntilValueEquals(app, new ArrayList<>(years), () -> LoggedIn.titles(app)));
        app.click("2023");
        List<String> inFolder = new ArrayList<>();
        // Only photos directly in /Photos/2023, sorted by name, which is the order the grid must
        // show.
        for (PhotoLibrary.Photo photo : mPhotos.photos) if (photo.folder.equals("/Photos/2023")) inFolder.add(photo.name);
        inFolder.sort(null);
        assertEquals(inFolder, LoggedIn.runUntilValueEquals(app, inFolder, () -> LoggedIn.fileNames(app)));

        // Back must return to the year level of Photos, not to the shares.
        app.back();
        assertEquals(new ArrayList<>(years), LoggedIn.runUntilValueEquals(app, new ArrayList<>(years), () -> LoggedIn.titles(app)));
        assertTrue(app.texts().contains("Photos"));
    }

    @Test
    public void albumsListPhotosAndAlbumTimeline() {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.menu(app, "QuMagie", "Albums");
        // The first album of the library; the title list below allows this one album only.
        PhotoLibrary.Album holidays = mPhotos.albums.get(0);
        assertEquals(Arrays.asList(holidays.title), LoggedIn.runUntilValueEquals(app, Arrays.asList(holidays.title), () -> LoggedIn.titles(app)));
        // Its card counts its photos as text, for example "5 photos" for five.
        assertTrue(app.texts().contains(holidays.photos.size() + " photos"));

        // the sample has no smart album
        LoggedIn.clickTab(app, "Smart albums");
        // An empty tab shows the no-album message and no titles.
        app.runUntil(() -> app.texts().contains(app.showing.getString(R.string.tv_no_album_photo_1_6_0)), 10000);
        assertTrue(LoggedIn.titles(app).isEmpty());
        assertTrue(app.texts().contains(app.showing.getString(R.string.tv_no_album_photo_1_6_0)));

        LoggedIn.clickTab(app, "Albums");
        app.runUntil(() -> app.texts().contains(holidays.title), 10000);
        // Opening the album shows a grid of its photos, compared sorted by name.
        app.click(holidays.title);
        assertEquals(ContentGridActivity.class, app.showing.getClass());
        List<String> inAlbum = new ArrayList<>();
        for (PhotoLibrary.Photo photo : holidays.photos) inAlbum.add(photo.name);
        inAlbum.sort(null);
        assertEquals(inAlbum, LoggedIn.runUntilValueEquals(app, inAlbum, () -> LoggedIn.fileNames(app)));

        assertTrue(LoggedIn.clickOrb(app, R.drawable.action_icon_timeline));
        app.run(2000);
        assertEquals(new ArrayList<>(days(holidays.photos)), LoggedIn.runUntilValueEquals(app, new ArrayList<>(days(holidays.photos)), () -> shownDays(app)));
    }

    private PhotoLibrary.Photo photo(String name) {
        // Linear search by name; a name with no photo fails the test with an AssertionError.
        for (PhotoLibrary.Photo photo : mPhotos.photos) if (photo.name.equals(name)) return photo;
        throw new AssertionError("no photo " + name);
    }

    private static List<String> taken(List<PhotoLibrary.Photo> photos) {
        // Keeps the taken values in list order, for comparison with the order shown.
        List<String> taken = new ArrayList<>();
        for (PhotoLibrary.Photo photo : photos) taken.add(photo.taken);
        return taken;
    }

    /** The days the photos were taken on, newest first. */
    private static TreeSet<String> days(List<PhotoLibrary.Photo> photos) {
        // Reverse order keeps the newest day first; duplicates collapse, so several photos of one
        // day give one row.
        TreeSet<String> days = new TreeSet<>(Comparator.reverseOrder());
        for (PhotoLibrary.Photo photo : photos) days.add(photo.taken.substring(0, 10));
        return days;
    }

    /** The timeline's rows: the days shown, in order. */
    private static List<String> shownDays(AppDriver app) {
        List<String> days = new ArrayList<>();
        // Keeps only texts shaped as four digits, two and two joined by dashes, in screen order.
        for (String text : app.texts()) if (text.matches("\\d{4}-\\d{2}-\\d{2}")) days.add(text);
        return days;
    }
}
