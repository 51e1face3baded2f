/*
 * Parent fragment that inflates the horizontal bar layout and, in its constructor, sets the
 * inherited mContainerViewId to that layout's qbtv_fl_main_container view.
 */
package com.lanmetro.base.tv.Fragment.HorizontalBar;

import com.lanmetro.base.tv.R;
import com.lanmetro.base.ui.activity.fragment.QBU_ParentFragment;

public class QBTV_HorizontalBarContainerFragment  extends QBU_ParentFragment
{

    public QBTV_HorizontalBarContainerFragment()
    {
        mContainerViewId = R.id.qbtv_fl_main_container;
    }

    @Override
    protected int getIdFragmentContentLayout()
    {
        return R.layout.qbtv_horizontal_bar;
    }
}
