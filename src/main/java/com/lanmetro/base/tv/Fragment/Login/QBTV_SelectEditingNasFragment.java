/*
 * Base fragment for choosing which NAS to edit. fragmentIsReady sets the title, hides the edit
 * button, installs a one-row horizontal list whose first item gets focus and whose clicks come
 * back to this fragment, and only then calls the subclass hook that fills the list.
 */
package com.lanmetro.base.tv.Fragment.Login;

import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetro.base.tv.Adapter.QBTV_NasListRecyclerViewAdapter;
import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_OnRecyclerViewItemClickListener;
import com.lanmetro.base.tv.R;
import com.lanmetro.base.tv.Widget.QBTV_GridLayoutManager;

public abstract class QBTV_SelectEditingNasFragment  extends QBTV_BaseNasListFragment
        implements QBTV_OnRecyclerViewItemClickListener {

    protected QBTV_NasListRecyclerViewAdapter adaptrt = null;

    @Override
    protected void fragmentIsReady(Bundle savedInstanceState) {
        setTitle(R.string.qbtv_btn_edit_nas);
        showEditButton(false);
        RecyclerView recyclerView = getNasListRecyclerView();
        if (recyclerView != null) {
            // Span count 1 in horizontal orientation lays the items out as a single row that
            // scrolls sideways.
            QBTV_GridLayoutManager gridLayoutManager = new QBTV_GridLayoutManager(getActivity(), 1, QBTV_GridLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            adaptrt = new QBTV_NasListRecyclerViewAdapter(getActivity());
            adaptrt.setFirstItemFocusOnInitialization(true);
            adaptrt.setOnItemClickListener(this);
            recyclerView.setAdapter(adaptrt);
        }
        // Runs after the adapter is created so the subclass can fill adaptrt, which stays null if
        // no list view was found.
        initSelectEditingNasContent();
    }

    protected abstract void initSelectEditingNasContent();
}
