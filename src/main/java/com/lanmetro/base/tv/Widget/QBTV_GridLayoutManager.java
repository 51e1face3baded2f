/*
 * GridLayoutManager that changes where D-pad focus goes when focus search fails. When the base
 * class still returns a view, focus moves one grid step from the focused item's position:
 * calcOffsetToNextView picks the step, getNextViewPos applies it, and hitBorder keeps sideways
 * moves inside the current row or column. When the base class returns nothing, an optional flag
 * can keep focus on the current item along the scrolling axis.
 */
package com.lanmetro.base.tv.Widget;

import android.content.Context;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class QBTV_GridLayoutManager  extends GridLayoutManager {
    /**
     * When true, pressing past either end of the scrolling axis keeps focus on the current item
     * instead of returning null.
     */
    private boolean mDisableHeaderTailedChangeFocus = false;

    public QBTV_GridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public QBTV_GridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public QBTV_GridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes){
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void disableHeaderTailedChangeFocus(boolean disable){
        mDisableHeaderTailedChangeFocus = disable;
    }

    /**
     * Only moves along the scrolling axis are kept (left/right when horizontal, up/down when
     * vertical); moves across the axis, or any move with the flag off, return null and leave the
     * choice to RecyclerView.
     */
    private View getViewForHeaderTailedChangeFocus(View focused, int focusDirection){
        if(mDisableHeaderTailedChangeFocus){
            switch(getOrientation()){
                case HORIZONTAL:
                    switch(focusDirection){
                        case View.FOCUS_LEFT:
                        case View.FOCUS_RIGHT:
                            return focused;
                    }
                    break;
                case VERTICAL:
                    switch(focusDirection){
                        case View.FOCUS_UP:
                        case View.FOCUS_DOWN:
                            return focused;
                    }
                    break;
            }
        }
        return null;
    }

    @Override
    public View onFocusSearchFailed(View focused, int focusDirection, RecyclerView.Recycler recycler, RecyclerView.State state) {
        View nextFocusedView = super.onFocusSearchFailed(focused, focusDirection, recycler, state);
        if (nextFocusedView == null){
            return getViewForHeaderTailedChangeFocus(focused, focusDirection);
        }

        int itemPos = getPosition(focused);

        // The base class's candidate only shows that a move is possible; the target is always
        // found by position arithmetic from the focused item.
        itemPos = getNextViewPos(itemPos, focusDirection);

        // Gives null when no child view is attached at the computed position.
        return findViewByPosition(itemPos);
    }

    /**
     * Example: in a vertical grid with span 3, moving down from position 4 adds 3 and returns 7.
     */
    protected int getNextViewPos(int itemPos, int focusDirection){
        int delta = calcOffsetToNextView(focusDirection);

        return hitBorder(itemPos, delta) ?
                itemPos : (itemPos + delta);
    }

    /**
     * In a vertical grid, a move within a row is ±1 and a move between rows is ±spanCount; a
     * horizontal grid swaps these. Other directions such as FOCUS_FORWARD give 0, so focus stays
     * on the same position.
     */
    protected int calcOffsetToNextView(int focusDirection) {
        int spanToLastCount = getSpanCount();
        if (getOrientation() == VERTICAL) {
            switch (focusDirection) {
                case View.FOCUS_UP:
                    return -spanToLastCount;
                case View.FOCUS_DOWN:
                    return spanToLastCount;
                case View.FOCUS_LEFT:
                    return -1;
                case View.FOCUS_RIGHT:
                    return 1;
                default:
                    return 0;
            }
        } else if (getOrientation() == HORIZONTAL) {
            switch (focusDirection) {
                case View.FOCUS_UP:
                    return -1;
                case View.FOCUS_DOWN:
                    return 1;
                case View.FOCUS_LEFT:
                    return -spanToLastCount;
                case View.FOCUS_RIGHT:
                    return spanToLastCount;
                default:
                    return 0;
            }
        }
        return 0;
    }

    private boolean hitBorder(int currentViewPos, int deltaToNextView) {
        int spanToLastCount = getSpanCount();
        // For ±1 steps in a grid with more than one span, the check works on the column index.
        // Example: span 3, position 5 gives mod 2, and moving right gives 3, which is ≥ 3, so
        // focus stays at 5.
        if (Math.abs(deltaToNextView) == 1 && spanToLastCount > 1) {
            int mod = currentViewPos % spanToLastCount;
            int next = mod + deltaToNextView;
            return next < 0 || next >= spanToLastCount;
        } else {
            int next = currentViewPos + deltaToNextView;
            return next < 0 && next >= spanToLastCount;
        }
    }
}
