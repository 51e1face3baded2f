/*
 * Folder browsing on top of the grid fragment. Each opened folder adds a content provider to
 * mProviderList and a title to mFolderPathTitleList, and back removes both until only the root
 * provider is left. mContentSelectedPosMap keeps the selected card for each provider, so going
 * back restores the cursor. The path bar draws the latest titles as a breadcrumb. A title button,
 * found by value 2 in mTitleButtonIdMap, shows only inside a non-empty folder. Subclasses supply
 * the tab colors, the highlight background and the folder cards.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentProvider.CardRowListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.model.Card;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFoldersFragment extends BaseGridFragment {

    public int PRIVATE_COLLECTION_ID = 1000;
    /**
     * QSYNC_ID is derived as PRIVATE_COLLECTION_ID + 1, so 1001 while the base stays 1000.
     */
    public int QSYNC_ID = PRIVATE_COLLECTION_ID+1;

    protected LinearLayout mFolderPathLayout = null;
    protected List<CardRowListContentProvider> mProviderList = new ArrayList<CardRowListContentProvider>();
    protected Map<CardRowListContentProvider, Integer> mContentSelectedPosMap = new HashMap<CardRowListContentProvider, Integer>();
    protected List<String> mFolderPathTitleList = new ArrayList<String>();

    protected abstract int getTabTitleColorRes();
    protected abstract int getTabBgDrawableRes();

    protected abstract Card createFolderCard(int cardType, String linkID);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needs mRootView, which the superclass's onViewCreated sets up; that call runs first
        // above.
        mFolderPathLayout = (LinearLayout) mRootView.findViewById(R.id.folder_path_layout);
        mFolderPathLayout.setVisibility(View.VISIBLE);

        updateTitleButtonVisibility();

        initFolderPathLayout();
    }

    @Override
    public boolean onBackPressed() {
        // Back is handled here only below the root. With one provider or none, the call falls
        // through to the superclass.
        if (mProviderList != null && mProviderList.size() > 1) {
            CardRowListContentProvider previousProvider = mContentProvider;
            // Assumes the current provider is the last element of the list, so removing it leaves
            // the parent as the new last element.
            mProviderList.remove(previousProvider);
            mContentProvider = mProviderList.get(mProviderList.size() - 1);
            mAdapter = mContentProvider.getRootAdapter();
            setAdapter(mAdapter);
            refreshNoFileViewVisibility();
            // The removed provider's saved position is dropped because that provider is no longer
            // on the list.
            mContentSelectedPosMap.remove(previousProvider);

            // restore last selected card position
            if (mContentSelectedPosMap.containsKey(mContentProvider)) {
                mSelectedCardPos = mContentSelectedPosMap.get(mContentProvider);
                // The title shows only when the restored card is in the first row. With 5 columns,
                // position 3 shows it and position 7 hides it.
                showTitle(mSelectedCardPos < getDefaultColumnNum());
                setSelectedPosition(mSelectedCardPos);
            }

            // Path titles shrink in step with the provider list; the guard avoids removing from an
            // empty list.
            if (!mFolderPathTitleList.isEmpty()) {
                mFolderPathTitleList.remove(mFolderPathTitleList.size() - 1);
                initFolderPathLayout();
                updateTitleButtonVisibility();
            }
            return true;
        }

        return super.onBackPressed();
    }

    protected void initFolderPathLayout() {
        // Returns early when called before onViewCreated has found the path layout.
        if (mFolderPathLayout == null) {
            return;
        }

        mFolderPathLayout.removeAllViews();

        int horizontalSpacing = (int) mActivity.getResources().getDimension(R.dimen.lb_browse_item_horizontal_spacing);
        int maxFolderPathLayoutChilds = 4;
        int startIndex = 0;

        // Only the last four titles are drawn. With six titles, startIndex is 2 and indices 2 to 5
        // appear.
        if (mFolderPathTitleList.size() > maxFolderPathLayoutChilds) {
            startIndex = mFolderPathTitleList.size() - maxFolderPathLayoutChilds;
        }

        for (int i = startIndex; i < mFolderPathTitleList.size(); i++) {
            TextView textView = new TextView(mActivity);
            // Each title gets a leading slash separator, so the bar reads like a path.
            textView.setText("/");
            textView.setPadding(horizontalSpacing,0,horizontalSpacing,0);
            textView.setTextColor(mActivity.getResources().getColorStateList(getTabTitleColorRes()));
            View headerTabLayout = LayoutInflater.from(mActivity).inflate(R.layout.header_tab_layout, null);

            TextView tabTitle = (TextView) headerTabLayout.findViewById(R.id.header_tab_title);
            tabTitle.setText(mFolderPathTitleList.get(i));

            // The deepest folder is highlighted with the subclass background and the selected
            // color. Its width limit is lifted so its full name shows.
            if (i == (mFolderPathTitleList.size() - 1)) {
                tabTitle.setBackgroundResource( getTabBgDrawableRes());
                tabTitle.setTextColor(mActivity.getResources().getColor(R.color.header_tab_title_selected_color));
                tabTitle.setMaxWidth(Integer.MAX_VALUE);
            } else {
                tabTitle.setTextColor(mActivity.getResources().getColorStateList(getTabTitleColorRes()));
            }

            mFolderPathLayout.addView(textView);
            mFolderPathLayout.addView(headerTabLayout);
        }
    }

    protected void updateTitleButtonVisibility() {
        // Finds the button resource id whose value in the map is 2.
        int resId = QmediaShareResource.getKeyByValue(mTitleButtonIdMap, 2).intValue();

        // Go to home button
        if (mFolderPathTitleList.isEmpty() || mContentProvider.getDataList().isEmpty()) {
            // Hidden at the root, where the path is empty, and inside a folder with no data.
            mButtonLayout.findViewById(resId).setVisibility(View.GONE);
        } else {
            mButtonLayout.findViewById(resId).setVisibility(View.VISIBLE);
        }

        updateTitleButtonFocus(mRootView);
    }

    /**
     * Runs when a subfolder's provider finishes loading. It shows the subfolder's adapter from the
     * first card with the title visible, then rebuilds the path bar and the title button for the
     * new depth.
     */
    protected Handler mSubfolderLoadFinishedHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            setAdapter(mAdapter);
            setSelectedPosition(0);
            showTitle(true);

            initFolderPathLayout();
            updateTitleButtonVisibility();

            // remove the handler so the next data load does not trigger it again
            mContentProvider.setLoadFinishedHandler(null);
            return true;
        }
    });
}
