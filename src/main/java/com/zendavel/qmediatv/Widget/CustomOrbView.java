/*
 * A leanback search-orb button that can be built in code from an icon, a background color and a
 * click listener, and that sets its own start margin each time it is measured. The four-argument
 * code constructor gives it a generated id and marks it as a transition group. The three-argument
 * one uses the home title button color.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qmediatv.R;

public class CustomOrbView extends SearchOrbView {
    public CustomOrbView(Context context) {
        super(context);
    }

    public CustomOrbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomOrbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomOrbView(Context context, int drawableRes, View.OnClickListener listener){
        this(context, drawableRes,context.getResources().getColor(R.color.title_button_color_home), listener);
    }

    public CustomOrbView(Context context, int drawableRes,int bgColor, View.OnClickListener listener) {
        super(context);
        setId(View.generateViewId());
        setOrbIcon(context.getDrawable(drawableRes));
        setOrbColor(bgColor);
        setTransitionGroup(true);
        this.setOnClickListener(listener);
    }

    /**
     * Sets the start margin to the dimension value divided by the screen density; for example, 24
     * px at density 2.0 gives 12. The cast requires the parent's layout params to be
     * MarginLayoutParams.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int margin = (int)(getResources().getDimension(R.dimen.title_view_button_horizon_margin)/getResources().getDisplayMetrics().density);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)this.getLayoutParams();
        layoutParams.setMarginStart(margin);
        setLayoutParams(layoutParams);
    }
}
