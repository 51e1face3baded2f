/*
 * Builds a Leanback browse screen of rows for subclasses that supply the rows, a content provider,
 * a background image and item and button handling. onCreate prepares the title-button map, and
 * onCreateView places a loading layout into the browse frame. onActivityCreated then installs the
 * row adapter, obtains the provider, wires the listeners and posts createRows, so rows are built
 * after that call returns. Item clicks and selections go to the abstract hooks. Selection also
 * records the selected card's index within its row, which onBackPressed uses to move back to the
 * first card. Title-button clicks reach onClick and are resolved through mTitleButtonIdMap.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.ListRowPresenterSelectItemViewHolderTask;
import com.zendavel.qmediatv.ContentPageTv.componet.ShadowRowPresenterSelector;
import com.zendavel.qmediatv.ContentProvider.PhotoListContentProvider;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.LoadingLinearLayout;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseTimelineFragment extends BrowseFragment implements View.OnClickListener {
    /**
     * onClick switches on these values, so subclass buttons need other values in mTitleButtonIdMap
     * to reach onTitleButtonClickedEvent.
     */
    public final int TITLE_BUTTON_SEARCH_INDEX = 0;
    public final int TITLE_BUTTON_REFRESH_INDEX = 1;
    protected Activity mActivity = null;

    /**
     * Default API index; only the two-argument setData replaces it.
     */
    protected int mApiIndex = 7;
    protected String mTitle = null;
    protected String mLinkId = null;
    // Maps title button view ids to TITLE_BUTTON_*_INDEX values
    protected Map<Integer, Integer> mTitleButtonIdMap = null;

    /**
     * Built in onActivityCreated and null before that; createRows is expected to fill it.
     */
    protected ArrayObjectAdapter mRowsAdapter = null;
    protected View mRootView = null;
    protected PhotoListContentProvider mContentProvider = null;
    /**
     * Index of the selected item within its CardListRow, or -1 when indexOf does not find the
     * item; onBackPressed acts only when it is above 0.
     */
    protected int mCrtSelPosInRow = 0;
    /**
     * Added into the browse_dummy frame in onCreateView; if the layout has no such frame it is
     * created but not attached.
     */
    protected LoadingLinearLayout mLoadingLayout = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
        mTitleButtonIdMap = new HashMap<Integer, Integer>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is set before setupUi and the posted createRows, so rows created there have
        // an adapter to go into.
        mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());
        setAdapter(mRowsAdapter);

        // The provider exists before the posted createRows runs, so subclasses can use it there.
        mContentProvider = initContentProvider();
        setupUi();
        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mLoadingLayout = new LoadingLinearLayout(getActivity());
        FrameLayout frameLayout = (FrameLayout)v.findViewById(R.id.browse_dummy);
        if(frameLayout != null){
            frameLayout.addView(mLoadingLayout);
        }
        // The BrowseFragment progress bar is switched off for this screen.
        getProgressBarManager().disableProgressBar();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        QmediaShareResource.setBackgroundImage(mActivity, view, getBackgroundResource());
        super.onViewCreated(view, savedInstanceState);
        mRootView = view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        QCL_QNAPCommonResource.recycleBackground(mRootView);

        // Once cleared, the Refresh branch of onClick falls back to createRows until
        // onActivityCreated creates a new provider.
        mContentProvider = null;
    }

    @Override
    public void onClick(View v) {
        DebugLog.log("onClick > v.getId() + " + v.getId());

        // Unmapped view ids are only logged; a title button does nothing until its view id is put
        // into mTitleButtonIdMap.
        if (mTitleButtonIdMap.containsKey(v.getId())) {
            int id = mTitleButtonIdMap.get(v.getId());
            switch (id) {
                case TITLE_BUTTON_SEARCH_INDEX:
                    QCL_HelperUtil.toastMessage(mActivity, "Search To be implement", Toast.LENGTH_SHORT);
                    break;
                case TITLE_BUTTON_REFRESH_INDEX:
                    // Refresh reloads through the provider when there is one, otherwise rebuilds
                    // the rows directly.
                    if (mContentProvider != null) {
                        mContentProvider.LoadData(0);
                    } else {
                        createRows();
                    }
                    break;
                default:
                    // The subclass hook receives the mapped index, not the view id.
                    onTitleButtonClickedEvent(id);
                    break;
            }
        } else {
            DebugLog.log("BaseGridFragment - mTitleButtonIdMap doesn't have that TitleButtonViewId. It should create a ViewId and then put into mTitleButtonIdMap with defined INDEX");
        }
    }

    /**
     * This class never reads mApiIndex, mTitle or mLinkId itself; they are kept for subclasses.
     */
    public void setData(int apiIndex, String title) {
        mApiIndex = apiIndex;
        mTitle = title;
    }

    public void setData(String title) {
        mTitle = title;
    }

    public void setLinkId(String linkId) {
        mLinkId = linkId;
    }

    /**
     * When a card past the first is selected, the current row is reselected with a task that
     * selects item 0 and true is returned to tell the caller back was consumed. At index 0 or -1
     * it returns false. Example: with card 3 selected, back moves focus to card 0 instead of
     * leaving.
     */
    public boolean onBackPressed() {
        boolean ret = false;
        if (mCrtSelPosInRow > 0) {
            int curPos= getSelectedPosition();
            setSelectedPosition(curPos, true, new ListRowPresenterSelectItemViewHolderTask(0));
            ret = true;
        }

        return ret;
    }

    private void setupUi() {
        setHeadersState(HEADERS_ENABLED);
        // With headers enabled, back from the rows returns to the header list.
        setHeadersTransitionOnBackEnabled(true);
        setOnItemViewClickedListener(mOnItemViewClickedListener);
        setOnItemViewSelectedListener(mOnItemViewSelectedListener);
        // Pairs with startEntranceTransition in the runnable posted by loadData.
        prepareEntranceTransition();
    }
    
    private void loadData() {
        try{
            // The Handler is tied to the current thread's looper, so the runnable runs on a later
            // pass of that looper, after onActivityCreated has returned.
            Handler handler = new Handler();

            handler.post(new Runnable(){
                @Override
                public void run(){
                    createRows();
                    startEntranceTransition();
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    abstract protected void createRows();
    abstract protected PhotoListContentProvider initContentProvider();

    abstract protected int getBackgroundResource();

    abstract protected void onItemClickedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row);
    abstract protected void onItemSelectedEvent(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row);

    abstract protected void onTitleButtonClickedEvent(int resourceId);

    private OnItemViewClickedListener mOnItemViewClickedListener = new OnItemViewClickedListener() {
        @Override
        public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
            onItemClickedEvent(itemViewHolder, item, rowViewHolder, row);
        }
    };

    private OnItemViewSelectedListener mOnItemViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(final Presenter.ViewHolder itemViewHolder, final Object item, final RowPresenter.ViewHolder rowViewHolder, final Row row) {
            // Only CardListRow exposes its card list; selections in other rows leave
            // mCrtSelPosInRow at its previous value.
            if(row instanceof CardListRow){
                List<Card> cards = ((CardListRow) row).getCardRow().getCards();
                if (cards != null) {
                    mCrtSelPosInRow = cards.indexOf(item);
                }
            }

            // Make the card clickable by touch/mouse as well as by D-pad
            if(itemViewHolder != null && itemViewHolder.view != null && !itemViewHolder.view.hasOnClickListeners()) {
                // A view that already has a click listener is left as is, so one is set at most
                // once per view; it forwards to the row's click listener with the item and row of
                // that selection.
                itemViewHolder.view.setOnClickListener(new View.OnClickListener(){
                    public void onClick(View v) {
                        if(rowViewHolder.getOnItemViewClickedListener() != null ) {
                            OnItemViewClickedListener lis = (OnItemViewClickedListener) rowViewHolder.getOnItemViewClickedListener();
                            lis.onItemClicked(itemViewHolder, item, rowViewHolder, row);
                        }
                    }
                });
            }
            // Runs after mCrtSelPosInRow is updated, so the hook sees the new index.
            onItemSelectedEvent(itemViewHolder, item, rowViewHolder, row);
        }
    };

}
