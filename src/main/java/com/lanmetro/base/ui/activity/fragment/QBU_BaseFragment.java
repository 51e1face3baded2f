/*
 * Turns the Fragment lifecycle into a fixed set of abstract hooks. onCreate asks whether there is
 * an options menu, onCreateView builds the view and runs init on it, and onDestroyView runs
 * deinit; the menu and configuration callbacks are passed to the matching do-prefixed hooks. The
 * view is kept in mFragmentView from onCreateView to onDestroyView, and an optional
 * OnFragmentListener hears about view and activity creation.
 */
package com.lanmetro.base.ui.activity.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.lanmetro.debugtools.DebugLog;

/**
 * Base fragment: the view comes from getIdFragmentContentLayout (a plain FrameLayout when that is 0
 * or less) and is handed to init; the listener hears when the view and the activity are created.
 */
public abstract class QBU_BaseFragment extends Fragment
{
    /**
     * Both callbacks run after the base class's own handling and only while a listener is set; a
     * listener set after a callback has fired does not get that callback again.
     */
    public interface OnFragmentListener
    {
        void onFragmentViewCreated(Fragment fragment, View fragmentView, Bundle savedInstanceState);
        void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState);
    }

    private OnFragmentListener mOnFragmentListener = null;
    /**
     * Non-null only between onCreateView and onDestroyView; getFragmentView returns null outside
     * that span.
     */
    private View mFragmentView = null;

    protected abstract int getIdFragmentContentLayout();
    protected abstract boolean init(ViewGroup parentView);
    protected abstract void deinit();
    protected abstract boolean hasFragmentOptionsMenu();
    protected abstract void doConfigurationChanged(Configuration newConfig);
    protected abstract void doCreateOptionsMenu(Menu menu, MenuInflater inflater);
    protected abstract void doPrepareOptionsMenu(Menu menu);
    protected abstract boolean doOptionsItemSelected(MenuItem item);
    public abstract boolean processBackPressed();
    public abstract String getActionBarTitleString();
    public abstract String getActionBarSubtitleString();

    public void setOnFragmentListener(OnFragmentListener listener)
    {
        mOnFragmentListener = listener;
    }

    public View getFragmentView()
    {
        return mFragmentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Asked once per creation, so a change in hasFragmentOptionsMenu's answer takes effect
        // here only when the fragment is created again.
        setHasOptionsMenu(hasFragmentOptionsMenu());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        int layoutId = getIdFragmentContentLayout();
        // Inflating with the container but attachToRoot false gives the root the container's
        // layout params without adding it, and the fragment manager adds the returned view. The
        // root must be a ViewGroup, because init receives it cast. Example: layoutId 0 gives an
        // empty FrameLayout.
        mFragmentView = ( layoutId > 0 ) ? inflater.inflate(layoutId, container, false) : new FrameLayout(inflater.getContext());

        // A false init is only logged; the view is still shown.
        if( init((ViewGroup) mFragmentView) == false )
            DebugLog.log("QBU_BaseFragment: init returned false in " + getClass().getSimpleName());

        return mFragmentView;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // A listener set to null stops the call without error.
        if( mOnFragmentListener != null )
            mOnFragmentListener.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if( mOnFragmentListener != null )
            mOnFragmentListener.onFragmentActivityCreated(this, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        // deinit runs while getFragmentView still returns the view, so a subclass can release what
        // it set up on it.
        deinit();
        mFragmentView = null;
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        doConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater)
    {
        // Subclass items are added before the base call.
        doCreateOptionsMenu(menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu)
    {
        doPrepareOptionsMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item)
    {
        // Short-circuit: when doOptionsItemSelected returns true, the base handler is not called.
        return doOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
