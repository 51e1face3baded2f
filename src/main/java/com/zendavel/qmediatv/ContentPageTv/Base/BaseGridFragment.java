/*
 * Shows media cards in a Leanback vertical grid fed by a content provider, and covers the states
 * where there is no login session, no files or no media source path. onCreate builds the grid
 * presenter and adapter. onViewCreated sets up the title buttons and the empty-state views, and
 * when no provider exists it creates one through initContentProvider and starts the first load.
 * The provider reports loading through mLoadingDialogHandler, and its hide message re-checks which
 * empty-state view to show. When the station cannot be used, the install button runs
 * InstallEnableTask, which enables or installs it, logs in again, then reloads or shows the
 * matching error.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.app.VerticalGridSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.SearchOrbView;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.ContentPageTv.Options.OptionsActivity;
import com.zendavel.qmediatv.ContentPageTv.Search.SearchMediaActivity;
import com.zendavel.qmediatv.ContentPageTv.Video.VideoClassificationFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.CustomVerticalGridPresenter;
import com.zendavel.qmediatv.ContentPageTv.componet.FragmentCallback;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.StationWrapper.QmediaStationApiWrapper;
import com.zendavel.qmediatv.StationWrapper.VideoStationAPI;
import com.zendavel.qmediatv.Widget.CustomOrbView;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.util.QCL_CommonFunctions;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply the content provider, images, strings, column count and click behaviour
 * through the abstract methods. getMainFragmentAdapter lets this fragment act as a
 * BrowseSupportFragment page.
 */
public abstract class BaseGridFragment extends VerticalGridSupportFragment implements BrowseSupportFragment.MainFragmentAdapterProvider, FragmentCallback, View.OnClickListener {

    /**
     * Intent extra read from the hosting activity in initBrowseTitleButton. Only an explicit false
     * hides the sort button; a missing extra defaults to showing it.
     */
    public final static String KEY_SHOW_SORTING = "show_sorting";
    private static final int ZOOM_FACTOR = 2;
    /**
     * These index values are stored in mTitleButtonIdMap and switched on in onClick. Search and
     * refresh are handled in this class, and every other index goes to onTitleButtonClickedEvent
     * once the session and content checks pass.
     */
    public final int TITLE_BUTTON_SEARCH_INDEX = 0;
    public final int TITLE_BUTTON_REFRESH_INDEX = 1;
    public final int TITLE_BUTTON_SORT_INDEX = 2;
    public final int TITLE_BUTTON_PLAY_INDEX = 3;
    public final int TITLE_BUTTON_TIMELINE_INDEX = 4;
    public final int TITLE_BUTTON_FILTER_INDEX = 5;
    protected Activity mActivity = null;
    protected View mRootView = null;
    protected LinearLayout mButtonLayout = null;

    protected CardRowListContentProvider mContentProvider = null;
    protected ArrayObjectAdapter mAdapter;
    /**
     * Fallback kept by setData when it is passed a null TabInfo, so mApiIndex and mSubType are
     * always read from a real object.
     */
    protected TabInfo mTabinfo = new TabInfo(-1,"");
    protected int mApiIndex = -1;
    protected String mSubType = "";
    /**
     * Adapter index of the last selected card, or -1 before any selection. onViewCreated hides the
     * title view when this is at or past mColumnNum. Example: with 3 columns, position 4 sits in
     * the second grid row, so the title stays hidden when the view is rebuilt.
     */
    protected int mSelectedCardPos = -1;
    /**
     * Replaced by getDefaultColumnNum in setupRowAdapter; 3 only applies until then.
     */
    protected int mColumnNum = 3;
    protected String mTitle = null;
    protected String mLinkId = null;

