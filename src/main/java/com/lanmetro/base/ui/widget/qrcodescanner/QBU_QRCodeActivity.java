/*
 * Hosts a QR-code flow inside a toolbar activity, swapping its main container between a scanner
 * fragment, a verification fragment and a result fragment. Callers build the launch intent with
 * createIntentWithData. On start, initMainFrameControl first lets the subclass read the intent
 * through getEncryptedData, then shows the verification fragment when initialFrag equals
 * ID_QR_CODE_VERIFICATION and the scanner otherwise. Public fields such as qclServer, the client
 * identifiers and the suspend/confirm flags are state that subclasses and fragments read and set;
 * resumeScanner clears the flags and restarts a visible scanner. The dialog helpers hide the
 * waiting dialog first and, by default, resume scanning and optionally finish the activity when
 * closed.
 */
package com.lanmetro.base.ui.widget.qrcodescanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_RsaEncryptionDecryption;
import com.lanmetro.debugtools.DebugLog;

import org.json.JSONObject;

public abstract class QBU_QRCodeActivity extends QBU_Toolbar {
    /**
     * Values for initialFrag and the TAG_FRAG extra; any value other than ID_QR_CODE_VERIFICATION
     * leads to the scanner fragment.
     */
    public static final int ID_QR_CODE_SCANNER = 1001;
    public static final int ID_QR_CODE_VERIFICATION = 1002;

    /**
     * Extra keys written by createIntentWithData; this class does not read them back itself, so
     * that is left to getEncryptedData.
     */
    public static final String TAG_FRAG = "frag";
    public static final String TAG_NEED_LOGIN_APP = "need_login_app";
    public static final String TAG_SERVER = "server";

    /**
     * Starts as the scanner; replaceInitialFrag reads it, so any change must happen before
     * initMainFrameControl calls that method.
     */
    public int initialFrag = ID_QR_CODE_SCANNER;
    public boolean isNeedLoginApp = false;

    public QCL_Server qclServer;

    public int runCount = 0;

    /**
     * Both this flag and isSuspendQRCodeScanner are reset to false by resumeScanner.
     */
    public boolean isShowLoginConfirm = false;

    /**
     * Created lazily on the first nowLoading call and reused for every later show or dismiss.
     */
    public Handler waitingHandler = null;

    public boolean isSuspendQRCodeScanner = false;

    public String sPublicKey = "";
    /**
     * Client fields copied into the login JSON by generateLoginEncryptedData; they stay empty
     * strings unless set.
     */
    public String client_id = "";
    public String client_app = "";
    public String client_agent = "";
    public String mailAddress = "";

    /**
     * Called first in initMainFrameControl with the launch intent, before any fragment is created,
     * so fields it sets are visible to the first fragment.
     */
    abstract protected void getEncryptedData(Intent intent);

    @Override
    protected boolean processBackPressed() {
        return false;
    }

    @Override
    protected int getIdMainContentLayout() {
        return 0;
    }

    /**
     * Contract between this activity and the scanner fragment; getQRCodeCallback supplies the
     * instance handed to each new scanner.
     */
    public interface QBU_QRCodeScannerFragCallBack {
        public void decode(String code);

        public void callback(int decodeStatus);

        public boolean isSuspendScanner();
    }

    protected abstract QBU_VerificationFrag.FragCallBack getVerificationCallback();

    protected abstract void onVerifyFinish();

