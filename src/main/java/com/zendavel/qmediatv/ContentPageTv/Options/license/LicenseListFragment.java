/*
 * Lists the licenses of the app and its common modules as leanback actions and opens the chosen
 * one in LicenseContentActivity. A fixed switch expands module ids into license ids, while app
 * license ids are added directly. Each license is added once, keyed by its display name, and the
 * list is then sorted by that name. Each action's id is its index in the sorted list, which is how
 * a click finds its license again.
 */
package com.zendavel.qmediatv.ContentPageTv.Options.license;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.activity.license.QBU_LicenseDefine;
import com.lanmetro.base.ui.activity.license.QBU_LicenseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LicenseListFragment extends GuidedStepFragment{
    private Activity mActivity = null;
    protected List<QBU_LicenseInfo> mLicenseList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because GuidedStepFragment's onCreate calls onCreateActions,
        // which builds actions with mActivity.
        mActivity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
        String title = getString(R.string.qbu_about_license_page);
        return new GuidanceStylist.Guidance(title, null, null, null);
    }

    /**
     * Fills mLicenseList by appending only, so a second call adds nothing new because
     * addLicenseToList skips names already present. An exception reaching here is printed, and
     * whatever was already added stays in the list.
     */
    private void prepareLicenseList() {
        try {
            // Common module ids; each one adds the licenses it depends on
            int[] commonLicenseArray = new int[]{
                    1000, 1002, 1003, 1005, 1006, 1008, 1009, 1010, 1012, 1013, 1015, 1016, 1018, 1019, 1020
            };

            // License ids used directly by the app
            int[] appLicenseArray = new int[]{
                    3057, 3013, 3014, 3000, 3010, 3009, 3005, 3058, 3059, 3007
            };
            // Module licenses go in before app licenses. Because the list is sorted afterwards,
            // this order only decides which duplicate is kept.
            setCommonModuleList(commonLicenseArray);
            setAPPLicenseList(appLicenseArray);

            // Sorted by display name, ignoring case; a comparison that throws is treated as equal
            // and the sort continues.
            Collections.sort(mLicenseList,new Comparator<QBU_LicenseInfo>() {
                public int compare(QBU_LicenseInfo info1, QBU_LicenseInfo info2) {
                    try {
                        return info1.getLicenseDisplayName().compareToIgnoreCase(info2.getLicenseDisplayName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return 0;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
        super.onCreateActions(actions, savedInstanceState);
        prepareLicenseList();

        // Built after the sort, so id i matches index i of mLicenseList.
        if(mLicenseList != null && mLicenseList.size()>0) {
            for (int i = 0; i < mLicenseList.size(); i++) {
                QBU_LicenseInfo licenseInfo = mLicenseList.get(i);
                GuidedAction action = new GuidedAction.Builder(mActivity)
                        .id(i)
                        .title(licenseInfo.getLicenseDisplayName())
                        .multilineDescription(true)
                        .build();
                actions.add(action);
            }
        }
    }

    @Override
    public void onGuidedActionClicked(GuidedAction action) {
        super.onGuidedActionClicked(action);
        // The action id is the list index assigned in onCreateActions, so this relies on
        // mLicenseList not changing between building the actions and the click.
        int i = (int) action.getId();

        try {
            if(mLicenseList != null && mLicenseList.size()>0) {
                QBU_LicenseInfo licenseInfo = mLicenseList.get(i);
                // The display name is sent as the page title and the license URL under
                // license_url; a failure to start the activity is printed and ignored.
                Intent intent = new Intent();
                intent.setClass(mActivity, LicenseContentActivity.class);
                intent.putExtra(LicenseContentActivity.LICENSE_TITLE, licenseInfo.getLicenseDisplayName());
                intent.putExtra("license_url", licenseInfo.getLicenseUrl());
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands each module id into its licenses through addSubmoduleLicenseToList; a null or empty
     * array adds nothing.
     */
    protected void setCommonModuleList(int[] commonModuleList) {
        if (commonModuleList == null || commonModuleList.length == 0) {
            return;
        }
        for (int i = 0; i < commonModuleList.length; i++) {
            addSubmoduleLicenseToList(commonModuleList[i]);
        }
    }

    /**
     * Adds one license unless an entry with the same display name, ignoring case, is already
     * listed, so the first id added for a name keeps its URL. Example: module 1000 adds 3040 and
     * 3000, and when 1002 later asks for 3000 again, the scan finds that name and returns early.
     * Errors from the lookup are printed, and that license is skipped.
     */
    private void addLicenseToList( int licenseId) {
        try {

            String licenseName = QBU_LicenseDefine.getDisplayString(licenseId);
            for (QBU_LicenseInfo licenseInfo : mLicenseList) {
                if (licenseName.equalsIgnoreCase(licenseInfo.getLicenseDisplayName())) {
                    return;
                }
            }
            QBU_LicenseInfo licenseInfo = new QBU_LicenseInfo(licenseId, licenseName, QBU_LicenseDefine.getLicenseUrl(licenseId));
            mLicenseList.add(licenseInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds each id directly as a license, with no module expansion; a null or empty array adds
     * nothing.
     */
    protected void setAPPLicenseList(int[] commonModuleList) {
        if (commonModuleList == null || commonModuleList.length == 0) {
            return;
        }
        for (int i = 0; i < commonModuleList.length; i++) {
            addLicenseToList(commonModuleList[i]);
        }
    }

    /**
     * Maps a module id to the license ids it carries. The same license may appear under several
     * modules, and addLicenseToList removes the repeats. Ids with no case fall to default and add
     * nothing.
     */
    private void addSubmoduleLicenseToList(int commonModuleID) {
        switch(commonModuleID){
            case 1000:
                addLicenseToList(3040);
                addLicenseToList(3000);
                break;
            case 1001:
                addLicenseToList(3005);
                break;
            case 1002:
                addLicenseToList(3041);
                addLicenseToList(3032);
                addLicenseToList(3033);
                addLicenseToList(3003);
                addLicenseToList(3009);
                addLicenseToList(3021);
                addLicenseToList(3010);
                addLicenseToList(3005);
                addLicenseToList(3000);
                break;
            case 1003:
                addLicenseToList(3000);
                break;
            case 1004:
                addLicenseToList(3022);
                addLicenseToList(3008);
                break;
            case 1005:
                addLicenseToList(3000);
                break;
            case 1006:
                addLicenseToList(3023);
                addLicenseToList(3000);
                addLicenseToList(3022);
                addLicenseToList(3043);
                addLicenseToList(3044);
                addLicenseToList(3045);
                addLicenseToList(3046);
                addLicenseToList(3042);
                break;
            case 1007:
                addLicenseToList(3003);
                addLicenseToList(3000);
                addLicenseToList(3004);
                addLicenseToList(3010);
                addLicenseToList(3021);
                addLicenseToList(3032);
                break;
            case 1008:
                addLicenseToList(3047);
                break;
            case 1009:
                addLicenseToList(3000);
                addLicenseToList(3033);
                addLicenseToList(3032);
                addLicenseToList(3011);
                break;
            case 1010:
                addLicenseToList(3032);
                addLicenseToList(3000);
                break;
            case 1011:
                addLicenseToList(3032);
                addLicenseToList(3011);
                addLicenseToList(3031);
                break;
            case 1012:
                addLicenseToList(3000);
                break;
            case 1013:
                addLicenseToList(3048);
                break;
            case 1014:
                addLicenseToList(3010);
                addLicenseToList(3032);
                addLicenseToList(3049);
                break;
            case 1017:
                addLicenseToList(3011);
                addLicenseToList(3032);
                addLicenseToList(3024);
                break;
            case 1019:
                addLicenseToList(3032);
                addLicenseToList(3050);
                addLicenseToList(3051);
                break;
            case 1020:
                addLicenseToList(3032);
                addLicenseToList(3000);
                addLicenseToList(3021);
                addLicenseToList(3030);
                addLicenseToList(3006);
                addLicenseToList(3001);
                addLicenseToList(3007);
                addLicenseToList(3052);
                break;
            default:
                break;
        }
    }
}
