/*
 * Supplies photo cards for a Leanback browse row. The constructor takes the shared photo session
 * and photo-station API, isSessionEmpty reports whether that session has a session id, and
 * createCard turns each media entry into a PHOTO card whose thumbnail URL is built from the
 * session. The loading hook returns false and the update hook returns for every action.
 */
package com.zendavel.qmediatv.ContentProvider;

import android.content.Context;
import androidx.leanback.app.BrowseFragment;
import androidx.leanback.widget.ArrayObjectAdapter;

import com.zendavel.qdk.qtshttp.photostation.PhotoTimelineListData;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.MediaDisplayHelper.ImageDisplay.ImageDisplayHelper;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.PhotoStationAPI;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.zendavel.qmediatv.model.Card;
import com.zendavel.qmediatv.model.MediaCard;
import com.lanmetro.common.library.datastruct.QCL_MediaEntry;
import com.lanmetro.common.library.datastruct.QCL_Session;

import java.util.ArrayList;

/**
 * Photo Rows Data SourceProvider
 */
public class PhotoRowsContentProvider extends CardRowListContentProvider {

    private QCL_Session mPhotoSession = null;
    private PhotoStationAPI mPhotoStationAPI = null;

    private PhotoTimelineListData timelineListData = null;

    public PhotoRowsContentProvider(Context ctx, int type, BrowseFragment.MainFragmentAdapter mainFragmentAdapter, ArrayObjectAdapter rowsAdapter, int refId)
    {
        super(ctx, type, mainFragmentAdapter, rowsAdapter, refId);
        // The session is looked up once here and reused for every card URL, with the base class's
        // mCommandResultController passed to the lookup.
        mPhotoSession = QmediaConnectionHelper.getSingletonObject().getPhotoSession(mCommandResultController);
        mPhotoStationAPI = QmediaShareResource.getSingletonObject().getQMediaAPI(mContext).getPhotoStationAPI();
    }

    @Override
    protected boolean LoadDataImp(int reqAction, int loadIndex, ArrayList loadData){
        return false;
    }

    @Override
    public boolean isSessionEmpty(){
        // A missing session and an empty session id both count as empty; a session whose getSid
        // returned null would throw here.
        return (mPhotoSession == null || mPhotoSession.getSid().isEmpty());
    }

    @Override
    public void notifyProviderDataUpdated(int reqAction, ArrayList loadData) {
        // The switch has only a default branch, so every reqAction returns without changing
        // anything.
        switch(reqAction){
            default:
                return;
        }
    }

    @Override
    protected Card createCard(Object data, int cardIndex){
        // Data that is not a QCL_MediaEntry gets this bare PHOTO card with no id, title, media or
        // image.
        MediaCard card = new MediaCard<>(Card.Type.PHOTO);

        if(data instanceof QCL_MediaEntry)
        {
            card = new MediaCard<QCL_MediaEntry>(Card.Type.PHOTO);
            card.setId(cardIndex);
            card.setMedia(data);
            card.setTitle("");
            card.setFooterColor("#FF8000");
            String imageURL = ImageDisplayHelper.getPS_ImageUrl(mPhotoSession, (QCL_MediaEntry)data, ImageDisplayHelper.ThumbQuality.LARGE);
            // An empty URL from the helper falls back to the bundled default album drawable
            // instead of a network image.
            if(imageURL.equals(""))
            {
                card.setLocalImageResourceId(R.drawable.ic_photo_album_default);
            }else{
                card.setImageUrl(imageURL);
            }
        }
        return card;
    }

}
