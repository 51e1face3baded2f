/*
 * Shows photos as timeline rows on top of the base timeline fragment. initContentProvider builds a
 * timeline provider from the API index and link id, and gives it two handlers. The first is
 * mLoadDialogHandler, which the provider messages to show or hide the loading layout. The second
 * is a LoadMorePageIfNeedHandler, which keeps asking for pages while a load adds no rows and items
 * remain. createRows starts the first load on a worker thread, and selecting one of the last rows
 * asks for more. Clicking a photo card passes the session and provider to PhotoPlayerActivity,
 * whose static play content is cleared on return.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.google.gson.JsonSyntaxException;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseTimelineFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.ContentProvider.PhotoTimelineContentProviderByQuMagie;
import com.zendavel.qmediatv.MediaPlayerTv.PhotoPlayer.PhotoPlayerActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Session;

public class PhotoTimelineFragment extends BaseTimelineFragment {
    /**
     * Matched in onActivityResult to recognise the return from PhotoPlayerActivity.
     */
    private final int REQUEST_CODE_PHOTO_PLAYER = 1;
    private Handler mLoadDialogHandler;


    public PhotoTimelineFragment() {
        // A Handler made with only a callback binds to the looper of the thread that constructs
        // the fragment, so the provider's messages are handled there.
        mLoadDialogHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    // Message 1 shows the loading layout.
                    case 1:
                        if (mLoadingLayout != null)
                            mLoadingLayout.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // Message 2 hides the layout only while the provider has no load-finished
                        // handler, so it stays up during automatic paging until
                        // LoadMorePageIfNeedHandler hides it itself.
                        if (mLoadingLayout != null && mContentProvider!=null && mContentProvider.getLoadFinishedHandler()==null)
                            mLoadingLayout.setVisibility(View.GONE);
                        break;
                }
                return true;

            }

        });
    }

    @Override
    protected void onTitleButtonClickedEvent(int buttonId) {
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.bg_content_page_photo;
    }

    @Override
    protected PhotoListContentProvider initContentProvider() {
        // Falls back to an empty path when no link id was given.
        String albumPath = "";
        if (mLinkId != null) {
            albumPath = mLinkId;
        }
        int timelineType = getTimelineTypeId();

        // The provider fills mRowsAdapter directly, so rows appear as pages arrive.
        PhotoListContentProvider provider = new PhotoTimelineContentProviderByQuMagie(mActivity, new TabInfo(timelineType, ""), mRowsAdapter);

        ((PhotoTimelineContentProviderByQuMagie) provider).setAlbumIdPath(albumPath);
        provider.setLoadingDialogHandler(mLoadDialogHandler);
        // A baseline of 0 rows means that if the first load adds no rows and more items remain,
        // another page is requested at once.
        provider.setLoadFinishedHandler(new LoadMorePageIfNeedHandler(0));

        return provider;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle(view.getContext().getString(R.string.tv_sort_by_timeline));
    }

    @Override
    protected void createRows() {
        try {
            // Loading runs off the UI thread; the adapter is cleared first so LoadData(0) rebuilds
            // from the first page.
            Thread t = new Thread() {
                public void run() {
                    mRowsAdapter.clear();
                    mContentProvider.LoadData(0);
                }
            };
            t.start();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof Card) {
            Card card = (Card) item;
            if (card.getType() == Card.Type.PHOTO) {
                QCL_Session photoSession = QmediaConnectionHelper.getSingletonObject().getPhotoSession(new QBW_CommandResultController());
                Intent intent = new Intent();
                intent.setClass(mActivity, PhotoPlayerActivity.class);
                PhotoPlayerActivity.setPlayContent(photoSession, mContentProvider, card.getId());
                startActivityForResult(intent, REQUEST_CODE_PHOTO_PLAYER);
            }
        }
    }

    @Override
    protected void onItemSelectedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {

        int index = mRowsAdapter.indexOf(row);

        // Fires only for the last three rows: with 10 rows, index must exceed 6, so rows 7, 8 and
        // 9 qualify.
        if ((index < mRowsAdapter.size()) && (index > (mRowsAdapter.size() - 4))) {
            // Only while fewer items are loaded than the server total; the new handler records the
            // current row count so paging goes on if this page adds no rows.
            if (mContentProvider.getDataList().size() < mContentProvider.getTotalItemCount()) {
                mContentProvider.setLoadFinishedHandler(new LoadMorePageIfNeedHandler(mRowsAdapter.size()));
                mContentProvider.forceLoadMore();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PHOTO_PLAYER:
                // Runs whatever the result code, dropping the session, provider and card id set
                // when the photo was clicked.
                PhotoPlayerActivity.clearPlayContent();
                break;
        }
    }

    // Maps the current photo API index to the timeline tab type.
    private int getTimelineTypeId() {
        // Any API index other than 1, 2 or 7 maps to 11.
        switch (mApiIndex) {
            case 1:
                return 9;
            case 2:
                return 10;
            case 7:
                return 12;
            default:
                return 11;
        }
    }

    /**
     * Finish handler that compares the row count after a load with the count it was created with.
     */
    private class LoadMorePageIfNeedHandler extends Handler {
        protected int rowNumBeforeLoading;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContentProvider == null)
                return;
            // Example: made with 20 rows, still 20 rows after the load, and 60 of 100 items
            // loaded, so another page is forced with a new baseline of 20; if rows grew or all
            // items are loaded, paging stops.
            if ((rowNumBeforeLoading == mRowsAdapter.size()) &&(mContentProvider.getDataList().size() < mContentProvider.getTotalItemCount())) {
                mContentProvider.setLoadFinishedHandler(new LoadMorePageIfNeedHandler(mRowsAdapter.size()));
                mContentProvider.forceLoadMore();
            } else {
                // Detaching lets mLoadDialogHandler's message 2 hide the loading layout on later
                // loads.
                mContentProvider.setLoadFinishedHandler(null);
                if (mLoadingLayout != null)
                    mLoadingLayout.setVisibility(View.GONE);
            }

        }

        public LoadMorePageIfNeedHandler(int rowCountBeforeLoading) {
            rowNumBeforeLoading = rowCountBeforeLoading;
        }
    }
}
