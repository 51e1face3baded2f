/*
 * Card that inflates loading_card and runs an animated image from construction onward, pausing the
 * animation whenever the card is made not visible and restarting it when the card becomes visible
 * again.
 */
package com.zendavel.qmediatv.card;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;

import androidx.leanback.widget.BaseCardView;

import com.zendavel.qmediatv.R;

public class LoadingCardView extends BaseCardView {
    AnimationDrawable mAnimationDrawable = null;
    public LoadingCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.loading_card, this);

        setFocusable(true);
        setClickable(false);

        ImageView imageView = findViewById(R.id.loading_image_view);
        if (imageView != null) {
            // The image view's drawable must be an AnimationDrawable, or this cast throws.
            mAnimationDrawable = (AnimationDrawable) imageView.getDrawable();
            mAnimationDrawable.start();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Null when the layout has no loading image view; then visibility changes only affect the
        // card itself.
        if ( mAnimationDrawable != null ){
            if (visibility == VISIBLE) {
                mAnimationDrawable.start();
            } else {
                mAnimationDrawable.stop();
            }
        }
    }
}
