/*
 * Builds the settings page for the signed-in session as leanback guided-step rows. Read-only rows
 * show the app version and the connected server's name, host and account. Other rows link to
 * licence pages, the EULA, the privacy policy and logout. Tapping the version row seven times in a
 * build whose DEBUG_LOG string is "true" offers a developer-mode dialog, and accepting it inserts
 * a developer-mode row with checkable options. Each option's id encodes the parent id times 100
 * plus the option index, and onSubGuidedActionClicked decodes that id to turn developer mode off.
 * Two static tap counters are shared across instances and are reset whenever the related mode is
 * not enabled.
 */
package com.zendavel.qmediatv.ContentPageTv.Options;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Toast;

import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.zendavel.deviceicon.imp.Setting;
import com.zendavel.qmediatv.ContentPageTv.Base.BaseGuidedStepFragment;
import com.zendavel.qmediatv.ContentPageTv.Options.license.LicenseListFragment;
import com.zendavel.qmediatv.LoginTv.DeviceIconDebugActivity;
import com.zendavel.qmediatv.LoginTv.WebBrowserActivity;
import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.StationWrapper.QmediaConnectionHelper;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LoginSettingsFragment extends BaseGuidedStepFragment {

    private final int ACTION_ID_VERSION = 0;
    private final int ACTION_ID_DEVICE_INFO = 1;
    private final int ACTION_ID_USER_NAME = 2;
    private final int ACTION_ID_REGION = 3;
    private final int ACTION_ID_LICENSE = 4;
    private final int ACTION_ID_END_USER_LICENSE = 5;
    private final int ACTION_ID_PRIVACY_POLICY = 6;
    private final int ACTION_ID_DEBUG_MODE = 7;
    private final int ACTION_ID_LOGOUT = 8;
    private final int ACTION_ID_DEBUG_DEVICE_ICON = 99;
    /**
     * Sub-action ids are the parent id times this offset plus the option position. With
     * ACTION_ID_DEBUG_MODE 7, the developer-mode options get ids 700, 701, 702 and so on.
     */
    private final int PARRENT_ID_OFFSET = 100;
    /**
     * These are static, so tap counts survive the fragment being recreated or reopened, and every
     * instance in the process shares them.
     */
    protected static int nClickCounter = 0;
    protected static int nDeviceIconClickCounter = 0;

    /**
     * addDebugModeAction fills these lists from resources. onSubGuidedActionClicked reads the
     * value list at the index decoded from a sub-action id, so the two lists must stay in the same
     * order.
     */
    private List<String> mDebugModeList = null;
    private List<Integer> mDebugModeValueList = null;
    private final String TextPageTitle = "DeviceIconDebug Info";

    @Override
    public void onResume() {
        super.onResume();
        // Unless NAS icon debug mode is already on, the ten-tap count for the device-info row
        // starts over, so a partly counted sequence does not carry over after the page is left and
        // resumed.
        if (!Setting.isNASIconDebugModeEnable(this.getActivity())) {
            this.nDeviceIconClickCounter = 0;
        }
    }
    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.settings_card_login);
        String breadcrumb = null;
        String description = null;

        Drawable icon = null;
        return new GuidanceStylist.Guidance(title, description, breadcrumb, icon);
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        // While log reporting is off, both tap sequences start over each time the rows are built.
        if (!LogReporter.isLogReorterEnabled(this.getActivity())) {
            nClickCounter = 0;
            nDeviceIconClickCounter = 0;
        }

        String version = "1.6.9.0831";
        // Keeps everything up to the last dot and replaces the final segment with a fixed suffix,
        // so "1.6.9.0831" becomes "1.6.9" followed by that suffix.
        version = version.substring(0, version.lastIndexOf(".")) + ".20260831";
        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_VERSION)
                .title(R.string.version)
                .editable(false)
                .description(version)
                .build());

        // The server comes from the shared connection helper. With no server, the info and
        // user-name rows show empty descriptions instead of failing.
        QCL_Server server = QmediaConnectionHelper.getSingletonObject().getServer();

        String serverInfo = "";

        if (server != null) {
            serverInfo = server.getName() + "\n" + server.getHost();
        }

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_DEVICE_INFO)
                .title(R.string.settings_login_nas_info)
                .editable(false)
                .description(serverInfo)
                .build());


        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_USER_NAME)
                .title(R.string.edit_server_account)
                .editable(false)
                .description(server != null ? server.getUsername() : "")
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LICENSE)
                .title(R.string.qbu_about_license_page)
                .multilineDescription(true)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_END_USER_LICENSE)
                .title(R.string.qbu_end_user_license_agreement)
                .multilineDescription(true)
                .build());

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_PRIVACY_POLICY)
                .title(R.string.qbu_privacy_policy)
                .multilineDescription(true)
                .build());

        // addDebugModeAction inserts the row before logout. Logout is only appended after this
        // point, so the developer-mode row lands at the end and logout follows it.
        if(LogReporter.isShowLogReportUI(this.getActivity()) == true) {
            this.addDebugModeAction(actions);
        }

        actions.add(new GuidedAction.Builder(getActivity())
                .id(ACTION_ID_LOGOUT)
                .title(R.string.logout)
                .editable(false)
                .build());
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // Ids are small ints stored as long, so the cast keeps their value.
        int actionID = (int) action.getId();
        switch (actionID) {
            case ACTION_ID_VERSION: {
                // Each click counts toward the dialog shown on the seventh tap.
                enableDebugMode();
                break;
            }
            case ACTION_ID_DEVICE_INFO:
                // Each click counts toward the ten-tap switch for NAS icon debug mode.
                this.enableDeviceInconDebugMode();
                break;
            case ACTION_ID_REGION: {
                // add pushes a new guided step on top of this one. OptionsActivity sends back
                // presses on region, licence and logout pages to the previous step.
                add(getFragmentManager(), new RegionFragment());
                break;
            }
            case ACTION_ID_LICENSE: {
                add(getFragmentManager(), new LicenseListFragment());
                break;
            }
            case ACTION_ID_END_USER_LICENSE: {
                // The EULA and privacy pages both open in WebBrowserActivity under the same extra
                // key, "license_url".
                String eula_url = QCL_NewPrivacyUtil.getEULAlink();
                Intent eulaIntent = new Intent(getActivity(), WebBrowserActivity.class);
                eulaIntent.putExtra("license_url", eula_url);
                startActivity(eulaIntent);
                break;
            }
            case ACTION_ID_PRIVACY_POLICY: {
                String privacy_url = QCL_NewPrivacyUtil.getPrivacylink();
                Intent privacyIntent = new Intent(getActivity(), WebBrowserActivity.class);
                privacyIntent.putExtra("license_url", privacy_url);
                startActivity(privacyIntent);
                break;
            }
            case ACTION_ID_LOGOUT: {
                add(getFragmentManager(), new LogoutSettingsFragment());
                break;
            }
            // This row only exists when debug logging and NAS icon debug mode are both on and a
            // debug config is present.
            case ACTION_ID_DEBUG_DEVICE_ICON:{
                Intent startNASIconDebugActivity = new Intent();
                startNASIconDebugActivity.setClass(getActivity(), DeviceIconDebugActivity.class);
                startActivity(startNASIconDebugActivity);
                break;
            }
        }
    }

    @Override
    public boolean onSubGuidedActionClicked(GuidedAction action) {
        // Only a checked option is handled. The parent id comes from integer division and the
        // option index from the remainder: 701 / 100 = 7 and 701 % 100 = 1.
        if (action.isChecked()) {
            int grondActionId = (int) action.getId() / this.PARRENT_ID_OFFSET;
            switch (grondActionId) {
                case ACTION_ID_DEBUG_MODE:
                    int index = (int) action.getId() % this.PARRENT_ID_OFFSET;
                    int debugModeValue = this.mDebugModeValueList.get(index);
                    // An option whose resource value is 0 turns developer mode off and consumes
                    // the click. Every other option falls through to the base class.
                    if (debugModeValue == 0) {
                        this.disableDebugMode();
                        return true;
                    }
            }
        }
        return super.onSubGuidedActionClicked(action);
    }

    /**
     * Returns the index of the logout row, so a row inserted there sits right above it. A null or
     * empty list gives 0.
     */
    private int getDebugModePos(List<GuidedAction> actions) {
        int position = 0;
        if (actions != null && actions.size() != 0) {
            // without a logout action the debug mode action goes to the end
            position = actions.size();
            for (int i = 0; i < actions.size(); i++){
                GuidedAction action = actions.get(i);
                if(action.getId() == ACTION_ID_LOGOUT){
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    private void addDebugModeAction(List<GuidedAction> actions) {
        // Labels and values come from two parallel resource arrays, where label i pairs with value
        // i.
        mDebugModeList = Arrays.asList(this.getActivity().getResources().getStringArray(R.array.pref_debug_mode));
        int[] debugModeValueArray = this.getActivity().getResources().getIntArray(R.array.pref_debug_mode_value);
        mDebugModeValueList = new ArrayList<Integer>();
        for (int i = 0; i < debugModeValueArray.length; ++i)
            mDebugModeValueList.add(debugModeValueArray[i]);

        // The first value in the array is taken as the current choice, so the first option starts
        // checked and its label becomes the row description.
        int pref_slideshow_timer_index = mDebugModeValueList.get(0);

        if (mDebugModeList != null && !mDebugModeList.isEmpty()) {

            GuidedAction dummy = createParentAction(this.ACTION_ID_DEBUG_MODE ,R.string.qbu_developer_mode, mDebugModeList.get(mDebugModeValueList.indexOf(pref_slideshow_timer_index)));

            // All options share the default check set, so checking one clears the others.
            initSubActions(dummy, mDebugModeList, null, mDebugModeValueList.indexOf(pref_slideshow_timer_index));

            int pos = getDebugModePos(actions);
            actions.add(pos,dummy);
        }
        // The device-icon debug row is appended at the very end, after logout. It needs debug
        // logging on, NAS icon debug mode on and a debug config.
        if(DebugLog.isEnableDebugMode(this.getActivity(), false) == true && Setting.isNASIconDebugModeEnable(this.getActivity()) && QnapDeviceIcon.getDebugConfig() != null) {
            actions.add(new GuidedAction.Builder(getActivity())
                    .id(ACTION_ID_DEBUG_DEVICE_ICON)
                    .title(TextPageTitle)
                    .editable(false)
                    .build());
        }
    }

    /***************Debug mode**********************/
    private void enableDebugMode() {
        // Per-build resource strings decide whether the hidden tap sequence is active at all and
        // whether logging starts automatically.
        boolean isDebugBuild = getActivity().getString(R.string.DEBUG_LOG).equals("true");
        boolean isStartDebugLogAutomatically = getActivity().getString(R.string.DEBUG_STARTLOGAUTOMATICALLY).equals("true");
        final String filterString = getActivity().getString(R.string.DEBUG_LOG_FILTER);
        // Copied into a final local so the dialog listener can read it.
        final boolean isStartDebugLogAuto = isStartDebugLogAutomatically;
        if (isDebugBuild) {
            nClickCounter += 1;
            // Only the seventh tap shows the dialog. Later taps push the counter past 7 and show
            // nothing until the counter is reset by cancel, disable, or a rebuild with log
            // reporting off.
            if (nClickCounter == 7) {
                String warrning = getActivity().getString(R.string.qbu_warrning_logger) + "\n\n" + String.format(getActivity().getString(R.string.qbu_detail_logger), this.getActivity().getString(R.string.qmedia));
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
                alertDialogBuilder.setTitle(this.getString(R.string.qbu_developer_mode));
                alertDialogBuilder.setMessage(warrning);
                alertDialogBuilder.setPositiveButton(this.getString(R.string.qbu_enable), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set only when developer mode is entered for the first time, so the toast
                        // appears once.
                        boolean bFirstOpenDebugMode = false;
                        DebugLog.setEnable(true);

                        // Without automatic logging, the log report UI is turned on, the internal
                        // flag is stored, and the developer-mode row is added if it is missing.
                        if (isStartDebugLogAuto == false) {
                            LogReporter.showLogReportUI(getActivity());
                            SharedPreferences qbuPrefs = getActivity().getSharedPreferences("qbu_preferences", 0);
                            // True only when the flag had not been stored before.
                            bFirstOpenDebugMode = qbuPrefs.getBoolean("diagnostic_log_enable_internal_debug_mode", false) == false;
                            qbuPrefs.edit().putBoolean("diagnostic_log_enable_internal_debug_mode", true).commit();
                            List<GuidedAction> actions = getActions();
                            // Scans the rows in order. Reaching the developer-mode row means it
                            // already exists. Reaching a row with a larger id first, here logout,
                            // means the row is missing and is inserted before it.
                            for (int nIndex = 0; nIndex < actions.size(); nIndex++) {
                                GuidedAction action = actions.get(nIndex);
                                if (action.getId() == ACTION_ID_DEBUG_MODE) {
                                    break;
                                } else if (action.getId() > ACTION_ID_DEBUG_MODE) {
                                    addDebugModeAction(actions);
                                    // setActions redraws the list after the insert.
                                    setActions(actions);
                                    break;
                                }
                            }
                        } else {
                            // With automatic logging, the first entry is judged by whether the log
                            // reporter was already enabled.
                            if(LogReporter.getLogReorterEnabled(getActivity()) == false){
                                bFirstOpenDebugMode = true;
                            }
                        }

                        // Both branches enable the log reporter with the build's filter string.
                        LogReporter.setLogReorter(getActivity(), true, filterString);
                        if (bFirstOpenDebugMode) {
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.qbu_enter_debug_mode), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton(this.getString(R.string.qbu_no_thanks), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.cancel();
                    }
                });
                // Cancel runs for the negative button too, because that button calls cancel. It
                // resets the tap count and disables the log reporter.
                alertDialogBuilder.setOnCancelListener( new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        nClickCounter = 0;
                        LogReporter.setLogReorter(getActivity().getApplicationContext(), false);
                    }
                });
                alertDialogBuilder.show();
            }
        }
    }

    /**
     * Undoes enableDebugMode: clears the stored flag, stops and deletes logging, turns off NAS
     * icon debug mode and resets both counters.
     */
    private void disableDebugMode() {

        getActivity().getSharedPreferences("qbu_preferences", 0).edit().remove("diagnostic_log_enable_internal_debug_mode").commit();
        LogReporter.setLogReorter(getActivity(), false);
        LogReporter.closeLogReportUI(getActivity());
        LogReporter.cleanLoggerFile(getActivity());
        // Debug logging stays on only if the app is built debuggable.
        DebugLog.setEnable((getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        nClickCounter = 0;
        Setting.changeNASIconDebugMode(getActivity(), false);
        nDeviceIconClickCounter = 0;

        List<GuidedAction> actions = getActions();
        String searchString = getActivity().getString(R.string.qbu_developer_mode);
        GuidedAction debugModeAction = null;
        GuidedAction deviceIconDebugAction = null;

        // Rows are matched by title, so this relies on the developer-mode title and TextPageTitle
        // being unique on the page.
        for (GuidedAction action : actions) {
            if (action.getTitle().equals(searchString)) {
                debugModeAction = action;
            } else if (action.getTitle().equals(TextPageTitle)){
                deviceIconDebugAction = action;
            }
        }
        // Rows are removed after the loop so the list is not changed while it is being iterated.
        if (debugModeAction != null) {
            actions.remove(debugModeAction);
        }

        if(deviceIconDebugAction != null){
            actions.remove(deviceIconDebugAction);
        }
        setActions(actions);
    }

    /**
     * Replaces the parent's sub-actions, and only the one at currentCheckID starts checked. A null
     * descriptions list gives empty descriptions.
     */
    private void initSubActions(GuidedAction dummy, List<String> titles, List<String> descriptions, int currentCheckID) {
        List<GuidedAction> subActions = dummy.getSubActions();
        subActions.clear();

        for (int i = 0; i < titles.size(); i++) {
            subActions.add(new GuidedAction.Builder(getActivity())
                    .id((int) dummy.getId() * this.PARRENT_ID_OFFSET + i)
                    .title(titles.get(i))
                    .description((descriptions != null) ? descriptions.get(i) : "")
                    .checkSetId(GuidedAction.DEFAULT_CHECK_SET_ID)
                    .checked(i == currentCheckID)
                    .build());
        }
    }

    private void enableDeviceInconDebugMode() {
        Activity activity = getActivity();
        SharedPreferences qbuPrefs = activity.getSharedPreferences("qbu_preferences", 0);
        // Device-icon taps only count once enableDebugMode has stored the internal debug flag.
        boolean result = qbuPrefs.getBoolean("diagnostic_log_enable_internal_debug_mode", false);
        if(result){
            nDeviceIconClickCounter += 1;
            // Only the tenth tap switches NAS icon debug mode on and shows a toast.
            if (nDeviceIconClickCounter == 10) {
                DebugLog.log("enableDeviceInconDebugMode ");
                Setting.changeNASIconDebugMode(getActivity(), true);
                Toast.makeText(getActivity(), "start NAS icon debug mode",
                        Toast.LENGTH_LONG).show();
            }
        }

    }
}
