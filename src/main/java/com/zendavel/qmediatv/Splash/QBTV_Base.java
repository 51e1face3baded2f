/*
 * Abstract landscape-only base activity that hosts one main frame fragment and holds back the
 * subclass's setup until that fragment's activity-created callback arrives. initBaseControl
 * rejects themes that supply an action bar, finds the main frame fragment by id and puts it on a
 * waiting list with this activity as its listener. When onFragmentActivityCreated empties that
 * list, allFragmentsInitialized attaches the subclass's content layout and container id and calls
 * initMainFrameControl. Back presses go first to the main frame fragment, then to the subclass's
 * processBackPressed, then to the platform default, and onKeyDown drops fast repeats of the same
 * key.
 */
package com.zendavel.qmediatv.Splash;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_MainFrameFragment;
import com.lanmetro.base.ui.activity.fragment.QBU_ParentFragment;
import com.lanmetro.common.library.util.QCL_AndroidVersion;
import com.lanmetro.common.library.util.QCL_ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class QBTV_Base extends QBU_Base
        implements QBU_BaseFragment.OnFragmentListener
{
    /**
     * Request code for chooser results; onActivityResult forwards only results with this code to
     * the visible child fragment.
     */
    static public final int ACTIVITY_RESULT_CHOOSER = 1000;
    public QBU_MainFrameFragment mMainFrameFragment = null;
    private boolean mIsSystemBarDimmedMode = false;

    /**
     * Fragments whose activity-created callback has not arrived yet; subclass setup runs only when
     * a successful removal leaves this list empty.
     */
    private List<QBU_BaseFragment> mFragmentWatingInitialList = new ArrayList<>();
    /**
     * Key code and uptime of the last key that was passed on, which onKeyDown uses to drop repeats
     * closer together than DELAY_KEY_REPEAT milliseconds.
     */
    private int mPrevKeyCode = -1;
    private long mPrevKeyCodeTime = 0;
    private static final long DELAY_KEY_REPEAT = 150;

    @Override
    protected boolean preLoadLayout()
    {
        // Orientation is fixed before the base class loads the layout.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        return super.preLoadLayout();
    }

    @Override
    protected boolean initBaseControl()
    {
        if( super.initBaseControl() == false )
            return false;

        // A non-null action bar means the theme supplies one, which this layout does not expect,
        // so setup stops with a hint naming the theme to use.
        if( mActionBar != null )
        {
            showToast("set theme for this activity: \"@style/qbu_DefaultTheme_With_Toolbar\"");
            return false;
        }

        mMainFrameFragment = (QBU_MainFrameFragment)getSupportFragmentManager().findFragmentById(R.id.qbtv_fragment_main_container);
        if( mMainFrameFragment == null )
        {
            showToast("Fail to get main frame fragment ( fragment id: qbtv_fragment_main_container )");
            return false;
        }

        // Registering the main frame here makes its later activity-created callback the trigger
        // for allFragmentsInitialized.
        addFragmentToWaitingInitialList(mMainFrameFragment);

        return true;
    }

    @Override
    protected boolean initBase()
    {
        if( wantStartBarTranslucent() && QCL_AndroidVersion.isKitKatOrLater() )
        {
            QCL_ScreenUtil.enableStatusBarTranslucent(this, true);
        }

        return super.initBase();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case ACTIVITY_RESULT_CHOOSER:
            {
                // The result goes to whichever child of the main frame is visible; a fragment that
                // is not a base fragment, or a missing main frame, gets nothing.
                Fragment VisibleFragment = getVisibleFragmentFromMainContainer();
                if(VisibleFragment instanceof QBU_BaseFragment) {
                    ((QBU_BaseFragment) VisibleFragment).onActivityResult(requestCode, resultCode, data);
                }
                break;
            }
            default:
                break;

        }
    }
    @Override
    public void onBackPressed()
    {
        // && binds tighter than ||, so the subclass's processBackPressed runs only when there is
        // no main frame fragment or it did not consume the press; if either returns true, the
        // default behaviour is skipped.
        if( mMainFrameFragment != null && mMainFrameFragment.processBackPressed() ||
            processBackPressed() )
        {
            // process by main frame fragment or child class
            return;
        }

        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch( item.getItemId() )
        {
            case android.R.id.home:
            {
                // The toolbar home button follows the same back chain instead of doing separate up
                // navigation.
                onBackPressed();

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState)
    {

    }

    @Override
    public void onFragmentActivityCreated(Fragment fragment, Bundle savedInstanceState)
    {
        removeFragmentFromWaitingInitialList(fragment, savedInstanceState);
    }

    public boolean wantStartBarTranslucent()
    {
        return true;
    }

    protected void addFragmentToWaitingInitialList(QBU_BaseFragment fragment)
    {
        // Null fragments and fragments already listed are ignored, so one fragment cannot hold the
        // list open twice.
        if( fragment != null && mFragmentWatingInitialList.contains(fragment) == false )
        {
            fragment.setOnFragmentListener(this);
            mFragmentWatingInitialList.add(fragment);
        }
    }

    protected void removeFragmentFromWaitingInitialList(Fragment fragment, Bundle savedInstanceState)
    {
        // remove returns false for a fragment that was never listed, so only a listed fragment's
        // callback can trigger setup; with only the main frame listed, its single callback empties
        // the list.
        if( mFragmentWatingInitialList.remove(fragment) )
        {
            int size = mFragmentWatingInitialList.size();
            if( size <= 0 )
            {
                allFragmentsInitialized(savedInstanceState);
            }
        }
    }

    protected void allFragmentsInitialized(final Bundle savedInstanceState)
    {
        // all fragments have been created
        mMainFrameFragment.addViewToFragmentContainer(getIdMainContentLayout());
        mMainFrameFragment.setContainerViewId(getIdMainContainerView());

        // A failed subclass setup shows a toast and closes the activity.
        if( initMainFrameControl(savedInstanceState) == false )
        {
            // Initial error
            showToast("Fail to init main frame control !!");
            finish();
        }
    }

    protected abstract boolean initMainFrameControl(Bundle savedInstanceState);

    @Override
    protected int getIdContentLayout()
    {
        return R.layout.fragment_main_frame_without_toolbar;
    }

    protected int getIdMainContentLayout()
    {
        return -1; // this value is used to check the setting that user want to get this information by code.
    }

    protected int getIdMainContainerView()
    {
        return -1; // this value is used to check the setting that user want to get this information by code.
    }

    protected Fragment getVisibleFragmentFromParentFragment(QBU_ParentFragment parentFragment)
    {
        // Returns null when no parent fragment is given, so getVisibleFragmentFromMainContainer is
        // null before the main frame is found.
        return ( parentFragment != null ) ? parentFragment.getVisibleChildFragment() : null;
    }

    public Fragment getVisibleFragmentFromMainContainer()
    {
        return getVisibleFragmentFromParentFragment(mMainFrameFragment);
    }

    protected abstract boolean processBackPressed(); // this is used to do not change the process of the base onBackPressed method.

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        long diff;
        // Uptime is used rather than wall-clock time, so the gap is not affected by clock changes.
        long CurrentKeyPressTime = SystemClock.uptimeMillis();

        if(mPrevKeyCode == keyCode)
        {
            diff = CurrentKeyPressTime - mPrevKeyCodeTime;
            // Example: the same key at 1000 ms and then 1100 ms gives diff 100, which is below
            // 150, so the second press is dropped without updating the stored time; a third press
            // at 1200 ms gives diff 200 and is passed on. A different key always passes.
            if (diff < DELAY_KEY_REPEAT)
            {
                // drop repeat key
                return true;
            }
        }
        mPrevKeyCode = keyCode;
        mPrevKeyCodeTime = CurrentKeyPressTime;

        return super.onKeyDown(keyCode, event);
    }

}
