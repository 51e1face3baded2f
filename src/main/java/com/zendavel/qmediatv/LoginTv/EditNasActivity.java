/*
 * Lets the user add or edit a server entry by host, user name, password and port, then saves it
 * and starts a login. onCreate fills the form either from a server passed in the intent or with a
 * newly built server, and keeps a copy in mOriEditServer so that onLoginClicked can tell which
 * settings changed. The login button reads the fields, clears stored tokens and cached connections
 * when host, credentials, scheme or port changed, writes the entry through the server controller
 * and hands it to the connection helper's login thread. Results come back through
 * EditPageLoginErrorHandler, which saves the server on message 0, and through onActivityResult,
 * which applies the SSL and remember-password choices returned by the settings screen.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zendavel.qmediatv.AppShareData.QmediaShareResource;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QidControllerManager;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_QidController;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.database.QCL_ServerListDatabaseManager;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_QNAPCommonResource;
import com.lanmetro.debugtools.DebugLog;

/**
 * Holds the server being edited, a snapshot of it as loaded, and the SSL and remember-password
 * flags that the settings screen changes; the form values themselves are read back from the views
 * on each use and not cached.
 */
public class EditNasActivity extends Activity {
    /**
     * Request code for the login settings screen; onActivityResult matches it to apply the
     * returned ssl and remember password extras.
     */
    public final static int REQUEST_CODE_LOGIN_SETTINGS = 1;
    public final static String REQUEST_OFF = "0";
    public final static String REQUEST_ON = "1";

    /**
     * Intent extra key; its value is passed on unchanged as the last argument of startLoginThread
     * when the login button is used.
     */
    public final static String IS_FIRST_ADD = "isFirstAdd";

    /**
     * Server being edited; it is replaced by the helper's cleaned server when the host changes and
     * by the stored record after a new entry is saved, so methods read the field again and never
     * hold an old reference.
     */
    private QCL_Server mCurrentEditServer = null;
    /**
     * Snapshot of the server as loaded, compared with the form to decide whether SSL, host or port
     * changed and whether auto port is kept. onCreate assigns it again at the end, so the last
     * copy also covers a newly built server.
     */
    private QCL_Server mOriEditServer = new QCL_Server();
    private boolean mIsFirstAdd = false;

    /**
     * Both flags are overwritten in onCreate from a passed server's "1"/"0" strings, and later
     * from the settings screen's result.
     */
    private boolean mIsSslOn = false;
    private boolean mIsRememberPassword = true;
    /**
     * Bound to this activity so that login results from the connection helper reach
     * updateToServerController and fillPortInfo here.
     */
    private Handler mLoginErrorHandler = new EditPageLoginErrorHandler(this);

    /**
     * Kept so onDestroy can recycle the background image set on it.
     */
    private View mRootLayout = null;

