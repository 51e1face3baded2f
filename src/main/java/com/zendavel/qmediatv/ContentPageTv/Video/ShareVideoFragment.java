/*
 * Video grid fixed to the shared-video tab: on attach it sets TabInfo type 3 with an empty subtype
 * and the localized share title.
 */
package com.zendavel.qmediatv.ContentPageTv.Video;

import android.app.Activity;
import android.content.Context;

import com.zendavel.qmediatv.ContentPageTv.componet.TabInfo;
import com.zendavel.qmediatv.R;

public class ShareVideoFragment extends VideoGridFragment {
    public void onAttach(Context context) {
        super.onAttach(context);
        setData(new TabInfo(3, ""), getActivity().getString(R.string.tv_video_menu_share_video));
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
