/*
 * Builds a focusable BaseCardView around one centred TextView and shows the card's extra text in
 * it.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.leanback.widget.BaseCardView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

/**
 * A card that is only a line of text, such as the "no files or folders" note of an empty row: it
 * shows the card's extra text.
 */
public class TextCardPresenter extends AbstractCardPresenter<BaseCardView> {

    public TextCardPresenter(Context context) {
        super(context);
    }

    @Override
    protected BaseCardView onCreateView() {
        BaseCardView cardView = new BaseCardView(getContext(), null, R.style.TextCardStyle);
        // Focusable so the card can take D-pad focus like the other cards in its row.
        cardView.setFocusable(true);
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        cardView.addView(textView, new BaseCardView.LayoutParams(BaseCardView.LayoutParams.WRAP_CONTENT, BaseCardView.LayoutParams.WRAP_CONTENT));
        return cardView;
    }

    @Override
    public void onBindViewHolder(Card card, BaseCardView cardView) {
        cardView.setTag(card);
        // getChildAt(0) relies on onCreateView having added the text view as the card's only
        // child.
        TextView textView = (TextView) cardView.getChildAt(0);
        textView.setText(card.getExtraText());
    }
}
