/*
 * Shows the saved server list fragment in a scaling frame, with buttons that open the search and
 * manual-add screens using a scene transition. refreshNasListUi resizes that frame to fit the item
 * count, or hides the list layout when there are no items, and can be called from any thread.
 * Activity results are forwarded to the list fragment.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.widget.ScaleFrameLayout;

import com.zendavel.qmediatv.R;

public class NasListActivity extends Activity {
    private Fragment mMainFragment = new NasListFragment();
    private ScaleFrameLayout mScaleFrameLayout;
    private LinearLayout mMainNasListLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nas_list);

        findViewById(R.id.button_search_nas).setOnClickListener(mOnButtonClickListener);
        findViewById(R.id.button_add_nas_manually).setOnClickListener(mOnButtonClickListener);

        // After recreation the fragment manager already holds the restored fragment, so the
        // reference is taken from it instead of adding the new field instance.
        if (getFragmentManager().findFragmentById(R.id.scale_frame_nas_list) == null) {
            FragmentTransaction frameGridTransaction = getFragmentManager().beginTransaction();
            if (mMainFragment != null) {
                frameGridTransaction.replace(R.id.scale_frame_nas_list, mMainFragment);
            }
            frameGridTransaction.commit();
        } else {
            mMainFragment = getFragmentManager().findFragmentById(R.id.scale_frame_nas_list);
        }
        mScaleFrameLayout = findViewById(R.id.scale_frame_nas_list);
        mMainNasListLayout = findViewById(R.id.layout_main_nas_list);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mMainFragment != null) {
            // Forwarded so the list fragment sees results delivered to this activity.
            mMainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            int viewId = view.getId();
            switch (viewId) {
                case R.id.button_search_nas:
                    //Open search nas dialog
                    intent.setClass(NasListActivity.this, SearchNasActivity.class);
                    break;
                case R.id.button_add_nas_manually:
                    //Open new nas dialog
                    intent.setClass(NasListActivity.this, EditNasActivity.class);
                    // Only the manual-add path sets this flag.
                    intent.putExtra("isFirstAdd", true);
                    break;
                default:
                    // Clicks from any other view start nothing.
                    return;
            }
            Bundle bundle = ActivityOptionsCompat.
                    makeSceneTransitionAnimation(NasListActivity.this).toBundle();
            startActivity(intent, bundle);
        }
    };

    public void refreshNasListUi(final int itemNum) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                // Zero items hides the whole list layout and leaves the frame size unchanged.
                if (itemNum == 0) {
                    mMainNasListLayout.setVisibility(View.GONE);
                } else {
                    mMainNasListLayout.setVisibility(View.VISIBLE);

                    // Width is (itemNum + 0.6) card widths plus one horizontal spacing between
                    // each pair of cards, and height is one basic card. For example, itemNum 3
                    // gives 3.6 card widths plus 2 spacings, and itemNum 1 gives 1.6 card widths
                    // with no spacing.
                    double itemCount = (float) itemNum + 0.6;
                    double itemWidth = itemCount * getResources().getDimension(R.dimen.icon_card_square_width_height);
                    int horizontalSpacing = (int) getResources().getDimension(R.dimen.lb_browse_item_horizontal_spacing)  * (itemNum-1);
                    int totalWidth = (int) itemWidth + horizontalSpacing;
                    int itemHeight = (int) getResources().getDimension(R.dimen.lb_basic_card_main_height);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(totalWidth, itemHeight);
                    mScaleFrameLayout.setLayoutParams(params);
                }
            }
        };

        // Runs at once on the main thread and otherwise posts to it, because view changes must
        // happen on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run.run();
        } else {
            runOnUiThread(run);
        }
    }
}
