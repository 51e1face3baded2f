/*
 * Shows a two-choice region picker (global or China) with an Apply button, using leanback's
 * guided-step layout directly. The current region number is loaded from the database through
 * QCL_RegionUtil when the actions are built; 0 means global and 1 means China, matching the action
 * ids. Clicking a choice updates the in-memory value and the device-icon China flag at once, while
 * Apply writes the value to the database and leaves the screen.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.util.List;

@Deprecated
public class RegionFragment extends GuidedStepFragment {
    private Activity mActivity;
    /**
     * Kept apart from the region ids 0 and 1 so the click switch can tell the button from the two
     * choices.
     */
    private final int ACTION_APPLY=100;
    private int mCrtRegionValue=0;
    public RegionFragment() {
        super();
        mActivity=null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate, which builds the actions and button actions that read
        // mActivity.
        mActivity=getActivity();
        super.onCreate(savedInstanceState);
    }


    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.qbu_region_setting);
        String description = getResources().getString(R.string.qbu_region_description);
        return new GuidanceStylist.Guidance(title, description, null, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padd=mActivity.getResources().getDimensionPixelSize(R.dimen.lb_guidedactions_item_text_width_no_icon);
        // Sets the guidance title to the width leanback uses for action text without an icon.
        getGuidanceStylist().getTitleView().setWidth(padd);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        mCrtRegionValue= QCL_RegionUtil.getCurrenttSelectRegionFromDB(mActivity);
        // Both choices share one check set, so checking one clears the other; whichever matches
        // the stored value starts checked, and a stored value other than 0 or 1 leaves neither
        // checked.
        actions.add(new GuidedAction.Builder(mActivity).id(0).title(getResources().getString(R.string.qbu_region_global)).checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID).checked(mCrtRegionValue==0).build());
        actions.add(new GuidedAction.Builder(mActivity).id(1).title(getResources().getString(R.string.qbu_region_china)).checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID).checked(mCrtRegionValue==1).build());
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_APPLY).title(mActivity.getString(R.string.apply)).build());

    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        switch ((int)action.getId()) {
            case 0:
            case 1:
                // The action id doubles as the region value, e.g. clicking the China entry (id 1)
                // sets the value to 1 and turns the China icon flag on before Apply is pressed.
                mCrtRegionValue=(int) action.getId();
                QnapDeviceIcon.setChina((boolean)((int)action.getId()==1));
                 break;
            case ACTION_APPLY:
                // This is the only place the choice is saved; backing out without Apply leaves the
                // database unchanged, though the icon flag set on click remains.
                QCL_RegionUtil.setCurrentSelectRegionToDB(mActivity,mCrtRegionValue);
                mActivity.onBackPressed();
                break;
        }
    }
}
