/*
 * Turns a Leanback Row into a typed list by collecting the media object of each MediaCard in a
 * CardListRow; other cards are skipped.
 */
package com.zendavel.qmediatv.AppShareData;

import androidx.leanback.widget.Row;

import com.zendavel.qmediatv.ContentPageTv.componet.CardListRow;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;

import java.util.ArrayList;

public class ConvertRowToFileList<ItemType> {

    public ConvertRowToFileList() {
    }

    /**
     * Any row that is not a CardListRow gives a new empty list, never null.
     */
    public ArrayList<ItemType> convert(Row row) {
        if (row instanceof CardListRow) {
            return convert((CardListRow) row);
        } else {
            return new ArrayList<ItemType>();
        }
    }

    public ArrayList<ItemType> convert(CardListRow cardListRow) {
        ArrayList<ItemType> list = new ArrayList<ItemType>();
        for (Card card : cardListRow.getCardRow().getCards()) {
            if (card instanceof MediaCard) {
                // The cast to ItemType is unchecked because of erasure. A wrong ItemType surfaces
                // only when the caller reads an element, not here.
                list.add((ItemType) (((MediaCard) card).getMedia()));
            }
        }
        return list;
    }
}
