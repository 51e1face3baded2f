/*
 * Base for a folder page made of three rows: shared folders, private collection and Qsync. The
 * shared folders row starts out holding only a loading placeholder card. The other two rows each
 * hold one folder card built from the subclass's card type and icon. onCreate builds these rows
 * before calling the subclass loader, so the loader finds the shared row already at position 0.
 * Back press is intercepted to jump focus to the first card of the current row when a media card
 * is selected.
 */
package com.zendavel.qmediatv.MainPageTv.Music;

import android.content.Context;
import android.os.Bundle;

import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseRowsFragment;
import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.ContentPageTv.componet.ListRowPresenterSelectItemViewHolderTask;
import com.zendavel.qmediatv.ContentPageTv.componet.ShadowRowPresenterSelector;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.card.presenter.CardPresenterSelector;
import com.zendavel.qmediatv.card.presenter.LoadingCardPresenter;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.CardRow;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseFolderRowsFragment extends BaseRowsFragment {
    /**
     * Each value is both a row id and that row's position in mRowsAdapter, because initUI adds the
     * rows in this order with these ids.
     */
    public final static int SHARED_FOLDERS_INDEX = 0;
    public final static int PRIVATE_COLLECTION_INDEX = 1;
    public final static int QSYNC_INDEX = 2;

    private Card mCurrentSelectedCard = null;
    /**
     * Shared with subclasses, which hand it to their data providers to fill the shared folders
     * row.
     */
    protected final ArrayObjectAdapter mRowsAdapter = new ArrayObjectAdapter(new ShadowRowPresenterSelector());

    public BaseFolderRowsFragment(){
        // Attaches the adapter at construction, so it is in place before onCreate adds any rows to
        // it.
        setAdapter(mRowsAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: rows must exist before loading starts, since loaders target the
        // shared row by index.
        initUI();
        loadDataAndUpdateUI();
    }

    @Override
    public boolean onBackPressed(){
        // Applies only when a card with a nonzero id is selected and its type is one of the four
        // media types. Any other case falls through to the default back handling.
        if(mCurrentSelectedCard !=null && mCurrentSelectedCard.getId() !=0){
            switch (mCurrentSelectedCard.getType()){
                case VIDEO:
                case PHOTO:
                case MUSIC:
                case MUSIC_ONE_LINE:
                    // Keeps the current row and moves selection to its item 0, then returns true
                    // so the back key does not leave the page.
                    setSelectedPosition(getSelectedPosition(), true, new ListRowPresenterSelectItemViewHolderTask(0));
                    return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.tv_menu_folder);
    }

    private void initUI(){
        // The placeholder row uses a LoadingCardPresenter with a single LOADING card. Its id is 0,
        // which is SHARED_FOLDERS_INDEX.
        ArrayObjectAdapter tempArrayObjectAdapter = new ArrayObjectAdapter(new LoadingCardPresenter(mActivity));
        tempArrayObjectAdapter.add(new Card(Card.Type.LOADING));
        mRowsAdapter.add(new ListRow(0, new HeaderItem(mActivity.getString(getSharedFolderTitleRes())), tempArrayObjectAdapter));
        mRowsAdapter.add(createFolderRow(PRIVATE_COLLECTION_INDEX, mActivity.getString(R.string.private_collection)));
        mRowsAdapter.add(createFolderRow(QSYNC_INDEX, mActivity.getString(R.string.qsync)));
    }

    /**
     * Builds a row holding exactly one folder card. The card is added to both the display adapter
     * and the CardRow's list, so both views of the row see the same card.
     */
    protected CardListRow createFolderRow(int id, String title) {
        final CardPresenterSelector cardPresenterSelector = QmediaShareResource.getCardPresenterSelector(mActivity);
        ArrayObjectAdapter rowCardsAdapter = new ArrayObjectAdapter(cardPresenterSelector);
        List<Card> cardList = new ArrayList<>();
        final CardRow cardRow = new CardRow();

        Card card;
        card = new Card(getCardType());
        card.setTitle(title);
        card.setLocalImageResourceId(getFolderIconRes());
        rowCardsAdapter.add(card);
        cardList.add(card);

        cardRow.setTitle(title);
        cardRow.setCards(cardList);
        final HeaderItem headerItem = new HeaderItem(title);
        CardListRow row = new CardListRow(id, headerItem, rowCardsAdapter, cardRow);

        return row;
    }

    /**
     * Called once from onCreate, after the three rows above exist.
     */
    protected abstract void loadDataAndUpdateUI();
    protected abstract Card.Type getCardType();
    protected abstract int getFolderIconRes();
    protected abstract int getSharedFolderTitleRes();
}
