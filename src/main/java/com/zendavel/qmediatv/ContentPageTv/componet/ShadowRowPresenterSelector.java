/*
 * Chooses a row presenter for each item from two CustomListRowPresenter instances. One shows a
 * single row with the default shadow and select effect, and the other has both turned off. Only a
 * CardListRow whose CardRow returns true from useShadow gets the first. Every other item,
 * including a plain ListRow, gets the second.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;

public class ShadowRowPresenterSelector extends PresenterSelector {
    protected ListRowPresenter mShadowEnabledRowPresenter = new CustomListRowPresenter();
    protected ListRowPresenter mShadowDisabledRowPresenter = new CustomListRowPresenter();

    public ShadowRowPresenterSelector() {
        mShadowEnabledRowPresenter.setNumRows(1);
        mShadowDisabledRowPresenter.setShadowEnabled(false);
        mShadowDisabledRowPresenter.setSelectEffectEnabled(false);
    }

    @Override
    public Presenter getPresenter(Object item) {
        if (!(item instanceof CardListRow)) {
            return mShadowDisabledRowPresenter;
        }else{
            if (((CardListRow) item).getCardRow().useShadow()) {
                return mShadowEnabledRowPresenter;
            } else {
                return mShadowDisabledRowPresenter;
            }
        }
    }

    @Override
    public Presenter[] getPresenters() {
        // Reads the fields at call time, so a subclass that replaces them is reported here as
        // well.
        return new Presenter[]{mShadowDisabledRowPresenter, mShadowEnabledRowPresenter};
    }
}