    /**
     * If the handler cannot be created or comes back null, the call does nothing; every exception
     * is only logged, so callers never see a failure.
     */
    public void nowLoading(boolean showDialog) {
        DebugLog.log("nowLoading on call");
        try {
            if (waitingHandler == null) {
                waitingHandler = QBU_DialogManagerV2.getWaitingDialogHandler(this, "", false, null);
            }

            if (waitingHandler != null) {
                try {
                    // 1 shows the waiting dialog, 2 dismisses it
                    if (showDialog) {
                        waitingHandler.sendEmptyMessage(1);
                    } else {
                        waitingHandler.sendEmptyMessage(2);
                    }
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Same as the three-argument form with isNeedLoginApp set to false.
     */
    public static Intent createIntentWithData(QCL_Server qclServer, int initialFrag) {
        return createIntentWithData(qclServer, initialFrag, false);
    }

    public static Intent createIntentWithData(QCL_Server qclServer, int initialFrag, boolean isNeedLoginApp) {
        // The intent carries only extras; the caller must set the target component before starting
        // it.
        Intent intent = new Intent();
        intent.putExtra(TAG_SERVER, qclServer);
        intent.putExtra(TAG_FRAG, initialFrag);
        intent.putExtra(TAG_NEED_LOGIN_APP, isNeedLoginApp);

        return intent;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean initMainFrameControl(Bundle savedInstance) {
        // Intent data is read before the first fragment is placed, so that fragment sees the
        // fields getEncryptedData fills.
        getEncryptedData(getIntent());

        replaceInitialFrag();
        setActionBarDisplayHomeAsCrossEnabled(true);

        return true;
    }

    public void replaceInitialFrag() {
        if (initialFrag != ID_QR_CODE_VERIFICATION) {
            replaceQrCodeLoginFrag();
        } else {
            replaceVerificationFrag();
        }
    }

    public void replaceQrCodeLoginFrag() {
        // Posted through runOnUiThread so it can be called from a background thread; on the UI
        // thread it runs at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QBU_QRCodeScannerFrag fragment = new QBU_QRCodeScannerFrag();
                fragment.setFragCallBack(getQRCodeCallback());
                replaceFragmentToMainContainer(fragment);
            }
        });
    }

    /**
     * The default callback ignores decoded text and statuses and never suspends the scanner;
     * subclasses override it to react to scans.
     */
    public QBU_QRCodeScannerFragCallBack getQRCodeCallback() {
        return new QBU_QRCodeScannerFragCallBack() {
            @Override
            public void decode(String code) {
            }

            @Override
            public void callback(int decodeStatus) {
            }

            @Override
            public boolean isSuspendScanner() {
                return false;
            }
        };
    }

    public void replaceVerificationFrag() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QBU_VerificationFrag newFragment = new QBU_VerificationFrag();
                // The login flag is copied before the fragment is added so its init can read it.
                newFragment.isLoginAppNeedVerification = isNeedLoginApp;
                newFragment.setFragCallBack(getVerificationCallback());
                replaceFragmentToMainContainer(newFragment, true);
            }
        });
    }

    /**
     * Expected to receive QBU_QRCodeResultFrag.RESULT_LOGIN_SUCCESS or RESULT_BINDING_SUCCESS;
     * other values leave the result text as the layout defines it.
     */
    public void replaceResultFrag(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                QBU_QRCodeResultFrag newFragment = new QBU_QRCodeResultFrag();
                newFragment.result = result;
                replaceFragmentToMainContainer(newFragment, true);
            }
        });
    }

    /**
     * Builds a JSON object with the server credentials, a random number and the client fields,
     * then encrypts its text with the given RSA public key. Any failure, such as a null qclServer
     * or an unusable key, is logged and yields the empty string.
     */
    public String generateLoginEncryptedData(String publicKey) {
        String jsonData = "";
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("USER", qclServer.getUsername());
            jsonObj.put("PWD", qclServer.getPassword());
            // Math.random() lies in [0, 1), so the product lies in [0, 99) and rounding gives 0 to
            // 99 inclusive; for example 0.5 gives 49.5, which rounds to 50.
            jsonObj.put("RANDOM_NUM", Math.round(Math.random() * 99));
            jsonObj.put("CLIENT_ID", client_id);
            jsonObj.put("CLIENT_APP", client_app);
            jsonObj.put("CLIENT_AGENT", client_agent);

            jsonData = QCL_RsaEncryptionDecryption.encryptByPublicKey(jsonObj.toString(), publicKey);
            DebugLog.log("generateLoginEncryptedData en_data = " + jsonData);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return jsonData;
    }

    public void showConfirmDialog(boolean isFinishIt) {
        showConfirmDialog(getResources().getString(R.string.connection_failed), null, isFinishIt);
    }

    public void showWithoutEmailConfirmDialog(boolean isFinishIt) {
        showConfirmDialog(getResources().getString(R.string.qbu_qr_code_verification_v_code_email_address_has_been_deleted), null, isFinishIt);
    }

    public void showDifferentUserDialog(boolean isFinishIt) {
        // The message resource takes the app name as its one format argument.
        showConfirmDialog(String.format(getResources().getString(R.string.qbu_qr_code_login_username_not_match), getResources().getString(R.string.app_name)), null, isFinishIt);
    }

    /**
     * Shows a dialog telling that the user has not enabled QR code login.
     */
    public void showUserNotEnableQRCodeDialog(final boolean isFinishIt) {
        // The waiting dialog is dismissed first so it does not stay over this dialog.
        nowLoading(false);
        runOnUiThread(() -> {
            try {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View dialogView = inflater.inflate(R.layout.qbu_user_not_enable_qrcode_dialog, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                // Not cancelable, so only the OK button closes it and the resume/finish path
                // always runs.
                builder.setCancelable(false);
                builder.setView(dialogView);

                // Positive
                builder.setPositiveButton(getResources().getString(R.string.qbu_ok), (dialog, which) -> {
                    // The scanner is resumed before any finish, then the dialog is dismissed.
                    resumeScanner();
                    if (isFinishIt) {
                        finish();
                    }
                    dialog.dismiss();
                });

                AlertDialog alertDialog = builder.create();

                // Must come before show, because a window feature cannot be requested once the
                // dialog's content has been installed.
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                alertDialog.show();
            } catch (Exception e) {
                DebugLog.log(e);
            }
        });
    }

    public void showNasNotMatchDialog(boolean isFinishIt) {
        showConfirmDialog(String.format(getResources().getString(R.string.qbu_qr_code_login_web_nas_and_app_nas_not_match), getResources().getString(R.string.app_name)), null, isFinishIt);
    }

    public void showNoAccessPermissionDialog(boolean isFinishIt) {
        showConfirmDialog(getResources().getString(R.string.qbu_qr_code_verification_failed_no_access_permission), null, isFinishIt);
    }

    public void showConfirmDialog(String message, boolean isFinishIt) {
        showConfirmDialog(message, null, isFinishIt);
    }

    public void showConfirmDialog(String message, DialogInterface.OnClickListener onClickListener, boolean isFinishIt) {
        showConfirmDialog("", message, onClickListener, isFinishIt);
    }

    /**
     * A null listener is replaced by one that resumes the scanner, finishes if isFinishIt is true,
     * and dismisses. isFinishIt is used only by that default, so a caller-supplied listener
     * ignores it.
     */
    public void showConfirmDialog(String title, String message, DialogInterface.OnClickListener onClickListener, final boolean isFinishIt) {
        if (onClickListener == null) {
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resumeScanner();
                    if (isFinishIt) {
                        finish();
                    }

                    dialog.dismiss();
                }
            };
        }

        nowLoading(false);
        QBU_DialogManagerV2.showAlertDialog3(this, title, message, 0, false, onClickListener, null, null, true, false);
    }

    /**
     * Synchronized on the activity instance. Cancel resumes the scanner, while OK runs only the
     * caller's listener, which then decides whether scanning restarts.
     */
    public synchronized void showLoginNasConfirm(DialogInterface.OnClickListener onClickListener) {
        String message = getResources().getString(R.string.qbu_qr_code_login_web_confirm);
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(R.string.qbu_ok, onClickListener)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        resumeScanner();
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Clears both suspend flags and, only when the scanner fragment is the visible one, calls its
     * onResume directly to restart scanning; exceptions are logged and swallowed.
     */
    public void resumeScanner() {
        try {
            isShowLoginConfirm = false;
            isSuspendQRCodeScanner = false;

            if (getVisibleFragmentFromMainContainer() instanceof QBU_QRCodeScannerFrag) {
                getVisibleFragmentFromMainContainer().onResume();
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }
}
