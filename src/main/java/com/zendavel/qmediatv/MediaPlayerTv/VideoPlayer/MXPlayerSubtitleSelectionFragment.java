/*
 * Lists the activity's shared subtitle entries as one check group and records the chosen entry.
 * Each row's id is that entry's index in the list, and the checked state comes from the index and
 * online entry stored in the host intent. Clicking the online search row opens
 * MXPlayerSubtitleSearchFragment on top. Clicking any other row writes its index and entry into
 * the intent and goes back.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.Video.SubtitleEntry;
import com.zendavel.qmediatv.R;

import java.util.ArrayList;
import java.util.List;

public class MXPlayerSubtitleSelectionFragment extends GuidedStepFragment {
    private Activity mActivity = null;
    private ArrayList<SubtitleEntry> mSubtitleList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both are set before super.onCreate because the base class builds its actions during
        // onCreate.
        mActivity = getActivity();
        mSubtitleList = MXPlayerSubtitleActivity.getSubtitleList();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.subtitle_track);
        String breadcrumb = null;
        String description = null;
        return new GuidanceStylist.Guidance(title, breadcrumb, description, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions,savedInstanceState);
        Intent intent = mActivity.getIntent();

        // Defaults to index 0 when nothing is stored, so the first entry starts checked.
        int selectedSubtitleIndex = intent.getIntExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_INDEX, 0);
        SubtitleEntry selectedOnlineEntry = intent.getParcelableExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_ENTRY);

        if (mSubtitleList != null) {
            for (int i = 0; i < mSubtitleList.size(); i++) {
                SubtitleEntry entry = mSubtitleList.get(i);
                String subtitleName = entry.getSubtitleName();
                int checkSetId = 1;
                boolean isChecked = selectedSubtitleIndex == i;
                // An option-1 entry shows a fixed label and is also checked whenever the stored
                // online entry has option 1, in addition to the row at the stored index.
                switch (entry.getSubtitleOption()) {
                    case 1:
                        subtitleName = getResources().getString(R.string.subtitle_name_from_online);
                        if (selectedOnlineEntry != null && selectedOnlineEntry.getSubtitleOption() == 1) {
                            isChecked = true;
                        }
                        break;
                    case 2:
                        subtitleName = getResources().getString(R.string.subtitle_name_from_imported);
                        break;
                    case 3:
                        subtitleName = getResources().getString(R.string.subtitle_name_from_local);
                        break;
                    case 5:
                        // the online search entry is not part of the check set
                        checkSetId = 0;
                        break;
                    case 6:
                        // Option-6 entries get no row, but ids still follow list indices, so the
                        // ids skip them: for example, [disable, A (option 6), search (option 5)]
                        // yields ids 0 and 2.
                        continue;
                    case 7:
                        subtitleName = getResources().getString(R.string.subtitle_track);
                        break;
                    default:
                        break;
                }
                actions.add(new GuidedAction.Builder(mActivity).id(i).title(subtitleName).checkSetId(checkSetId).checked(isChecked).build());
            }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        // The search row is recognised by its title, which matches the name given to the option-5
        // entry that the download task appends.
        if (action.getTitle().equals(getResources().getString(R.string.subtitle_name_online_search))) {
            add(getFragmentManager(), new MXPlayerSubtitleSearchFragment());
        } else {
            if (mSubtitleList != null) {
                // The id is an index into the same list, so it maps straight back to its entry.
                if (action.getId() < mSubtitleList.size()) {
                    Intent intent = mActivity.getIntent();
                    intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_INDEX, (int) action.getId());
                    intent.putExtra(MXPlayerSubtitleActivity.KEY_SELECTED_SUBTITLE_ENTRY, mSubtitleList.get((int) action.getId()));
                    mActivity.onBackPressed();
                }
            }
        }
    }
 }
