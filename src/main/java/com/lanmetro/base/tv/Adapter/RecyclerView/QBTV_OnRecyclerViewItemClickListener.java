/*
 * Holders call this when an item view is clicked, passing the holder, the view, the adapter
 * position and the item id.
 */
package com.lanmetro.base.tv.Adapter.RecyclerView;

import android.view.View;

public interface QBTV_OnRecyclerViewItemClickListener {

    public void onRecyclerViewItemClick(QBTV_RecyclerViewHolder holder, View view, int position, long id);
}
