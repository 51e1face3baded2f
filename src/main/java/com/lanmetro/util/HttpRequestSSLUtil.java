/*
 * Decides which server certificates and host names an HTTPS connection accepts for one server id.
 * The constructor builds a ServerTrustManager around the platform's default X509 trust manager,
 * plus a ServerHostnameVerifier. setConnectionInfo puts both into a fresh TLS context, for either
 * an HttpsURLConnection or an OkHttp builder. During the handshake the trust manager runs first
 * and may record a pending certificate in CertificateHelper. The host name check that follows
 * consults the same CertificateHelper state, keyed by mServerId, so instances for the same id
 * share what the user accepted.
 */
package com.lanmetro.util;

import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.debugtools.DebugLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * HTTPS settings for the connections to one server. A certificate chain the system trusts passes
 * as usual. Otherwise only the certificate the user accepted for this server passes, and then
 * without the host name check, since a NAS's own certificate does not name the address it is
 * reached at. While sslCertificatePass is set (the user has just accepted in the certificate
 * dialog) and no certificate is stored for the server yet, the one presented is let through and
 * kept as pending for CertificateHelper.addWhiteList.
 */
public class HttpRequestSSLUtil {
    private final String mServerId;
    private final boolean mSslCertificatePass;
    private final X509TrustManager mTrustManager;
    private final HostnameVerifier mHostnameVerifier;

    public HttpRequestSSLUtil(Context context, String serverId) {
        this(context, serverId, false);
    }

    /**
     * context may be null; the stored certificates are then read once any caller gives one.
     */
    public HttpRequestSSLUtil(Context context, String serverId, boolean sslCertificatePass) {
        CertificateHelper.setContext(context);
        // A null id becomes an empty string, so the CertificateHelper calls always get a non-null
        // key.
        mServerId = (serverId == null) ? "" : serverId;
        mSslCertificatePass = sslCertificatePass;
        // If the platform offers no X509 trust manager, this is null, and then only a certificate
        // the user accepted can pass.
        mTrustManager = new ServerTrustManager(getSystemTrustManager());
        mHostnameVerifier = new ServerHostnameVerifier();
    }

    public void setConnectionInfo(HttpsURLConnection connection) {
        // A new context is built per call. When it cannot be built, the connection keeps both its
        // default socket factory and its default host name check.
        SSLContext sslContext = createSSLContext();
        if (sslContext != null) {
            connection.setSSLSocketFactory(sslContext.getSocketFactory());
            connection.setHostnameVerifier(mHostnameVerifier);
        }
    }

    public void setConnectionInfo(OkHttpClient.Builder builder) {
        SSLContext sslContext = createSSLContext();
        if (sslContext != null) {
            // OkHttp takes the trust manager alongside the factory built from it, which it uses to
            // clean the certificate chain.
            builder.sslSocketFactory(sslContext.getSocketFactory(), mTrustManager);
            builder.hostnameVerifier(mHostnameVerifier);
        }
    }

    private SSLContext createSSLContext() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // No key managers are given, so no client certificate is offered, and the default
            // source of randomness is used.
            sslContext.init(null, new TrustManager[]{mTrustManager}, null);
            return sslContext;
        } catch (GeneralSecurityException e) {
            // The connection keeps the platform's settings.
            DebugLog.log(e);
            return null;
        }
    }

    private static X509TrustManager getSystemTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's installed CA certificates.
            factory.init((KeyStore) null);
            // The first X509 trust manager the factory returns is the one used.
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            DebugLog.log(e);
        }
        return null;
    }

    /**
     * True when the certificate is the one the user accepted for this server, or may become it.
     */
    private boolean isUserAccepted(X509Certificate certificate) {
        // The lookup is by mServerId, so acceptance is per server.
        if (CertificateHelper.isAccepted(mServerId, certificate)) {
            return true;
        }
        // A certificate other than the stored one is refused even after an accept: the stored
        // one is replaced only by deleting the server.
        if (mSslCertificatePass && !CertificateHelper.hasAcceptedCertificate(mServerId)) {
            CertificateHelper.setPendingCertificate(mServerId, certificate);
            return true;
        }
        return false;
    }

    private class ServerTrustManager implements X509TrustManager {
        private final X509TrustManager mSystemTrustManager;

        ServerTrustManager(X509TrustManager systemTrustManager) {
            mSystemTrustManager = systemTrustManager;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // Client certificates are judged by the platform only; without a platform trust
            // manager every one is refused.
            if (mSystemTrustManager == null) {
                throw new CertificateException("no system trust manager");
            }
            mSystemTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            // An empty chain is refused outright, so chain[0] below always exists.
            if (chain == null || chain.length == 0) {
                throw new CertificateException("empty certificate chain");
            }
            CertificateException systemError;
            try {
                if (mSystemTrustManager == null) {
                    throw new CertificateException("no system trust manager");
                }
                mSystemTrustManager.checkServerTrusted(chain, authType);
                return;
            } catch (CertificateException e) {
                // The platform's error is kept so that a refused certificate fails with the
                // platform's own reason.
                systemError = e;
            }
            // Only the leaf, first in the chain, is compared with what the user accepted.
            if (isUserAccepted(chain[0])) {
                return;
            }
            DebugLog.log("certificate not accepted for server " + mServerId);
            throw systemError;
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Without a platform trust manager an empty array is returned rather than null.
            return mSystemTrustManager != null ? mSystemTrustManager.getAcceptedIssuers() : new X509Certificate[0];
        }
    }

    private class ServerHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // A name the certificate properly covers passes as usual; only a mismatch falls
            // through to the per-server check.
            if (HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                return true;
            }
            try {
                // getPeerCertificates throws when the peer was not verified; that and any other
                // failure count as a mismatch.
                Certificate[] peer = session.getPeerCertificates();
                // The trust manager has already run, so a user-accepted leaf is stored or pending
                // by now.
                return peer.length > 0 && peer[0] instanceof X509Certificate
                        && CertificateHelper.isAccepted(mServerId, (X509Certificate) peer[0]);
            } catch (Exception e) {
                DebugLog.log(e);
                return false;
            }
        }
    }
}
