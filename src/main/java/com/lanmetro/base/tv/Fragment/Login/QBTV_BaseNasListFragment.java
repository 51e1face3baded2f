/*
 * Full-size container fragment that hosts the NAS list layout and offers helpers for its title,
 * edit button and RecyclerView. showEditButton links focus between the list and the edit button in
 * both directions while the button is shown, and removes those links when it is hidden.
 */
package com.lanmetro.base.tv.Fragment.Login;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.lanmetro.base.tv.Fragment.Base.QBTV_ContainerSizeFragment;
import com.lanmetro.base.tv.R;

public abstract class QBTV_BaseNasListFragment extends QBTV_ContainerSizeFragment
{
    @Override
    protected int getFragmentContainerSize()
    {
        return CONTAINER_SIZE_FULL;
    }

    @Override
    protected int getFragmentContainerLayoutId()
    {
        return R.layout.qbtv_fragment_nas_list;
    }

    protected void setTitle(int titleResId)
    {
        setViewText(R.id.qbtv_tv_title, titleResId);
    }

    protected void setTitle(String title)
    {
        setViewText(R.id.qbtv_tv_title, title);
    }

    protected View getEditButton()
    {
        return (getFragmentView() == null)?null:getFragmentView().findViewById(R.id.qbtv_btn_edit_nas);
    }

    protected void showEditButton(boolean show)
    {
        View view = getEditButton();
        if( view != null )
        {
            view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
            // -1 removes the explicit focus link. INVISIBLE, unlike GONE, keeps the button's space
            // in the layout.
            view.setNextFocusUpId( (show)?R.id.qbtv_rv_nas_list:-1 );

            RecyclerView recyclerView = getNasListRecyclerView();
            // Assumes the RecyclerView exists whenever the edit button does.
            recyclerView.setNextFocusDownId((show) ? R.id.qbtv_btn_edit_nas : -1);
        }
    }

    protected RecyclerView getNasListRecyclerView()
    {
        return (getFragmentView() == null)?null:(RecyclerView) getFragmentView().findViewById(R.id.qbtv_rv_nas_list);
    }
}
