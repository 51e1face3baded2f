/*
 * Tabbed grid page. The subclass's createTabsMap supplies tab titles with their TabInfo. Selecting
 * a tab loads that tab's content provider into the shared grid state: mContentProvider, mApiIndex
 * and mSubType. Providers are cached by tab title, so returning to a tab reuses its data. The
 * exception is a tab left while still refreshing: its provider is cancelled and dropped. A
 * ViewPager of blank pages, one per tab, is linked to the TabLayout and only drives the tab
 * indicator.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.util.QCL_NetworkCheck;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseTabsFragment extends BaseGridFragment {
    /**
     * Keyed by tab title text, not by tab position.
     */
    protected Map<String, CardRowListContentProvider> mContentProviderMap = new HashMap<String, CardRowListContentProvider>();
    /**
     * Title of the most recently selected tab; empty until the first selection.
     */
    protected String mSelTabTitle = "";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    /**
     * Rebuilt from createTabsMap on each initBrowseTitleTabs call; the pager adapter's page count
     * reads it.
     */
    private Map<String, TabInfo> mTabsMap = null;

    protected abstract Map createTabsMap();

    protected abstract int getTabTitleColorRes();

    protected abstract int getTabBgDrawableRes();

    protected void beforeLoadContent(String title) {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBrowseTitleTabs(mRootView);
        final View loadingLayout = mRootView.findViewById(R.id.browse_loading_layout);
        if (loadingLayout != null) {
            // Resource 0 clears the loading layout's background.
            loadingLayout.setBackgroundResource(0);
        }

        // hidden loading label
        final View progressTextView = mRootView.findViewById(R.id.loading_text_view);
        if (progressTextView != null) {
            progressTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Left empty: content is loaded per tab by the selection listener instead of as rows.
     */
    @Override
    protected void createRows() {

    }

    /**
     * Each call removes the existing tabs and adds the map's tabs again.
     */
    public void refreshBrowseTitleTabs() {
        initBrowseTitleTabs(mRootView);
    }

    private void initBrowseTitleTabs(View view) {
        mTabsMap = createTabsMap();

        mTabLayout = (TabLayout) view.findViewById(R.id.tabs_layout);
        mTabLayout.setVisibility(View.VISIBLE);
        // The listener must be set before tabs are added. Adding the first tab to an empty
        // TabLayout selects it, which runs onTabSelected and starts the first load.
        mTabLayout.setOnTabSelectedListener(mTabSelectedListener);
        mTabLayout.removeAllTabs();
        // Tabs appear in the returned map's iteration order, so the tab order follows whatever
        // order that map keeps.
        for (Map.Entry<String, TabInfo> entry : mTabsMap.entrySet()) {
            mTabLayout.addTab(createTab(mTabLayout, entry.getKey(), entry.getValue()));
        }

        // With no tabs, no selection ever starts a load, so the loading handler is sent message 2
        // with arg1 0 directly.
        if (mTabsMap.isEmpty()) {
            Message msg = new Message();
            msg.what = 2;
            msg.arg1 = 0;
            mLoadingDialogHandler.sendMessage(msg);
        }

        mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
        mViewPager.setVisibility(View.VISIBLE);
        // A fresh adapter is set on each call so the page count matches the new tab map.
        mViewPager.setAdapter(new SamplePagerAdapter());
        // Cleared first so repeated refreshes do not stack page-change listeners.
        mViewPager.clearOnPageChangeListeners();
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mTabLayout));
        mViewPager.setOnFocusChangeListener(mViewPagerFocusChangeListener);
    }

    private TabLayout.Tab createTab(TabLayout tabLayout, String name, TabInfo tabinfo) {
        TabLayout.Tab returnTab = tabLayout.newTab();

        View headerTabLayout = LayoutInflater.from(mActivity).inflate(R.layout.header_tab_layout, null);

        TextView tabTitle = (TextView) headerTabLayout.findViewById(R.id.header_tab_title);
        tabTitle.setText(name);
        tabTitle.setBackgroundResource(getTabBgDrawableRes());
        tabTitle.setTextColor(mActivity.getResources().getColorStateList(getTabTitleColorRes()));

        returnTab.setCustomView(headerTabLayout);
        // The TabInfo tag is read back on selection to get the type id and subtype.
        returnTab.setTag(tabinfo);
        return returnTab;
    }

    private View.OnFocusChangeListener mViewPagerFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            // The selection indicator is grey only while the pager holds focus, and transparent
            // otherwise.
            if (hasFocus) {
                mTabLayout.setSelectedTabIndicatorColor(mActivity.getResources().getColor(R.color.lb_grey));
            } else {
                mTabLayout.setSelectedTabIndicatorColor(mActivity.getResources().getColor(R.color.transparency));
            }
        }
    };

    private TabLayout.OnTabSelectedListener mTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Without a network only a toast is shown; the tab still goes on to load below.
            if (!QCL_NetworkCheck.checkNetwork()) {
                Toast.makeText(mActivity, R.string.noNetwork, Toast.LENGTH_SHORT).show();
            }

            TextView textview = (TextView) tab.getCustomView().findViewById(R.id.header_tab_title);
            if (textview != null) {
                mSelTabTitle = ((TextView) textview).getText().toString();
                mTabinfo = (TabInfo) tab.getTag();
                // A tab without TabInfo gets api index -1 and an empty subtype.
                mApiIndex = (mTabinfo != null) ? mTabinfo.getTypeId() : -1;
                mSubType = (mTabinfo != null) ? mTabinfo.getSubType() : "";

                beforeLoadContent(mSelTabTitle);
                // reuse the provider if this tab was loaded before
                if (mContentProviderMap.containsKey(textview.getText())) {
                    mContentProvider = mContentProviderMap.get(textview.getText());
                    // A cached provider only gets the finish handler and a show() call; it is not
                    // reloaded.
                    mContentProvider.setLoadFinishedHandler(mLoadFinishedHandler);
                    mContentProvider.show();
                } else {
                    mTabinfo = (TabInfo) tab.getTag();
                    mApiIndex = (mTabinfo != null) ? mTabinfo.getTypeId() : -1;
                    mSubType = (mTabinfo != null) ? mTabinfo.getSubType() : "";

                    // A new provider gets the loading dialog handler, starts loading row 0 and is
                    // cached under the tab title.
                    mContentProvider = initContentProvider();
                    mContentProvider.setLoadingDialogHandler(mLoadingDialogHandler);
                    mContentProvider.LoadData(0/*row ID*/);
                    mContentProviderMap.put((String) textview.getText(), mContentProvider);
                }
            }

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // TabLayout reports the old tab's unselection before the new tab's selection, so the
            // grid is emptied before the next provider fills it.
            mAdapter.clear();
            // A provider still refreshing is cancelled and removed from the cache. Coming back to
            // that tab then starts a fresh load instead of reusing partial data.
            if (mContentProvider != null && mContentProvider.isRefreshing()) {
                TextView textview = (TextView) tab.getCustomView().findViewById(R.id.header_tab_title);
                mContentProvider.cancel();
                mContentProviderMap.remove(textview.getText());
                mContentProvider = null;
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Attached only to reused providers; it updates the no-file view once their data is shown.
     */
    private Handler mLoadFinishedHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message message) {

            refreshNoFileViewVisibility();
            return true;
        }
    });

    /**
     * Placeholder pages: one empty View per tab, matched by identity in isViewFromObject.
     */
    class SamplePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mTabsMap.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return o == view;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Labels are 1-based: position 0 gives "Item 1".
            return "Item " + (position + 1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return new View(mActivity);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
