/*
 * Checks the home page shown first on the main browse page: its rows of recent media per station,
 * the More card that caps a full row, the now-playing card and the empty state. The rows helper
 * flattens the home fragment's adapter into an ordered map from row title to card names. clickCard
 * selects a card through the leanback row presenter before clicking its view, the path the arrow
 * keys take. Media files are added or removed in the fixture before LoggedIn.mainPage, because a
 * change made after the rows load shows only after a refresh, as the last test shows.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.LinkCard;
import com.zendavel.qmediatv.model.MediaCard;
import com.zendavel.qmediatv.model.NowPlayingCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** J8: the home page's rows of recent media, their "more" card and the now-playing row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J08HomeTest {

    /**
     * A fresh fixture per test, so the copies and deletions made below never carry over.
     */
    @Rule
    public final NasFixture mNas = new NasFixture();

    /**
     * Right after login the browse fragment's main fragment is the home page, a
     * RowsSupportFragment.
     */
    private static RowsSupportFragment home(AppDriver app) {
        return (RowsSupportFragment) LoggedIn.browse(app).getMainFragment();
    }

    /** Each row's title with what its cards show: the title, or a photo's file name. */
    private static Map<String, List<String>> rows(RowsSupportFragment home) {
        Map<String, List<String>> rows = new LinkedHashMap<>();
        ObjectAdapter adapter = home.getAdapter();
        for (int i = 0; i < adapter.size(); i++) {
            ListRow row = (ListRow) adapter.get(i);
            List<String> cards = new ArrayList<>();
            for (int j = 0; j < row.getAdapter().size(); j++) {
                Card card = (Card) row.getAdapter().get(j);
                // Only a MediaCard carries media, so other cards, such as More or No files, yield
                // null here and fall back to their title.
                Object media = card instanceof MediaCard ? ((MediaCard) card).getMedia() : null;
                // A QCL_MediaEntry is listed by file name, such as "snow.jpg" in the photo rows,
                // and every other card by its title.
                cards.add(media instanceof QCL_MediaEntry ? ((QCL_MediaEntry) media).getFileName() : card.getTitle());
            }
            // A row with no header item is keyed by the empty string, and LinkedHashMap keeps
            // insertion order, so key order is row order.
            rows.put(row.getHeaderItem() == null ? "" : row.getHeaderItem().getName(), cards);
        }
        return rows;
    }

    /** Moves the focus to a card of a row, as the arrow keys do, and clicks it. */
    private static void clickCard(AppDriver app, RowsSupportFragment home, int row, int card) {
        // The SelectItemViewHolderTask moves the row's own selection to the card once the row is
        // selected, without a smooth scroll.
        home.setSelectedPosition(row, false, new ListRowPresenter.SelectItemViewHolderTask(card));
        // Lets the selection settle so the card's view holder exists before it is looked up.
        app.run(1000);
        // Each card of the row has a view holder in the row's grid view, found by its adapter
        // position, and its view is clicked directly.
        ListRowPresenter.ViewHolder rowView = (ListRowPresenter.ViewHolder) home.getRowViewHolder(row);
        ((ItemBridgeAdapter.ViewHolder) rowView.getGridView().findViewHolderForAdapterPosition(card)).getViewHolder().view.performClick();
        // Gives the click time to start whatever the card opens.
        app.run(1500);
    }

    @Test
    public void theRowsHoldTheNewestMediaOfEachStationAndAMusicCardPlaysItsRow() {
        AppDriver app = LoggedIn.mainPage(mNas);
        Activity main = app.showing;
        RowsSupportFragment home = home(app);

        // Read right after login, with no wait for the rows.
        Map<String, List<String>> rows = rows(home);
        // nothing watched yet: no row of recently watched videos
        assertEquals(Arrays.asList("Recently added videos", "Recently added photos", "Recently taken photos", "Random 100",
                "Recently added music", "Frequently played", "Favorite music", "Never played"), new ArrayList<>(rows.keySet()));
        assertTrue(rows.get("Recently added videos").containsAll(Arrays.asList("Big Buck Bunny", "Pilot", "The river", "Birthday")));
        // Exactly the four fixture videos, with no More card, since the row is not full.
        assertEquals(4, rows.get("Recently added videos").size());
        assertTrue(rows.get("Recently added photos").containsAll(Arrays.asList("beach.jpg", "hill.png", "garden.jpg", "snow.jpg")));
        // newest shot first
        List<String> taken = rows.get("Recently taken photos");
        assertTrue(taken.indexOf("snow.jpg") < taken.indexOf("garden.jpg") && taken.indexOf("garden.jpg") < taken.indexOf("hill.png")
                && taken.indexOf("hill.png") < taken.indexOf("beach.jpg"));
        assertEquals(3, rows.get("Random 100").size());
        assertEquals(Arrays.asList("Noon", "Morning"), rows.get("Frequently played"));
        assertEquals(Arrays.asList("Noon", "Morning"), rows.get("Favorite music"));
        // Night is the only song never played, so it lands only in the last row.
        assertEquals(Arrays.asList("Night"), rows.get("Never played"));

        // a song of "Never played" plays that row in the music player; home then shows it as now playing
        LoggedIn.openMenu(app, 0);
        // Row 7 is "Never played" in the key order above, counting "Recently added videos" as 0,
        // and card 0 is its only song, Night.
        clickCard(app, home, 7, 0);
        assertEquals(MusicPlayerActivity.class, app.showing.getClass());
        // Returns to the main page kept in main, leaving the player's activity.
        LoggedIn.backTo(app, main);
        app.run(1000);
        // The now-playing card comes first in the first row once a song has been started, ahead of
        // the media rows read earlier.
        NowPlayingCard nowPlaying = (NowPlayingCard) ((ListRow) home.getAdapter().get(0)).getAdapter().get(0);
        // the card takes the song from the player on a thread of its own
        app.runUntil(() -> nowPlaying.getMedia() instanceof QCL_AudioEntry && "Night".equals(((QCL_AudioEntry) nowPlaying.getMedia()).getTitle()), 10000);
        assertEquals("Night", ((QCL_AudioEntry) nowPlaying.getMedia()).getTitle());
    }

    @Test
    public void aFullRowEndsWithAMoreCardThatOpensAllItsMediaInAGrid() throws Exception {
        // Twenty-one copies of Birthday.mp4 named Clip 1 to Clip 21, which with the four fixture
        // videos makes 25.
        byte[] video = Files.readAllBytes(new File(mNas.media, "Home/Birthday.mp4").toPath());
        for (int i = 1; i <= 21; i++) Files.write(new File(mNas.media, "Home/Clip " + i + ".mp4").toPath(), video);
        AppDriver app = LoggedIn.mainPage(mNas);
        RowsSupportFragment home = home(app);

        ListRow row = (ListRow) home.getAdapter().get(0);
        assertEquals("Recently added videos", row.getHeaderItem().getName());
        // The row stops at 20 cards: 19 videos and, at index 19, a More card in place of the rest.
        assertEquals(20, row.getAdapter().size());
        LinkCard more = (LinkCard) row.getAdapter().get(19);
        assertEquals("More", more.getTitle());

        LoggedIn.openMenu(app, 0);
        // Clicks the More card, card 19 of row 0.
        clickCard(app, home, 0, 19);
        assertEquals(ContentGridActivity.class, app.showing.getClass());
        // The grid takes its title from the row's name, passed in the key_title_res extra.
        assertEquals("Recently added videos", app.showing.getIntent().getStringExtra("key_title_res"));
        app.run(1000);
        // Looked up by tag after a second, once the grid activity has attached its fragment.
        VerticalGridSupportFragment grid = (VerticalGridSupportFragment) ((FragmentActivity) app.showing).getSupportFragmentManager()
                .findFragmentByTag("VideoGridFragment");
        // All 25 videos, not just the 19 the row had room for.
        app.runUntil(() -> grid.getAdapter().size() == 25, 10000);
        assertEquals(25, grid.getAdapter().size());
        assertTrue(app.texts().contains("Recently added videos"));
    }

    @Test
    public void aNasWithoutMediaShowsTheNoFilesCardAndRefreshLoadsTheRowsAgain() throws Exception {
        // Empties every media folder of the fixture, so no station has anything to list.
        for (String folder : new String[] {"Movies", "Shows", "Home", "Photos/2023", "Photos/2024", "Music"}) {
            for (File file : new File(mNas.media, folder).listFiles()) file.delete();
        }
        AppDriver app = LoggedIn.mainPage(mNas);
        RowsSupportFragment home = home(app);

        // One row only, holding a single No files card.
        assertEquals(1, home.getAdapter().size());
        Card noFiles = (Card) ((ListRow) home.getAdapter().get(0)).getAdapter().get(0);
        assertEquals(Card.Type.NO_FILE, noFiles.getType());
        assertTrue(app.texts().contains("No files"));

        // A video added after the first load, which shows only once the rows are loaded again.
        Files.write(new File(mNas.media, "Home/Party.mp4").toPath(), new byte[4096]);
        LoggedIn.openMenu(app, 0);
        ViewGroup titleButtons = app.showing.findViewById(R.id.title_button_layout);
        // The first title button is the refresh.
        titleButtons.getChildAt(0).performClick();
        app.run(1500);
        // Waits for the reload through LoggedIn.homeRowsLoaded before the rows are read again.
        app.runUntil(() -> LoggedIn.homeRowsLoaded(app), 10000);
        assertEquals(Arrays.asList("Party"), rows(home).get("Recently added videos"));
        // The No files row is gone, so the reload replaces the rows rather than adding to them.
        assertEquals(1, home.getAdapter().size());
    }
}
