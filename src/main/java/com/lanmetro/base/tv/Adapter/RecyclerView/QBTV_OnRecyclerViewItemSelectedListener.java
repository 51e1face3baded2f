/*
 * Holders report focus through this: selected when an item gains focus, and nothing-selected, with
 * only the holder, when it loses focus.
 */
package com.lanmetro.base.tv.Adapter.RecyclerView;

import android.view.View;

public interface QBTV_OnRecyclerViewItemSelectedListener {

    public void onRecyclerViewItemSelected(QBTV_RecyclerViewHolder holder, View view, int position, long id);

    public void onRecyclerViewNothingSelected(QBTV_RecyclerViewHolder holder);
}
