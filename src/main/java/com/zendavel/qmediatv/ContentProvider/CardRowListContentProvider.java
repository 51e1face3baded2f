/*
 * Loads items of a generic type on a background thread and turns them into leanback cards, either
 * as one list row inside a root adapter of rows or as a flat grid of cards in the root adapter.
 * LoadData starts a LoadDataRunnable, which fills newDataCacheList through the subclass's
 * LoadDataImp while holding that list's lock. updateUIHandler then runs on the main looper, merges
 * the cache into mDataList and calls UpdateDataImp, which routes to notifyProviderDataUpdated to
 * add, replace or drop cards. LoadMoreFired gates paging: it is cleared after each handled UI
 * message or after a grid load that did not deliver, and set when a load-more starts.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.annotation.IntDef;
import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;
import com.zendavel.qmediatv.model.LinkCard;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.debugtools.DebugLog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;



/**
 * Subclasses supply the session checks, the actual loading into a list and the card built for each
 * item; everything else here is shared paging and UI wiring.
 */
public abstract class CardRowListContentProvider<ItemType> {
    public static final int CANCELED = 1;
    /**
     * Because this is negative, needLoadMore's test UIListSize < totalItemCount fails for any
     * non-negative size. Grid paging therefore cannot start until a subclass calls
     * setTotalItemCount.
     */
    public static final int LIST_TOTAL_COUNT_UNDETERMINED = -9527;

    //for adapter type
    public static final int ADAPTER_TYPE_LIST_ROWS = 1;
    public static final int ADAPTER_TYPE_GRID = 2;