    /**
     * Shared by the login and advanced buttons and dispatched on the clicked view's ID.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.button_edit_nas_login: {
                    onLoginClicked();
                    break;
                }
                case R.id.button_edit_nas_advance: {
                    Intent intent = new Intent();
                    intent.setClass(EditNasActivity.this, LoginSettingsActivity.class);
                    // The settings screen gets the current flags and returns them under the same
                    // keys, which onActivityResult reads.
                    intent.putExtra("ssl", mIsSslOn);
                    intent.putExtra("remember password", mIsRememberPassword);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN_SETTINGS);
                    break;
                }
            }
        }
    };

    private View.OnFocusChangeListener onEditTextFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Places the cursor after the last character whenever a field gains focus, so typing
            // extends the existing value.
            if(hasFocus) {
                if(v instanceof EditText) {
                    EditText editView = (EditText) v;
                    editView.setSelection(editView.getText().length());
                }

            }
        }
    };

    private View.OnFocusChangeListener onButtonFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) {
                // Hides the soft keyboard whenever the login button gains focus, using that
                // button's window token.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);;
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nas);
        mRootLayout = findViewById(R.id.layout_edit_nas_root);
        // Each view lookup is null-checked, so a layout without that view still loads.
        if (mRootLayout != null) {
            QmediaShareResource.setBackgroundImage(this, mRootLayout, R.drawable.add_nas_background);
        }
        View login_button = findViewById((R.id.button_edit_nas_login));
        if (null != login_button) {
            login_button.setOnClickListener(onButtonClickListener);
            login_button.setOnFocusChangeListener(onButtonFocusChangeListener);
        }
        EditText hostip = (EditText) findViewById(R.id.et_edit_nas_hostip);
        EditText username = (EditText) findViewById(R.id.et_edit_nas_user_name);
        EditText password = (EditText) findViewById(R.id.et_edit_nas_password);
        EditText port = (EditText) findViewById(R.id.et_edit_nas_port);
        if(hostip != null) {
            hostip.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }
        if(username != null) {
            username.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }
        if(password != null) {
            password.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }
        if(port != null) {
            port.setOnFocusChangeListener(onEditTextFocusChangeListener);
        }
        View advance_button = findViewById(R.id.button_edit_nas_advance);
        if (advance_button != null) {
            advance_button.setOnClickListener(onButtonClickListener);
        }
        Intent intent = getIntent();
        if(intent != null) {
            // Defaults to false when the extra is absent.
            mIsFirstAdd = intent.getBooleanExtra(IS_FIRST_ADD, false);
        }
        // A passed server means editing: the flags come from its "1"/"0" strings, any value other
        // than "1" counting as off, and the form is filled from it.
        if (intent.hasExtra("server")) {
            mCurrentEditServer = intent.getParcelableExtra("server");
            // An extra that is present but null still yields an empty server to edit.
            if (mCurrentEditServer == null) {
                mCurrentEditServer = new QCL_Server();
            }
            mIsSslOn = mCurrentEditServer.getSSL().equals("1") ? true : false;
            mIsRememberPassword = mCurrentEditServer.getDoRememberPassword().equals("1") ? true : false;
            mOriEditServer = new QCL_Server(mCurrentEditServer);
            initUiByServer(mCurrentEditServer);
        } else {
            // No server means a manual add: the port field starts with the non-SSL default and its
            // hint, so manualCreateServer reads that default back instead of -1 when it builds the
            // server from the otherwise empty form.
            String portString = QCL_QNAPCommonResource.getHintPortText(this, false);
            String portInt = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
            port.setText(portInt);
            port.setHint(portString);

            mCurrentEditServer = manualCreateServer();
        }

        // Taken after either branch, so later comparisons see the state the form started with.
        mOriEditServer = new QCL_Server(mCurrentEditServer);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRootLayout != null) {
            // Releases the background image set in onCreate.
            QCL_QNAPCommonResource.recycleBackground(mRootLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_LOGIN_SETTINGS: {
                if (data != null) {
                    // The port is refilled only when the SSL choice actually changed, so a port
                    // the user typed survives returning with the same choice.
                    if (data.hasExtra("ssl") && data.getBooleanExtra("ssl", false) != mIsSslOn) {
                        boolean useSSLBoxIsChecked = data.getBooleanExtra("ssl", false);
                        mIsSslOn = useSSLBoxIsChecked;
                        fillPortInfo(useSSLBoxIsChecked, false, mCurrentEditServer);
                    }
                    if (data.hasExtra("remember password")) {
                        mIsRememberPassword = data.getBooleanExtra("remember password", true);
                        // Turning remember-password off also empties the password field, so the
                        // next login tap shows the missing-password alert until it is typed again.
                        if (!mIsRememberPassword) {
                            setNasPassword("");
                        }
                        mCurrentEditServer.setRememberPassword(mIsRememberPassword ? "1" : "0");
                    }
                    // Stores the changed flags only for a server that already has a unique ID; a
                    // new entry is first stored by onLoginClicked.
                    updateToServerControllerIfExist();
                }
                break;
            }
            // For request and result code 30, and likewise 10, the returned server is logged in
            // directly, always passing false instead of mIsFirstAdd.
            case 30: {
                if (resultCode == 30) {
                    QCL_Server deviceinfo = data.getParcelableExtra("server");
                    QmediaConnectionHelper.getSingletonObject().startLoginThread(this,deviceinfo,mLoginErrorHandler,false);
                }
                break;
            }
            case 10: {
                if (resultCode == 10) {
                    QCL_Server deviceinfo = data.getParcelableExtra("server");
                    QmediaConnectionHelper.getSingletonObject().startLoginThread(this,deviceinfo,mLoginErrorHandler,false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Fills the form from the server; a null host or password and an empty user name leave their
     * fields as they are. After fillPortInfo the port actually shown is written back to the
     * server, so server and form agree before any edit.
     */
    private void initUiByServer(QCL_Server server) {
        setTitle(server.getName());
        setNasHostIP(server.getHost());
        setNasPassword(server.getPassword());
        if (!server.getUsername().isEmpty()) {
            setNasUserName(server.getUsername());
        }

        fillPortInfo(mIsSslOn, false, server);
        server.setPort(Integer.toString(getNasPort()));
    }

