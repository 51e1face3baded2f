/*
 * A preference row holding minus and plus image buttons that flash a circular background when
 * clickMinusButton or clickPlusButton is called. The button views are captured in
 * onBindViewHolder, so the click methods must only run after the row has been bound. Each flash is
 * a 100 ms ViewPropertyAnimator run that changes no property; its listener sets the background on
 * start and clears it on end or cancel.
 */
package com.zendavel.qmediatv.Widget;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.zendavel.qmediatv.R;

public class TimeShiftPreference extends Preference {
    public TimeShiftPreference(Context context) {
        super(context);
    }

    public TimeShiftPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeShiftPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TimeShiftPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Last animator started for each button, kept so a repeated click can cancel the running flash
     * first.
     */
    ViewPropertyAnimator mMinusBtnAnimator = null;
    ViewPropertyAnimator mPlusBtnAnimator = null;

    ImageView mMinusBtn = null;
    ImageView mPlusButton = null;

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Each bind replaces these references, so the click methods act on the most recently bound
        // row's views.
        mMinusBtn = (ImageView) holder.findViewById(R.id.time_shift_minus);
        mPlusButton = (ImageView) holder.findViewById(R.id.time_shift_plus);
    }

    public void clickMinusButton() {
        if (mMinusBtnAnimator != null) {
            // Cancelling fires onAnimationCancel, which clears the background before the new run
            // sets it again.
            mMinusBtnAnimator.cancel();
        }

        mMinusBtnAnimator = mMinusBtn.animate().setDuration(100).setListener(new TimeShiftAnimatorListener(mMinusBtn));
        mMinusBtnAnimator.start();
    }

    public void clickPlusButton() {
        if (mPlusBtnAnimator != null) {
            mPlusBtnAnimator.cancel();
        }

        mPlusBtnAnimator = mPlusButton.animate().setDuration(100).setListener(new TimeShiftAnimatorListener(mPlusButton));
        mPlusBtnAnimator.start();

    }

    private class TimeShiftAnimatorListener implements Animator.AnimatorListener {

        View animatedView;
        public TimeShiftAnimatorListener(View view) {
            animatedView = view;
        }
        @Override
        public void onAnimationStart(Animator animation) {
            animatedView.setBackgroundResource(R.drawable.circle_background);
        }


        @Override
        public void onAnimationEnd(Animator animation) {
            // End and cancel both reset the background to none, so an interrupted flash does not
            // leave the circle showing.
            animatedView.setBackgroundResource(0);
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animatedView.setBackgroundResource(0);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
