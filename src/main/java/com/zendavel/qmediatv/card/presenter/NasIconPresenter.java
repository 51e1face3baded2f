/*
 * Image card presenter for device icon cards: square cards in IconCardTheme whose focus background
 * fades in and out. The icon is loaded through Glide from the card's local image resource. The
 * card with id 0 is pushed right by a left margin.
 */
package com.zendavel.qmediatv.card.presenter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

import androidx.leanback.widget.ImageCardView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.glidelib.svg.DeviceIconModelNameWrapper;

public class NasIconPresenter extends ImageCardViewPresenter {
    /**
     * Length of each focus fade in milliseconds.
     */
    private static final int ANIMATION_DURATION = 200;
    private int iconColor;
    private String colorString;

    public NasIconPresenter(Context context) {
        super(context, R.style.IconCardTheme);
    }

    @Override
    protected ImageCardView onCreateView() {
        final ImageCardView imageCardView = super.onCreateView();
        // The focus background is set once and hidden at alpha 0, so it appears only through the
        // focus fade.
        imageCardView.setBackgroundResource(R.drawable.icon_focused);
        imageCardView.getBackground().setAlpha(0);
        // The listener captures this view, so each card fades only its own background.
        imageCardView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                animateIconBackground(imageCardView.getBackground(), hasFocus);
            }
        });
        return imageCardView;
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        int width = (int) getContext().getResources().getDimension(R.dimen.icon_card_square_width_height);
        int height = width;
        int leftMargin = 0;
        // Example: with a 200 px card width, id 0 gets an 80 px left margin and every other card
        // gets none.
        if (card.getId() == 0) {
            leftMargin = (int) (0.40 * width);
        }

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
        params.setMargins(leftMargin, 0, 0, 0);
        cardView.setLayoutParams(params);
        // The tag keeps the Card so code holding only the view can read it back.
        cardView.setTag(card);
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());

        // Glide runs only when the card names a local image, and disk caching is turned off for
        // these loads.
        if (card.getLocalImageResource() != null) {
            GlideApp
                    .with(getContext())
                    .as(BitmapDrawable.class)
                    .load(new DeviceIconModelNameWrapper(card.getLocalImageResource(), null))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(cardView.getMainImageView());
        }

    }

    /**
     * ObjectAnimator drives the drawable's alpha through setAlpha, from 0 to 255 when focus
     * arrives and from 255 to 0 when it leaves.
     */
    private void animateIconBackground(final Drawable target, boolean hasFocus) {
        if (hasFocus) {
            ObjectAnimator.ofInt(target, "alpha", 0, 255)
                    .setDuration(ANIMATION_DURATION)
                    .start();
        } else {
            ObjectAnimator.ofInt(target, "alpha", 255, 0)
                    .setDuration(ANIMATION_DURATION)
                    .start();
        }
    }
}