    /**
     * Chooses the port for the given SSL choice and shows it with the hint for that scheme. When
     * SSL matches the loaded server and auto port is off, the user's stored port is kept.
     * Otherwise a stored server prefers its known internal port, then, if the system command
     * failed, its saved port when that port's scheme matches or else the web port, then the system
     * port; a manual add gets the fixed default for the scheme. For example, switching to SSL with
     * internal HTTPS port 0 and a successful system command shows getSystemSSLPort().
     */
    private void fillPortInfo(boolean useSSLBoxIsChecked, boolean isManualAdd, QCL_Server server) {
        String portInt;
        if (mOriEditServer.isSSL() == useSSLBoxIsChecked && !server.isUseAutoPort()) {
            portInt = server.getUserInputInternalPort();
        } else if (useSSLBoxIsChecked) {
            if (!isManualAdd) {
                if (server.getInternalHttpsPort() > 0) {
                    portInt = Integer.toString(server.getInternalHttpsPort());
                } else if (server.isSystemCmdProcessFailed()) {
                    //get data failed (no system command)
                    if (server.getSSL().equals("1")) {
                        // The saved port already belongs to SSL, so it is reused.
                        portInt = server.getPort();
                    } else {
                        // The saved port is for plain HTTP, so the web SSL port is used instead.
                        int forbiddenSysPort = server.getWebSSLPort();
                        portInt = Integer.toString(forbiddenSysPort);
                    }
                } else {
                    int systemPort = server.getSystemSSLPort();
                    portInt = Integer.toString(systemPort);
                }
            } else {
                portInt = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON;
            }
        } else {
            if(!isManualAdd) {
                if(server.getInternalHttpPort() > 0) {
                    portInt = Integer.toString(server.getInternalHttpPort());
                } else if (server.isSystemCmdProcessFailed()) {
                    //get data failed (no system command)
                    if (server.getSSL().equals("0")) {
                        portInt = server.getPort();
                    } else {
                        int forbiddenSysPort = server.getWebPort();
                        portInt = Integer.toString(forbiddenSysPort);
                    }
                } else {
                    int systemPort = server.getSystemPort();
                    portInt = Integer.toString(systemPort);
                }
            } else {
                portInt = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF;
            }
        }

        String portText = QCL_QNAPCommonResource.getHintPortText(this, useSSLBoxIsChecked);
        // parseInt throws NumberFormatException on a non-numeric port string, and setNasPort
        // ignores values outside 1 to 65535, leaving the field unchanged.
        setNasPort(Integer.parseInt(portInt), portText);
    }

