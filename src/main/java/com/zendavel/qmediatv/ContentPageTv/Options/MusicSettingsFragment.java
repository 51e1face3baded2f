/*
 * Shows one music setting, on-the-fly transcoding, as a parent row with checkable options built
 * from parallel label and value resource arrays. The int stored under "pref_music_rtt_on" in the
 * default shared preferences selects the checked option and defaults to 0. Checking an option
 * writes its value back and updates the parent row's description.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.preference.PreferenceManager;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicSettingsFragment extends BaseGuidedStepFragment {
    public static final int ACTION_RTT_ID = 0;
    Activity mActivity = null;
    List<String> mRttList = null;
    List<Integer> mRttValueList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cached before super.onCreate, because GuidedStepFragment.onCreate builds the actions and
        // createRTTAction reads mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.settings_card_music);
        String breadcrumb = null;
        String description = null;

        Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);

        createRTTAction(actions, preferences);
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        if (action.isChecked()) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mActivity);
            // Options are matched by title, and the value at the same index in mRttValueList is
            // stored.
            String actionName = action.getTitle().toString();
            if(mRttList.contains(actionName)){
                int index = mRttList.indexOf(actionName);
                int value = mRttValueList.get(index);
                preferences.edit().putInt("pref_music_rtt_on", value).apply();
                // Id 0 is ACTION_RTT_ID, the parent row, whose description now shows the chosen
                // label.
                findActionById(0).setDescription(actionName);
                notifyActionChanged(findActionPositionById(0));
            }
            // Any checked option consumes the click, even one not found in the list. An unchecked
            // one returns false.
            return true;
        }

        return false;
    }

    private void createRTTAction(List<GuidedAction> actions, SharedPreferences pref) {
        mRttList = Arrays.asList(mActivity.getResources().getStringArray(R.array.pref_music_rtt));
        int[] refreshTimeVueArray = mActivity.getResources().getIntArray(R.array.pref_music_rtt_value);
        mRttValueList = new ArrayList<Integer>();
        for (int i = 0; i < refreshTimeVueArray.length; ++i)
            mRttValueList.add(refreshTimeVueArray[i]);
        // Defaults to 0 when nothing is stored. For example, with a value array {0, 1} and 1
        // stored, indexOf gives 1, so the second label is shown and checked.
        int pref_rtt_value = pref.getInt("pref_music_rtt_on",0);
        if (mRttList != null && !mRttList.isEmpty()) {
            GuidedAction dummy = createParentAction(ACTION_RTT_ID ,R.string.play_with_on_the_fly_transcoding, mRttList.get(mRttValueList.indexOf(pref_rtt_value)));
            initSubActions(dummy, mRttList, null, mRttValueList.indexOf(pref_rtt_value));
            actions.add(dummy);
        }
    }

    /**
     * These options get no ids, so the click handler identifies them by title instead.
     */
    private void initSubActions(GuidedAction dummy, List<String> titles, List<String> descriptions, int currentCheckID) {
        List<GuidedAction> subActions = dummy.getSubActions();
        subActions.clear();

        for (int i = 0; i < titles.size(); i++) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .title(titles.get(i))
                    .description((descriptions != null) ? descriptions.get(i) : "")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(i == currentCheckID)
                    .build());
        }
    }

}
