/*
 * Shows login settings from one preference XML on a Leanback settings host: an SSL checkbox, a
 * remember-password checkbox and a region radio list. The host's fields hold the current flags and
 * the shared region list. Each PrefFragment page reaches them through a Bridge, which also pushes
 * the page onto the host's stack on attach and pops it on detach. Checkbox clicks copy their state
 * into the host fields and region clicks save the chosen index. The activity reads the flags back
 * through the host's getters.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.leanback.preference.LeanbackPreferenceFragment;
import androidx.leanback.preference.LeanbackSettingsFragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.zendavel.qmediatv.R;
import com.zendavel.qmediatv.Widget.RadioPreference;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;

import java.util.ArrayList;
import java.util.Stack;

public class LoginSettingsFragment extends LeanbackSettingsFragment implements DialogPreference.TargetFragment {

    private boolean mIsSslOn = false;
    private boolean mIsRememberPassword = true;
    /**
     * Filled by initRegionPreferenceScreen in region-array order, so a radio's list index equals
     * its region index.
     */
    private ArrayList<RadioPreference> mRegionPrefList = new ArrayList<>();
    private static final String PREF_LOGIN_SSL = "prefs_login_ssl";
    private static final String PREF_LOGIN_REMEMBER_PASSWORD = "prefs_login_remember_password";

    /**
     * One preference page, either the root screen or a sub-screen selected by the root-path
     * argument; a page attached without setBridge takes a new bridge from its parent host.
     */
    public static class PrefFragment extends LeanbackPreferenceFragment {
        private Bridge m_Bridge = null;

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // The root key in the arguments selects a sub-screen; pages built without arguments
            // show the whole XML.
            String rootPath = null;
            if (getArguments() != null)
                rootPath = getArguments().getString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", null);

            if (rootPath == null)
                addPreferencesFromResource(R.xml.prefs_login_settings);
            else
                setPreferencesFromResource(R.xml.prefs_login_settings, rootPath);

            // A sub-screen may not contain the checkboxes, hence the null checks. Their initial
            // states come from the host fields, which is how the values passed to setData reach
            // the UI.
            CheckBoxPreference credentialSsl = findPreference(PREF_LOGIN_SSL);
            if (credentialSsl != null) {
                credentialSsl.setChecked(m_Bridge.getIsSslOn());
            }
            CheckBoxPreference rememberPassword = findPreference(PREF_LOGIN_REMEMBER_PASSWORD);
            if (rememberPassword != null) {
                rememberPassword.setChecked(m_Bridge.getIsRememberPassword());
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Only the generated region radios have no key. The clicked radio's index is saved,
            // then a Back key-up event is sent to the activity.
            if (preference.getKey() == null) {
                if (m_Bridge.getRegionPrefList().contains(preference)) {
                    int index = m_Bridge.getRegionPrefList().indexOf(preference);
                    QCL_RegionUtil.setCurrentSelectRegionToDB(getActivity(), index);
                    getActivity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            } else if (preference.getKey().equals(PREF_LOGIN_SSL)) {
                // The checkbox toggles itself before the tree-click callback runs, so isChecked
                // already holds the new state here.
                CheckBoxPreference credentialSsl = findPreference(PREF_LOGIN_SSL);
                m_Bridge.setIsSslOn(credentialSsl.isChecked());
            } else if (preference.getKey().equals(PREF_LOGIN_REMEMBER_PASSWORD)) {
                CheckBoxPreference rememberPassword = findPreference(PREF_LOGIN_REMEMBER_PASSWORD);
                m_Bridge.setIsRememberPassword(rememberPassword.isChecked());
            }
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onAttach(Context context) {
            // A page attached without setBridge gets a fresh bridge from its parent host. The
            // bridge must exist before push below.
            if (m_Bridge == null && getParentFragment() instanceof LoginSettingsFragment)
                m_Bridge = ((LoginSettingsFragment) getParentFragment()).new Bridge();
            m_Bridge.push(this);
            super.onAttach(context);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDetach() {
            // Pop removes the top of the host stack, not this page by identity, so attaches and
            // detaches must pair in stack order.
            m_Bridge.pop();
            super.onDetach();
        }

        public void setBridge(Bridge bridge) {
            m_Bridge = bridge;
        }

        private PreferenceScreen initRegionPreferenceScreen(PreferenceScreen preferenceScreen, int currentRegionID) {
            String region[] = getResources().getStringArray(R.array.pref_region);
            String description = getResources().getString(R.string.qbu_region_description);

            Preference pref = new DescriptionPreference(getActivity());
            pref.setTitle(description);
            pref.setSelectable(false);
            preferenceScreen.addPreference(pref);

            // A negative id is clamped to 0, so the first region is checked and used as the
            // summary; for example, -1 checks region[0]. With an empty array no summary is set and
            // no radios are added.
            if (currentRegionID < 0) {
                currentRegionID = 0;
            }
            if (currentRegionID > -1 && currentRegionID < region.length) {
                preferenceScreen.setSummary(region[currentRegionID]);
            }

            // Cleared first so repeated builds don't keep radios from an earlier screen, and click
            // lookups match only the current ones.
            m_Bridge.getRegionPrefList().clear();
            for (int i = 0; i < region.length; i++) {
                RadioPreference radioPreference = new RadioPreference(getActivity());
                radioPreference.setTitle(region[i]);
                radioPreference.setLayoutResource(R.layout.leanback_list_preference_item_single);
                radioPreference.setChecked(i == currentRegionID);

                preferenceScreen.addPreference(radioPreference);
                m_Bridge.getRegionPrefList().add(radioPreference);
            }
            return preferenceScreen;
        }

        private class DescriptionPreference extends Preference {

            @Override
            public void onBindViewHolder(PreferenceViewHolder holder) {
                super.onBindViewHolder(holder);
                int textColorID = R.color.text_login_page_content;
                int textColor = holder.itemView.getContext().getResources().getColor(textColorID, null);

                // Lets the description wrap up to five lines in the login content color instead of
                // showing a single-line title.
                TextView title = (TextView) holder.findViewById(android.R.id.title);
                title.setMaxLines(5);
                title.setSingleLine(false);
                title.setTextColor(textColor);
            }

            public DescriptionPreference(Context context) {
                super(context);
            }
        }
    }

    @Override
    public void onPreferenceStartInitialScreen() {
        startPreferenceFragment(buildPreferenceFragment());
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragment caller, Preference pref) {
        // Returning false leaves fragment-type preferences unhandled by this host.
        return false;
    }

    @Override
    public boolean onPreferenceStartScreen(PreferenceFragment caller, PreferenceScreen pref) {
        // The clicked screen's key becomes the root of a new page, and returning true tells the
        // library the navigation was handled.
        PreferenceFragment fragment = buildPreferenceFragment(pref.getKey());
        startPreferenceFragment(fragment);
        return true;
    }

    @Override
    public Preference findPreference(CharSequence prefKey) {
        // Looks up the preference on the top page of the stack; Stack.peek throws
        // EmptyStackException when no page is attached.
        return ((PreferenceFragment) fragments.peek()).findPreference(prefKey);
    }

    /**
     * An inner class, so every Bridge instance reads and writes the same enclosing host's fields
     * and stack, and giving each page its own bridge still shares state across pages.
     */
    private class Bridge {
        public void setIsSslOn(boolean isSslOn) {
            mIsSslOn = isSslOn;
        }

        public boolean getIsSslOn() {
            return mIsSslOn;
        }

        public void setIsRememberPassword(boolean isRememberPassword) {
            mIsRememberPassword = isRememberPassword;
        }

        public boolean getIsRememberPassword() {
            return mIsRememberPassword;
        }

        public ArrayList<RadioPreference> getRegionPrefList() {
            return mRegionPrefList;
        }

        public void push(Fragment fragment) {
            if (fragments != null)
                fragments.push(fragment);
        }

        public void pop() {
            if (fragments != null)
                fragments.pop();
        }
    }

    /**
     * Holds pages in attach order; the top one answers findPreference.
     */
    private final Stack<Fragment> fragments = new Stack<>();

    private PreferenceFragment buildPreferenceFragment(String rootPath) {
        PreferenceFragment fragment = new PrefFragment();
        Bridge bridge = new Bridge();

        ((PrefFragment) fragment).setBridge(bridge);

        Bundle b = new Bundle();
        // This key must match the one onCreatePreferences reads, or the page falls back to the
        // full XML.
        b.putString("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT", rootPath);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Must run before the root page creates its preferences for the checkboxes to show these
     * values.
     */
    public void setData(boolean ssl, boolean rememberPassword) {
        mIsSslOn = ssl;
        mIsRememberPassword = rememberPassword;
    }

    public boolean getUseSSL() {
        return mIsSslOn;
    }

    public boolean getRememberPassword() {
        return mIsRememberPassword;
    }

    private PreferenceFragment buildPreferenceFragment() {
        PreferenceFragment fragment = new PrefFragment();
        Bridge bridge = new Bridge();
        ((PrefFragment) fragment).setBridge(bridge);
        return fragment;
    }
}
