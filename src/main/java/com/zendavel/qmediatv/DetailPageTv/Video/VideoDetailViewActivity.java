/*
 * Hosts one video details fragment in the detail_main container, fed entirely from static fields.
 * Callers set the video entry, poster mode, TV show and lists through the static setters before
 * starting the activity, and onCreate packs them into the fragment's argument bundle. Results from
 * started activities are passed on to the hosted fragment.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.qmediatv.AppShareData.Video.TVshowEntry;
import com.zendavel.qmediatv.AppShareData.Video.VideoEntry;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;

public class VideoDetailViewActivity extends BaseActivity {
    public static final String 			VS_MEDIA_ENTRY = "VideoEntry";
    /**
     * Static fields are shared by every instance and keep their value until the next setter call,
     * so a later launch without setters reuses the previous entry.
     */
    private static VideoEntry 			mVideoEntry;
    private static boolean				isShowPosterMode = false;
    private static TVshowEntry 			mTVshowEntry;
    private static ArrayList<VideoEntry> mCurrentMoviesList, mTVshowSeasonList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!isFinishing()) {
            setContentView(R.layout.activity_detail_video);
            VideoDetailViewFragment detailsFragment = new VideoDetailViewFragment();
            Bundle args = new Bundle();
			// The fragment must read these arguments back with the same keys: VS_MEDIA_ENTRY for
			// the parcelable entry and the string literals for the rest.
			args.putParcelable(VS_MEDIA_ENTRY, mVideoEntry);
			args.putSerializable("tvShow", mTVshowEntry);
			args.putBoolean("isPoster", isShowPosterMode);
			args.putSerializable("currentMoviesList", mCurrentMoviesList);
			args.putSerializable("tvShowSeasonList", mTVshowSeasonList);
            detailsFragment.setArguments(args);
            // The fragment is only added when the container is empty, so when a fragment is
            // already there the new one and its fresh arguments are discarded.
            if (getFragmentManager().findFragmentById(R.id.detail_main) == null)
            {
                FragmentManager fv = getFragmentManager();
                FragmentTransaction ft = fv.beginTransaction();
                ft.replace(R.id.detail_main, detailsFragment);
                ft.commit();
            }
        }
    }

    @Override
				protected void onActivityResult(int requestCode, int resultCode, Intent data) {
					super.onActivityResult(requestCode, resultCode, data);
					// After the base call, the result goes to the fragment in detail_main only if
					// it is a VideoDetailViewFragment; otherwise nothing else receives it.
					Fragment f = getFragmentManager().findFragmentById(R.id.detail_main);
					if (f instanceof VideoDetailViewFragment) {
						f.onActivityResult(requestCode, resultCode, data);
					}
				}

    /**
     * The value is read only in onCreate, so it must be set before the activity is created to take
     * effect.
     */
    public static void setVideoEntry(VideoEntry videoEntry){
        mVideoEntry = videoEntry;
    }

    public static void isShowPosterMode(boolean isPoster){
        isShowPosterMode = isPoster;
    }

    public static void setTVshowEntry(TVshowEntry TVshowEntry){
    	mTVshowEntry = TVshowEntry;
    }

	public static void setCurrentMoviesList(ArrayList<VideoEntry> CurrentMoviesList){
		mCurrentMoviesList = CurrentMoviesList;
	}

	public static void setTVshowSeasonList(ArrayList<VideoEntry> TVshowSeasonList){
		mTVshowSeasonList = TVshowSeasonList;
	}
}
