/*
 * Base adapter for the TV lists. It keeps the inflater and three listener slots that holders read
 * when an item is clicked, long-pressed or focused. It wraps binding, so subclasses implement
 * readyBindViewHolder instead of onBindViewHolder. When first-item focus is enabled, the first
 * bind of position 0 moves focus to that item and then clears the flag, so focus is forced once
 * per enable.
 */
package com.lanmetro.base.tv.Adapter.RecyclerView;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

public abstract class QBTV_RecyclerViewAdapter extends RecyclerView.Adapter
{
    protected Context mContext = null;
    protected LayoutInflater mLayoutInflater = null;
    /**
     * This is a one-shot flag that is cleared at the first bind of position 0, whatever type the
     * holder is.
     */
    protected boolean mFirstItemFocusOnInitialization = false;
    protected QBTV_OnRecyclerViewItemClickListener mOnItemClickListener = null;
    protected QBTV_OnRecyclerViewItemLongClickListener mOnItemLongClickListener = null;
    protected QBTV_OnRecyclerViewItemSelectedListener mOnItemSelectedListener = null;

    public QBTV_RecyclerViewAdapter(Context context)
    {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);

    }

    /*
     * Call by RecyclerView
     * */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Only position 0 counts, so if that position is never bound the flag stays set.
        if(mFirstItemFocusOnInitialization && position == 0 && holder != null)
        {
            mFirstItemFocusOnInitialization = false;
            if(holder instanceof QBTV_RecyclerViewHolder)
            {
                // A holder that is not a QBTV_RecyclerViewHolder still clears the flag but gets no
                // focus.
                forceRequestFocusInTouchMode(((QBTV_RecyclerViewHolder)holder).getItemView());
            }
        }

        // This runs for every position, after the one-time focus step.
        readyBindViewHolder(holder, position);
    }


    /*
        * Call by onBindViewHolder
        * */
    public abstract void readyBindViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Enable this before position 0 is bound; enabling it later takes effect only when position 0
     * is bound again.
     */
    public void setFirstItemFocusOnInitialization(boolean enable)
    {
        mFirstItemFocusOnInitialization = enable;
    }

    /**
     * Holders read the listener at event time, so replacing it also affects holders that already
     * exist.
     */
    public void setOnItemClickListener(QBTV_OnRecyclerViewItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public QBTV_OnRecyclerViewItemClickListener getOnItemClickListener()
    {
        return mOnItemClickListener;
    }

    public void setOnItemLongClickListener(QBTV_OnRecyclerViewItemLongClickListener listener)
    {
        mOnItemLongClickListener = listener;
    }
    public QBTV_OnRecyclerViewItemLongClickListener getOnItemLongClickListener()
    {
        return mOnItemLongClickListener;
    }

    public void setOnItemSelectedListener(QBTV_OnRecyclerViewItemSelectedListener listener)
    {
        mOnItemSelectedListener = listener;
    }
    public QBTV_OnRecyclerViewItemSelectedListener getOnItemSelectedListener()
    {
        return mOnItemSelectedListener;
    }

    /**
     * Holder clicks also call this, so a clicked item takes focus before the click callback runs.
     */
    public void forceRequestFocusInTouchMode(View view)
    {
        // Temporarily allow focus in touch mode so the view can take focus, then restore it
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setFocusableInTouchMode(false);
    }
}
