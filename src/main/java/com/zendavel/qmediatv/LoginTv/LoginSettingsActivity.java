/*
 * Hosts the login settings fragment and seeds it from the launching intent: the SSL flag defaults
 * to false and the remember-password flag to true. On Back it returns the fragment's current
 * values as a RESULT_OK result under the same two keys.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zendavel.qmediatv.R;

public class LoginSettingsActivity extends Activity {
    public static final String KEY_SSL = "ssl";
    public static final String KEY_REMEMBER_PASSWORD = "remember password";
    private LoginSettingsFragment mFragment = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_login);

        mFragment = new LoginSettingsFragment();

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.loginSettingsFragmentContainer, mFragment)
                .commit();

        if (getIntent() != null) {
            boolean ssl = getIntent().getBooleanExtra(KEY_SSL, false);
            boolean rememberPassword = getIntent().getBooleanExtra(KEY_REMEMBER_PASSWORD, true);
            // setData only stores the two flags on the fragment, so calling it right after commit
            // works as long as the settings pages read them later.
            mFragment.setData(ssl, rememberPassword);
        }
    }

    @Override
    public void onBackPressed() {
        if (mFragment != null) {
            Intent intent = new Intent();
            intent.putExtra(KEY_SSL, mFragment.getUseSSL());
            intent.putExtra(KEY_REMEMBER_PASSWORD, mFragment.getRememberPassword());
            // Set before super.onBackPressed finishes the activity, so the caller receives these
            // extras.
            this.setResult(Activity.RESULT_OK, intent);
        }
        super.onBackPressed();
    }
}
