/*
 * Presents the now-playing card in a TV card row and keeps a reference to the one view currently
 * bound to a NowPlayingCard. Later calls to the two public update methods can then refresh
 * progress, play state, track text and artwork without a rebind. Binding stores the view and runs
 * both updates. Unbinding that same view clears the reference, and both update methods do nothing
 * until the next bind. Artwork comes from a server URL, else a local drawable id, else a drawable
 * name.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import com.zendavel.qmediatv.AppShareData.GlideApp;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.card.NowPlayingCardView;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.NowPlayingCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.glidelib.ssl.ServerUrlWrapper;

public class NowPlayingCardViewPresenter extends AbstractCardPresenter<NowPlayingCardView> {
    private NowPlayingCardView mNowPlayingCardView;
    /**
     * Wraps the context in the given card theme so that views made by onCreateView pick up its
     * styling.
     */
    public NowPlayingCardViewPresenter(Context context, int cardThemeResId) {
        super(new ContextThemeWrapper(context, cardThemeResId));
    }

    public NowPlayingCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    @Override
    protected NowPlayingCardView onCreateView() {
        return new NowPlayingCardView(getContext());
    }

    @Override
    public void onBindViewHolder(Card card, final NowPlayingCardView cardView) {
        cardView.setTag(card);
        if(card instanceof NowPlayingCard) {
            // Only the last bound now-playing view is tracked; binding another one replaces it.
            mNowPlayingCardView = cardView;
            NowPlayingCard nowPlayingCard = (NowPlayingCard) card;
            updateNowPlayingStatus(nowPlayingCard);
            updateNowPlayingCardInfo(nowPlayingCard);
        }
    }
    @Override
    public void onUnbindViewHolder(NowPlayingCardView cardView) {
        super.onUnbindViewHolder(cardView);
        // Compares by identity, so unbinding some other card view leaves the tracked view in
        // place.
        if(cardView == mNowPlayingCardView) {
            releaseNowPlayingCardView();
        }
    }
    public void updateNowPlayingStatus(NowPlayingCard nowPlayingCard) {
        if (mNowPlayingCardView != null) {
            mNowPlayingCardView.updateProgress(nowPlayingCard.getCurrentPosition(), nowPlayingCard.getDuration());
            // 0: not playing, 1: playing, 2: paused
            switch(nowPlayingCard.getPlayStatus()) {
                // Paused counts as not playing; any status other than 0, 1 or 2 leaves the view's
                // play state as it was.
                case 0:
                case 2:
                    mNowPlayingCardView.setPlayStatus(false);
                    break;
                case 1:
                    mNowPlayingCardView.setPlayStatus(true);
                    break;
            }
        }
    }
    public void updateNowPlayingCardInfo(NowPlayingCard nowPlayingCard) {
        if (mNowPlayingCardView != null) {
            QCL_AudioEntry audioEntry = nowPlayingCard.getMedia();
            // Missing media clears all three text fields to empty strings rather than leaving the
            // previous track's text.
            mNowPlayingCardView.setSongName(audioEntry != null ? audioEntry.getName() : "");
            mNowPlayingCardView.setAlbumName(audioEntry != null ? audioEntry.getAlbum() : "");
            mNowPlayingCardView.setArtistName(audioEntry != null ? audioEntry.getArtist() : "");
            if(nowPlayingCard.getImageUrl() != null) {
                ImageView imageView = mNowPlayingCardView.getMainImageView();
                QBW_CommandResultController resultController = new QBW_CommandResultController();
                // Remote artwork needs the music session: its server ID and header map go into the
                // ServerUrlWrapper, together with the image URL and UID, so Glide fetches the
                // image for that session.
                QCL_Session mClSession = QmediaConnectionHelper.getSingletonObject().getMusicSession(resultController);
                GlideApp.with(getContext())
                        .load(new ServerUrlWrapper(mClSession.getServer().getUniqueID(),nowPlayingCard.getImageUrl(), nowPlayingCard.getImageUid(), QmediaShareResource.getHeaderMap(mClSession)))
                        .placeholder(R.drawable.ic_music_default_songs)
                        .into(imageView);
            } else if (nowPlayingCard.getLocalImageResourceId() != 0) {
                // A local resource id is used only when no image URL is set; zero means there is
                // none.
                GlideApp.with(getContext())
                        .load(nowPlayingCard.getLocalImageResourceId())
                        .into(mNowPlayingCardView.getMainImageView());
            } else {
                if (nowPlayingCard.getLocalImageResourceName() != null) {
                    // getIdentifier returns 0 when no drawable has this name. With no URL, no id
                    // and no name, the image view keeps whatever it last showed.
                    int localId = getContext().getResources().getIdentifier(nowPlayingCard.getLocalImageResourceName(), "drawable", getContext().getPackageName());
                    GlideApp.with(getContext())
                            .load(localId)
                            .into(mNowPlayingCardView.getMainImageView());
                }
            }
        }
    }
    /**
     * Called when the tracked view is unbound; after this both update methods are no-ops until a
     * new bind.
     */
    public void releaseNowPlayingCardView(){
        mNowPlayingCardView = null;
    }
}
