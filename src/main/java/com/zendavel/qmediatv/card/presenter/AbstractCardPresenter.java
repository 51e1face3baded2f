/*
 * Base leanback presenter that turns the untyped holder callbacks into typed hooks. Subclasses
 * build a card view of type T and bind a Card to it. The final overrides cast each item to Card
 * and each holder view to T, so every item shown must be a Card.
 */
package com.zendavel.qmediatv.card.presenter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.leanback.widget.BaseCardView;
import androidx.leanback.widget.Presenter;

import com.zendavel.qmediatv.model.Card;

public abstract class AbstractCardPresenter<T extends BaseCardView> extends Presenter {
    private static final String TAG = AbstractCardPresenter.class.getSimpleName();

    private final Context mContext;

    public AbstractCardPresenter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Wraps the subclass's view in a plain ViewHolder that carries no other state.
     */
    public final ViewHolder onCreateViewHolder(ViewGroup parent) {
        T cardView = onCreateView();
        return new ViewHolder(cardView);
    }

    public final void onBindViewHolder(ViewHolder viewHolder, Object item) {
        onBindViewHolder((Card) item, (T) viewHolder.view);
    }

    public final void onUnbindViewHolder(ViewHolder viewHolder) {
        onUnbindViewHolder((T) viewHolder.view);
    }

    protected abstract T onCreateView();

    public abstract void onBindViewHolder(Card card, T cardView);

    /**
     * Does nothing by default; subclasses can override it to release what a view holds when it is
     * unbound.
     */
    public void onUnbindViewHolder(T cardView) {
    }

}
