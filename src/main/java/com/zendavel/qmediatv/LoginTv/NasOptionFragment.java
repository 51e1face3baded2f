/*
 * Guided-step screen for one saved NAS server, read from the hosting activity's intent, offering
 * login, edit and delete actions. Login runs through the shared connection helper with a
 * page-specific error handler, edit opens EditNasActivity for a result, and delete adds
 * NasDeleteFragment on top of this step. A successful edit finishes the hosting activity.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;

import java.util.List;

public class NasOptionFragment extends BaseGuidedStepFragment {

    /**
     * Used for the edit screen, so only its RESULT_OK closes this page.
     */
    public static final int REQUEST_CODE_EDIT_NAS = 1;

    private static final int ACTION_ID_LOGIN  = 1;
    private static final int ACTION_ID_MODIFY = 2;
    private static final int ACTION_ID_DELETE = 3;

    private Activity   mActivity = null;
    private QCL_Server mSelServer = null;
    private Handler    mLoginErrorHandler = null;

    /**
     * Passes every message to the base login error handling unchanged.
     */
    public class OptionPageLoginErrorHandler extends QmediaConnectionHelper.LoginErrorHanlder {
        public OptionPageLoginErrorHandler(Activity activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;

            super.handleMessage(msg);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = getActivity();
        Intent intent = mActivity.getIntent();
        if(intent != null) {
            // mSelServer stays null without the extra, and onCreateGuidance dereferences it, so
            // the hosting intent must carry a "server" extra.
            mSelServer = intent.getParcelableExtra("server");
        }
        mLoginErrorHandler = new OptionPageLoginErrorHandler(mActivity);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        // Server name as title, username as description, model name as breadcrumb, no icon.
        return new GuidanceStylist.Guidance(mSelServer.getName(), mSelServer.getUsername(), mSelServer.getDisplayModelName(), null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LOGIN)
                .title(R.string.login)
                .editable(false)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_MODIFY)
                .title(R.string.edit)
                .editable(false)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_DELETE)
                .title(R.string.delete)
                .editable(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        // Action ids are small constants, so narrowing the long id to int keeps the value.
        int actionId = (int)action.getId();

        switch(actionId) {
            case ACTION_ID_LOGIN:
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, mSelServer, mLoginErrorHandler, false);
                break;

            case ACTION_ID_MODIFY: {
                Intent intent = new Intent(mActivity, EditNasActivity.class);
                intent.putExtra("server", mSelServer);
                startActivityForResult(intent, REQUEST_CODE_EDIT_NAS);
                break;
            }
            case ACTION_ID_DELETE: {
                // The selected server is written back into the activity's own intent under the
                // "server" key before the delete step is added on top.
                Intent intent = mActivity.getIntent();
                if(intent != null) {
                    intent.putExtra("server", mSelServer);
                }
                add(getFragmentManager(), new NasDeleteFragment());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful edit closes the hosting activity and returns so the login branches below
        // are not checked.
        if (requestCode == REQUEST_CODE_EDIT_NAS && resultCode == Activity.RESULT_OK) {
            if (mActivity != null) {
                mActivity.finish();
                return;
            }
        }

        // Codes 10 and 30 need a matching result code and a "server" extra, then log in with that
        // server.
        if(requestCode == 10) {
            if(resultCode == 10) {
                QCL_Server server = data.getParcelableExtra("server");
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
            }
        }
        else if(requestCode == 30) {
            if(resultCode == 30) {
                QCL_Server server = data.getParcelableExtra("server");
                QmediaConnectionHelper.getSingletonObject().startLoginThread(mActivity, server, mLoginErrorHandler, false);
            }
        }
    }

    @Override
    public int onProvideTheme() {
        return R.style.Theme_Qmedia_Leanback_GuidedStep;
    }
}
