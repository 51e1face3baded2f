/*
 * Shows an animated loading indicator, with an optional background image and optional text, by
 * inflating a loading layout into itself. The constructors differ only in where the three options
 * come from: arguments, styled XML attributes or defaults, and each passes them to init. The
 * animation starts in init and afterward follows setVisibility. The background is recycled when
 * the view leaves the window.
 */
package com.zendavel.qmediatv.Widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;

public class LoadingLinearLayout extends LinearLayout {
    AnimationDrawable mAnimationDrawable = null;
    LinearLayout mRootLayout = null;
    public LoadingLinearLayout(Context context) {
        super(context);
        init(true, true, context.getResources().getColor(R.color.loading_text_color));
    }

    public LoadingLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Styleable indices 0, 1 and 2 are read as the background flag, the text flag and the text
        // color. By default the background and text are shown, and the color is the loading text
        // color.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLinearLayout);
        boolean showBackground  = typedArray.getBoolean(0, true);
        boolean showText = typedArray.getBoolean(1, true);
        int titleColor = typedArray.getColor(2, context.getResources().getColor(R.color.loading_text_color));

        init(showBackground, showText, titleColor);
    }

    public LoadingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Only the background flag and the color are read here, so the text is always shown for
        // this constructor and for the four-argument one.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLinearLayout);
        boolean showBackground  = typedArray.getBoolean(0, true);
        int titleColor = typedArray.getColor(2, context.getResources().getColor(R.color.loading_text_color));

        init(showBackground, true, titleColor);
    }

    public LoadingLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LoadingLinearLayout);
        boolean showBackground  = typedArray.getBoolean(0, true);
        int titleColor = typedArray.getColor(2, context.getResources().getColor(R.color.loading_text_color));

        init(showBackground, true, titleColor);
    }

    public LoadingLinearLayout(Context context, boolean showBackground, boolean showText) {
        super(context);
        init(showBackground, showText, context.getResources().getColor(R.color.loading_text_color));
    }

    /**
     * The background is applied only when the inflated layout's context is an Activity, since
     * setBackgroundImage takes one. mRootLayout is set only in that case, and only then does
     * onDetachedFromWindow recycle its background.
     */
    private void init(boolean showBackground, boolean showText, int titleColor){
        View rootView = inflate(getContext(), R.layout.loading_view, this);
        LinearLayout browseLoadingLayout = rootView.findViewById(R.id.browse_loading_layout);
        if(browseLoadingLayout != null){
            if( browseLoadingLayout.getContext() instanceof Activity) {
                this.mRootLayout = browseLoadingLayout;
                Activity parentActivity = (Activity) browseLoadingLayout.getContext();
                if (showBackground) {
                    QmediaShareResource.setBackgroundImage(parentActivity, mRootLayout, R.drawable.mask_loading_background);
                }
            }
        }

        ImageView loadingImageView = rootView.findViewById(R.id.loading_image_view);
        if(null != loadingImageView){
            // The image view's drawable must be an AnimationDrawable, or this cast throws.
            mAnimationDrawable = (AnimationDrawable)loadingImageView.getDrawable();
            mAnimationDrawable.start();
        }

        TextView loadingTextView = rootView.findViewById(R.id.loading_text_view);
        if(loadingTextView != null){
            loadingTextView.setVisibility(showText ? VISIBLE : GONE);
            loadingTextView.setTextColor(titleColor);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(this.mRootLayout != null) {
            QCL_QNAPCommonResource.recycleBackground(mRootLayout);
        }
    }

    /**
     * Keeps the animation running only while the view is VISIBLE; INVISIBLE and GONE both stop it.
     * The null check covers calls made before init has found the image.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (mAnimationDrawable != null) {
            if (visibility == VISIBLE) {
                mAnimationDrawable.start();
            } else {
                mAnimationDrawable.stop();
            }
        }
    }

    /**
     * Looks up the text view on each call; does nothing if the inflated layout has no such view.
     */
    public void setText(String text){
        TextView loadingTextView = findViewById(R.id.loading_text_view);
        if(loadingTextView != null)
        loadingTextView.setText(text);
    }
}
