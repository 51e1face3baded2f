/*
 * Confirms deleting one server, taken from the host activity's "server" intent extra. OK deletes
 * it through the connection helper singleton, drops it from an EditNasListActivity's list and then
 * steps back twice. Cancel steps back once.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.List;

public class NasDeleteFragment extends GuidedStepFragment {
    private final int ACTION_ID_CONFIRM = 0;
    private final int ACTION_ID_CANCEL = 1;

    private Activity mActivity = null;
    private QCL_Server mSelServer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();

        Intent intent = mActivity.getIntent();
        if (intent != null) {
            // Read in onCreate so mSelServer is set before any action click; it stays null if the
            // extra is absent.
            mSelServer = intent.getParcelableExtra("server");
        }
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.confirm_to_delete_nas);
        String description = "";
        String breadcrumb = "";
        return new GuidanceStylist.Guidance(title, description, breadcrumb, null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);

        GuidedAction okAction = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CONFIRM)
                .title(R.string.ok)
                .editable(false)
                .build();
        actions.add(okAction);

        GuidedAction cancelAction = new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CANCEL)
                .title(R.string.cancel)
                .editable(false)
                .build();
        actions.add(cancelAction);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // getId returns a long; the cast matches it against the two int ids set in
        // onCreateActions, and any other id does nothing.
        switch ((int) action.getId()) {
            case ACTION_ID_CONFIRM:
                QmediaConnectionHelper.getSingletonObject().deleteServer(mActivity, mSelServer);

                // Removes the same object from the activity's in-memory list so that list matches
                // the deletion.
                if (mActivity instanceof EditNasListActivity) {
                    ((EditNasListActivity)mActivity).getServerList().remove(mSelServer);
                }
                // Confirm presses Back twice while Cancel presses once, so confirming leaves one
                // more level of the back stack.
                mActivity.onBackPressed();
                mActivity.onBackPressed();

                break;
            case ACTION_ID_CANCEL:
                mActivity.onBackPressed();
                break;
            default:
                break;
        }
    }
}
