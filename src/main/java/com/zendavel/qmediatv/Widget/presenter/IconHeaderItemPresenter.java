/*
 * Binds leanback row headers so that, when the row's header item carries an icon, the icon appears
 * to the left of the header text with the text centred vertically.
 */
package com.zendavel.qmediatv.Widget.presenter;

import android.view.Gravity;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowHeaderView;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.IconHeaderItem;

public class IconHeaderItemPresenter extends RowHeaderPresenter {
    public IconHeaderItemPresenter() {
        // The true argument turns on the select animation that RowHeaderPresenter applies to
        // headers.
        super(R.layout.lb_header, true);
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        super.onBindViewHolder(viewHolder, item);
        // Items must be Rows whose header is an IconHeaderItem, or the cast throws; a null item
        // leaves only what the base class bound.
        IconHeaderItem headerItem = item == null ? null : (IconHeaderItem) ((Row) item).getHeaderItem();
        RowHeaderView rowHeaderView = (RowHeaderView) viewHolder.view;
        // -1 marks a header with no icon, and then the view is not touched here.
        if (headerItem != null && headerItem.getIconResId() != -1) {
            rowHeaderView.setCompoundDrawablesWithIntrinsicBounds(headerItem.getIconResId(), 0, 0, 0);
            rowHeaderView.setGravity(Gravity.CENTER_VERTICAL);
        }
    }
}
