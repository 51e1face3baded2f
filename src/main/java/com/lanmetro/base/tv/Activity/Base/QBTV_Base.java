/*
 * Provides a landscape TV base activity that lays out a main frame fragment, waits for its
 * registered fragments to finish starting, then hands control to the subclass. initBaseControl
 * finds the main frame fragment and adds it to a waiting list. Each fragment's activity-created
 * callback removes it from that list, and the last removal inserts the subclass's content layout
 * and calls initMainFrameControl. Most fragment and view operations are thin wrappers that
 * null-check a parent fragment and forward to it. Back presses go to the main frame first, then to
 * the subclass. Rapid repeats of one key are swallowed.
 */
package com.lanmetro.base.tv.Activity.Base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.lanmetro.base.tv.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_MainFrameFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_ParentFragment;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class QBTV_Base extends QBU_Base implements QBU_BaseFragment.OnFragmentListener {
    /**
     * Request code whose result is passed on to the fragment visible in the main container; other
     * request codes stop at the superclass.
     */
    public final static int ACTIVITY_RESULT_CHOOSER = 1000;

    // repeated presses of the same key within this interval are consumed
    static private final long DELAY_KEY_REPEAT = 150;
    /**
     * Stays null until initBaseControl finds it, and until then the main-container wrappers return
     * false, null or 0.
     */
    public QBU_MainFrameFragment mMainFrameFragment = null;
    /**
     * Changed only by enableSystemBarDimmedMode, and fullscreenOnSystemBarDimmedMode acts only
     * while it is true.
     */
    private boolean mIsSystemBarDimmedMode = false;

    /**
     * Fragments whose activity-created callback has not arrived yet; the removal that empties it
     * triggers allFragmentsInitialized.
     */
    private List<QBU_BaseFragment> mFragmentWatingInitialList = new ArrayList<>();

    /**
     * Android key codes are never negative, so -1 lets the first press of any key through.
     */
    private int mPrevKeyCode = -1;
    private long mPrevKeyCodeTime = 0;

    public QBTV_Base() {
        super();
    }

    @Override
    protected int getIdContentLayout() {
        return R.layout.qbtv_fragment_main_frame_without_toolbar;
    }

    @Override
    protected boolean preLoadLayout() {
        // Landscape is requested before the base class loads the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return super.preLoadLayout();
    }

    @Override
    protected boolean initBaseControl() {
        if (!super.initBaseControl()) {
            return false;
        }
        // A non-null action bar means the theme supplies one, which does not suit this
        // toolbar-less layout, so initialization fails and the toast names the theme to use.
        if (mActionBar != null) {
            showToast("set theme for this activity: \"@style/qbu_DefaultTheme_With_Toolbar\"");
            return false;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        // The cast throws ClassCastException if the fragment in that container is of another type.
        mMainFrameFragment = (QBU_MainFrameFragment)fragmentManager.findFragmentById(R.id.qbtv_fragment_main_container);
        if (mMainFrameFragment == null) {
            showToast("Fail to get main frame fragment ( fragment id: qbtv_fragment_main_container )");
            return false;
        }
        else {
            // Registering also sets this activity as the fragment's listener, so its callback
            // reaches onFragmentActivityCreated.
            addFragmentToWaitingInitialList(mMainFrameFragment);
        }
        return true;
    }

    @Override
    protected boolean initBase() {
        // Subclasses can turn this off by overriding wantStartBarTranslucent, and below KitKat it
        // is skipped.
        if (wantStartBarTranslucent()) {
            if (QCL_AndroidVersion.isKitKatOrLater()) {
                QCL_ScreenUtil.enableStatusBarTranslucent(this, true);
            }
        }
        return super.initBase();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ACTIVITY_RESULT_CHOOSER: {
                // A null or non-QBU_BaseFragment result fails the instanceof test, and the result
                // is then dropped.
                Fragment fragment = getVisibleFragmentFromMainContainer();
                if (fragment instanceof QBU_BaseFragment) {
                    ((QBU_BaseFragment)fragment).onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // If either step returns true the press is consumed; only when both decline does the
        // default back action run.
        if (mMainFrameFragment != null && mMainFrameFragment.processBackPressed()) {
            return;
        }

        if (processBackPressed())
            return;

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up item goes through the same back-press chain as the hardware back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //-------------------------------------------------------------------------------//
    //----- process fragment event now -----
    //-------------------------------------------------------------------------------//
    @Override
    public void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState) {
        // Fragments that were never registered are ignored, because the removal inside reports
        // false for them.
        removeFragmentFromWaitingInitialList(fragment, savedInstanceState);
    }

    //-------------------------------------------------------------------------------//
    //----- fragment initialization -----
    //-------------------------------------------------------------------------------//
    protected void addFragmentToWaitingInitialList(QBU_BaseFragment fragment) {
        // Null and duplicate entries are rejected, so each fragment counts only once toward the
        // pending total.
        if (fragment == null)
            return;

        if (mFragmentWatingInitialList.contains(fragment))
            return;

        fragment.setOnFragmentListener(this);

        mFragmentWatingInitialList.add(fragment);
    }

    protected void removeFragmentFromWaitingInitialList(Fragment fragment, Bundle savedInstanceState) {
        // Only a removal that succeeds can trigger completion, so a second callback from the same
        // fragment does nothing. With three registered fragments, the third callback fires
        // allFragmentsInitialized with that fragment's savedInstanceState.
        if (mFragmentWatingInitialList.remove(fragment)) {
            if (mFragmentWatingInitialList.size() <= 0) {
                allFragmentsInitialized(savedInstanceState);
            }
        }
    }

    protected void allFragmentsInitialized(Bundle savedInstanceState) {
        // Unless overridden, both ids are -1; this call goes straight to the fragment, not through
        // addViewToParentFragment and its layoutId check.
        mMainFrameFragment.addViewToFragmentContainer(getIdMainContentLayout());
        mMainFrameFragment.setContainerViewId(getIdMainContainerView());

        // If the subclass returns false, a toast is shown and the activity finishes.
        if (!initMainFrameControl(savedInstanceState)) {
            showToast("Fail to init main frame control !!");
            finish();
        }
    }

    /**
     * Called once, after every registered fragment reports activity-created; return false to
     * finish the activity.
     */
    protected abstract boolean initMainFrameControl(Bundle savedInstanceState);
    /**
     * Return true to consume the back press; it is only asked after the main frame fragment
     * declines.
     */
    protected abstract boolean processBackPressed();

    protected int getIdMainContentLayout() {
        return -1;
    }

    protected int getIdMainContainerView() {
        return -1;
    }

    /**
     * Also read by enableSystemBarDimmedMode, which leaves the status bar's translucency alone
     * while this returns true.
     */
    public boolean wantStartBarTranslucent() {
        return true;
    }

    //-------------------------------------------------------------------------------//
    //----- QBU_ParentFragment Fragment Function List -----
    //-------------------------------------------------------------------------------//
    public boolean addViewToParentFragment(QBU_ParentFragment parentFragment, int layoutId) {
        // Non-positive ids are refused, so the default -1 from getIdMainContentLayout returns
        // false here.
        if (parentFragment == null || layoutId <= 0) {
            return false;
        }

        return parentFragment.addViewToFragmentContainer(layoutId);
    }

    public boolean removeViewFromParentFragment(QBU_ParentFragment parentFragment, View view) {
        if (parentFragment == null || view == null) {
            return false;
        }

        return parentFragment.removeViewFromFragmentContainer(view);
    }

    public boolean removeAllViewsFromParentFragment(QBU_ParentFragment parentFragment) {
        if (parentFragment == null) {
            return false;
        }

        return parentFragment.removeAllViewsFromFragmentContainer();
    }

    protected Fragment getVisibleFragmentFromParentFragment(QBU_ParentFragment parentFragment) {
        if (parentFragment == null) {
            return null;
        }

        return parentFragment.getVisibleChildFragment();
    }

    protected int getBackStackEntryCountFromParentFragment(QBU_ParentFragment parentFragment) {
        if (parentFragment == null) {
            return 0;
        }

        return parentFragment.getChildFragmentBackStackEntryCount();
    }

    protected void popFragmentBackStackFromParentFragment(QBU_ParentFragment parentFragment) {
        // A null parent gives a count of 0, so the pop below is reached only with a non-null
        // fragment that has entries.
        int count = getBackStackEntryCountFromParentFragment(parentFragment);
        if (count > 0) {
            parentFragment.popChildFragmentBackStack();
        }
    }

    protected void popAllFragmentsBackStackFromParentFragment(QBU_ParentFragment parentFragment) {
        if (parentFragment == null) {
            return;
        }

        // Unlike the single pop, this forwards without checking the back-stack count first.
        parentFragment.popAllChildFragmentsBackStack();
    }

    protected boolean addChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment) {
        if (parentFragment == null) {
            return false;
        }

        return parentFragment.addChildFragment(fragment);
    }

    protected boolean addChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment, boolean addToBackStack) {
        if (parentFragment == null) {
            return false;
        }

        return parentFragment.addChildFragment(fragment, addToBackStack);
    }

    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment) {
        if (parentFragment == null) {
            return false;
        }

        return parentFragment.replaceChildFragment(fragment);
    }

    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment, boolean addToBackStack) {
        if (parentFragment == null) {
            return false;
        }

        return parentFragment.replaceChildFragment(fragment, addToBackStack);
    }

    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, Fragment fragment, boolean addToBackStack, boolean removeAllBackStack) {
        if (parentFragment == null) {
            return false;
        }

        return parentFragment.replaceChildFragment(fragment, addToBackStack, removeAllBackStack);
    }

    protected boolean replaceChildFragmentToParentFragment(QBU_ParentFragment parentFragment, int replaceLayoutId, boolean add, Fragment fragment, String fragmentTag, boolean addToBackStack, String backStackName, boolean removeAllBackStack) {
        if (parentFragment == null) {
            return false;
        }

        // Like the shorter overloads, this forwards every argument unchanged and returns false
        // only when the parent is null.
        return parentFragment.replaceChildFragment(replaceLayoutId, add, fragment, fragmentTag, addToBackStack, backStackName, removeAllBackStack);
    }

    //-------------------------------------------------------------------------------//
    //----- Main Container Fragment Function List -----
    //-------------------------------------------------------------------------------//
    public boolean addViewToMainContainer(int layoutId) {
        // Each main-container wrapper passes mMainFrameFragment, so before initBaseControl
        // succeeds they return false, null or 0, and the pop does nothing.
        return addViewToParentFragment(mMainFrameFragment, layoutId);
    }

    public boolean removeViewFromMainContainer(View view) {
        return removeViewFromParentFragment(mMainFrameFragment, view);
    }

    public boolean removeAllViewsFromMainContainer() {
        return removeAllViewsFromParentFragment(mMainFrameFragment);
    }

    public Fragment getVisibleFragmentFromMainContainer() {
        return getVisibleFragmentFromParentFragment(mMainFrameFragment);
    }

    public int getBackStackEntryCountFromMainContainer() {
        return getBackStackEntryCountFromParentFragment(mMainFrameFragment);
    }

    public boolean addFragmentToMainContainer(Fragment fragment) {
        return addChildFragmentToParentFragment(mMainFrameFragment, fragment);
    }

    public boolean addFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
        return addChildFragmentToParentFragment(mMainFrameFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToMainContainer(Fragment fragment) {
        return replaceChildFragmentToParentFragment(mMainFrameFragment, fragment);
    }

    public boolean replaceFragmentToMainContainer(Fragment fragment, boolean addToBackStack) {
        return replaceChildFragmentToParentFragment(mMainFrameFragment, fragment, addToBackStack);
    }

    public boolean replaceFragmentToMainContainer(Fragment fragment, boolean addToBackStack, boolean removeAllBackStack) {
        return replaceChildFragmentToParentFragment(mMainFrameFragment, fragment, addToBackStack, removeAllBackStack);
    }

    public boolean replaceFragmentToMainContainer(int replaceLayoutId, boolean add, Fragment fragment, String fragmentTag, boolean addToBackStack, String backStackName, boolean removeAllBackStack) {
        return replaceChildFragmentToParentFragment(mMainFrameFragment, replaceLayoutId, add, fragment, fragmentTag, addToBackStack, backStackName, removeAllBackStack);
    }

    public void popMainContainerAllFragmentsBackStack() {
        popAllFragmentsBackStackFromParentFragment(mMainFrameFragment);
    }

    //-------------------------------------------------------------------------------//
    //----- general method -----
    //-------------------------------------------------------------------------------//
    public boolean isSystemBarDimmedModeEnabled() {
        return mIsSystemBarDimmedMode;
    }

    /**
     * Returns true whether or not anything changed; a call that repeats the current state does
     * nothing.
     */
    public boolean enableSystemBarDimmedMode(boolean enable) {
        if (mIsSystemBarDimmedMode != enable) {
            // Fullscreen is left while the flag is still true, because
            // fullscreenOnSystemBarDimmedMode refuses to act once it is false.
            if (!enable) {
                fullscreenOnSystemBarDimmedMode(false);
            }
            // The flag changes even on devices where the bars cannot be overlaid and no screen
            // call is made.
            mIsSystemBarDimmedMode = enable;
            if (QCL_ScreenUtil.canOverlaySystemBar()) {
                QCL_ScreenUtil.enableSystemBarDimmedMode(this, enable);
                if (QCL_ScreenUtil.canSystemBarBeTranslucent()) {
                    // the status bar is only toggled here when it isn't already translucent
                    if (!wantStartBarTranslucent()) {
                        QCL_ScreenUtil.enableStatusBarTranslucent(this, enable);
                    }
                    QCL_ScreenUtil.enableNavigationBarTranslucent(this, enable);
                }

            }

        }

        return true;
    }

    public boolean fullscreenOnSystemBarDimmedMode(boolean fullscreen) {
        // Returns false without touching the screen when dimmed mode is off.
        if (!isSystemBarDimmedModeEnabled()) {
            return false;
        }

        if (QCL_ScreenUtil.canOverlaySystemBar()) {
            QCL_ScreenUtil.fullscreenOnSystemBarDimmedMode(this, fullscreen);
        }
        else {
            // Without overlay support, this falls back to plain full-screen mode.
            QCL_ScreenUtil.enableFullScreen(this, fullscreen);
        }

        return true;
    }

    public boolean isDeviceLargeScreen() {
        return getResources().getBoolean(R.bool.qbu_large_screen);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        long now = SystemClock.uptimeMillis();
        // The time is taken from the last accepted press. With one key at 1000, 1100 and 1200 ms,
        // 1100 is consumed (100 < 150) and 1200 passes (200 ≥ 150); a different key always passes.
        if (mPrevKeyCode == keyCode && now - mPrevKeyCodeTime < DELAY_KEY_REPEAT) {
            return true;
        }
        // Only accepted presses reach this point, so consumed repeats do not push the window
        // forward.
        mPrevKeyCode = keyCode;
        mPrevKeyCodeTime = now;
        return super.onKeyDown(keyCode, event);
    }
}
