// Stand-in for androidx.leanback.preference.LeanbackSettingsFragment (leanback-preference, which no
// registry serves): a framework Fragment that shows one preference page at a time, starting with
// onPreferenceStartInitialScreen(). Each further page goes on the child back stack, and a back key
// that no page takes returns to the page before.
package androidx.leanback.preference;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceFragment;

/**
 * Unlike the library's class, this stub has no startImmersiveFragment and does not take preference
 * dialog callbacks, so preference dialogs get no handling here.
 */
public abstract class LeanbackSettingsFragment extends Fragment
        implements PreferenceFragment.OnPreferenceStartFragmentCallback,
        PreferenceFragment.OnPreferenceStartScreenCallback {

    private static final String PREFERENCE_FRAGMENT_TAG =
            "androidx.leanback.preference.LeanbackSettingsFragment.PREFERENCE_FRAGMENT";
    private static final int CONTAINER_ID = View.generateViewId();

    /** Called once the view exists, to show the first page through startPreferenceFragment. */
    public abstract void onPreferenceStartInitialScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext()) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (super.dispatchKeyEvent(event))
                    return true;
                return event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && getChildFragmentManager().popBackStackImmediate();
            }
        };
        // The pages go in a child of the root, since a <fragment> tag gives the root its own id.
        FrameLayout pages = new FrameLayout(inflater.getContext());
        pages.setId(CONTAINER_ID);
        root.addView(pages, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null)
            onPreferenceStartInitialScreen();
    }

    /** Shows the page; the page it replaces is kept on the back stack. */
    public void startPreferenceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragmentManager.findFragmentByTag(PREFERENCE_FRAGMENT_TAG) != null)
            transaction.addToBackStack(null);
        transaction.replace(CONTAINER_ID, fragment, PREFERENCE_FRAGMENT_TAG).commit();
    }
}
