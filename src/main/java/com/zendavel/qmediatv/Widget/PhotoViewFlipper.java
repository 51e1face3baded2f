/*
 * A ViewFlipper whose next and previous navigation can be handed to a CallBack: while one is set,
 * showNext and showPrevious call it instead of flipping child views.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class PhotoViewFlipper extends ViewFlipper {

    public interface CallBack {
        void showNextPhoto();
        void showPreviousPhoto();
    }

    /**
     * Null means default flipping; setCallback(null) restores it.
     */
    private CallBack mCallback = null;

    public PhotoViewFlipper(Context context) {
        super(context);
    }

    public PhotoViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void showNext() {
        if (mCallback != null) {
            mCallback.showNextPhoto();
        } else {
            super.showNext();
        }
    }

    @Override
    public void showPrevious() {
        if (mCallback != null) {
            mCallback.showPreviousPhoto();
        } else {
            super.showPrevious();
        }
    }

    public void setCallback(CallBack callback) {
        mCallback = callback;
    }
}
