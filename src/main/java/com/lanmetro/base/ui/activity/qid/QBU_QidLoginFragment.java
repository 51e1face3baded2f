/*
 * Runs an OAuth-style account sign-in inside a WebView and captures the tokens from the final
 * redirect. init validates the subclass's app id and redirect URL, builds the sign-in URL from
 * site type, region and URL version, wipes cookies and cache, and loads it. CustomWebClient
 * watches every navigation: a URL containing the access-token key is parsed into mAccessToken and
 * mRefreshToken before onWebViewFinished runs, and the two-step scheme launches an external
 * authenticator activity. A waiting-dialog handler is shown and hidden around page loads, and
 * losing the network shows a dialog that finishes the activity.
 */
package com.lanmetro.base.ui.activity.qid;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zendavel.tutkcontroller.VlinkController1_1;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.DebugToast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Subclasses supply the client id, redirect URL, optional account, URL version, region override
 * and site type, and receive the tokens through onWebViewFinished.
 */
public abstract class QBU_QidLoginFragment extends QBU_BaseFragment {

    public static final String DEBUG_TAG = "[QidLogin]---";

    /**
     * Sign-in URL versions returned by getQidInfoVerion; version 3 uses the signin pages and DOM
     * storage, while versions 1 and 2 use mobilesignin pages with caching off.
     */
    public static final int QID_SIGNIN_URL_VERSION_1 = 1;
    public static final int QID_SIGNIN_URL_VERSION_2 = 2;
    public static final int QID_SIGNIN_URL_VERSION_3 = 3;

    /**
     * Navigations starting with this scheme are not loaded but turned into an intent for the
     * authenticator app.
     */
    public static final String QID_OPEN_QAUTH = "authqnap://qidtwostep";

    /**
     * Formatted with app id and redirect URL, then URL-encoded as a whole before being appended.
     */
    public static final String QID_LOGIN_PARAMS = "&client_id=%s&redirect_uri=%s";
    public static final String QID_LOGIN_PARAMS_EMAIL = "&email=%s";
    public static final String QID_LOGIN_PARAMS_QID = "&qid=%s";
    /**
     * Versions 1 and 2 append only the zh_TW variant below for Hong Kong locales, while version 3
     * always appends this tag with the helper's language string.
     */
    public static final String QID_LOGIN_PARAMS_LANG_TAG = "&lang=";
    public static final String QID_LOGIN_PARAMS_HK_TAG = QID_LOGIN_PARAMS_LANG_TAG + "zh_TW";
    public static final String QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI = "&create=0";
    /**
     * Appended together for version 3 unless this app's own package is the authenticator package.
     */
    public static final String QID_LOGIN_PARAMS_QAUTH_ACCOUNT = "&qauth_app=true";
    public static final String QID_LOGIN_PARAMS_QAUTH_OTP = "&qauth_totp=true";
    /**
     * Each base link ends inside an encoded state value, so the encoded client parameters appended
     * later extend that value rather than forming separate query parameters.
     */
    public static final String QID_LOGIN_ALPHA_SITE = "https://alpha-account.zendavel.com/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA = "https://alpha-account.zendavel.com.cn/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE = "https://account.zendavel.com/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA = "https://account.zendavel.com.cn/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";

    public static final String QID_LOGIN_ALPHA_SITE_V2 = "https://alpha-account.zendavel.com/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA_V2 = "https://alpha-account.zendavel.com.cn/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_V2 = "https://account.zendavel.com/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA_V2 = "https://account.zendavel.com.cn/v2/mobilesignin?state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";

    public static final String QID_LOGIN_ALPHA_SITE_V3 = "https://alpha-account.zendavel.com/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_ALPHA_SITE_CHINA_V3 = "https://alpha-account.zendavel.com.cn/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_V3 = "https://account.zendavel.com/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_PRODUCTION_SITE_CHINA_V3 = "https://account.zendavel.com.cn/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_DEV_SITE_CHINA_V3 = "https://dev-account.zendavel.com.cn/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";
    public static final String QID_LOGIN_DEV_SITE_V3 = "https://dev-account.zendavel.com/signin?hide_signup=true&hide_social=true&hide_activation_mail=true&state=%2Foauth%2Fauth%3Fresponse_type%3Dtoken";

