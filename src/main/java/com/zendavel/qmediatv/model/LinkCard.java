/*
 * Card that keeps a link index fixed at construction and an optional list of Parcelable items,
 * which stays null until setFullList stores one.
 */
package com.zendavel.qmediatv.model;

import android.os.Parcelable;

import java.util.ArrayList;

public class LinkCard extends MediaCard{

    private int mLinkIndex;
    private ArrayList<Parcelable> mFullList = null;
    public LinkCard(Type cardType, int linkIndex) {
        super(cardType);
        mLinkIndex = linkIndex;
    }

    public int getLinkIndex() {
        return mLinkIndex;
    }

    public ArrayList<Parcelable> getFullList() {
        return mFullList;
    }

    public void setFullList (ArrayList<Parcelable> list) {
        mFullList = list;
    }
}
