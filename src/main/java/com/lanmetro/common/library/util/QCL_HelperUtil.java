/*
 * Gathers separate static helpers used around login and setup. None of them keeps state, so each
 * can be called on its own. Two of them build QCL_Server objects, one from a TV box's own NAS info
 * and one from a LAN search reply. getRedirectAddress reads the https target out of a 3xx reply so
 * that the caller can connect again there. The rest cover toasts, locale strings, a UTC time stamp
 * and opening apps in the store.
 */
package com.lanmetro.common.library.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerInfo;
import com.lanmetro.common.library.boxremoteserver.QCL_BoxServerUtil;
import com.lanmetro.common.library.datastruct.QCL_RedirectInfo;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.login.QCL_NASRelatedInfo;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.qdk.qtsudp.QtsUdpRemoteNAS;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class QCL_HelperUtil {

    /**
     * May be called from any thread; the toast is shown on the main thread.
     */
    public static void toastMessage(final Context context, final String message, final int duration) {
        if (context == null) {
            return;
        }
        // On the main thread the toast is shown at once. On any other thread it is posted to the
        // main looper, since a toast needs a thread with a Looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, duration).show();
                }
            });
        }
    }

    /**
     * The language of the device as used in web addresses: "en", or with the country "zh-tw".
     */
    public static String getLanguageString() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        // For example, a zh_TW locale gives "zh-tw", and English with no country gives "en".
        String country = locale.getCountry().toLowerCase(Locale.ROOT);
        if (TextUtils.isEmpty(country)) {
            return language;
        }
        return language + "-" + country;
    }

    /**
     * With underscore, the form the cloud-account sign-in page takes: "en", or "zh_TW"; otherwise
     * as getLanguageString().
     */
    public static String getLanguageString(boolean underscore) {
        if (!underscore) {
            return getLanguageString();
        }
        Locale locale = Locale.getDefault();
        if (TextUtils.isEmpty(locale.getCountry())) {
            return locale.getLanguage();
        }
        // Unlike the dash form, this keeps the case the locale reports.
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    /**
     * Now in UTC as "yyyy-MM-dd HH:mm:ss", so stored times sort as text.
     */
    public static String getUTCDateTimeNow() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Each call builds its own SimpleDateFormat because that class is not safe to share
        // between threads. Locale.US keeps the digits ASCII.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /**
     * The package name the cloud relay knows this app by.
     */
    public static String getVlinkAppPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        try {
            // Only whether the package exists matters, so the flags are 0. NameNotFoundException
            // is read as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the store page of the app, in the store app when there is one, else in a browser.
     */
    public static void downloadApplication(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DebugLog.log(e);
            // This is reached only when no app handles market: links. If no browser handles the
            // web address either, nothing opens and the error is only logged.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(webIntent);
            } catch (ActivityNotFoundException e2) {
                DebugLog.log(e2);
            }
        }
    }

    /**
     * The system info must be asked for again when the cuid, firmware version or model name is
     * still unknown.
     */
    public static boolean needCallSysinfoReq(QCL_NASRelatedInfo info) {
        if (info == null) {
            return true;
        }
        // Any one of the three values being empty is enough to ask again.
        return TextUtils.isEmpty(info.getCuid()) || TextUtils.isEmpty(info.getFwVersion())
                || TextUtils.isEmpty(info.getModelname());
    }

    /**
     * For a request already sent to the http address requestUrl: when the NAS answered with a
     * redirect to https, returns the host and port it points to (443 when the address names
     * none). Any other answer gives null. HttpURLConnection does not follow a redirect from http
     * to https by itself, so the 3xx reply is what arrives here.
     */
    public static QCL_RedirectInfo getRedirectAddress(HttpURLConnection connection, String requestUrl) {
        try {
            int responseCode = connection.getResponseCode();
            // Only 3xx codes count as a redirect, so an answer such as 200 or 404 gives null.
            if (responseCode < 300 || responseCode > 399) {
                return null;
            }
            String location = connection.getHeaderField("Location");
            if (TextUtils.isEmpty(location)) {
                return null;
            }
            // Resolving against requestUrl turns a relative Location into a full address. A
            // relative Location sent in reply to an http request stays http and so gives null.
            URL redirectUrl = new URL(new URL(requestUrl), location);
            if (!"https".equalsIgnoreCase(redirectUrl.getProtocol())) {
                return null;
            }
            int port = redirectUrl.getPort() > 0 ? redirectUrl.getPort() : redirectUrl.getDefaultPort();
            DebugLog.log("redirect to " + redirectUrl.getHost() + ":" + port);
            return new QCL_RedirectInfo(redirectUrl.getHost(), Integer.toString(port));
        } catch (Exception e) {
            // The catch also covers a failed getResponseCode and a Location that is not a valid
            // URL; both give null.
            DebugLog.log(e);
            return null;
        }
    }

    /**
     * The TV box's own NAS as a saved server: local address, its ports, account, marked as the box's server.
     */
    public static QCL_Server convertTASInfoToServer(QCL_BoxServerInfo info, boolean useSSL) {
        if (info == null) return null;
        QCL_Server server = new QCL_Server.Builder().setName(QCL_BoxServerUtil.TAS_DEFAULT_MODULENAME)
                .setHost(QCL_BoxServerUtil.QTS_HOSTIP).setSystemPort("" + info.getPort())
                .setSystemSSLPort("" + info.getSslPort()).setUseSSL(useSSL ? "1" : "0").build();
        // The port to log in on follows useSSL, taking either the SSL port or the plain port from
        // info.
        server.setPort(useSSL ? info.getSslPort() : info.getPort());
        server.setUsername(info.getUsername());
        server.setPassword(info.getPassword());
        server.setTVRemoteServer(true);
        return server;
    }

    /**
     * A NAS found by the LAN search as a server to add: its name, address, system ports (the plain
     * one as the port to log in on), models and firmware. The QGenie flag is left to the caller.
     */
    public static QCL_Server convertServerInfo(QtsUdpRemoteNAS remoteNas) {
        QCL_Server server = new QCL_Server.Builder()
                .setName(remoteNas.getName())
                .setHost(remoteNas.getHost())
                .setSystemPort(Integer.toString(remoteNas.getSystemPort()))
                .build();
        server.setSystemSSLPort(Integer.toString(remoteNas.getSystemSSLPort()));
        server.setModelName(remoteNas.getModelName());
        server.setDisplayModelName(remoteNas.getDisplayModelName());
        server.setFWversoin(remoteNas.getFirmwareVersion());
        return server;
    }

    /**
     * True for a non-empty string of the digits 0-9 only.
     */
    public static boolean isNumeric(String text) {
        // Only digits pass: no sign, space or decimal point is allowed. Any length is accepted, so
        // a true result does not mean the value fits in an int.
        if (text == null || text.isEmpty()) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            // Comparing with '0' and '9' rejects digits of other scripts, which Character.isDigit
            // would accept.
            if (text.charAt(i) < '0' || text.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }
}
