/*
 * A VerticalGridPresenter that remembers the most recently bound view holder, so a new column
 * count also reaches a grid that is already on screen.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.VerticalGridPresenter;

public class CustomVerticalGridPresenter extends VerticalGridPresenter {
    /**
     * Null until the first bind, then replaced on every bind, so only the latest bound holder's
     * grid follows later column changes.
     */
    ViewHolder mViewHolder = null;

    public CustomVerticalGridPresenter() {
        super();
    }

    public CustomVerticalGridPresenter(int focusZoomFactor) {
        super(focusZoomFactor);
    }

    public CustomVerticalGridPresenter(int focusZoomFactor, boolean useFocusDimmer) {
        super(focusZoomFactor, useFocusDimmer);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);
        if (viewHolder instanceof ViewHolder) {
            mViewHolder = (ViewHolder) viewHolder;
        }
    }

    @Override
    public void setNumberOfColumns(int numberOfColumns) {
        super.setNumberOfColumns(numberOfColumns);
        // Before any bind there is no grid to update, so only the superclass value changes.
        if (mViewHolder != null) {
            mViewHolder.getGridView().setNumColumns(numberOfColumns);
        }
    }
}
