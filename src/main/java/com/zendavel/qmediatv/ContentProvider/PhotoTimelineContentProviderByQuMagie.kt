/*
 * Groups a paged photo list into one Leanback row per date, using per-date photo counts fetched
 * from a timeline API. A fresh load fetches the counts first, sums them into totalItemCount and
 * then hands off to the inherited list loading. Each time a page arrives, addTimelineCardRowToUI
 * walks the dates in order and slices the accumulated dataList into CardListRows, appending them
 * to mRootAdapter. The shared cursor mPhotoListStartPos records how far rows have been built, so
 * rows already shown are not added again.
 */
package com.zendavel.qmediatv.ContentProvider

import android.content.Context
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import com.zendavel.qmediatv.AppShareData.QmediaShareResource
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo
import com.zendavel.qmediatv.StationWrapper.qumagie.QuMagieAPIHelper
import com.zendavel.qmediatv.model.Card
import com.zendavel.qmediatv.model.CardRow
import com.zendavel.qmediatv.model.qumagie.TimeLineData
import com.lanmetro.common.library.datastruct.QCL_MediaEntry

class PhotoTimelineContentProviderByQuMagie(context: Context, tabInfo: TabInfo, rowAdapter: ArrayObjectAdapter) : PhotoListContentProviderByQuMagie(context, tabInfo, rowAdapter) {

    /**
     * Latest timeline-count response; its per-date photo counts decide where the flat photo list
     * is cut into rows.
     */
    private var mTimelineData: TimeLineData? = null
    /**
     * Index in dataList of the first photo not yet placed in a row; reset to 0 on a fresh load and
     * advanced by every row built.
     */
    private var mPhotoListStartPos = 0

    override fun LoadData(param: Int) {

        // Only a param of 0 refetches the counts and restarts row building; other values go
        // straight to the inherited load.
        if(param == 0) {
            mPhotoListStartPos = 0
            // apiIndex picks the timeline-count call; 12 needs mAlbumIdPath to be non-null or the
            // !! throws, and any unmatched index falls through to the shared-photos count.
            when(apiIndex){
                12 -> {
                    mTimelineData = mQuMagieStationAPI?.getAlbumPhotosTimelineCount(mAlbumIdPath!!)
                }
                9 ->{
                    mTimelineData = mQuMagieStationAPI?.getRecentlyImportTimelineCount()
                }
                10 ->{
                    mTimelineData = mQuMagieStationAPI?.getRecentlyShootTimelineCount()
                }
                else -> {
                    mTimelineData = mQuMagieStationAPI?.getSharePhotosTimelineCount()
                }

            }
            // totalItemCount changes only on a success status; after a null or failed response it
            // keeps its earlier value.
            mTimelineData?.let {
                if(it.status == QuMagieAPIHelper.API_STATUS_SUCCESS){
                    var totalCount = 0
                    for(timeline in it.dataList){
                        totalCount += timeline.timeline.photoCount
                    }
                    totalItemCount = totalCount
                }
            }
        }
        // Called after the counts so the reset cursor and totalItemCount are in place before the
        // inherited load runs.
        super.LoadData(param)
    }

    override fun notifyProviderDataUpdated(iRequestType: Int, newdata: ArrayList<Any>?) {
        //check if the api is not returning valid object and there's no data have been loaded, stop the loading process
        if(dataList == null && iRequestType == 1){
            mIsRefreshing = false
            return
        }

        // Only request types 0 and 1 build rows, but every type is still forwarded to the handler
        // below.
        if (iRequestType == 0 || iRequestType == 1) {
            addTimelineCardRowToUI()
        }
        if (iRequestType == 1) { // event for load next page, stop loading here
            mIsRefreshing = false
        }

        if (mLoadFinishedHandler != null) {
            mLoadFinishedHandler!!.sendEmptyMessage(iRequestType)
        }
    }


    private fun addTimelineCardRowToUI() {
        val timelineList = mTimelineData
        val photoList = dataList
        // Rows are built only when both the date list and the loaded photo list are non-empty.
        if(timelineList != null && timelineList.dataList.isNotEmpty() && photoList != null && photoList.isNotEmpty()){
            var currentPosition = 0
            val dataList = timelineList.dataList
            val selector = QmediaShareResource.getCardPresenterSelector(mContext)
            for(info in dataList){
                for(timeline in info.timeline.timelineZero){
                    val date = timeline.date
                    val itemCount = date.photoCount
                    if(itemCount<=0)continue

                    // Dates already turned into rows on an earlier call are skipped by stepping
                    // currentPosition up to mPhotoListStartPos.
                    if(currentPosition < mPhotoListStartPos){
                        currentPosition += itemCount
                        continue
                    }

                    // A date is shown only once all its photos are loaded: with counts 3 and 5 and
                    // 3 photos loaded, one row is built and the loop stops; a later call with 8
                    // photos skips the first date and builds the second.
                    if(photoList.size < (mPhotoListStartPos + itemCount)){
                        return // index is out of bound, exit directly
                    }

                    val cardRow = CardRow()
                    cardRow.title = date.date
                    val adapter = ArrayObjectAdapter(selector)
                    val cardList = ArrayList<Card>()
                    for(i in 0 until itemCount){
                        val obj = photoList[mPhotoListStartPos+i]
                        // Entries of other types get no card, yet the cursor still advances by the
                        // full count so later rows stay aligned with the date counts.
                        if (obj is QCL_MediaEntry) {
                            val card = createCard(obj, mPhotoListStartPos + i)
                            cardList.add(card)
                            adapter.add(card)
                        }
                    }
                    mPhotoListStartPos += itemCount
                    cardRow.setCards(cardList)
                    val row = CardListRow(HeaderItem(cardRow.title), adapter, cardRow)
                    mRootAdapter.add(row)
                    currentPosition += itemCount
                }
            }
        }
    }
}
