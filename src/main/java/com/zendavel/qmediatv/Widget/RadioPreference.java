/*
 * A TwoStatePreference that shows its state on whatever Checkable view the item layout provides. A
 * click only moves it from unchecked to checked, and only after the change listener agrees.
 */
package com.zendavel.qmediatv.Widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.TwoStatePreference;

/**
 * One choice of a radio list. A click only checks it; the fragment holding the list unchecks the
 * others. The checked state is not saved: the fragments set it from their own settings.
 */
public class RadioPreference extends TwoStatePreference {

    public RadioPreference(Context context) {
        super(context);
        setPersistent(false);
    }

    @Override
    protected void onClick() {
        // Clicking an already checked item does nothing, so a click never leaves the list with
        // nothing checked; a change listener returning false stops the check.
        if (!isChecked() && callChangeListener(true)) {
            setChecked(true);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // The standard checkbox id is tried first; layouts without a Checkable under that id fall
        // back to the tree search.
        View radio = holder.findViewById(android.R.id.checkbox);
        if (!(radio instanceof Checkable)) {
            radio = findCheckable(holder.itemView);
        }
        if (radio != null) {
            ((Checkable) radio).setChecked(isChecked());
        }
        // Refreshes the summary for the current checked state.
        syncSummaryView(holder);
    }

    /**
     * The list item layouts hold one radio button; the first Checkable view found is taken.
     */
    private static View findCheckable(View view) {
        // Depth-first in child order, testing each view before its children: a row holding a label
        // and then a radio button returns the radio button.
        if (view instanceof Checkable) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findCheckable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
