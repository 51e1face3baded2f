/*
 * Card that inflates now_playing_card and gives callers setters for the track name, album, artist,
 * play or pause state and progress, plus access to the cover image view. While focused, its
 * background switches to a highlight drawable; otherwise it shows a transparent colour.
 */
package com.zendavel.qmediatv.card;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_AudioEntry;

public class NowPlayingCardView extends BaseCardView {

    public NowPlayingCardView(Context context) {
        super(context, null, R.style.TextCardStyle);

        LayoutInflater.from(getContext()).inflate(R.layout.now_playing_card, this);

        setFocusable(true);
    }

    public void updateUi(Card card) {
        if (card instanceof MediaCard) {
            QCL_AudioEntry entry = (QCL_AudioEntry) ((MediaCard)card).getMedia();
        }
    }

    /**
     * These three setters skip the null check, so the layout must contain their text views or the
     * call throws.
     */
    public void setSongName(String songName) {
        TextView textView = findViewById(R.id.textview_nowplaying_name);
        textView.setText(songName);
    }
    public void setAlbumName(String albumName) {
        TextView textView = findViewById(R.id.textview_nowplaying_album);
        textView.setText(albumName);
    }

    public void setArtistName(String artistName) {
        TextView textView = findViewById(R.id.textview_nowplaying_artist);
        textView.setText(artistName);
    }
    /**
     * true shows the playing indicator and hides the pause icon, and false does the reverse, so
     * exactly one shows when both views exist.
     */
    public void setPlayStatus(boolean status) {
        LinearLayout ll = findViewById(R.id.view_nowplaying_playing);
        ImageView imageView = findViewById(R.id.imageview_nowplaying_pause_icon);
        if (ll != null) {
            ll.setVisibility(status?View.VISIBLE:View.GONE);
        }
        if (imageView != null) {
            imageView.setVisibility(status?View.GONE:View.VISIBLE);
        }
    }

    /**
     * Hands out the album image view so the caller can load cover art into it.
     */
    public ImageView getMainImageView() {
        return this.findViewById(R.id.imageview_nowplaying_album);
    }

    public void updateProgress(int currentPos, int max) {
        ProgressBar pb = findViewById(R.id.progress_nowplaying);

        // The pair (-1, -1) means there is no progress and empties the bar. Any other pair is
        // applied as given; for example, (30, 120) fills a quarter of the bar.
        if(max==-1 && currentPos == -1) {
            pb.setMax(0);
            pb.setProgress(0);
        } else {
            // Max is set before progress, because the bar limits progress to its current max.
            pb.setMax(max);
            pb.setProgress(currentPos);
        }
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        if (gainFocus) {
            setBackgroundResource(R.drawable.now_playing_card_background_selected);
        } else {
            setBackgroundResource(R.color.transparency);
        }
    }
}
