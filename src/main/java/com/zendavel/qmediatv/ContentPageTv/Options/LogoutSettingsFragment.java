/*
 * Shows a two-action guided step whose title names the current server. Confirm sets RESULT_OK and
 * finishes the host activity; cancel hands Back to the activity. The activity is captured in
 * onCreate and used by the click handler, so clicks rely on onCreate having run first.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.List;

/**
 * Guided confirm step for logging out from the login settings. Confirming closes the options
 * screen with RESULT_OK; the settings page then closes the main browse page, which logs out.
 */
public class LogoutSettingsFragment extends GuidedStepFragment {
    /**
     * These ids tag the actions built in onCreateActions and are matched again in
     * onGuidedActionClicked.
     */
    private final int ACTION_ID_CONFIRM = 0;
    private final int ACTION_ID_CANCEL = 1;

    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before the base class's creation work runs, so the activity is stored by the
        // time the base class starts on guidance and actions.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        QCL_Server server = QmediaConnectionHelper.getSingletonObject().getServer();
        // With no current server the name is empty, so the prompt still shows without a server
        // name.
        String title = getString(R.string.confirm_to_logout, server != null ? server.getName() : "");
        return new GuidanceStylist.Guidance(title, "", "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CONFIRM)
                .title(R.string.ok)
                .editable(false)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CANCEL)
                .title(R.string.cancel)
                .editable(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Action ids are longs; the cast to int is exact for the ids 0 and 1 used here.
        switch ((int) action.getId()) {
            case ACTION_ID_CONFIRM:
                // The result is set before finish so that the caller receives RESULT_OK.
                mActivity.setResult(Activity.RESULT_OK);
                mActivity.finish();
                break;
            case ACTION_ID_CANCEL:
                // Back from this step returns to the login settings.
                mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
