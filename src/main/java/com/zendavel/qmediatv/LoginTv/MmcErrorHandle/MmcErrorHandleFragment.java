/*
 * Shows the Multimedia Console prompt as a guided step. In onCreate it reads the server from the
 * "server" extra of the intent. Continue starts one background thread that uses that server's
 * QtsHttpServer to read the console status. The thread then returns to the UI thread, where the
 * activity either finishes with the enabled result code or shows a toast and stays. Cancel only
 * finishes the activity. mActivity and mServer are set once in onCreate and read later from the
 * worker thread, and mCheckThread makes sure only one check runs at a time.
 */
package com.zendavel.qmediatv.LoginTv.MmcErrorHandle;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qdk.qtshttp.QtsHttpCancelController;
import com.zendavel.qdk.qtshttp.QtsHttpServer;
import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

import java.util.List;

/**
 * Tells the administrator that the stations need the Multimedia Console, which is off on the NAS.
 * Once it is enabled on the NAS, Continue ends the activity with RESULT_CODE_MMC_ENABLE_COMPLETED
 * and the "server" extra, and the caller logs in again.
 */
public class MmcErrorHandleFragment extends GuidedStepFragment {
    private final int ACTION_ID_CONTINUE = 0;
    private final int ACTION_ID_CANCEL = 1;
    /**
     * Used as the step title and as both format arguments of the not-installed message.
     */
    private final String MULTIMEDIA_CONSOLE = "Multimedia Console";

    private Activity mActivity = null;
    private QCL_Server mServer = null;
    /**
     * The last check thread; it is kept so that a second Continue press cannot start a parallel
     * check.
     */
    private Thread mCheckThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = getActivity();
        if (mActivity.getIntent() != null) {
            // When the extra is missing, mServer stays null and the check later falls back to
            // treating the console as enabled.
            mServer = mActivity.getIntent().getParcelableExtra("server");
        }
        // The activity and server are stored before the base class's creation work begins.
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String description = getString(R.string.not_installed_enabled_yet, MULTIMEDIA_CONSOLE, MULTIMEDIA_CONSOLE);
        return new GuidanceStylist.Guidance(MULTIMEDIA_CONSOLE, description, "", null);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_CONTINUE)
                .title(R.string.continue_login)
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
        switch ((int) action.getId()) {
            case ACTION_ID_CONTINUE:
                checkConsoleAndFinish();
                break;
            case ACTION_ID_CANCEL:
                mActivity.finish();
                break;
            default:
                break;
        }
    }

    /**
     * Asks the NAS for the console status with the system session of the failed login. Only a
     * console still reported off keeps this page; when the status cannot be read, the new login
     * decides.
     */
    private void checkConsoleAndFinish() {
        // A press of Continue while a check is still running does nothing.
        if (mCheckThread != null && mCheckThread.isAlive()) {
            return;
        }
        mCheckThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Defaults to true, so a missing server, a missing QtsHttpServer or a failed
                // request all end with the enabled result.
                boolean enabled = true;
                // The QtsHttpServer is looked up in the shared map by the server's unique ID.
                QtsHttpServer qdkServer = (mServer != null) ? QmediaShareResource.getQtsHttpServerMap(mServer.getUniqueID()) : null;
                if (qdkServer != null) {
                    try {
                        // Only hf_enable equal to 1 counts as enabled; for example 0 keeps the
                        // page open and shows the toast.
                        enabled = qdkServer.openSystem().getMultimediaConsoleStatus(new QtsHttpCancelController()).getGlobalInfo().getHf_enable() == 1;
                    } catch (Exception e) {
                        DebugLog.log(e);
                    }
                }
                // Copied into a final local so the UI-thread Runnable can read it.
                final boolean isEnabled = enabled;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left while the request ran; then no result is set and
                        // no toast is shown.
                        if (mActivity.isFinishing()) {
                            return;
                        }
                        if (isEnabled) {
                            // The activity's own intent goes back as the result data, so the
                            // caller gets the same "server" extra it passed in.
                            mActivity.setResult(MmcErrorHandleActivity.RESULT_CODE_MMC_ENABLE_COMPLETED, mActivity.getIntent());
                            mActivity.finish();
                        } else {
                            QCL_HelperUtil.toastMessage(mActivity, mActivity.getString(R.string.not_installed_enabled_yet, MULTIMEDIA_CONSOLE, MULTIMEDIA_CONSOLE), Toast.LENGTH_LONG);
                        }
                    }
                });
            }
        });
        mCheckThread.start();
    }
}
