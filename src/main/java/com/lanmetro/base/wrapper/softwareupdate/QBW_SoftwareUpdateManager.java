/*
 * Decides whether a newer build of the app exists and drives the dialogs or Play in-app update
 * flow that follow. The main path fetches a release XML over HTTP(S) and reads it twice: Jackson
 * maps it to SoftwareUpdateInfo to check the device SDK range, then a SAX handler compares
 * versions and yields download URLs. Background threads run the check and store the result in the
 * static softwareUpdateStatus, which checkSoftwareUpdateOrNewFeatureIsShowing reads later on an
 * Activity, so a check must finish first for any update dialog to appear. Play Core helpers cache
 * AppUpdateInfo statically for startUpdateApp and fall back to the XML check on failure.
 */
package com.lanmetro.base.wrapper.softwareupdate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lanmetro.base.ui.activity.about.QBU_SoftwareUpdateManager;
import com.lanmetro.base.ui.widget.dialogFrag.QBU_DialogManagerV2;
import com.lanmetro.base.wrapper.R;
import com.lanmetro.base.wrapper.debugver.TestSpecificVersion;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_AndroidDevice;
import com.lanmetro.common.library.util.QCL_NetworkCheck;
import com.lanmetro.common.library.util.QCL_SoftwareUpdateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class QBW_SoftwareUpdateManager extends QBU_SoftwareUpdateManager {
    /**
     * Milliseconds, used as both the connect and the read timeout in getRequest.
     */
    public static final int TIMEOUT = 5000;
    /**
     * Starts true and is overwritten by each XML check; while false,
     * checkSoftwareUpdateOrNewFeatureIsShowing shows no new-version dialog even if a URL is
     * stored.
     */
    private static boolean mIsValidAndroidVersion = true;
    /**
     * Holds the latest check result ("0", "2" or a download URL); it stays "" until a background
     * check calls setSoftwareUpdateStatus.
     */
    private static String softwareUpdateStatus = "";
    /**
     * Assigned only when the XML check returns a download URL, so it keeps the previous value
     * after a "0" or "2" result.
     */
    private static String newVersion = "";
    /**
     * Limits the toast and Play Store page to the first DOWNLOADING callback of a download; reset
     * on DOWNLOADED, FAILED, CANCELED or UNKNOWN.
     */
    private static boolean mShowDownloadingMsg = false;
    private static boolean AppInitLaunch = true;
    /**
     * Filled by the Play Core success handlers and consumed by startUpdateApp, which therefore
     * depends on one of them having run first.
     */
    private static AppUpdateInfo mAppUpdateInfo;
    private static int mAppUpdateType;
    public static ActivityResultLauncher<IntentSenderRequest> mActivityResultLauncher;

    public static void setAppInitLaunch() {
        QBW_SoftwareUpdateManager.AppInitLaunch = true;
    }

    public static String getNewVersion() {
        return QBW_SoftwareUpdateManager.newVersion;
    }

    public static final String TAG = "QBW_SoftwareUpdateManager";
    public static final String DEBUG_TAG = "[QBW][SOFWARE UPDATE MANAGER]--- ";

    /**
     * @return the download URL when a new version exists,
     * "0": no new version,
     * "2": network unavailable or the check failed
     */
    public static String checkSoftwareUpdateStatus(Context context, String applicationName) {
        // Without a network connection the method returns "2" at once, with no request attempted.
        if (!QCL_NetworkCheck.isNetworkAvailable(context)) {
            DebugLog.log("Network is not available");
            return "2";
        }

        QCL_AndroidDevice.isGooglePlayServicesAvailable(context);

        return checkSoftwareUpdateViaXml(context, applicationName);
    }

    private static String checkSoftwareUpdateViaXml(Context context, String applicationName) {
        DebugLog.log(QBW_SoftwareUpdateManager.DEBUG_TAG + "checking software update via vendor XML");
        // Test settings are an array whose first entry "1" turns on a custom release site and
        // whose second entry gives its URL; when that URL is empty a built-in test address is used
        // instead.
        TestSpecificVersion testSpecificVersion = new TestSpecificVersion(context);
        String[] useTestWeb = testSpecificVersion.getTestWeb();
        if (useTestWeb != null) {
            DebugLog.log("checkSoftwareVersion() called, IS_SW_UPDATE_USE_TEST_WEB:" + useTestWeb[0] + ", " + useTestWeb[1]);
            if ("1".equals(useTestWeb[0])) {
                setCustomSoftwareReleaseSite(useTestWeb[1].isEmpty() ? "http://203.0.113.10/SoftwareReleaseSSS.xml" : useTestWeb[1]);
            }
        } else {
            DebugLog.log("checkSoftwareVersion() called, IS_SW_UPDATE_USE_TEST_WEB is null");
        }
        try {
            // Picks the custom site if one was set, otherwise the regional default.
            String destUrl = getDestUrl(context);

            String result;
            DebugLog.log(QBW_SoftwareUpdateManager.DEBUG_TAG + destUrl);
            result = getRequest(destUrl, context.getApplicationContext());

            DebugLog.log(QBW_SoftwareUpdateManager.DEBUG_TAG + result);
            // An empty body (request failed or nothing returned) skips all parsing and falls
            // through to "2".
            if (!TextUtils.isEmpty(result)) {
                SoftwareUpdateInfo softwareUpdateInfo = null;
                // A Jackson mapping failure only leaves softwareUpdateInfo null, which
                // isValidAndroidVersion treats as valid, so the SAX version check still runs.
                try {
                    ObjectMapper mapper = getXmlObjectMapper();
                    softwareUpdateInfo = mapper.readValue(result, SoftwareUpdateInfo.class);
                } catch (Exception e) {
                    DebugLog.log(e);
                }

                // Runs before the version comparison so that a device outside the SDK range
                // reports "0" (no update) even if the XML lists a newer build.
                mIsValidAndroidVersion = isValidAndroidVersion(context, softwareUpdateInfo);
                if (!mIsValidAndroidVersion) {
                    return "0";
                }

                // The same response text is parsed a second time, by SAX; getBytes uses the
                // default charset, which is UTF-8 on Android.
                ByteArrayInputStream stream = new ByteArrayInputStream(result.getBytes());

                SAXParser parser = null;
                SAXParserFactory spfactory = SAXParserFactory.newInstance();
                parser = spfactory.newSAXParser();
                XMLReader xmlParser = parser.getXMLReader();
                if (xmlParser != null) {
                    // Do not resolve external entities from the downloaded XML
                    try {
                        xmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                        xmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    } catch (Exception e) {
                        // If the parser does not support a feature, the failure is only logged and
                        // parsing continues.
                        DebugLog.log(e);
                    }

                    PackageManager pManager = context.getPackageManager();
                    PackageInfo pInfo = null;
                    try {
                        pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        DebugLog.log(e);
                        // The app's own package info is required for the name and version passed
                        // to the parser, so without it the check reports "2".
                        return "2";
                    }

                    QBW_XmlSoftwareReleaseParser xmlReleaseParser = new QBW_XmlSoftwareReleaseParser();
                    // A null or empty applicationName, as passed by fallbackToXmlUpdateCheck,
                    // makes the parser look up the entry matching the package name.
                    xmlReleaseParser.setmApplicationName(TextUtils.isEmpty(applicationName) ? pInfo.packageName : applicationName);
                    xmlReleaseParser.setmPlatformName("Android");
                    // A versionName without a dot gets the versionCode appended; for example
                    // versionName "3" with versionCode 12 gives "3.12", while "2.1.0" is used
                    // unchanged.
                    xmlReleaseParser.setOriVersion(pInfo.versionName.contains(".") ? pInfo.versionName : pInfo.versionName + "." + pInfo.versionCode);

                    xmlParser.setContentHandler(xmlReleaseParser);

                    InputSource inputSource = new InputSource();
                    inputSource.setByteStream(stream);

                    // The handler collects its result while parsing; the static getXMLData call
                    // below reads it, so it must come after parse returns.
                    xmlParser.parse(inputSource);

                    QBW_XmlSoftwareReleaseResult xmlResult = QBW_XmlSoftwareReleaseParser.getXMLData();
                    if (xmlResult != null) {
                        // An update is reported only when the parser flags a new version and the
                        // first download URL is non-empty; only that first URL is returned, and
                        // newVersion is recorded beside it.
                        if (xmlResult.isHasNewVersion() && xmlResult.getDownloadUrlList() != null && !xmlResult.getDownloadUrlList().isEmpty() && !xmlResult.getDownloadUrlList().get(0).isEmpty()) {
                            newVersion = xmlResult.getNewVersion();
                            return xmlResult.getDownloadUrlList().get(0);
                        } else {
                            return "0";
                        }
                    }
                }
            }

        } catch (Exception e) {
            DebugLog.log(QBW_SoftwareUpdateManager.DEBUG_TAG + e);
        }

        // Reached on a null parser result, a null XMLReader, an empty response or any exception,
        // so callers see "2" for every failure path.
        return "2";
    }

    /**
     * A non-empty custom site set through setCustomSoftwareReleaseSite takes priority; otherwise
     * the region check picks one of two fixed release XML URLs.
     */
    private static String getDestUrl(Context context) {
        if (mCustomSoftwareReleaseSite != null && !mCustomSoftwareReleaseSite.isEmpty()) {
            return QBW_SoftwareUpdateManager.mCustomSoftwareReleaseSite;
        }
        return QCL_RegionUtil.isInChina(context)
                ? "https://update-cn.vendor.example/SoftwareReleaseS.xml"
                : "https://update.vendor.example/SoftwareReleaseS.xml";
    }

    /**
     * Performs a GET and returns the whole body with each line ending in "\n"; if opening or
     * connecting throws, sb is still null and "" is returned.
     */
    private static String getRequest(String baseUrl, Context context) {
        StringBuilder sb = null;
        try {
            BufferedReader reader ;
            // The connection class is chosen by whether the URL contains "https" anywhere, not
            // only as its scheme.
            if (baseUrl.contains("https")) {
                URL url = new URL(baseUrl);
                HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
                conn.setUseCaches(false);
                conn.setDoOutput(false);
                conn.setDoInput(true);
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(TIMEOUT);
                conn.setReadTimeout(TIMEOUT);
                conn.connect();
                reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            } else {
                URL url = new URL(baseUrl);
                HttpURLConnection conn1 = (HttpURLConnection) url.openConnection();
                conn1.setUseCaches(false);
                conn1.setDoOutput(false);
                conn1.setDoInput(true);
                conn1.setRequestMethod("GET");
                conn1.setConnectTimeout(TIMEOUT);
                conn1.setReadTimeout(TIMEOUT);
                conn1.connect();
                DebugLog.log("Connection_response_code" + conn1.getResponseCode());
                reader = new BufferedReader(new InputStreamReader(conn1.getInputStream()));
            }

            sb = new StringBuilder();
            String tmpLine;
            while ((tmpLine = reader.readLine()) != null) {
                sb.append(tmpLine + "\n");
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("getRequest failed : " + e);
        }
        return sb != null ? sb.toString() : "";
    }

    /**
     * Shows at most one dialog per call: the new-feature dialog if the installed version is newer
     * than the stored one, else the new-version dialog if auto update is on, the stored status
     * holds a URL ("http") and the SDK range passed. Returns true whenever a dialog was shown.
     */
    public static boolean checkSoftwareUpdateOrNewFeatureIsShowing(Activity activity) {
        DebugLog.log("updateStatus:" + softwareUpdateStatus);
        if (isShowSoftwareUpdateNewFeatureDialog(activity)) {
            return true;
        }

        QCL_AndroidDevice.isGooglePlayServicesAvailable(activity);
        // The "http" test separates a download URL from the "0" and "2" codes; while no background
        // check has finished the status is "" and this branch is skipped.
        if (QCL_SoftwareUpdateHelper.isAutoSoftwareUpdateEnabled(activity) && softwareUpdateStatus != null && softwareUpdateStatus.contains("http") && mIsValidAndroidVersion) {
            QBU_DialogManagerV2.showNewVersionReleaseDialog(activity, softwareUpdateStatus, getNewVersion(), true);
            return true;
        }

        return false;
    }

    /**
     * Compares the installed versionName with the version stored by QCL_SoftwareUpdateHelper and
     * shows the feature dialog when the installed one is greater. If the package lookup fails,
     * pInfo stays null, reading versionName throws, and the outer catch makes the result false.
     */
    private static boolean isShowSoftwareUpdateNewFeatureDialog(Activity activity) {


        PackageManager pManager = activity.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(activity.getPackageName(), 0);
        } catch (Exception e) {
            DebugLog.log(e);
        }

        try {
            DebugLog.log("[SoftUpdate] - mIsValidAndroidVersion:" + mIsValidAndroidVersion);
            String pfCurSoftwareVersion = QCL_SoftwareUpdateHelper.getSoftwareVersion(activity);
            String installedSoftwareVersion = pInfo.versionName;

            // On first run nothing is stored yet, so the installed version is saved and used,
            // which makes the comparison equal and shows no dialog.
            if (pfCurSoftwareVersion.isEmpty()) {
                QCL_SoftwareUpdateHelper.setSoftwareVersion(activity, installedSoftwareVersion);
                pfCurSoftwareVersion = installedSoftwareVersion;
            }

            if (!TextUtils.isEmpty(installedSoftwareVersion) && !TextUtils.isEmpty(pfCurSoftwareVersion)) {
                // Uses String.compareTo on the raw version names; for example installed "2.0.2"
                // against stored "2.0.1" gives a positive result and the dialog is shown.
                int result = installedSoftwareVersion.compareTo(pfCurSoftwareVersion);
                if (result > 0) {
                    QBU_DialogManagerV2.showSoftwareFeatureDialog(activity, installedSoftwareVersion);
                    return true;
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return false;
    }


    /**
     * Returns false only when the first application entry named like the package, with
     * SystemRequirements present, gives a parseable minimum SDK and the device SDK lies outside
     * [min, max]. A null info, no matching entry, an unparseable minimum or any exception all give
     * true.
     */
    private static boolean isValidAndroidVersion(Context context, SoftwareUpdateInfo softwareUpdateInfo) {
        boolean result = true;
        if (softwareUpdateInfo == null) {
            DebugLog.log("[SoftUpdate] - softwareUpdateInfo is null");
            return result;
        }

        try {
            // A missing Utility or application list throws here and is caught below, leaving the
            // result true.
            List<SoftwareUpdateInfo.Utility.Application> applications = softwareUpdateInfo.getUtility().getApplication();

            for (SoftwareUpdateInfo.Utility.Application application : applications) {
                // Matches against the package name, not against the applicationName passed to the
                // XML check.
                if (application.getApplicationName().equals(context.getPackageName())) {
                    // An entry without SystemRequirements is skipped and the loop keeps looking at
                    // later entries with the same name.
                    if (application.getPlatform().getSoftware().getSystemRequirements() != null) {
                        DebugLog.log("[SoftUpdate] - DeviceSDK:" + Build.VERSION.SDK_INT);
                        DebugLog.log("[SoftUpdate] - androidSDK:" + application.getPlatform().getSoftware().getSystemRequirements().getAndroidSDK());
                        DebugLog.log("[SoftUpdate] - maxAndroidSDK:" + application.getPlatform().getSoftware().getSystemRequirements().getMaxAndroidSDK());
                        int minAndroidVersion;
                        try {
                            // The minimum is required: if it is missing or not a number the method
                            // returns true at once.
                            minAndroidVersion = Integer.parseInt(application.getPlatform().getSoftware().getSystemRequirements().getAndroidSDK());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return true;
                        }

                        // A missing or non-numeric maximum leaves Integer.MAX_VALUE, so only the
                        // lower bound applies.
                        int maxAndroidVersion = Integer.MAX_VALUE;
                        try {
                            maxAndroidVersion = Integer.parseInt(application.getPlatform().getSoftware().getSystemRequirements().getMaxAndroidSDK());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Both bounds are inclusive; with androidSDK "26" and maxAndroidSDK "34",
                        // a device on SDK 33 or 34 passes and one on SDK 35 fails.
                        if (Build.VERSION.SDK_INT >= minAndroidVersion && Build.VERSION.SDK_INT <= maxAndroidVersion) {
                            result = true;
                        } else {
                            result = false;
                        }
                        DebugLog.log("[SoftUpdate] - result:" + result);
                        return result;
                    } else {
                        DebugLog.log("[SoftUpdate] - androidSDK is null");
                    }
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Jackson target for the release XML, bound through fields only since getter and setter
     * detection are off. It nests Utility, a list of Application entries, then Platform, Software
     * and SystemRequirements, which holds the SDK bounds as strings for isValidAndroidVersion to
     * parse.
     */
    @JsonAutoDetect(
            fieldVisibility = JsonAutoDetect.Visibility.ANY,
            getterVisibility = JsonAutoDetect.Visibility.NONE,
            setterVisibility = JsonAutoDetect.Visibility.NONE
    )

    public static class SoftwareUpdateInfo {
        //this is Root
        private Utility utility;

        public Utility getUtility() {
            return utility;
        }

        public void setUtility(Utility utility) {
            this.utility = utility;
        }

        public static class Utility {
            /**
             * Without wrapping, repeated application elements sit directly under the utility
             * element, with no extra enclosing list element.
             */
            @JacksonXmlElementWrapper(useWrapping = false)
            private List<Application> application;

            public List<Application> getApplication() {
                return application;
            }

            public void setApplication(List<Application> application) {
                this.application = application;
            }

            public static class Application {
                private String applicationName;
                private Platform platform;

                public String getApplicationName() {
                    return applicationName;
                }

                public void setApplicationName(String applicationName) {
                    this.applicationName = applicationName;
                }

                public Platform getPlatform() {
                    return platform;
                }

                public void setPlatform(Platform platform) {
                    this.platform = platform;
                }

                public static class Platform {
                    private String platformName;
                    private Software software;

                    public String getPlatformName() {
                        return platformName;
                    }

                    public void setPlatformName(String platformName) {
                        this.platformName = platformName;
                    }

                    public Software getSoftware() {
                        return software;
                    }

                    public void setSoftware(Software software) {
                        this.software = software;
                    }

                    public static class Software {
                        private SystemRequirements systemRequirements;

                        public SystemRequirements getSystemRequirements() {
                            return systemRequirements;
                        }

                        public void setSystemRequirements(SystemRequirements systemRequirements) {
                            this.systemRequirements = systemRequirements;
                        }

                        /**
                         * Both bounds stay strings here; isValidAndroidVersion parses them and
                         * treats bad values as described there.
                         */
                        public static class SystemRequirements {
                            private String androidSDK;
                            private String maxAndroidSDK;

                            public String getAndroidSDK() {
                                return androidSDK;
                            }

                            public void setAndroidSDK(String androidSDK) {
                                this.androidSDK = androidSDK;
                            }

                            public String getMaxAndroidSDK() {
                                return maxAndroidSDK;
                            }

                            public void setMaxAndroidSDK(String maxAndroidSDK) {
                                this.maxAndroidSDK = maxAndroidSDK;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A fresh XmlMapper is built for each check.
     */
    private static ObjectMapper getXmlObjectMapper() {
        ObjectMapper objectMapper = new XmlMapper();

        // Elements the model does not declare are ignored rather than failing the whole mapping.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Lets element names that differ from the field names only in letter case still bind.
        objectMapper.configure(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES, true);

        return objectMapper;
    }

    // Custom XML URL (for testing)
    private static String mCustomSoftwareReleaseSite = "";


    /**
     * Queries Play Core for update info and completes the future with a code: "4" downloaded, "3"
     * in progress, "1" update available and allowed, "0" up to date, "5" for failure,
     * cancellation, a disallowed type, an unmatched state or a failed query. The future is always
     * completed, either by the success or the failure listener.
     */
    private static CompletableFuture<String> checkAppUpdateWithGoogleService(Context context) {

        CompletableFuture<String> future = new CompletableFuture<>();

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        // Returns an intent object that you use to check for an update.
        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
            // Cached so startUpdateApp can launch the flow later without a new query.
            mAppUpdateInfo=appUpdateInfo;


            int availableVersionCode = appUpdateInfo.availableVersionCode();

            DebugLog.log("updateAvailability= " + appUpdateInfo.updateAvailability() +
                    ",  availableVersionCode= " + availableVersionCode +
                    ",  installStatus= " + appUpdateInfo.installStatus() +
                    ", cur app ver code= " + getInstallAppInfo(context, context.getPackageName()).versionCode +
                    ", cur app ver name= " + getInstallAppInfo(context, context.getPackageName()).versionName);

            // Install status is checked before availability, so a downloaded or downloading update
            // wins over what updateAvailability reports; other statuses fall through to the next
            // switch.
            switch (appUpdateInfo.installStatus()) {
                case InstallStatus.DOWNLOADED -> {
                    DebugLog.log("Update app downloaded");
                    future.complete("4");
                    return;
                }
                case InstallStatus.INSTALLING, InstallStatus.DOWNLOADING, InstallStatus.PENDING -> {
                    DebugLog.log("Update in progress, installStatus= " + appUpdateInfo.installStatus());
                    future.complete("3");
                    return;
                }
                case InstallStatus.CANCELED, InstallStatus.FAILED -> {
                    DebugLog.log("Update failed or canceled, installStatus= " + appUpdateInfo.installStatus());
                    future.complete("5");
                    return;
                }
            }

            // An update counts as available only if Play allows either an immediate or a flexible
            // flow for it.
            switch (appUpdateInfo.updateAvailability()) {
                case UpdateAvailability.UPDATE_AVAILABLE -> {
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) || appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                        DebugLog.log("Update available, ver= " + availableVersionCode);
                        future.complete("1");
                        return;
                    } else {
                        DebugLog.log("Update available but type not allowed, ver= " + availableVersionCode);
                        future.complete("5");
                        return;
                    }
                }
                case UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                    DebugLog.log("Already up to date");
                    future.complete("0");
                    return;
                }
                case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                    DebugLog.log("Update in progress (developer triggered)");
                    future.complete("3");
                    return;
                }
            }

            // Reached only by an availability value not matched above, such as an unknown state.
            DebugLog.log("Update check failed, updateAvailability= " + appUpdateInfo.updateAvailability());
            future.complete("5");
        }).addOnFailureListener(e -> {
            DebugLog.log("checkAppUpdateWhenResume failed:" + e.getMessage());
            future.complete("5");
        });

        return future;
    }

    /**
     * Sets the URL that getDestUrl prefers; an empty string restores the regional default.
     */
    private static void setCustomSoftwareReleaseSite(String site) {
        mCustomSoftwareReleaseSite = site;
    }

    /**
     * Returns null when the package cannot be found, so callers that read fields from the result
     * must handle that.
     */
    private static PackageInfo getInstallAppInfo(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * Asks Play Core to install an update that has already been downloaded through the in-app
     * flow.
     */
    public static void startInstallDownloadedApp(Context context) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        appUpdateManager.completeUpdate();
    }
    /**
     * Registers an install-state listener and then, if the context is an Activity, starts the Play
     * update flow with the cached mAppUpdateInfo and mAppUpdateType. A context that is not an
     * Activity only gets the listener registered and no flow is started.
     */
    public static void startUpdateApp(Context context) {

        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(context);
        // The listener removes itself on INSTALLED, UNKNOWN, FAILED or CANCELED, and stays
        // registered through PENDING, DOWNLOADING, DOWNLOADED and INSTALLING.
        appUpdateManager.registerListener(new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                switch (state.installStatus()) {
                    case InstallStatus.PENDING -> {
                        DebugLog.log("PENDING");
                    }
                    case InstallStatus.DOWNLOADING -> {
                        DebugLog.log("DOWNLOADING");
                        // DOWNLOADING fires repeatedly while bytes arrive; the flag makes the
                        // toast and Play Store page appear once per download.
                        if (!QBW_SoftwareUpdateManager.mShowDownloadingMsg) {
                            QBW_SoftwareUpdateManager.mShowDownloadingMsg = true;
                            Toast.makeText(context, context.getString(R.string.downloading), Toast.LENGTH_SHORT).show();
                            openGooglePlayAppPage(context);
                        }
                    }
                    case InstallStatus.DOWNLOADED -> {
                        DebugLog.log("DOWNLOADED");
                        QBW_SoftwareUpdateManager.mShowDownloadingMsg = false;
                    }
                    case InstallStatus.INSTALLING -> {
                        DebugLog.log("INSTALLING");
                    }
                    case InstallStatus.INSTALLED -> {
                        DebugLog.log("INSTALLED");
                        appUpdateManager.unregisterListener(this);
                    }
                    case InstallStatus.UNKNOWN, InstallStatus.FAILED, InstallStatus.CANCELED -> {
                        DebugLog.log("installStatus= " + state.installStatus());
                        QBW_SoftwareUpdateManager.mShowDownloadingMsg = false;
                        appUpdateManager.unregisterListener(this);
                    }
                }
            }
        });

        // The request code passed is 0, and IntentSender errors are only logged.
        if (context instanceof Activity) {
            try {
                appUpdateManager.startUpdateFlowForResult(mAppUpdateInfo, (Activity) context,
                        AppUpdateOptions.newBuilder(mAppUpdateType).build(), 0);
            } catch (IntentSender.SendIntentException e) {
                DebugLog.log(e);
            }
        }
    }

    /**
     * Opens the app's Play Store page through a market URI built from the package name, started
     * from the given context.
     */
    private static void openGooglePlayAppPage(Context context) {
        Uri uri = Uri.parse(String.format("market://details?id=%s", context.getPackageName()));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }
    /**
     * Returns silently when offline; otherwise it queries Play Services availability and then runs
     * the XML check on a background thread, which stores its result through
     * setSoftwareUpdateStatus.
     */
    public static void checkGooglePlayAppUpdateWhenResume(Context context, ActivityResultLauncher<IntentSenderRequest> activityResultLauncher) {
        if (!QCL_NetworkCheck.isNetworkAvailable(context)) {
            DebugLog.log("Network is not available");
            return;
        }

        QCL_AndroidDevice.isGooglePlayServicesAvailable(context);
        DebugLog.log("google play service not available");

        fallbackToXmlUpdateCheck(context);
    }

    /**
     * Acts on Play Core update info: finishes a downloaded update, leaves one in progress alone,
     * starts a new update off the calling thread, resumes a developer-triggered update through the
     * launcher, and falls back to the XML check on failure, cancellation, a disallowed type or an
     * unmatched state. Up to date needs no action.
     */
    private static void handleAppUpdateInfo(
            AppUpdateManager appUpdateManager,
            Context context,
            ActivityResultLauncher activityResultLauncher,
            AppUpdateInfo appUpdateInfo) {

        mAppUpdateInfo = appUpdateInfo;

        DebugLog.log("updateAvailability= " + appUpdateInfo.updateAvailability() +
                ", mAppUpdateType = " + mAppUpdateType +
                ", installStatus= " + appUpdateInfo.installStatus());

        // Install status is handled first, as in checkAppUpdateWithGoogleService, so a downloaded
        // update is installed even when updateAvailability would also report it.
        switch (appUpdateInfo.installStatus()) {
            case InstallStatus.DOWNLOADED -> {
                DebugLog.log("Update app downloaded, completing update");
                appUpdateManager.completeUpdate();
                return;
            }
            case InstallStatus.INSTALLING, InstallStatus.DOWNLOADING, InstallStatus.PENDING -> {
                DebugLog.log("Update in progress, installStatus= " + appUpdateInfo.installStatus());
                return;
            }
            case InstallStatus.CANCELED, InstallStatus.FAILED -> {
                DebugLog.log("Update failed or canceled, installStatus= " + appUpdateInfo.installStatus() + ", fallback to XML");
                fallbackToXmlUpdateCheck(context);
                return;
            }
        }

        switch (appUpdateInfo.updateAvailability()) {
            case UpdateAvailability.UPDATE_AVAILABLE -> {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) ||
                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                    DebugLog.log("Update available, starting update");
                    // startUpdateApp runs on the common ForkJoinPool, so this method returns
                    // before the update flow has started.
                    CompletableFuture.runAsync(() -> startUpdateApp(context));
                } else {
                    DebugLog.log("Update available but type not allowed, fallback to XML");
                    fallbackToXmlUpdateCheck(context);
                }
                return;
            }
            case UpdateAvailability.UPDATE_NOT_AVAILABLE -> {
                DebugLog.log("Already up to date");
                return;
            }
            case UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> {
                DebugLog.log("Update in progress (developer triggered), resuming");
                // With a null launcher a developer-triggered update is not resumed and there is no
                // fallback either.
                if (activityResultLauncher != null) {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, activityResultLauncher,
                            AppUpdateOptions.newBuilder(mAppUpdateType).build());
                }
                return;
            }
        }

        // Reached only for availability values not matched above.
        DebugLog.log("[QBW][SOFWARE UPDATE MANAGER]--- Google in-app update no actionable result, fallback to XML");
        fallbackToXmlUpdateCheck(context);
    }

    /**
     * Logs the query error and falls back to the XML check so the user can still get an update
     * result.
     */
    private static void handleAppUpdateFailure(Context context, Exception e) {
        DebugLog.log("[QBW][SOFWARE UPDATE MANAGER]--- checkGooglePlayAppUpdateWhenResume failed: " + e.getMessage() + ", fallback to XML");
        fallbackToXmlUpdateCheck(context);
    }

    /**
     * Runs the XML check with a null application name on a new thread and stores its code or URL
     * for checkSoftwareUpdateOrNewFeatureIsShowing; the caller is not told when it finishes.
     */
    private static void fallbackToXmlUpdateCheck(Context context) {
        new Thread(() -> {
            String resultedForSWUpdate = checkSoftwareUpdateViaXml(context, null);
            DebugLog.log("[checkAppUpdate] fallback resultedForSWUpdate= " + resultedForSWUpdate);
            setSoftwareUpdateStatus(resultedForSWUpdate);
        }).start();
    }

    /**
     * Despite returning nothing, it deletes any previously downloaded update file named in the
     * helper's preferences and then runs the full status check, network test included, on a new
     * thread that stores the result. Exceptions while starting either step are only logged.
     */
    public static void getSoftwareUpdateStatus(Context context, String applicationName) {
        try {
            String downloadedSoftwareName = QCL_SoftwareUpdateHelper.getSoftwareName(context);
            if (!TextUtils.isEmpty(downloadedSoftwareName)) {
                // The deletion runs as a separate task and is not awaited before the new check
                // starts.
                new QCL_SoftwareUpdateHelper.deleteFileTask(context).execute(downloadedSoftwareName);
            }

            new Thread(() -> {
                String resultForSWUpdate = checkSoftwareUpdateStatus(context, applicationName);
                setSoftwareUpdateStatus(resultForSWUpdate);
            }).start();
        } catch (Exception e) {
            DebugLog.log(e);
        }
    }

    /**
     * Written from background threads and read on the UI side, with no synchronization between
     * them.
     */
    public static void setSoftwareUpdateStatus(String updateStatus) {
        softwareUpdateStatus = updateStatus;
    }
}
