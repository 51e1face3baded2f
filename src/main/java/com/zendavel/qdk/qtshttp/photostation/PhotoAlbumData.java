/*
 * Wraps one album list. set shares the other object's list by reference rather than copying it, so
 * both objects then see the same list.
 */
package com.zendavel.qdk.qtshttp.photostation;

import java.util.ArrayList;

/**
 * One page of a photo station album list.
 */
public class PhotoAlbumData {

    private ArrayList<PhotoAlbumEntry> mAlbumList = new ArrayList<>();

    public PhotoAlbumData() {
    }

    PhotoAlbumData(ArrayList<PhotoAlbumEntry> albumList) {
        mAlbumList = albumList;
    }

    public void set(PhotoAlbumData data) {
        mAlbumList = data.mAlbumList;
    }

    public ArrayList<PhotoAlbumEntry> getAlbumList() {
        return mAlbumList;
    }
}
