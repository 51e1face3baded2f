/*
 * Grid content screen. onCreate picks a layout from the key_station extra. As a BaseGridFragment
 * attaches, onAttachFragment hands it the intent's API index, subtype, title and link id. The icon
 * loader's memory is cleared on every start.
 */
package com.zendavel.qmediatv.ContentPageTv;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.DeviceIconLoadingHelper;
import com.lanmetro.debugtools.DebugLog;

public class ContentGridActivity extends BaseActivity {
    /**
     * Default when key_station is missing; it falls into the default branch below and finishes.
     */
    public static final int STATION_UNKNOWN_INDEX = -1;
    public static final int STATION_VIDEO_INDEX = 0;
    public static final int STATION_PHOTO_INDEX = 1;
    public static final int STATION_MUSIC_INDEX = 2;
    public static final int STATION_VIDEO_FILTER_INDEX = 3;

    private BaseGridFragment mFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops here when BaseActivity has already finished the activity because the login check
        // failed.
        if (isFinishing()) {
            return;
        }
        try {
            int stationIndex = getIntent().getIntExtra("key_station", STATION_UNKNOWN_INDEX);
            switch (stationIndex) {
                case STATION_VIDEO_INDEX:
                    setContentView(R.layout.activity_grid_video);
                    break;

                case STATION_PHOTO_INDEX:
                    setContentView(R.layout.activity_grid_photo);
                    break;

                case STATION_MUSIC_INDEX:
                    setContentView(R.layout.activity_grid_music);
                    break;

                case STATION_VIDEO_FILTER_INDEX:
                    setContentView(R.layout.activity_grid_video_filter);
                    break;

                // Any other index, including a missing extra, is logged and the activity finishes
                // without a layout.
                default:
                    DebugLog.log("StationPageActivity - Unknown Station Index");
                    finish();
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, including when returning to this screen from another one.
        DeviceIconLoadingHelper.get(this).clearMemory();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Only BaseGridFragment instances are stored. Other fragments attaching later still reach
        // the code below, which reapplies the extras to the stored fragment.
        if (fragment instanceof BaseGridFragment) {
            mFragment = (BaseGridFragment) fragment;
        }
        try {
            if (mFragment != null && getIntent() != null) {
                // Missing extras give api index -1 and a null subtype, title and link id.
                int apiIndex = getIntent().getIntExtra("key_api_index", -1);
                String subType = getIntent().getStringExtra("key_api_subdata");
                TabInfo tabinfo = new TabInfo(apiIndex, subType);
                String titleID = getIntent().getStringExtra("key_title_res");
                mFragment.setData(tabinfo, titleID);
                String linkId = getIntent().getStringExtra("key_link_id");
                mFragment.setLinkId(linkId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
