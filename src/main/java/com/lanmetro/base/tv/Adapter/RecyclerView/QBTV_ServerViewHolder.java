/*
 * Holder for a server tile: a card container, an icon and a name, found by id when the holder is
 * built, plus a scale animator on the card for focus. The constructor builds that animator through
 * initFocusAnimation, which subclasses override. The base focus listener calls doOnFocusChange,
 * which sets the card elevation and plays the animator forward on focus and backward on blur.
 * Adapters fill mNasImage and mTextPrim directly when binding.
 */
package com.lanmetro.base.tv.Adapter.RecyclerView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanmetro.base.tv.Adapter.QBTV_NasListRecyclerViewAdapter;
import com.lanmetro.base.tv.R;

public class QBTV_ServerViewHolder extends QBTV_RecyclerViewHolder {

    protected CardView mContentView = null;
    public ImageView mNasImage = null;
    public TextView mTextPrim = null;
    protected AnimatorSet mScaleUpSet = null;

    public QBTV_ServerViewHolder(View itemView) {
        super(itemView);

        // The views are looked up before initFocusAnimation because the animator targets
        // mContentView.
        mContentView = (CardView) itemView.findViewById(R.id.qbtv_fl_container);
        mNasImage = (ImageView) itemView.findViewById(R.id.qbtv_iv_nas_icon);
        mTextPrim = (TextView) itemView.findViewById(R.id.qbtv_tv_primary);
        // This overridable call runs in the constructor, so a subclass's version runs before that
        // subclass's fields are initialised.
        initFocusAnimation();
    }

    public QBTV_ServerViewHolder(QBTV_NasListRecyclerViewAdapter qbtv_nasListRecyclerViewAdapter, View inflate) {
        this(inflate);
        setAdapter(qbtv_nasListRecyclerViewAdapter);
    }

    protected void doOnFocusChange(boolean hasFocus){
        if(hasFocus) {
            mContentView.setCardElevation(10);
            scaleUpAnimation.start();
        }else{
            scaleUpAnimation.reverse();
            mContentView.setCardElevation(10);
        }
    }

    /**
     * This field is package-private so the subclass can assign it and run it.
     */
    ObjectAnimator scaleUpAnimation = null;
    ViewPropertyAnimator scaleUpPropertyAnimation = null;
    /**
     * These holders are static and shared by every holder's animator, and both target a scale of 1
     * on their axis.
     */
    static PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1f);
    static PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f);

    protected void initFocusAnimation()
    {
        scaleUpAnimation = ObjectAnimator.ofPropertyValuesHolder(mContentView, pvhX, pvhY);
        // A repeat count of 0 means each start plays the animation once.
        scaleUpAnimation.setRepeatCount(0);
    }
}
