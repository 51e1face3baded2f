/*
 * Row holder for search results. It adds a secondary text view for the host and overrides the
 * parent's focus visuals, using elevation 5 instead of 10. Its initFocusAnimation replaces the
 * parent's, and the parent constructor calls it, so it animates the card the parent found.
 */
package com.lanmetro.base.tv.Adapter.RecyclerView;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;
import android.widget.TextView;

import com.lanmetro.base.tv.Adapter.QBTV_SearchNasListRecyclerViewAdapter;
import com.lanmetro.base.tv.R;

public class QBTV_ServerListItemViewHolder extends QBTV_ServerViewHolder {

    /**
     * This field hides the parent field of the same name; both are looked up from the same id, so
     * they refer to the same view.
     */
    public TextView mTextPrim = null;
    public TextView mTextSecond = null;

    public QBTV_ServerListItemViewHolder(View itemView) {
        super(itemView);

        mTextPrim = (TextView) itemView.findViewById(R.id.qbtv_tv_primary);
        mTextSecond = (TextView) itemView.findViewById(R.id.qbtv_tv_secondary);
    }

    public QBTV_ServerListItemViewHolder(QBTV_SearchNasListRecyclerViewAdapter qbtv_nasListRecyclerViewAdapter, View inflate) {
        this(inflate);
        setAdapter(qbtv_nasListRecyclerViewAdapter);
    }

    protected void doOnFocusChange(boolean hasFocus){
        if(hasFocus) {
            mContentView.setCardElevation(5);
            scaleUpAnimation.start();
        }else{
            // On blur the scale animation plays backward from wherever it is.
            scaleUpAnimation.reverse();
            mContentView.setCardElevation(5);
        }
    }

    /**
     * These holders are static and shared by every instance, and each animates its axis scale to
     * 1.
     */
    static PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
    static PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);

    /**
     * The parent constructor calls this before this class's own fields are initialised, so it may
     * only use parent state such as mContentView.
     */
    protected void initFocusAnimation()
    {
        scaleUpAnimation = ObjectAnimator.ofPropertyValuesHolder(mContentView, pvhX, pvhY);
        scaleUpAnimation.setRepeatCount(0);
    }
}
