// Stand-in for androidx.leanback.preference.LeanbackPreferenceFragment (leanback-preference, which no
// registry serves): androidx.preference's framework-Fragment PreferenceFragment whose screen and
// fragment clicks go to the LeanbackSettingsFragment that holds it.
package androidx.leanback.preference;

import android.app.Fragment;

import androidx.preference.PreferenceFragment;

/**
 * Keeps PreferenceFragment's own layout, unlike the library's class, which shows a leanback title.
 */
public abstract class LeanbackPreferenceFragment extends PreferenceFragment {

    @Override
    public Fragment getCallbackFragment() {
        return getParentFragment();
    }
}