    /**
     * Maps a title button's view id to its TITLE_BUTTON_*_INDEX. It is cleared and refilled each
     * time initBrowseTitleButton runs, so ids from removed buttons do not linger.
     */
    protected Map<Integer, Integer> mTitleButtonIdMap = new HashMap<>();
    /**
     * Holds at most one task started from mEnableInstallBtnClickListener. A new click cancels the
     * old one, and onPostExecute sets this back to null.
     */
    protected InstallEnableTask mInstallEnableTask = null;
    protected OnItemViewSelectedListener mItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(
                Presenter.ViewHolder itemViewHolder,
                Object item,
                RowPresenter.ViewHolder rowViewHolder,
                Row row) {
            // indexOf gives -1 when the item is not in mAdapter, and that value is still forwarded
            // to the provider.
            mSelectedCardPos = mAdapter.indexOf(item);
            if (mContentProvider != null) {
                mContentProvider.onItemSelected(mSelectedCardPos);
            }
        }
    };
    protected OnItemViewClickedListener mItemViewClickListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                  RowPresenter.ViewHolder rowViewHolder, Row row) {
            // Clicks are dropped while no provider exists or the provider is refreshing, so the
            // subclass never acts on a card from a list that is being reloaded.
            if (mContentProvider != null && !mContentProvider.isRefreshing()) {
                onItemClickedEvent(itemViewHolder, item, rowViewHolder, row);
            }
        }
    };
    /**
     * A what of 1 shows the grid's loading layout and 2 hides it. On hide, an arg1 of 1 skips the
     * empty-state refresh, and any other arg1 triggers it, including the 0 that sendEmptyMessage
     * leaves. createRows hands this handler to each new content provider.
     */
    protected Handler mLoadingDialogHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            View loadingLayout = mRootView.findViewById(R.id.fragment_grid_loading_layout);
            if (loadingLayout != null) {
                switch (msg.what) {
                    case 1:
                        loadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        loadingLayout.setVisibility(View.GONE);
                        if (msg.arg1 != 1) {
                            refreshNoFileViewVisibility();
                        }
                        break;
                }
            }
            return true;
        }
    });
    private BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter;
    /**
     * Cancels any running task before starting a new one, so this listener never has two tasks in
     * flight. GridPageLoginHandler also calls it with a null view, which works because the view is
     * not read.
     */
    protected View.OnClickListener mEnableInstallBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mInstallEnableTask != null) {
                mInstallEnableTask.cancel(true);
            }
            mInstallEnableTask = new InstallEnableTask();
            mInstallEnableTask.execute();
        }
    };

    public BaseGridFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mTitle must already be set through setData before onCreate for the title to appear.
        mActivity = getActivity();
        setTitle(mTitle);
        // The built-in progress bar is turned off because loading is shown by the overlay layout
        // driven by mLoadingDialogHandler.
        getProgressBarManager().disableProgressBar();

        // Both null checks keep an existing adapter and provider when onCreate runs again on the
        // same instance, so the cards are not rebuilt.
        if (mAdapter == null) {
            setupRowAdapter();
        }

        if (mContentProvider == null) {
            // Only queued here; it is handled after onCreate returns. When no provider exists yet,
            // the loading layout shows until the provider sends the hide message.
            mLoadingDialogHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The loading and empty-state layout is overlaid only when the grid's root is a
        // FrameLayout. Without it, the later findViewById lookups for those views find nothing.
        if (rootView instanceof FrameLayout) {
            ((FrameLayout)rootView).addView(inflater.inflate(R.layout.include_base_grid,null));
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        QmediaShareResource.setBackgroundImage(mActivity, view, getBackgroundResource());
        super.onViewCreated(view, savedInstanceState);
        // mRootView is read by every empty-state helper, so it must be set before the init calls
        // below.
        mRootView = view;
        initNoFileView();
        initNotLoginView();
        initNoSourcePathView();
        // mButtonLayout must be resolved before initButtonLayout, which returns early when it is
        // null.
        View buttonLayoutView = mRootView.findViewById(R.id.title_button_layout);
        if (buttonLayoutView instanceof LinearLayout) {
            mButtonLayout = (LinearLayout) buttonLayoutView;
        }
        initButtonLayout(mRootView);

        // Data loads only when no provider exists, so a rebuilt view reuses the provider and its
        // loaded list.
        if (mContentProvider == null) {
            initData();
        }

        if (mSelectedCardPos >= mColumnNum) {
            getTitleView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public BrowseSupportFragment.MainFragmentAdapter getMainFragmentAdapter() {
        // Created lazily and cached, so BrowseSupportFragment always gets the same adapter
        // instance.
        if (mMainFragmentAdapter == null) {
            mMainFragmentAdapter = new BrowseSupportFragment.MainFragmentAdapter<>(this);
        }
        return mMainFragmentAdapter;
    }

    @Override
    public boolean onBackPressed() {
        // Back is never consumed here, so the host handles it.
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the background that onViewCreated set on this root view.
        QCL_QNAPCommonResource.recycleBackground(mRootView);
    }

    @Override
    public void onClick(View v) {
        DebugLog.log("onClick > v.getId() + " + v.getId());
        // Only ids registered in initBrowseTitleButton are acted on; any other id is logged and
        // ignored.
        if (mTitleButtonIdMap.containsKey(v.getId())) {
            switch (mTitleButtonIdMap.get(v.getId())) {
                case TITLE_BUTTON_SEARCH_INDEX:
                    Intent intent = new Intent(mActivity, SearchMediaActivity.class);
                    startActivity(intent);
                    break;
                case TITLE_BUTTON_REFRESH_INDEX:
                    // The missing-network toast is informational, and the reload below is still
                    // attempted.
                    if (!QCL_NetworkCheck.checkNetwork()) {
                        Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
                    }
                    if (mContentProvider != null) {
                        // With no provider (for example when createRows failed earlier), refresh
                        // builds a new one instead.
                        mContentProvider.LoadData(0);
                    } else {
                        createRows();
                    }
                    break;
                default:
                    // Sort and subclass buttons run only when there is a session and non-empty
                    // content. Each failed check shows its own toast, and the session check runs
                    // first.
                    if (!checkSessionEmptyAndShow() && !checkContentEmptyAndShow()) {
                        onTitleButtonClickedEvent(mTitleButtonIdMap.get(v.getId()));
                    }
                    break;
            }
        } else {
            DebugLog.log("BaseGridFragment - mTitleButtonIdMap doesn't have that TitleButtonViewId. It should create a ViewId and then put into mTitleButtonIdMap with defined INDEX");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches startSortActivity. A missing extra falls back to order 0 and type
        // 100.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            int sortOrder = data.getIntExtra("current_sort_order", 0);
            int sortType = data.getIntExtra("current_sort_type", 100);
            // Saves and reloads only when something changed. Example: current order 0 and type
            // 100, and a result of order 1 and type 100, so the preference is saved and LoadData
            // runs with 1 and 100. Picking the same values does nothing.
            if (mContentProvider.getSortOrderId() != sortOrder || mContentProvider.getSortTypeId() != sortType) {
                saveSortPreference(sortOrder, sortType);
                mContentProvider.LoadData(0, sortOrder, sortType);
            }
        }
    }

    public void setData(TabInfo tabinfo, String title) {
        // A null tabinfo keeps the current mTabinfo, so mApiIndex and mSubType are refreshed from
        // it either way.
        if (null == tabinfo) {
            tabinfo = mTabinfo;
        }
        mTabinfo = tabinfo;
        mApiIndex = mTabinfo.getTypeId();
        mSubType = mTabinfo.getSubType();
        mTitle = title;
    }

    public void setData(String title) {
        mTitle = title;
    }

    public void setLinkId(String linkId) {
        mLinkId = linkId;
    }

    /**
     * Called by createRows each time a provider is needed; the returned object replaces any
     * earlier provider.
     */
    protected abstract CardRowListContentProvider initContentProvider();

    protected abstract int getBackgroundResource();

    protected abstract String getStationString(Context ctx);

    // index for QBW_CommandResultController of MediaConnectionHelper
    protected abstract int getResultControllerIndex();

    protected abstract int getNotLoginImageRes();

    protected abstract int getNoFileImageRes();

    protected abstract int getNoSetFilePathImageRes();

    protected abstract int getTitleButtonColorRes();

    /**
     * Read once in setupRowAdapter; it sets the grid width and the row threshold used for hiding
     * the title.
     */
    protected abstract int getDefaultColumnNum();
    // card click action, e.g. start activity
    protected abstract void onItemClickedEvent(
            Presenter.ViewHolder itemViewHolder,
            Object item,
            RowPresenter.ViewHolder rowViewHolder,
            Row row);

    // title button click action, e.g. start activity
    protected abstract void onTitleButtonClickedEvent(int titleBtnIndex);

    /**
     * Used both for the no-file view text and for the empty-content toast in
     * checkContentEmptyAndShow.
     */
    protected abstract String getNoFileString(Context ctx);

    // store the sort order and type chosen in the options screen
    protected abstract void saveSortPreference(int sortOrder, int sortType);

    public void refreshNoFileViewVisibility() {
        View notLoginFilesLayout = mRootView.findViewById(R.id.browse_not_login_layout);
        View noFileLayout = mRootView.findViewById(R.id.browse_no_file_layout);
        View noPathLayout = mRootView.findViewById(R.id.browse_no_set_file_path_layout);
        // No provider counts as empty content, an empty session and no source path, so only the
        // not-login view can show before loading.
        boolean isContentEmpty = mContentProvider == null || mContentProvider.getDataList().isEmpty();
        // Check whether there no file value should be visible
        boolean isSessionEmpty =  isContentEmpty && (mContentProvider == null || mContentProvider.isSessionEmpty());
        // Check whether not login view should be visible
        boolean hasNoMediaSourcePath =  !(mContentProvider != null && mContentProvider.hasMediaSourcePath());
        // Check no media input path view should be visible
        if (notLoginFilesLayout != null) {
            notLoginFilesLayout.setVisibility(isSessionEmpty ? View.VISIBLE : View.GONE);
        }

        // While the not-login view is shown, the no-file view's visibility is left as it was.
        if (noFileLayout != null && !isSessionEmpty) {
            noFileLayout.setVisibility(isContentEmpty ? View.VISIBLE : View.GONE);
        }

        // The no-path view wins over both other views whenever a session exists. Example: a
        // provider with items and no source path gives content not empty, session not empty and no
        // path, so only the no-path view shows.
        if (hasNoMediaSourcePath && !isSessionEmpty) {
            notLoginFilesLayout.setVisibility(View.GONE);
            noFileLayout.setVisibility(View.GONE);
            noPathLayout.setVisibility(View.VISIBLE);
        } else {
            noPathLayout.setVisibility(View.GONE);
        }

        // The text is rebuilt here because the controller's error code may have changed since
        // initNotLoginView.
        if (isSessionEmpty) {
            TextView notLoginFileTextView = (TextView) mRootView.findViewById(R.id.browse_not_login_text);
            notLoginFileTextView.setText(getNotLoginString(mActivity));
            Button btn = (Button) mRootView.findViewById(R.id.browse_button_install_enable);
            QmediaConnectionHelper connectionHelper = QmediaConnectionHelper.getSingletonObject();
            HashMap controllers = connectionHelper.getControllerMap();
            int resultIndex = getResultControllerIndex();
            // With no controller at this index, the button keeps its current state.
            if (controllers != null && controllers.containsKey(resultIndex)) {
                QBW_CommandResultController controller = (QBW_CommandResultController) controllers.get(resultIndex);
                int errorCode = controller.getErrorCode();
                // The button is shown and focusable only for error codes 112, 115 or 116. It stays
                // hidden for resultIndex 1 when the server firmware compares below 4.4.1, which
                // matches the message chosen in getNotLoginString. After a failed task sets 118 or
                // 119, the button hides.
                if (errorCode == 112
                        || errorCode == 115
                        || errorCode == 116) {
                    if (resultIndex == 1
                            && connectionHelper.getServer() != null
                            && QCL_CommonFunctions.compareVersion(connectionHelper.getServer().getFWversion(), "4.4.1") < 0) {
                        btn.setVisibility(View.GONE);
                        btn.setFocusable(false);
                    } else {
                        btn.setVisibility(View.VISIBLE);
                        btn.setFocusable(true);
                    }
                } else {
                    btn.setVisibility(View.GONE);
                    btn.setFocusable(false);
                }
            }
        }
    }

    public boolean checkSessionEmptyAndShow(){
        // A missing provider counts as no session. The toast reuses the same message as the
        // not-login view.
        boolean isSessionEmpty = mContentProvider == null || mContentProvider.isSessionEmpty();
        if (isSessionEmpty) {
            QCL_HelperUtil.toastMessage(mActivity, getNotLoginString(mActivity), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    public boolean checkContentEmptyAndShow(){
        // The network check comes first, so without a network this returns true before content is
        // looked at.
        if (!QCL_NetworkCheck.checkNetwork()) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
            return true;
        }
        // Unlike refreshNoFileViewVisibility, a missing provider is not treated as empty content
        // here.
        boolean isContentEmpty = mContentProvider != null && (mContentProvider.getDataList().isEmpty());
        if (isContentEmpty) {
            QCL_HelperUtil.toastMessage(mActivity,getNoFileString(mActivity), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    public Button getInstallBtn() {
        // Returns null before onViewCreated, or when the layout has no install button.
        if (mRootView != null) {
            return (Button) mRootView.findViewById(R.id.browse_button_install_enable);
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null mContentProvider, because the current sort order and type are read from it.
     * Request code 0 pairs with onActivityResult.
     */
    public void startSortActivity(ArrayList<Integer> sortTypeIdList) {
        Intent intent = new Intent();
        intent.setClass(mActivity, OptionsActivity.class);
        intent.putExtra("option_index", 0);
        intent.putExtra("current_sort_order", mContentProvider.getSortOrderId());
        intent.putExtra("current_sort_type", mContentProvider.getSortTypeId());
        intent.putIntegerArrayListExtra("sort_type_id_list", sortTypeIdList);
        startActivityForResult(intent,
                0,
                ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity()).toBundle());
    }

    protected void setupRowAdapter() {
        // The column count must be set before the presenter is created, because it is applied
        // immediately below.
        mColumnNum = getDefaultColumnNum();

        CustomVerticalGridPresenter vgPresenter = new CustomVerticalGridPresenter(ZOOM_FACTOR, false);
        vgPresenter.setNumberOfColumns(mColumnNum);
        setGridPresenter(vgPresenter);

        CardPresenterSelector selector = QmediaShareResource.getCardPresenterSelector(mActivity);
        mAdapter = new ArrayObjectAdapter(selector);
        setAdapter(mAdapter);
        // This entrance transition is started by startEntranceTransition in initData once the rows
        // are created.
        prepareEntranceTransition();

        // The listeners are attached here, so they exist only once the adapter that indexOf reads
        // from exists.
        setOnItemViewSelectedListener(mItemViewSelectedListener);
        setOnItemViewClickedListener(mItemViewClickListener);
    }

    protected void createRows() {
        try {
            // Each call replaces the provider. The loading handler is set before LoadData so the
            // provider's show and hide messages reach this fragment.
            mContentProvider = initContentProvider();
            mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
            mContentProvider.LoadData(0);
        } catch (Exception e) {
            // A failure is printed and swallowed. If initContentProvider throws, mContentProvider
            // keeps its previous value.
            e.printStackTrace();
        }
    }

    protected void initBrowseTitleButton(Context context, LinearLayout buttonLayout, SearchOrbView searchOrbView) {
        mTitleButtonIdMap.clear();
        CustomOrbView button;
        // One colour resource is used for the search orb and every added button.
        int defaultColorId = mActivity.getResources().getColor(getTitleButtonColorRes());

        // init search button
        searchOrbView.setOnClickListener(this);
        searchOrbView.setOrbColor(defaultColorId);
        // The search orb lives in the title view itself and is registered in the map but not added
        // to buttonLayout.
        mTitleButtonIdMap.put(searchOrbView.getId(), TITLE_BUTTON_SEARCH_INDEX);

        // init refresh button
        button = new CustomOrbView(context, R.drawable.qbu_ic_action_refresh, defaultColorId, this);
        buttonLayout.addView(button);
        mTitleButtonIdMap.put(button.getId(), TITLE_BUTTON_REFRESH_INDEX);

        // init sort button
        if (mActivity.getIntent() != null && !mActivity.getIntent().getBooleanExtra(KEY_SHOW_SORTING, true)) {
            return;
        }
        button = new CustomOrbView(context, R.drawable.qbu_ic_actionbar_sort, defaultColorId, this);
        buttonLayout.addView(button);
        mTitleButtonIdMap.put(button.getId(), TITLE_BUTTON_SORT_INDEX);
    }

    protected void updateTitleButtonFocus(View mViewPage) {
        View currentView;
        View nextView;

        // Chains focus from the search orb through each visible button, skipping GONE ones.
        // Example: orb, refresh and sort link orb to refresh to sort, and back leftward.
        if (mButtonLayout.getChildCount() > 0) {
            mButtonLayout.setVisibility(View.VISIBLE);
            currentView = mViewPage.findViewById(R.id.title_orb);
            for (int i = 0; i < mButtonLayout.getChildCount(); i++) {
                nextView = mButtonLayout.getChildAt(i);
                if (nextView.getVisibility() != View.GONE) {
                    currentView.setNextFocusRightId(nextView.getId());
                    nextView.setNextFocusLeftId(currentView.getId());
                    currentView = nextView;
                }
                // This check runs on every pass, so the install button's up-focus ends on the last
                // visible button, and only while the button is focusable.
                Button installBtn = getInstallBtn();
                if (installBtn != null && installBtn.isFocusable()) {
                    currentView.setNextFocusDownId(installBtn.getId());
                    installBtn.setNextFocusUpId(currentView.getId());
                }
            }
        }
    }

    protected String getNotLoginString(Context ctx) {
        // The default message is the not-installed text. Only a controller at this fragment's
        // index with a known error code changes it.
        String stationName = getStationString(ctx);
        QmediaConnectionHelper connectionHelper = QmediaConnectionHelper.getSingletonObject();
        HashMap controllers = connectionHelper.getControllerMap();
        int resultIndex = getResultControllerIndex();
        String notLogin = ctx.getString(R.string.station_not_install, stationName);
        if (controllers != null && controllers.containsKey(resultIndex)) {
            QBW_CommandResultController controller = (QBW_CommandResultController) controllers.get(resultIndex);
            int errorCode = controller.getErrorCode();
            // Error codes 3, 19, 22 and 34 select the no-permission message, and 112, 115 and 116
            // select the not-installed-or-enabled message, which uses the station name twice.
            if (errorCode == 3 || errorCode == 19 || errorCode == 22 || errorCode == 34) {
                notLogin = ctx.getString(R.string.user_no_permission, stationName);
            } else if (errorCode == 112
                    || errorCode == 115
                    || errorCode == 116) {
                notLogin = ctx.getString(R.string.not_installed_enabled_yet, stationName, stationName);
                // The same resultIndex 1 and 4.4.1 firmware condition as
                // refreshNoFileViewVisibility swaps in the firmware-limit message, so both places
                // stay consistent.
                if (resultIndex == 1
                        && connectionHelper.getServer() != null
                        && QCL_CommonFunctions.compareVersion(connectionHelper.getServer().getFWversion(), "4.4.1") < 0) {
                    notLogin = ctx.getString(R.string.str_qumagie_installation_firmware_limit, "4.4.1");
                }
            }
        }
        return notLogin;
    }

    private void initButtonLayout(View mViewPage) {
        SearchOrbView searchOrbView = (SearchOrbView) mViewPage.findViewById(R.id.title_orb);
        // The search orb is always shown, even when the layout has no title button row.
        searchOrbView.setVisibility(View.VISIBLE);
        if (mButtonLayout == null) {
            return;
        }

        // Clearing first keeps a recreated view from stacking duplicate buttons. The application
        // context is what the buttons are built with.
        mButtonLayout.removeAllViews();
        initBrowseTitleButton(mActivity.getApplicationContext(), mButtonLayout, searchOrbView);

        updateTitleButtonFocus(mViewPage);
    }

    private void initData() {
        // Without a network, a toast is shown but loading still proceeds.
        if (!QCL_NetworkCheck.checkNetwork()) {
            Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
        }

        createRows();
        // Paired with prepareEntranceTransition in setupRowAdapter; it runs after the provider has
        // been created.
        startEntranceTransition();
    }

    private void initNoFileView() {
        ImageView noFileImageView = (ImageView) mRootView.findViewById(R.id.browse_no_file_image);
        TextView noFileTextView = (TextView) mRootView.findViewById(R.id.browse_no_file_text);
        // The null checks let a layout omit any of these views.
        if (noFileImageView != null) {
            noFileImageView.setImageResource(getNoFileImageRes());
        }
        if (noFileTextView != null) {
            noFileTextView.setText(getNoFileString(mActivity));
        }
    }

    private void initNoSourcePathView() {
        ImageView noSourcePathImageView = (ImageView) mRootView.findViewById(R.id.browse_no_set_file_path_image);
        TextView noSourcePathTextView = (TextView) mRootView.findViewById(R.id.browse_no_set_file_path_text);
        TextView noSourcePathSubTitleTextView = (TextView) mRootView.findViewById(R.id.browse_no_set_file_path_subtitle_text);
        if (noSourcePathImageView != null) {
            noSourcePathImageView.setImageResource(getNoSetFilePathImageRes());
        }
        if(noSourcePathTextView  != null){
            // Both the title and subtitle insert the station name through String.format on the
            // resource text.
            noSourcePathTextView.setText(String.format(getString(R.string.tv_station_no_set_file_path_title), getStationString(mActivity)));
        }
        if(noSourcePathSubTitleTextView  != null){
            noSourcePathSubTitleTextView.setText(String.format(getString(R.string.tv_station_no_set_file_path_subtitle), getStationString(mActivity)));
        }
    }

    private void initNotLoginView() {
        ImageView notLoginImageView = (ImageView) mRootView.findViewById(R.id.browse_not_login_image);
        TextView notLoginTextView = (TextView) mRootView.findViewById(R.id.browse_not_login_text);
        Button installBtn = getInstallBtn();
        if (notLoginImageView != null) {
            notLoginImageView.setImageResource(getNotLoginImageRes());
        }
        if (notLoginTextView != null) {
            // Only the initial text; refreshNoFileViewVisibility rewrites it when the not-login
            // view becomes visible.
            notLoginTextView.setText(getNotLoginString(mActivity));
        }
        if (installBtn != null) {
            // The install button is wired once per view to the shared listener that starts
            // InstallEnableTask.
            installBtn.setOnClickListener(mEnableInstallBtnClickListener);
        }
    }

    protected class InstallEnableTask extends AsyncTask<Void, String, Integer> {

        /**
         * Values returned by doInBackground and dispatched in onPostExecute.
         */
        private final int RESULT_CANCEL = -1;
        private final int RESULT_OK = 0;
        private final int RESULT_FAIL_NO_FILE_SOURCE = 1;
        private final int RESULT_FAIL_ENABLE_INSTALL = 2;
        private final int RESULT_FAIL_LOGIN = 3;
        private final int RESULT_FAIL_NEED_2_STEP_VERIFICATION = 4;
        private final int RESULT_FAIL_NEED_SETUP_2_STEP_VERIFICATION = 5;
        private final String SHOW_TOAST = "show_toast";

        /**
         * The activity-wide loading dialog handler, not the fragment's mLoadingDialogHandler. A
         * what of 1, with a "loading_dialog_title" bundle, is sent for progress, and 2 when the
         * task ends.
         */
        private Handler loadingDialogHandler;
        private InstallStatusHandler installStatusHandler;
        /**
         * Set only by the system login check in doInBackground, and read in onPostExecute for the
         * two-step dialog.
         */
        private QBW_CommandResultController systemLoginCrc;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground. Creating
            // InstallStatusHandler here binds it to that thread's looper, so its progress updates
            // run on the UI thread.
            loadingDialogHandler = QmediaShareResource.getLoadingDialogHandler(mActivity);
            loadingDialogHandler.sendEmptyMessage(1);
            installStatusHandler = new InstallStatusHandler();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            int resultIndex;
            String publishMsg = mActivity.getString(R.string.preparing);
            boolean isEnableInstalled = true;
            publishProgress(publishMsg);

            QmediaConnectionHelper connectionHelper = QmediaConnectionHelper.getSingletonObject();
            HashMap controllers = connectionHelper.getControllerMap();
            resultIndex = getResultControllerIndex();
            QCL_Server server = mActivity.getIntent().getParcelableExtra("server");
            // The controller at this fragment's index decides every path below, and the task also
            // writes failure codes back into it.
            QBW_CommandResultController resultController = (QBW_CommandResultController) controllers.get(resultIndex);

            // validate 2step account
            if (resultController.getErrorCode() != 112
                    && resultController.getErrorCode() != 115) {
                systemLoginCrc = connectionHelper.checkEnableInstallStatus(server, controllers);
                if (systemLoginCrc.getErrorCode() == 86) {
                    return RESULT_FAIL_NEED_2_STEP_VERIFICATION;
                } else if (systemLoginCrc.getErrorCode() == 134) {
                    return RESULT_FAIL_NEED_SETUP_2_STEP_VERIFICATION;
                }
            }
            // validate enable/install station
            QmediaStationApiWrapper mediaApiWrapper = QmediaShareResource.getSingletonObject().getQMediaAPI(mActivity);
            VideoStationAPI videoStationAPI;
            // Codes 6 and 82 fail. 115 installs and 112 enables. 368, 371 and 372 go straight to
            // login, 113 ends with a login failure, and any other code fails.
            switch (resultController.getErrorCode()) {
                case 6:
                case 82:
                    isEnableInstalled = false;
                    break;

                case 115:
                    // for statusHandler refresh ui
                    installStatusHandler.setResultController(resultController);
                    // A station status of 5 counts as an install failure without calling
                    // installStation.
                    if (resultController.getStationStatus() != 5) {
                        isEnableInstalled = mediaApiWrapper.installStation(resultIndex, "", resultController, installStatusHandler);
                    } else{
                        isEnableInstalled = false;
                    }
                    if (!isEnableInstalled) {
                        // Writing 118 makes refreshNoFileViewVisibility hide the install button
                        // afterwards, because 118 is not one of 112, 115 or 116. getNotLoginString
                        // then falls back to the default message.
                        resultController.setErrorCode(118);
                        publishMsg = mActivity.getString(R.string.install_failed);
                        publishProgress(publishMsg, SHOW_TOAST);
                    } else {
                        publishMsg = mActivity.getString(R.string.completed);
                        publishProgress(publishMsg);
                    }
                    break;

                case 368:
                    isEnableInstalled = true;
                    break;

                case 112:
                    publishMsg = mActivity.getString(R.string.enabling);
                    publishProgress(publishMsg);
                    // No progress handler is passed for enabling, so only the "enabling" text is
                    // shown until it finishes.
                    isEnableInstalled = mediaApiWrapper.enableStation(resultIndex, resultController, (Handler) null);
                    // check music station enabled successfully
                    if (isEnableInstalled && resultIndex == 2) {
                        isEnableInstalled = mediaApiWrapper.checkMusicStationSuccessEnabled(server, resultController);
                    }
                    if (!isEnableInstalled) {
                        // As with 118 above, writing 119 hides the install button and resets the
                        // not-login message on the next refresh.
                        resultController.setErrorCode(119);
                        publishMsg = mActivity.getString(R.string.enable_failed);
                        publishProgress(publishMsg, SHOW_TOAST);
                    } else {
                        publishMsg = mActivity.getString(R.string.completed);
                        publishProgress(publishMsg);
                    }
                    break;

                case 113:
                    return RESULT_FAIL_LOGIN;

                case 371:
                case 372:
                    isEnableInstalled = true;
                    break;

                default:
                    isEnableInstalled = false;
                    DebugLog.log("Unhandling Error case:" + resultController.getErrorCode());
                    break;
            }

            // Cancellation is checked only after the enable or install step, so a cancelled task
            // skips login.
            if (isCancelled()) {
                return RESULT_CANCEL;
            }

            if (isEnableInstalled) {
                publishProgress(mActivity.getString(R.string.logging_in));
                QCL_Session session = null;
                boolean hasNoSourcePath = false;
                // update newest sid
                switch (resultIndex) {
                    case 0:
                        session = connectionHelper.acquireVideoSession(server, resultController);
                        if (session != null && !TextUtils.isEmpty(session.getSid())) {
                            hasNoSourcePath = TextUtils.isEmpty(session.getVideoShares());
                        }
                        break;
                    case 1:
                        session = connectionHelper.acquirePhotoSession(server, resultController);
                        if (session != null && !TextUtils.isEmpty(session.getSid())) {
                            hasNoSourcePath = TextUtils.isEmpty(session.getPhotoShares());
                        }
                        break;
                    case 2:
                        session = connectionHelper.acquireMusicSession(server, resultController);
                        if (session != null && !TextUtils.isEmpty(session.getSid())) {
                            // The music login keeps its media folder count in the photo shares.
                            hasNoSourcePath = TextUtils.isEmpty(session.getPhotoShares());
                        }
                        break;
                }
                // A null session or empty sid shows a toast and returns a login failure, which
                // makes onPostExecute redraw the empty-state views.
                if (session == null || session.getSid().isEmpty()) {
                    publishProgress(mActivity.getString(R.string.login_failed), SHOW_TOAST);
                    return RESULT_FAIL_LOGIN;
                }
                // refresh the video classification list
                if (BaseGridFragment.this instanceof VideoClassificationFragment){
                    videoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mActivity).getVideoStationAPI();
                    if(videoStationAPI!=null) {
                        VideoCommonResource.setClassificationList(videoStationAPI.getClassificationList(new QtsHttpCancelController()));
                    }
                }
                if(hasNoSourcePath) {
                    // The provider gets the new session before onPostExecute redraws the
                    // empty-state views with it.
                    if (mContentProvider != null) {
                        mContentProvider.updateSession();
                    }
                    return RESULT_FAIL_NO_FILE_SOURCE;
                }else{
                    return RESULT_OK;
                }
            } else {
                return RESULT_FAIL_ENABLE_INSTALL;
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // A second value equal to SHOW_TOAST turns the first value into a toast. Any other
            // call updates the loading dialog's title with a what of 1.
            if (values.length > 1 && SHOW_TOAST.equals(values[1])) {
                Toast.makeText(mActivity, values[0], Toast.LENGTH_SHORT).show();
            } else {
                Message message = new Message();
                Bundle data = new Bundle();
                data.putString("loading_dialog_title", values[0]);
                message.what = 1;
                message.setData(data);

                loadingDialogHandler.sendMessage(message);
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // The field is cleared first so the next click starts a fresh task. The dialog is
            // hidden before any result handling.
            mInstallEnableTask = null;
            loadingDialogHandler.sendEmptyMessage(2);

            if (result == RESULT_OK) {
                // After success, the video classification page rebuilds its tabs and other pages
                // reload their provider. When there is no provider, nothing is reloaded.
                if(BaseGridFragment.this instanceof  VideoClassificationFragment){
                    ((VideoClassificationFragment)BaseGridFragment.this).refreshBrowseTitleTabs();
                }else if (mContentProvider != null) {
                    mContentProvider.LoadData(0);
                }

            } else if (result == RESULT_FAIL_ENABLE_INSTALL) {
                QmediaShareResource.showAlertDialog(mActivity, mActivity.getString(R.string.installing_enabling_failed), "", -1,
                        mActivity.getString(R.string.qbu_ok), QmediaShareResource.getEmptyDialogClickListener(), null, null);
            } else if (result == RESULT_FAIL_NEED_2_STEP_VERIFICATION && systemLoginCrc != null) {
                QCL_Server server = mActivity.getIntent().getParcelableExtra("server");
                QmediaConnectionHelper connectionHelper = QmediaConnectionHelper.getSingletonObject();
                final Handler handler = new GridPageLoginHandler(mActivity);

                connectionHelper.show2StepVerificationDlg(mActivity, server, handler, systemLoginCrc);
            } else if(result == RESULT_FAIL_LOGIN){
                // A login failure and a missing source path both just redraw the empty-state views
                // from the updated provider and controller state.
                refreshNoFileViewVisibility();
            } else if (result == RESULT_FAIL_NO_FILE_SOURCE) {
                refreshNoFileViewVisibility();
            } else if (result == RESULT_FAIL_NEED_SETUP_2_STEP_VERIFICATION) {
                QmediaConnectionHelper connectionHelper = QmediaConnectionHelper.getSingletonObject();
                connectionHelper.showNeedSetup2StepErrorDlg(mActivity);
            }
        }

        /**
         * Passed to installStation during an install. It reads the controller's install status on
         * each message and relays a readable step to the loading dialog.
         */
        private class InstallStatusHandler extends Handler {
            private QBW_CommandResultController resultController;


            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // setResultController must be called before installStation; without it, messages
                // are only logged.
                if (resultController == null) {
                    DebugLog.log("InstallStatusHandler must have resultController");
                    return;
                }
                String message = null;
                // Statuses 3 and 5 both use the downloading text, with the download and installing
                // progress respectively. Status 4 shows the processing text, and other statuses
                // send nothing.
                switch (resultController.getStationInstallStatus()) {
                    case 3:
                        // download progress
                        message = mActivity.getString(R.string.installing_status_downloading,resultController.getStationDownloadingProgress());
                        break;
                    case 4:
                        // installing
                        message = mActivity.getString(R.string.dialogProcessing);
                        break;
                    case 5:
                        message = mActivity.getString(R.string.installing_status_downloading,resultController.getStationInstallingProgress());
                        break;
                    default:
                        break;
                }
                if (message != null) {
                    Message message_ui = new Message();
                    message_ui.what = 1;
                    Bundle data = new Bundle();
                    data.putString("loading_dialog_title", message);
                    message_ui.setData(data);
                    loadingDialogHandler.sendMessage(message_ui);
                }
            }

            public void setResultController(QBW_CommandResultController resultController) {
                this.resultController = resultController;
            }
        }
    }

    private class GridPageLoginHandler extends QmediaConnectionHelper.LoginErrorHanlder {

        public GridPageLoginHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Results 113 and 116 after the two-step dialog rerun the whole enable-and-install
            // flow through the install button's listener. Every other code is left to the parent
            // handler.
            switch (msg.what) {
                case 113:
                case 116:
                    mEnableInstallBtnClickListener.onClick(null);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }

        }
    }
}
