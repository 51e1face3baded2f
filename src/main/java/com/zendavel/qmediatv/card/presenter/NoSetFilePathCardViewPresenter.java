/*
 * Presents the card shown when no source path is set, binding a fixed image, a title, and a
 * subtitle. When built with an Activity context, it widens the card's inner layout to the screen
 * width each time a view attaches.
 */
package com.zendavel.qmediatv.card.presenter;

import android.app.Activity;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.NoSetFilePathCardView;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

public class NoSetFilePathCardViewPresenter extends AbstractCardPresenter<NoSetFilePathCardView> {
    private Activity mActivity = null;

    public NoSetFilePathCardViewPresenter(Context context) {
        this(context, R.style.DefaultCardTheme);
    }

    public NoSetFilePathCardViewPresenter(Context context, int cardThemeResId) {
        // The card theme is applied over the given context for inflation; the one-argument
        // constructor picks DefaultCardTheme.
        super(new ContextThemeWrapper(context, cardThemeResId));
        // Only an Activity is kept, since the screen-width helper is given one; any other context
        // leaves mActivity null and skips resizing.
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    protected NoSetFilePathCardView onCreateView() {
        return new NoSetFilePathCardView(getContext());
    }

    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (mActivity != null) {
            // This lookup and cast need browse_no_set_file_path_layout to be a LinearLayout with
            // layout params already set.
            LinearLayout llView = (LinearLayout) holder.view.findViewById(R.id.browse_no_set_file_path_layout);
            ViewGroup.LayoutParams lparam = llView.getLayoutParams();
            lparam.width = QCL_ScreenUtil.getScreenWidth(mActivity);
            llView.setLayoutParams(lparam);
        }
    }

    @Override
    public void onBindViewHolder(Card card, final NoSetFilePathCardView cardView) {
        // The tag is the only card-specific part; the image and texts are the same for every card.
        cardView.setTag(card);
        cardView.setImageRes(R.drawable.ic_status_qmedia_empty);
        // The title id comes from PhotoCommonResource.getResource, which is given these two
        // candidate strings and decides which one is used.
        cardView.setTitleRes(PhotoCommonResource.getResource(R.string.tv_home_no_set_file_path_title_1_6_0, R.string.tv_home_no_set_file_path_title));
        cardView.setSubtitleRes(R.string.tv_home_no_set_file_path_subtitle);
    }

}
