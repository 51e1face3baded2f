/*
 * Timeline content screen. Once the login check passes it shows activity_timeline and passes the
 * intent's API index, title and link id to the BaseTimelineFragment as it attaches. Back presses
 * go to that fragment first.
 */
package com.zendavel.qmediatv.ContentPageTv;

import android.app.Fragment;
import android.os.Bundle;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseTimelineFragment;
import com.zendavel.qmediatv.R;

public class ContentTimelineActivity extends BaseActivity {
    /**
     * These extra keys use the same strings ContentGridActivity reads.
     */
    public static final String KEY_STATION = "key_station";
    public static final String KEY_API_INDEX = "key_api_index";
    public static final String KEY_TITLE = "key_title_res";
    public static final String KEY_LINK_ID = "key_link_id";

    public static final int STATION_UNKNOWN_INDEX = -1;
    public static final int STATION_VIDEO_INDEX = 0;
    public static final int STATION_PHOTO_INDEX = 1;
    public static final int STATION_MUSIC_INDEX = 2;

    private BaseTimelineFragment mFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when BaseActivity has already finished the activity because the login check
        // failed.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.activity_timeline);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseTimelineFragment) {
            mFragment = (BaseTimelineFragment) fragment;
        }
        if (mFragment != null && getIntent() != null) {
            // Missing extras give api index -1 and a null title and link id. No subtype is passed,
            // unlike on the grid screen.
            int apiIndex = getIntent().getIntExtra(KEY_API_INDEX, -1);
            String titleID = getIntent().getStringExtra(KEY_TITLE);
            mFragment.setData(apiIndex, titleID);
            String linkId = getIntent().getStringExtra(KEY_LINK_ID);
            mFragment.setLinkId(linkId);
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it has consumed the back press; otherwise the activity's
        // default back handling runs.
        if (mFragment != null && mFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
