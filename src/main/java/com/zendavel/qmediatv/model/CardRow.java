/*
 * Mutable data for one browse row; a new row has an empty title, an empty card list and shadows
 * on.
 */
package com.zendavel.qmediatv.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one browse row: its title, its cards and whether the row draws card shadows.
 */
public class CardRow {
    private String mTitle = "";
    private List<Card> mCards = new ArrayList<>();
    private boolean mShadow = true;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public List<Card> getCards() {
        return mCards;
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it show in the row; getCards
     * likewise hands out the live list.
     */
    public void setCards(List<Card> cards) {
        mCards = cards;
    }

    public boolean useShadow() {
        return mShadow;
    }

    public void enableShadow(boolean enable) {
        mShadow = enable;
    }
}
