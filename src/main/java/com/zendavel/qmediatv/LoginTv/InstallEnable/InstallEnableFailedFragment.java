/*
 * Final page when no station was enabled or installed: a failure guidance, the inherited
 * per-station status rows showing their errors, and a single Close button. Any click finishes the
 * hosting activity without setting a result here.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;

import java.util.List;

public class InstallEnableFailedFragment extends BaseInstallEnableFragment{

    private final int ID_CLOSE = 100;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.installing_enabling_failed);
        String description = getString(R.string.installing_enabling_failed_page_description);
        Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ID_CLOSE)
                .title(R.string.str_close)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // the method will be called when the action is clicked.
        super.onGuidedActionClicked(action);
        // The status rows are not focusable, so Close is the only action that reaches this
        // handler.
        mActivity.finish();
    }
}
