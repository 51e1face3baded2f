/*
 * Shows each server of the hosting activity as a guided action and, on a pick, puts that server
 * into the activity's intent under "server" and adds NasOptionFragment. The actions are rebuilt on
 * each resume and whenever the icon helper calls onUpdate; the fragment registers as its listener
 * in onResume and unregisters in onPause. An action's ID is the server's index in the list, which
 * is how a click finds its server.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Utils.DeviceIconLoadingHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class EditNasListFragment extends GuidedStepFragment implements DeviceIconLoadingHelper.UpdateListener
{
    private ArrayList<QCL_Server> mServerList = null;
    private Activity mActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for building actions and reaching the hosting activity.
        mActivity = getActivity();

    }

    @Override
    public void onResume() {
        super.onResume();
        // refresh icon
        DeviceIconLoadingHelper.get(getActivity()).addListener(this);
        if(mActivity instanceof EditNasListActivity) {
            mServerList = ((EditNasListActivity) mActivity).getServerList();

            List<GuidedAction> action = createActionsByServerList(mServerList);
            setActions(action);
        }
        // A missing or empty list finishes the activity, since there is nothing to pick.
        if(mServerList == null || mServerList.isEmpty()) {
            mActivity.finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceIconLoadingHelper.get(getActivity()).removeListener(this);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState){
        String title = getString(R.string.tv_edit_nas);
        String breadcrumb = null;
        String description = null;
        Drawable icon = null;

        return new GuidanceStylist.Guidance(title, breadcrumb, description, icon);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);

        int targetIndex = (int) action.getId();
        // IDs beyond the list are ignored.
        if(mServerList == null || targetIndex >= mServerList.size()) {
            return;
        }
        Intent data = mActivity.getIntent();
        if(data != null) {
            // The choice travels on the activity's own intent, which stays reachable from
            // fragments added later.
            data.putExtra("server", mServerList.get(targetIndex));
        }
        GuidedStepFragment fragment = new NasOptionFragment();
        add(getFragmentManager(), fragment);
    }

    private List<GuidedAction> createActionsByServerList(List<QCL_Server> serverList) {
        List<GuidedAction> actions = new ArrayList<>();
        if(serverList == null) {
            return actions;
        }
        for (int ii=0; ii<serverList.size(); ii++) {
            QCL_Server crtServer = serverList.get(ii);

            String srverModel = crtServer.getDisplayModelName().toLowerCase();
            Drawable icon = DeviceIconLoadingHelper.get(mActivity).getIconDrawable(srverModel);
            // Servers whose model icon is not available are left out until a later rebuild; IDs
            // stay list indexes, so gaps in IDs are expected.
            if(icon == null) {
                continue;
            }
            GuidedAction actionItem = new GuidedAction.Builder(mActivity)
                    .id(ii).title(crtServer.getName()).description(crtServer.getHost()).editable(false).icon(icon).build();
            actions.add(actionItem);
        }
        return actions;
    }

    @Override
    public void onUpdate() {
        DebugLog.log("onUpdate() called");
        List<GuidedAction> action = createActionsByServerList(mServerList);
        setActions(action);

    }

}
