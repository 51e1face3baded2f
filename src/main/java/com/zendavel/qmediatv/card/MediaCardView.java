/*
 * Image card that tints its info area while it has focus. The colour is chosen by the type of the
 * Card stored in the view's tag. When focus leaves, the area returns to the basic card colour.
 */
package com.zendavel.qmediatv.card;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.leanback.widget.ImageCardView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

public class MediaCardView extends ImageCardView {
    public MediaCardView(Context context) {
        super(context);
    }

    public MediaCardView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }

    public MediaCardView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The tag must hold the bound Card before focus can change; a null tag makes the switch
        // below throw.
        Card card = (Card) getTag();
        //colorRes = color resource, -1 when the card type has no selected color.
        int colorRes = -1;
        switch (card.getType()) {
            case MUSIC:
            case MUSIC_LINK:
            case MUSIC_ONE_LINE:
                colorRes = R.color.music_card_info_area_bg_color_selected;
                break;
            case VIDEO:
            case VIDEO_LINK:
            case VIDEO_POSTER:
            case VIDEO_COLLECTION:
                colorRes = R.color.video_card_info_area_bg_color_selected;
                break;
            case PHOTO_TWO_LINE:
            case PHOTO_ONE_LINE:
                colorRes = R.color.photo_card_info_area_bg_color_selected;
                break;
            case SETTING_ONE_LINE:
                colorRes = R.color.now_playing_card_header_text_color;
                break;
        }

        // Types not listed keep -1, so focus changes leave their info area colour untouched.
        if ( colorRes != -1) {
            // Example: a VIDEO card losing focus swaps the selected video colour for
            // lb_basic_card_info_bg_color, while an unlisted type gets neither colour.
            if (!gainFocus) {
                colorRes = R.color.lb_basic_card_info_bg_color;
            }
            setInfoAreaBackgroundColor(getContext().getResources().getColor(colorRes));
        }

    }
}
