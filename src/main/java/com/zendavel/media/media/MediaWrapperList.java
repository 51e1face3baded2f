package com.zendavel.media.media;

import org.videolan.medialibrary.media.MediaWrapperImpl;

import java.util.ArrayList;

/**
 * The play queue of a VLC player.
 */
public class MediaWrapperList {
    private final ArrayList<MediaWrapperImpl> mList = new ArrayList<>();

    public synchronized void add(MediaWrapperImpl media) {
        mList.add(media);
    }

    public synchronized void clear() {
        mList.clear();
    }

    public synchronized int size() {
        return mList.size();
    }

    /**
     * Returns null for a position outside the list.
     */
    public synchronized MediaWrapperImpl getMedia(int position) {
        if (position < 0 || position >= mList.size()) {
            return null;
        }
        return mList.get(position);
    }
}
