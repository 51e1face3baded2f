/*
 * Photo grid fragment that, on attach, sets tab type 3 and the share photo title; the Activity
 * overload of onAttach only calls the superclass.
 */
package com.zendavel.qmediatv.ContentPageTv.Photo;

import android.app.Activity;
import android.content.Context;

import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;

public class SharePhotoFragment extends PhotoGridFragment {


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        TabInfo tabInfo = new TabInfo(3, "");
        setData(tabInfo,getActivity().getString(R.string.tv_photo_menu_share_photo));
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
