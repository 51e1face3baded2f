/*
 * Gives every QBU_BaseFragment hook a do-nothing default, so the view is an empty FrameLayout with
 * no menu and no title. Back presses go to the child fragment found in the view with
 * mContainerViewId, which a subclass sets in code or a caller sets through setContainerViewId.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * A fragment that holds other content: layouts added to its own view, and child fragments placed
 * in the view with id mContainerViewId.
 */
public class QBU_ParentFragment extends QBU_BaseFragment
{
    /**
     * 0 means no container: getVisibleChildFragment then returns null and processBackPressed
     * returns false.
     */
    protected int mContainerViewId = 0;

    @Override
    protected int getIdFragmentContentLayout()
    {
        // 0 makes QBU_BaseFragment build an empty FrameLayout, which addViewToFragmentContainer
        // fills later.
        return 0;
    }

    @Override
    protected boolean init(ViewGroup parentView)
    {
        return true;
    }

    @Override
    protected void deinit()
    {
    }

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig)
    {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu)
    {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public String getActionBarTitleString()
    {
        return null;
    }

    @Override
    public String getActionBarSubtitleString()
    {
        return null;
    }

    /**
     * The visible child gets the back press first.
     */
    @Override
    public boolean processBackPressed()
    {
        Fragment child = getVisibleChildFragment();
        // False when there is no child or the child is not a QBU_BaseFragment, which leaves the
        // back press to the caller; a nested QBU_ParentFragment passes it further down.
        return ( child instanceof QBU_BaseFragment ) && ((QBU_BaseFragment) child).processBackPressed();
    }

    /**
     * Inflates layoutId into this fragment's view; ids of 0 or less, or no view yet, add nothing.
     */
    public boolean addViewToFragmentContainer(int layoutId)
    {
        if( layoutId <= 0 || !( getFragmentView() instanceof ViewGroup ) )
            return false;

        ViewGroup containerView = (ViewGroup) getFragmentView();
        // Inflated against the container so that its XML layout params apply, then appended after
        // any views already added.
        View view = LayoutInflater.from(containerView.getContext()).inflate(layoutId, containerView, false);
        containerView.addView(view);
        return true;
    }

    /**
     * Ids of 0 or less keep the id already set (by a subclass in code).
     */
    public void setContainerViewId(int containerViewId)
    {
        if( containerViewId > 0 )
            mContainerViewId = containerViewId;
    }

    public Fragment getVisibleChildFragment()
    {
        // isAdded guards getChildFragmentManager, which throws while the fragment is not attached.
        if( mContainerViewId <= 0 || !isAdded() )
            return null;

        return getChildFragmentManager().findFragmentById(mContainerViewId);
    }
}
