/*
 * Shared helpers for the job tests, built on AppDriver. mainPage logs in through the launcher and
 * waits until the home rows have loaded. Most other helpers walk the view tree of the activity in
 * front, reached through app.showing's decor view and flattened by views. They pick out cards,
 * menu headers, tabs, title orbs or player controls by type, id, text or content description.
 * After each click they let the driver run for a fixed time so the result shows. Since app.showing
 * is read at each call, a helper always acts on whichever activity is currently in front.
 */
package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * Logs in the way J2 does (the first run done, a saved server for the stand-in, the launcher, a click on its
 * card), and what the job tests do on the pages after it: the side menu, the cards, tabs, title buttons and
 * player controls.
 */
final class LoggedIn {

    /**
     * The name the server is saved under, and the text its card shows in the NAS list.
     */
    static final String NAS_NAME = "Home NAS";

    private LoggedIn() {
    }

    /** The main browse page after logging in to the stand-in (the test's rule) as admin / admin. */
    static AppDriver mainPage(NasFixture nas) {
        // The server is saved before the app is launched, so the first NAS list already holds its
        // card.
        nas.saveServer(NAS_NAME, "admin", "admin");
        AppDriver driver = AppDriver.launch().run(3000);
        // the NAS list's card shows once the list has come in
        driver.runUntil(() -> driver.texts().contains(NAS_NAME), 10000);
        assertTrue(driver.click(NAS_NAME));
        driver.runUntil(() -> driver.showing instanceof MainBrowsePageActivity, 10000);
        assertEquals(MainBrowsePageActivity.class, driver.showing.getClass());
        // the home page's rows load
        assertTrue(driver.runUntil(() -> homeRowsLoaded(driver), 10000));
        return driver.run(2000);
    }

    /** Whether the home page shows its rows loaded: it holds rows, and none of them holds its loading card any more. */
    static boolean homeRowsLoaded(AppDriver driver) {
        // Returns false while the main fragment is not yet a RowsSupportFragment, so runUntil
        // keeps polling instead of failing on a cast.
        if (!(browse(driver).getMainFragment() instanceof RowsSupportFragment)) return false;
        ObjectAdapter rows = ((RowsSupportFragment) browse(driver).getMainFragment()).getAdapter();
        for (int i = 0; i < rows.size(); i++) {
            // Every row is taken as a ListRow and every item as a Card. Any other type would throw
            // ClassCastException here rather than return false.
            ObjectAdapter cards = ((ListRow) rows.get(i)).getAdapter();
            for (int j = 0; j < cards.size(); j++) if (((Card) cards.get(j)).getType() == Card.Type.LOADING) return false;
        }
        // An adapter with no rows counts as not loaded, so a page whose rows have not been added
        // yet does not pass.
        return rows.size() > 0;
    }

    /** Runs until the value read equals the expected one, for 10 s at the most, and returns the value read last. */
    static <T> T runUntilValueEquals(AppDriver app, T expected, Supplier<T> read) {
        // The result of runUntil is ignored, so a timeout shows only when the caller compares the
        // returned value. expected must not be null, since equals is called on it.
        app.runUntil(() -> expected.equals(read.get()), 10000);
        return read.get();
    }

    /** From the NAS list, "Add NAS manually" as the user fills it in (the host field has the focus), then "Log in". */
    static void addNas(AppDriver app, String host, int port, String user, String password) {
        assertTrue(app.click("Add NAS manually"));
        assertTrue(app.type(host));
        ((TextView) app.showing.findViewById(R.id.et_edit_nas_port)).setText("" + port);
        assertTrue(app.click("Username"));
        assertTrue(app.type(user));
        assertTrue(app.click("Password"));
        assertTrue(app.type(password));
        assertTrue(app.click("Log in"));
    }

    /** The browse fragment of the main page shown. */
    static BrowseSupportFragment browse(AppDriver driver) {
        return (BrowseSupportFragment) ((FragmentActivity) driver.showing).getSupportFragmentManager()
                .findFragmentById(R.id.main_browse_fragment);
    }

