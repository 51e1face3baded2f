/*
 * Shows the charsets from VideoCommonResource as one radio group and records which one is picked.
 * onCreateActions reads the current charset from the host activity's intent and checks the
 * matching row. A click writes the chosen charset name back into that same intent and then closes
 * the step with a back press.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.VideoCommonResource;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;
import java.util.List;

public class MXPlayerSubtitleCharsetFragment extends GuidedStepFragment {
    private Activity mActivity = null;
    private ArrayList<String> mCharsetList = VideoCommonResource.getCharSetList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before super.onCreate because the guided-step base class builds its actions
        // during onCreate, and onCreateActions needs this reference.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.charset);
        String breadcrumb = null;
        String description = null;
        return new GuidanceStylist.Guidance(title, breadcrumb, description, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions,savedInstanceState);

        Intent intent = mActivity.getIntent();
        String selectedCharset = intent.getStringExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_CHARSET);
        // With no charset in the intent, the first list entry counts as selected.
        if(selectedCharset == null){
            selectedCharset = mCharsetList.get(0);
        }

        for (int i = 0; i < mCharsetList.size(); ++i) {
            String charsetName = VideoCommonResource.composeFullCharSetName(mActivity.getApplicationContext(), mCharsetList.get(i));
            boolean isChecked = selectedCharset.equals(mCharsetList.get(i));
            // The action id is the list index, so a click maps straight back into mCharsetList,
            // and the shared check set id makes the rows mutually exclusive.
            actions.add(new GuidedAction.Builder(mActivity).id(i).title(charsetName).checkSetId(1).checked(isChecked).build());
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        if (action.getId() < mCharsetList.size()) {
            String selectedCharsetName = mCharsetList.get((int) action.getId());
            Intent intent = mActivity.getIntent();
            // Stored in the activity's own intent rather than returned as a result, so whatever
            // reads this key from the intent next sees the new value.
            intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_CHARSET, selectedCharsetName);
            mActivity.onBackPressed();
        }
    }
 }
