/*
 * Shows a timeline as one leanback row per date, built on the photo station list loading. A fresh
 * load first fetches the per-date photo counts and then lets the parent load the flat photo list
 * page by page. After each load result, addTimelineCardRowToUI walks the dates in order and cuts
 * successive runs of the flat list into rows. mDataPhotoListstartPos records how many photos are
 * already in rows, so later results only append new dates.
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

public class PhotoTimelineContentProviderByPS extends PhotoListContentProviderByPS {
    /**
     * Holds the per-date photo counts that decide how the flat list is split into rows.
     */
    private PhotoTimelineListData mPhotoTimelineListData;
    /**
     * Number of photos from the flat list already placed in rows; it is also the index of the next
     * photo to place.
     */
    private int mDataPhotoListstartPos = 0;
    
    public PhotoTimelineContentProviderByPS(Context context, TabInfo tabInfo, ArrayObjectAdapter mRootAdapter) {
        super(context, tabInfo, mRootAdapter);
        mPhotoTimelineListData = new PhotoTimelineListData();
    }

    public PhotoTimelineContentProviderByPS(Context context, TabInfo tabInfo, String currentAlbum, ArrayObjectAdapter mRootAdapter) {
        super(context, tabInfo, currentAlbum, mRootAdapter);
        mPhotoTimelineListData = new PhotoTimelineListData();
    }
    
    @Override
    public void LoadData(int loadId) {
        // A fresh load resets the row position and fetches the counts again before the parent
        // starts loading.
        if (loadId == 0) {
            mDataPhotoListstartPos = 0;
            mPhotoStationAPI.getTimelineCountListXML(mPhotoTimelineListData, 0, albumIdPath, "", "0", mCancelController);
        }
        super.LoadData(loadId);
    }

    @Override
    public void notifyProviderDataUpdated(int resultId, ArrayList dataList) {
        // Result 1 with no data list only ends the refresh and adds no rows.
        if (getDataList() == null && resultId == 1) {
            mIsRefreshing = false;
            return;
        }

        // Only results 0 and 1 add rows; every result is still passed on to the load-finished
        // handler.
        if (resultId == 0 || resultId == 1)//Add data to mCardRowView
            addTimelineCardRowToUI();


        if(resultId == 1)
            mIsRefreshing = false;
        if (mLoadFinishedHandler != null) {
            mLoadFinishedHandler.sendEmptyMessage(resultId);
        }
    }

    private void addTimelineCardRowToUI(){
        if(mPhotoTimelineListData == null
                || mPhotoTimelineListData.getTimelineList() == null
                || mPhotoTimelineListData.getTimelineList().size() == 0)
            return;

        ArrayList allDataList = getDataList();
        if(allDataList == null || allDataList.size() == 0)
            return;


        int photoIndexInDate = 0;
        List<PhotoTimeLineEntry> timelineDataList = mPhotoTimelineListData.getTimelineList();

        //Add data to mCardRowView
        CardPresenterSelector mCardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mContext);
        for(PhotoTimeLineEntry itemData:timelineDataList){
            ArrayList<PhotoTimeLineEntry.Date> dateList = itemData.getTimelineDateList();
            if(dateList==null ||dateList.size()<=0)
                continue;
            for(PhotoTimeLineEntry.Date dateData:dateList){
                int photoCountForThisDate = dateData.getDateItemCount();
                if(photoCountForThisDate <=0)  //This date has not photo
                    continue;
                // Example: dates of 3 and 4 photos with 3 already placed. The first date starts at
                // 0 and is skipped; the second starts at 3, so items 3 to 6 form its row.
                int photoListCurrentPos = photoIndexInDate;
                photoIndexInDate += photoCountForThisDate;
                if(photoListCurrentPos >= mDataPhotoListstartPos) {

                    // Stops if the list does not yet hold all of this date's photos; that date is
                    // added on a later call. Example: start 3, count 4 and list size 5 return
                    // here.
                    if(allDataList.size() < mDataPhotoListstartPos + photoCountForThisDate){
                        return;
                    }

                    CardRow mCardRow = new CardRow();
                    mCardRow.setTitle(dateData.getDisplayDate());

                    ArrayObjectAdapter listRowAdapter = new ArrayObjectAdapter(mCardPresenterSelector);
                    List<Card> dataList = new ArrayList<Card>();
                    for(int i=0; i< photoCountForThisDate;i++) {
                        // This expects the flat list to be in the same order as the dates, with
                        // each date's photos in one run.
                        int postion =  mDataPhotoListstartPos + i;
                        QCL_MediaEntry qclData = (QCL_MediaEntry)allDataList.get(postion);
                        Card card = createCard(qclData, postion);
                        dataList.add(card);
                        listRowAdapter.add(card);
                    }
                    mDataPhotoListstartPos += photoCountForThisDate;
                    mCardRow.setCards(dataList);
                    HeaderItem header1 = new HeaderItem(mCardRow.getTitle());
                    mRootAdapter.add(new CardListRow(header1, listRowAdapter, mCardRow));
                }

            }
        }
    }
}
