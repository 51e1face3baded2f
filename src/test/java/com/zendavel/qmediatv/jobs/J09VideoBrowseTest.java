/*
 * Walks the Video Station pages opened from the main menu: the classification tabs, the genre
 * filter, shared videos, folders, collections, and the detail and player pages. addToNas grows the
 * fixture by copying an existing video and appending a metadata line to videostation.txt. Each
 * test therefore sets its NAS up first and only then calls LoggedIn.mainPage. Pages fill in from
 * the NAS on their own, so every check waits with app.runUntil for its texts before asserting.
 * LoggedIn.backTo returns to a saved activity between steps.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.DetailPageTv.Video.VideoDetailViewActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

/** J9: browsing the Video Station: classifications, the filter, shared videos, folders, collections, the detail page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J09VideoBrowseTest {

    /**
     * Positions of the Video Station entries in the main menu, counting Home as 0, Settings as 1
     * and the Video Station header as 2. They hold only while Classification is listed.
     */
    private static final int MENU_CLASSIFICATION = 3;
    private static final int MENU_SHARED_VIDEOS = 4;
    private static final int MENU_FOLDERS = 5;
    private static final int MENU_COLLECTIONS = 6;

    @Rule
    public final NasFixture mNas = new NasFixture();

    /**
     * Copies Birthday.mp4 to path, whose folder must already exist since Files.write creates none,
     * then appends metadata as one line of videostation.txt. An empty metadata appends a bare
     * newline.
     */
    private void addToNas(String path, String metadata) throws Exception {
        Files.write(new File(mNas.media, path).toPath(), Files.readAllBytes(new File(mNas.media, "Home/Birthday.mp4").toPath()));
        Files.write(new File(mNas.media, "videostation.txt").toPath(), (metadata + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.APPEND);
    }

    /** Clicks a card of the page shown and follows what it opens. */
    private static void open(AppDriver app, String title) {
        // The failure message lists every text on screen, showing what the page held instead of
        // the title.
        assertTrue(title + " in " + app.texts(), app.click(title));
        // Gives the click time to open what it leads to, such as a detail page or a grid.
        app.run(1500);
    }

    @Test
    public void classificationTabsListMoviesAndShowsAndEachOpensItsDetailPage() {
        AppDriver app = LoggedIn.mainPage(mNas);
        Activity main = app.showing;
        LoggedIn.openMenu(app, MENU_CLASSIFICATION);

        // Tab contents load from the NAS, so the test waits for the first tab's movie.
        app.runUntil(() -> app.texts().contains("Big Buck Bunny"), 10000);
        List<String> texts = app.texts();
        // One tab per classification, six in all, the same count the menu test hides with class 0
        // to 5.
        assertTrue(texts.containsAll(Arrays.asList("Movies", "TV shows", "Music videos", "Home videos", "Karaoke", "Uncategorized")));
        // the Movies tab first, with the sample movie only
        assertTrue(texts.contains("Big Buck Bunny"));
        // Birthday is a home video, so the Movies tab must not list it.
        assertFalse(texts.contains("Birthday"));

        open(app, "Big Buck Bunny");
        assertEquals(VideoDetailViewActivity.class, app.showing.getClass());
        // Waits for the fetched details, then checks title, running time, rating, genres, year,
        // summary and director together.
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("09:56", "7.5/10", "A giant rabbit and three rodents.", "Sacha Goedegebure")), 10000);
        assertTrue(app.texts().containsAll(Arrays.asList("Big Buck Bunny", "09:56", "7.5/10", "Animation,Comedy", "2008",
                "A giant rabbit and three rodents.", "Sacha Goedegebure")));

        LoggedIn.backTo(app, main);
        // The tab is clicked on the classification page that backTo brought back.
        app.click("TV shows");
        app.runUntil(() -> app.texts().contains("Tales"), 10000);
        assertTrue(app.texts().contains("Tales"));
        // The TV shows tab lists the show Tales, not its episodes, so Pilot is absent.
        assertFalse(app.texts().contains("Pilot"));
        open(app, "Tales");
        assertEquals(VideoDetailViewActivity.class, app.showing.getClass());
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Tales", "1 seasons, 2 episodes", "Drama", "Stories told by the river.")), 10000);
        assertTrue(app.texts().containsAll(Arrays.asList("Tales", "1 seasons, 2 episodes", "Drama", "Stories told by the river.")));

        LoggedIn.backTo(app, main);
        app.click("Home videos");
        app.runUntil(() -> app.texts().contains("Birthday"), 10000);
        assertTrue(app.texts().contains("Birthday"));
        assertFalse(app.texts().contains("Big Buck Bunny"));
    }

    @Test
    public void aShowNeverPlayedPlaysItsFirstEpisodeFromPlayAndThenOffersToResumeIt() {
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.openMenu(app, MENU_CLASSIFICATION);
        app.runUntil(() -> app.texts().contains("TV shows"), 10000);
        app.click("TV shows");
        app.runUntil(() -> app.texts().contains("Tales"), 10000);
        open(app, "Tales");
        Activity detail = app.showing;
        // Button labels are read from the app's resources, so the checks follow whatever wording
        // they hold.
        String play = detail.getString(R.string.play);
        assertTrue(app.runUntil(() -> app.texts().contains(play), 10000));

        assertTrue(app.click(play));
        // Play on a never-played show opens the video player on its first episode, Pilot.
        assertTrue(app.runUntil(() -> app.showing instanceof VideoPlayerActivity, 10000));
        assertTrue(app.texts().toString(), app.texts().contains("Pilot"));
        // Plays four seconds, so there is a position to resume from.
        app.run(4000);
        // Back ends the player, which sends the position to the NAS; the page then offers to resume
        LoggedIn.backTo(app, detail);
        String resume = detail.getString(R.string.resume_play);
        // Matches by prefix, so text after the resume label still counts.
        assertTrue(app.texts().toString(), app.runUntil(() -> app.texts().stream().anyMatch(text -> text.startsWith(resume)), 10000));
    }

    @Test
    public void theFilterOfMoviesShowsTheMoviesOfTheChosenGenre() throws Exception {
        // A second movie with its own genre, year and director, giving the genre filter two movies
        // to tell apart.
        addToNas("Movies/Sintel.mp4", "video Movies/Sintel.mp4 | class=1 | title=Sintel | year=2010 | genre=Fantasy | director=Colin Levy");
        AppDriver app = LoggedIn.mainPage(mNas);
        LoggedIn.openMenu(app, MENU_CLASSIFICATION);
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Big Buck Bunny", "Sintel")), 10000);
        assertTrue(app.texts().containsAll(Arrays.asList("Big Buck Bunny", "Sintel")));

        // the filter button, the last of the title buttons
        ViewGroup titleButtons = app.showing.findViewById(R.id.title_button_layout);
        // The filter button opens OptionsActivity once the short wait has passed.
        titleButtons.getChildAt(titleButtons.getChildCount() - 1).performClick();
        app.run(1500);
        assertEquals(OptionsActivity.class, app.showing.getClass());
        // the filter's choices come from the NAS: its loading view hides once they are in
        assertTrue(app.runUntil(() -> LoggedIn.views(app.showing.getWindow().getDecorView()).stream().noneMatch(view -> view instanceof LoadingLinearLayout && view.isShown()), 10000));
        app.click("Genre");
        // The genres come from both movies: Animation and Comedy from Big Buck Bunny, and Fantasy
        // from Sintel.
        assertTrue(app.texts().containsAll(Arrays.asList("Animation", "Comedy", "Fantasy")));
        app.click("Fantasy");
        // Apply opens the filtered list in a ContentGridActivity.
        app.click("Apply");
        app.run(1000);

        assertEquals(ContentGridActivity.class, app.showing.getClass());
        // The chosen genre travels in the GENRE_IDS extra, here the genre name itself.
        assertEquals("Fantasy", app.showing.getIntent().getStringExtra("GENRE_IDS"));
        app.runUntil(() -> app.texts().contains("Sintel"), 10000);
        assertTrue(app.texts().contains("Sintel"));
        // Big Buck Bunny's genres are Animation and Comedy, so the Fantasy filter leaves it out.
        assertFalse(app.texts().contains("Big Buck Bunny"));
        open(app, "Sintel");
        assertEquals(VideoDetailViewActivity.class, app.showing.getClass());
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Sintel", "Fantasy", "2010", "Colin Levy")), 10000);
        assertTrue(app.texts().containsAll(Arrays.asList("Sintel", "Fantasy", "2010", "Colin Levy")));
    }

    @Test
    public void sharedVideosAndFoldersListTheVideosOfTheSharedFoldersAndThePrivateCollection() throws Exception {
        // The private folder is made first, since addToNas writes into it and Files.write creates
        // no folders.
        new File(mNas.media, "homes/admin").mkdirs();
        // Empty metadata, so Trip gets no metadata line of its own.
        addToNas("homes/admin/Trip.mp4", "");
        AppDriver app = LoggedIn.mainPage(mNas);

        // shared videos: the videos of the shared folders, not the private one
        LoggedIn.openMenu(app, MENU_SHARED_VIDEOS);
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Big Buck Bunny", "Pilot", "The river", "Birthday")), 10000);
        List<String> texts = app.texts();
        assertTrue(texts.containsAll(Arrays.asList("Big Buck Bunny", "Pilot", "The river", "Birthday")));
        // Trip sits in homes/admin, the private folder, so shared videos leave it out.
        assertFalse(texts.contains("Trip"));
        // Back to the menu before the next entry is opened.
        app.back();

        // folders: the shared folders and the user's private collection, each opening on its videos
        LoggedIn.openMenu(app, MENU_FOLDERS);
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Home", "Movies", "Shows", "Private collection")), 10000);
        assertTrue(app.texts().containsAll(Arrays.asList("Home", "Movies", "Shows", "Private collection")));
        // The Shows folder holds Pilot and The river but not Birthday, which lives in Home.
        open(app, "Shows");
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Pilot", "The river")), 10000);
        assertTrue(app.texts().containsAll(Arrays.asList("Pilot", "The river")));
        assertFalse(app.texts().contains("Birthday"));
        // Back to the folder list, which is awaited again before Private collection is clicked.
        app.back();
        app.runUntil(() -> app.texts().contains("Private collection"), 10000);
        open(app, "Private collection");
        app.runUntil(() -> app.texts().contains("Trip"), 10000);
        assertTrue(app.texts().contains("Trip"));
        // The private collection holds only Trip, none of the shared folders' videos.
        assertFalse(app.texts().contains("Big Buck Bunny"));
    }

    @Test
    public void aCollectionOpensItsVideosAndASmartOneListsWhatItsRuleFinds() throws Exception {
        // Adds Bunny party and a smart collection named Bunnies whose rule is title=bunny.
        addToNas("Home/Bunny party.mp4", "smart Bunnies | title=bunny");
        AppDriver app = LoggedIn.mainPage(mNas);
        Activity main = app.showing;

        LoggedIn.openMenu(app, MENU_COLLECTIONS);
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Favourites", "2 videos")), 10000);
        // The collections page has two tabs, and Favourites, a fixture collection, holds two
        // videos.
        assertTrue(app.texts().containsAll(Arrays.asList("Collections", "Smart collections", "Favourites", "2 videos")));
        open(app, "Favourites");
        assertEquals(ContentGridActivity.class, app.showing.getClass());
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Big Buck Bunny", "Birthday")), 10000);
        assertTrue(app.texts().containsAll(Arrays.asList("Big Buck Bunny", "Birthday")));
        assertFalse(app.texts().contains("Pilot"));

        LoggedIn.backTo(app, main);
        // Switches to the Smart collections tab on the page that backTo returned to.
        app.click("Smart collections");
        app.run(1000);
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Bunnies", "2 videos")), 10000);
        // Bunnies counts two videos, the two titles that hold "bunny", with either case of the
        // first letter.
        assertTrue(app.texts().containsAll(Arrays.asList("Bunnies", "2 videos")));
        open(app, "Bunnies");
        app.runUntil(() -> app.texts().containsAll(Arrays.asList("Big Buck Bunny", "Bunny party")), 10000);
        assertTrue(app.texts().containsAll(Arrays.asList("Big Buck Bunny", "Bunny party")));
        // Birthday has no "bunny" in its title, so the rule leaves it out.
        assertFalse(app.texts().contains("Birthday"));
    }
}
