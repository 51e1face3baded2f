/*
 * Static store of accepted certificate fingerprints, keyed by server unique ID. Every public
 * method is synchronized on the class. mAcceptedMap mirrors SharedPreferences, while mPendingMap
 * lives only in memory. The flow is: setPendingCertificate() after the user accepts a certificate,
 * then isAccepted() during the certificate check, then addWhiteList() after a successful login,
 * which turns the pending entry into a stored one. Changes made before setContext() has a context
 * are listed in mUnsavedIds and written out once it does.
 */
package com.lanmetro.cerificate;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanmetro.debugtools.DebugLog;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The certificates the user accepted, one per server unique ID, kept as SHA-256 fingerprints.
 * A certificate the system does not trust is let through only after the user accepted it in the
 * login's certificate dialog; it waits here as pending until the login succeeds and
 * addWhiteList stores it for that server.
 */
public class CertificateHelper {
    public static final String PREFERENCES_NAME = "qcl_certificate_whitelist";
    /**
     * Pending key for a server that has not been saved yet; isAccepted() moves its entry to the
     * first saved server that presents the same certificate.
     */
    private static final String UNSAVED_SERVER_ID = "";

    private static Context mAppContext = null;
    /**
     * In-memory copy of the stored fingerprints, loaded by setContext(); before that it holds only
     * the changes made in this run.
     */
    private static final Map<String, String> mAcceptedMap = new HashMap<>();
    /**
     * Never written to preferences, so pending acceptances are lost when the process ends and the
     * user is asked again.
     */
    private static final Map<String, String> mPendingMap = new HashMap<>();
    // Changes made before any context was known; written once one is.
    private static final Set<String> mUnsavedIds = new HashSet<>();

    /**
     * Loads the stored fingerprints the first time a context is known.
     */
    public static synchronized void setContext(Context context) {
        // Only the first non-null context counts; later calls return at once, which lets
        // removeCertification() call this on every use.
        if (context == null || mAppContext != null) {
            return;
        }
        // The application context is kept so the static field does not hold on to an activity; the
        // given context is used only when there is no application context.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences preferences = getPreferences();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            // Changes made in memory before a context was known win over older stored values.
            // Example: removeCertification("A") before setContext puts "A" into mUnsavedIds, the
            // stored value for "A" is skipped here, and the loop below removes it from
            // preferences. Values that are not strings are skipped.
            if (!mAcceptedMap.containsKey(entry.getKey()) && !mUnsavedIds.contains(entry.getKey())
                    && entry.getValue() instanceof String) {
                mAcceptedMap.put(entry.getKey(), (String) entry.getValue());
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        // Replays each queued ID by its current in-memory state: a put when it is accepted, a
        // removal when it is not.
        for (String serverId : mUnsavedIds) {
            if (mAcceptedMap.containsKey(serverId)) {
                editor.putString(serverId, mAcceptedMap.get(serverId));
            } else {
                editor.remove(serverId);
            }
        }
        // apply() writes in the background; the in-memory map is already current, so later checks
        // do not wait for the write.
        editor.apply();
        mUnsavedIds.clear();
    }

    /**
     * Called after a login over SSL succeeded: the certificate the user accepted for this server
     * becomes its stored one. Without a pending certificate (the system trusted it) nothing
     * changes. A server being added has no unique ID yet; its certificate stays pending and goes
     * to the ID the server is saved under (see isAccepted).
     */
    public static synchronized void addWhiteList(String serverId) {
        if (TextUtils.isEmpty(serverId)) {
            return;
        }
        // Removing the entry means a pending fingerprint is promoted only once, and a second call
        // for the same server changes nothing.
        String fingerprint = mPendingMap.remove(serverId);
        if (fingerprint == null) {
            return;
        }
        mAcceptedMap.put(serverId, fingerprint);
        save(serverId);
        DebugLog.log("certificate accepted for server " + serverId);
    }

    /**
     * Called when the server is deleted.
     */
    public static synchronized void removeCertification(String serverId, Context context) {
        // The context is taken before the empty-ID check, so even a call that is then ignored can
        // load the store.
        setContext(context);
        if (TextUtils.isEmpty(serverId)) {
            return;
        }
        mPendingMap.remove(serverId);
        mAcceptedMap.remove(serverId);
        save(serverId);
    }

    public static synchronized boolean hasAcceptedCertificate(String serverId) {
        return serverId != null && mAcceptedMap.containsKey(serverId);
    }

    /**
     * True for the server's stored certificate and for one the user accepted for it in this run.
     */
    public static synchronized boolean isAccepted(String serverId, X509Certificate certificate) {
        if (serverId == null || certificate == null) {
            return false;
        }
        String fingerprint = getFingerprint(certificate);
        // The certificate matches when its fingerprint equals either the stored or the pending one
        // for this exact server.
        if (fingerprint.equals(mAcceptedMap.get(serverId)) || fingerprint.equals(mPendingMap.get(serverId))) {
            return true;
        }
        // The certificate accepted while adding a server without a unique ID moves to the first
        // server without a stored certificate that presents it: the one saved from it.
        if (!serverId.isEmpty() && !mAcceptedMap.containsKey(serverId)
                && fingerprint.equals(mPendingMap.get(UNSAVED_SERVER_ID))) {
            mPendingMap.remove(UNSAVED_SERVER_ID);
            mPendingMap.put(serverId, fingerprint);
            return true;
        }
        return false;
    }

    public static synchronized void setPendingCertificate(String serverId, X509Certificate certificate) {
        if (serverId == null || certificate == null) {
            return;
        }
        // Replaces any earlier pending fingerprint for this server; the stored one stays as it is
        // until addWhiteList().
        mPendingMap.put(serverId, getFingerprint(certificate));
    }

    private static void save(String serverId) {
        // Without a context the ID is only queued; setContext() writes it later from whatever the
        // map holds by then.
        if (mAppContext == null) {
            mUnsavedIds.add(serverId);
            return;
        }
        SharedPreferences.Editor editor = getPreferences().edit();
        // Writes the current in-memory state, so the same helper serves both a new acceptance and
        // a removal.
        if (mAcceptedMap.containsKey(serverId)) {
            editor.putString(serverId, mAcceptedMap.get(serverId));
        } else {
            editor.remove(serverId);
        }
        editor.apply();
    }

    private static SharedPreferences getPreferences() {
        return mAppContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String getFingerprint(X509Certificate certificate) {
        try {
            // SHA-256 over the certificate's encoded form, written as two lower-case hex digits
            // per byte: 64 characters for the 32-byte hash.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded());
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            DebugLog.log(e);
            return "";
        }
    }
}
