/*
 * Lists servers found by a search, one row per server showing an icon, the name and the host. The
 * count equals the list size, or 0 while the list is null. Binding stores the server as the
 * holder's item data, which listeners can read back through getItemData. The icon is picked from
 * the model name, with the display model name as a fallback.
 */
package com.lanmetro.base.tv.Adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.ViewGroup;

import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_RecyclerViewAdapter;
import com.lanmetro.base.tv.Adapter.RecyclerView.QBTV_ServerListItemViewHolder;
import com.lanmetro.base.tv.R;
import com.lanmetro.base.wrapper.utility.QBW_ServerDisplayHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.ArrayList;

public class QBTV_SearchNasListRecyclerViewAdapter extends QBTV_RecyclerViewAdapter {

    private ArrayList<QCL_Server> mServerList = null;

    public QBTV_SearchNasListRecyclerViewAdapter(Context context) {
        super(context);
    }

    public void setServerList(ArrayList<QCL_Server> serverList){
        mServerList = serverList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row uses the list-item layout, and the holder is tied to this adapter so its click
        // and focus events reach the adapter's listeners.
        return new QBTV_ServerListItemViewHolder(this, mLayoutInflater.inflate(R.layout.qbtv_widget_nas_list_item, parent, false));
    }

    @Override
    public void readyBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof QBTV_ServerListItemViewHolder){
            QBTV_ServerListItemViewHolder tHolder = (QBTV_ServerListItemViewHolder) holder;
            // Positions come from getItemCount, which is 0 while the list is null, so RecyclerView
            // only binds indexes below the list size.
            QCL_Server tServer = mServerList.get(position);
            tHolder.setItemData(tServer);

            int imageResId = QBW_ServerDisplayHelper.getImageIdFromModelName(mServerList.get(position).getModelName());

            // If the model name yields the unknown icon, the display model name is tried instead.
            if(imageResId == R.drawable.qbu_ic_nas_unknown)
                imageResId = QBW_ServerDisplayHelper.getImageIdFromModelName(mServerList.get(position).getDisplayModelName());

            tHolder.mNasImage.setImageResource(imageResId);
            tHolder.mTextPrim.setText(tServer.getName());
            tHolder.mTextSecond.setText(tServer.getHost());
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
        return mServerList != null ? mServerList.size() : 0;
    }

}
