/*
 * Guided-step fragment base that restores D-pad focus across resume and builds parent actions that
 * carry a sub-action list.
 */
package com.zendavel.qmediatv.ContentPageTv.Base;

import android.view.View;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidedAction;

import java.util.ArrayList;

public class BaseGuidedStepFragment extends GuidedStepFragment {
    @Override
    public void onResume() {
        // The focused children are read before super.onResume so focus can be put back on them
        // afterwards. A sub-action is preferred over a button action.
        View view = getGuidedActionsStylist().getSubActionsGridView().getFocusedChild();
        View view2 = getGuidedButtonActionsStylist().getActionsGridView().getFocusedChild();
        super.onResume();
        if (view != null) {
            view.requestFocus();
        } else if(view2 != null) {
            view2.requestFocus();
        }
    }

    protected GuidedAction createParentAction(int aId, int titleResId, String value) {
        // Starts with an empty sub-action list. The value shows as the description and the edit
        // title is empty.
        ArrayList<GuidedAction> actionsList = new ArrayList<>();
        return new GuidedAction.Builder(getActivity())
                .id(aId)
                .title(titleResId)
                .editTitle("")
                .description(value)
                .subActions(actionsList)
                .build();
    }
}
