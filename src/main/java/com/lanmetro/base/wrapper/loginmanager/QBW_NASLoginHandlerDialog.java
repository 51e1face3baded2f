/*
 * Drives the dialog side of logging into a NAS server from an Android activity: progress dialogs,
 * a chooser of connection routes, a credentials editor, error and confirmation prompts, two-step
 * verification and a station install flow. The login work itself sits in abstract methods such as
 * NASLogin, installStation and NASLoginWithTwoStepVerification, which subclasses supply; the inner
 * doConnect* classes turn a chosen route into a QCL_IPInfoItem and hand it to NASLogin. Worker
 * threads change the progress dialog by sending PROGRESS_DIALOG_* messages to
 * progressDialogHandler. All paths share the selected server, the pending session, one
 * QBW_CommandResultController and one slot each for the progress and edit dialogs. Outcomes reach
 * the caller as LOGIN_* codes through QBW_LoginStatusListener.loginFinished. mContext is cast to
 * Activity throughout, so it must be an Activity.
 */
package com.lanmetro.base.wrapper.loginmanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogDef;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogMgr;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_IPInfoItem;
import com.lanmetro.common.library.datastruct.QCL_LoginUtil;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.datastruct.QCL_Session;
import com.lanmetro.common.library.datastruct.QCL_VolumeInfo;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.common.library.search.udpsearch.QCL_UDPControllPoint;
import com.lanmetro.common.library.util.QCL_FirmwareParserUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.common.library.util.QCL_ScreenUtil;
import com.lanmetro.common.library.util.QCL_WakeOnLan;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class was designed for handling NAS login
 */

public abstract class QBW_NASLoginHandlerDialog {

    /**
     * Listener that the station install flow reports to. showInstallStationConfirmDlg stores it,
     * and the cancel listeners of the PROGRESS_DIALOG_INSTALLING_STATION and
     * PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION dialogs call it, as does the volume list click.
     * Those dialogs must therefore be shown only after showInstallStationConfirmDlg has set it.
     */
    QBW_LoginStatusListener mLoginStatusListener;
    protected Context mContext = null;
    /**
     * One controller shared by the UI thread and the worker threads. Cancel paths call cancel() on
     * it, retries call reset() or resetCancel(), and show2StepBeforeEnableInstallConfirmDlg and
     * show2StepVerificationDlgV2 can swap in the caller's controller. Later callbacks then report
     * through the new object.
     */
    protected QBW_CommandResultController mCommandResultController = new QBW_CommandResultController(true);
    /**
     * Session handed to listeners with every LOGIN_CANCEL. When it is non-null, most cancel paths
     * first remove it from the QBW_SessionManager singleton, so a dropped login does not leave a
     * registered session behind.
     */
    QCL_Session mNewSession = null;
    /**
     * Server being logged into. The constructor and the private showSelectConnectDlg set it. Every
     * doConnect* class reads it when connecting, and the dialogs write to it: login priority,
     * credentials, the remember flag and the SSL flag.
     */
    QCL_Server mSelServer = null;
    /**
     * Outer listener that LoginServerStatusListener forwards loginFinished,
     * notifyTwoStepVerification and updateServerAsForceSSL to. The public showSelectConnectDlg
     * sets it. While it is null, those forwarded calls are dropped without error.
     */
    QBW_LoginStatusListener mLoginListener = null;

    /**
     * Address offered by showIPchangeDlg. A Yes answer stores it in the server and retries the
     * login with it.
     */
    String mNewIP = "";
    /**
     * Cleared by the No button of showIPchangeDlg. Once cleared, a later Yes on this handler still
     * retries with mNewIP but no longer stores that address in the server.
     */
    boolean mUseNewIP = true;


    /**
     * Login worker thread. Cancel buttons, the back key and the opening of the chooser or a
     * two-step dialog interrupt it so that a running attempt stops before a new one starts.
     */
    Thread mLoginThread = null;
    /**
     * Thread started by showInstallStationConfirmDlg to poll the install status. The install
     * dialogs' cancel listeners interrupt it and set it to null, and the poller reads null as
     * "cancelled" before it shows its confirmation prompt.
     */
    private Thread mInstallStationThread = null;
    /**
     * Second install thread, interrupted and set to null by the same cancel listeners.
     */
    Thread mStartInstallStationThread = null;

    /**
     * Cleared after each doConnectTUTK.connect call.
     */
    boolean mLoginTryTutkOnly = false;
    /**
     * Volume number chosen in the install volume list, or "" when no valid row was picked. It is
     * passed as volumeID to installStation.
     */
    String mSelectVolumeNo = "";
    //using for firstly try two-step verification
    private boolean isFirstTryTwoStep = true;


    /**
     * Authentication backend set through setAuthController. getSecurityQuestion calls it, so it
     * must be set before the "verify another way" path can run.
     */
    QBW_AuthenticationAPI mAuthAPI = null;

    /**
     * Listener handed to every doConnect* instance and to alarm calls. Results produced by those
     * paths reach mLoginListener through it.
     */
    LoginServerStatusListener mNASLoginHandlerListener = new LoginServerStatusListener();
    /**
     * Origin of the login, one of the FROM_* values; the default is FROM_APP_LOGIN.
     * showQidLoginConfirmDlg and showTokenExpiredConfirmDlg use it to choose the fallback dialog
     * when the user declines.
     */
    int mLaunchFrom = 1;
    /**
     * Host name passed to QCL_LoginUtil.getConnetItem when a route is built for a server that does
     * not use auto port.
     */
    String hostFullName="";
    /**
     * Maps each row position of the chooser list to the connect action behind it.
     * createConnectionDialog fills keys 0, 1, 2… in the same order it adds rows, so a clicked
     * position finds its action directly.
     */
    private HashMap<Integer, QBW_NASLoginHandlerV2.doSelectConnectType> mSelectMap = new HashMap<Integer, QBW_NASLoginHandlerV2.doSelectConnectType>();
    /**
     * Last connection-type text that notifyConnectionTypeChange received, used to skip UI updates
     * when the same text arrives again.
     */
    private String lastDisplayMessage = "";


    //using for two-step login
    private String securityQuestion = "";

    /**
     * UDP control point and its packet-parsing thread and handler. stopUDPthread stops and
     * releases all three.
     */
    QCL_UDPControllPoint mUDPControllPoint = null;
    HandlerThread mParsePacketHandlerThread = null;
    Handler mParsePacketHandler = null;

    /**
     * Single slot for whichever progress or chooser dialog is on screen. Each PROGRESS_DIALOG_*
     * case and createConnectionDialog dismiss the dialog held here before they store a new one, so
     * only one is visible at a time.
     */
    AlertDialog mLoginDialog = null;
    View mView = null;
    /**
     * Code field of the two-step dialog. The login and cancel buttons read it and hide the soft
     * keyboard through its window token.
     */
    EditText mEditTextSecurityCode = null;

    /**
     * Error dialog built by showEditModeConnectErrorDlg or showAPPLoginConnectErrorDlg. Its
     * buttons dismiss it through this field.
     */
    private AlertDialog mLoginErrorAlertDlg = null;
    /**
     * Holds the dialog built by showTokenExpiredConfirmDlg or showCloudServerErrorConfirmDlg.
     */
    private AlertDialog mQidSuggestLoginDialog = null;
    /**
     * Single slot shared by the credentials dialog and both two-step dialogs. Each of them
     * dismisses whatever dialog is stored here before it creates its own.
     */
    private Dialog mEditDialog = null;

    /**
     * Answer field of the security-question dialog.
     */
    private EditText mEditTextSecurityAnswer = null;
    /**
     * Username and password fields of the credentials dialog, reassigned every time that dialog is
     * built.
     */
    private EditText mUserNameEditText = null;
    private EditText mUserPasswordEditText = null;
    /**
     * Connection-type line of the PROGRESS_DIALOG_SHOW dialog, which notifyConnectionTypeChange
     * rewrites while a login runs.
     */
    private TextView mTextViewConnectionType = null;
    private TextView mTextViewConnectTo = null;
    private TextView mTextViewSecurityQuestion = null;

    /**
     * Compared with 1 in showVerifyCertificateConfirmDlgV2 to pick the connect type for a
     * cloud-name address. The chooser in createConnectionDialog reads
     * QBW_NASLoginHandlerV2.buildOemType, a separate field.
     */
    static int buildOemType = 1;

    /**
     * Keys of each row map in the chooser list; the SimpleAdapter binds LOGIN_METHOD to the method
     * label and LOGIN_HOST_NAME_INFO to the address line.
     */
    protected final static String LOGIN_HOST_NAME_INFO    = "host_name";
    protected final static String LOGIN_METHOD			= "login_method";


    /**
     * Values for mLaunchFrom. Any value other than the first three leads to showConnectErrorDlg in
     * the fallback branches.
     */
    public static final int FROM_APP_LOGIN = 1;
    public static final int FROM_EDIT_SERVER = 2;
    public static final int FROM_MANUAL_LOGIN = 3;
    public static final int FROM_CHOOSE_PHOTO_AUTO_UPLOAD_SERVER = 4;

    //thread status
    public final static int LOGIN_SUCCESS 				= 50;
    /**
     * Result codes passed as resultStatus to QBW_LoginStatusListener.loginFinished.
     */
    public final static int LOGIN_FAIL					= 51;
    public final static int LOGIN_CANCEL 				= 52;
    public final static int LOGIN_GOTO_EDIT_UNKNOWN_ERROR= 53;
    public final static int LOGIN_GOTO_EDIT_USERPASSWORD_ERROR=54;
    public final static int LOGIN_SAVE_ANYWAY			= 55;
    public final static int LOGIN_QSYNC_DEVICE_WIPED 	= 56;

    /**
     * Further result codes: the LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN value comes from the QID choice
     * dialogs, LOGIN_FAIL_TOKEN_EXPIRED from showTokenExpiredConfirmDlg, and
     * LOGIN_FAIL_SIMPLE_RETRY from showSimpleErrorConnectionDlg.
     */
    public final static int LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN = 60;
    public final static int LOGIN_FAIL_TOKEN_EXPIRED = 61;
    public final static int LOGIN_FAIL_SIMPLE_RETRY = 62;

    //for dialog state
    protected final static int PROGRESS_DIALOG_SHOW = 1;
    /**
     * Message codes for progressDialogHandler. Each code rebuilds or dismisses mLoginDialog,
     * except PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS, which only rewrites the status line of the
     * dialog already shown.
     */
    protected final static int PROGRESS_DIALOG_DISMISS = 2;
    protected final static int PROGRESS_DIALOG_ENABLEING_STATION = 3;
    protected final static int PROGRESS_DIALOG_ENABLEING_WEB_SERVER = 4;
    protected final static int PROGRESS_DIALOG_SEND_REQUEST = 5;
    protected final static int PROGRESS_DIALOG_INSTALLING_STATION = 6;
    protected final static int PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME = 7;
    protected final static int PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME = 8;
    protected final static int PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION = 9;
    /**
     * Public, so that code outside this class can also ask for a refresh of the install status
     * line.
     */
    public final static int PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS = 10;

    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds this
     * object. Messages are only acted on when that looper is the main one, so the handler must be
     * created on the UI thread.
     */
    protected Handler progressDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            // This check is what lets worker threads safely trigger dialog changes: if the looper
            // is not the main looper, every message is silently ignored.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                try {
                    // Computed once per message, because the enabling and installing cases put the
                    // station name into their text.
                    String mStationName = getStationNameByPackageName();
                    switch (msg.what) {
                        // Shows the main "connecting" dialog with a button to switch routes, a
                        // cancel button and back-key handling. The connection-type line starts as
                        // "preparing" until notifyConnectionTypeChange replaces it.
                        case PROGRESS_DIALOG_SHOW: {
                            if (mLoginDialog != null && mLoginDialog.isShowing())
                            {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }
                            View view = View.inflate(mContext, R.layout.qbu_login_dialog, null);

                            String strConnectTo = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
                            mTextViewConnectTo = (TextView) view.findViewById(R.id.textView_Loading);
                            mTextViewConnectTo.setText(strConnectTo);

                            // Opening the route chooser from here cancels the controller and
                            // interrupts the running login before the chooser replaces this
                            // dialog.
                            Button btnUseOtherConnection = (Button) view.findViewById(R.id.button_UseOtherConnection);
                            btnUseOtherConnection.setOnClickListener(new OnClickListener() {
                                public void onClick(View v)
                                {
                                    createConnectionDialog();
                                }
                            });
                            // The route-switch button is hidden when the server reports
                            // isTVRemoteByAuto().
                            if(mSelServer != null){
                                if(mSelServer.isTVRemoteByAuto()){
                                    btnUseOtherConnection.setVisibility(View.GONE);
                                }
                            }

                            Button btnCancel = (Button) view.findViewById(R.id.button_Cancel);
                            btnCancel.setOnClickListener(new OnClickListener() {
                                // Cancel order matters: UDP discovery is stopped and the
                                // controller cancelled before the thread is interrupted, then the
                                // dialog is closed, the pending session removed, and LOGIN_CANCEL
                                // is sent through the inner listener to mLoginListener.
                                public void onClick(View v) {
                                    stopUDPthread();

                                    if (mCommandResultController != null)
                                        mCommandResultController.cancel();
                                    mLoginThread.interrupt();

                                    if (mLoginDialog != null && mLoginDialog.isShowing())
                                    {
                                        mLoginDialog.dismiss();
                                        mLoginDialog = null;
                                    }

                                    if (mNewSession != null)
                                        QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                    mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            });

                            mTextViewConnectionType = (TextView) view.findViewById(R.id.textView_ConnectionType);
                            mTextViewConnectionType.setText(mContext.getResources().getString(R.string.preparing));


                            AlertDialog.Builder canncelbuilder = new AlertDialog.Builder(mContext);
                            // Reacts only to ACTION_UP of the back key, so one press runs the
                            // cancel sequence once even though down and up both arrive here.
                            // Returning true consumes the key, so the builder's default back
                            // handling does not also run.
                            canncelbuilder.setOnKeyListener(new OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                                    {

                                        stopUDPthread();

                                        if (mCommandResultController != null)
                                            mCommandResultController.cancel();
                                        mLoginThread.interrupt();

                                        if (mLoginDialog != null && mLoginDialog.isShowing())
                                        {
                                            mLoginDialog.dismiss();
                                            mLoginDialog = null;
                                        }

                                        if (mNewSession != null)
                                            QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                        mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                        return true;

                                    }
                                    return false;
                                }

                            });

                            // Touches outside the dialog do not close it; only the two cancel
                            // routes above end the login.
                            mLoginDialog = canncelbuilder.setView(view).create();
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.show();
                            break;
                        }

