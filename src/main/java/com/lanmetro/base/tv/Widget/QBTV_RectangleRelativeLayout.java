/*
 * RelativeLayout that forces an aspect ratio. It takes one side from the parent's measure spec and
 * derives the other as a percentage of it; the base side, the percentage, an enlargement factor
 * and extra sizes come from the RectangleRelativeLayout XML attributes.
 */
package com.lanmetro.base.tv.Widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanmetro.base.tv.R;

public class QBTV_RectangleRelativeLayout extends RelativeLayout {
    /**
     * Default: height is the base side, at 100 percent, which gives a square.
     */
    private boolean mBaseOnHeightSide = true;
    private int mPercentOnBaseSide = 100;
    /**
     * A fraction of the size; XML values above 1 are read as percents and scaled down.
     */
    private float mEnlargePercentage = 0.0f;
    /**
     * Extra sizes from the extraWidth and extraHeight attributes, 0 by default.
     */
    private int mExtraWidth = 0;
    private int mExtraHeight = 0;

    /**
     * The code-only constructor reads no attributes, so the field defaults apply.
     */
    public QBTV_RectangleRelativeLayout(Context context) {
        super(context);
    }

    public QBTV_RectangleRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        getRectangleAttributeSet(context, attrs);
    }

    public QBTV_RectangleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getRectangleAttributeSet(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public QBTV_RectangleRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getRectangleAttributeSet(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes are read; the spec modes are ignored.
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);

        if(mBaseOnHeightSide){
            // Float math, then truncation. Example: height 401 at 50 percent gives 200.5, stored
            // as 200; height 400 at 150 percent gives 600.
            width = (int)((float)height * mPercentOnBaseSide / 100);
        }else{
            height = (int)((float)width * mPercentOnBaseSide / 100);
        }
        // RelativeLayout.onMeasure measures the children and sets the measured dimension again
        // from the specs passed to it.
        setMeasuredDimension(width, height);
        super.onMeasure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)+(int)(width * mEnlargePercentage)+mExtraWidth,
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)+(int)(height * mEnlargePercentage)+mExtraHeight);
    }

    private void getRectangleAttributeSet(Context context, AttributeSet attrs){
        // No default style or style resource is used, so missing attributes fall back to the
        // defaults given below.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RectangleRelativeLayout, 0, 0);
        try {
            mBaseOnHeightSide = a.getBoolean(R.styleable.RectangleRelativeLayout_baseOnHeightSide, true);
            mPercentOnBaseSide = a.getInteger(R.styleable.RectangleRelativeLayout_percentOnBaseSide, 100);
            mEnlargePercentage = a.getFloat(R.styleable.RectangleRelativeLayout_enlargePecentage, 0.0f);
            // Example: 20 becomes 0.2, while 0.5 and 1 are kept as they are.
            if(mEnlargePercentage > 1)
                mEnlargePercentage *= 0.01f;
            mExtraWidth = a.getInteger(R.styleable.RectangleRelativeLayout_extraWidth, 0);
            mExtraHeight = a.getInteger(R.styleable.RectangleRelativeLayout_extraHeight, 0);
        } finally {
            // Done in finally so the TypedArray is always released, even if reading an attribute
            // throws.
            a.recycle();
        }
    }
}
