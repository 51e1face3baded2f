/*
 * A CustomListRowPresenter that lays each list row out horizontally. On the first bind it moves
 * the row's horizontal grid into a FrameLayout, placed after the inflated widget_home_slide_item
 * view.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ListRowView;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.R;

public class SlideListRowPresenter extends CustomListRowPresenter {

    public SlideListRowPresenter() {

    }
    @Override
    protected void onBindRowViewHolder(RowPresenter.ViewHolder vh, Object item) {
        super.onBindRowViewHolder(vh, item);
        // The orientation is set on every bind. Only the restructuring below is guarded.
        if (vh.view instanceof ListRowView) {
            ListRowView listRowView= (ListRowView) vh.view;

            ((ListRowView) vh.view).setOrientation(LinearLayout.HORIZONTAL);
            // Wrap the row's grid in a frame with the slide item layout only once
            if( listRowView.findViewById(R.id.home_slide_item_layout) == null) {
                HorizontalGridView hgv = listRowView.getGridView();
                // A View can have only one parent, so the grid must leave the row before it can be
                // added to the frame.
                listRowView.removeView(hgv);
                LayoutInflater inflater = (LayoutInflater) vh.view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = (View) inflater.inflate(R.layout.widget_home_slide_item, null);
                FrameLayout mFrameLayout = new FrameLayout(listRowView.getContext());
                // The frame draws children in the order they are added. The inflated slide view
                // therefore sits underneath, with the grid drawn over it.
                mFrameLayout.addView(view);
                mFrameLayout.addView(hgv);
                listRowView.addView(mFrameLayout);
            }
        }
    }
}
