/*
 * Base for photo card rows: it fixes the link card type to PHOTO_LINK and gives callers the loaded
 * entries filtered to photos only.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;

import androidx.leanback.app.BrowseSupportFragment;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.model.Card;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;

import java.util.ArrayList;

public abstract class PhotoListContentProvider extends CardRowListContentProvider {
    public PhotoListContentProvider(Context context, TabInfo tabInfo, BrowseSupportFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter rowsAdapter, int rowsAdapterIdx) {
        super(context, tabInfo, mainFragmentAdapter, rowsAdapter, rowsAdapterIdx);
    }

    @Override
    protected Card.Type getLinkCardType() {
        return Card.Type.PHOTO_LINK;
    }

    public ArrayList<QCL_MediaEntry> getPhotoList(){
        // A null data list yields a new empty list; every item is cast to QCL_MediaEntry, so the
        // data list must hold only that type.
        if (getDataList()==null) return new ArrayList<QCL_MediaEntry>();
        ArrayList<QCL_MediaEntry> newArrayList= new ArrayList<QCL_MediaEntry>();
        for (int i=0;i<getDataList().size();i++){
            QCL_MediaEntry mItem = (QCL_MediaEntry)getDataList().get(i);
            if (mItem.getMediaType().equals("photo"))
                newArrayList.add(mItem);
        }
        return newArrayList;
    }
}
