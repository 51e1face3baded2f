/*
 * Holders call this on a long press of an item view, and its boolean result becomes the view's
 * long-click result.
 */
package com.lanmetro.base.tv.Adapter.RecyclerView;

import android.view.View;

public interface QBTV_OnRecyclerViewItemLongClickListener {

    public boolean onRecyclerViewItemLongClick(QBTV_RecyclerViewHolder holder, View view, int position, long id);
}
