/*
 * Provides a Leanback title bar that shows either a badge image or title text, plus a search orb,
 * a button container and a ViewPager, all inflated from one layout into this RelativeLayout.
 * Leanback drives it through the adapter returned by getTitleViewAdapter, whose methods forward to
 * the matching public methods here. The stored visibility flags and whether a search listener is
 * set together decide the orb's visibility. updateBadgeVisibility keeps the badge and the text
 * mutually exclusive. focusSearch overrides D-pad movement between the orb row, the buttons and
 * the pager.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zendavel.qmediatv.R;

public class MultiButtonTitleView extends RelativeLayout implements androidx.leanback.widget.TitleViewAdapter.Provider {
    private ImageView mBadgeView;
    private TextView mTextView;
    private SearchOrbView mSearchOrbView;
    private LinearLayout mButtonLayout;
    private ViewPager mViewPager;
    /**
     * Set when setOnSearchClickedListener receives a non-null listener;
     * updateSearchOrbViewVisiblity keeps the orb invisible while this is false.
     */
    private boolean mHasSearchListener;
    /**
     * Last mask passed to updateComponentsVisibility; the initial value only matters until that
     * first call, when updateSearchOrbViewVisiblity tests its search bit.
     */
    private int flags = 0x2|0x4;
    /**
     * Holds the inflate result, which is this view itself because the layout is attached to it;
     * later lookups go through it.
     */
    private View mRootView = null;

    /**
     * Adapter that Leanback fragments use to drive the title; each override only forwards to the
     * same-named method of the outer view, except setAnimationEnabled, which maps to
     * enableAnimation.
     */
    private final androidx.leanback.widget.TitleViewAdapter mTitleViewAdapter = new androidx.leanback.widget.TitleViewAdapter() {
        @Override
        public View getSearchAffordanceView() {
            return MultiButtonTitleView.this.getSearchAffordanceView();
        }

        @Override
        public void setOnSearchClickedListener(View.OnClickListener clickListener) {
            MultiButtonTitleView.this.setOnSearchClickedListener(clickListener);
        }

        @Override
        public void setAnimationEnabled(boolean enable) {
            MultiButtonTitleView.this.enableAnimation(enable);
        }

        @Override
        public Drawable getBadgeDrawable() {
            return MultiButtonTitleView.this.getBadgeDrawable();
        }

        @Override
        public SearchOrbView.Colors getSearchAffordanceColors() {
            return MultiButtonTitleView.this.getSearchAffordanceColors();
        }

        @Override
        public CharSequence getTitle() {
            return MultiButtonTitleView.this.getTitle();
        }

        @Override
        public void setBadgeDrawable(Drawable drawable) {
            MultiButtonTitleView.this.setBadgeDrawable(drawable);
        }

        @Override
        public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
            MultiButtonTitleView.this.setSearchAffordanceColors(colors);
        }

        @Override
        public void setTitle(CharSequence titleText) {
            MultiButtonTitleView.this.setTitle(titleText);
        }

        @Override
        public void updateComponentsVisibility(int flags) {
            MultiButtonTitleView.this.updateComponentsVisibility(flags);
        }
    };

    public MultiButtonTitleView(Context context) {
        this(context, null);
    }

    public MultiButtonTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiButtonTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as parent attaches the layout's children here, so every id looked up
        // below must exist in that layout or its field stays null.
        mRootView = LayoutInflater.from(context).inflate(R.layout.title_view_with_button, this);
        mBadgeView = (ImageView) mRootView.findViewById(R.id.title_badge);
        mTextView = (TextView) mRootView.findViewById(R.id.title_text);
        mSearchOrbView = (SearchOrbView) mRootView.findViewById(R.id.title_orb);
        mButtonLayout = (LinearLayout) mRootView.findViewById(R.id.title_button_layout);
        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);


        // Turning off clipping lets children draw past their own bounds and into this view's
        // padding.
        setClipToPadding(false);
        setClipChildren(false);
    }


    @Override
    public View focusSearch(View focused, int direction) {
        View nextFocusableView = null;
        if (direction == View.FOCUS_LEFT) {
            // Left and right follow the focused view's explicit nextFocus ids; with no id set
            // (View.NO_ID) findViewById returns null.
            nextFocusableView = findViewById(focused.getNextFocusLeftId());
        } else if (direction == View.FOCUS_RIGHT) {
            nextFocusableView = findViewById(focused.getNextFocusRightId());
        }
        else if (direction == View.FOCUS_UP && (focused instanceof ViewPager || focused instanceof Button)) {
            // Moving up from the pager or a button lands on the last visible view in the chain
            // that starts at the search orb and follows nextFocusRight ids.
            nextFocusableView = findLastVisibleOrbView(mSearchOrbView);
        }
        else if (direction == View.FOCUS_DOWN && focused instanceof SearchOrbView) {

            // The install button is searched in the whole window, not only this view, and is
            // skipped when not focusable; the pager is the fallback only once it has an adapter.
            nextFocusableView = (Button) focused.getRootView().findViewById(R.id.browse_button_install_enable);
            if (nextFocusableView != null && nextFocusableView.isFocusable() == false) {
                nextFocusableView = null;
            }
            if (nextFocusableView == null && mViewPager.getAdapter() != null) {
                nextFocusableView = mViewPager;
            }
        }

        // Returning null keeps focus where it is, so up and right never leave the current view
        // when no target was found; left and down fall back to the default search.
        if (nextFocusableView == null && (direction == View.FOCUS_UP || direction == View.FOCUS_RIGHT)) {
            return null;
        }

        return nextFocusableView != null ? nextFocusableView : super.focusSearch(focused, direction);
    }

    @Override
    public androidx.leanback.widget.TitleViewAdapter getTitleViewAdapter() {
        return mTitleViewAdapter;
    }

    /**
     * Set the title string to be shown in this TitleView
     */
    public void setTitle(CharSequence titleText) {
        mTextView.setText(titleText);
        updateBadgeVisibility();
    }

    /**
     * Sets the badge drawable showing inside the TitleView.
     */
    public void setBadgeDrawable(Drawable drawable) {
        // A non-null drawable hides the text but does not itself make the badge visible, and a
        // null drawable leaves the text's visibility unchanged; setTitle and branding updates
        // apply the full rule through updateBadgeVisibility.
        mBadgeView.setImageDrawable(drawable);
        if (drawable != null) {
            mTextView.setVisibility(GONE);
        }
    }

    /**
     * Returns the view for the search affordance in the TitleView.
     */
    public View getSearchAffordanceView() {
        return mSearchOrbView;
    }

    /**
     * Enable/Disable the animation in SearchOrbView.
     */
    public void enableAnimation(boolean enable) {
        // Color animation runs only while the orb holds focus; passing true while it is unfocused
        // turns animation off.
        mSearchOrbView.enableOrbColorAnimation(enable && mSearchOrbView.hasFocus());
    }

    /**
     * Returns a Drawable if exists in the TitleView.
     */
    public Drawable getBadgeDrawable() {
        return mBadgeView.getDrawable();
    }

    /**
     * Returns colors for the search affordance.
     */
    public SearchOrbView.Colors getSearchAffordanceColors() {
        return mSearchOrbView.getOrbColors();
    }

    /**
     * Returns the title string within the TitleView.
     */
    public CharSequence getTitle() {
        return mTextView.getText();
    }

    /**
     * Set colors for the search affordance.
     */
    public void setSearchAffordanceColors(SearchOrbView.Colors colors) {
        mSearchOrbView.setOrbColors(colors);
    }

    /**
     * Set OnClickListener for the search affordance.
     */
    public void setOnSearchClickedListener(View.OnClickListener listener) {
        // Clearing the listener also hides the orb, since its visibility depends on this flag.
        mHasSearchListener = listener != null;
        mSearchOrbView.setOnOrbClickedListener(listener);
        updateSearchOrbViewVisiblity();
    }

    /**
     * Set components visibility defined in androidx.leanback.widget.TitleViewAdapter
     */
    public void updateComponentsVisibility(int flags) {
        this.flags = flags;
        // With the branding bit set, badge or text is shown and the orb and buttons are hidden;
        // without it both badge and text are hidden and the buttons keep their current visibility.
        if ((flags & androidx.leanback.widget.TitleViewAdapter.BRANDING_VIEW_VISIBLE) == androidx.leanback.widget.TitleViewAdapter.BRANDING_VIEW_VISIBLE) {
            updateBadgeVisibility();
            mSearchOrbView.setVisibility(GONE);
            mButtonLayout.setVisibility(GONE);
        } else {
            mBadgeView.setVisibility(GONE);
            mTextView.setVisibility(GONE);
        }
        // Only an exact full-view mask brings the orb and buttons back; the orb is then recomputed
        // below, so it may still end up invisible.
        if (flags == TitleViewAdapter.FULL_VIEW_VISIBLE) {
            mSearchOrbView.setVisibility(VISIBLE);
            mButtonLayout.setVisibility(VISIBLE);
        }
        updateSearchOrbViewVisiblity();
    }

    private void updateSearchOrbViewVisiblity() {
        // Example: listener set and search bit present gives VISIBLE; either one missing gives
        // INVISIBLE, which still reserves the orb's space, unlike GONE.
        int visibility = (mHasSearchListener && (flags & TitleViewAdapter.SEARCH_VIEW_VISIBLE)
                == TitleViewAdapter.SEARCH_VIEW_VISIBLE) ? VISIBLE : INVISIBLE;
        mSearchOrbView.setVisibility(visibility);
    }

    /**
     * A drawable in the badge wins over the title text; without one the text is shown instead.
     */
    private void updateBadgeVisibility() {
        if (mBadgeView.getDrawable() != null) {
            mBadgeView.setVisibility(VISIBLE);
            mTextView.setVisibility(GONE);
        }
        else {
            mBadgeView.setVisibility(GONE);
            mTextView.setVisibility(VISIBLE);
        }
    }

    /**
     * Recurses along nextFocusRight ids first, so the deepest visible view wins. Example: orb -> A
     * -> B with B invisible and no further id returns A if A is visible, else the orb if visible,
     * else null.
     */
    private View findLastVisibleOrbView(View view) {

        if (view.getNextFocusRightId() != -1) {
            View nextView = mRootView.findViewById(view.getNextFocusRightId());
            if (nextView != null) {
                View lastVisibleView = findLastVisibleOrbView(nextView);
                if (lastVisibleView != null) {
                    return lastVisibleView;
                }
            }
        }

        if (view.getVisibility() == View.VISIBLE) {
            return view;
        }

        return null;
    }
}
