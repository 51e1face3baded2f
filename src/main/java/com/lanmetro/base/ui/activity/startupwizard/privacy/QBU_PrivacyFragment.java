/*
 * Builds a privacy-consent screen with two optional groups: a cloud-service usage group driven by
 * Yes/No radio buttons, and a crash-report group driven by a checkbox. init decides for each group
 * whether to show it. It first asks the subclass's support method, and when setFromInit(true) was
 * called beforehand it also asks QCL_PrivacyUtil whether that policy (id 1 or 2) is on its first
 * launch. For each shown group it records the policy as already checked, loads the stored choice
 * into the controls, and fills the description and policy link. It also wires clicks that write
 * the user's choice straight back through QCL_PrivacyUtil.
 */
package com.lanmetro.base.ui.activity.startupwizard.privacy;

import android.content.res.Configuration;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.startupwizard.QCL_PrivacyUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

public abstract class QBU_PrivacyFragment extends QBU_BaseFragment {

    /**
     * Set at the start of init to the fragment's content view; every later findViewById in this
     * class goes through it, so the private helpers only work once init has run.
     */
    private View mRootView = null;

    /**
     * When true, a supported group is shown only while QCL_PrivacyUtil reports that policy's first
     * launch; when false (the default) a supported group is always shown. It must be set through
     * setFromInit before init runs to have any effect.
     */
    private boolean isFromInit = false;

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_privacy_fragment;
    }

    @Override
    protected boolean init(ViewGroup parentView) {

        mRootView = parentView;

        // myQNAPcloud privacy group

        if (canShowMyQNAPcloudGroup()) {

            mRootView.findViewById(R.id.myqnapcloud_privacy_group).setVisibility(View.VISIBLE);

            // set value of already check myQNAPcloud policy.

            QCL_PrivacyUtil.setAlreadyCheckPrivacy(getActivity(), 1L);

            // set default my qnap cloud privacy enable flag.
            updatemyQNAPcloudPolicySetting(QCL_PrivacyUtil.isMyQNAPcloudPrivacyEnable(getActivity()));

            // A null or empty subclass text falls back to a resource string formatted with the app
            // label twice; the privacy sentence is appended in either case.
            String privacyInfoStr = getInfoString();
            if (privacyInfoStr == null || privacyInfoStr.isEmpty()) {
                String appName = getString(getActivity().getApplicationContext().getApplicationInfo().labelRes);
                privacyInfoStr = String.format(getString(R.string.help_improve_your_browsing_experience), appName, appName);
            }
            privacyInfoStr = privacyInfoStr + " " + getString(R.string.to_protect_your_privacy);

            final TextView descriptionText = (TextView) mRootView.findViewById(R.id.privacy_description);
            if (descriptionText != null) {
                descriptionText.setText(privacyInfoStr);
            }

            final TextView linkText = (TextView) mRootView.findViewById(R.id.privacy_link);
            if (linkText != null) {
                // LinkMovementMethod makes the anchor produced by Html.fromHtml respond to taps;
                // without it the link would render but do nothing.
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
                linkText.setText(Html.fromHtml(getLinkPath()));
            }

            // Each button stores 1 or 0 the moment it is clicked; there is no separate save step,
            // so leaving the screen keeps whatever was last tapped.
            RadioButton yesButton = (RadioButton) mRootView.findViewById(R.id.privacyButtonYes);
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QCL_PrivacyUtil.setPrivacyEnableStatus(getActivity(), 1);
                }
            });
            RadioButton noButton = (RadioButton) mRootView.findViewById(R.id.privacyButtonNo);
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QCL_PrivacyUtil.setPrivacyEnableStatus(getActivity(), 0);
                }
            });
        } else {
            // The group is hidden and no policy record or preference is touched.
            mRootView.findViewById(R.id.myqnapcloud_privacy_group).setVisibility(View.GONE);
        }

        // crash report privacy group

        if (canShowCrashReportGroup()) {
            // Assigned only when the crash group is shown; otherwise it stays null and both
            // updateCrashReportSetting and the row click handler skip their work.
            shareCrashReportCheckBox = (CheckBox) mRootView.findViewById(R.id.shareCrashReport);

            mRootView.findViewById(R.id.crashreport_privacy_group).setVisibility(View.VISIBLE);

            // set value of already check crash report policy.

            QCL_PrivacyUtil.setAlreadyCheckPrivacy(getActivity(), 2L);

            updateCrashReportSetting(QCL_PrivacyUtil.isCrashReportEnable(getActivity()));

            // Unlike the cloud group, this text has no subclass override: it always comes from the
            // resource, with the app label filled in twice.
            String appName = getString(getActivity().getApplicationContext().getApplicationInfo().labelRes);
            final String privacyInfoStr = String.format(getString(R.string.Help_improve_by_share_crash_report), appName, appName);

            final TextView descriptionText = (TextView) mRootView.findViewById(R.id.crashreport_description);
            if (descriptionText != null) {
                descriptionText.setText(privacyInfoStr);
            }

            final TextView linkText = (TextView) mRootView.findViewById(R.id.crashreport_link);
            if (linkText != null) {
                linkText.setMovementMethod(LinkMovementMethod.getInstance());
                linkText.setText(Html.fromHtml(getLinkPath()));
            }

            // The listener goes on the whole row; it toggles the checkbox and then persists the
            // new state.
            View crashReportView = mRootView.findViewById(R.id.crash_report);
            if (crashReportView != null) {
                crashReportView.setOnClickListener(listItemClickEvent);
            }
        } else {
            mRootView.findViewById(R.id.crashreport_privacy_group).setVisibility(View.GONE);
        }

        return false;
    }


    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    protected void deinit() {
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_user_experience_programs);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Check the Yes or No radio button according to the myQNAPcloud privacy setting.
     */
    private void updatemyQNAPcloudPolicySetting(boolean isMyQNAPcloudPrivacyEnable) {
        RadioButton checkedView = null;
        if (isMyQNAPcloudPrivacyEnable) {
            checkedView = (RadioButton) mRootView.findViewById(R.id.privacyButtonYes);
        } else {
            checkedView = (RadioButton) mRootView.findViewById(R.id.privacyButtonNo);
        }
        // A layout without the matching button is tolerated; nothing is checked then.
        if (checkedView != null) {
            checkedView.setChecked(true);
        }
    }

    /**
     * Shared between the row click handler and the persist listener; it is null until init shows
     * the crash group.
     */
    private CheckBox shareCrashReportCheckBox;

    private void updateCrashReportSetting(boolean isCrashReportEnable) {
        if (shareCrashReportCheckBox != null) {
            shareCrashReportCheckBox.setChecked(isCrashReportEnable);
        }
    }

    /**
     * Flips the checkbox first and then calls the persist listener directly, so the stored value
     * always follows the new checked state. Clicks from any view other than the crash row are
     * ignored.
     */
    private View.OnClickListener listItemClickEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.crash_report) {
                if (shareCrashReportCheckBox != null) {
                    shareCrashReportCheckBox.setChecked(!shareCrashReportCheckBox.isChecked());
                    crashReportCheckBoxEvent.onClick(shareCrashReportCheckBox);
                }
            }
        }
    };

    /**
     * Reads the checkbox field rather than the clicked view, stores 1 when checked and 0
     * otherwise, then logs the value read back from storage.
     */
    private View.OnClickListener crashReportCheckBoxEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (shareCrashReportCheckBox.isChecked()) {
                QCL_PrivacyUtil.setCrashReportEnableStatus(getActivity(), 1);
            } else {
                QCL_PrivacyUtil.setCrashReportEnableStatus(getActivity(), 0);
            }

            DebugLog.log("0321 : crash report status :" + QCL_PrivacyUtil.isCrashReportEnable(getActivity()));
        }
    };

    /**
     * Description for the cloud group; returning null or an empty string selects the default
     * resource text in init.
     */
    protected abstract String getInfoString();

    /**
     * When false, the cloud group stays hidden regardless of first-launch state.
     */
    public abstract boolean supportMyQNAPcloud();

    /**
     * When false, the crash-report group stays hidden regardless of first-launch state.
     */
    public abstract boolean supportCrashReport();

    /**
     * get privacy policy link path
     *
     * @return an HTML link to the privacy policy, or an empty string on failure
     */
    private String getLinkPath() {

        String href_path = "";
        try {
            final String policyUrl = "https://www.vendor.example/consent-to-use-of-data?lang=";
            // The device language string becomes the value of the lang query parameter, so the
            // policy page can open in that language.
            final String language = QCL_HelperUtil.getLanguageString();

            StringBuilder sb = new StringBuilder();

            sb.append(policyUrl);
            sb.append(language);

            // Needs a non-null getActivity(); any exception here is caught and leaves href_path as
            // the empty string, which renders as no link.
            href_path = "<a href=\"" + sb.toString() + "\">" + getActivity().getString(R.string.qbu_region_hyberlink) + "</a>";
        } catch (Exception e) {
            e.printStackTrace();
        }

        return href_path;
    }

    //region myQNAPcloud force show check

    private boolean canShowMyQNAPcloudGroup() {
        // Subclass support is checked first, so an unsupported group is hidden even on a first
        // launch.
        if (!supportMyQNAPcloud()) {
            return false;
        }

        if (isFromInit) {
            return QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(this.getActivity(), 1L);
        } else {
            return true;
        }
    }

    //endregion

    private boolean canShowCrashReportGroup() {
        if (!supportCrashReport()) {
            return false;
        }

        // Outside the startup flow the group is shown every time; inside it, only on policy 2's
        // first launch.
        if (isFromInit) {
            return QCL_PrivacyUtil.isAmyPrivacyFirstLaunch(this.getActivity(), 2L);
        } else {
            return true;
        }
    }

    /**
     * Call before the fragment's init runs; changing it afterwards does not re-evaluate which
     * groups are visible.
     */
    public void setFromInit(boolean isFromInit) {
        this.isFromInit = isFromInit;
    }
}
