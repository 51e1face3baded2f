/*
 * Card that inflates no_file_layout for the empty state, with setters that fill its image, title
 * and subtitle from resource ids.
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

public class NoFileCardView extends BaseCardView {

    public NoFileCardView(Context context) {
        super(context, null, R.style.TextCardStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.no_file_layout, this);
        setFocusable(true);
    }

    /**
     * Each setter finds its view on every call and skips silently if the layout lacks it.
     */
    public void setImageRes(@DrawableRes int resId) {
        ImageView imageView = findViewById(R.id.browse_no_file_image);
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    public void setTitleRes(@StringRes int resId) {
        TextView titleText = findViewById(R.id.browse_no_file_text);
        if (titleText != null) {
            titleText.setText(resId);
        }
    }

    public void setSubtitleRes(@StringRes int resId) {
        TextView subtitleText = findViewById(R.id.browse_no_file_subtitle_text);
        if (subtitleText != null) {
            // The subtitle is made visible here, so the layout can keep it hidden until a subtitle
            // is set.
            subtitleText.setText(this.getContext().getString(resId));
            subtitleText.setVisibility(VISIBLE);
        }
    }
}
