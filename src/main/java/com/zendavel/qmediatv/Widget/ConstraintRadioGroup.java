/*
 * Gives a ConstraintLayout radio-group behaviour by hooking each RadioButton as it is added as a
 * direct child. When one becomes checked, the hook unchecks every other RadioButton child.
 * getCheckedRadioButtonId scans the children for the checked one.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A radio group whose buttons are placed by a ConstraintLayout: checking one of its radio buttons
 * unchecks the others.
 */
public class ConstraintRadioGroup extends ConstraintLayout {
    public ConstraintRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unchecking a sibling calls that sibling's listener with false, which returns
                    // here, so there is no cascade.
                    if (!isChecked) {
                        return;
                    }
                    for (int i = 0; i < getChildCount(); i++) {
                        View child = getChildAt(i);
                        if (child != buttonView && child instanceof RadioButton) {
                            ((RadioButton) child).setChecked(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * The id of the checked radio button, or -1 when none is checked.
     */
    public int getCheckedRadioButtonId() {
        // If several children are checked, for example set from code, the first one in child order
        // wins.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RadioButton && ((RadioButton) child).isChecked()) {
                return child.getId();
            }
        }
        return View.NO_ID;
    }
}
