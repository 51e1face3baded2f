/*
 * Sets the shared contract for the browse page's row pages: the activity is captured at creation,
 * Back is passed on by default, and each subclass supplies its title and title bar buttons.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.ContentPageTv.componet.FragmentCallback;

/**
 * Base for the row pages of the main browse page: the browse page asks each one for its title and
 * lets it fill the title bar buttons.
 */
public abstract class BaseRowsFragment extends RowsSupportFragment implements FragmentCallback {

    protected Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mActivity stays null until onCreate runs, so subclasses can only rely on it from then
        // on.
        mActivity = getActivity();
    }

    /**
     * Back is not consumed unless a subclass says so.
     */
    @Override
    public boolean onBackPressed() {
        // Returning false lets the host handle Back as usual.
        return false;
    }

    /**
     * Called by the browse page each time this page is shown; the button layout is empty then.
     */
    public abstract void initBrowseTitleButton(Context context, LinearLayout buttonLayout, SearchOrbView searchOrbView);

    public abstract String getTitle(Context context);
}
