/*
 * Drives HttpRequestSSLUtil against a local TLS server whose certificate the connection refuses
 * until it is accepted, reading each outcome as a response code or an exception's simple class
 * name. get() builds a new HttpRequestSSLUtil for every request, with a server ID and a flag
 * saying whether the user has just accepted the certificate, and lets it set up the connection
 * before the request is sent. Later requests pass without the flag only after
 * CertificateHelper.addWhiteList, and removeCertification takes that back. tearDown closes
 * whichever server the test left in mNas.
 */
package com.lanmetro.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.lanmetro.cerificate.CertificateHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/** The login's certificate dialog (J5): a NAS's own certificate is trusted only once accepted for that server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class HttpRequestSSLUtilTest {
    /**
     * The running server of the current test. A test that swaps certificates closes the old server
     * and stores the new one here, so tearDown closes it.
     */
    private TlsServer mNas;

    @After
    public void tearDown() throws IOException {
        if (mNas != null) {
            mNas.close();
        }
    }

    @Test
    public void certificateIsRefusedUntilAcceptedForThatServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        mNas = new TlsServer("nas-a.p12");

        // With no acceptance and nothing stored for server-1, the handshake is refused.
        assertEquals("SSLHandshakeException", get("server-1", false));
        // the user accepted in the dialog, the login retries and succeeds
        assertEquals("200", get("server-1", true));
        // Called after the accepted request, in the same order as the login, so later requests for
        // server-1 pass without the flag.
        CertificateHelper.addWhiteList("server-1");

        assertEquals("200", get("server-1", false));
        // Trust belongs to a server ID: the same certificate is still refused for server-2.
        assertEquals("SSLHandshakeException", get("server-2", false));

        // Removing the certificate for server-1 brings back the refusal.
        CertificateHelper.removeCertification("server-1", context);
        assertEquals("SSLHandshakeException", get("server-1", false));
    }

    @Test
    public void certificateAcceptedWhileAddingGoesToTheSavedServer() throws Exception {
        mNas = new TlsServer("nas-a.p12");
        // a server being added has no unique ID until it is saved after the login
        assertEquals("200", get("", true));
        // The empty ID is the one used for the server being added.
        CertificateHelper.addWhiteList("");

        // server-4 passes without the flag, yet server-5 is refused afterwards, so the certificate
        // accepted under the empty ID goes to one saved server only.
        assertEquals("200", get("server-4", false));
        assertEquals("SSLHandshakeException", get("server-5", false));
    }

    @Test
    public void anotherCertificateIsRefusedOnceOneIsStored() throws Exception {
        mNas = new TlsServer("nas-a.p12");
        assertEquals("200", get("server-3", true));
        CertificateHelper.addWhiteList("server-3");
        // The first server is closed before mNas is replaced, so no server is left running when
        // tearDown runs.
        mNas.close();

        mNas = new TlsServer("nas-b.p12");
        // Even with the pass flag a different certificate is refused once one is stored for
        // server-3, so the flag does not override a stored certificate.
        assertEquals("SSLHandshakeException", get("server-3", true));
    }

    /**
     * Returns the response code as text, or the simple class name of the IOException thrown, so
     * success and refusal compare as plain strings.
     */
    private String get(String serverId, boolean sslCertificatePass) {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1:" + mNas.getPort() + "/").openConnection();
            new HttpRequestSSLUtil(RuntimeEnvironment.getApplication(), serverId, sslCertificatePass).setConnectionInfo(connection);
            // Closing after one response makes every request do its own TLS handshake rather than
            // reuse a kept-alive connection that was trusted earlier.
            connection.setRequestProperty("Connection", "close");
            return Integer.toString(connection.getResponseCode());
        } catch (IOException e) {
            return e.getClass().getSimpleName();
        }
    }

    /** Answers every HTTPS request on 127.0.0.1 with 200, presenting the certificate of a key store under certificate/. */
    private static class TlsServer implements Closeable {
        private final SSLServerSocket mSocket;

        TlsServer(String keyStoreName) throws Exception {
            // The key stores under certificate/ must open with this password, which is used for
            // both the store and its key.
            char[] password = "changeit".toCharArray();
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try (InputStream in = TlsServer.class.getResourceAsStream("/certificate/" + keyStoreName)) {
                keyStore.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null trust managers and random source take the defaults; the server only presents
            // its own key.
            sslContext.init(kmf.getKeyManagers(), null, null);
            // Port 0 picks a free port, with a backlog of 5, and the socket listens on loopback
            // only.
            mSocket = (SSLServerSocket) sslContext.getServerSocketFactory().createServerSocket(0, 5, InetAddress.getLoopbackAddress());
            Thread thread = new Thread(this::serve);
            // A daemon thread still blocked in accept cannot keep the test JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        int getPort() {
            return mSocket.getLocalPort();
        }

        private void serve() {
            // Loops until close() closes the socket; accept then throws, the exception is caught,
            // and the loop check ends the thread.
            while (!mSocket.isClosed()) {
                try (Socket socket = mSocket.accept()) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
                    String line;
                    // Reads up to the empty line that ends the request head; the requests sent
                    // here have no body.
                    while ((line = reader.readLine()) != null && !line.isEmpty()) {
                        // the request head is read and dropped
                    }
                    OutputStream out = socket.getOutputStream();
                    // Every request gets the same 200 reply with a two-byte body, and the
                    // connection closes afterwards.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (IOException e) {
                    // a refused handshake ends that connection only
                }
            }
        }

        @Override
        public void close() throws IOException {
            mSocket.close();
        }
    }
}