    /**
     * Query keys searched for by parseToken; the first also marks the redirect that completes
     * sign-in.
     */
    public static final String QID_ACCESS_TOKEN = "access_token";

    public static final String QID_REFRESH_TOKEN = "refresh_token";

    /**
     * Set in init from the layout; reloadWebView does nothing while it is still null.
     */
    private WebView myBrowser;
    /**
     * Kept so reloadWebView can ask it to clear history after the next page finishes.
     */
    private CustomWebClient customWebClient = null;

    /**
     * Filled in shouldOverrideUrlLoading just before onWebViewFinished; parseToken yields an empty
     * string when a key is absent.
     */
    protected String mAccessToken;
    protected String mRefreshToken;
    protected String mQid;
    protected Handler mProgressHandler;

    /**
     * Created once in init, from the application context, if still null.
     */
    protected VlinkController1_1 mVlinkController = null;

    /**
     * Must be non-empty, or init shows a toast and returns false without loading anything.
     */
    protected abstract String getAppId();

    protected abstract String getRedirectUrl();

    /**
     * A null or empty value adds no account parameter; otherwise it is sent as qid for version 3
     * and as email for other versions, without URL encoding.
     */
    protected abstract String getQidEmail();

    /**
     * Values other than 1, 2 or 3 pick the version 2 links in getLoginLink but get none of the
     * version-specific extras in composeCloudServerUrl.
     */
    protected abstract int getQidInfoVerion();

    /**
     * Called from the WebView client callback once both tokens have been parsed; the token URL
     * itself is not loaded.
     */
    protected abstract void onWebViewFinished();

    /**
     * "CHINA" in any case forces the China hosts, any other non-empty value forces the others, and
     * null or empty falls back to the device region.
     */
    protected abstract String getQidLoginUrlSite();

    /**
     * Only 0, 2 and 3 produce a URL; any other value makes init show a toast and return false.
     */
    protected abstract int getCloudServerSiteType();

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_qid_login;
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

