/*
 * Splits an already-loaded, flat photo list into one row per date for a Leanback browse screen,
 * using per-date item counts from a timeline request. On a fresh load (action 0), LoadData resets
 * the row cursor and requests the counts before the inherited list load runs.
 * notifyProviderDataUpdated then appends rows for each date group that the loaded list now fully
 * covers. mDataPhotoListstartPos carries over between calls, so notifications for later pages add
 * only the new groups.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;

import com.zendavel.qdk.qtshttp.photostation.PhotoTimeLineEntry;
import com.zendavel.qdk.qtshttp.photostation.PhotoTimelineListData;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;

import java.util.ArrayList;
import java.util.List;

public class PhotoTimelineContentProvider extends PhotoListContentProvider{
    /**
     * Per-date counts that decide where the flat media list is cut into rows. LoadData passes it
     * to the timeline request and addTimelineCardRowToUI reads it.
     */
    private PhotoTimelineListData mPhotoTimelineListData = new PhotoTimelineListData();
    /**
     * Index of the first media entry not yet placed in a row. Only action 0 resets it to 0, and
     * each built row advances it by that row's item count.
     */
    private int mDataPhotoListstartPos = 0;

    public PhotoTimelineContentProvider(Context context, TabInfo tabInfo, ArrayObjectAdapter rootAdapter) {
        super(context, tabInfo,rootAdapter);
    }

    public PhotoTimelineContentProvider(Context context, TabInfo tabInfo, String albumIdPath, ArrayObjectAdapter rootAdapter) {
        super(context, tabInfo, albumIdPath, rootAdapter);
    }

    public void LoadData(int action) {
        // Action 0 starts over, so the cursor is reset before the counts are requested and rows
        // are rebuilt from the first entry.
        if(action == 0) {
            mDataPhotoListstartPos = 0;
            mPhotoStationAPI.getTimelineCountListXML(mPhotoTimelineListData, 0,
                                                     albumIdPath, "","0",
                                                     mCancelController);
        }
        super.LoadData(action);

    }


    public void notifyProviderDataUpdated(int action, ArrayList newDataList){
        // Action 1 with no loaded list only clears the refreshing flag and returns, so
        // mLoadFinishedHandler is not notified.
        if(getDataList() == null && action == 1) {
            mIsRefreshing = false;
            return;
        }
        // Other actions skip row building but still reach the handler below, which gets the action
        // as its message code.
        if(action == 0 || action == 1)
            addTimelineCardRowToUI();
        if(action == 1)
            mIsRefreshing = false;
        if(mLoadFinishedHandler != null)
            mLoadFinishedHandler.sendEmptyMessage(action);
    }
    private void addTimelineCardRowToUI(){
        if(mPhotoTimelineListData == null || mPhotoTimelineListData.getTimelineList() == null || mPhotoTimelineListData.getTimelineList().size() == 0){
            return;
        }
        ArrayList<QCL_MediaEntry> mediaEntryList = getDataList();

        if(mediaEntryList == null || mediaEntryList.size()== 0){
            return;
        }
        Card card = null;

        List<PhotoTimeLineEntry>  listTimelineData = mPhotoTimelineListData.getTimelineList();
        CardPresenterSelector mCardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mContext);
        int startCount = 0;
        for(PhotoTimeLineEntry data :listTimelineData){
            ArrayList<PhotoTimeLineEntry.Date> timeLineDateList = data.getTimelineDateList();
            if(timeLineDateList != null && timeLineDateList.size() > 0){
                for(PhotoTimeLineEntry.Date timelineDate : timeLineDateList){
                    int itemCount = timelineDate.getDateItemCount();
                    if(itemCount <= 0)
                        continue;
                    // startCount totals the counts of the non-empty dates seen so far, so groups
                    // already turned into rows on an earlier call are skipped. Example: with
                    // counts 3, 0, 5 and 6 entries loaded, entries 0 to 2 become one row and the
                    // 5-group stops the walk (6 < 3 + 5). A later call with 10 entries skips the
                    // first group, builds entries 3 to 7 and leaves the cursor at 8.
                    if(startCount >= mDataPhotoListstartPos){
                        // stop when the loaded media list does not yet cover this date group
                        if(mediaEntryList.size() < (mDataPhotoListstartPos + itemCount))
                            return;
                        CardRow cardRow = new CardRow();
                        cardRow.setTitle(timelineDate.getDisplayDate());

                        ArrayObjectAdapter arrayObjectAdapter = new ArrayObjectAdapter(mCardPresenterSelector);
                        ArrayList<Card> cardList = new ArrayList<>();
                        for(int iCardCount = 0; iCardCount < itemCount; iCardCount++){
                            // Each card gets its absolute position in the media list, not its
                            // index inside the row.
                            card = createCard(mediaEntryList.get(mDataPhotoListstartPos+iCardCount),(mDataPhotoListstartPos+iCardCount));
                            cardList.add(card);
                            arrayObjectAdapter.add(card);
                        }
                        mDataPhotoListstartPos+= itemCount;
                        cardRow.setCards(cardList);
                        mRootAdapter.add(new CardListRow(new HeaderItem(cardRow.getTitle()), arrayObjectAdapter, cardRow));
                    }
                    startCount += itemCount;
                }
            }
        }
    }
}
