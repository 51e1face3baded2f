/*
 * Gives TV fragments do-nothing defaults for the QBU_BaseFragment hooks and, in init, registers
 * either itself or a replacement as the fragment listener. When the activity-created callback
 * reaches this class, it calls fragmentIsReady, which subclasses override to wire up their views.
 * replaceFragmentListener must be called before init runs, because init is the only place the
 * replacement is read. The setViewText helpers write text into a TextView or Button found in the
 * fragment view.
 */
package com.lanmetro.base.tv.Fragment.Base;

import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

public abstract class QBTV_BaseFragment extends QBU_BaseFragment
    implements QBU_BaseFragment.OnFragmentListener
{
    /**
     * Listener installed in place of this fragment; null means the fragment listens to itself.
     * Only init reads it, so setting it after init has no effect until init runs again.
     */
    private OnFragmentListener mReplaceOnFragmentListener = null;

    @Override
    protected boolean hasFragmentOptionsMenu()
    {
        return false;
    }

    @Override
    protected boolean init(ViewGroup parentView)
    {
        setOnFragmentListener((mReplaceOnFragmentListener == null)?this:mReplaceOnFragmentListener);
        return true;
    }

    @Override
    protected void deinit()
    {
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

    /**********************************************

     Handle backPressed

     **********************************************/
    @Override
    public boolean processBackPressed()
    {
        return false;
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment, View fragmentView, Bundle savedInstanceState)
    {

    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState)
    {
        fragmentIsReady( savedInstanceState );
    }

    /**
     * Subclass hook for wiring views once the host activity exists. When another listener has
     * replaced this fragment, that listener is responsible for calling it.
     */
    protected void fragmentIsReady( Bundle savedInstanceState )
    {
    }

    public void replaceFragmentListener( final QBU_BaseFragment.OnFragmentListener inListener )
    {
        mReplaceOnFragmentListener = inListener;
    }


    /**
     * Does nothing when either id is not positive, when the fragment view does not exist yet, or
     * when the found view is neither a TextView nor a Button.
     */
    public void setViewText( final int viewId, final int inStringRsrcId )
    {
        if( viewId > 0 && inStringRsrcId > 0 && getFragmentView() != null )
        {
            View getView = getFragmentView().findViewById(viewId);
            if( getView instanceof TextView )
                ((TextView) getView ).setText( inStringRsrcId );
            else if( getView instanceof Button )
                ((Button) getView ).setText( inStringRsrcId );
        }
    }

    /**
     * Same lookup as the resource variant, except that a null string is skipped instead of a
     * non-positive resource id.
     */
    public void setViewText( final int viewId, final String string )
    {
        if( viewId > 0 && string != null && getFragmentView() != null )
        {
            View getView = getFragmentView().findViewById(viewId);

            if( getView instanceof TextView )
                ((TextView) getView ).setText( string );
            else if( getView instanceof Button )
                ((Button) getView ).setText( string );
        }
    }
}