    /**
     * Returns false only for empty app id or redirect URL or an unsupported site; any exception
     * during setup is printed and init still returns true.
     */
    @Override
    protected boolean init(ViewGroup rootView) {
        DebugLog.setEnable(true);
        try {
            // Created first so page callbacks started by loadUrl below can already show and hide
            // the waiting dialog.
            mProgressHandler = QBU_DialogManagerV2.getWaitingDialogHandler(getActivity(), "", false, new LoadingHandlerKeyBackListener());

            // Each getter is called with equals directly, so a null from either one throws and
            // ends up in the catch below.
            if (getAppId().equals("") || getRedirectUrl().equals("")) {
                DebugToast.show(getActivity(), "AppId, Redirect url cannot be empty !", Toast.LENGTH_LONG);
                return false;
            }
            // An empty URL is how both an unsupported site type and an encoding failure reach the
            // check below.
            String url = composeCloudServerUrl(getCloudServerSiteType());
            if (url.equals("")) {
                DebugToast.show(getActivity(), "The site you selected have not support yet !", Toast.LENGTH_LONG);
                return false;
            }

            if (mVlinkController == null) {
                mVlinkController = new VlinkController1_1(getActivity().getApplicationContext());
            }

            myBrowser = (WebView) rootView.findViewById(R.id.mybrowser);


            WebSettings webSettings = myBrowser.getSettings();
            webSettings.setJavaScriptEnabled(true);
            // Versions 1 and 2 load without cache; version 3 keeps the default cache mode but
            // needs DOM storage enabled.
            if (getQidInfoVerion() < QID_SIGNIN_URL_VERSION_3) {
                webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                webSettings.setDomStorageEnabled(true);
            }
            // Cache, history and cookies are all dropped before loading so no earlier sign-in
            // session is picked up by the page.
            myBrowser.clearCache(true);
            myBrowser.clearHistory();
            clearCookiesAndCache();
            myBrowser.setVerticalScrollBarEnabled(true);
            myBrowser.setHorizontalScrollBarEnabled(true);
            customWebClient = new CustomWebClient();
            myBrowser.setWebViewClient(customWebClient);

            // Without a network the page is never loaded and the dialog's button finishes the
            // activity.
            if (QCL_NetworkCheck.isNetworkAvailable(getActivity())) {
                myBrowser.loadUrl(url);
            } else {
                showNoNetworkAlarm();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return null;
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    /**
     * Clears cache and cookies and reloads the composed URL; unlike init it does not check the
     * network first.
     */
    public void reloadWebView() {
        DebugLog.log(DEBUG_TAG + "reloadWebView");
        if (myBrowser != null) {
            myBrowser.clearCache(true);
            // History is cleared in onPageFinished rather than here so the page being replaced is
            // also dropped from the back list.
            customWebClient.clearHistory();
            clearCookiesAndCache();
            myBrowser.loadUrl(composeCloudServerUrl(getCloudServerSiteType()));
        }
    }

    /**
     * [0] = dev; [2] = alpha; [3] = production;
     */
    private String getLoginLink(int siteType) {
        // Returns the base link for the site type and region, or an empty string for any other
        // site type or if an exception occurs.
        String LoginLink = "";
        try {
            // Region detection is the default; a non-empty getQidLoginUrlSite value replaces it,
            // so "china" gives true and "global" gives false.
            boolean isInChina = QCL_RegionUtil.isInChina(getActivity());
            String urlSite = getQidLoginUrlSite();
            DebugLog.log(DEBUG_TAG + "getLoginLink urlSite: " + urlSite);
            if (!TextUtils.isEmpty(urlSite)) {
                isInChina = urlSite.equalsIgnoreCase("CHINA");
            }
            DebugLog.log(DEBUG_TAG + "getLoginLink isInChina: " + isInChina);
            // In both region branches the default label shares the version 2 case, so for example
            // version 7 on alpha outside China yields the alpha V2 link.
            if (siteType == 2) // ALPHA
            {
                if (isInChina) {
                    switch (getQidInfoVerion()) {
                        case QID_SIGNIN_URL_VERSION_1:
                            LoginLink = QID_LOGIN_ALPHA_SITE_CHINA;
                            break;
                        default:
                        case QID_SIGNIN_URL_VERSION_2:
                            LoginLink = QID_LOGIN_ALPHA_SITE_CHINA_V2;
                            break;
                        case QID_SIGNIN_URL_VERSION_3:
                            LoginLink = QID_LOGIN_ALPHA_SITE_CHINA_V3;
                            break;
                    }
                } else {
                    switch (getQidInfoVerion()) {
                        case QID_SIGNIN_URL_VERSION_1:
                            LoginLink = QID_LOGIN_ALPHA_SITE;
                            break;
                        default:
                        case QID_SIGNIN_URL_VERSION_2:
                            LoginLink = QID_LOGIN_ALPHA_SITE_V2;
                            break;
                        case QID_SIGNIN_URL_VERSION_3:
                            LoginLink = QID_LOGIN_ALPHA_SITE_V3;
                            break;
                    }
                }
            } else if (siteType == 3) // PRODUCTION
            {
                if (isInChina) {
                    switch (getQidInfoVerion()) {
                        case QID_SIGNIN_URL_VERSION_1:
                            LoginLink = QID_LOGIN_PRODUCTION_SITE_CHINA;
                            break;
                        default:
                        case QID_SIGNIN_URL_VERSION_2:
                            LoginLink = QID_LOGIN_PRODUCTION_SITE_CHINA_V2;
                            break;
                        case QID_SIGNIN_URL_VERSION_3:
                            LoginLink = QID_LOGIN_PRODUCTION_SITE_CHINA_V3;
                            break;
                    }
                } else {
                    switch (getQidInfoVerion()) {
                        case QID_SIGNIN_URL_VERSION_1:
                            LoginLink = QID_LOGIN_PRODUCTION_SITE;
                            break;
                        default:
                        case QID_SIGNIN_URL_VERSION_2:
                            LoginLink = QID_LOGIN_PRODUCTION_SITE_V2;
                            break;
                        case QID_SIGNIN_URL_VERSION_3:
                            LoginLink = QID_LOGIN_PRODUCTION_SITE_V3;
                            break;
                    }
                }
            } else if (siteType == 0) {
                // The dev site always uses the V3 link and decides the host by device region
                // alone, without the getQidLoginUrlSite override.
                if (QCL_RegionUtil.isInChina(getActivity())) {
                    return QID_LOGIN_DEV_SITE_CHINA_V3;
                } else {
                    return QID_LOGIN_DEV_SITE_V3;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        DebugLog.log(DEBUG_TAG + "getLoginLink loginLink: " + LoginLink);
        return LoginLink;
    }

    /**
     * Returns an empty string for site types other than 0, 2 and 3, or when UTF-8 encoding fails.
     */
    private String composeCloudServerUrl(int siteType) {
        String url = "";
        if (siteType == 2 || siteType == 3 || siteType == 0) {
            try {
                String strEmail = "";

                // With app id "app" and redirect "cb:done" this becomes
                // "&client_id=app&redirect_uri=cb:done", encoded below to
                // "%26client_id%3Dapp%26redirect_uri%3Dcb%3Adone".
                String strRedirectUri = String.format(QID_LOGIN_PARAMS, getAppId(), getRedirectUrl());
                // getQidEmail is called up to three times here, so it should return the same value
                // on each call.
                if (getQidEmail() != null && !getQidEmail().equals("")) {
                    if (getQidInfoVerion() == QID_SIGNIN_URL_VERSION_3) {
                        strEmail = String.format(QID_LOGIN_PARAMS_QID, getQidEmail());
                    } else {
                        strEmail = String.format(QID_LOGIN_PARAMS_EMAIL, getQidEmail());
                    }
                }
                // Only the client parameters are encoded; the account parameter stays a plain
                // top-level query parameter.
                url = getLoginLink(siteType) + URLEncoder.encode(strRedirectUri, "UTF-8") + strEmail;

                //For QID_UI V1 V2
                if (getQidInfoVerion() == QID_SIGNIN_URL_VERSION_1 || getQidInfoVerion() == QID_SIGNIN_URL_VERSION_2) {
                    // Applies only when the default locale's language is zh and its country is HK,
                    // for example zh-HK but not zh-TW.
                    if (isHKCountry()) {
                        url += QID_LOGIN_PARAMS_HK_TAG;
                    }
                }

                //For QID_UI V2
                if (getQidInfoVerion() == QID_SIGNIN_URL_VERSION_2) {
                    url += QID_LOGIN_PARAMS_HIDE_CREATE_QIDUI;
                }

                //For QID_UI V3
                if (getQidInfoVerion() == QID_SIGNIN_URL_VERSION_3) {
                    url += QID_LOGIN_PARAMS_LANG_TAG + QCL_HelperUtil.getLanguageString(true);
                }

                //Open QAuthenticator
                if (getQidInfoVerion() == QID_SIGNIN_URL_VERSION_3) {
                    // The two authenticator flags are left off when the running app's package name
                    // matches the authenticator package.
                    if (!requireContext().getPackageName().equalsIgnoreCase("com.zendavel.qnapauthenticator"))
                        url += QID_LOGIN_PARAMS_QAUTH_ACCOUNT + QID_LOGIN_PARAMS_QAUTH_OTP;
                }

            } catch (UnsupportedEncodingException e) {
                // Returns whatever had been built before encoding failed, which is still empty at
                // that point.
                return url;
            }
        }

        DebugLog.log(DEBUG_TAG + "composeCloudServerUrl url: " + url.toString());
        return url;
    }

    /**
     * Compares the default locale's language and country without regard to case; the ENG default
     * is kept only if reading the locale throws.
     */
    private boolean isHKCountry() {
        boolean isHkCountry = false;

        String strLanguage = "ENG";
        String strCountry = "";
        try {
            strLanguage = Locale.getDefault().getLanguage();
            strCountry = Locale.getDefault().getCountry();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (strLanguage.equalsIgnoreCase("zh") && strCountry.equalsIgnoreCase("hk")) {
            isHkCountry = true;
        }
        return isHkCountry;
    }

    /**
     * CookieManager is a single process-wide instance, so this removes cookies for every WebView
     * in the app, not just myBrowser.
     */
    public void clearCookiesAndCache() {
        CookieManager cookieManager = CookieManager.getInstance();
        if (cookieManager != null) {
            // Removal runs asynchronously with no callback, so init and reloadWebView call loadUrl
            // without waiting for it to complete.
            cookieManager.removeAllCookies(null);
        }
    }

    /**
     * Drives the waiting dialog from page start and finish, reports loss of network, and
     * intercepts the token and authenticator URLs.
     */
    private class CustomWebClient extends WebViewClient {
        /**
         * One-shot flag set by reloadWebView and reset on the next onPageFinished.
         */
        private boolean clearHistory = false;

        public void clearHistory() {
            clearHistory = true;
        }

        /**
         * Each page start, including redirects, sends the show message; onPageFinished sends the
         * hide message.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DebugLog.log(DEBUG_TAG + "onPageStarted (QID)url: " + url);
            super.onPageStarted(view, url, favicon);
            showLoadingCursor(true);

        }


        /**
         * Errors are only logged unless the fragment is attached and the network is down, in which
         * case the finishing dialog is shown.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            DebugLog.log(DEBUG_TAG + "onReceivedError (QID)errorCode: " + errorCode);
            DebugLog.log(DEBUG_TAG + "onReceivedError (QID)description: " + description);
            DebugLog.log(DEBUG_TAG + "onReceivedError (QID)failingUrl: " + failingUrl);
            try {
                if (isAdded() && !QCL_NetworkCheck.isNetworkAvailable(getActivity())) {
                    showNoNetworkAlarm();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The request-based error callback forwards to the older overload so both paths get the
         * same handling.
         */
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }

        /**
         * HTTP error statuses are logged only and do not stop the flow or hide the waiting dialog.
         */
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            DebugLog.log(DEBUG_TAG + "onReceivedHttpError (QID)result: " + errorResponse.toString());
        }

        /**
         * Returning true stops the WebView from loading the URL; returning false lets it navigate
         * normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String result = request.getUrl().toString();
            // The redirect carrying the tokens is not written to the log
            DebugLog.log(DEBUG_TAG + "shouldOverrideUrlLoad (QID)result: " + (result.contains(QID_ACCESS_TOKEN) ? "<token redirect>" : result));
            String userID;
            String verifyType;
            String qrcodeurl;
            boolean isOtp = false;
            try {
                // Any URL containing the access-token key counts as the finished sign-in, wherever
                // in the URL the key appears.
                if (result.contains(QID_ACCESS_TOKEN)) {
                    mAccessToken = parseToken(result, QID_ACCESS_TOKEN);
                    mRefreshToken = parseToken(result, QID_REFRESH_TOKEN);
                    onWebViewFinished();
                    return true;
                } else if (result.startsWith(QID_OPEN_QAUTH)) {
                    try {
                        Intent intent = new Intent();
                        intent.putExtra("Open from other app", true);
                        userID = parseToken(result, "userid");
                        verifyType = parseToken(result, "verifytype").toLowerCase(Locale.ROOT);
                        qrcodeurl = parseToken(result, "qrcodeurl");
                        // A verify type containing "totp", in any case, opens the OTP screen with
                        // no extras; any other type passes userid, verifytype and qrcodeurl to the
                        // verification screen.
                        isOtp = verifyType.contains("totp");
                        ComponentName componentName;
                        if (isOtp) {
                            intent.setComponent(componentName = new ComponentName("com.zendavel.qnapauthenticator", "com.zendavel.qnapauthenticator.OTP.ui.OTPActivity"));
                        } else {
                            intent.putExtra("userid", userID);
                            intent.putExtra("verifytype", verifyType);
                            intent.putExtra("qrcodeurl", qrcodeurl);
                            componentName = new ComponentName("com.zendavel.qnapauthenticator", "com.zendavel.qnapauthenticator.otherapp.VerifyOtherAppActivity");
                            intent.setComponent(componentName);
                        }
                        // Any exception from the launch, such as the authenticator package not
                        // being installed, falls to the catch and shows a message dialog.
                        QBU_QidLoginFragment.this.startActivityForResult(intent, 1000);
                    } catch (Exception e) {
                        // 判斷沒有安裝 QNAP Authenticator
                        try {
                            String msg = getString(R.string.failed_open_qnap_authenticator);
                            QBU_DialogManagerV2.showMessageDialog(getActivity(), "", msg, R.string.ok, null);
                            e.printStackTrace();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            return false;
                        }
                    }
                    // The scheme URL is consumed even when the launch failed, so the WebView never
                    // tries to load it.
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            // Any other URL is left to the WebView.
            return false;
        }

        /**
         * Clearing history here, after the reloaded page is committed, removes the pages from
         * before reloadWebView.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (clearHistory) {
                DebugLog.log(DEBUG_TAG + "onPageFinished clearHistory now");
                clearHistory = false;
                myBrowser.clearHistory();
            }
            super.onPageFinished(view, url);
            DebugLog.log(DEBUG_TAG + "onPageFinished (QID)result: " + url);
            try {
                // Wrapped in try so a failure to hide the dialog cannot break the page-finished
                // callback.
                showLoadingCursor(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Sends message 1 to show and 2 to hide to the handler from QBU_DialogManagerV2; does nothing
     * before init has created it.
     */
    private void showLoadingCursor(boolean isShow) {

        if (mProgressHandler != null) {
            if (isShow) {
                mProgressHandler.sendEmptyMessage(1);
            } else {
                mProgressHandler.sendEmptyMessage(2);
            }
        }
    }


    /**
     * Skipped when the fragment is detached; tapping outside cannot dismiss it, and its button
     * finishes the hosting activity.
     */
    private void showNoNetworkAlarm() {
        if (getActivity() != null) {
            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.qid_signin_failed_no_network)
                    .setMessage(R.string.qid_signin_failed_no_network_message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        }
    }

    /**
     * Same finishing dialog as showNoNetworkAlarm but with the server-error texts and a confirm
     * button.
     */
    private void showGetCloudServerFailedDlg() {
        DebugLog.log("0730 QBUloginFragment showGetCloudServerFailedDlg");
        if (getActivity() != null) {
            AlertDialog dlg = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.qid_signin_failed_server_error)
                    .setMessage(R.string.qid_signin_failed_server_error_message)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().finish();
                        }
                    }).create();
            dlg.setCanceledOnTouchOutside(false);
            dlg.show();
        }
    }

    /**
     * Parse token from url
     */
    private String parseToken(String url, String token) {
        // Returns the text between the key plus one character and the next ampersand, or an empty
        // string if the key is absent or an exception occurs.
        String strToken = "";
        try {
            // Get token
            int startIdx = url.indexOf(token);
            // Matches the first occurrence of the key anywhere in the URL, not only as a full
            // parameter name.
            if (startIdx == -1) {
                return strToken;
            }
            // For "#access_token=abc&refresh_token=xyz" the index moves past "access_token" onto
            // the "=" sign.
            startIdx += token.length();
            // With no following ampersand the value runs to the end of the URL, so refresh_token
            // in the example yields "xyz".
            int endIdx = url.indexOf("&", startIdx);
            if (endIdx == -1) {
                endIdx = url.length();
            }
            // The plus one skips the "=" sign, giving "abc" in the example; only the length is
            // logged, never the value.
            strToken = url.substring(startIdx + 1, endIdx);
            DebugLog.log(DEBUG_TAG + "parseToken result length: " + strToken.length());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strToken;
    }

    // Back key on the loading dialog: go back and dismiss the dialog
    public class LoadingHandlerKeyBackListener implements DialogInterface.OnKeyListener {

        /**
         * Back is forwarded to the activity only while the fragment is attached, but the dialog is
         * dismissed either way.
         */
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getActivity() != null)
                    getActivity().onBackPressed();
                dialog.dismiss();
            }
            // Returning false leaves the key event unconsumed for the dialog's own handling.
            return false;
        }
    }

}
