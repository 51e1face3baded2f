/*
 * Puts SearchMediaFragment into the activity's content view once the base activity's checks have
 * passed.
 */
package com.zendavel.qmediatv.ContentPageTv.Search;

import android.os.Bundle;

import com.zendavel.qmediatv.ContentPageTv.Base.BaseActivity;

/**
 * Hosts the media search page.
 */
public class SearchMediaActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class finishes the activity when no login succeeded.
        if (isFinishing()) {
            return;
        }
        // A re-created activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // The platform fragment manager is used, so SearchMediaFragment has to be a platform
            // Fragment.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SearchMediaFragment())
                    .commit();
        }
    }
}
