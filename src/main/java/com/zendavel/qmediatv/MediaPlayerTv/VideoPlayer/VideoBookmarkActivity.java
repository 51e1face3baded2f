/*
 * Hosts the bookmark layout with a loading indicator whose visibility callers can read and set. A
 * static active flag is set from outside through setActiveStatus and cleared whenever any instance
 * stops.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.os.Bundle;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;

public class VideoBookmarkActivity extends BaseActivity {
    public final static String KEY_MEDIA = "media";

    private LoadingLinearLayout mLoadingLinearLayout = null;
    /**
     * Static, so one flag covers all instances and can be checked without holding an activity.
     */
    private static boolean mIsActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the base onCreate already finished the activity, no layout is inflated and
        // mLoadingLinearLayout stays null.
        if(isFinishing()){
            return;
        }
        setContentView(R.layout.activity_bookmark);

        mLoadingLinearLayout = findViewById(R.id.linearLayout_loading);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mIsActive = false;
    }

    public static void setActiveStatus(boolean in){
        mIsActive = in;
    }
    public static boolean isActive() {
        return mIsActive;
    }

    public int getLoadingVisibility(){
        // Needs onCreate to have found the layout, since there is no null check here.
        return mLoadingLinearLayout.getVisibility();
    }

    public void setLoadingVisibility(int visibility){
        if(mLoadingLinearLayout != null)
            mLoadingLinearLayout.setVisibility(visibility);
    }
}
