/*
 * Keeps the shadow selection rules but swaps in SlideListRowPresenter instances, repeating on them
 * the setup the superclass constructor gave the presenters they replace.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

public class SlideRowPresenterSelector  extends ShadowRowPresenterSelector {

    public SlideRowPresenterSelector() {
        super();
        mShadowDisabledRowPresenter = new SlideListRowPresenter();
        mShadowEnabledRowPresenter = new SlideListRowPresenter();
        mShadowEnabledRowPresenter.setNumRows(1);
        mShadowDisabledRowPresenter.setShadowEnabled(false);
        mShadowDisabledRowPresenter.setSelectEffectEnabled(false);
    }

}
