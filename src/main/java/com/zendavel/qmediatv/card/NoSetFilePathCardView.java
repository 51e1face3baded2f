/*
 * Card that inflates no_set_file_path_layout for the state where no source path is set, with
 * setters that fill its image, title and subtitle from resource ids.
 */
package com.zendavel.qmediatv.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.leanback.widget.BaseCardView;

import com.zendavel.qmediatv.R;

public class NoSetFilePathCardView extends BaseCardView {

    public NoSetFilePathCardView(Context context) {
        super(context, null, R.style.TextCardStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.no_set_file_path_layout, this);
        setFocusable(true);
    }

    /**
     * Each setter looks up its view on every call and does nothing if the layout lacks that id.
     */
    public void setImageRes(@DrawableRes int resId) {
        ImageView imageView = findViewById(R.id.browse_no_set_file_path_image);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public void setTitleRes(@StringRes int resId) {
        TextView titleText = findViewById(R.id.browse_no_set_file_path_text);
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    public void setSubtitleRes(@StringRes int resId) {
        TextView subtitleText = findViewById(R.id.browse_no_set_file_path_subtitle_text);
        if (subtitleText != null) {
            // The subtitle becomes visible only once text is set, so the layout may start with it
            // hidden.
            subtitleText.setText(this.getContext().getString(resId));
            subtitleText.setVisibility(VISIBLE);
        }
    }
}
