/*
 * Builds a full-screen hint by inflating a fixed layout into itself and filling it with an image
 * resource, a title string resource and an optional subtitle string resource.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendavel.qmediatv.R;

public class FullScreenHintLayout extends LinearLayout{
    /**
     * Passes 0 as the subtitle, which hides the subtitle view.
     */
    public FullScreenHintLayout(Context context, int resId, int title) {
        this(context, resId, title, 0);
    }

    public FullScreenHintLayout(Context context, int resId, int title, int subTitle) {
        super(context);
        init(resId, title, subTitle);
    }

    private void init(int resId, int title, int subTitle){
        View rootView = inflate(getContext(), R.layout.full_screen_hint_layout, this);
        ImageView imageView = rootView.findViewById(R.id.hint_image_view);
        TextView titleTextView = rootView.findViewById(R.id.hint_title_text_view);
        TextView subTitleTextView = rootView.findViewById(R.id.hint_subtitle_text_view);

        if(null != imageView)
            imageView.setImageResource(resId);

        if(null != titleTextView)
            titleTextView.setText(title);

        // A subtitle of 0 means none, so the view is set to GONE and takes no space instead of
        // showing empty.
        if(null != subTitleTextView){
            if(subTitle != 0)
                subTitleTextView.setText(subTitle);
            else
                subTitleTextView.setVisibility(GONE);
        }
    }
}
