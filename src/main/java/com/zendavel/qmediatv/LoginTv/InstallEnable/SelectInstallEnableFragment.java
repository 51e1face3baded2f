/*
 * Builds a leanback guided-step page where the user ticks which stations to install or enable
 * before continuing. The station list comes from the controller map that InstallEnableActivity
 * shares, keyed by station type. Only stations whose controller reports error code 112 or 115 get
 * a checkbox. The photo entry is also left out when the server firmware compares lower than 4.4.1.
 * Ticking and unticking keeps mEnableInstallMap in step with the checkboxes. Continue hands that
 * map to InstallingEnablingFragment, which replaces this page.
 */
package com.zendavel.qmediatv.LoginTv.InstallEnable;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;
import androidx.leanback.widget.GuidedActionsStylist;

import com.zendavel.qmediatv.AppShareData.PhotoCommonResource;
import com.zendavel.qmediatv.R;
import com.lanmetro.base.wrapper.loginmanager.controller.QBW_CommandResultController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.util.QCL_CommonFunctions;

import java.util.HashMap;
import java.util.List;

public class SelectInstallEnableFragment extends GuidedStepFragment {
    /**
     * Id of the Continue button; it sits above the station ids 0 to 2, so clicks on it never clash
     * with a checkbox.
     */
    private final int ID_INSTALL_ENABLE_BUTTON = 100;
    private Activity mActivity = null;
    private QCL_Server mSelServer = null;
    private HashMap<Integer, QBW_CommandResultController> mControllerMap = null;
    /**
     * Holds only the stations the user has ticked, keyed by station type, with the same
     * controllers as mControllerMap.
     */
    private HashMap<Integer, QBW_CommandResultController> mEnableInstallMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate because the base onCreate builds the action
        // lists, and onCreateActions reads mControllerMap and mSelServer.
        mActivity = getActivity();
        mSelServer = mActivity.getIntent().getParcelableExtra("server");
        mControllerMap = InstallEnableActivity.getControllerMap();
        super.onCreate(savedInstanceState);
    }

    @Override
    public @NonNull
    GuidedActionsStylist onCreateActionsStylist() {
        GuidedActionsStylist stylist = new GuidedActionsStylist() {
            @Override
            public void onBindCheckMarkView(ViewHolder vh, GuidedAction action) {
                super.onBindCheckMarkView(vh, action);
                // Only checkbox actions get the custom check drawable, so the Continue button
                // keeps its plain look.
                if (action.getCheckSetId() != GuidedAction.NO_CHECK_SET) {
                    vh.getCheckmarkView().setImageResource(R.drawable.btn_checkbox_effect);
                }
            }

            @Override
            public int onProvideItemLayoutId() {
                return R.layout.guidedactions_item_checkbox_end;
            }

            @Override
            public int onProvideItemLayoutId(int viewType) {
                return R.layout.guidedactions_item_checkbox_end;
            }
        };
        return stylist;
    }

    @Override
    public @NonNull
    GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.install_enable_page_title);
        String description = getString(R.string.install_enable_page_description);
        if (mSelServer != null) {
            String fwVer = mSelServer.getFWversion();
            // A negative compareVersion result means the firmware is below 4.4.1, so a note about
            // that firmware requirement is added to the description.
            if ((QCL_CommonFunctions.compareVersion(fwVer, "4.4.1")) < 0) {
                description += "\n" + getString(R.string.str_qumagie_installation_firmware_requirement_subcontent, "4.4.1");
            }
        }
        GuidanceStylist.Guidance guidance = new GuidanceStylist.Guidance(title, description, null, null);
        return guidance;
    }

    @Override
    public void onCreateActions(@NonNull List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        String videoStationVal = getString(R.string.video_station);
        String photoStationVal = getString(R.string.photo_station);
        String qumagieStationVal = getString(R.string.qumagie_station);
        String musicStationVal = getString(R.string.music_station);
        if (mControllerMap != null) {
            // station types: 0 = video, 1 = photo, 2 = music
            for (int stationType = 0; stationType <= 2; stationType++) {
                QBW_CommandResultController controller = mControllerMap.get(stationType);
                String appName = null;
                // Codes other than 112 or 115 leave appName null, so that station gets no
                // checkbox.
                if (controller.getErrorCode() == 112 || controller.getErrorCode() == 115) {
                    if (stationType == 0) {
                        appName = videoStationVal;
                    } else if (stationType == 1) {
                        // On firmware below 4.4.1 the photo station is skipped. For example, a
                        // server that compares lower than 4.4.1 shows at most the video and music
                        // rows.
                        if (mSelServer != null && QCL_CommonFunctions.compareVersion(mSelServer.getFWversion(), "4.4.1") < 0) {
                            continue;
                        }
                        // PhotoCommonResource picks which of the two photo labels to show.
                        appName = PhotoCommonResource.getResource(qumagieStationVal, photoStationVal);
                    } else if (stationType == 2) {
                        appName = musicStationVal;
                    }
                }
                if (appName != null) {
                    // The station type doubles as the action id, so onGuidedActionClicked can use
                    // it as a key into mControllerMap.
                    GuidedAction item = new GuidedAction.Builder(getActivity()).id(stationType).checkSetId(GuidedAction.CHECKBOX_CHECK_SET_ID).title(appName).editable(false).build();
                    actions.add(item);
                }
            }
        }
    }

    @Override
    public void onCreateButtonActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        GuidedAction continueItem = new GuidedAction.Builder(getActivity()).id(ID_INSTALL_ENABLE_BUTTON).title(R.string.str_continue).editable(false).build();
        actions.add(continueItem);
        super.onCreateButtonActions(actions, savedInstanceState);
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        int id = (int) action.getId();
        if (id == ID_INSTALL_ENABLE_BUTTON) {
            // Continue does nothing until at least one station is ticked.
            if (!mEnableInstallMap.isEmpty()) {
                InstallingEnablingFragment fragment = new InstallingEnablingFragment();
                fragment.setEnableInstallMap(mEnableInstallMap);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                fragment.setUiStyle(UI_STYLE_DEFAULT);
                transaction.replace(android.R.id.content, fragment, "leanBackGuidedStepFragment").commit();
            }
        } else {
            // The map follows the checkbox state. For example, ticking video and music then
            // unticking video leaves only key 2 (music) with its controller.
            if (action.isChecked()) {
                mEnableInstallMap.put(id, mControllerMap.get(id));
            } else {
                mEnableInstallMap.remove(id);
            }
        }
    }
}
