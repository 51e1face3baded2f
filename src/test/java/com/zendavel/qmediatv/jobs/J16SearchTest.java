package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.leanback.app.SearchFragment;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.ObjectAdapter;

import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.videostationpro.VSAdvancedSearchEntry;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.Video.XMLVideoListData;
import com.zendavel.qmediatv.ContentPageTv.Search.SearchMediaActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.MusicPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.MusicPlayer.component.AudioPlayerManager;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer.VideoPlayerActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** J16: the search page, opened from the home page's search button, searches the three stations. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J16SearchTest {

    @Rule
    public final NasFixture mNas = new NasFixture();

    /** The search page, from the search button of the home page's title: OK on the side menu's Home, Up, Left, OK. */
    private AppDriver searchPage() {
        AppDriver app = LoggedIn.mainPage(mNas);
        for (int key : new int[]{KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER}) {
            app.key(key);
        }
        app.run(1000);
        assertEquals(SearchMediaActivity.class, app.showing.getClass());
        return app;
    }

    /** Types the text into the search field and submits it with the remote's Enter key (its down and its up each submit). */
    private static void search(AppDriver app, String text) {
        EditText field = app.showing.findViewById(R.id.lb_search_text_editor);
        field.requestFocus();
        field.setText(text);
        app.key(KeyEvent.KEYCODE_ENTER);
    }

    /** Runs until no result row is still loading: a row that finds nothing is removed. */
    private static void settle(AppDriver app) {
        app.runUntil(() -> results(app).values().stream().noneMatch(List::isEmpty), 10000);
    }

    private static SearchFragment searchFragment(AppDriver app) {
        return (SearchFragment) app.showing.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Each result row's title with what its cards hold: a video's or song's title, a photo's file name. */
    private static Map<String, List<String>> results(AppDriver app) {
        ObjectAdapter rows = searchFragment(app).getRowsFragment().getAdapter();
        Map<String, List<String>> results = new LinkedHashMap<>();
        for (int i = 0; i < rows.size(); i++) {
            ListRow row = (ListRow) rows.get(i);
            List<String> cards = new ArrayList<>();
            for (int j = 0; j < row.getAdapter().size(); j++) {
                Object media = ((MediaCard) row.getAdapter().get(j)).getMedia();
                cards.add(media instanceof QCL_MediaEntry ? ((QCL_MediaEntry) media).getFileName()
                        : media instanceof QCL_AudioEntry ? ((QCL_AudioEntry) media).getTitle()
                        : ((Card) row.getAdapter().get(j)).getTitle());
            }
            results.put(row.getHeaderItem().getName(), cards);
        }
        return results;
    }

    @Test
    public void aTitleFindsTheSampleVideoPhotoAndSongAndEachOpensItsPlayer() {
        AppDriver app = searchPage();
        Activity searchPage = app.showing;

        search(app, "bunny");
        settle(app);
        assertEquals(Arrays.asList("Big Buck Bunny"), results(app).get("Video Station"));
        // the row's card shows once it is laid out
        app.runUntil(() -> app.texts().contains("Big Buck Bunny"), 10000);
        assertTrue(app.texts().contains("Big Buck Bunny"));
        assertTrue(app.click("Big Buck Bunny"));
        // the player starts from a thread of the app
        app.runUntil(() -> app.showing instanceof VideoPlayerActivity, 10000);
        assertEquals(VideoPlayerActivity.class, app.showing.getClass());

        LoggedIn.backTo(app, searchPage);
        search(app, "beach");
        settle(app);
        assertEquals(Arrays.asList("QuMagie"), new ArrayList<>(results(app).keySet()));
        assertEquals(Arrays.asList("beach.jpg"), results(app).get("QuMagie"));
        // a photo card shows no text: its view is clicked
        ListRowPresenter.ViewHolder row = (ListRowPresenter.ViewHolder) searchFragment(app).getRowsFragment().getRowViewHolder(0);
        ((ItemBridgeAdapter.ViewHolder) row.getGridView().findViewHolderForAdapterPosition(0)).getViewHolder().view.performClick();
        app.runUntil(() -> app.showing instanceof PhotoPlayerActivity, 10000);
        assertEquals(PhotoPlayerActivity.class, app.showing.getClass());

        LoggedIn.backTo(app, searchPage);

        search(app, "noon");
        settle(app);
        assertEquals(Arrays.asList("Music Station"), new ArrayList<>(results(app).keySet()));
        assertEquals(Arrays.asList("Noon"), results(app).get("Music Station"));
        assertTrue(app.click("Noon"));
        assertEquals(MusicPlayerActivity.class, app.showing.getClass());
        assertEquals("Noon", AudioPlayerManager.getInstance().getCurrentPlaybackFile().getTitle());
    }

    /** A slow Video Station answers a search while a cancelled search's load fails, as its request is cut. */
    @Test
    public void aCancelledSearchFailingWhileTheNextLoadsLeavesItsMatches() {
        AppDriver app = searchPage();
        mNas.nas.getState().config.setProperty("videoDelay", "400");
        search(app, "bunny");
        app.run(100);
        QtsHttpCancelController cancelled = new QtsHttpCancelController();
        cancelled.setCancel();
        VideoStationAPI api = QmediaShareResource.getSingletonObject().getQMediaAPI(app.showing).getVideoStationAPI();
        assertEquals(-1, api.getAdvancedSearchVideoList(new XMLVideoListData(), new VSAdvancedSearchEntry(), 0, 0, 1, 10, cancelled));
        settle(app);
        assertEquals(Arrays.asList("Big Buck Bunny"), results(app).get("Video Station"));
    }

    @Test
    public void aTextNothingMatchesShowsNoRowsButTheNoResultsHint() {
        AppDriver app = searchPage();
        search(app, "zebra");
        settle(app);
        app.runUntil(() -> app.texts().contains("No matching results"), 10000);
        assertTrue(results(app).isEmpty());
        assertTrue(app.texts().contains("No matching results"));
    }
}
