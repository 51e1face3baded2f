/*
 * Slides the root view of a bar fragment in or out vertically, either at once by setting
 * translationY or through a slide animation. The animated path stores the target state in mShowing
 * and, when the animation ends, calls the non-animated path to settle the final translation and
 * report onBarHiddenChanged. isHorizontalBarVisible trusts mShowing while the last request was
 * animated and the actual translation otherwise. Subclasses tell the fragment whether the bar sits
 * at the top, and they can intercept handler messages.
 */
package com.lanmetro.base.tv.Fragment.Base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.lanmetro.base.tv.R;

public abstract class QBTV_HorizontalBarFragment extends QBTV_BaseFragment
{
    /**
     * Message code that hides the bar when it reaches the handler; deinit removes any that are
     * still queued.
     */
    protected static final int AUTO_HIDE_BAR_WHEN_LOST_FOCUS	= 0;

    // timeout to auto hidden when touch any other item not in Bar
    protected static final int TIMEOUT_AUTO_HIDE_BAR_WHEN_LOST_FOCUS	= 1000;

    // do animations for system bars
    private boolean mStartAnimation = false;

    // hidden or expand system bars
    private boolean mShowing = false;

    private int layoutAboveID = -1;

    private int layoutBelowID = -1;

    /**
     * A top bar hides with a negative translation and uses the top slide animations; a bottom bar
     * hides with a positive one.
     */
    public abstract boolean isBarOnTop();

    /**
     * The no-argument Handler is bound to the Looper of the thread that creates the fragment.
     * Subclasses get the first chance at each message through onHandleMessage.
     */
    protected Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage( msg );
            if( !onHandleMessage(msg) )
            {
                switch (msg.what)
                {
                    // hidden navigation bar
                    case AUTO_HIDE_BAR_WHEN_LOST_FOCUS:
                        showHorizontalBar(false);
                        break;
                }
            }
        }
    };

    @Override
    protected void deinit()
    {
        super.deinit();
        // Drops any pending hide so the bar is not moved after the fragment has been torn down.
        mHandler.removeMessages(AUTO_HIDE_BAR_WHEN_LOST_FOCUS);
    }

    /**
     * Return true to consume a message so that the default switch below skips it.
     */
    protected boolean onHandleMessage( final Message msg )
    {
        boolean bHandled = false;

        return bHandled;
    }

    public boolean isHorizontalBarVisible()
    {
        boolean bVisible = false;

        if( getFragmentView() != null )
        {
            // During an animated request the translation has not settled yet, so the target state
            // is used instead.
            if(mStartAnimation == true)
            {
                bVisible = mShowing;
            }
            else
            {
                // Only a translation of exactly zero counts as visible, so a partly slid bar reads
                // as hidden.
                if( getFragmentView().getTranslationY() == 0 )
                    bVisible = true;
            }
        }

        return bVisible;
    }

    public void showHorizontalBar( final boolean bShow )
    {
        showHorizontalBar( bShow, true );
    }

    public void showHorizontalBar( final boolean bShow, final boolean enableAnimation )
    {
        final View v = this.getFragmentView();

        if( v != null )
        {
            Animation ani = v.getAnimation();

            // The old listener is detached before cancelling so that its onAnimationEnd cannot
            // settle the bar to an outdated state and override this request.
            if(ani != null)
            {
                v.clearAnimation();
                ani.setAnimationListener(null);
                ani.cancel();
                ani = null;
            }

            // Keeps the bar drawn above its siblings while it slides.
            v.bringToFront();

            mStartAnimation = enableAnimation;

            if( enableAnimation == false )
            {
                // Example: with a height of 120, a top bar hides at -120 and a bottom bar at 120;
                // showing always means 0.
                int yValue = bShow?0:(v.getHeight()*(this.isBarOnTop()?-1:1));
                v.setTranslationY(yValue);
                onBarHiddenChanged( !bShow );
            }
            else
            {
                mShowing = bShow;

                if (this.isBarOnTop())
                    ani = AnimationUtils.loadAnimation(this.getActivity(), bShow ? R.anim.slide_in_bottom : R.anim.slide_out_top);
                else
                    ani = AnimationUtils.loadAnimation(this.getActivity(), bShow ? R.anim.slide_in_top : R.anim.slide_out_bottom);

                v.startAnimation(ani);

                ani.setAnimationListener(new Animation.AnimationListener()
                {
                    @Override
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Settling without animation sets the final translation, fires
                        // onBarHiddenChanged and clears mStartAnimation, so later visibility
                        // checks read the translation.
                        showHorizontalBar(bShow, false);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });
            }
        }
    }

    /**
     * Called only from the non-animated path, including the settle step after an animation; the
     * argument is true when the bar is hidden.
     */
    protected void onBarHiddenChanged( final boolean bHidden )
    {

    }
}
