/*
 * Waits until every registered QBTV_BaseFragment has reported its activity-created callback, then
 * calls allFragmentsInitialFinished. Adding a fragment makes this object its listener and appends
 * a false flag at the matching index of a parallel list. Each callback runs the fragment's
 * fragmentIsReady, sets that fragment's flag to true and checks all the flags. Fragments have to
 * be added before their init runs, because init is where the replacement listener is picked up.
 */
package com.lanmetro.base.tv.Fragment.Base;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.View;

import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class QBTV_WaitingFragmentInitialList implements QBU_BaseFragment.OnFragmentListener
{
    /**
     * Parallel lists: index i of the status list belongs to fragment i of this list.
     */
    protected List<Fragment> mFragmentWatingInitialList = new ArrayList<>();
    protected List<Boolean> mFragmentInitialStatusList = new ArrayList<>();

    protected abstract void allFragmentsInitialFinished( final Bundle savedInstanceState );

    @Override
    public void onFragmentViewCreated( Fragment fragment, View fragmentView, Bundle savedInstanceState )
    {
    }

    @Override
    public void onFragmentActivityCreated( Fragment fragment, Bundle savedInstanceState )
    {
        fragmentInitialFinished( fragment, savedInstanceState );
    }


    public void addFragmentToWaitingInitialList( final Fragment fragment )
    {
        // Null fragments, fragments already added and fragments that are not QBTV_BaseFragment are
        // ignored.
        if( fragment != null
            && !mFragmentWatingInitialList.contains( fragment )
            && fragment instanceof QBTV_BaseFragment )
        {
            ( (QBTV_BaseFragment) fragment ).replaceFragmentListener( this );
            mFragmentWatingInitialList.add( fragment );
            mFragmentInitialStatusList.add(new Boolean(false));
        }
    }

    private void fragmentInitialFinished( final Fragment fragment, final Bundle savedInstanceState )
    {
        // This object holds the callback instead of the fragment, so it calls the fragment's ready
        // hook itself.
        if( fragment != null && mFragmentWatingInitialList.contains( fragment ) )
        {
            ( (QBTV_BaseFragment) fragment ).fragmentIsReady(savedInstanceState);

            int index = mFragmentWatingInitialList.indexOf( fragment );

            if( index >= 0 )
            {
                mFragmentInitialStatusList.set( index, new Boolean( true ) );

                // Any false flag returns early. Example: with three fragments, only the last one
                // to report triggers the call. A repeated report after all flags are true triggers
                // it again.
                for( int i = 0; i < mFragmentInitialStatusList.size(); i++ )
                {
                    Boolean initial = mFragmentInitialStatusList.get( i );
                    if (initial != null && !initial)
                        return;
                }

                allFragmentsInitialFinished(savedInstanceState);
            }
        }
    }
}
