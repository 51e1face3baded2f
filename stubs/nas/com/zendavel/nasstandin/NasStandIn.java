// Stands in for the NAS the app logs in to: an HTTP and an HTTPS port on 127.0.0.1 only, serving
// the handlers of this package on a media folder and its nas.properties, and a UDP port answering
// the LAN search.
package com.zendavel.nasstandin;

import com.lanmetro.common.library.search.udp.protocol.QCL_Protocols;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Start: {@code java -cp <stand-in classes> com.zendavel.nasstandin.NasStandIn <media folder> [httpPort [httpsPort [udpPort]]]}
 * (0 or nothing: free ports; the UDP port of the LAN search answer defaults to the app's default search
 * port). Tests call {@link #start(File, int, int)} (a free UDP port) and {@link #stop()}.
 * Handlers are added by path prefix with {@link #addHandler}; the longest prefix wins. The HTTPS port
 * has a self-signed certificate for 127.0.0.1 made at start. With forceSSL=true in nas.properties
 * every plain HTTP request is answered with a 302 to the same path on the HTTPS port of the host it was
 * asked on (its Host header).
 */
public class NasStandIn {

    private static final String PASSWORD = "stand-in";

    private final NasState mState;
    private final HttpServer mHttpServer;
    private final HttpsServer mHttpsServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private UdpSearchResponder mUdpSearchResponder;

    private NasStandIn(NasState state, int httpPort, int httpsPort) throws IOException, GeneralSecurityException {
        mState = state;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        mHttpServer = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        mHttpsServer = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        mHttpsServer.setHttpsConfigurator(new HttpsConfigurator(createSSLContext()));
        mHttpServer.setExecutor(mExecutor);
        mHttpsServer.setExecutor(mExecutor);

        addHandler("/cgi-bin/", new SystemHandler(state));
        addHandler("/cgi-bin/application/", new AppCenterHandler(state));
        addHandler("/musicstation/", new MusicHandler(this));
        addHandler("/qumagie/api/", new QuMagieHandler(state, this));
        addHandler("/video/", new VideoHandler(state, this));
        addHandler("/update/", new DeviceIconHandler(state));
    }

    public static NasStandIn start(File mediaFolder, int httpPort, int httpsPort) throws IOException, GeneralSecurityException {
        return start(mediaFolder, httpPort, httpsPort, 0);
    }

    public static NasStandIn start(File mediaFolder, int httpPort, int httpsPort, int udpPort) throws IOException, GeneralSecurityException {
        NasStandIn nas = new NasStandIn(new NasState(mediaFolder), httpPort, httpsPort);
        nas.mHttpServer.start();
        nas.mHttpsServer.start();
        nas.mUdpSearchResponder = new UdpSearchResponder(nas.mState, udpPort, nas.getHttpPort(), nas.getHttpsPort());
        return nas;
    }

    public void stop() {
        mHttpServer.stop(0);
        mHttpsServer.stop(0);
        mExecutor.shutdownNow();
        mUdpSearchResponder.stop();
    }

    public int getHttpPort() {
        return mHttpServer.getAddress().getPort();
    }

    public int getHttpsPort() {
        return mHttpsServer.getAddress().getPort();
    }

    /** The UDP port that answers the LAN search. */
    public int getUdpPort() {
        return mUdpSearchResponder.getPort();
    }

    public NasState getState() {
        return mState;
    }

    /** Serves a path prefix on both ports. */
    public void addHandler(String prefix, HttpHandler handler) {
        mHttpsServer.createContext(prefix, handler);
        mHttpServer.createContext(prefix, exchange -> {
            if (mState.flag("forceSSL", false)) {
                redirectToHttps(exchange);
            } else {
                handler.handle(exchange);
            }
        });
    }

    private void redirectToHttps(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String host = exchange.getRequestHeaders().getFirst("Host");
        String location = "https://" + (host == null ? "127.0.0.1" : URI.create("http://" + host).getHost()) + ":" + getHttpsPort()
                + exchange.getRequestURI().getRawPath() + (query != null ? "?" + query : "");
        exchange.getRequestBody().readAllBytes();
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    /**
     * A fresh RSA key and self-signed certificate for 127.0.0.1, made by the JDK's keytool.
     */
    private static SSLContext createSSLContext() throws IOException, GeneralSecurityException {
        Path dir = Files.createTempDirectory("nas-stand-in");
        File keyStoreFile = new File(dir.toFile(), "nas.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "nas", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "3650", "-dname", "CN=127.0.0.1, O=NAS stand-in", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        try {
            String output = new String(process.getInputStream().readAllBytes());
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed: " + output);
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        keyStoreFile.delete();
        dir.toFile().delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    public static void main(String[] args) throws Exception {
        // without a folder, or with one that holds no nas.properties, the sample media is written there
        File folder = new File(args.length > 0 ? args[0] : "target/sample-media");
        if (!new File(folder, "nas.properties").exists()) {
            SampleMedia.make(folder);
        }
        int httpPort = args.length > 1 ? Integer.parseInt(args[1]) : 0;
        int httpsPort = args.length > 2 ? Integer.parseInt(args[2]) : 0;
        int udpPort = args.length > 3 ? Integer.parseInt(args[3]) : QCL_Protocols.SEARCH_PORT;
        NasStandIn nas = start(folder, httpPort, httpsPort, udpPort);
        System.out.println("NAS stand-in on 127.0.0.1: http " + nas.getHttpPort() + ", https " + nas.getHttpsPort()
                + ", udp search " + nas.getUdpPort() + ", media " + folder.getAbsolutePath());
    }
}
