/*
 * Builds on the base activity with a layout that adds header and footer bar fragments above and
 * below the main frame. initBaseControl first lets the base find and register the main frame, then
 * finds both bars and registers them too. allFragmentsInitialized therefore waits for all three
 * fragments to report activity-created. The header and footer methods forward to the base's
 * null-checking parent-fragment helpers, and each accessor returns the bar's visible child
 * fragment.
 */
package com.lanmetro.base.tv.Activity.Base;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanmetro.base.tv.Fragment.HorizontalBar.QBTV_HorizontalBarContainerFragment;
import com.lanmetro.base.tv.R;

public abstract class QBTV_HeaderFooterActivity extends QBTV_Base {
    protected QBTV_HorizontalBarContainerFragment mHeaderBarFragment = null;
    protected QBTV_HorizontalBarContainerFragment mFooterBarFragment = null;

    @Override
    protected int getIdContentLayout() {
        // The base class looks up qbtv_fragment_main_container in whatever layout this returns, so
        // this layout must also contain it beside the header and footer containers.
        return R.layout.qbtv_fragment_main_header_footer_without_toolbar;
    }

    @Override
    protected boolean initBaseControl() {
        // The base runs first, so a missing main frame fails before the bars are checked, and the
        // main frame is registered first.
        if (!super.initBaseControl()) {
            return false;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // The casts throw ClassCastException if these containers hold fragments of other types.
        mHeaderBarFragment = (QBTV_HorizontalBarContainerFragment)fragmentManager.findFragmentById(R.id.qbtv_fragment_header_bar_container);
        if (mHeaderBarFragment == null) {
            showToast("Fail to get main frame fragment ( fragment id: qbtv_fragment_header_container )");
            return false;
        }
        else {
            // Each registration adds one pending fragment, so initMainFrameControl is delayed
            // until this bar reports too.
            addFragmentToWaitingInitialList(mHeaderBarFragment);
        }

        mFooterBarFragment = (QBTV_HorizontalBarContainerFragment)fragmentManager.findFragmentById(R.id.qbtv_fragment_footer_bar_container);
        if (mFooterBarFragment == null) {
            showToast("Fail to get main frame fragment ( fragment id: qbtv_fragment_footer_container )");
            return false;
        }
        else {
            addFragmentToWaitingInitialList(mFooterBarFragment);
        }

        return true;
    }

    public Fragment getHeaderFragment() {
        // Returns null while the bar has not been found, as well as when it has no visible child.
        return mHeaderBarFragment == null ? null : mHeaderBarFragment.getVisibleChildFragment();
    }

    public Fragment getFooterFragment() {
        return mFooterBarFragment == null ? null : mFooterBarFragment.getVisibleChildFragment();
    }

    /**
     * Header and footer wrappers return false while their bar fragment is null, for example after
     * initBaseControl failed.
     */
    public boolean addFragmentToHeaderContainer(Fragment fragment) {
        return addChildFragmentToParentFragment(mHeaderBarFragment, fragment);
    }

    public boolean addFragmentToHeaderContainer(Fragment fragment, boolean addToBackStack) {
        return addChildFragmentToParentFragment(mHeaderBarFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToHeaderContainer(Fragment fragment) {
        return replaceChildFragmentToParentFragment(mHeaderBarFragment, fragment);
    }

    public boolean replaceFragmentToHeaderContainer(Fragment fragment, boolean addToBackStack) {
        return replaceChildFragmentToParentFragment(mHeaderBarFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToHeaderContainer(Fragment fragment, boolean addToBackStack, boolean removeAllBackStack) {
        return replaceChildFragmentToParentFragment(mHeaderBarFragment, fragment, addToBackStack, removeAllBackStack);
    }

    public boolean replaceFragmentToHeaderContainer(int replaceLayoutId, boolean add, Fragment fragment, String fragmentTag, boolean addToBackStack, String backStackName, boolean removeAllBackStack) {
        return replaceChildFragmentToParentFragment(mHeaderBarFragment, replaceLayoutId, add, fragment, fragmentTag, addToBackStack, backStackName, removeAllBackStack);
    }

    public boolean addFragmentToFooterContainer(Fragment fragment) {
        return addChildFragmentToParentFragment(mFooterBarFragment, fragment);
    }

    public boolean addFragmentToFooterContainer(Fragment fragment, boolean addToBackStack) {
        return addChildFragmentToParentFragment(mFooterBarFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToFooterContainer(Fragment fragment) {
        return replaceChildFragmentToParentFragment(mFooterBarFragment, fragment);
    }

    public boolean replaceFragmentToFooterContainer(Fragment fragment, boolean addToBackStack) {
        return replaceChildFragmentToParentFragment(mFooterBarFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToFooterContainer(Fragment fragment, boolean addToBackStack, boolean removeAllBackStack) {
        return replaceChildFragmentToParentFragment(mFooterBarFragment, fragment, addToBackStack, removeAllBackStack);
    }

    public boolean replaceFragmentToFooterContainer(int replaceLayoutId, boolean add, Fragment fragment, String fragmentTag, boolean addToBackStack, String backStackName, boolean removeAllBackStack) {
        return replaceChildFragmentToParentFragment(mFooterBarFragment, replaceLayoutId, add, fragment, fragmentTag, addToBackStack, backStackName, removeAllBackStack);
    }
}
