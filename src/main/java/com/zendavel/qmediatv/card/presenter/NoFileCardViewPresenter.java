/*
 * Presents the empty-state card shown when there are no files, binding a fixed image, title and
 * subtitle. When built with an Activity context, it stretches the card's inner layout to the full
 * screen width each time a view attaches.
 */
package com.zendavel.qmediatv.card.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.NoFileCardView;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public class NoFileCardViewPresenter extends AbstractCardPresenter<NoFileCardView> {
    private Activity mActivity = null;

    public NoFileCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    public NoFileCardViewPresenter(Context context, int cardThemeResId) {
        // Views are inflated with the card theme applied over the given context; the one-argument
        // constructor uses DefaultCardTheme.
        super(new ContextThemeWrapper(context, cardThemeResId));
        // Only an Activity is kept, because the screen-width helper is given one; with any other
        // context the width step is skipped.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    protected NoFileCardView onCreateView() {
        return new NoFileCardView(getContext());
    }

    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (mActivity != null) {
            // The layout must have browse_no_file_layout as a LinearLayout with layout params
            // already set, or this throws.
            LinearLayout llView = (LinearLayout) holder.view.findViewById(R.id.browse_no_file_layout);
            ViewGroup.LayoutParams lparam = llView.getLayoutParams();
            lparam.width = QCL_ScreenUtil.getScreenWidth(mActivity);
            llView.setLayoutParams(lparam);
        }
    }

    @Override
    public void onBindViewHolder(Card card, final NoFileCardView cardView) {
        // The content is the same for every card; only the tag depends on the bound Card.
        cardView.setTag(card);
        cardView.setImageRes(R.drawable.ic_status_qmedia_empty);
        cardView.setTitleRes(R.string.tv_home_no_file_title);
        cardView.setSubtitleRes(R.string.tv_home_no_file_subtitle);
    }

}
