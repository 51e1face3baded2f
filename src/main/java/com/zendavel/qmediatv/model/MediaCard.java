/*
 * Generic card holding one media item of type ItemType, null until setMedia stores it.
 */
package com.zendavel.qmediatv.model;

public class MediaCard<ItemType> extends Card{

    private ItemType mMedia = null;
    public MediaCard(Type cardType) {
        super(cardType);
    }

    public ItemType getMedia() {
        return mMedia;
    }

    public void setMedia(ItemType item) {
        mMedia = item;
    }
}