    //for load data
    public static final int CONTENT_REFRESH = 0;
    public static final int CONTENT_LOADMORE = 1;
    @IntDef({CONTENT_REFRESH, CONTENT_LOADMORE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoadAction {}

    //for update action
    static public final int ADD_ITEM = 0;
    static public final int UPDATE_FULL_LIST = 1;
    static public final int DROP_LIST = 2;
    @IntDef({ADD_ITEM, UPDATE_FULL_LIST, DROP_LIST})
    @Retention(RetentionPolicy.SOURCE)
    public @interface UpdateAction {}

    protected Context mContext = null;
    protected ArrayObjectAdapter mRootAdapter = null;//<-- row adapters
    /**
     * Example: with 100 cards shown and selection at 92, 8 remain unseen, which is below 10, so
     * more is requested.
     */
    protected int unRevealedDataNumber = 10; // The remaining elements that are not shown are less than this number, the LoadMore will be triggered
    protected QtsHttpCancelController mCancelController = new QtsHttpCancelController();
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController();
    protected int mCurrentPage = 0;
    protected int mAdapterType = ADAPTER_TYPE_LIST_ROWS;
    /**
     * Copied from the tab's type id in the constructor, and -1 when the tab-less constructor is
     * used.
     */
    protected int mApiIndex         = -1;
    protected TabInfo mTabInfo  = new TabInfo(-1,"");
    /**
     * Both sort ids are only stored here, by setSortOption or the three-argument LoadData, and
     * read back through getters.
     */
    protected int mSortOrderId = 0;
    protected int mSortTypeId = 99;
    protected Handler mLoadingDialogHandler = null;
    protected Handler mLoadFinishedHandler = null;
    /**
     * Set true when a refresh load starts. Cleared after any UPDATE_FULL_LIST notification, or
     * after a grid load that did not deliver.
     */
    protected boolean mIsRefreshing = false;
    protected Object mExtraData = new Object();

    //Overall data list
    private ArrayList<ItemType> mDataList = null;
    /**
     * Written by the loader thread and drained by updateUIHandler on the main thread; its monitor
     * also keeps those two from overlapping.
     */
    private ArrayList<ItemType> newDataCacheList = null;

    //Data loading thread object
    private Thread mProcessThread = null;
    private LoadDataRunnable mRunnable = null;

    //Paging loading will use the number of items per page
    private int itemPerPage = 99;

    //In paging loading, the total number of data source items
    private int mTotalItemCount = LIST_TOTAL_COUNT_UNDETERMINED;

    //Flag to avoid duplicate concurrent JOBs
    private volatile boolean LoadMoreFired = true;

    /**
     * Used both as the id of the CardListRow built here and as the id getRowPosition searches for
     * among the root adapter's rows.
     */
    private int mRowIndex = 0;
    private int mRowTitleRes = 0;

    /**
     * -1 means the link card keeps its own local image.
     */
    private int mContentPageLinkIconRes = -1;
    /**
     * Nonzero turns on the trailing link card in createCardListRow and also stops onItemSelected
     * from paging the grid.
     */
    private int mContextPageLinkIndex = 0;


    protected BrowseSupportFragment.MainFragmentAdapter mMainFragmentAdapter = null;

    public ArrayObjectAdapter getRootAdapter() {
        return mRootAdapter;
    }


    // Defalt constructor
    public CardRowListContentProvider() {
        mDataList =new ArrayList<ItemType>();
        newDataCacheList =new ArrayList<ItemType>();
    }

    public CardRowListContentProvider(Context context, TabInfo tabInfo, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter rootAdapter, int rowIndex)
    {
        this.mMainFragmentAdapter = mainFragmentAdapter;
        this.mContext = context;
        this.mTabInfo = tabInfo;
        this.mApiIndex = tabInfo.getTypeId();
        this.mRootAdapter = rootAdapter;
        this.mDataList =new ArrayList<ItemType>();
        this.newDataCacheList =new ArrayList<ItemType>();

        this.mRowIndex = rowIndex;
        // The provider is a list-row provider only when a main fragment adapter is given and the
        // root adapter does not present cards directly. With a null main fragment adapter it is
        // always a grid, and the root adapter is not inspected.
        if (mainFragmentAdapter!=null && !(rootAdapter.getPresenterSelector() instanceof CardPresenterSelector)) {
            mAdapterType = ADAPTER_TYPE_LIST_ROWS;
        }
        else {
            mAdapterType = ADAPTER_TYPE_GRID;
        }
    }

    //Construct method without type ID
    public CardRowListContentProvider(Context context, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter rootAdapter, int rowIndex)
    {
        this(context, new TabInfo(-1, ""), mainFragmentAdapter, rootAdapter, rowIndex);
    }

    public abstract boolean isSessionEmpty();
    public abstract void updateSession();
    public abstract boolean hasMediaSourcePath();

    //internal interface: override
    protected abstract boolean LoadDataImp(@LoadAction int action, TabInfo tabInfo, ArrayList<ItemType> newDataList);
    /**
     * index is the item's position in the whole data list, not within one page.
     */
    protected abstract Card createCard(ItemType data, int index);


    /**
     * For CONTENT_LOADMORE, newData is not used further: ADD_ITEM builds the missing cards from
     * mDataList, which the handler has already extended. The return value is always false.
     */
    protected boolean UpdateDataImp(@LoadAction int action, ArrayList<ItemType> newData)
    {
        switch (action) {
            case CONTENT_REFRESH:
                if (newData == null || newData.isEmpty())
                {
                    notifyProviderDataUpdated(DROP_LIST, null);
                }
                else
                    notifyProviderDataUpdated(UPDATE_FULL_LIST, newData);
                break;
            case CONTENT_LOADMORE:
                notifyProviderDataUpdated(ADD_ITEM, newData);
                break;
            default:
                break;
        }
        return false;
    }

    //external interface: reload
    public int getTotalItemCount()
    {
        return mTotalItemCount;
    }

    protected void setTotalItemCount(int totalCount)
    {
        mTotalItemCount = totalCount;
    }

    public int getItemPrePage()
    {
        return itemPerPage;
    }

    public void setItemPrePage(int number)
    {
        itemPerPage = number;
    }

    public ArrayList<ItemType> getDataList() {
        return mDataList;
    }

    /**
     * The previous runnable is only flagged. If it is still inside LoadDataImp it keeps the cache
     * lock, so the new runnable blocks until it finishes, and its own results are discarded by the
     * canceled check.
     */
    public void LoadData(@LoadAction int loadAction) {
        if (mProcessThread != null && mRunnable != null) {
            mProcessThread.interrupt();
            mRunnable.cancel();
        }
        mRunnable = new LoadDataRunnable(loadAction);
        mProcessThread = new Thread(mRunnable);
        mProcessThread.start();
        if (loadAction == CONTENT_REFRESH)
            mIsRefreshing = true;
    }

    /**
     * Stores the sort options before loading, so LoadDataImp implementations can read them through
     * the getters.
     */
    public void LoadData(@LoadAction int loadAction, int sortOrder, int sortType) {
        mSortOrderId = sortOrder;
        mSortTypeId = sortType;
        LoadData(loadAction);
    }

    /**
     * Passing mDataList itself makes notifyProviderDataUpdated skip its copy step and just rebuild
     * the UI from the current list.
     */
    public void show() {
        notifyProviderDataUpdated(UPDATE_FULL_LIST, mDataList);
    }

    public void refreshAttachedUIWithCurrentList()
    {
        notifyProviderDataUpdated(UPDATE_FULL_LIST, mDataList);
    }

    /**
     * Here the caller supplies the list instead of LoadDataImp producing it. The cache reference
     * is swapped to it and the total is set to its size. The message sent has what 0 and arg1 0,
     * so the handler does not merge into mDataList itself. Because ADD_ITEM and CONTENT_REFRESH
     * share the value 0, UpdateDataImp takes the refresh path: a non-empty list replaces the UI
     * list, and an empty one drops it.
     */
    public void updateDataList(ArrayList preLoadedPhotoList)
    {
        final ArrayList<ItemType> dataList = preLoadedPhotoList;
        //new thread for updating list
        new Thread() {
            public void run(){
                super.run();

                updateSession();

                if (dataList!=null) {
                    newDataCacheList = dataList;
                    setTotalItemCount(dataList.size());
                }

                updateUIHandler.sendEmptyMessage(ADD_ITEM);

                if (mLoadingDialogHandler != null) {
                    Message msg = new Message();
                    msg.what = 2;//LoadFinished
                    msg.arg1 = isCanceled() ? CANCELED : 0;
                    mLoadingDialogHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Only the two controllers are flagged. A running LoadDataRunnable's own canceled flag is
     * untouched, so its results still reach the UI unless LoadData replaces it.
     */
    public void cancel() {
        mCommandResultController.cancel();
        mCancelController.setCancel();
    }

    public boolean isRefreshing() {
        return mIsRefreshing;
    }

    public boolean isCanceled() {
        return mCommandResultController.isCancelled()  || mCancelController.isCancelled();
    }

    public int getApiIndex() {
        return mApiIndex;
    }

    public void setRowTitleRes(int titleRes){
        mRowTitleRes = titleRes;
    }

    /**
     * Null when no title resource was set, and that null becomes the row header's title.
     */
    public String getRowTitle() {
        if (mRowTitleRes!=0)
            return mContext.getString(mRowTitleRes);
        else
            return null;
    }

    public int getSortOrderId() {
        return mSortOrderId;
    }

    public int getSortTypeId() {
        return mSortTypeId;
    }

    public void setLoadingDialogHandler(Handler loadingDialogHandler){
        mLoadingDialogHandler = loadingDialogHandler;
    }

    public void setLoadFinishedHandler(Handler loadFinishedHandler) {
        mLoadFinishedHandler = loadFinishedHandler;
    }

    public Handler getLoadFinishedHandler() {
        return mLoadFinishedHandler;
    }

    public void setSortOption(int sortTypeId, int sortOrderId) {
        mSortTypeId = sortTypeId;
        mSortOrderId = sortOrderId;
    }

    public void setExtraData(Object object){
        mExtraData = object;
    }

    public Object getExtraData(){
        return mExtraData;
    }

    /**
     * Only grids page on selection; list rows ignore this. Paging needs three things: the gate
     * open, no content-page link configured, and needLoadMore agreeing.
     */
    public void onItemSelected(int itemPosition) {
        if (mAdapterType == ADAPTER_TYPE_GRID) {
            int adapterSize = 0;
            if(mRootAdapter!=null) { // here selected item and viewHolder may be dismissed by presenter
                adapterSize = mRootAdapter.size();
            }
            else {
                adapterSize = mDataList.size(); // mRootAdapter is null when CardRowListContentProvider is initialing
            }
            if (!LoadMoreFired && needLoadMore(itemPosition, adapterSize, mTotalItemCount) && mContextPageLinkIndex==0) {
                LoadData(CardRowListContentProvider.CONTENT_LOADMORE);
                LoadMoreFired = true;
            }
        }
    }

    /**
     * Skips the position and total checks of needLoadMore, but still respects LoadMoreFired, so
     * repeated calls start at most one load per UI update.
     */
    public void forceLoadMore() {
        if (!LoadMoreFired) {
            LoadData(CardRowListContentProvider.CONTENT_LOADMORE);
            LoadMoreFired = true;
        }
    }

    public void setContentPageLinkCard(int contentPageIndex, int imageResId){
        mContextPageLinkIndex = contentPageIndex;
        mContentPageLinkIconRes = imageResId;
    }

    public void removeContentPageLinkCard() {
        mContextPageLinkIndex = 0;
        mContentPageLinkIconRes = -1;
    }

    // internal method: optional to override
    protected boolean needLoadMore(int UIPosition, int UIListSize, int totalItemCount) {
        Log.i("Hktext loadmore",UIPosition + " "+UIListSize+" "+totalItemCount);
        return ((UIListSize - UIPosition) < unRevealedDataNumber) && (UIListSize < totalItemCount);
    }

    /**
     * An empty list yields one TEXT placeholder card with id -1 showing the no-files message, so
     * the row never has zero cards.
     */
    protected CardListRow createCardListRow(Context context, ArrayList<ItemType> dataList) {
        CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(context);
        ArrayObjectAdapter row = new ArrayObjectAdapter(cardPresenterSelector);
        List<Card> cardList = new ArrayList<Card>();
        CardRow cardRowData = new CardRow();
        if (!dataList.isEmpty()) {
            for (int i = 0; i < dataList.size(); i++) {
                Card c = createCard(dataList.get(i), i);
                row.add(c);
                cardList.add(c);
            }
        }
        else {
            Card c = new Card(Card.Type.TEXT);
            c.setId(-1);
            c.setTitle("");
            c.setExtraText(context.getString(R.string.no_files_or_folders));
            row.add(c);
            cardList.add(c);
        }

        // Example: 99 loaded of 250 in total, so card 98 is swapped for a link card built from it,
        // in both the adapter and the CardRow's card list.
        if(mContextPageLinkIndex!=0 && mTotalItemCount>dataList.size()) {
            Card c = createLinkCard(cardList.get(cardList.size()-1));
            row.replace(dataList.size()-1, c);
            cardList.remove(dataList.size()-1);
            cardList.add(c);
        }

        cardRowData.setTitle(getRowTitle());
        cardRowData.setCards(cardList);

        HeaderItem header = new HeaderItem(cardRowData.getTitle());
        return new CardListRow(mRowIndex, header, row, cardRowData);
    }

    protected List<Card> createCardGrid(ArrayList<ItemType> dataList) {
        List<Card> cardGrid = new ArrayList<Card>();
        for (int i = 0; i < dataList.size(); i++) {
            Card c = createCard(dataList.get(i), i);
            cardGrid.add(c);
        }
        return cardGrid;
    }

    protected Card createLinkCard(Card card){
        Card.Type linkCardType = getLinkCardType();
        LinkCard linkCard = new LinkCard(linkCardType,mContextPageLinkIndex);
        linkCard.setId(card.getId());
        // The background is taken from the link card's default local image before any custom icon
        // is applied below, so a custom icon does not change the background.
        linkCard.setBackgroundImageResourceId(linkCard.getLocalImageResourceId());
        if(card.getImageUrl() != null) {
            linkCard.setBackgroundImageUrl(card.getImageUrl());
        }
        if(mContentPageLinkIconRes != -1) {
            linkCard.setLocalImageResourceId(mContentPageLinkIconRes);
        }
        if(card instanceof MediaCard) {
            linkCard.setMedia(((MediaCard)card).getMedia());
        }
        linkCard.setTitle(mContext.getString(R.string.more));

        return linkCard;
    }

    protected Card.Type getLinkCardType() {
        return Card.Type.DEFAULT;
    }

    /**
     * Appends only cards for items beyond those already in the row. Example: 99 cards and 198
     * items adds cards for indexes 99 to 197. Existing cards are never rebuilt or removed.
     */
    protected void updateCardListRow(CardListRow crow, ArrayList<ItemType> newDataList) {
        if (crow!=null) {
            //TODO: make sure update the current CRow, instead of using order sequentially
            ArrayObjectAdapter crowAdapter = (ArrayObjectAdapter) crow.getAdapter();
            List<Card> crowCards = crow.getCardRow().getCards();

            for(int k=crowCards.size();k<newDataList.size();k++) {
                Card c = createCard(newDataList.get(k), k);
                crowAdapter.add(c);
                crowCards.add(c);
            }
        }
    }

    /**
     * Uses the adapter size as the count of cards already built and appends the rest. It assumes
     * the grid adapter holds exactly one card per earlier item.
     */
    protected void updateCardGrid(ArrayList<ItemType> dataList) {
        //TODO: make sure update the current Grid, instead of using order sequentially
        int startPos = mRootAdapter.size();
        for(int k=startPos;k<dataList.size();k++) {
            Card c = createCard(dataList.get(k), k);
            mRootAdapter.add(c);
        }
    }

    class LoadDataRunnable implements Runnable {
        @LoadAction
        int loadAction;
        LoadDataRunnable(@LoadAction int action) {
            loadAction = action;
        }
        /**
         * Read by this runnable's own thread and written by the thread calling LoadData, hence
         * volatile.
         */
        volatile boolean canceled = false;
        public void cancel(){
            canceled = true;
        }
        @Override
        public void run() {
            try {
                if ( mLoadingDialogHandler!=null && loadAction==CONTENT_REFRESH) {
                    mLoadingDialogHandler.sendEmptyMessage(1);//StartLoading
                }

                boolean loaded = false;
                //Only when regardless of concurrency
                synchronized(newDataCacheList) {
                    newDataCacheList.clear();
                    updateSession();
                    if (hasMediaSourcePath())
                        loaded = LoadDataImp(loadAction, mTabInfo, newDataCacheList);
                }

                if (!canceled && loaded) {
                    // arg1 == 1 asks the main thread to merge the cache into mDataList
                    updateUIHandler.obtainMessage(loadAction, 1, 0).sendToTarget();
                }
                else {
                    // A list row still gets the UI message after a failure, so an empty cache on
                    // refresh drops the row. A grid only sends DROP_LIST to the finish handler
                    // when a refresh came back empty, and keeps its cards; a load of its own that
                    // failed ends, so a later one can start and its cards take clicks.
                    if (mAdapterType == ADAPTER_TYPE_LIST_ROWS && !canceled) {
                        updateUIHandler.sendEmptyMessage(loadAction);
                    }
                    else if (mAdapterType == ADAPTER_TYPE_GRID && loadAction == CONTENT_REFRESH && (newDataCacheList == null || newDataCacheList.isEmpty())) {
                        if (mLoadFinishedHandler != null) {
                            mLoadFinishedHandler.sendEmptyMessage(DROP_LIST);
                        }
                    }
                    if (mAdapterType == ADAPTER_TYPE_GRID && !canceled) {
                        LoadMoreFired = false;
                        mIsRefreshing = false;
                    }
                }
            }
            catch (Exception e) {
                // Exceptions are only logged. Nothing is posted to the UI and LoadMoreFired keeps
                // its value, but the finally block still reports the load as finished.
                DebugLog.log("CardRowListContentProvider - LoadData Exception:"+e.toString());
            }finally {
                if ( mLoadingDialogHandler!=null ) {
                    Message msg = new Message();
                    msg.what = 2;//LoadFinished
                    msg.arg1 = isCanceled() ? CANCELED : 0;
                    mLoadingDialogHandler.sendMessage(msg);
                }

            }
        }
    }

    //Handler for updating list
    Handler updateUIHandler = new Handler( Looper.getMainLooper()) {
        // arg1 1 marks a successful load whose cache must be merged; a refresh first empties
        // mDataList. The cache is passed to UpdateDataImp before being cleared, so an empty
        // refresh can be recognized and the row dropped.
        public void  handleMessage (Message msg){
            synchronized(newDataCacheList) {
                if (msg.arg1 == 1) {
                    if (msg.what == CONTENT_REFRESH) {
                        mDataList.clear();
                    }
                    mDataList.addAll(newDataCacheList);
                }
                UpdateDataImp(msg.what, newDataCacheList);
                newDataCacheList.clear();

                // Reopens paging after every UI message, whether or not anything was merged.
                LoadMoreFired = false;

            }
        }
    };//here defines an anonymous handler with Looper object

    /**
     * Runs on the caller's thread; from updateUIHandler that is the main thread, which the
     * leanback adapters need. The finish handler receives the update action as its message code
     * after the UI has changed.
     */
    public void notifyProviderDataUpdated(@UpdateAction int updateAction, ArrayList<ItemType> dataList) {
        if (mDataList==null && updateAction == UPDATE_FULL_LIST) {
            mIsRefreshing = false;
            return;
        }
        switch (updateAction) {
            //For add item
            case ADD_ITEM:
                if (mAdapterType== ADAPTER_TYPE_LIST_ROWS) {
                    int rowPos = getRowPosition();
                    if (rowPos!=-1) {
                        updateCardListRow((CardListRow) mRootAdapter.get(rowPos), mDataList);
                        if (mMainFragmentAdapter!=null) mMainFragmentAdapter.getFragmentHost().notifyDataReady(mMainFragmentAdapter);
                    }
                }
                else if (mAdapterType== ADAPTER_TYPE_GRID){
                    updateCardGrid(mDataList);
                }
                break;
            //For update full list
            case UPDATE_FULL_LIST:
                // When the caller passes mDataList itself, clearing first would empty the source
                // before the copy, so the copy is skipped.
                if (mDataList!=dataList) {
                    mDataList.clear();//<--To make sure we have a clean list
                    mDataList.addAll(dataList);
                }
                if (mAdapterType== ADAPTER_TYPE_LIST_ROWS) {
                    int rowPos = getRowPosition();
                    if (rowPos!=-1) {
                        // The whole row is rebuilt so the placeholder and link-card rules in
                        // createCardListRow apply again.
                        mRootAdapter.replace(rowPos, createCardListRow(mContext, mDataList));
                        if (mMainFragmentAdapter!=null) mMainFragmentAdapter.getFragmentHost().notifyDataReady(mMainFragmentAdapter);
                    }
                }
                else if (mAdapterType== ADAPTER_TYPE_GRID){
                    // Grid cards are rebuilt from scratch, unlike ADD_ITEM, which only appends.
                    mRootAdapter.clear();
                    mRootAdapter.addAll(0,createCardGrid(mDataList));
                }
                break;
            //Clear List
            case DROP_LIST:
                mDataList.clear();

                if (mAdapterType== ADAPTER_TYPE_LIST_ROWS) {
                    int rowPos = getRowPosition();
                    if (rowPos!=-1)
                        mRootAdapter.removeItems(rowPos, 1);
                }
                else if (mAdapterType== ADAPTER_TYPE_GRID){
                    mRootAdapter.clear();
                }
                break;
        }

        if(updateAction == UPDATE_FULL_LIST) {
            mIsRefreshing = false;
        }

        if (mLoadFinishedHandler!=null) {
            mLoadFinishedHandler.sendEmptyMessage(updateAction);
        }

    }

    /**
     * Scans the root adapter linearly and casts every entry to ListRow, so it is only valid for
     * list-row providers. It returns -1 when no row carries this provider's id.
     */
    protected int getRowPosition() {
        int rowPos = -1;

        for(int i=0;i<mRootAdapter.size();i++) {
            if (((ListRow)mRootAdapter.get(i)).getId()==mRowIndex) {
                rowPos = i;
                break;
            }
        }
        return rowPos;
    }


}
