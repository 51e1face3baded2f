/*
 * Sets up the NAS list screen once the fragment is ready: the title, a visible edit button, and a
 * RecyclerView with a horizontal QBTV_GridLayoutManager. Its adapter focuses the first item, shows
 * an add-NAS item and reports item clicks back to this fragment. The edit button forwards to
 * onEditNasClicked, and every onResume calls initNasListContent so that subclasses refill the
 * list.
 */
package com.lanmetro.base.tv.Fragment.Login;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.lanmetro.base.tv.Adapter.QBTV_NasListRecyclerViewAdapter;
import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_OnRecyclerViewItemClickListener;
import com.lanmetro.base.tv.R;
import com.lanmetro.base.tv.Widget.QBTV_GridLayoutManager;

public abstract class QBTV_NasListFragment extends QBTV_BaseNasListFragment
    implements QBTV_OnRecyclerViewItemClickListener
{
    /**
     * Stays null if the list view was missing when fragmentIsReady ran.
     */
    protected QBTV_NasListRecyclerViewAdapter mAdapter = null;

    protected abstract void initNasListContent();

    protected abstract void onEditNasClicked();

    @Override
    protected void fragmentIsReady(Bundle savedInstanceState)
    {
        setTitle(R.string.qbtv_nas_list);

        showEditButton(true);

        RecyclerView nasRecylerView = getNasListRecyclerView();

        if( nasRecylerView != null )
        {
            // Passed one span, horizontal orientation and no reversal.
            QBTV_GridLayoutManager gridLayoutManager = new QBTV_GridLayoutManager(getActivity(), 1, LinearLayoutManager.HORIZONTAL, false);
            nasRecylerView.setLayoutManager(gridLayoutManager);

            mAdapter = new QBTV_NasListRecyclerViewAdapter(getActivity());
            mAdapter.setFirstItemFocusOnInitialization(true);
            mAdapter.setOnItemClickListener(this);
            mAdapter.showAddNasDummyItem(true);
            nasRecylerView.setAdapter(mAdapter);
        }

        View editButton = getEditButton();

        if ( editButton != null )
        {
            editButton.setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                    onEditNasClicked();
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, so the subclass refills the list each time the fragment returns
        // to the foreground.
        initNasListContent();
    }
}
