/*
 * Builds a fragment whose content layout is one of four background containers, chosen by the size
 * code a subclass returns. getIdFragmentContentLayout maps that code to a layout resource. init
 * then inflates a second, subclass-supplied layout and adds it to the qbtv_fl_main_container view
 * inside that background.
 */
package com.lanmetro.base.tv.Fragment.Base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetro.base.tv.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;

public abstract class QBTV_ContainerSizeFragment extends QBTV_BaseFragment
    implements QBU_BaseFragment.OnFragmentListener
{
    /**
     * Size codes for getFragmentContainerSize; any value other than 1 to 3 falls back to the
     * full-size layout.
     */
    protected static final int CONTAINER_SIZE_FULL = 0;
    protected static final int CONTAINER_SIZE_LARGE = 1;
    protected static final int CONTAINER_SIZE_MEDIUM = 2;
    protected static final int CONTAINER_SIZE_SMALL = 3;

    protected abstract int getFragmentContainerSize();
    protected abstract int getFragmentContainerLayoutId();

    @Override
    protected int getIdFragmentContentLayout()
    {
        return getFragmentContainerSizeLayoutId();
    }

    @Override
    protected boolean init( ViewGroup parentView )
    {
        // Runs first so that the fragment listener is in place before content is added.
        super.init( parentView );
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        int layoutId = getFragmentContainerLayoutId();
        // A layout id of zero or less skips inflation, and init still reports success.
        if ( layoutId > 0 )
        {
            // attachToRoot is false, so the inflated view itself comes back and is added to the
            // inner container rather than to parentView.
            final View view = layoutInflater.inflate(layoutId , parentView, false);
            if (view == null)
                return false;

            // The chosen background layout has to contain this id; if it does not, findViewById
            // returns null and addView throws.
            final ViewGroup containerLayout = (ViewGroup) parentView.findViewById(R.id.qbtv_fl_main_container);
            containerLayout.addView(view);
        }
        return true;
    }

    private int getFragmentContainerSizeLayoutId()
    {
        int layoutId;
        // Example: a size code of 2 gives the medium layout, and 7 gives the full layout.
        switch (getFragmentContainerSize())
        {
            case CONTAINER_SIZE_LARGE:
                layoutId = R.layout.qbtv_fragment_background_container_large;
                break;
            case CONTAINER_SIZE_MEDIUM:
                layoutId = R.layout.qbtv_fragment_background_container_medium;
                break;
            case CONTAINER_SIZE_SMALL:
                layoutId = R.layout.qbtv_fragment_background_container_small;
                break;
            case CONTAINER_SIZE_FULL:
            default:
                layoutId = R.layout.qbtv_fragment_background_container_full;
        }

        return layoutId;
    }
}
