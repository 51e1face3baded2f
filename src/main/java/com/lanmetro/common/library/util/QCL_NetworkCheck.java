/*
 * Tracks whether the device has a connected network and what type it is, keeping the answer in
 * static fields that all callers share. Only isNetworkAvailable(Context) asks ConnectivityManager.
 * It also stores the application context, so checkNetwork and getConnectiveType can refresh later
 * without being given one. Until a caller passes a non-null context, those two return the cached
 * values, which start as connected and CONNECTIVE_TYPE_NONE. getIPAddress does not use this state
 * and walks the network interfaces directly.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanmetro.debugtools.DebugLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Connectivity state through ConnectivityManager. The calls without a context use the application
 * context of the last call that had one, and until then the last known state, which starts as
 * connected.
 */
public class QCL_NetworkCheck {
    /**
     * getConnectiveType returns this when no network is connected.
     */
    public static final int CONNECTIVE_TYPE_NONE = -1;

    /**
     * Lets the calls without a context refresh the state; it stays null until isNetworkAvailable
     * gets a non-null context.
     */
    private static Context mAppContext = null;
    private static boolean mNetworkAvailable = true;
    private static int mConnectiveType = CONNECTIVE_TYPE_NONE;

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return mNetworkAvailable;
        }
        // The application context is stored rather than the one passed in, so an Activity is not
        // held in a static field; the passed context is used only when getApplicationContext
        // returns null.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        NetworkInfo info = null;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                info = cm.getActiveNetworkInfo();
            }
        } catch (SecurityException e) {
            // Without ACCESS_NETWORK_STATE the state cannot be read; the last one is kept.
            DebugLog.log(e);
            return mNetworkAvailable;
        }
        // No active network, or one that is not yet connected, counts as unavailable; info is
        // non-null whenever mNetworkAvailable is true, so getType below never runs on null.
        mNetworkAvailable = (info != null && info.isConnected());
        mConnectiveType = mNetworkAvailable ? info.getType() : CONNECTIVE_TYPE_NONE;
        return mNetworkAvailable;
    }

    public static boolean networkIsAvailable(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean checkNetwork() {
        return isNetworkAvailable(mAppContext);
    }

    /**
     * ConnectivityManager.TYPE_WIFI, TYPE_ETHERNET, TYPE_MOBILE and so on, or CONNECTIVE_TYPE_NONE
     * when not connected.
     */
    public static int getConnectiveType() {
        // Refreshes the cached type first; when no context has been stored yet, this just returns
        // the last value.
        isNetworkAvailable(mAppContext);
        return mConnectiveType;
    }

    /**
     * The first address of this device that is not a loopback address, IPv4 or IPv6 as asked, or
     * "" when there is none. An IPv6 zone such as "%wlan0" is dropped.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // Interfaces that are down and loopback addresses are skipped, and the first match in
            // enumeration order wins; any exception is logged and ends in "".
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address.isLoopbackAddress()) {
                        continue;
                    }
                    boolean isIPv4 = address instanceof Inet4Address;
                    if (useIPv4 && isIPv4) {
                        return address.getHostAddress();
                    }
                    if (!useIPv4 && !isIPv4) {
                        String host = address.getHostAddress();
                        int zone = host.indexOf('%');
                        // Example: "fe80::1%wlan0" becomes "FE80::1", and an address without a
                        // zone is only upper-cased.
                        return zone < 0 ? host.toUpperCase() : host.substring(0, zone).toUpperCase();
                    }
                }
            }
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return "";
    }
}
