/*
 * Customizes the leanback full-width details overview row. It supplies its own layout and
 * repositions the overview frame, description, actions row and logo whenever the row changes
 * between small and non-small state or the logo changes. Title and footage text are held in fields
 * set through setTitle and setFootage, and are applied only inside onLayoutOverviewFrame, so new
 * text shows at the next such layout pass. A reference to the logo presenter is kept to check
 * whether the logo is bound to an image, and that decides whether the description is offset by the
 * logo's width.
 */
package com.zendavel.qmediatv.DetailPageTv.Video;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

import androidx.leanback.widget.DetailsOverviewRow;
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter;
import androidx.leanback.widget.Presenter;

import com.zendavel.qmediatv.R;

public class VideoFullWidthDetailsOverviewRowPresenter extends FullWidthDetailsOverviewRowPresenter {
    /**
     * A null title or footage hides its text view instead of showing text.
     */
    private CharSequence mTitleString = null;
    private String mFootage = null;
    private VideoDetailsOverviewLogoPresenter mDetailsOverviewLogoPresenter;

    public VideoFullWidthDetailsOverviewRowPresenter(Presenter detailsPresenter, VideoDetailsOverviewLogoPresenter detailsOverviewLogoPresenter) {
        super(detailsPresenter, detailsOverviewLogoPresenter);
        mDetailsOverviewLogoPresenter = detailsOverviewLogoPresenter;
    }

    @Override
    protected void onLayoutOverviewFrame(ViewHolder viewHolder, int oldState, boolean logoChanged) {
        // The layout returns early when small/non-small state and the logo are both unchanged, so
        // text set through setTitle or setFootage also waits until one of these changes.
        final boolean wasSmall = oldState == STATE_SMALL;
        final boolean isSmall = viewHolder.getState() == STATE_SMALL;
        if (wasSmall == isSmall && !logoChanged) {
            return;
        }
        Resources res = viewHolder.view.getResources();
        View vActionsView = viewHolder.getActionsRow();
        View vDetailsView = viewHolder.getDetailsDescriptionFrame();
        boolean leftAlignment = getAlignmentMode() != ALIGN_MODE_MIDDLE;
        int paddingStart = 0, paddingEnd = 0;
        if (mDetailsOverviewLogoPresenter.isBoundToImage(viewHolder.getLogoViewHolder(),
                (DetailsOverviewRow) viewHolder.getRow())) {
            // Logo view's width is fixed, use padding to align left.
            paddingStart = viewHolder.getLogoViewHolder().view.getLayoutParams().width;
        }
        // For example, with left alignment, a 300 px logo and a 48 px logo margin, non-small gives
        // paddingStart 348 and paddingEnd 0, while small gives paddingStart 300 and paddingEnd 48.
        // In middle alignment, small sets paddingEnd to the left dimension minus 300, and
        // non-small replaces paddingStart with the left dimension, dropping the logo width.
        if (leftAlignment) {
            if (isSmall) {
                paddingEnd = res.getDimensionPixelSize(R.dimen.lb_details_v2_logo_margin_start);
            } else {
                paddingStart += res.getDimensionPixelSize(R.dimen.lb_details_v2_logo_margin_start);
            }
        } else {
            if (isSmall) {
                paddingEnd = res.getDimensionPixelSize(R.dimen.lb_details_v2_left) - paddingStart;
            } else {
                paddingStart = res.getDimensionPixelSize(R.dimen.lb_details_v2_left);
            }
        }

        MarginLayoutParams params = (MarginLayoutParams) viewHolder.getOverviewView()
                .getLayoutParams();
        // In small state the overview sits at the top with no blank band above it.
        params.topMargin = isSmall ? 0 : res.getDimensionPixelSize(R.dimen.lb_details_v2_blank_height);
        params.rightMargin = paddingEnd;
        // Both horizontal margins of the overview view get paddingEnd.
        params.leftMargin = paddingEnd;
        viewHolder.getOverviewView().setLayoutParams(params);

        params = (MarginLayoutParams) vDetailsView.getLayoutParams();
        params.setMarginStart(paddingStart);
        vDetailsView.setLayoutParams(params);

        params = (MarginLayoutParams) vActionsView.getLayoutParams();
        params.setMarginStart(paddingStart);
        // The actions row is collapsed to zero height in small state and restored to its dimension
        // otherwise.
        params.height = isSmall ? 0 : res.getDimensionPixelSize(R.dimen.lb_details_v2_actions_height);
        vActionsView.setLayoutParams(params);

        // The title and footage texts start at the description's start offset plus the title
        // baseline dimension.
        int textViewMarginStart = paddingStart + res.getDimensionPixelSize(R.dimen.lb_details_description_title_baseline);
        setTextViewResource(viewHolder, R.id.details_title, textViewMarginStart, mTitleString);
        setTextViewResource(viewHolder, R.id.details_play_footage, textViewMarginStart, mFootage);
    }

    /**
     * Does nothing if the view is absent from the layout. Otherwise the margin is applied whether
     * or not there is content, and null content hides the view with GONE.
     */
    private void setTextViewResource(ViewHolder viewHolder, int id, int marginStart, CharSequence content) {
       TextView titleView = (TextView) viewHolder.view.findViewById(id);
       if (titleView == null) {
           return;
       }
       MarginLayoutParams params = (MarginLayoutParams) titleView.getLayoutParams();
       params.leftMargin = marginStart;
       titleView.setLayoutParams(params);
       if (content != null) {
           titleView.setText(content);
           titleView.setVisibility(View.VISIBLE);
       } else {
           titleView.setVisibility(View.GONE);
       }
    }

    public void setTitle(CharSequence title) {
        mTitleString = title;
    }

    public void setFootage(String footage) {
        mFootage = footage;
    }

    @Override
    protected int getLayoutResourceId() {
        // Title and footage appear only if this layout has views with the details_title and
        // details_play_footage ids, since setTextViewResource skips missing views.
        return R.layout.lb_fullwidth_details_overview;
    }

    @Override
    protected void onLayoutLogo(ViewHolder viewHolder, int oldState, boolean logoChanged) {
        View logoView = viewHolder.getLogoViewHolder().view;
        MarginLayoutParams params = (MarginLayoutParams) logoView.getLayoutParams();
        // In middle alignment the margin is the left dimension minus the logo width, so the logo
        // ends at that line; for example, 400 minus 300 gives a margin of 100.
        if (getAlignmentMode() != ALIGN_MODE_MIDDLE) {
            params.setMarginStart(logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_logo_margin_start));
        } else {
            params.setMarginStart(logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_left) - params.width);
        }
        // STATE_HALF and any unlisted state use the video top margin. STATE_FULL stacks the blank
        // height, the actions height and the description top margin, placing the logo below them.
        switch (viewHolder.getState()) {
            case STATE_HALF:
            default:
                params.topMargin = logoView.getResources().getDimensionPixelSize(R.dimen.video_details_logo_margin_top);
                break;
            case STATE_SMALL:
                params.topMargin = 0;
                break;
            case STATE_FULL:
                params.topMargin = logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_blank_height)
                        + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_actions_height)
                        + logoView.getResources().getDimensionPixelSize(R.dimen.lb_details_v2_description_margin_top);
                break;
        }
        logoView.setLayoutParams(params);
    }
}
