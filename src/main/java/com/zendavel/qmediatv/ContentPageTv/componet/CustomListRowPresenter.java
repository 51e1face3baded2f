/*
 * A ListRowPresenter that does the standard row binding and then recolors the row's header title.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import android.view.View;
import android.widget.TextView;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.R;

public class CustomListRowPresenter extends ListRowPresenter {
    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // Only a TextView found under id row_header in the header view is recolored; a missing
        // view or another view type is left as it is.
        View headerText = vh.getHeaderViewHolder().view.findViewById(R.id.row_header);
        if (headerText instanceof TextView) {
            ((TextView)headerText).setTextColor(headerText.getContext().getResources().getColor(R.color.row_header_text_color));
        }
    }
}
