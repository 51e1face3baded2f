/*
 * Shows a web page in a WebView. The URL comes from the launching Intent's LOADING_URL extra. A
 * waiting dialog is shown when each page starts and hidden when it finishes or fails. Subclasses
 * can swap the layout through getContentLayoutId, and pressing Back on the dialog runs the
 * activity's own Back handling.
 */
package com.zendavel.qmediatv.LoginTv;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendavel.qmediatv.R;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;

public class WebBrowserActivity extends Activity {
    protected WebView myBrowser = null;
    protected CustomWebClient customWebClient = null;
    public static final String LOADING_URL = "license_url";
    protected Handler mProgressHandler = null;
    protected String loadingUrlStr = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout chosen here must contain a WebView with id mybrowser. Any exception in the
        // setup below is only printed.
        setContentView(getContentLayoutId());
        try {
            Intent intent = getIntent();
            if (intent != null) {
                loadingUrlStr = intent.getStringExtra(LOADING_URL);
            }
            myBrowser = (WebView) findViewById(R.id.mybrowser);
            // The dialog's key listener lets Back leave the screen even while a page is loading.
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(this, "", false, new LoadingHandlerKeyBackListener());
            myBrowser.setVerticalScrollBarEnabled(true);
            myBrowser.setHorizontalScrollBarEnabled(true);
            customWebClient = new CustomWebClient();
            myBrowser.setWebViewClient(customWebClient);
            myBrowser.loadUrl(loadingUrlStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void showLoadingCursor(boolean isShow) {
        if (mProgressHandler == null)
            return;
        // Message 1 is sent to show the dialog and 2 to hide it. Without a handler, both calls do
        // nothing.
        if (isShow)
            mProgressHandler.sendEmptyMessage(1);
        else
            mProgressHandler.sendEmptyMessage(2);
    }

    protected class CustomWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView mWebview, String url, Bitmap favicon) {
            super.onPageStarted(mWebview, url, favicon);
            showLoadingCursor(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            showLoadingCursor(false);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Hiding on error as well as on finish keeps the dialog from staying up after a failed
            // load.
            showLoadingCursor(false);
        }
    }

    /**
     * Subclasses override this to use another layout with the same WebView id.
     */
    protected int getContentLayoutId() {
        return R.layout.activity_web_browser;
    }

    public class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Back runs onBackPressed, which finishes the activity by default, then dismisses the
            // dialog. Returning false leaves the key event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                onBackPressed();
                dialog.dismiss();
            }
            return false;
        }
    }
}
