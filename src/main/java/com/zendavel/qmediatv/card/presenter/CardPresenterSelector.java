/*
 * Picks the leanback presenter for a Card by its type. A presenter is built the first time a type
 * appears and then cached, so all cards of one type share one instance. Most types get an image
 * presenter that differs only by card style; the others get text, icon, device icon, empty-state
 * or now-playing presenters. getNowPlayingCardViewPresenter reads the same cache, so its caller
 * gets the presenter that draws the now-playing cards.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

import java.util.HashMap;

public class CardPresenterSelector extends PresenterSelector {

    private final Context mContext;
    private final HashMap<Card.Type, Presenter> mPresenters = new HashMap<>();

    public CardPresenterSelector(Context context) {
        // Presenters built here receive this application context. Because it is not an Activity,
        // the no-file and no-path presenters made here skip their screen-width step.
        mContext = context.getApplicationContext();
    }

    @Override
    public Presenter getPresenter(Object item) {
        // Anything that is not a Card, null included, is rejected with an exception.
        if (!(item instanceof Card)) {
            throw new RuntimeException(String.format("The PresenterSelector only supports data items of type '%s'", Card.class.getName()));
        }

        Card card = (Card) item;

        // The cache is keyed by type, not by style, so MUSIC and MUSIC_LINK each get their own
        // instance even though both use MusicCardTheme.
        Presenter presenter = mPresenters.get(card.getType());
        if( presenter == null ) {
            switch(card.getType()) {
                case TEXT:
                    presenter = new TextCardPresenter(mContext);
                    break;
                case ICON:
                    presenter = new IconCardPresenter(mContext);
                    break;
                case NAS_ICON:
                    presenter = new NasIconPresenter(mContext);
                    break;
                case MUSIC_ONE_LINE:
                case SETTING_ONE_LINE:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MusicCardTheme_OneLine);
                    break;
                case MUSIC:
                case MUSIC_LINK:
                    presenter = new ImageCardViewPresenter(mContext, R.style.MusicCardTheme);
                    break;
                case PHOTO_ONE_LINE:
                    presenter = new ImageCardViewPresenter(mContext, R.style.PhotoCardThemeOneLine);
                    break;
                case PHOTO_TWO_LINE:
                    presenter = new ImageCardViewPresenter(mContext, R.style.PhotoCardTheme);
                    break;
                // PHOTO_LINK uses the same one-line photo style as PHOTO_ONE_LINE.
                case PHOTO_LINK:
                    presenter = new ImageCardViewPresenter(mContext, R.style.PhotoCardThemeOneLine);
                    break;
                case PHOTO:
                    presenter = new ImageCardViewPresenter(mContext, R.style.ImageOnlyCardTheme);
                    break;
                case NO_FILE:
                    presenter = new NoFileCardViewPresenter(mContext);
                    break;
                case NO_SOURCE_PATH:
                    presenter = new NoSetFilePathCardViewPresenter(mContext);
                    break;
                case NOW_PLAYING:
                    presenter = new NowPlayingCardViewPresenter(mContext);
                    break;
                case VIDEO_POSTER:
                    presenter = new ImageCardViewPresenter(mContext, R.style.VideoPosterCardTheme);
                    break;
                case VIDEO_COLLECTION:
                    presenter = new ImageCardViewPresenter(mContext, R.style.VideoCollectionCardTheme);
                    break;
                case VIDEO:
                case VIDEO_LINK:
                // Any type not named above falls back to the video card style.
                default:
                    presenter = new ImageCardViewPresenter(mContext, R.style.VideoCardTheme);
                    break;
            }
        }
        // On a cache hit this puts the same presenter back under the same key, which changes
        // nothing.
        mPresenters.put(card.getType(), presenter);

        return presenter;
    }

    public NowPlayingCardViewPresenter getNowPlayingCardViewPresenter() {
        // If absent, one is created and cached, so a later getPresenter for a NOW_PLAYING card
        // returns this same instance.
        NowPlayingCardViewPresenter presenter = (NowPlayingCardViewPresenter) mPresenters.get(Card.Type.NOW_PLAYING);

        if (presenter == null) {
            presenter = new NowPlayingCardViewPresenter(mContext);
            mPresenters.put(Card.Type.NOW_PLAYING,presenter);
        }
        return presenter;
    }
}
