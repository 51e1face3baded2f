/*
 * Shows a single-choice list of video players and returns the chosen player id in the same intent
 * when Apply is pressed. Which choices appear depends on the incoming "selected_player" id, the
 * real-time transcode flag, and a device check.
 */
package com.zendavel.qmediatv.MediaPlayerTv.VideoPlayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;

import java.util.List;

public class SelectVideoPlayerFragment extends GuidedStepFragment{

    private final int ACTION_APPLY = 100;

    private Activity mActivity = null;
    /**
     * Holds the player id picked so far; -1 until the intent or a click supplies one.
     */
    private int mSelectedPlayerIdx = -1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getResources().getString(R.string.tv_select_player);

        return new GuidanceStylist.Guidance(title,null,null,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        GuidanceStylist guidanceStylist = getGuidanceStylist();
        // Widens the guidance title to the leanback no-icon item text width.
        int width = mActivity.getResources().getDimensionPixelSize(R.dimen.lb_guidedactions_item_text_width_no_icon);
        guidanceStylist.getTitleView().setWidth(width);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        Intent intent = mActivity.getIntent();
        boolean isRealTimeTrans = intent.getBooleanExtra("is_realtime_transcode",false);

        // The incoming choice is kept, so pressing Apply without clicking anything returns it
        // unchanged.
        mSelectedPlayerIdx = mActivity.getIntent().getIntExtra("selected_player",-1);

        // Player ids: 0 QMedia, 1 other player, 2 MX Player, 3 native player
        if (mSelectedPlayerIdx != 0) {
            // Skipped when player 0 is already the current one.
            actions.add(new GuidedAction.Builder(mActivity)
                    .id(0)
                    .title(getResources().getString(R.string.qmedia))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .build());
        }

        // The native player is hidden during real-time transcoding and when it is already
        // selected.
        if ( (!isRealTimeTrans) && (mSelectedPlayerIdx != 3) ) {
            actions.add(new GuidedAction.Builder(mActivity)
                    .id(3)
                    .title(getResources().getString(R.string.native_player))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .build());
        }

        // Unlike ids 0 and 3, this entry is not hidden when already selected; it is dropped only
        // for transcoding or when checkIsFireTv returns true.
        if ( (!isRealTimeTrans) && (!QmediaShareResource.checkIsFireTv(getActivity())) ) {
            actions.add(new GuidedAction.Builder(mActivity)
                    .id(2)
                    .title(getResources().getString(R.string.mxplayer))
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .build());
        }

        // The "other player" entry is always listed.
        actions.add(new GuidedAction.Builder(mActivity)
            .id(1)
            .title(getResources().getString(R.string.other_video_player))
            .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
            .build());
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_APPLY)
                .title(mActivity.getString(R.string.apply))
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        int actionID = (int)action.getId();

        // The activity's own intent is reused as the result, so every extra it arrived with is
        // returned along with the updated "selected_player".
        if (actionID == ACTION_APPLY) {
            Intent intent = mActivity.getIntent();
            intent.putExtra("selected_player",mSelectedPlayerIdx);
            mActivity.setResult(Activity.RESULT_OK,intent);
            mActivity.finish();
        } else {
            // Any non-button click is a list entry whose action id is the player id.
            mSelectedPlayerIdx = (int)action.getId();
        }
    }
}
