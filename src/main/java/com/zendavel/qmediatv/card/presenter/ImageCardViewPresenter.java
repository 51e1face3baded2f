/*
 * Binds a Card into an ImageCardView: texts and colours first, then one image load, chosen by
 * whether the card carries a background image. loadImage uses Glide with a ServerUrlWrapper when
 * the session for the card's type is available, falls back to a bundled drawable, and clears the
 * view when there is neither. getSession maps card types to the video, photo or music session held
 * in memory.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.ImageView;

import androidx.leanback.widget.ImageCardView;

import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.zendavel.qmediatv.AppShareData.GlideRequest;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.card.MediaCardView;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

/**
 * Presents a Card as an image card styled by the given card theme: title, description and an
 * image that is either a station image (image url and uid) or a bundled drawable. A link card
 * shows the image of the card it replaced with its own icon on top.
 */
public class ImageCardViewPresenter extends AbstractCardPresenter<ImageCardView> {

    public ImageCardViewPresenter(Context context, int cardThemeResId) {
        // Wrapping the context applies the card theme to every view built from getContext(),
        // including the MediaCardView in onCreateView.
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    @Override
    protected ImageCardView onCreateView() {
        return new MediaCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, ImageCardView cardView) {
        cardView.setTag(card);
        cardView.setTitleText(card.getTitle());
        cardView.setContentText(card.getDescription());
        if (card.getFooterColor() != null) {
            // parseColor throws IllegalArgumentException for text it cannot read, so a footer
            // colour must be in a form it accepts, such as #RRGGBB.
            cardView.setInfoAreaBackgroundColor(Color.parseColor(card.getFooterColor()));
        }

        ImageView imageView = cardView.getMainImageView();
        // Foreground and background are reset on every bind because views are reused; without this
        // a plain card could keep a link icon or colour from the previous card.
        imageView.setForeground(null);
        if (card.getBackgroundColor() != null) {
            imageView.setBackgroundColor(Color.parseColor(card.getBackgroundColor()));
        } else {
            imageView.setBackground(null);
        }

        // Either a background url or a background drawable makes this a link card.
        if (card.getBackgroundImageUrl() != null || card.getBackgroundImageResourceId() != 0) {
            // Link card: the replaced card's image below, the link icon centred above it.
            if (card.getLocalImageResourceId() != 0) {
                imageView.setForeground(getContext().getDrawable(card.getLocalImageResourceId()));
                imageView.setForegroundGravity(Gravity.CENTER);
            }
            loadImage(card, card.getBackgroundImageUrl(), card.getBackgroundImageResourceId(), imageView);
        } else {
            loadImage(card, card.getImageUrl(), card.getLocalImageResourceId(), imageView);
        }
    }

    /**
     * A station image needs the session of the card's station for its server id and headers;
     * without one, or without a url, the bundled drawable is shown (none when resId is 0).
     */
    private void loadImage(Card card, String imageUrl, int resId, ImageView imageView) {
        // Without a url no session is looked up, and the drawable branch is taken.
        QCL_Session session = imageUrl != null ? getSession(card.getType()) : null;
        // Both the session and its server must be present, because the server's unique id goes
        // into the wrapper.
        if (session != null && session.getServer() != null) {
            // A link card keeps no uid of the card it replaced; its url then identifies the image.
            String imageUid = card.getImageUid() != null ? card.getImageUid() : imageUrl;
            GlideRequest<Drawable> request = GlideApp.with(getContext())
                    .load(new ServerUrlWrapper(session.getServer().getUniqueID(), imageUrl, imageUid, QmediaShareResource.getHeaderMap(session)));
            if (resId != 0) {
                // The drawable shows while the image loads and stays if the load fails.
                request = request.placeholder(resId).error(resId);
            }
            request.into(imageView);
        } else if (resId != 0) {
            GlideApp.with(getContext()).load(resId).into(imageView);
        } else {
            // Clearing cancels any earlier Glide request still aimed at this reused view, so a
            // late image cannot land on a card that has none.
            GlideApp.with(getContext()).clear(imageView);
            imageView.setImageDrawable(null);
        }
    }

    private QCL_Session getSession(Card.Type type) {
        QmediaConnectionHelper helper = QmediaConnectionHelper.getSingletonObject();
        switch (type) {
            case VIDEO:
            case VIDEO_POSTER:
            case VIDEO_COLLECTION:
            case VIDEO_LINK:
                return helper.getVideoSessionInMemory();
            case PHOTO:
            case PHOTO_ONE_LINE:
            case PHOTO_TWO_LINE:
            case PHOTO_LINK:
                return helper.getQuMagieSessionInMemory();
            case MUSIC:
            case MUSIC_ONE_LINE:
            case MUSIC_LINK:
                return helper.getMusicSessionInMemory();
            // Any other type gets no session and so never loads a station image.
            default:
                return null;
        }
    }
}
