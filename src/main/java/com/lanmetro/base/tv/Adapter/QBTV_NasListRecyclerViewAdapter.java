/*
 * Feeds saved servers into a RecyclerView, optionally followed by one extra "add" tile.
 * getItemCount adds one slot when the dummy item is enabled. readyBindViewHolder fills positions
 * inside the list from the server at that index and binds any position past the list as the add
 * tile. Both setters only swap fields and do not notify the adapter, so changes appear once the
 * caller triggers a refresh.
 */
package com.lanmetro.base.tv.Adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_RecyclerViewAdapter;
import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_ServerViewHolder;
import com.lanmetro.base.tv.R;
import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class QBTV_NasListRecyclerViewAdapter extends QBTV_RecyclerViewAdapter {

    /**
     * This holds the caller's list by reference, so later changes to that list show up at the next
     * bind.
     */
    private ArrayList<QCL_Server> mServerList = null;
    private boolean showAddNasIcon = false;

    public QBTV_NasListRecyclerViewAdapter(Context context) {
        super(context);
    }

    public void setServerList(ArrayList<QCL_Server> serverList){
        mServerList = serverList;
    }

    public void showAddNasDummyItem(boolean isShow){
        showAddNasIcon = isShow;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QBTV_ServerViewHolder(this, mLayoutInflater.inflate(R.layout.qbtv_widget_nas_item, parent, false));
    }

    @Override
    public void readyBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof QBTV_ServerViewHolder){
            QBTV_ServerViewHolder tHolder = (QBTV_ServerViewHolder) holder;
            // Example: with 3 servers and the add tile on, the count is 4, and position 3 fails
            // the size check and binds as the add tile. With a null list, position 0 is the add
            // tile.
            if((mServerList != null) && (position < mServerList.size())) {
                QCL_Server tServer = mServerList.get(position);
                tHolder.setItemData(tServer);

                // When the model name maps to the unknown icon, the display model name gets a
                // second try.
                int imageResId = QBW_ServerDisplayHelper.getImageIdFromModelName(mServerList.get(position).getModelName());

                if(imageResId == R.drawable.qbu_ic_nas_unknown)
                    imageResId = QBW_ServerDisplayHelper.getImageIdFromModelName(mServerList.get(position).getDisplayModelName());

                tHolder.mNasImage.setImageResource(imageResId);
                // The name is made visible again because the add-tile branch hides it, and holders
                // are recycled between the two kinds.
                tHolder.mTextPrim.setVisibility(View.VISIBLE);
                tHolder.mTextPrim.setText(tServer.getName());
            }else{
                // Item data is cleared so a recycled holder does not keep the server it showed
                // before.
                tHolder.setItemData(null);
                tHolder.mNasImage.setImageResource(R.drawable.icon_add_nas_normal);
                tHolder.mTextPrim.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position)
    {
        return 0;
    }

    @Override
    public int getItemCount()
    {
        int count = showAddNasIcon ? 1 : 0;
        return mServerList != null ? mServerList.size() + count : count ;
    }

}
