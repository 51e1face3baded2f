/*
 * Page shown when some stations succeeded and others failed. Continue finishes the activity with
 * the completed result. Try again rewrites each failure code back to the code that starts the
 * matching attempt, then replaces this page with a new InstallingEnablingFragment that shares the
 * same map, so its worker tries those stations again.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;

import java.util.List;
import java.util.Map;

public class InstallEnableResultFragment extends BaseInstallEnableFragment {

    private final int ID_CONTINUE = 100;
    private final int ID_TRY_AGAIN = 101;

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.installing_enabling_result);
        String description = getString(R.string.installing_enabling_result_page_description);
        Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, null, icon);
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateButtonActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ID_CONTINUE)
                .title(R.string.continue_login)
                .build());
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ID_TRY_AGAIN)
                .title(R.string.str_try_again)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        if (action.getId() == ID_CONTINUE) {
            // The activity's own launching intent is passed back as the result data together with
            // the completed code.
            mActivity.setResult(InstallEnableActivity.RESULT_CODE_INSTALL_ENABLE_COMPLETED, mActivity.getIntent());
            mActivity.finish();
        } else if (action.getId() == ID_TRY_AGAIN) {
            // preparing here for the next time...
            for (Map.Entry<Integer, QBW_CommandResultController> entry : mEnableInstallMap.entrySet()) {
                QBW_CommandResultController controller = entry.getValue();
                // 119, set after a failed enable, becomes 112 and 118, set after a failed install,
                // becomes 115, so the new worker takes the enable and install paths again; every
                // other code is left as it is.
                switch (controller.getErrorCode()) {
                    case 119:
                        controller.setErrorCode(112);
                        break;
                    case 118:
                        controller.setErrorCode(115);
                        break;
                }
            }
            InstallingEnablingFragment fragment = new InstallingEnablingFragment();
            FragmentTransaction fragmentTransition = getFragmentManager().beginTransaction();
            fragment.setEnableInstallMap(mEnableInstallMap);
            fragment.setUiStyle(GuidedStepFragment.UI_STYLE_DEFAULT);
            // Uses the same container and tag as the other pages and is not added to the back
            // stack, so Back does not return to this page.
            fragmentTransition.replace(android.R.id.content, fragment, "leanBackGuidedStepFragment").commit();
        }
    }
}
