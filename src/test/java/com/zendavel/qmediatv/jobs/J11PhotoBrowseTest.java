package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.SearchOrbView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.zendavel.nasstandin.PhotoLibrary;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.ContentGridActivity;
import com.zendavel.qmediatv.ContentPageTv.ContentTimelineActivity;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

/** J11: browsing the NAS's photos (QuMagie) from the side menu: shared photos, folders, albums, the timeline. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-television-mdpi")
public class J11PhotoBrowseTest {

    private NasFixture mNas;
    private PhotoLibrary mPhotos;

    @Before
    public void setUp() throws Exception {
        mNas = NasFixture.start();
        mPhotos = new PhotoLibrary(mNas.media);
        // A fresh process: the app keeps the saved server list in a singleton.
        QmediaShareResource.getSingletonObject().releaseServerController();
    }

    @After
    public void tearDown() {
        mNas.stop();
    }

    @Test
    public void sharedPhotosNewestFirstThenTheirTimeline() {
        AppDriver app = login();
        menu(app, "QuMagie", "Shared photos");

        List<PhotoLibrary.Photo> newestFirst = new ArrayList<>(mPhotos.photos);
        newestFirst.sort(Comparator.comparing((PhotoLibrary.Photo photo) -> photo.taken).reversed());
        List<String> shown = new ArrayList<>();
        for (String name : fileNames(app)) shown.add(photo(name).taken);
        assertEquals(taken(newestFirst), shown);

        assertTrue(clickOrb(app, R.drawable.action_icon_timeline));
        app.run(2000);
        assertEquals(ContentTimelineActivity.class, app.showing.getClass());
        assertEquals(new ArrayList<>(days(mPhotos.photos)), shownDays(app));
    }

    @Test
    public void foldersOpenLevelByLevelAndBackGoesUp() {
        AppDriver app = login();
        menu(app, "QuMagie", "Folders");
        assertEquals(mPhotos.shares, titles(app));

        TreeSet<String> years = new TreeSet<>();
        for (PhotoLibrary.Photo photo : mPhotos.photos) if (photo.folder.startsWith("/Photos/")) years.add(photo.folder.substring(8));
        app.click("Photos");
        assertEquals(new ArrayList<>(years), titles(app));
        app.click("2023");
        List<String> inFolder = new ArrayList<>();
        for (PhotoLibrary.Photo photo : mPhotos.photos) if (photo.folder.equals("/Photos/2023")) inFolder.add(photo.name);
        inFolder.sort(null);
        assertEquals(inFolder, fileNames(app));

        app.back();
        assertEquals(new ArrayList<>(years), titles(app));
        assertTrue(app.texts().contains("Photos"));
    }

    @Test
    public void albumsListPhotosAndAlbumTimeline() {
        AppDriver app = login();
        menu(app, "QuMagie", "Albums");
        PhotoLibrary.Album holidays = mPhotos.albums.get(0);
        assertEquals(Arrays.asList(holidays.title), titles(app));
        assertTrue(app.texts().contains(holidays.photos.size() + " photos"));

        // the sample has no smart album
        clickTab(app, "Smart albums");
        assertTrue(titles(app).isEmpty());
        assertTrue(app.texts().contains(app.showing.getString(R.string.tv_no_album_photo_1_6_0)));

        clickTab(app, "Albums");
        app.click(holidays.title);
        assertEquals(ContentGridActivity.class, app.showing.getClass());
        List<String> inAlbum = new ArrayList<>();
        for (PhotoLibrary.Photo photo : holidays.photos) inAlbum.add(photo.name);
        inAlbum.sort(null);
        assertEquals(inAlbum, fileNames(app));

        assertTrue(clickOrb(app, R.drawable.action_icon_timeline));
        app.run(2000);
        assertEquals(new ArrayList<>(days(holidays.photos)), shownDays(app));
    }

    /** Logs in to the stand-in the way the NAS list does: a saved server, its card clicked. */
    private AppDriver login() {
        NasFixture.firstRunDone();
        mNas.saveServer("Home NAS", "admin", "admin");
        AppDriver app = AppDriver.launch().run(3000);
        app.click("Home NAS");
        return app.run(3000);
    }

    private PhotoLibrary.Photo photo(String name) {
        for (PhotoLibrary.Photo photo : mPhotos.photos) if (photo.name.equals(name)) return photo;
        throw new AssertionError("no photo " + name);
    }

    private static List<String> taken(List<PhotoLibrary.Photo> photos) {
        List<String> taken = new ArrayList<>();
        for (PhotoLibrary.Photo photo : photos) taken.add(photo.taken);
        return taken;
    }

    /** The days the photos were taken on, newest first. */
    private static TreeSet<String> days(List<PhotoLibrary.Photo> photos) {
        TreeSet<String> days = new TreeSet<>(Comparator.reverseOrder());
        for (PhotoLibrary.Photo photo : photos) days.add(photo.taken.substring(0, 10));
        return days;
    }

    /** The timeline's rows: the days shown, in order. */
    private static List<String> shownDays(AppDriver app) {
        List<String> days = new ArrayList<>();
        for (String text : app.texts()) if (text.matches("\\d{4}-\\d{2}-\\d{2}")) days.add(text);
        return days;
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

    private static List<String> titles(AppDriver app) {
        List<Card> cards = new ArrayList<>();
        cards(app.showing.getWindow().getDecorView(), cards);
        List<String> titles = new ArrayList<>();
        for (Card card : cards) titles.add(card.getTitle());
        return titles;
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

    private static void clickTab(AppDriver app, String title) {
        List<View> views = new ArrayList<>();
        all(app.showing.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view.getId() == R.id.header_tab_title && view.isShown() && title.contentEquals(((TextView) view).getText())) {
                while (!view.isClickable()) view = (View) view.getParent();
                view.performClick();
                app.run(2000);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    private static void all(View view, List<View> views) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all(((ViewGroup) view).getChildAt(i), views);
        }
    }
}
