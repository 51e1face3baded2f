/*
 * An abstract leanback browse page with a header column of rows that subclasses supply. Each
 * PageRow opens a content fragment. PageRowFragmentFactory first looks the fragment up in
 * mFragmentMap by header id, then falls back to createFragmentById. It records the result as
 * mCurrentFragment and sets the title, badge and title buttons from it. That current fragment then
 * decides title visibility in showTitle, extra D-pad moves in mExtraFocusSearchListener, and back
 * handling in processBackPressed. Rows are filled in a posted runnable, paired with an entrance
 * transition, and can be rebuilt later through updateData.
 */
package com.zendavel.qmediatv.MainPageTv;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.leanback.app.BackgroundManager;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.RowsSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.BrowseFrameLayout;
import androidx.leanback.widget.ListRowPresenter;
import androidx.leanback.widget.PageRow;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.PresenterSelector;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowHeaderPresenter;
import androidx.leanback.widget.RowHeaderView;
import androidx.leanback.widget.SearchOrbView;
import androidx.leanback.widget.TitleViewAdapter;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGridFragment;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseRowsFragment;
import com.zendavel.qmediatv.ContentPageTv.Main.SettingsFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.FragmentCallback;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.MultiButtonTitleView;
import com.zendavel.qmediatv.Widget.presenter.IconHeaderItemPresenter;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseBrowsePageFragment extends BrowseSupportFragment {

    protected Activity mActivity = null;
    protected View mRootView = null;
    protected LinearLayout mButtonLayout = null;
    protected Map<Integer, Fragment> mFragmentMap = new HashMap<>();
    /**
     * The fragment most recently produced by the factory; showTitle, focus search and back
     * handling all branch on its type.
     */
    private Fragment mCurrentFragment = null;

    /**
     * A static field, so one server is shared by every instance; processBackPressed reads its name
     * for the logout prompt.
     */
    private static QCL_Server mServer = null;

    private BackgroundManager mBackgroundManager = null;
    private ArrayObjectAdapter mRowsAdapter = null;
    private static int recommendationCounter = 0;

    private RowHeaderPresenter mRowHeaderPresenter = new RowHeaderPresenter(R.layout.lb_section_header, false);
    private IconHeaderItemPresenter mIconHeaderItemPresenter = new IconHeaderItemPresenter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The progress bar is disabled, so it never shows over this page.
        getProgressBarManager().disableProgressBar();

        mActivity = getActivity();

        setupUi();
        loadData();

        mBackgroundManager = BackgroundManager.getInstance(getActivity());
        mBackgroundManager.attach(getActivity().getWindow());
        // Registering the factory for PageRow lets BrowseSupportFragment ask it for a content
        // fragment whenever a page header is selected.
        getMainFragmentRegistry().registerFragment(PageRow.class, new PageRowFragmentFactory(mBackgroundManager));
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRootView = view;

        View layout = view.findViewById(R.id.title_button_layout);
        if(layout instanceof LinearLayout) {
            mButtonLayout = (LinearLayout) layout;
        }

        BrowseFrameLayout browseFrame = (BrowseFrameLayout)(mRootView.findViewById(R.id.browse_frame));
        // The existing focus listener is kept before it is replaced, because
        // mExtraFocusSearchListener falls back to it for every move it does not handle itself.
        mParentFocusSearchListener = browseFrame.getOnFocusSearchListener();
        browseFrame.setOnFocusSearchListener(mExtraFocusSearchListener);
    }

    @Override
    public void showTitle(int flags) {
        // Grid fragments always hide the title. Rows fragments show it, but with only the branding
        // part when headers are visible or settings is open. Any other fragment type leaves the
        // title as it is.
        if (mCurrentFragment instanceof BaseGridFragment) {
            showTitle(false);
        } else if (mCurrentFragment instanceof RowsSupportFragment) {
            if(getTitleViewAdapter() != null){
                if (isShowingHeaders() || mCurrentFragment instanceof SettingsFragment) {
                    flags = TitleViewAdapter.BRANDING_VIEW_VISIBLE;
                }
                getTitleViewAdapter().updateComponentsVisibility(flags);
            }
            showTitle(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cached content fragments are dropped along with this page, and the shared card
        // presenter selector is cleared.
        mFragmentMap.clear();
        QmediaShareResource.clearCardPresenterSelector();
    }

    public void setServer(QCL_Server server) {
        mServer = server;

    }

    private void setupUi() {

        setHeadersState(HEADERS_ENABLED);
        setHeadersTransitionOnBackEnabled(true);
        setBrandColor(getResources().getColor(R.color.fastlane_background));

        setOnSearchClickedListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Toast.makeText(getActivity(), "Implement your own in-app search.", Toast.LENGTH_SHORT)
                        .show();
            }
        });


        // PageRow headers use the icon presenter; any other row type gets the plain section-header
        // layout.
        setHeaderPresenterSelector(new PresenterSelector() {
            @Override
            public Presenter getPresenter(Object o) {
                if (!(o instanceof PageRow)) {
                    return mRowHeaderPresenter;
                } else {
                    return mIconHeaderItemPresenter;
                }
            }
        });
        // This pairs with startEntranceTransition, which the posted runnables call once the rows
        // are added.
        prepareEntranceTransition();
    }

    private void loadData() {
        mRowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
        setAdapter(mRowsAdapter);

        // Rows are added in a later message on the current thread's looper rather than straight
        // away, and the entrance transition starts only after they are in the adapter.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                mRowsAdapter.addAll(0, createRows(false));

                startEntranceTransition();
            }
        });
    }

    /**
     * Rebuilds every row, for example once the classification list has loaded. It does nothing if
     * loadData has not yet created the adapter.
     */
    public void updateData(final boolean isShowClassification) {
        if(mRowsAdapter != null) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    // The adapter is cleared first, so the new rows replace the old ones instead
                    // of being inserted ahead of them.
                    mRowsAdapter.clear();
                    mRowsAdapter.addAll(0, createRows(isShowClassification));

                    startEntranceTransition();
                }
            });
        }
    }

    private class PageRowFragmentFactory extends BrowseSupportFragment.FragmentFactory {
        private final BackgroundManager mBackgroundManager;

        PageRowFragmentFactory(BackgroundManager backgroundManager) {
            this.mBackgroundManager = backgroundManager;
        }

        @Override
        public Fragment createFragment(Object rowObj) {
            // The header item id is the key for both the cache lookup and createFragmentById.
            int id = (int)((Row) rowObj).getHeaderItem().getId();
            Fragment fragment = mFragmentMap.get(id);
            if(fragment == null){
                fragment = createFragmentById(id);
            }

            if (fragment == null) {
                // Reached when neither the cache nor the subclass has a fragment for this id.
                throw new IllegalArgumentException(String.format("Invalid row %s", rowObj));
            }

            mCurrentFragment = fragment;

            if(fragment instanceof BaseRowsFragment){
                initButtonLayoutFromFragment((BaseRowsFragment)fragment);
                String title = ((BaseRowsFragment)fragment).getTitle(mActivity.getApplicationContext());
                // When the fragment's title equals the app name, the logo badge is shown with an
                // empty title; any other title is shown as text with no badge.
                if(title.equals(mActivity.getString(R.string.app_name))) {
                    setBadgeDrawable(mActivity.getResources().getDrawable(R.drawable.logo, null));
                    setTitle("");
                }
                else {
                    setBadgeDrawable(null);
                    setTitle(title);
                }
            }
            else{
                // Fragments that are not BaseRowsFragment get no title buttons and no title.
                clearButtonLayout();
                setTitle("");
            }

            return fragment;
        }
    }

    /**
     * Lets the fragment fill the title button row, then chains left and right focus from the
     * search orb through the buttons. With three buttons B0, B1 and B2, right from the orb goes to
     * B0 and left from B0 goes back to the orb. B0 and B1 link to each other, and so do B1 and B2.
     */
    private void initButtonLayoutFromFragment(BaseRowsFragment fragment) {
        SearchOrbView searchView = mActivity.findViewById(R.id.title_orb);
        mButtonLayout.removeAllViews();

        fragment.initBrowseTitleButton(mActivity.getApplicationContext(), mButtonLayout, searchView);

        if(mButtonLayout.getChildCount() > 0) {
            searchView.setNextFocusRightId(mButtonLayout.getChildAt(0).getId());
            mButtonLayout.getChildAt(0).setNextFocusLeftId(searchView.getId());

            for (int i = 1; i < mButtonLayout.getChildCount(); i++) {
                mButtonLayout.getChildAt(i-1).setNextFocusRightId(mButtonLayout.getChildAt(i).getId());
                mButtonLayout.getChildAt(i).setNextFocusLeftId(mButtonLayout.getChildAt(i - 1).getId());
            }
        }
    }

    private void clearButtonLayout(){

        // Hides the search orb and clears its click listener before the buttons are removed.
        SearchOrbView searchView = mActivity.findViewById(R.id.title_orb);
        searchView.setVisibility(View.GONE);
        searchView.setOnClickListener(null);

        for (int i = 1; i < mButtonLayout.getChildCount(); i++) {
            mButtonLayout.getChildAt(i).setOnClickListener(null);
        }

        mButtonLayout.removeAllViews();

    }

    /**
     * Returns true when back was handled here, so the activity skips its own back handling.
     */
    public boolean processBackPressed() {
        if (getFragmentManager() == null) {
            return false;
        }
        // With headers hidden, back goes to the content fragment if it implements
        // FragmentCallback; otherwise it returns false and the activity handles back.
        if (!isShowingHeaders()) {
            if (mCurrentFragment instanceof FragmentCallback) {
                return ((FragmentCallback) mCurrentFragment).onBackPressed();
            }
            else{
                return false;
            }
        }

        // With headers showing, back asks for logout confirmation. Confirming finishes the
        // activity with RESULT_OK, and cancelling closes the dialog and does nothing else.
        String msg = String.format(getResources().getString(R.string.confirm_to_logout), mServer.getName());
        QBU_DialogManager.showAlertDialog(mActivity, msg, 0,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.setResult(Activity.RESULT_OK);
                        mActivity.finish();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        // This returns true at once while the dialog is still open, so back is treated as handled
        // whatever the user picks.
        return true;
    }

    private BrowseFrameLayout.OnFocusSearchListener mParentFocusSearchListener = null;
    private BrowseFrameLayout.OnFocusSearchListener mExtraFocusSearchListener = new BrowseFrameLayout.OnFocusSearchListener() {
        @Override
        public View onFocusSearch(View focused, int direction) {
            if(mCurrentFragment instanceof BaseGridFragment) {
                Button installEnableButton = ((BaseGridFragment) mCurrentFragment).getInstallBtn();
                // The install button counts only when it exists, is visible and is focusable.
                boolean isFragmentInstallBtnFocused = (installEnableButton != null && installEnableButton.getVisibility() == View.VISIBLE && installEnableButton.isFocusable()) ? true : false;
                // Right from a header view, or down from anywhere, jumps straight to the grid's
                // install button.
                if ((isFragmentInstallBtnFocused && direction == View.FOCUS_RIGHT && focused instanceof RowHeaderView)
                        || (isFragmentInstallBtnFocused && direction == View.FOCUS_DOWN)) {
                    return installEnableButton;
                } else if (direction == View.FOCUS_UP && focused.getId() == R.id.browse_button_install_enable) {
                    MultiButtonTitleView titleLayout = (MultiButtonTitleView)mRootView.findViewById(R.id.browse_title_group);
                    View view = null;
                    // Up from the install button first uses its explicit next-up id. Without one,
                    // it asks the title group to search upward from the button.
                    if (focused.getNextFocusUpId() != View.NO_ID) {
                        view = mRootView.findViewById(focused.getNextFocusUpId());
                    } else if (titleLayout != null) {
                        view = titleLayout.focusSearch(installEnableButton, View.FOCUS_UP);
                    }
                    if (view != null) {
                        return view;
                    }
                }
            }
            // Every other case goes through the listener that BrowseFrameLayout had before this
            // one was set.
            return mParentFocusSearchListener.onFocusSearch(focused, direction);
        }
    };

    /**
     * Supplies the header rows; the flag is passed on from updateData and is false on the first
     * load.
     */
    protected abstract List<Row> createRows(boolean isShowClassification);
    /**
     * Should return null for an unknown id, which makes the factory throw
     * IllegalArgumentException.
     */
    protected abstract Fragment createFragmentById(int id);
}
