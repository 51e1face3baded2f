/*
 * Hosts one settings page, chosen by the int extra KEY_OPTION_INDEX, as the root guided step
 * filling the content view. An unknown or missing index leaves the activity without a page. The
 * most recently attached fragment is tracked so back presses can be handed to a SortFragment, or
 * can step back out of nested pages before the activity finishes.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.ContentPageTv.Options.license.LicenseListFragment;

public class OptionsActivity extends BaseActivity {

    public static final String KEY_OPTION_INDEX = "option_index";
    private Fragment mCurrentFragment;
    public static final int UNKNOWN_OPTION_INDEX = -1;
    public static final int OPTION_SORT_INDEX = 0;
    public static final int OPTION_SLIDE_SHOW_INDEX = 1;
    public static final int OPTION_FILTER_INDEX = 2;
    public static final int OPTION_LOGIN_INDEX = 3;
    public static final int OPTION_VIDEO_INDEX = 4;
    public static final int OPTION_PHOTO_INDEX = 5;
    public static final int OPTION_MUSIC_INDEX = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips setup if the base onCreate already started finishing the activity.
        if (!isFinishing()) {
            // Gives the window a solid background behind the guided steps.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#21272A")));


            // A missing extra gives UNKNOWN_OPTION_INDEX, which reaches default and leaves
            // fragment null.
            int optionIndex = getIntent().getIntExtra(KEY_OPTION_INDEX, UNKNOWN_OPTION_INDEX);

            BaseGuidedStepFragment fragment = null;

            switch (optionIndex) {
                case OPTION_SORT_INDEX:
                    fragment = new SortFragment();
                    break;
                case OPTION_LOGIN_INDEX:
                    fragment = new LoginSettingsFragment();
                    break;
                case OPTION_FILTER_INDEX:
                    fragment = new FilterFragment();
                    break;
                case OPTION_SLIDE_SHOW_INDEX:
                    fragment = new SlideShowFragment();
                    break;
                case OPTION_VIDEO_INDEX:
                    fragment = new VideoSettingsFragment();
                    break;
                case OPTION_PHOTO_INDEX:
                    fragment = new PhotoSettingsFragment();
                    break;
                case OPTION_MUSIC_INDEX:
                    fragment = new MusicSettingsFragment();
                    break;
                default:
            }

            if (fragment != null) {
                // android.R.id.content makes the page fill the activity's content view.
                GuidedStepFragment.addAsRoot(this, fragment, android.R.id.content);
            }
        }
    }

    /**
     * Remembers the attached fragment and hands the intent to it
     * if it is a SortFragment.
     *
     * @param fragment attached fragment
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Runs for every attached fragment, including pages pushed later, so this holds the most
        // recently attached one.
        mCurrentFragment = fragment;
        if (fragment instanceof SortFragment) {
            SortFragment sortFragment = (SortFragment) fragment;
            sortFragment.setIntent(getIntent());
        }
    }

    /**
     * A SortFragment gets the back press first. The logout, region and license pages
     * go back to the previous step; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        // A SortFragment handles back itself, and the activity still finishes afterwards.
        if (mCurrentFragment instanceof SortFragment) {
            ((SortFragment) mCurrentFragment).onBackPressed();
        } else {
            GuidedStepFragment currentFragment = GuidedStepFragment.getCurrentGuidedStepFragment(getFragmentManager());
            // These nested pages sit on top of a parent step, so the default back pops them. Any
            // other page ends the activity.
            if (currentFragment instanceof LogoutSettingsFragment || currentFragment instanceof RegionFragment || currentFragment instanceof LicenseListFragment) {
                super.onBackPressed();
                return;
            }
        }

        finish();
    }

}
