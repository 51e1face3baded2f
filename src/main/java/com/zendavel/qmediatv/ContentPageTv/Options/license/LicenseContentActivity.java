/*
 * Shows a license text inside the app's web browser screen, loading a bundled asset file and
 * titling the page from an intent extra.
 */
package com.zendavel.qmediatv.ContentPageTv.Options.license;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zendavel.qmediatv.LoginTv.WebBrowserActivity;
import com.zendavel.qmediatv.R;

public class LicenseContentActivity extends WebBrowserActivity {
    public static final String LICENSE_TITLE = "license_title";
    private String displayTitle = "";
    /**
     * Set in the constructor so that the inherited loadingUrlStr is in place before any lifecycle
     * method runs.
     */
    public LicenseContentActivity(){
        loadingUrlStr = "file:///android_asset/apache_v2.txt";
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while setting the title is printed, and the page is still shown.
        try {
            Intent intent = getIntent();
            if(intent != null) {
                displayTitle = intent.getStringExtra(LICENSE_TITLE);
            }

            TextView textView_Title = ((TextView) findViewById(R.id.textview_edit_nas_title));

            if(textView_Title != null) {
                textView_Title.setText(displayTitle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_license_content;
    }
}
