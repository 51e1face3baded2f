/*
 * Base holder that passes click, long-click and focus events from its item view to the listeners
 * stored in its adapter, and keeps an untyped slot for the bound item. The constructor installs
 * the view listeners once, and each event looks up the adapter and its listener afresh. A holder
 * with no adapter or no listener therefore ignores that event. A focus change first calls
 * doOnFocusChange, which subclasses override for visuals, and then reports the selection.
 */
package com.lanmetro.base.tv.Adapter.RecyclerView;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class QBTV_RecyclerViewHolder extends RecyclerView.ViewHolder {

    /**
     * This stays null until setAdapter; the two-argument constructor sets it right after the
     * listeners are installed.
     */
    protected QBTV_RecyclerViewAdapter mAdapter = null;

    /*
     * The data object for this RecyclerViewHolder.
     */
    protected Object mItemData = null;

    public QBTV_RecyclerViewHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // When there is no click listener the click does nothing, not even a focus change.
                if(mAdapter != null && mAdapter.getOnItemClickListener() != null)
                {
                    // Taking focus here fires the focus listener at once if the view was not
                    // already focused, so the selection callback can run before the click
                    // callback.
                    mAdapter.forceRequestFocusInTouchMode(view);
                    QBTV_RecyclerViewHolder viewHolder = QBTV_RecyclerViewHolder.this;

                    mAdapter.getOnItemClickListener().onRecyclerViewItemClick(viewHolder,
                            view, viewHolder.getAdapterPosition(), viewHolder.getItemId());
                }
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View view)
            {
                // This stays false when no listener is set, so the long press is reported as not
                // handled.
                boolean retval = false;
                if(mAdapter != null && mAdapter.getOnItemLongClickListener() != null)
                {
                    QBTV_RecyclerViewHolder viewHolder = QBTV_RecyclerViewHolder.this;

                    retval = mAdapter.getOnItemLongClickListener().onRecyclerViewItemLongClick(viewHolder,
                            view, viewHolder.getAdapterPosition(), viewHolder.getItemId());
                }

                return retval;
            }
        });

        itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The visual hook runs even when there is no adapter or selection listener.
                doOnFocusChange(hasFocus);

                if(mAdapter != null && mAdapter.getOnItemSelectedListener() != null)
                {
                    QBTV_OnRecyclerViewItemSelectedListener listener = mAdapter.getOnItemSelectedListener();
                    QBTV_RecyclerViewHolder viewHolder = QBTV_RecyclerViewHolder.this;

                    if(hasFocus)
                    {
                        listener.onRecyclerViewItemSelected(viewHolder,
                                v, viewHolder.getAdapterPosition(), viewHolder.getItemId());
                    }
                    else
                    {
                        listener.onRecyclerViewNothingSelected(viewHolder);
                    }
                }
            }
        });
    }

    public QBTV_RecyclerViewHolder(QBTV_RecyclerViewAdapter adapter, View itemView) {
        this(itemView);
        setAdapter(adapter);
    }

    public void setAdapter(QBTV_RecyclerViewAdapter adapter)
    {
        mAdapter = adapter;
    }

    public View getItemView()
    {
        return this.itemView;
    }

    public void setItemData(Object obj)
    {
        mItemData = obj;
    }

    public Object getItemData()
    {
        return mItemData;
    }

    /**
     * This is empty by default; subclasses put their focus visuals here.
     */
    protected void doOnFocusChange(boolean hasFocus)
    {

    }
}