                        // Stops UDP discovery as well as closing the dialog. The dismiss is
                        // skipped when the activity is finishing, and any exception from the
                        // Activity cast or from dismiss is logged. mLoginDialog is cleared in
                        // every case, so the next message starts with an empty slot.
                        case PROGRESS_DIALOG_DISMISS: {
                            stopUDPthread();
                            if (mLoginDialog != null && mLoginDialog.isShowing())
                            {
                                try
                                {
                                    if (!((Activity) mContext).isFinishing())
                                        mLoginDialog.dismiss();
                                }
                                catch (Exception e)
                                {
                                    DebugLog.log(e);
                                }
                            }
                            mLoginDialog = null;
                            break;
                        }

                        // Shows "enabling <station>" while enableStation works.
                        // setCancelable(false) blocks the back key, so this dialog only closes on
                        // the next message.
                        case PROGRESS_DIALOG_ENABLEING_STATION: {
                            if (mLoginDialog != null && mLoginDialog.isShowing())
                            {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }

                            View view = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);

                            String strConnectTo = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
                            TextView textViewLoading = (TextView) view.findViewById(R.id.textView_Loading);
                            textViewLoading.setText(strConnectTo);

                            String strEnableingStation = String.format(mContext.getResources().getString(R.string.enabling_station), mStationName);
                            TextView textViewConnectionType = (TextView) view.findViewById(R.id.textView_ConnectionType);
                            textViewConnectionType.setText(strEnableingStation);


                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            mLoginDialog = builder.setView(view).create();
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.setCancelable(false);//disable dialog dismiss by back key
                            mLoginDialog.show();
                            break;
                        }

                        // Same non-cancellable layout as the enabling-station case, with the web
                        // server text and no station name.
                        case PROGRESS_DIALOG_ENABLEING_WEB_SERVER: {
                            if (mLoginDialog != null && mLoginDialog.isShowing())
                            {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }

                            View view = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);

                            String strConnectTo = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
                            TextView textViewLoading = (TextView) view.findViewById(R.id.textView_Loading);
                            textViewLoading.setText(strConnectTo);

                            String strEnableingStation = mContext.getResources().getString(R.string.enabling_web);
                            TextView textViewConnectionType = (TextView) view.findViewById(R.id.textView_ConnectionType);
                            textViewConnectionType.setText(strEnableingStation);

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            mLoginDialog = builder.setView(view).create();
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.setCancelable(false);//disable dialog dismiss by back key
                            mLoginDialog.show();
                            break;
                        }

                        // Generic "loading" dialog used while a request is sent, for example the
                        // security-question fetch. The "connect to" line is filled in but then
                        // hidden.
                        case PROGRESS_DIALOG_SEND_REQUEST: {
                            if (mLoginDialog != null && mLoginDialog.isShowing())
                            {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }
                            View view = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);

                            String strConnectTo = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
                            TextView textViewLoading = (TextView) view.findViewById(R.id.textView_Loading);
                            textViewLoading.setText(strConnectTo);
                            textViewLoading.setVisibility(View.GONE);

                            String strEnableingStation = mContext.getResources().getString(R.string.loading);
                            TextView textViewConnectionType = (TextView) view.findViewById(R.id.textView_ConnectionType);
                            textViewConnectionType.setText(strEnableingStation);


                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            mLoginDialog = builder.setView(view).create();
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.setCancelable(false);//disable dialog dismiss by back key
                            mLoginDialog.show();
                            break;
                        }

                        // Install progress dialog with a status line that
                        // PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS later rewrites. It can be
                        // cancelled with the back key; cancelling interrupts and clears both
                        // install threads, removes the session and reports LOGIN_CANCEL through
                        // mLoginStatusListener.
                        case PROGRESS_DIALOG_INSTALLING_STATION: {
                            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }

                            View view = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);

                            String strConnectTo = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
                            TextView textViewLoading = (TextView) view.findViewById(R.id.textView_Loading);

                            // The null checks let this case run with a layout that lacks some of
                            // these views.
                            if (textViewLoading != null) {
                                textViewLoading.setText(strConnectTo);
                            }


                            String strEnableingStation = String.format(mContext.getResources().getString(R.string.installing_station), mStationName);
                            String strPreparing = mContext.getResources().getString(R.string.installing_status_preparing);

                            TextView textViewConnectionType = (TextView) view.findViewById(R.id.textView_ConnectionType);
                            if (textViewConnectionType != null) {
                                textViewConnectionType.setText(strEnableingStation);
                            }

                            TextView textViewStatus = (TextView) view.findViewById(R.id.textView_Status);
                            if (textViewStatus != null) {
                                textViewStatus.setText(strPreparing);
                                textViewStatus.setVisibility(View.VISIBLE);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            mLoginDialog = builder.setView(view).create();
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.setCancelable(true);
                            mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if(mInstallStationThread != null){
                                        mInstallStationThread.interrupt();
                                        mInstallStationThread = null;
                                    }

                                    if(mStartInstallStationThread != null){
                                        mStartInstallStationThread.interrupt();
                                        mStartInstallStationThread = null;
                                    }

                                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);//for login cancel
                                    mLoginStatusListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            });
                            mLoginDialog.show();
                            break;
                        }

                        // Lists the volumes from mCommandResultController in their list order, so
                        // a clicked row position is also the index into getVolumeInfoArrayList.
                        // The click listener depends on that order.
                        case PROGRESS_DIALOG_INSTALLING_STATION_SELECT_VOLUME: {
                            if (mLoginDialog != null && mLoginDialog.isShowing())
                            {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }

                            View view = View.inflate(mContext,
                                    R.layout.qbu_volume_select_install_station_dialog, null);

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1);
                            TextView selectVolume = (TextView) view.findViewById(R.id.select_volume);
                            for (QCL_VolumeInfo volumeInfo : mCommandResultController.getVolumeInfoArrayList()) {
                                boolean isZfs = volumeInfo.isZfs;
                                adapter.add(volumeInfo.getVolumeLabel());
                            }
                            selectVolume.setText(String.format(mContext.getResources().getString(R.string.select_volume_to_install_station), mStationName));
                            ListView listViewVolumeList = (ListView) view.findViewById(R.id.listView_Volume_list);
                            listViewVolumeList.setAdapter(adapter);
                            listViewVolumeList.setChoiceMode(ListView.CHOICE_MODE_NONE);
                            listViewVolumeList.setOnItemClickListener(new ListViewVolumeListOnItemClickListener());

                            // Reports the cancel before it dismisses, the reverse of the order
                            // used by the progress dialog's cancel button.
                            Button btnCancel = (Button) view.findViewById(R.id.button_Cancel);
                            btnCancel.setOnClickListener(new OnClickListener() {

                                public void onClick(View v) {
                                    if (mNewSession != null)
                                        QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                    mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                    if(mLoginDialog != null && mLoginDialog.isShowing()){
                                        mLoginDialog.dismiss();
                                        mLoginDialog = null;
                                    }

                                }

                            });


                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            mLoginDialog = builder.setView(view).create();
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.setCancelable(false);//disable dialog dismiss by back key
                            mLoginDialog.show();
                            break;
                        }

                        // Non-cancellable dialog shown while the volume list for the station
                        // install is being fetched.
                        case PROGRESS_DIALOG_SUPPORT_SELECT_VOLUME: {
                            if (mLoginDialog != null && mLoginDialog.isShowing())
                            {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }
                            View view = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);

                            String strConnectTo = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
                            TextView textViewLoading = (TextView) view.findViewById(R.id.textView_Loading);
                            textViewLoading.setText(strConnectTo);

                            String strEnableingStation = mContext.getResources().getString(R.string.get_volume_installing_station);
                            TextView textViewConnectionType = (TextView) view.findViewById(R.id.textView_ConnectionType);
                            textViewConnectionType.setText(strEnableingStation);


                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            mLoginDialog = builder.setView(view).create();
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.setCancelable(false);//disable dialog dismiss by back key
                            mLoginDialog.show();
                            break;
                        }


                        // Identical to the PROGRESS_DIALOG_INSTALLING_STATION case, including the
                        // cancel listener that stops both install threads.
                        // showInstallStationConfirmDlg sends this code before it starts polling.
                        case PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION: {
                            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                mLoginDialog.dismiss();
                                mLoginDialog = null;
                            }

                            View view = View.inflate(mContext, R.layout.qbu_enable_stationserver_dialog, null);

                            String strConnectTo = String.format(mContext.getResources().getString(R.string.connect_to), mSelServer.getName());
                            TextView textViewLoading = (TextView) view.findViewById(R.id.textView_Loading);
                            if (textViewLoading != null) {
                                textViewLoading.setText(strConnectTo);
                            }

                            String strEnableingStation = String.format(mContext.getResources().getString(R.string.installing_station), mStationName);
                            String strPreparing = mContext.getResources().getString(R.string.installing_status_preparing);

                            TextView textViewConnectionType = (TextView) view.findViewById(R.id.textView_ConnectionType);
                            if (textViewConnectionType != null) {
                                textViewConnectionType.setText(strEnableingStation);
                            }

                            TextView textViewStatus = (TextView) view.findViewById(R.id.textView_Status);
                            if (textViewStatus != null) {
                                textViewStatus.setText(strPreparing);
                                textViewStatus.setVisibility(View.VISIBLE);
                            }

                            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                            mLoginDialog = builder.setView(view).create();
                            mLoginDialog.setCanceledOnTouchOutside(false);
                            mLoginDialog.setCancelable(true);
                            mLoginDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    if(mInstallStationThread != null){
                                        mInstallStationThread.interrupt();
                                        mInstallStationThread = null;
                                    }

                                    if(mStartInstallStationThread != null){
                                        mStartInstallStationThread.interrupt();
                                        mStartInstallStationThread = null;
                                    }

                                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);//for login cancel
                                    mLoginStatusListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            });
                            mLoginDialog.show();
                            break;
                        }

                        // Rewrites only the status line of the dialog already showing; nothing
                        // happens when no dialog is up. Status 2 shows "preparing", 3 the
                        // downloading percentage, 4 "processing" and 5 the installing percentage.
                        // Other values leave the text unchanged. For example status 3 with a
                        // download progress of 40 formats the downloading string with 40.
                        case PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS:
                            if (mLoginDialog != null && mLoginDialog.isShowing()) {
                                TextView textViewStatus = (TextView) mLoginDialog.findViewById(R.id.textView_Status);
                                if (textViewStatus != null) {
                                    if (mCommandResultController != null) {
                                        textViewStatus.setVisibility(View.VISIBLE);
                                        int status = mCommandResultController.getStationInstallStatus();
                                        switch (status) {
                                            case 2:
                                                textViewStatus.setText(mContext.getResources().getString(R.string.installing_status_preparing));
                                                break;
                                            case 3:
                                                int progress = mCommandResultController.getStationDownloadingProgress();
                                                textViewStatus.setText(String.format(mContext.getResources().getString(R.string.installing_status_downloading), progress));
                                                break;
                                            case 4:
                                                textViewStatus.setText(mContext.getResources().getString(R.string.dialogProcessing));
                                                break;
                                            case 5:
                                                progress = mCommandResultController.getStationInstallingProgress();
                                                textViewStatus.setText(String.format(mContext.getResources().getString(R.string.installing_status_installing), progress));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                            break;
                    }
                } catch (Exception ex) {
                    // Any exception while building or updating a dialog, such as a null
                    // mSelServer, is logged and the message is dropped, so the UI keeps its
                    // previous state.
                    DebugLog.log(ex);
                }
            }
        }
    };

    /**
     * Safe to call repeatedly: each part is stopped only when it exists, and its field is nulled.
     * The HandlerThread is also a Runnable, so removeCallbacks drops any pending post of it before
     * its looper is quit. The thread is torn down only when the handler field is also non-null.
     */
    public void stopUDPthread()
    {
        if (mUDPControllPoint != null)
        {
            mUDPControllPoint.asyncStop();
            mUDPControllPoint = null;
        }

        if (mParsePacketHandler != null)
        {
            if (mParsePacketHandlerThread != null)
            {
                mParsePacketHandler.removeCallbacks(mParsePacketHandlerThread);
                mParsePacketHandler = null;
                // The field is nulled before quit() is called, so code that reads the field
                // afterwards never sees a quitting thread.
                HandlerThread mtmp = mParsePacketHandlerThread;
                mParsePacketHandlerThread = null;
                mtmp.getLooper().quit();
            }
        }
    }

    /**
     * Click handler for the route chooser. Positions outside mSelectMap are ignored.
     */
    class ListViewLoginMethodsOnItemClickListener implements OnItemClickListener {
        public ListViewLoginMethodsOnItemClickListener() {
            super();
        }

        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            if (position < mSelectMap.size()) {
                // When the password is not remembered ("0") or there is no username, the
                // credentials dialog opens first and runs the chosen route after OK. Otherwise the
                // route connects at once.
                if ( mSelServer.getDoRememberPassword().equals("0")||mSelServer.getUsername().isEmpty()) {
                    showEditUserPsDlg(mSelectMap.get(position));
                } else {
                    DebugLog.log("mSelectMap.get(position).connect()");
                    mSelectMap.get(position).connect();
                    // The chooser is closed through the handler after connect() returns; the
                    // dismiss message also stops UDP discovery.
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                }
            }
        }
    }

    /**
     * Click handler for the install volume list. It relies on the adapter rows being in
     * getVolumeInfoArrayList order.
     */
    class ListViewVolumeListOnItemClickListener implements OnItemClickListener {
        public ListViewVolumeListOnItemClickListener() {
            super();
        }

        public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            if (position < mCommandResultController.getVolumeInfoArrayList().size()) {
                // An in-range row selects that volume's number; any other position falls back to
                // "", and installStation is called in both cases.
                mSelectVolumeNo = mCommandResultController.getVolumeInfoArrayList().get(position).getVolumeNumber();
            }
            else{
                mSelectVolumeNo = "";
            }

            // Starts the install with status 0 and both flags false, reporting through
            // mLoginStatusListener.
            installStation(0, false, false, mLoginStatusListener, mSelectVolumeNo);
        }
    }

    /**
     * The context must be an Activity, since every dialog path casts it to post work to the UI
     * thread.
     */
    public QBW_NASLoginHandlerDialog(Context context, QCL_Server server)
    {
        this.mContext = context;
        this.mSelServer = server;
    }

    /**
     * Package-private constructor that leaves mContext and mSelServer null; both must be assigned
     * before any dialog method runs.
     */
    QBW_NASLoginHandlerDialog(){
    }

    /**
     * Goes through the handler so it can be called from any thread.
     */
    public void disableProgressDialog()
    {
        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
    }

    /**
     * add to popup login method dialog
     */
    public void showSelectConnectDlg(final QBW_LoginStatusListener listener, QCL_Server server)
    {
        // The caller's listener becomes the target that LoginServerStatusListener forwards results
        // to.
        mLoginListener = listener;
        // mNASLoginHandlerListener has the static type LoginServerStatusListener, so Java picks
        // the more specific private overload here instead of calling this method again.
        showSelectConnectDlg(mNASLoginHandlerListener, server);
    }

    /**
     * The listener parameter is not what results go through; rows are bound to
     * mNASLoginHandlerListener inside createConnectionDialog.
     */
    private void showSelectConnectDlg(final LoginServerStatusListener listener, QCL_Server server)
    {
        // Clearing removes keys left from an earlier, longer list. The click guard compares
        // against the map size, so stale keys would make rows beyond the current list seem valid.
        mSelectMap.clear();
        mSelServer = server;

        ((Activity) mContext).runOnUiThread(new Runnable() {

            public void run() {
                createConnectionDialog();

            }

        });

    }

    /**
     * Cancels any attempt in progress and replaces mLoginDialog with a list of routes for
     * mSelServer. Rows are added in a fixed order: host, each LAN IP, cloud name, cloud link,
     * DDNS, WAN IP. Each row gets the next key in mSelectMap. For example, a server with a unique
     * host, two LAN IPs and a DDNS name maps 0 to host, 1 and 2 to the LAN IPs and 3 to DDNS.
     */
    private void createConnectionDialog() {
        if (mCommandResultController != null)
            mCommandResultController.cancel();
        if (mLoginThread != null)
            mLoginThread.interrupt();


        if (mLoginDialog != null && mLoginDialog.isShowing())
        {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }


        View view = View.inflate(mContext, R.layout.qbu_login_method_dialog, null);


        final ListView listView = (ListView) view.findViewById(R.id.listView_LoginMethod);
        listView.setOnItemClickListener(new QBW_NASLoginHandlerDialog.ListViewLoginMethodsOnItemClickListener());
        // The checkbox mirrors the server's remember-priority flag. A click anywhere on the
        // LoginPriority row toggles both the box and the flag, and the dismiss listener below
        // saves the server.
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.checkBox_LoginPriority);
        checkBox.setChecked(mSelServer.isRememberLoginFirstPriority());
        view.findViewById(R.id.LoginPriority).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) {
                boolean isChecked = !checkBox.isChecked();
                checkBox.setChecked(isChecked);
                mSelServer.setRememberLoginFirstPriority(isChecked);
            }
        });
        List<HashMap<String, Object>> listLoginMethods = new ArrayList<HashMap<String, Object>>();

        int iCount = 0;

        HashMap<String, Object> item;

        // The host row is left out when the server reports duplicate host info.
        if (!mSelServer.hasDuplicateHostInfo())
        {
            item = new HashMap<String, Object>();
            item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_host));
            item.put(LOGIN_HOST_NAME_INFO, mSelServer.getHost());
            listLoginMethods.add(item);
            mSelectMap.put(iCount++, new QBW_NASLoginHandlerDialog.doConnectHost(mNASLoginHandlerListener, mSelServer.getHost()));
        }


        // One row per entry of the local IP map, using the entry's value as both the shown address
        // and the connect target, in the map's iteration order.
        for (Map.Entry<String, String> ipItem : mSelServer.getLocalIP().entrySet())
        {
            item = new HashMap<String, Object>();
            item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_lan_ip));
            item.put(LOGIN_HOST_NAME_INFO, ipItem.getValue());
            listLoginMethods.add(item);
            mSelectMap.put(iCount++, new QBW_NASLoginHandlerDialog.doConnectLanIP(mNASLoginHandlerListener, ipItem.getValue()));
        }


        // The cloud-name row appears when the server has a mycloudnas value, when its full host
        // name contains a cloud name, or when its host contains "mycloudnas" and the OEM type is
        // 1.
        if (!mSelServer.getMycloudnas().isEmpty() || QCL_QNAPCommonResource.checkHasQNAPcloudName(QCL_QNAPCommonResource.getFullHostName(mSelServer)) ||
                (mSelServer.getHost().contains("mycloudnas") && QBW_NASLoginHandlerV2.buildOemType == 1)) {

            String myqnapcloudURL = "";

            // The stored mycloudnas value wins over the host when both exist.
            if (!mSelServer.getMycloudnas().isEmpty())
                myqnapcloudURL = mSelServer.getMycloudnas();
            else
                myqnapcloudURL = mSelServer.getHost();

            item = new HashMap<String, Object>();
            // The row's address and action are the same for both OEM types; only the label
            // changes.
            if (QBW_NASLoginHandlerV2.buildOemType == 1)
                item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_myqnapcloud));
            else
                item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_ddns));
            item.put(LOGIN_HOST_NAME_INFO, myqnapcloudURL);

            listLoginMethods.add(item);
            mSelectMap.put(iCount++, new QBW_NASLoginHandlerDialog.doConnectmyqnapcloud(mNASLoginHandlerListener, myqnapcloudURL));
        }


	    // The cloud-link row shows only the part of the name before the first dot, or the whole
	    // name when there is no dot. For example "box1.example.net" is shown as "box1". Its action
	    // takes no address, because doConnectTUTK uses a fixed target.
	    if (QBW_NASLoginHandlerV2.buildOemType == 1) {
            if (QCL_QNAPCommonResource.checkHasQNAPcloudName(mSelServer.getMycloudnas()) || QCL_QNAPCommonResource.checkHasQNAPcloudName(QCL_QNAPCommonResource.getFullHostName(mSelServer))) {
                String hostName = "";
                if (!mSelServer.getMycloudnas().isEmpty())
                    hostName = mSelServer.getMycloudnas().indexOf(".") > -1 ? mSelServer.getMycloudnas().substring(0, mSelServer.getMycloudnas().indexOf(".")) : mSelServer.getMycloudnas();
                else
                    hostName = mSelServer.getHost().indexOf(".") > -1 ? mSelServer.getHost().substring(0, mSelServer.getHost().indexOf(".")) : mSelServer.getHost();

                item = new HashMap<String, Object>();
                item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_cloudlink));
                item.put(LOGIN_HOST_NAME_INFO, hostName);

                listLoginMethods.add(item);
                mSelectMap.put(iCount++, new QBW_NASLoginHandlerDialog.doConnectTUTK(mNASLoginHandlerListener));
            }
        }


        // A DDNS row is added whenever the server has a DDNS value, even if the cloud-name row
        // above already carries a DDNS label.
        if (!mSelServer.getDDNS().isEmpty()) {

            item = new HashMap<String, Object>();
            item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_ddns));
            item.put(LOGIN_HOST_NAME_INFO, mSelServer.getDDNS());

            listLoginMethods.add(item);
            mSelectMap.put(iCount++, new QBW_NASLoginHandlerDialog.doConnectDDNS(mNASLoginHandlerListener, mSelServer.getDDNS()));
        }


        if (!mSelServer.getExternalIP().isEmpty()) {

            item = new HashMap<String, Object>();
            item.put(LOGIN_METHOD, mContext.getResources().getString(R.string.by_wan_ip));
            item.put(LOGIN_HOST_NAME_INFO, mSelServer.getExternalIP());

            listLoginMethods.add(item);
            mSelectMap.put(iCount++, new QBW_NASLoginHandlerDialog.doConnectExternal(mNASLoginHandlerListener, mSelServer.getExternalIP()));
        }


        // Cancel closes the chooser through the handler, removes any pending session and reports
        // LOGIN_CANCEL through the inner listener.
        Button btnCancel = (Button) view.findViewById(R.id.button_Cancel);
        btnCancel.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                if (mNewSession != null)
                    QBW_SessionManager.getSingletonObject().removeSession(mNewSession);

                mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
            }
        });

        // Binds each row map's two keys to the two text views of the row layout.
        SimpleAdapter mSimpleAdapter = new SimpleAdapter(
                mContext,               //context
                listLoginMethods,       //item of data
                R.layout.qbu_listview_item_login_method,  //list view item layout id
                new String[] { LOGIN_METHOD, LOGIN_HOST_NAME_INFO },  //"from" key value set
                new int[] { R.id.textView_MethodDescriptor, R.id.textView_HostNameInfo } );  //textView id set

        listView.setAdapter(mSimpleAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);

        AlertDialog.Builder canncelbuilder = new AlertDialog.Builder(mContext);

        mLoginDialog = canncelbuilder.setView(view).create();

        // Runs on every dismissal of the chooser, including the one after a row is picked, so the
        // priority checkbox state is written to storage through QBW_ServerController.
        mLoginDialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {

                new QBW_ServerController(mContext).updateServer(mSelServer.getUniqueID(), mSelServer);
            }
        });
        // Same back-key cancel sequence as the progress dialog, but null-checks mLoginThread,
        // since the chooser can open before any login thread exists.
        mLoginDialog.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                {

                    stopUDPthread();

                    if (mCommandResultController != null)
                        mCommandResultController.cancel();
                    if (mLoginThread != null)
                        mLoginThread.interrupt();
                    if (mLoginDialog != null && mLoginDialog.isShowing())
                    {
                        mLoginDialog.dismiss();
                        mLoginDialog = null;
                    }

                    if (mNewSession != null)
                        QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                    mNASLoginHandlerListener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    return true;

                }
                return false;
            }

        });
        mLoginDialog.show();
    }


    /**
     * Fetches the security question on a new thread while the "loading" dialog shows. On success
     * it opens the answer dialog; on failure it shows an alarm whose confirm reports LOGIN_CANCEL
     * through the inner listener. The request uses mSelServer; the server and account arguments
     * only go on to the answer dialog. mAuthAPI must be set first.
     */
    public void getSecurityQuestion(final QBW_LoginStatusListener listener, final QCL_Server server, final String account)
    {
        DebugLog.log("getSecurityQuestion");
        new Thread()
        {
            public void run()
            {
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_SEND_REQUEST);

                String appPackageName = QCL_HelperUtil.getVlinkAppPackageName(mContext);

                DebugLog.log("appPackageName = " + appPackageName);

                // Undoes the cancel() that show2StepVerificationDlgV2 issued on this same
                // controller when it opened, before the controller is handed to the request.
                mCommandResultController.resetCancel();
                securityQuestion = mAuthAPI.getSecurityQuestion(mSelServer, mCommandResultController);
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                String errorMsg = "";

                // A null question is the only failure case; errorMsg stays empty otherwise, and
                // that empty string is what selects the success branch.
                if (securityQuestion == null) {
                    errorMsg += mContext.getResources().getString(R.string.failed_to_get_security_question);
                }

                String vlinkApp = mContext.getResources().getString(R.string.qmanager);

                if (errorMsg.length() == 0)
                    show2StepVerificationQuestionDlg(listener, server, account);
                else {
                    alarm(mNASLoginHandlerListener, errorMsg, R.string.confirm, true, mView);
                }

            }
        }.start();


    }


    /**
     * Both branches call alarmWithTitle, and a null title becomes "", so callers may pass null.
     */
    public void alarm(final QBW_LoginStatusListener listener, final String title, final String msg, final int btnString, final boolean retFail) {
        if (title == null || title.isEmpty()) {
            alarmWithTitle(listener, "", msg, btnString, retFail);
        } else {
            alarmWithTitle(listener, title, msg, btnString, retFail);
        }
    }


    /**
     * The view argument is accepted but not used; the alarm never has a title.
     */
    void alarm(final QBW_LoginStatusListener listener, final String msg, final int btnString, final boolean retFail, View view)
    {
        alarmWithTitle(listener, "", msg, btnString, retFail);
    }

    /**
     * Shows a message dialog with a confirm button and a cancel button that has no listener. The
     * confirm reports LOGIN_CANCEL only when retFail is true and a listener was given; otherwise
     * the dialog just closes.
     */
    private void alarmWithTitle(final QBW_LoginStatusListener listener, final String title, final String msg, final int btnString, final boolean retFail) {
        QBU_DialogMgr.getInstance().createDialog(mContext, QBU_DialogDef.MessageDialog)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(retFail){
                            if(listener != null){
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        }
                    }
                })
                .setShowPositiveBtn(true)
                .setPositiveBtnStringResId(btnString)
                .setShowNegativeBtn(true)
                .setNegativeBtnStringResId(android.R.string.cancel)
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .show();
    }


    /**
     * Maps the running app's package name, compared ignoring case, to the display name of the
     * station it needs. Packages not in the list get "station", and so does a null context. The
     * result fills the "%s" in the enabling, installing and two-step station messages.
     */
    public String getStationNameByPackageName()
    {
        if(mContext != null){
            String strStationName="", appPkgName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
            if (appPkgName.equalsIgnoreCase("com.zendavel.qfile")) //QFILE_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.file_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qfilehd")) //QFILE_HD_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.file_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.fujitsu.nasexplorer")) //FUJITSU_QFILE_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.file_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.mynasapp.genericqfile")) //GENERIC_QFILE_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.file_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qmusic")) //QMUSIC_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.music_station);//Music station
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qphoto")) //QPHOTO_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.photo_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qphotohd")) //QPHOTOHD_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.photo_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qsync")) //QSYNC_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.qsync_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qmail")) //QMAIL_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.qmail_agent);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qvideo")) //QVIDEO_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.video_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.com.qgetpro")) //QGET_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.download_station);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qvrproclient")) //QVR_PRO_PACKAGENAME
            {
                strStationName = mContext.getResources().getString(R.string.surveillance_system);
            }
            else{
                strStationName = "station";
            }
            return strStationName;
        }
        return "station";


    }


    /**
     * Opens the untitled credentials dialog for a route picked in the chooser; after OK that
     * route's connect() runs instead of a plain NASLogin. A fresh LoginServerStatusListener is
     * used, which forwards to the same mLoginListener.
     */
    private void showEditUserPsDlg(final QBW_NASLoginHandlerV2.doSelectConnectType selectConnectType){
        this.showEditUserPsdDlg(new LoginServerStatusListener(), selectConnectType, mSelServer, false);
    }


    /**
     * Titled variant with no chosen route, so OK falls back to NASLogin with an empty
     * QCL_IPInfoItem.
     */
    protected void showEditUserPsdDlg(final QBW_LoginStatusListener listener, QCL_Server server)
    {
        this.showEditUserPsdDlg(listener, null, server, true);
    }

    /**
     * Builds the credentials dialog on the UI thread. OK saves the entered name and password to
     * mSelServer and to storage, resets the controller and the server's login lists, and starts a
     * new attempt. The back key reports LOGIN_CANCEL to the given listener.
     */
    protected void showEditUserPsdDlg(final QBW_LoginStatusListener listener, final QBW_NASLoginHandlerV2.doSelectConnectType selectConnectType, QCL_Server server, final boolean showTitle)
    {
        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                LayoutInflater factory = LayoutInflater.from(mContext);
                final View editDialogView = factory.inflate(R.layout.qbu_edit_user_pwd_dialog, null);

                // Closes any edit or two-step dialog still open, so only one dialog of this kind
                // exists.
                if (mEditDialog != null)
                {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);
                mEditDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mEditDialog.setContentView(editDialogView);
                mUserNameEditText = (EditText) mEditDialog.findViewById(R.id.editText_username);
                mUserPasswordEditText= (EditText) mEditDialog.findViewById(R.id.editText_userpassword);

                Button okBtn = (Button) mEditDialog.findViewById(R.id.btn_ok);
                // The chooser path passes showTitle false, and title and divider are hidden; each
                // is checked for null in case the layout lacks it.
                if(!showTitle){
                    TextView title = (TextView) mEditDialog.findViewById(R.id.title);
                    View divide = mEditDialog.findViewById(R.id.titleLine);
                    if(title != null){
                        title.setVisibility(View.GONE);
                    }
                    if(divide != null){
                        divide.setVisibility(View.GONE);
                    }
                }

                // Decides the next state by comparing the label with the "show" string: on a match
                // the password becomes visible and the label turns to "hide", otherwise it
                // reverts.
                final TextView showPassword = (TextView) mEditDialog.findViewById(R.id.showpassword_toggle);
                showPassword.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (showPassword.getText().equals(mContext.getResources().getString(R.string.show)))
                        {
                            mUserPasswordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                            showPassword.setText(mContext.getResources().getString(R.string.hide));
                        }
                        else
                        {
                            mUserPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            showPassword.setText(mContext.getResources().getString(R.string.show));
                        }
                        // Changing the input type moves the caret, so it is put back at the end of
                        // the text.
                        mUserPasswordEditText.setSelection(mUserPasswordEditText.getText().length());
                    }
                });

                final CheckBox checkBoxRememberPassword = (CheckBox) mEditDialog.findViewById(R.id.checkBox_RememberPassword);
                checkBoxRememberPassword.setChecked(mSelServer.getDoRememberPassword().equals("1"));

                mUserNameEditText.setText(mSelServer.getUsername());
                // The password field always starts empty, even when a password is stored.
                mUserPasswordEditText.setText("");

                // Focus goes to the password when a username is already filled in, otherwise to
                // the username.
                if(mSelServer.getUsername()!=null && !mSelServer.getUsername().isEmpty())
                    mUserPasswordEditText.requestFocus();
                else
                    mUserNameEditText.requestFocus();

                okBtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Only a missing username blocks the login. An empty password field leaves
                        // mypassword as "" and bOK true; the "no password" message is only added
                        // when the field itself is null.
                        String errorMsg = "";
                        boolean bOK = true;

                        String myusername = "";
                        String mypassword = "";
                        if (mUserNameEditText != null && String.valueOf(mUserNameEditText.getText()).length() > 0)
                            myusername = String.valueOf(mUserNameEditText.getText());
                        else
                        {
                            errorMsg += mContext.getResources().getString(R.string.no_username) + "\n";
                            bOK = false;
                        }

                        if (mUserPasswordEditText != null)
                        {
                            if (String.valueOf(mUserPasswordEditText.getText()).length() > 0)
                                mypassword = String.valueOf(mUserPasswordEditText.getText());
                        }
                        else
                        {
                            errorMsg += mContext.getResources().getString(R.string.no_password) + "\n";
                            bOK = false;
                        }

                        // The dialog closes before the result is acted on, so on a validation
                        // error the alarm appears with this dialog already gone.
                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        mEditDialog.dismiss();

                        if (bOK)
                        {
                            // The in-memory server gets name, password and the remember flag. The
                            // copy loaded from storage by unique ID gets name and password and is
                            // written back.
                            mSelServer.setUsername(myusername);
                            mSelServer.setPassword(mypassword);
                            boolean isChecked = checkBoxRememberPassword != null ? checkBoxRememberPassword.isChecked() : false;
                            mSelServer.setRememberPassword(isChecked?"1":"0");
                            QBW_ServerController sController = new QBW_ServerController(mContext);

                            QCL_Server refreshServer = sController.getServerByUniqueID(mSelServer.getUniqueID());
                            refreshServer.setUsername(myusername);
                            refreshServer.setPassword(mypassword);

                            sController.updateServer(mSelServer.getUniqueID(), refreshServer);
                            // Resetting the controller and clearing the server's login lists makes
                            // the next attempt start without results from the failed one.
                            if (mCommandResultController != null)
                                mCommandResultController.reset();
                            mSelServer.cleanLoginRelatedList();
                            // A route from the chooser reconnects the same way; otherwise an empty
                            // QCL_IPInfoItem is passed, the same input doAutoConnect uses.
                            if (selectConnectType != null) {
                                selectConnectType.connect();
                            } else {
                                NASLogin(listener, mSelServer, new QCL_IPInfoItem());
                            }
                        }
                        else
                        {
                            // Validation failures show an alarm with retFail false, so confirming
                            // it reports nothing to the listener.
                            alarm(listener, errorMsg, R.string.confirm, false, mView);
                        }
                    }
                });

                Button cancelBtn = (Button) mEditDialog.findViewById(R.id.btn_cancel);
                cancelBtn.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        QCL_ScreenUtil.hideSoftInput(mContext, mUserNameEditText.getWindowToken());
                        // cancel() runs the dialog's cancel listener, and none is set here, so
                        // this button reports nothing to the listener; only the back key below
                        // reports LOGIN_CANCEL.
                        mEditDialog.cancel();
                    }
                });


                mEditDialog.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Acts on ACTION_UP only, so one back press dismisses and reports once.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });


                mEditDialog.show();
            }
        });
    }

    /**
     * Tells the user that guest access is disabled and ends the login with LOGIN_CANCEL when OK is
     * pressed.
     */
    protected void showQGenieGuestErrorDlg(final QBW_LoginStatusListener listener, QCL_Server server)
    {
        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setTitle(mContext.getResources().getString(R.string.connection_failure))
                        .setMessage(mContext.getResources().getString(R.string.guest_access_has_been_disabled_on_this_qgenie))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if(listener!=null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });
                builder.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // The key listener reports LOGIN_CANCEL for every key event it receives,
                        // but dismisses only for back. Returning false lets the dialog's own key
                        // handling run as well.
                        if(keyCode == KeyEvent.KEYCODE_BACK){
                            dialog.dismiss();
                        }
                        if(listener!=null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        return false;
                    }
                });
                builder.create().show();
            }
        });
    }

    /**
     * Error dialog for logins started from the server editor. "Edit this connection" reports
     * LOGIN_GOTO_EDIT_USERPASSWORD_ERROR or LOGIN_GOTO_EDIT_UNKNOWN_ERROR, chosen by
     * mIsUserNamePasswordError, and "Save anyway" reports LOGIN_SAVE_ANYWAY.
     */
    protected void showEditModeConnectErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final boolean mIsUserNamePasswordError)
    {
        ((Activity)mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                View view = View.inflate(mContext, R.layout.qbu_widget_login_error_dialog, null);

                TextView textViewErrorInfo = (TextView) view.findViewById(R.id.textView_error_info);
                textViewErrorInfo.setText(R.string.connect_fail_try_again);

                Button btnUseOtherConnection = (Button) view.findViewById(R.id.button_UseOtherConnection);
                btnUseOtherConnection.setVisibility(View.GONE);

                Button btnModify = (Button) view.findViewById(R.id.button_Modify);
                btnModify.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        mLoginErrorAlertDlg.dismiss();

                        // A new session carrying the server is sent instead of mNewSession, so the
                        // receiver always gets the server to edit or save.
                        QCL_Session session = new QCL_Session();
                        session.setServer(server);
                        if(listener != null)
                        {
                            if (mIsUserNamePasswordError)
                                listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                            else
                                listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, session, mCommandResultController);
                        }
                    }
                });
                btnModify.setText(R.string.edit_this_connect);

                String appPkgName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
                Button btnSaveAnyway = (Button) view.findViewById(R.id.button_Save_anyway);
                // One package hides "Save anyway"; all others wire it to report LOGIN_SAVE_ANYWAY
                // with a session carrying the server.
                if (appPkgName.equalsIgnoreCase("com.zendavel.qmail")) //QMAIL_PACKAGENAME
                {
                    btnSaveAnyway.setVisibility(View.GONE);
                }
                else{
                    btnSaveAnyway.setOnClickListener(new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            mLoginErrorAlertDlg.dismiss();
                            QCL_Session session = new QCL_Session();
                            session.setServer(server);
                            if (listener != null)
                                listener.loginFinished(LOGIN_SAVE_ANYWAY, session, mCommandResultController);
                        }
                    });
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.connection_failure);
                // Back cannot cancel the dialog here, so the key listener below is the path that
                // reacts to back, for both its down and up events.
                builder.setCancelable(false);
                builder.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                        DebugLog.log("onKey() called");
                        if(keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if(listener!=null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                        return false;
                    }
                });
                // Runs only if the dialog is cancelled by a route other than back, given
                // setCancelable(false).
                builder.setOnCancelListener(new OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }

                });

                // Showing can throw, for example when the activity's window is gone; the exception
                // is logged and the dialog is not shown.
                try {
                    mLoginErrorAlertDlg = builder.setView(view).create();
                    mLoginErrorAlertDlg.show();

                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }


    /**
     * Asks whether to switch to HTTPS. Confirm sets the SSL flag, saves the server, notifies the
     * listener and clears the already-connected list, then retries on a new thread using the
     * redirect address from the controller. Cancel reports LOGIN_CANCEL.
     */
    protected void showForceSSLRedirectDlg(final QBW_LoginStatusListener listener, final QCL_Server server)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                String strNASExplorer = getAppNameByPackageName();
                String strForceSSL = mContext.getResources().getString(R.string.https_is_enable_on_your_nas);

                QBU_DialogManagerV2.showMessageDialog2(mContext, strNASExplorer, (String) strForceSSL, false, "",
                        null, mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                server.setSSL("1");
                                QBW_ServerController sController = new QBW_ServerController(mContext);
                                sController.updateServer(server.getUniqueID(), server);
                                if (listener != null)
                                    listener.updateServerAsForceSSL(server);


                                server.cleanAlreadyConnectList();

                                // Read before the thread starts, from whatever the controller
                                // holds when the user confirms.
                                final String redirectIpAddress = mCommandResultController.getRedirectIpAddress();
                                final String redirectPort = mCommandResultController.getRedirectPort();
                                // NASLogin and connect() are started off the UI thread because
                                // this click runs on it.
                                new Thread(new Runnable()
                                {
                                    public void run()
                                    {
                                        if (redirectIpAddress.equalsIgnoreCase("127.0.0.1") == false)
                                        {
                                            if (server.isUseAutoPort())
                                            {
                                                QCL_IPInfoItem con = new QCL_IPInfoItem(redirectIpAddress, redirectPort, -1, 8, 1, true, false);
                                                NASLogin(listener, server, con);
                                            }
                                            else
                                            {
                                                NASLogin(listener, server, null);
                                            }
                                        }
                                        else
                                        {
                                            doConnectTUTK con = new doConnectTUTK(mNASLoginHandlerListener);
                                            con.connect();
                                        }
                                    }
                                }).start();
                            }
                        }, mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });
            }
        });
    }


    /**
     * Asks the user to accept the certificate message. Confirm sets error code 2 on the
     * controller, clears the already-connected list, marks the certificate as passed and retries:
     * with the given address when there is one, otherwise through doAutoConnect.
     */
    protected void showVerifyCertificateConfirmDlgV3(final QBW_LoginStatusListener listener, final QCL_Server server, final String strMessage, final QCL_IPInfoItem address)
    {
        ((Activity)mContext).runOnUiThread(new Runnable(){

            @Override
            public void run(){
                String strNASExplorer = getAppNameByPackageName();

                QBU_DialogManagerV2.showMessageDialog2(mContext, strNASExplorer,
                        (String) strMessage, false, "",
                        null, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mCommandResultController.setErrorCode(2);
                                server.cleanAlreadyConnectList();
                                server.setSslCertificatePass(true);

                                if(address != null)
                                    NASLogin(listener, server, address);
                                else{
                                    doAutoConnect con = new doAutoConnect(mNASLoginHandlerListener);
                                    con.connect();
                                }
                            }
                        }, mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });


            }

        });


    }




    /**
     * Shows the message with a single OK button that reports LOGIN_CANCEL; no retry path exists
     * here and the server argument is unused.
     */
    protected void showVerifyCertificateConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final String strMessage)
    {
        ((Activity)mContext).runOnUiThread(new Runnable(){

            @Override
            public void run(){
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(strMessage)
                        .setNegativeButton(mContext.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                if(listener!=null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });

                builder.create().show();


            }

        });


    }

    /**
     * Like showVerifyCertificateConfirmDlgV3, but on confirm it rebuilds the route from the
     * address that was last connected and picks the matching connect type. Cancel reports
     * LOGIN_CANCEL.
     */
    protected void showVerifyCertificateConfirmDlgV2(final QBW_LoginStatusListener listener, final QCL_Server server, final String strMessage, final String lastConnectedAddress)
    {
        ((Activity)mContext).runOnUiThread(new Runnable(){

            @Override
            public void run(){
                String strNASExplorer = getAppNameByPackageName();

                QBU_DialogManagerV2.showMessageDialog2(mContext, strNASExplorer,
                        (String) strMessage, false, "",
                        null, mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                                mCommandResultController.setErrorCode(2);
                                server.cleanAlreadyConnectList();
                                server.setSslCertificatePass(true);

                                if(QCL_QNAPCommonResource.checkHasQNAPcloudName(lastConnectedAddress) == true)
                                {
                                    if(buildOemType == 1){
                                        doConnectmyqnapcloud connect = new doConnectmyqnapcloud(mNASLoginHandlerListener, lastConnectedAddress);
                                        connect.connect();
                                    }else{
                                        doConnectDDNS connect = new doConnectDDNS(mNASLoginHandlerListener, lastConnectedAddress);
                                        connect.connect();
                                    }
                                }
                                else if(lastConnectedAddress.equals(server.getDDNS()) == true)
                                {
                                    doConnectDDNS connect = new doConnectDDNS(mNASLoginHandlerListener, lastConnectedAddress);
                                    connect.connect();
                                }
                                else if(lastConnectedAddress.equals(server.getExternalIP()) == true)
                                {
                                    doConnectExternal connect = new doConnectExternal(mNASLoginHandlerListener, lastConnectedAddress);
                                    connect.connect();
                                }
                                else if((lastConnectedAddress.equalsIgnoreCase("127.0.0.1") == true || lastConnectedAddress.equalsIgnoreCase("my_qnap_cloud_link") == true || lastConnectedAddress.equalsIgnoreCase("my_qnap_cloud_link_retry") == true)
                                        && buildOemType == 1)
                                {
                                    //TUTK connect
                                    doConnectTUTK connect = new doConnectTUTK(mNASLoginHandlerListener);
                                    connect.connect();
                                }
                                else if(lastConnectedAddress.isEmpty() == false)
                                {
                                    // Each LAN IP value is compared in turn; the first equal one
                                    // connects and returns, so the host and auto checks below
                                    // never run for a LAN address.
                                    Map<String, String> lanip = server.getLocalIP();
                                    for(Map.Entry<String, String> item : lanip.entrySet())
                                    {
                                        if(lastConnectedAddress.equals(item.getValue()))
                                        {
                                            doConnectLanIP connect = new doConnectLanIP(mNASLoginHandlerListener, lastConnectedAddress);
                                            connect.connect();
                                            return;
                                        }
                                    }

                                    if(lastConnectedAddress.equals(server.getHost()) == true)
                                    {
                                        doConnectHost connect = new doConnectHost(mNASLoginHandlerListener, lastConnectedAddress);
                                        connect.connect();
                                    }
                                    else
                                    {
                                        doAutoConnect connect = new doAutoConnect(mNASLoginHandlerListener);
                                        connect.connect();
                                    }
                                }
                                else
                                {
                                    //Auto Connect
                                    doAutoConnect connect = new doAutoConnect(mNASLoginHandlerListener);
                                    connect.connect();
                                }
                            }
                        }, mContext.getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if(listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });


            }

        });


    }


    /**
     * Generic failure dialog. "Try again" reports LOGIN_FAIL_SIMPLE_RETRY with null session and
     * controller, so the receiver must not rely on either. The negative button has no listener and
     * only closes the dialog.
     */
    protected void showSimpleErrorConnectionDlg(final QBW_LoginStatusListener listener, QCL_Server server, boolean isUserNamePasswordError)
    {
        QBU_DialogMgr.getInstance().createDialog(mContext, QBU_DialogDef.MessageDialog)
                .setTitle(mContext.getString(R.string.connection_failed))
                .setMessage(mContext.getString(R.string.remote_server_connect_failed_msg))
                .setPositiveBtnStringResId(R.string.str_try_again)
                .setPositiveBtnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.loginFinished(LOGIN_FAIL_SIMPLE_RETRY, null, null);
                    }
                })
                .setShowPositiveBtn(true)
                .setNegativeBtnClickListener(null)
                .setShowNegativeBtn(true)
                .setCancelable(false)
                .setCanceledOnTouchOutside(true)
                .show();
    }


    /**
     * Suggests signing in with a QID after a failed login. Demo-site servers get the demo error
     * dialog instead. "Yes" reports LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN with a session carrying the
     * server; "No" falls back according to mLaunchFrom.
     */
    protected void showQidLoginConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final boolean isUserNamePasswordError)
    {
        if (server.getIsDemoSite())
        {
            showDemoSiteLoginConnectErrorDlg(listener, server);
            return;
        }
        final String errorMsg = mContext.getResources().getString(R.string.qid_suggest_to_login_message) + "<br>"
                + mContext.getResources().getString(R.string.what_is_qid);
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                CharSequence[] items = {mContext.getResources().getString(R.string.yes),
                        mContext.getResources().getString(R.string.no)};
                QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure),
                        errorMsg, true, items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QCL_Session session = new QCL_Session();
                                session.setServer(server);
                                if (which == 0) {
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);
                                } else if (which == 1) {
                                    // Fallback by origin: server editor gets
                                    // showEditModeConnectErrorDlg, app login gets
                                    // showAPPLoginConnectErrorDlg without the route button, manual
                                    // login reports LOGIN_FAIL with mNewSession, and any other
                                    // origin gets showConnectErrorDlg. The manual branch writes
                                    // into mNewSession, so it needs that session to exist.
                                    if (mLaunchFrom == FROM_EDIT_SERVER) {
                                        DebugLog.log("FROM_EDIT_SERVER");
                                        showEditModeConnectErrorDlg(listener, mSelServer, isUserNamePasswordError);
                                    } else if (mLaunchFrom == FROM_APP_LOGIN) {
                                        DebugLog.log("FROM_APP_LOGIN");
                                        showAPPLoginConnectErrorDlg(listener, mSelServer, isUserNamePasswordError, false);
                                    } else if (mLaunchFrom == FROM_MANUAL_LOGIN) {
                                        DebugLog.log("FROM_MANUAL_LOGIN");
                                        mNewSession.setServer(mSelServer);
                                        listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                                    } else {
                                        showConnectErrorDlg(listener, mSelServer);
                                    }
                                }
                            }
                        }, new DialogInterface.OnKeyListener() {
                            // Every key event that reaches this listener reports LOGIN_CANCEL, and
                            // returning false leaves the default key handling in place.
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                return false;
                            }
                        }, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });
            }
        });
    }


    /**
     * Confirm resets the controller before enableStation runs, so the new request starts without
     * earlier results. Cancel or back removes the pending session and reports LOGIN_CANCEL.
     */
    protected void showEnableStationConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final String message)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                new AlertDialog.Builder(mContext).setMessage(message)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mCommandResultController.reset();
                                dialog.dismiss();
                                enableStation(listener);
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        })
                        .create().show();
            }
        });
    }


    /**
     * Checks the station install state on a background thread. If no install is under way it asks
     * the user to confirm first; otherwise it shows the install dialog and polls until the state
     * settles, then calls installStation with flags chosen from the final state.
     */
    protected void showInstallStationConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final String message, final QBW_AuthenticationAPI authAPI)
    {
        // Stored so that the install dialogs' cancel listeners and the volume list can report to
        // the same listener.
        mLoginStatusListener = listener;
        mInstallStationThread = new Thread()
        {
            // Fields of the thread object so that the confirmation dialog's callbacks, created
            // inside run(), read their current values when the user answers.
            boolean reLogin = false;
            boolean showErrorMsg = false;
            int stationStatus = 0;

            @Override
            public void run()
            {
                stationStatus = authAPI.getStationInstallStatus(mCommandResultController);
                // Status 1, 2 or 3 skips the confirmation and goes straight to polling. Any other
                // first status, 0 included, asks the user before anything is installed.
                if (stationStatus != 1 && stationStatus != 3 && stationStatus != 2)
                {
                    // A null field here means an install dialog's cancel listener already stopped
                    // this flow, so no prompt is shown.
                    if (mInstallStationThread != null)
                    {
                        // volume selection is supported from firmware 4.2.1
                        final boolean isSelectable = !server.getFWversion().isEmpty()
                                && QCL_FirmwareParserUtil.validNASFWversion("4.2.1", server.getFWversion());
                        ((Activity) mContext).runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                new AlertDialog.Builder(mContext).setMessage(message)
                                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                mCommandResultController.reset();
                                                dialog.dismiss();
                                                // The volume picker is used when the firmware allows
                                                // it; otherwise installStation runs at once with the
                                                // current volume choice, which is "" unless a volume
                                                // was picked earlier.
                                                if (isSelectable)
                                                    getVolumeForInstallStation(stationStatus, showErrorMsg, reLogin, listener);
                                                else
                                                    installStation(stationStatus, showErrorMsg, reLogin, listener, mSelectVolumeNo);
                                            }
                                        })
                                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                            }
                                        })
                                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(DialogInterface dialog) {
                                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                            }
                                        })
                                        .create().show();
                            }
                        });
                    }
                    return;
                }

                // Shows the cancellable install dialog whose status line the loop below refreshes.
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_CONFIRM_INSTALLING_STATION);
                // Polls the install status every 3 seconds while it stays at 0, 1, 2 or 3. Status
                // 5 ends the loop at once, without a final progress refresh or sleep. Any other
                // value also ends it and takes the error path below. The sleep runs inside try so
                // that an interrupt from the cancel listener wakes the loop early. An interrupt
                // then ends the thread without installing.
                while (stationStatus == 1 || stationStatus == 3 || stationStatus == 0 || stationStatus == 2)
                {
                    DebugLog.log("showInstallStationConfirmDlg: " + stationStatus);
                    stationStatus = authAPI.getStationInstallStatus(mCommandResultController);
                    if (stationStatus == 5)
                        break;
                    try {
                        progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_UPDATE_INSTALLING_STATUS);
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                    }
                }

                // Status 5 calls installStation with isRollBack false and justDownload true.
                if (stationStatus == 5)
                {
                    reLogin = true;
                    installStation(stationStatus, showErrorMsg, true, listener, mSelectVolumeNo);
                    progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
                    return;
                }
                // Any other exit status, for example 4, calls installStation with isRollBack true
                // and justDownload false, then dismisses the progress dialog.
                showErrorMsg = true;
                installStation(stationStatus, true, reLogin, listener, mSelectVolumeNo);
                progressDialogHandler.sendEmptyMessage(PROGRESS_DIALOG_DISMISS);
            }
        };
        mInstallStationThread.start();
    }


    /**
     * Confirm closes the prompt and calls enableWebServer. Cancel removes the pending session and
     * reports LOGIN_CANCEL; no cancel listener is set, so back reports nothing.
     */
    protected void showEnableWebServerConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final String message)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                new AlertDialog.Builder(mContext).setMessage(message)
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                enableWebServer(listener);
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                QBW_SessionManager.getSingletonObject().removeSession(mNewSession);
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        })
                        .create().show();
            }
        });
    }


    /**
     * Choice dialog for wrong credentials in the server editor. It builds the dialog on the
     * calling thread, without posting to the UI thread.
     */
    protected void showEditModeUsernamePasswordErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final boolean showQID)
    {
        String appPkgName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
        CharSequence[] items = {mContext.getResources().getString(R.string.edit_this_connect)};
        CharSequence[] itemsWithSave = {mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.save_this_connection)};
        CharSequence[] itemsWithQid = {mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.qid_signin)};
        CharSequence[] itemsWithQidAndSave = {mContext.getResources().getString(R.string.edit_this_connect),
                mContext.getResources().getString(R.string.qid_signin),
                mContext.getResources().getString(R.string.save_this_connection)};
        String errorMsg = showQID
                ? mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                + mContext.getResources().getString(R.string.what_is_qid)
                : mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);

        // Unless the app matches one of the two excluded package names, a "save" choice is added
        // after the others. The excluded apps get the QID choice only when showQID is set, and
        // otherwise keep the single edit item.
        if (!appPkgName.equalsIgnoreCase("com.zendavel.qmail") && !mContext.getPackageName().equalsIgnoreCase("com.zendavel.qsyncpro"))
            items = showQID ? itemsWithQidAndSave : itemsWithSave;
        else if (showQID)
            items = itemsWithQid;

        QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure),
                errorMsg, showQID, items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        QCL_Session session = new QCL_Session();
                        session.setServer(server);
                        // Indices follow the item arrays: without QID, 1 means save; with QID, 1
                        // means QID sign-in and 2 means save. For example, tapping the second row
                        // with showQID true reports LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN.
                        if (!showQID) {
                            if (which == 0) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                            } else if (which == 1) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_SAVE_ANYWAY, session, mCommandResultController);
                            }
                        } else {
                            if (which == 0) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                            } else if (which == 1) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);
                            } else if (which == 2) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_SAVE_ANYWAY, session, mCommandResultController);
                            }
                        }
                    }
                }, new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        return false;
                    }
                }, false, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });
    }


    /**
     * Tells the user the QID token has expired, showing the nickname stored for mSelServer's QID.
     * OK reports LOGIN_FAIL_TOKEN_EXPIRED with a session carrying the server; Cancel runs the same
     * fallback by mLaunchFrom as showQidLoginConfirmDlg. Demo sites get the demo dialog instead.
     */
    protected void showTokenExpiredConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final boolean isUserNamePasswordError)
    {
        if (server.getIsDemoSite())
        {
            showDemoSiteLoginConnectErrorDlg(listener, server);
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.qid_expired);
                builder.setMessage(String.format(mContext.getResources().getString(R.string.qid_expired_message),
                        QCL_CloudUtil.getNickInfo(mContext, mSelServer.getQid())));
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        QCL_Session session = new QCL_Session();
                        session.setServer(server);
                        if (listener != null)
                            listener.loginFinished(LOGIN_FAIL_TOKEN_EXPIRED, session, mCommandResultController);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mLaunchFrom == FROM_EDIT_SERVER) {
                            DebugLog.log("(Dana)FROM_EDIT_SERVER");
                            showEditModeConnectErrorDlg(listener, mSelServer, isUserNamePasswordError);
                        } else if (mLaunchFrom == FROM_APP_LOGIN) {
                            DebugLog.log("(Dana)FROM_APP_LOGIN");
                            showAPPLoginConnectErrorDlg(listener, mSelServer, isUserNamePasswordError, false);
                        } else if (mLaunchFrom == FROM_MANUAL_LOGIN) {
                            DebugLog.log("(Dana)FROM_MANUAL_LOGIN");
                            mNewSession.setServer(mSelServer);
                            listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                        } else {
                            showConnectErrorDlg(listener, mSelServer);
                        }
                    }
                });
                // Stored in mQidSuggestLoginDialog, the field showCloudServerErrorConfirmDlg also
                // uses.
                mQidSuggestLoginDialog = builder.create();
                mQidSuggestLoginDialog.show();
            }
        });
    }


    /**
     * Login-time counterpart of showEditModeUsernamePasswordErrorDlg without a save choice: item 0
     * reports LOGIN_GOTO_EDIT_USERPASSWORD_ERROR and item 1, present only with showQID, reports
     * LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN.
     */
    protected void showLoginUsernamePasswordErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final boolean showQID)
    {
        final String errorMsg = showQID
                ? mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                + mContext.getResources().getString(R.string.what_is_qid)
                : mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                CharSequence[] items = {mContext.getResources().getString(R.string.modifynasinfo)};
                CharSequence[] itemsWithQid = {mContext.getResources().getString(R.string.modifynasinfo),
                        mContext.getResources().getString(R.string.qid_signin)};
                CharSequence[] showItems = showQID ? itemsWithQid : items;
                QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure),
                        errorMsg, showQID, showItems, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                QCL_Session session = new QCL_Session();
                                session.setServer(server);
                                if (which == 0) {
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                                } else if (which == 1 && listener != null) {
                                    listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);
                                }
                            }
                        }, new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                return false;
                            }
                        }, false, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        });
            }
        });
    }


    /**
     * Adopts the caller's controller, then asks whether to continue with two-step verification
     * before the station is enabled or installed. Confirm sets error code 49 on that controller
     * and opens the code dialog with an empty message.
     */
    protected void show2StepBeforeEnableInstallConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server, QBW_CommandResultController commandResultController)
    {
        mCommandResultController = commandResultController;
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                new AlertDialog.Builder(mContext)
                        .setTitle(mContext.getResources().getString(R.string.two_step_verification))
                        .setMessage(String.format(mContext.getResources().getString(R.string.confirm_two_step_enable_install_station_msg),
                                getStationNameByPackageName()))
                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mCommandResultController.setErrorCode(49);
                                show2StepVerificationDlg(listener, server, "");
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                        })
                        .create().show();
            }
        });
    }


    protected void show2StepVerificationDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final String message)
    {
        show2StepVerificationDlgV2(listener, server, message, null);
    }


    /**
     * Cancels the current attempt and closes the progress dialog before the code dialog appears,
     * so no login runs while the user types. A non-null controller argument replaces
     * mCommandResultController first, and the cancel acts on that new controller.
     */
    protected void show2StepVerificationDlgV2(final QBW_LoginStatusListener listener, final QCL_Server server, final String message, QBW_CommandResultController commandResultController)
    {
        if (commandResultController != null)
            mCommandResultController = commandResultController;
        if (mCommandResultController != null)
            mCommandResultController.cancel();
        if (mLoginThread != null)
            mLoginThread.interrupt();
        if (mLoginDialog != null && mLoginDialog.isShowing())
        {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }
        if (isFirstTryTwoStep)
            isFirstTryTwoStep = false;

        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                View view = LayoutInflater.from(mContext).inflate(R.layout.qbu_login_dialog_two_step_verification, null);
                if (mEditDialog != null)
                {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);
                mEditDialog.setContentView(view);
                mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));
                mEditTextSecurityCode = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityCodeInput);

                TextView securityHint = (TextView) mEditDialog.findViewById(R.id.textview_security_hint);
                // The hint appears only when the server remembers its password.
                if (server.getDoRememberPassword().equals("1"))
                    securityHint.setVisibility(View.VISIBLE);
                else
                    securityHint.setVisibility(View.GONE);

                // The listener is told the dialog is showing; the login button sends the matching
                // false.
                if (listener != null)
                    listener.notifyTwoStepVerification(true);

                Button btnLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
                btnLogin.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // An empty code is still sent, as "". verifyType 1 is passed to
                        // NASLoginWithTwoStepVerification.
                        boolean bOK = true;
                        String securityCode = "";
                        String errorMsg = "";
                        if (mEditTextSecurityCode != null)
                        {
                            if (String.valueOf(mEditTextSecurityCode.getText()).length() > 0)
                                securityCode = String.valueOf(mEditTextSecurityCode.getText());
                        }
                        else
                        {
                            errorMsg = mContext.getResources().getString(R.string.failed_to_check_security_code) + "\n";
                            bOK = false;
                        }

                        if (bOK)
                            NASLoginWithTwoStepVerification(listener, server, message, securityCode, 1);
                        else
                            alarm(listener, errorMsg, R.string.confirm, false, mView);

                        // The keyboard is hidden and the dialog closed after the login call
                        // starts, in both the success and the error branch.
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());
                        mEditDialog.dismiss();
                        if (listener != null)
                            listener.notifyTwoStepVerification(false);
                    }
                });

                Button btnVerifyAnotherWay = (Button) mEditDialog.findViewById(R.id.button_VerifyAnotherWay);
                btnVerifyAnotherWay.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // If either count fails to parse, the limit becomes 99 and the count keeps
                        // whatever parsed before the failure. For example, count "2" with limit
                        // "x" gives 2 against 99 and is allowed, while count "3" with limit "3"
                        // reaches the maximum.
                        int tryCount = 0;
                        int tryLimit;
                        try {
                            tryCount = Integer.parseInt(mCommandResultController.getEmergencyTryCount());
                            tryLimit = Integer.parseInt(mCommandResultController.getEmergencyTryLimit());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            tryLimit = 99;
                        }

                        if (tryCount >= tryLimit)
                        {
                            String strMaximum = mContext.getResources().getString(R.string.have_reached_maximum);
                            alarm(listener, strMaximum, R.string.confirm, false, mView);
                            return;
                        }

                        // lostPhone 1 asks before emailing a code, and 2 switches to the
                        // security-question flow. Other values do nothing, and the button is
                        // hidden for them below.
                        if (mCommandResultController.getLostPhone() == 1)
                        {
                            DebugLog.log("sendSecurityCodeByMail");
                            new AlertDialog.Builder(mContext)
                                    .setMessage(mContext.getResources().getString(R.string.are_you_sure_that_you_want_to_email_a_security_code))
                                    .setCancelable(false)
                                    .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendSecurityCodeByMail(listener);
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create().show();
                        }
                        else if (mCommandResultController.getLostPhone() == 2)
                        {
                            mEditDialog.dismiss();
                            // The code dialog is closed first; getSecurityQuestion reopens a
                            // dialog on success.
                            getSecurityQuestion(listener, server, message);
                        }
                    }
                });

                int lostPhone = mCommandResultController.getLostPhone();
                DebugLog.log("lostPhone = " + lostPhone);
                if (lostPhone != 1 && lostPhone != 2)
                    btnVerifyAnotherWay.setVisibility(View.GONE);
                else
                    btnVerifyAnotherWay.setVisibility(View.VISIBLE);

                // Opens the authenticator app when installed, otherwise calls the download method;
                // both are abstract.
                Button btnGetSecurityCode = (Button) mEditDialog.findViewById(R.id.button_GetSecurityCode);
                btnGetSecurityCode.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (isGoogleAuthenticatorInstalled())
                            launchGoogleAuthenticator();
                        else
                            downloadGoogleAuthenticator();
                    }
                });

                // Reports LOGIN_CANCEL before closing the dialog.
                Button btnCancel = (Button) mEditDialog.findViewById(R.id.button_Cancel);
                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityCode.getWindowToken());
                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        mEditDialog.dismiss();
                    }
                });

                mEditDialog.show();
                try {
                    // Sets the width to 80% of the screen with integer math, multiplying before
                    // dividing: a 1080-pixel screen gives 1080 * 8 / 10 = 864. The -2 height is
                    // ViewGroup.LayoutParams.WRAP_CONTENT. It is set after show() and inside try,
                    // and a failure only leaves the default size.
                    int width = QCL_ScreenUtil.getScreenWidth((Activity) mContext) * 8 / 10;
                    mEditDialog.getWindow().setLayout(width, -2);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
    }


    /**
     * Shows the security question and sends the answer through NASLoginWithTwoStepVerification
     * with verifyType 0. Back returns to the code dialog. Like the code dialog, it first cancels
     * any running attempt and closes the progress dialog.
     */
    protected void show2StepVerificationQuestionDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final String message)
    {
        if (mCommandResultController != null)
            mCommandResultController.cancel();
        if (mLoginThread != null)
            mLoginThread.interrupt();
        if (mLoginDialog != null && mLoginDialog.isShowing())
        {
            mLoginDialog.dismiss();
            mLoginDialog = null;
        }

        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                View view = LayoutInflater.from(mContext).inflate(R.layout.qbu_login_dialog_two_step_verification_security_answer, null);
                if (mEditDialog != null)
                {
                    mEditDialog.dismiss();
                    mEditDialog = null;
                }
                mEditDialog = new Dialog(mContext);
                mEditDialog.setContentView(view);
                mEditDialog.setTitle(mContext.getResources().getString(R.string.two_step_verification));
                mTextViewSecurityQuestion = (TextView) mEditDialog.findViewById(R.id.textview_security_question);
                DebugLog.log("securityQuestion = " + securityQuestion);
                // The layout's text view holds the format template, and securityQuestion, fetched
                // by getSecurityQuestion, fills it in.
                String strQuestion = String.format(mTextViewSecurityQuestion.getText().toString(), securityQuestion);
                if (mTextViewSecurityQuestion != null)
                    mTextViewSecurityQuestion.setText(strQuestion);

                mEditTextSecurityAnswer = (EditText) mEditDialog.findViewById(R.id.edittext_SecurityAnswerInput);

                Button btnLogin = (Button) mEditDialog.findViewById(R.id.button_Login);
                btnLogin.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The dialog closes before the answer is checked, so an error appears as a
                        // separate dialog.
                        if (mEditDialog != null)
                            mEditDialog.dismiss();

                        boolean bOK = true;
                        String securityAnswer = "";
                        String errorMsg = "";
                        if (mEditTextSecurityAnswer != null)
                        {
                            if (String.valueOf(mEditTextSecurityAnswer.getText()).length() > 0)
                                securityAnswer = String.valueOf(mEditTextSecurityAnswer.getText());
                        }
                        else
                        {
                            errorMsg = mContext.getResources().getString(R.string.failed_to_check_security_answer) + "\n";
                            bOK = false;
                        }

                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
                        // An empty answer is sent as "". The error branch runs only when the
                        // answer field is null; it checks the emergency try limit and, once that
                        // is reached, leads back to the code dialog instead of the alarm.
                        if (bOK)
                        {
                            NASLoginWithTwoStepVerification(listener, server, message, securityAnswer, 0);
                        }
                        else
                        {
                            if (Integer.parseInt(mCommandResultController.getEmergencyTryCount())
                                    >= Integer.parseInt(mCommandResultController.getEmergencyTryLimit()))
                            {
                                String strMaximum = mContext.getResources().getString(R.string.have_reached_maximum);
                                new AlertDialog.Builder(mContext).setMessage(strMaximum)
                                        .setPositiveButton(mContext.getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                show2StepVerificationDlg(listener, server, message);
                                                dialog.dismiss();
                                            }
                                        })
                                        .setCancelable(false).create().show();
                                return;
                            }
                            alarm(listener, errorMsg, R.string.confirm, false, mView);
                        }
                    }
                });

                Button btnBack = (Button) mEditDialog.findViewById(R.id.button_Back);
                btnBack.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        if (mEditDialog != null)
                            mEditDialog.dismiss();
                        show2StepVerificationDlg(listener, server, message);
                    }
                });

                Button btnCancel = (Button) mEditDialog.findViewById(R.id.button_Cancel);
                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        QCL_ScreenUtil.hideSoftInput(mContext, mEditTextSecurityAnswer.getWindowToken());
                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        if (mEditDialog != null)
                            mEditDialog.dismiss();
                    }
                });

                mEditDialog.show();
                try {
                    int width = QCL_ScreenUtil.getScreenWidth((Activity) mContext) * 8 / 10;
                    mEditDialog.getWindow().setLayout(width, -2);
                } catch (Exception e) {
                    DebugLog.log(e);
                }
            }
        });
    }


    /**
     * Lets the user pick another route or edit the credentials after a failure. "Other connection"
     * calls the public showSelectConnectDlg, which also makes this listener the new
     * mLoginListener; "edit" opens the titled credentials dialog.
     */
    protected void showConnectErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server server)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                CharSequence[] items = {mContext.getResources().getString(R.string.other_connection),
                        mContext.getResources().getString(R.string.edit_user_pwd)};
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getResources().getString(R.string.connect_fail_recommend_you_use_other_connection));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int item) {
                        dialogInterface.dismiss();
                        if (item == 0)
                            showSelectConnectDlg(listener, server);
                        else if (item == 1)
                            showEditUserPsdDlg(listener, server);
                    }
                });
                builder.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        DebugLog.log("onKey() called");
                        // ACTION_UP only, so one back press dismisses and reports LOGIN_CANCEL
                        // once; returning true consumes it.
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });
                builder.setOnCancelListener(new OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });
                try {
                    builder.create().show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }


    /**
     * Asks whether to connect with mNewIP. "Yes" may store the address, clears the server's login
     * lists and calls NASLogin with an item built for that address. "No" opens the route chooser
     * when the server has more than one connect entry, and otherwise reports LOGIN_FAIL.
     */
    protected void showIPchangeDlg(final QBW_LoginStatusListener listener, final QCL_Server server)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(mContext.getResources().getString(R.string.ip_change_detected_whether_to_connect_with_the_new_ip, mNewIP))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // For servers where isQGenie() is true the new address replaces
                                // the external IP; for others it is added to the local IP map with
                                // itself as the key, so adding the same address twice leaves one
                                // entry.
                                if (mUseNewIP && !mNewIP.equals(""))
                                {
                                    if (server.isQGenie())
                                        server.setExternalIP(mNewIP);
                                    else
                                        server.getLocalIP().put(mNewIP, mNewIP);
                                }
                                server.cleanLoginRelatedList();
                                QCL_IPInfoItem con;
                                // Without auto port the port comes from the user-entered external
                                // or internal port, with auto port from mSelServer.getPort(). The
                                // last flag passed to QCL_IPInfoItem also differs between these
                                // two branches.
                                if (!mSelServer.isUseAutoPort())
                                {
                                    if (server.isQGenie())
                                        con = new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputExternalPort(), -1, 2, 2, true, true);
                                    else
                                        con = new QCL_IPInfoItem(mNewIP, mSelServer.getUserInputInternalPort(), -1, 1, 1, true, true);
                                }
                                else
                                {
                                    if (server.isQGenie())
                                        con = new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 2, 2, true, false);
                                    else
                                        con = new QCL_IPInfoItem(mNewIP, mSelServer.getPort(), -1, 1, 1, true, false);
                                }
                                NASLogin(listener, server, con);
                            }
                        })
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mUseNewIP = false;
                                dialog.dismiss();
                                if (server.getConnectList().size() > 1)
                                    showSelectConnectDlg(listener, server);
                                else
                                    listener.loginFinished(LOGIN_FAIL, mNewSession, mCommandResultController);
                            }
                        });
                builder.setOnKeyListener(new OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return true;
                        }
                        return false;
                    }
                });
                try {
                    builder.create().show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }


    /**
     * Shown when QID sign-in fails on the server side; OK reports LOGIN_CANCEL. Demo sites get the
     * demo dialog instead.
     */
    protected void showCloudServerErrorConfirmDlg(final QBW_LoginStatusListener listener, final QCL_Server server)
    {
        if (server.getIsDemoSite())
        {
            showDemoSiteLoginConnectErrorDlg(listener, server);
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.qid_signin_failed_server_error);
                builder.setMessage(mContext.getResources().getString(R.string.qid_signin_failed_server_error_message));
                builder.setCancelable(true);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        new QCL_Session().setServer(server);
                        if (listener != null)
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                    }
                });
                mQidSuggestLoginDialog = builder.create();
                mQidSuggestLoginDialog.show();
            }
        });
    }


    /**
     * Error dialog for logins started in the app. The route button is shown only when
     * showOtherConnection is true; "Modify" reports one of the LOGIN_GOTO_EDIT_* codes; "Save
     * anyway" is hidden. One package also gets a Wake-on-LAN button.
     */
    protected void showAPPLoginConnectErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server server, final boolean mIsUserNamePasswordError, final boolean showOtherConnection)
    {
        if (server.getIsDemoSite())
        {
            showDemoSiteLoginConnectErrorDlg(listener, server);
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    View view = View.inflate(mContext, R.layout.qbu_widget_login_error_dialog, null);

                    TextView textViewErrorInfo = (TextView) view.findViewById(R.id.textView_error_info);
                    textViewErrorInfo.setText(R.string.connect_fail_recommend_you_use_other_connection);

                    Button btnUseOtherConnection = (Button) view.findViewById(R.id.button_UseOtherConnection);
                    if (!showOtherConnection)
                    {
                        btnUseOtherConnection.setVisibility(View.GONE);
                    }
                    else
                    {
                        btnUseOtherConnection.setOnClickListener(new OnClickListener()
                        {
                            public void onClick(View v)
                            {
                                // Closes this dialog before the chooser opens;
                                // showSelectConnectDlg also replaces mLoginListener with this
                                // listener.
                                mLoginErrorAlertDlg.dismiss();
                                showSelectConnectDlg(listener, server);
                            }
                        });
                    }

                    Button btnModify = (Button) view.findViewById(R.id.button_Modify);
                    btnModify.setOnClickListener(new OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            mLoginErrorAlertDlg.dismiss();
                            QCL_Session session = new QCL_Session();
                            session.setServer(server);
                            if (listener != null)
                            {
                                if (mIsUserNamePasswordError)
                                    listener.loginFinished(LOGIN_GOTO_EDIT_USERPASSWORD_ERROR, session, mCommandResultController);
                                else
                                    listener.loginFinished(LOGIN_GOTO_EDIT_UNKNOWN_ERROR, session, mCommandResultController);
                            }
                        }
                    });

                    Button btnSaveAnyway = (Button) view.findViewById(R.id.button_Save_anyway);
                    btnSaveAnyway.setVisibility(View.GONE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(R.string.connection_failure);
                    builder.setCancelable(false);
                    builder.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            DebugLog.log("onKey() called");
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                if (listener != null)
                                    listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            }
                            return false;
                        }
                    });
                    builder.setOnCancelListener(new OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dialog.dismiss();
                            listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    });

                    if (QCL_HelperUtil.getVlinkAppPackageName(mContext).equalsIgnoreCase("com.zendavel.qmanager"))
                    {
                        // The Wake-on-LAN button appears only when the server has at least one MAC
                        // address and isThisHostType(32L) is false.
                        if (server != null && server.getMacList() != null && server.getMacList().size() > 0
                                && !server.isThisHostType(32L))
                        {
                            Button btnWOL = (Button) view.findViewById(R.id.button_WOL);
                            btnWOL.setText(R.string.wol);
                            btnWOL.setVisibility(View.VISIBLE);
                            btnWOL.setOnClickListener(new OnClickListener()
                            {
                                public void onClick(View v)
                                {
                                    try {
                                        // MAC0 is added first, then each entry of the MAC list; an
                                        // address that fails to convert is logged and skipped, so
                                        // the list can come out shorter than the MAC list.
                                        final ArrayList wolMacList = new ArrayList();
                                        try {
                                            if (server.getMAC0().length() >= 0)
                                                wolMacList.add(QCL_QNAPCommonResource.getMacBytes(server.getMAC0()));
                                        } catch (Exception e) {
                                            DebugLog.log(e);
                                        }
                                        for (int i = 0; i < server.getMacList().size(); i++)
                                        {
                                            try {
                                                wolMacList.add(QCL_QNAPCommonResource.getMacBytes((String) server.getMacList().get(i)));
                                            } catch (Exception e) {
                                                DebugLog.log(e);
                                            }
                                        }
                                        new Thread(new Runnable()
                                        {
                                            public void run()
                                            {
                                                // Sends the wake-up list twice per round for five
                                                // rounds, ten sends in all, on a background thread
                                                // so the click returns at once. The dialog is
                                                // dismissed without waiting for the sends.
                                                try {
                                                    QCL_WakeOnLan wakeOnLan = new QCL_WakeOnLan();
                                                    for (int i = 0; i < 5; i++)
                                                    {
                                                        DebugLog.log("start " + i);
                                                        wakeOnLan.wakeUp(wolMacList);
                                                        wakeOnLan.wakeUp(wolMacList);
                                                        DebugLog.log("End " + i);
                                                    }
                                                    DebugLog.log("It Work!! : list size = " + wolMacList.size());
                                                } catch (Exception e) {
                                                    DebugLog.log(e);
                                                }
                                            }
                                        }).start();
                                        mLoginErrorAlertDlg.dismiss();
                                    } catch (Exception e) {
                                        DebugLog.log(e);
                                    }
                                }
                            });
                        }
                    }

                    mLoginErrorAlertDlg = builder.setView(view).create();
                    mLoginErrorAlertDlg.show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }


    /**
     * Used in place of the other error dialogs when the server is a demo site. OK reports
     * LOGIN_CANCEL, and so does any key event, as in showQGenieGuestErrorDlg.
     */
    protected void showDemoSiteLoginConnectErrorDlg(final QBW_LoginStatusListener listener, QCL_Server server)
    {
        ((Activity) mContext).runOnUiThread(new Runnable()
        {
            public void run()
            {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(mContext.getResources().getString(R.string.connection_failure))
                            .setMessage(mContext.getResources().getString(R.string.str_connect_demo_site_fail_try_again))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    if (listener != null)
                                        listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                                }
                            });
                    builder.setOnKeyListener(new OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                            }
                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return false;
                        }
                    });
                    builder.create().show();
                } catch (Exception e) {
                    DebugLog.log("Exception: " + e.toString());
                }
            }
        });
    }


    /**
     * Wrong-credentials dialog with an inline retry: choice 0 opens the credentials dialog, whose
     * OK starts a new NASLogin, and choice 1, present only with showQID, reports
     * LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN. Exceptions while showing it are logged.
     */
    protected void showUsernamePasswordErrorDlg(final QBW_LoginStatusListener listener, final QCL_Server server, boolean showQID)
    {
        CharSequence[] items = {mContext.getResources().getString(R.string.edit_user_pwd)};
        CharSequence[] showItems = {mContext.getResources().getString(R.string.edit_user_pwd),
                mContext.getResources().getString(R.string.qid_signin)};
        String errorMsg;
        if (showQID)
        {
            errorMsg = mContext.getResources().getString(R.string.incorrect_username_or_password_with_qid) + "<br>"
                    + mContext.getResources().getString(R.string.what_is_qid);
        }
        else
        {
            errorMsg = mContext.getResources().getString(R.string.your_login_credentials_are_incorrect_or_your_account_is_no_longer_valid);
            showItems = items;
        }
        try {
            QBU_DialogManagerV2.showChoiceDialog(mContext, mContext.getResources().getString(R.string.connection_failure),
                    errorMsg, showQID, showItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                showEditUserPsdDlg(listener, server);
                            } else if (which == 1) {
                                QCL_Session session = new QCL_Session();
                                session.setServer(server);
                                if (listener != null)
                                    listener.loginFinished(LOGIN_FAIL_NEED_QID_WEBVIEW_LOGIN, session, mCommandResultController);
                            }
                        }
                    }, new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                            return false;
                        }
                    }, false, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (listener != null)
                                listener.loginFinished(LOGIN_CANCEL, mNewSession, mCommandResultController);
                        }
                    });
        } catch (Exception e) {
            DebugLog.log("Exception: " + e.toString());
        }
    }



    /**
     * Listener that doConnect* instances and alarms report to. It updates the progress dialog with
     * connection-type text and forwards results, two-step visibility and forced-SSL changes to
     * mLoginListener, dropping them while that is null.
     */
    class LoginServerStatusListener implements QBW_LoginStatusListener
    {

        @Override
        public void notifyConnectionTypeChange(final String connectionType)
        {
            // Posts to the UI only when the text differs from the previous call.
            // lastDisplayMessage is updated on the calling thread even when the view is null, so a
            // repeat of that text is skipped later.
            if (!lastDisplayMessage.equals(connectionType)) {
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    public void run() {
                        if (mTextViewConnectionType != null) {
                            if (connectionType != null) {
                                // The "_retry" marker is replaced first because the shorter marker
                                // is its prefix: in the other order, "my_qnap_cloud_link_retry"
                                // would become the cloud-link label followed by "_retry". These
                                // are the address strings that doConnectTUTK and the certificate
                                // retry use.
                                String message = connectionType.replace(("my_qnap_cloud_link_retry"), mContext.getString(R.string.str_connect_via_cloudlink));
                                message = message.replace(("my_qnap_cloud_link"), mContext.getString(R.string.str_connect_via_cloudlink));
                                mTextViewConnectionType.setText(message);
                                DebugToast.show(mContext, message, Toast.LENGTH_SHORT);
                            }
                        }
                    }
                });
            }
            lastDisplayMessage = connectionType;
        }


        @Override
        public void sendInformation(final String info)
        {
            ((Activity) mContext).runOnUiThread(new Runnable() {

                public void run() {
                    DebugToast.show(mContext, info, Toast.LENGTH_SHORT);
                }
            });
        }


        @Override
        public void loginFinished(int resultStatus, QCL_Session newSession, QBW_CommandResultController ctx) {
            // Passes the code, session and controller through unchanged.
            if(mLoginListener!= null){
                mLoginListener.loginFinished(resultStatus, newSession, ctx);
            }
        }

        @Override
        public void notifyTwoStepVerification(boolean isShow)
        {
            if(mLoginListener!= null)
                mLoginListener.notifyTwoStepVerification(isShow);
        }

        @Override
        public void updateServerAsForceSSL(QCL_Server server) {
            if(mLoginListener!= null)
                mLoginListener.updateServerAsForceSSL(server);
        }

        /**
         * Start and end of each login attempt are not acted on here.
         */
        @Override
        public void notifyOnNasLoginStart(QCL_Server server, QCL_IPInfoItem connectAddr) {

        }

        @Override
        public void notifyOnNasLoginEnd(QCL_Server server, QCL_IPInfoItem connectAddr) {

        }

        /**
         * Shows a low-battery dialog when the device reports not charging. Levels 8 to 20 show the
         * remaining percentage, and 7 or below shows the copy/upload warning. For example "15"
         * with "0" gives the first dialog, "50" gives none, and any non-"0" charging value
         * suppresses both. A null or empty level counts as 0, and an empty charging value counts
         * as not charging.
         */
        @Override
        public void notifyBatteryInfo(String battery, String charging) {
            try {
                int bat = 0;
                if (battery != null && !battery.equals(""))
                    bat = Integer.parseInt(battery);
                boolean notCharging = true;
                if (charging != null && !charging.equals(""))
                    notCharging = charging.equals("0") ? true : false;

                if (notCharging && mContext != null)
                {
                    if (bat <= 20 && bat > 7)
                    {
                        QBU_DialogManagerV2.showMessageDialog(mContext,
                                mContext.getString(R.string.low_battery_please_connect_your_charger),
                                String.format(mContext.getString(R.string.battery_remaining), battery));
                    }
                    else if (bat <= 7)
                    {
                        QBU_DialogManagerV2.showMessageDialog(mContext,
                                mContext.getString(R.string.low_battery_please_connect_your_charger),
                                mContext.getString(R.string.you_cannot_copy_or_upload_when_there_is_less_than_7_of_battery_remaining));
                    }
                }
            } catch (Exception e)
            {
                DebugLog.log(e);
            }
        }
    }




    /**
     * login as TUTK
     */
    class doConnectTUTK implements QBW_NASLoginHandlerV2.doSelectConnectType
    {
        /**
         * Listener passed on to NASLogin; results flow back through it to mLoginListener.
         */
        LoginServerStatusListener listener;
        public doConnectTUTK(LoginServerStatusListener _listener)
        {
            listener = _listener;
        }

        /**
         * Sets login priority 4 when the server remembers its first priority, then logs in to the
         * fixed cloud-link retry target with an empty port and clears mLoginTryTutkOnly after
         * NASLogin returns.
         */
        public void connect()
        {
            if (mSelServer.isRememberLoginFirstPriority())
            {
                mSelServer.setLoginFirstPriority(4);
            }

            QCL_IPInfoItem con = new QCL_IPInfoItem("my_qnap_cloud_link_retry", "", -1, 4, 3, true, false);
            NASLogin(listener, mSelServer, con);
            mLoginTryTutkOnly = false;


        }
    }



    /**
     * login with IP
     */
    protected class doConnectLanIP implements QBW_NASLoginHandlerV2.doSelectConnectType
    {
        String connectIP = "";
        LoginServerStatusListener listener;
        public doConnectLanIP(LoginServerStatusListener _listener, String connectIP)
        {
            this.connectIP = connectIP;
            listener = _listener;
        }

        /**
         * Sets priority 1 when remembered. Without auto port the item comes from
         * QCL_LoginUtil.getConnetItem using hostFullName and this IP; with auto port it is built
         * from the IP and the server's stored port.
         */
        @Override
        public void connect()
        {
            if (mSelServer.isRememberLoginFirstPriority())
            {
                mSelServer.setLoginFirstPriority(1);
            }

            QCL_IPInfoItem con;
            if(!mSelServer.isUseAutoPort())
            {
                con = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 1, true);
            }
            else
            {
                con = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 1, 1, true, false);
            }

            NASLogin(listener, mSelServer, con);
        }
    }





    /**
     * login with DDNS
     */
    protected class doConnectDDNS implements QBW_NASLoginHandlerV2.doSelectConnectType
    {

        String mConnectIP = "";

        LoginServerStatusListener listener;
        public doConnectDDNS(LoginServerStatusListener _listener, String DDNS)
        {
            mConnectIP = DDNS;
            listener = _listener;
        }


        /**
         * Same pattern as the LAN route, with priority and type 7.
         */
        public void connect()
        {

            if (mSelServer.isRememberLoginFirstPriority())
            {
                mSelServer.setLoginFirstPriority(7);
            }

            QCL_IPInfoItem con;
            if (!mSelServer.isUseAutoPort())
            {
                con = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, mConnectIP, true, 7, false);
            } else {
                con  = new QCL_IPInfoItem(mConnectIP, mSelServer.getPort(), -1, 7, 2, true, false);
            }

            NASLogin(listener, mSelServer, con);
        }
    }


    /**
     * login with external IP
     */
    protected class doConnectExternal implements QBW_NASLoginHandlerV2.doSelectConnectType
    {
        String connectIP = "";
        LoginServerStatusListener listener;
        public doConnectExternal(LoginServerStatusListener _listener, String connectIP)
        {
            this.connectIP = connectIP;
            listener = _listener;
        }

        /**
         * Same pattern as the LAN route, with priority and type 2.
         */
        @Override
        public void connect()
        {

            if (mSelServer.isRememberLoginFirstPriority())
            {
                mSelServer.setLoginFirstPriority(2);
            }

            QCL_IPInfoItem con;
            if (!mSelServer.isUseAutoPort())
            {
                con = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 2, false);
            } else {
                con  = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 2, 2, true, false);
            }

            NASLogin(listener, mSelServer, con);
        }
    }


    /**
     * Leaves the priority unchanged and passes an empty QCL_IPInfoItem, so NASLogin chooses the
     * route itself.
     */
    class doAutoConnect implements QBW_NASLoginHandlerV2.doSelectConnectType
    {
        LoginServerStatusListener listener;
        public doAutoConnect(LoginServerStatusListener _listener)
        {
            listener = _listener;
        }

        @Override
        public void connect()
        {
            NASLogin(listener, mSelServer, new QCL_IPInfoItem());
        }
    }



    /**
     * login with host
     */
    protected class doConnectHost implements QBW_NASLoginHandlerV2.doSelectConnectType
    {

        String mConnectIP = "";
        LoginServerStatusListener listener;

        public doConnectHost(LoginServerStatusListener _listener, String host)
        {
            mConnectIP = host;
            listener = _listener;
        }

        /**
         * Sets priority 0 and passes null to NASLogin; the stored host address is not put into an
         * item.
         */
        @Override
        public void connect()
        {

            if (mSelServer.isRememberLoginFirstPriority())
            {
                mSelServer.setLoginFirstPriority(0);
            }

            NASLogin(listener, mSelServer, null);
        }
    }


    /**
     * login with myqnapcloud
     */
    class doConnectmyqnapcloud implements QBW_NASLoginHandlerV2.doSelectConnectType
    {
        String connectIP = "";
        LoginServerStatusListener listener;
        public doConnectmyqnapcloud(LoginServerStatusListener _listener, String myqnapcloud)
        {
            connectIP = myqnapcloud;
            listener = _listener;
        }

        /**
         * Same pattern as the LAN route, with priority and type 3 and the cloud-name address.
         */
        public void connect()
        {
            if (mSelServer.isRememberLoginFirstPriority())
            {
                mSelServer.setLoginFirstPriority(3);
            }

            QCL_IPInfoItem con;
            if (!mSelServer.isUseAutoPort())
            {
                con = QCL_LoginUtil.getConnetItem(mSelServer, hostFullName, connectIP, true, 3, false);
            } else {
                con  = new QCL_IPInfoItem(connectIP, mSelServer.getPort(), -1, 3, 2, true, false);
            }

            NASLogin(listener, mSelServer, con);

        }
    }



    /**
     * Login entry point supplied by subclasses. It is called with a specific QCL_IPInfoItem, with
     * an empty item (auto connect), or with null (host route and non-auto-port SSL redirect), and
     * it must report its outcome through the given listener.
     */
    public abstract void NASLogin(final QBW_LoginStatusListener listener,final QCL_Server myServer, final QCL_IPInfoItem connectTo);

    //if input verify type as "0", input value means security question answer, otherwise, it means emergency code
    public abstract void NASLoginWithTwoStepVerification(final QBW_LoginStatusListener listener,final QCL_Server myServer, final String location, final String Input, final int verifyType);

    /**
     * Station, web server and install steps supplied by subclasses. installStation gets isRollBack
     * and justDownload as chosen by showInstallStationConfirmDlg, and volumeID as chosen in the
     * volume list.
     */
    public abstract void enableStation(final QBW_LoginStatusListener listener);
    public abstract void enableWebServer(final QBW_LoginStatusListener listener);
    public abstract void installStation(final int status, final boolean isRollBack,final boolean justDownload, final QBW_LoginStatusListener listener, final String volumeID);
    public abstract void getVolumeForInstallStation(final int status, final boolean showMessage, final boolean reloginOpen, final QBW_LoginStatusListener listener);
    /**
     * Authenticator and email helpers used only by the two-step code dialog.
     */
    public abstract boolean downloadGoogleAuthenticator();
    public abstract boolean isGoogleAuthenticatorInstalled();
    public abstract boolean launchGoogleAuthenticator();
    public abstract void sendSecurityCodeByMail(QBW_LoginStatusListener listener);




    /**
     * Must be called before the security-question path, which calls mAuthAPI without a null check.
     */
    public void setAuthController(QBW_AuthenticationAPI authAPI)
    {
        mAuthAPI = authAPI;
    }



    /**
     * Maps the running app's package name, ignoring case, to its display name, used as the title
     * of the SSL and certificate dialogs. Unknown packages and a null context give "", unlike
     * getStationNameByPackageName, which falls back to "station".
     */
    public final String getAppNameByPackageName()
    {
        if(mContext != null){
            String strAppName="", appPkgName = QCL_HelperUtil.getVlinkAppPackageName(mContext);
            if (appPkgName.equalsIgnoreCase("com.zendavel.qfile")) //QFILE_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qfile);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qfilehd")) //QFILE_HD_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qfilehd);
            }
            else if (appPkgName.equalsIgnoreCase("com.fujitsu.nasexplorer")) //FUJITSU_QFILE_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qfile_fuijitsu);
            }
            else if (appPkgName.equalsIgnoreCase("com.mynasapp.genericqfile")) //GENERIC_QFILE_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qfile_generic);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qmusic")) //QMUSIC_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qmusic);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qphoto")) //QPHOTO_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qphoto);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qmanager")) //QMANAGER_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qmanager);
            }
            else if (appPkgName.equalsIgnoreCase("com.fujitsu.fujitsumanager")) //FUJITSU_QMANAGER_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qmanager_fuijitsu);
            }
            else if (appPkgName.equalsIgnoreCase("com.mynasapp.genericqmanager")) //GENERIC_QMANAGER_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qmanager_generic);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qremote")) //QREMOTE_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qremote);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qphotohd")) //QPHOTOHD_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qphotohd);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qvideo")) //QVIDEO_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qvideo);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qsync")) //QSYNC_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qsync);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.qmail")) //QMAIL_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qmailclient);
            }
            else if (appPkgName.equalsIgnoreCase("com.zendavel.com.qgetpro")) //QGET_PACKAGENAME
            {
                strAppName = mContext.getResources().getString(R.string.qget);
            }
            return strAppName;
        }
        return "";

    }


}