    /**
     * Validates the form, clears cached state that no longer matches, writes the form into
     * mCurrentEditServer, saves it as a new entry or an update and starts the login thread. The
     * cloud access permission is set first, so it is written even when validation then rejects the
     * form.
     */
    private void onLoginClicked() {
        QCL_ServerListDatabaseManager dbManager = new QCL_ServerListDatabaseManager(this);
        int dbR = 0;
        try {
            dbR = dbManager.setCloudAccessPermission(mCurrentEditServer.getUniqueID(), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log("210913 - Update value CloudAccessPermission, result:"+dbR);

        QBW_ServerController serverController;
        try {
            serverController = QmediaShareResource.getSingletonObject().getServerController(this);
            String nasUsername = getNasUserName();
            String nasPassword = getNasPassword();
            String nasHost = getNasHostIP();
            int nasPort = getNasPort();
            //check the input, hint the first missing field
            if (isAnyInfoEmpty(nasHost, nasUsername, nasPassword, nasPort)) {
                return;
            }

            if (mCurrentEditServer == null) {
                return;
            }
            // oriServer is the same object as mCurrentEditServer, not a copy, so these comparisons
            // must run before the setters below overwrite host, credentials and port.
            QCL_Server oriServer = mCurrentEditServer;
            // Extra info stored for this unique ID belongs to the old host, so it is deleted when
            // the host changes.
            if (!oriServer.getHost().equals(nasHost)) {
                QmediaConnectionHelper.getSingletonObject().deleteServerExtraInfoByUniqueId(this, mCurrentEditServer.getUniqueID());
            }

            // A changed host, user name or password, or not remembering the password, clears the
            // token and the cached connection so the next login authenticates again.
            if(!oriServer.getHost().equals(nasHost) ||
                    !oriServer.getUsername().equals(nasUsername) ||
                    !oriServer.getPassword().equals(nasPassword) ||
                    !mIsRememberPassword) {
                oriServer.setQtoken("");
                QmediaShareResource.removeQtsHttpServerMap(oriServer.getUniqueID());
            }
            // The cached connection speaks the scheme and port it was made with, so switching SSL or
            // the port drops it too.
            if (mOriEditServer.isSSL() != mIsSslOn || !oriServer.getPort().equals(Integer.toString(nasPort))) {
                QmediaShareResource.removeQtsHttpServerMap(oriServer.getUniqueID());
            }

            if (mCurrentEditServer.getName().isEmpty()) {
                mCurrentEditServer.setName(getNasHostIP());
            }
            if(!nasHost.isEmpty()) {
                mCurrentEditServer.setHost(nasHost);
            }
            // A host that differs from the loaded one strips address and connection details
            // learned from the old host and names the server after the new host; otherwise the
            // loaded name is restored.
            if (!mCurrentEditServer.getHost().equals(mOriEditServer.getHost())) {
                mCurrentEditServer = deeplyCleanServer(mCurrentEditServer, this);
                mCurrentEditServer.setName(mCurrentEditServer.getHost());
            } else {
                mCurrentEditServer.setName(mOriEditServer.getName());
            }
            // The single typed port becomes the connection port and both user-input ports.
            mCurrentEditServer.setUsername(nasUsername);
            mCurrentEditServer.setPassword(nasPassword);
            mCurrentEditServer.setPort(Integer.toString(nasPort));
            mCurrentEditServer.setUserInputInternalPort(Integer.toString(nasPort));
            mCurrentEditServer.setUserInputExternalPort(Integer.toString(nasPort));

            // Auto port is kept from the loaded server only when SSL was toggled or the typed port
            // equals the loaded port; otherwise it turns off. For example, loaded port 8080
            // without SSL and SSL unchanged: typing 8080 keeps the old flag, typing 9000 gives
            // false.
            boolean isUseAutoPort = mOriEditServer.isSSL() != mIsSslOn
                    || mOriEditServer.getPort().equals(Integer.toString(getNasPort()))
                    ? mOriEditServer.isUseAutoPort() : false;
            mCurrentEditServer.setUseAutoPort(isUseAutoPort);
            // The typed port is also stored as the system port of the chosen scheme, together with
            // the SSL string.
            if (mIsSslOn) {
                mCurrentEditServer.setSystemSSLPort("" + nasPort);
                mCurrentEditServer.setSSL("1");
            } else {
                mCurrentEditServer.setSystemPort("" + nasPort);
                mCurrentEditServer.setSSL("0");
            }

            if (mIsRememberPassword) {
                mCurrentEditServer.setRememberPassword("1");
            } else {
                mCurrentEditServer.setRememberPassword("0");
            }

            // An empty unique ID means the entry is not stored yet: it is added, given the newest
            // ID from the controller, and replaced by the stored record when that lookup succeeds.
            if (mCurrentEditServer.getUniqueID().equals("")) {
                serverController.newServer(mCurrentEditServer);
                String tmpUniqueID = serverController.getLatestServerUniqueID();
                if (tmpUniqueID != null && !tmpUniqueID.equals("")) {
                    mCurrentEditServer.setUniqueID(tmpUniqueID);
                }
                QCL_Server testTmpServer;
                testTmpServer = serverController.getServerByUniqueID(tmpUniqueID);
                if (testTmpServer != null) {
                    mCurrentEditServer = testTmpServer;
                    // the login uses the password typed, also when it is not stored
                    mCurrentEditServer.setPassword(nasPassword);
                }
            } else {
                serverController.updateServer(mCurrentEditServer.getUniqueID(), mCurrentEditServer);
            }

            // Results arrive at mLoginErrorHandler; mIsFirstAdd is passed as given in the starting
            // intent.
            QmediaConnectionHelper.getSingletonObject().startLoginThread(this,mCurrentEditServer,mLoginErrorHandler,mIsFirstAdd);
        } catch (Exception e) {
            // Any failure, including a non-numeric port, is logged and the current server is kept
            // so that later taps and callbacks can still use it.
            DebugLog.log(e);
        }
    }

    /**
     * Returns the helper's cleaned server with local IP, DDNS list, external IP and
     * last-connection info also reset, so nothing tied to the old host carries over; the caller
     * keeps the returned object.
     */
    private QCL_Server deeplyCleanServer(QCL_Server originServer, Context context) {
        //clean unnecessary info
        QCL_Server tmpServer = QCL_QNAPCommonResource.cleanSever(originServer, context);
        //clean info

        tmpServer.setLocalIPstring("");
        tmpServer.setAllDdnsToList(null);
        tmpServer.setExternalIP("");
        tmpServer.resetLastConnectionInfo();

        return tmpServer;
    }

    /**
     * Checks host, user name, password and port in that order and alerts only for the first
     * missing one; a port of -1 is what getNasPort returns for an empty field.
     */
    private boolean isAnyInfoEmpty(String urlStr, String nasUsername, String nasPassword, int nasPort) {
        if (urlStr == null || urlStr.isEmpty()) {
            alarm(getString(R.string.noServerHost) + "\n");
            return true;
        }
        if (nasUsername == null || nasUsername.isEmpty()) {
            alarm(getString(R.string.noUsername) + "\n");
            return true;
        }
        if (nasPassword == null || nasPassword.isEmpty()) {
            alarm(getString(R.string.noPassword) + "\n");
            return true;
        }
        if (nasPort == -1) {
            alarm(getString(R.string.noPort) + "\n");
            return true;
        }
        return false;
    }

    /**
     * The dialog cannot be cancelled, so it closes only through its confirm button.
     */
    private void alarm(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false)
                .setMessage(msg)
                .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();

    }

    /**
     * Builds an unsaved server from the form: name and host from the host field, and the port
     * field, or the scheme's default when it is empty, as the system port for the current SSL
     * choice. For example, with SSL off and an empty port field, the non-SSL default integer is
     * used. Trying the default port is turned on.
     */
    private QCL_Server manualCreateServer() {
        QCL_Server.Builder builder = new QCL_Server.Builder();
        builder.setName(getNasHostIP()).setHost(getNasHostIP());
        int port = getNasPort();
        if (mIsSslOn) {
            if (port == -1) {
                port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_ON_INT;
            }
            builder.setSystemSSLPort(Integer.toString(port)).setUseSSL("1");
        } else {
            if (port == -1) {
                port = QCL_QNAPCommonResource.SYSTEM_PORT_SSL_OFF_INT;
            }
            builder.setSystemPort(Integer.toString(port)).setUseSSL("0");
        }
        builder.setTryDefaultPort(true);
        QCL_Server server = builder.build();
        return server;
    }

    /**
     * A null or empty title falls back to the add-manually string, which is what a server without
     * a name shows.
     */
    public void setTitle(String title) {
        if (title == null || title.isEmpty()) {
            title = getString(R.string.qbu_add_nas_manually);
        }
        TextView tv_title = (TextView) findViewById(R.id.textview_edit_nas_title);
        if (tv_title != null) {
            tv_title.setText(title);
        }
    }

    /**
     * A null value leaves the field's current text in place; the same holds for the other setters.
     */
    public void setNasHostIP(String ip) {
        if (ip != null) {
            EditText et_ip = (EditText) findViewById(R.id.et_edit_nas_hostip);
            if (et_ip != null) {
                et_ip.setText(ip);
            }
        }
    }

    /**
     * Returns trimmed text, or an empty string when the view is missing; the other text getters
     * follow the same rule.
     */
    public String getNasHostIP() {
        String ip = null;
        EditText et_ip = (EditText) findViewById(R.id.et_edit_nas_hostip);
        if (et_ip == null) {
            ip = "";
        } else {
            ip = et_ip.getText().toString().trim();
        }
        return ip;
    }

    public void setNasUserName(String username) {
        if (username != null) {
            EditText et_username = (EditText) findViewById(R.id.et_edit_nas_user_name);
            if (et_username != null) {
                et_username.setText(username);
            }
        }
    }

    public String getNasUserName() {
        String username = null;
        EditText et_username = (EditText) findViewById(R.id.et_edit_nas_user_name);
        if (et_username == null) {
            username = "";
        } else {
            username = et_username.getText().toString().trim();
        }
        return username;
    }

    public void setNasPassword(String password) {
        if (password != null) {
            EditText et_password = (EditText) findViewById(R.id.et_edit_nas_password);
            if (et_password != null) {
                et_password.setText(password);
            }
        }
    }

    public String getNasPassword() {
        String password = null;
        EditText et_password = (EditText) findViewById(R.id.et_edit_nas_password);
        if (et_password == null) {
            password = "";
        } else {
            password = et_password.getText().toString().trim();
        }
        return password;
    }

    /**
     * Values outside 1 to 65535 leave both text and hint unchanged.
     */
    public void setNasPort(int port, String portHint) {
        if (port > 0 && port < 65536) {
            EditText et_port = (EditText) findViewById(R.id.et_edit_nas_port);
            if (et_port != null) {
                String strTmpPort = String.valueOf(port);
                et_port.setText(strTmpPort);
                et_port.setHint(portHint);
            }
        }
    }

    // returns -1 when no port is entered
    public int getNasPort() {
        // Non-numeric text makes Integer.valueOf throw NumberFormatException to the caller.
        int port = -1;
        String strPort;
        EditText et_port = (EditText) findViewById(R.id.et_edit_nas_port);
        if (et_port == null) {
            strPort = "";
        } else {
            strPort = et_port.getText().toString().trim();
        }
        if (strPort.length() > 0) {
            port = Integer.valueOf(strPort);
        }
        return port;
    }

    /**
     * If the server has no cloud ID, a device name is recorded and the cloud device list is not
     * empty, a matching cloud device is merged into the server and saved. The server is then saved
     * again, added and replaced by its stored record if it still has no unique ID.
     */
    private void updateToServerController() {
        QBW_ServerController serverController = QmediaShareResource.getSingletonObject().getServerController(this);
        QBW_QidController qidController;
        if (mCurrentEditServer.getQid().isEmpty()) {
            String recordDeviceName = QCL_QNAPCommonResource.getDeviceNameFromServer(mCurrentEditServer);
            if (!recordDeviceName.isEmpty()) {
                qidController = QidControllerManager.getInstance(this);
                if (qidController != null) {
                    if(qidController.getCloudDeviceListCount() != 0) {
                        mCurrentEditServer = qidController.updateSimilarCloudDeviceToServer(mCurrentEditServer);
                        serverController.updateServer(mCurrentEditServer.getUniqueID(), mCurrentEditServer);
                    }
                }
            }
        }
        //update new info
        if (mCurrentEditServer.getUniqueID().equals("")) {
            serverController.newServer(mCurrentEditServer);
            String tmpUniqueID = serverController.getLatestServerUniqueID();
            if (tmpUniqueID != null && !tmpUniqueID.equals("")) {
                mCurrentEditServer.setUniqueID(tmpUniqueID);
            }
            QCL_Server testTmpServer = serverController.getServerByUniqueID(tmpUniqueID);
            if (testTmpServer != null) {
                mCurrentEditServer = testTmpServer;
            }
        } else {
            serverController.updateServer(mCurrentEditServer.getUniqueID(), mCurrentEditServer);
        }
    }

    private void updateToServerControllerIfExist() {
        // Used after a settings change; an entry without a unique ID is left unsaved here.
        QBW_ServerController serverController = QmediaShareResource.getSingletonObject().getServerController(this);
        //update info only for an already saved server
        if (!mCurrentEditServer.getUniqueID().isEmpty()) {
            serverController.updateServer(mCurrentEditServer.getUniqueID(), mCurrentEditServer);
        }
    }

    /**
     * Adds local work for two message codes before the base login handling.
     */
    public class EditPageLoginErrorHandler extends QmediaConnectionHelper.LoginErrorHanlder
    {
        public EditPageLoginErrorHandler(Activity act) {
            super(act);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Message 0 saves the server, then falls through to the base handler.
                    updateToServerController();
                    break;
                case 4225:
                    // Message 4225 turns SSL on and refills the port for it, then returns without
                    // calling the base handler.
                    mIsSslOn = true;
                    fillPortInfo(mIsSslOn, false, mCurrentEditServer);
                    return;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }


}
