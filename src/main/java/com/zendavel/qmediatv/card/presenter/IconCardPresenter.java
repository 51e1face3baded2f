/*
 * Reuses the image card binding with the icon card theme, giving each card a fixed square size
 * before binding.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.leanback.widget.ImageCardView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

/**
 * Square icon card with a bundled drawable, such as the edit card beside the NAS icons, sized like
 * those.
 */
public class IconCardPresenter extends ImageCardViewPresenter {

    public IconCardPresenter(Context context) {
        super(context, R.style.IconCardTheme);
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        int width = (int) getContext().getResources().getDimension(R.dimen.icon_card_square_width_height);
        // Width and height come from the one dimension, so the card stays square, and the size is
        // set again on every bind of a reused view.
        cardView.setLayoutParams(new FrameLayout.LayoutParams(width, width));
        super.onBindViewHolder(card, cardView);
    }
}
