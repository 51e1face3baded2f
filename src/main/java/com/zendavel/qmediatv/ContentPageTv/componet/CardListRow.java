/*
 * A leanback ListRow that also carries a CardRow model, so a presenter selector can pick a
 * presenter from the row's own data; each constructor passes its arguments to ListRow and then
 * stores the CardRow through setCardRow.
 */
package com.zendavel.qmediatv.ContentPageTv.componet;

import androidx.leanback.widget.HeaderItem;
import androidx.leanback.widget.ListRow;
import androidx.leanback.widget.ObjectAdapter;

import com.zendavel.qmediatv.model.CardRow;

public class CardListRow extends ListRow {
    private CardRow mCardRow;

    public CardListRow(ObjectAdapter adapter, CardRow cardRow) {
        super(adapter);
        setCardRow(cardRow);
    }

    public CardListRow(HeaderItem header, ObjectAdapter adapter,CardRow cardRow) {
        super(header,adapter);
        setCardRow(cardRow);
    }

    public CardRow getCardRow() {
        return mCardRow;
    }

    /**
     * Like the header constructor, but also hands an explicit row id to ListRow.
     */
    public CardListRow(int id, HeaderItem header, ObjectAdapter mCardAdapter,CardRow cardRow) {
        super(id, header, mCardAdapter);
        setCardRow(cardRow);
    }

    public void setCardRow(CardRow cardRow) {
        mCardRow = cardRow;
    }
}
