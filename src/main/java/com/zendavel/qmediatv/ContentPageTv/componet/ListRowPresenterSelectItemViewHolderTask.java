/*
 * A view holder task that, given a row's holder, focuses the row view and smooth-scrolls its
 * horizontal grid to a stored item index.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.Presenter;

public class ListRowPresenterSelectItemViewHolderTask extends Presenter.ViewHolderTask {
    /**
     * Defaults to 0, so the no-argument constructor targets the row's first item.
     */
    private int targeIndex = 0;

    public ListRowPresenterSelectItemViewHolderTask() {}
    public ListRowPresenterSelectItemViewHolderTask(int index) {targeIndex = index;}

    @Override
    public void run(Presenter.ViewHolder vh) {
        super.run(vh);
        // Holders whose view is not a ListRowView are ignored.
        if (vh.view instanceof ListRowView) {
            vh.view.requestFocus();

            HorizontalGridView horizontalGridView = ((ListRowView) vh.view).getGridView();
            horizontalGridView.setSelectedPositionSmooth(targeIndex);
        }
    }
}
