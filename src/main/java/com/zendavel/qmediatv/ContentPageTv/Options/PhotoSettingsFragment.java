/*
 * Builds a leanback guided-step screen for choosing photo quality, backed by the default shared
 * preferences key "pref_photo_quality". Three index-aligned resource arrays supply display names,
 * descriptions and integer values. These feed one parent action whose sub-actions form a radio
 * group, with the stored value's entry checked. Clicking a checked sub-action maps its title back
 * to the integer at the same index, saves it with apply(), and copies the title into the parent's
 * description.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoSettingsFragment extends BaseGuidedStepFragment {

    /**
     * mQualityList and mQualityValueList are index-aligned: the title at position i is saved as
     * the value at position i; both are filled in createQualityAction and read on every sub-action
     * click.
     */
    Activity mActivity = null;
    List<String> mQualityList = null;
    List<Integer> mQualityValueList = null;

    public static final int ACTION_QUALITY_ID = 0;

    @Override public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because the guided-step superclass builds the actions during
        // onCreate, and onCreateActions reads resources through mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.settings_card_photo);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    @Override public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
        createQualityAction(actions, pref);
    }

    @Override public boolean onSubGuidedActionClicked(GuidedAction subAction) {
        // Only a click that leaves the item checked is handled; returning true there collapses the
        // sub-action list, while false leaves the default handling.
        if (subAction.isChecked()) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mActivity);
            SharedPreferences.Editor editor = pref.edit();
            String title = subAction.getTitle().toString();
            if (mQualityList.contains(title)) {
                // Reverse lookup by position, e.g. with titles [A, B, C] and values [x, y, z],
                // checking B stores y.
                editor.putInt("pref_photo_quality", mQualityValueList.get(mQualityList.indexOf(title)));
                editor.apply();
                GuidedAction action = findActionById(ACTION_QUALITY_ID);
                action.setDescription(title);
                // Rebinds the parent row so its new description is shown without rebuilding the
                // actions.
                notifyActionChanged(findActionPositionById(ACTION_QUALITY_ID));
            }
            return true;
        }
        return false;
    }

    private void createQualityAction(List<GuidedAction> actions, SharedPreferences pref) {
        mQualityList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_photo_quality));
        List<String> textList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_photo_quality_description));
        int[] valList = mActivity.getResources().getIntArray(R.array.pref_photo_quality_value);
        mQualityValueList = new ArrayList<>();
        for (int i = 0; i < valList.length; i++) {
            mQualityValueList.add(valList[i]);
        }
        // Defaults to 0 when nothing is stored; the stored value must appear in the value array,
        // because its index picks both the parent description and the checked sub-action.
        int myQuality = pref.getInt("pref_photo_quality", 0);
        if (mQualityList != null && mQualityList.isEmpty() == false) {
            GuidedAction qualityAction = createParentAction(ACTION_QUALITY_ID, R.string.settings_photo_quality, mQualityList.get(mQualityValueList.indexOf(myQuality)));
            initSubActions(qualityAction, mQualityList, textList, mQualityValueList.indexOf(myQuality));
            actions.add(qualityAction);
        }
    }

    /**
     * descriptionList, when not null, must be at least as long as actionList; null gives each
     * sub-action an empty description. All sub-actions share DEFAULT_CHECK_SET_ID, so checking one
     * unchecks the others.
     */
    private void initSubActions(GuidedAction action, List<String> actionList, List<String> descriptionList, int defaultIndex) {
        List<GuidedAction> subActions = action.getSubActions();
        subActions.clear();
        for (int i=0; i < actionList.size(); i++) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(actionList.get(i))
                    .description(descriptionList != null ? descriptionList.get(i) : "")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked((i == defaultIndex))
                    .build());
        }
    }

}