    /** Moves the side menu's focus to the entry at this position and clicks it: its page shows, the menu hides. */
    static void openMenu(AppDriver driver, int position) {
        VerticalGridView headers = browse(driver).getHeadersSupportFragment().getVerticalGridView();
        // Selecting the position scrolls the header grid so that the entry gets a view holder.
        headers.setSelectedPosition(position);
        // the menu's own animations (its showing, its scrolling) end first
        driver.run(1000);
        // findViewHolderForAdapterPosition gives null if the entry is not laid out, so this line
        // throws if the one-second run has not brought it on screen.
        View header = headers.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_header);
        header.performClick();
        driver.run(1500);
    }

    /** Moves down the side menu (focus on the last entry shown) to the entry under the section, and opens it. */
    static void menu(AppDriver app, String section, String entry) {
        // Up to 20 passes with 500 ms runs between them, so the menu gets about 10 s before the
        // AssertionError.
        for (int tries = 0; tries < 20; tries++) {
            boolean inSection = false;
            View last = null;
            for (View header : views(app.showing.getWindow().getDecorView())) {
                if (!(header instanceof RowHeaderView) || !header.isShown()) continue;
                String text = ((TextView) header).getText().toString();
                // inSection stays true for the rest of the pass once the section header has been
                // passed in view order. An entry with the same text above the section is therefore
                // skipped.
                inSection |= text.equals(section);
                if (inSection && text.equals(entry)) {
                    header.requestFocus();
                    header.performClick();
                    app.run(2000);
                    return;
                }
                // The last focusable header shown is remembered, so focusing it afterwards makes
                // the menu scroll down to reveal the entries below.
                if (header.isFocusable()) last = header;
            }
            // no entry shows while the menu is still coming
            if (last != null) last.requestFocus();
            app.run(500);
        }
        throw new AssertionError("no menu entry " + section + " / " + entry);
    }

    /** The view and all views inside it. */
    static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            // The walk is depth-first and puts each parent before its children, so a list's order
            // follows the on-screen tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /** The cards the grids and rows of the screen show. */
    static List<Card> cards(AppDriver app) {
        List<Card> cards = new ArrayList<>();
        for (View view : views(app.showing.getWindow().getDecorView())) {
            // Only shown RecyclerViews backed by an ItemBridgeAdapter count, which means leanback
            // rows and grids. Only their laid-out children are read, so cards scrolled out of view
            // are not returned.
            if (!view.isShown() || !(view instanceof RecyclerView) || !(((RecyclerView) view).getAdapter() instanceof ItemBridgeAdapter)) continue;
            RecyclerView grid = (RecyclerView) view;
            for (int i = 0; i < grid.getChildCount(); i++) {
                Object item = ((ItemBridgeAdapter.ViewHolder) grid.getChildViewHolder(grid.getChildAt(i))).getItem();
                if (item instanceof Card) cards.add((Card) item);
            }
        }
        return cards;
    }

    static List<String> titles(AppDriver app) {
        List<String> titles = new ArrayList<>();
        // The titles of the cards from cards(app), in the same order.
        for (Card card : cards(app)) titles.add(card.getTitle());
        return titles;
    }

    /** The file names of the photo cards shown (they show only the picture). */
    static List<String> fileNames(AppDriver app) {
        List<String> names = new ArrayList<>();
        for (Card card : cards(app)) {
            // A photo card is cast to MediaCard and its media to QCL_MediaEntry, so a photo card
            // holding other media throws here.
            if (card.getType() == Card.Type.PHOTO) names.add(((QCL_MediaEntry) ((MediaCard<?>) card).getMedia()).getFileName());
        }
        return names;
    }

    /** Clicks the title button that shows this icon. */
    static boolean clickOrb(AppDriver app, int icon) {
        for (View view : views(app.showing.getWindow().getDecorView())) {
            if (view instanceof SearchOrbView && view.isShown() && ((SearchOrbView) view).getOrbIcon() != null
                    && shadowOf(((SearchOrbView) view).getOrbIcon()).getCreatedFromResId() == icon) {
                view.performClick();
                app.run(1500);
                return true;
            }
        }
        return false;
    }

    static void clickTab(AppDriver app, String title) {
        for (View view : views(app.showing.getWindow().getDecorView())) {
            // Matches the first shown tab title view in tree order whose text equals the title.
            if (view.getId() == R.id.header_tab_title && view.isShown() && title.contentEquals(((TextView) view).getText())) {
                while (!view.isClickable()) view = (View) view.getParent();
                view.performClick();
                app.run(2000);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** The row of the home page with this title, moving down the rows as the D-pad does until it is shown. */
    static HorizontalGridView row(AppDriver app, String title) {
        // The search starts from the view showing "Recently added videos", which must be on
        // screen, and climbs from it to the VerticalGridView that holds the home rows.
        View view = AppDriver.find(app.showing.getWindow().getDecorView(), "Recently added videos");
        while (!(view instanceof VerticalGridView)) view = (View) view.getParent();
        VerticalGridView rows = (VerticalGridView) view;
        // Rows are selected one at a time with a 300 ms run each, as D-pad presses would, until a
        // view with the title exists or every row has been tried.
        for (int i = 0; i < rows.getAdapter().getItemCount() && AppDriver.find(rows, title) == null; i++) {
            rows.setSelectedPosition(i);
            app.run(300);
        }
        view = AppDriver.find(rows, title);
        assertNotNull("no row " + title, view);
        // Climbs from the title view until an ancestor's subtree holds a HorizontalGridView. The
        // last one in tree order is returned, and this loop has no exit except that return.
        for (HorizontalGridView cards = null; ; view = (View) view.getParent()) {
            for (View inside : views(view)) if (inside instanceof HorizontalGridView) cards = (HorizontalGridView) inside;
            if (cards != null) return cards;
        }
    }

    /** Clicks the card at this position of the home row with this title (photo cards show no text). */
    static void clickCard(AppDriver app, String row, int position) {
        View card = row(app, row).getChildAt(position);
        while (!card.isClickable()) card = ((ViewGroup) card).getChildAt(0);
        click(app, card);
    }

    /** Clicks the card with this title (shown only while the card is selected) in the home row with this title. */
    static void clickCard(AppDriver app, String row, String title) {
        for (View view : views(row(app, row))) {
            if (view instanceof TextView && title.contentEquals(((TextView) view).getText())) {
                while (!view.isClickable()) view = (View) view.getParent();
                click(app, view);
                return;
            }
        }
        throw new AssertionError("no card " + title + " in " + row);
    }

    /** Clicks the player control with this label. */
    static void clickControl(AppDriver app, String label) {
        click(app, control(app, label));
    }

    /** Presses this key of the remote until the control with this label has the focus (a first press may only show the controls). */
    static void focus(AppDriver app, int keyCode, String label) {
        // Presses at most three times, checking the focus before each press, and asserts with the
        // label as its message.
        for (int i = 0; i < 3 && !control(app, label).isFocused(); i++) app.key(keyCode);
        assertTrue(label, control(app, label).isFocused());
    }

    /** The view of the screen with this label (its content description), or null. */
    static View control(AppDriver app, String label) {
        for (View view : views(app.showing.getWindow().getDecorView())) {
            // String.valueOf turns a missing description into "null", so a view without one is
            // never matched by a real label.
            if (label.contentEquals(String.valueOf(view.getContentDescription()))) return view;
        }
        return null;
    }

    /** Presses Back until the screen below shows again (a player's first press only hides its controls). */
    static void backTo(AppDriver app, Activity below) {
        // Presses Back at most three times, comparing activities by identity, so a new instance of
        // the same screen does not count.
        for (int i = 0; i < 3 && app.showing != below; i++) app.back();
        assertSame(below, app.showing);
    }

    /**
     * Focus comes first so the view is also selected when clicked, and the 2 s run lets the
     * click's page or player show.
     */
    private static void click(AppDriver app, View view) {
        view.requestFocus();
        view.performClick();
        app.run(2000);
    }

    /** The text of the view with this id on the screen shown. */
    static String text(AppDriver app, int id) {
        return ((TextView) app.showing.findViewById(id)).getText().toString();
    }

    /** A player's "m:ss" as seconds. */
    static int seconds(String time) {
        String[] parts = time.split(":");
        // "1:05" gives 1 * 60 + 5 = 65. Only the first two parts are read, so "1:02:03" gives 62.
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
