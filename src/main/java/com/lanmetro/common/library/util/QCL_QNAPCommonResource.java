/*
 * Static helpers for NAS server entries: the cloud domain for the chosen region, device names,
 * default ports and HTTPS setup for a connection. cleanSever and checkIsSameNAS cover a saved
 * entry that now points at a different address. cleanSever strips what was learned from the old
 * device, and checkIsSameNAS compares the entry's known addresses with the access list the device
 * reports. updateMyqnapcloudDefString must run after the region changes, because
 * getDeviceNameFromMyqnapcloudDDNS reads the domain it sets.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.common.library.datastruct.QCL_DomainIPList;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class QCL_QNAPCommonResource {
    // Default NAS system ports without and with SSL.
    public static final String SYSTEM_PORT_SSL_OFF = "8080";
    public static final String SYSTEM_PORT_SSL_ON = "443";
    public static final int SYSTEM_PORT_SSL_OFF_INT = 8080;
    public static final int SYSTEM_PORT_SSL_ON_INT = 443;

    private static final String MYCLOUD_DOMAIN_GLOBAL = "cloud.vendor.example";
    private static final String MYCLOUD_DOMAIN_CHINA = "cloud-cn.vendor.example";
    /**
     * Shared by all callers; it holds the global domain until updateMyqnapcloudDefString runs.
     */
    private static String mMyqnapcloudDefString = MYCLOUD_DOMAIN_GLOBAL;

    /**
     * The cloud domain follows the region the user picked.
     */
    public static void updateMyqnapcloudDefString(Context context) {
        mMyqnapcloudDefString = (QCL_RegionUtil.getCurrenttSelectRegionFromDB(context) == QCL_RegionUtil.REGION_CHINA)
                ? MYCLOUD_DOMAIN_CHINA : MYCLOUD_DOMAIN_GLOBAL;
    }

    /**
     * The device name in a cloud address: "mynas" for "mynas.cloud.vendor.example". For any other
     * host name it is the part before the first dot; "" stays "".
     */
    public static String getDeviceNameFromMyqnapcloudDDNS(String cloudAddress) {
        if (TextUtils.isEmpty(cloudAddress)) {
            return "";
        }
        String suffix = "." + mMyqnapcloudDefString;
        // Only the address is lower-cased for the test, so the suffix matches in any case while
        // the returned name keeps its own case, e.g. "MyNAS." plus the global domain gives
        // "MyNAS".
        if (cloudAddress.toLowerCase().endsWith(suffix)) {
            return cloudAddress.substring(0, cloudAddress.length() - suffix.length());
        }
        int dot = cloudAddress.indexOf('.');
        return dot > 0 ? cloudAddress.substring(0, dot) : cloudAddress;
    }

    public static String getDeviceNameFromServer(QCL_Server server) {
        if (server == null || server.getDeviceName() == null) {
            return "";
        }
        return server.getDeviceName();
    }

    /**
     * The port field's hint: the default system port for the SSL setting.
     */
    public static String getHintPortText(Context context, boolean useSSL) {
        // context is not used; the result depends only on useSSL.
        return useSSL ? SYSTEM_PORT_SSL_ON : SYSTEM_PORT_SSL_OFF;
    }

    /**
     * Lets go of the view's background drawable when the screen closes. The drawable itself is
     * not recycled, since drawables from resources share their bitmap with other views.
     */
    public static void recycleBackground(View view) {
        if (view == null) {
            return;
        }
        Drawable background = view.getBackground();
        if (background != null) {
            // The callback is cleared first, so the drawable no longer refers back to this view
            // and cannot keep it alive.
            background.setCallback(null);
            view.setBackground(null);
        }
    }

    /**
     * A copy of the server without what it learned from the device it reached: identity, model,
     * firmware, ports, tokens and the accepted certificate, so nothing of the old device is
     * trusted for a new host.
     */
    public static QCL_Server cleanSever(QCL_Server originServer, Context context) {
        QCL_Server server = new QCL_Server(originServer);
        // The stored certificate is removed under the entry's unique id, which also needs context;
        // the unique id itself is not cleared on the copy.
        if (!TextUtils.isEmpty(server.getUniqueID())) {
            CertificateHelper.removeCertification(server.getUniqueID(), context);
        }
        server.setSslCertificatePass(false);
        server.setHasSSLLoginPass(false);
        server.setSameNasConfirmSuccess(false);
        server.setCuid("");
        server.setModelName("");
        server.setDisplayModelName("");
        server.setFWversoin("");
        server.setDeviceName("");
        server.setVlinkId("");
        server.setQtoken("");
        // All four ports are reset to 0, together with the identity fields above.
        server.setInternalHttpPort(0);
        server.setInternalHttpsPort(0);
        server.setExternalHttpPort(0);
        server.setExternalHttpsPort(0);
        server.cleanLoginRelatedList();
        return server;
    }

    /**
     * Returns "" when the access list may come from the NAS the server entry was saved for: the
     * entry knows no address yet, or one of its LAN IPs, DDNS names, external IP or host is in the
     * list. Otherwise it returns why not.
     */
    public static String checkIsSameNAS(Context context, QCL_Server server, QCL_DomainIPList domainList) {
        if (server == null || domainList == null) {
            // Null input counts as a match, so nothing is rejected when there is nothing to
            // compare.
            return "";
        }
        Set<String> known = new HashSet<>();
        for (String ip : server.getLocalIP().keySet()) {
            addAddress(known, ip);
        }
        for (String ddns : server.getAllDdnsList()) {
            addAddress(known, ddns);
        }
        addAddress(known, server.getExternalIP());
        // The host is added only after this test, so an entry that knows nothing but its host
        // accepts any list.
        if (known.isEmpty()) {
            return "";
        }
        addAddress(known, server.getHost());

        ArrayList<String> reported = new ArrayList<>(domainList.getLanIPsHashMap().keySet());
        reported.addAll(domainList.getDdnsList());
        reported.add(domainList.getExtIP());
        reported.add(domainList.getMyCloudNas());
        for (String address : reported) {
            if (known.contains(normalize(address))) {
                return "";
            }
        }
        // Any non-empty result means a mismatch, so callers should test for "" and not rely on
        // this wording.
        return "The access list does not match the saved NAS";
    }

    /**
     * HTTPS settings of the server for one connection; see HttpRequestSSLUtil.
     */
    public static void setConnectionInfo(HttpsURLConnection connection, String uniqueID, boolean sslCertificatePass, Context context) {
        // A new HttpRequestSSLUtil is built for each call and applies the certificate handling for
        // uniqueID, with the given pass flag, to this one connection.
        new HttpRequestSSLUtil(context, uniqueID, sslCertificatePass).setConnectionInfo(connection);
    }

    private static void addAddress(Set<String> addresses, String address) {
        String normalized = normalize(address);
        // Empty values are left out, so a missing address can never produce a match.
        if (!normalized.isEmpty()) {
            addresses.add(normalized);
        }
    }

    /**
     * Lower case, without a ":port" after an IPv4 address or host name.
     */
    private static String normalize(String address) {
        if (address == null) {
            return "";
        }
        String value = address.trim().toLowerCase();
        int colon = value.indexOf(':');
        // A colon is taken as a port separator only when there is exactly one, so IPv6 literals
        // are kept whole. For example, "NAS.local:443" becomes "nas.local" and "fe80::1" is
        // unchanged; with colon > 0, a leading ":" is also kept.
        if (colon > 0 && colon == value.lastIndexOf(':')) {
            value = value.substring(0, colon);
        }
        return value;
    }

    /**
     * The ES series (enterprise storage, e.g. ES1686dc): model names starting with "es".
     */
    public static boolean isESNAS(String modelName) {
        // The prefix test ignores case, so "ES1686dc" and "es2486dc" both count; null gives false.
        return modelName != null && modelName.toLowerCase().startsWith("es");
    }
}
