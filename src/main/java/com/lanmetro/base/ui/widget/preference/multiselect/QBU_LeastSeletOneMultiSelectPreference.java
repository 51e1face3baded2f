/*
 * Declares a multi-select list preference that adds no behaviour of its own: every constructor
 * below only hands its arguments to the matching MultiSelectListPreference constructor.
 */
package com.lanmetro.base.ui.widget.preference.multiselect;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.MultiSelectListPreference;

public class QBU_LeastSeletOneMultiSelectPreference extends MultiSelectListPreference {
    /**
     * Each overload mirrors a superclass constructor, so the view can be inflated from XML with or
     * without a default style attribute or resource.
     */
    public QBU_LeastSeletOneMultiSelectPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public QBU_LeastSeletOneMultiSelectPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public QBU_LeastSeletOneMultiSelectPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QBU_LeastSeletOneMultiSelectPreference(Context context) {
        super(context);
    }
}
