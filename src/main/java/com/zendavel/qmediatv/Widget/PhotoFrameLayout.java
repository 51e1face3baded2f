/*
 * Stacks a zoomable TagableImageViewMatrix under a LoadingLinearLayout in a FrameLayout, so the
 * loading view covers the photo until it is hidden or removed. Only the listener-taking
 * constructor passes a touch listener on; the XML constructors pass null.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendavel.common.imagezoom.TagableImageViewMatrix;

public class PhotoFrameLayout extends FrameLayout {

    private TagableImageViewMatrix mPhotoImageView = null;
    private LoadingLinearLayout mLoadingLayout = null;

    public PhotoFrameLayout(Context context) {
        super(context);
        init(null);
    }

    public PhotoFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(null);
    }

    public PhotoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(null);
    }

    public PhotoFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(null);
    }

    public PhotoFrameLayout(Context context, TagableImageViewMatrix.PostOnTouchListener postOnTouchListener) {
        super(context);
        init(postOnTouchListener);
    }

    public TagableImageViewMatrix getImageView() {
        return mPhotoImageView;
    }

    public LoadingLinearLayout getLoadingLayout() {
        return mLoadingLayout;
    }

    /**
     * Does nothing once removeLoadingLayout has run, since the field is then null.
     */
    public void setLoadingLayoutVisibility(int visibility) {
        if (mLoadingLayout != null) {
            mLoadingLayout.setVisibility(visibility);
        }
    }

    public void removeLoadingLayout() {
        // After this, getLoadingLayout returns null and the loading view cannot be put back.
        removeView(mLoadingLayout);
        mLoadingLayout = null;
    }

    private void init(TagableImageViewMatrix.PostOnTouchListener postOnTouchListener) {
        mPhotoImageView = new TagableImageViewMatrix(getContext(), null);
        mPhotoImageView.setFitToScreen(true);
        // FIT_CENTER scales the photo to fit inside the frame while keeping its aspect ratio.
        mPhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        mPhotoImageView.setPostOnTouchListener(postOnTouchListener);

        mLoadingLayout = new LoadingLinearLayout(getContext(), false, false);

        // Order matters: FrameLayout draws later children on top, so the loading layout overlays
        // the image.
        addView(mPhotoImageView);
        addView(mLoadingLayout);
    }

}
