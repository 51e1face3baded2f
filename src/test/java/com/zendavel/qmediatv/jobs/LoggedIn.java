package com.zendavel.qmediatv.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.VerticalGridView;

import com.zendavel.qmediatv.AppDriver;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MainPageTv.MainBrowsePageActivity;
import com.zendavel.qmediatv.NasFixture;
import com.zendavel.qmediatv.R;

/**
 * Logs in the way J2 does (the first run done, a saved server for the stand-in, the launcher, a click on its
 * card) and moves on the main browse page's side menu.
 */
final class LoggedIn {

    static final String NAS_NAME = "Home NAS";

    private LoggedIn() {
    }

    /** The main browse page after logging in to the stand-in as admin / admin. */
    static AppDriver mainPage(NasFixture nas) {
        return mainPage(new AppDriver(), nas);
    }

    /** The same, with the given driver (e.g. one that records the screens it leaves). */
    static AppDriver mainPage(AppDriver driver, NasFixture nas) {
        // a new process for each test: the saved list is opened again
        QmediaShareResource.getSingletonObject().releaseServerController();
        NasFixture.firstRunDone();
        nas.saveServer(NAS_NAME, "admin", "admin");
        driver.launchApp().run(3000);
        driver.click(NAS_NAME);
        driver.run(3000);
        assertEquals(MainBrowsePageActivity.class, driver.showing.getClass());
        return driver;
    }

    /** The browse fragment of the main page shown. */
    static BrowseSupportFragment browse(AppDriver driver) {
        return (BrowseSupportFragment) ((FragmentActivity) driver.showing).getSupportFragmentManager()
                .findFragmentById(R.id.main_browse_fragment);
    }

    /** Moves the side menu's focus to the entry at this position and clicks it: its page shows, the menu hides. */
    static void openMenu(AppDriver driver, int position) {
        VerticalGridView headers = browse(driver).getHeadersSupportFragment().getVerticalGridView();
        headers.setSelectedPosition(position);
        driver.run(300);
        View header = headers.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.row_header);
        header.performClick();
        driver.run(1500);
    }
}
