package com.zendavel.TransferHttpServer.Service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanmetro.cerificate.CertificateHelper;
import com.lanmetro.util.HttpRequestSSLUtil;
import com.sun.net.httpserver.HttpExchange;
import com.zendavel.nasstandin.NasStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;

/** The local relay the players get for an https NAS url (J10, J14, J15). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TransferHttpServerTest {

    /**
     * Static, but refilled in setUp so byte i holds i modulo 256: for example, index 300 holds 44,
     * so any slice shows where it came from.
     */
    private static final byte[] SONG = new byte[1000];

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private NasStandIn mNas;
    private TransferHttpServer mRelay;
    private String mSongUrl;

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < SONG.length; i++) {
            SONG[i] = (byte) i;
        }
        mNas = NasStandIn.start(mFolder.newFolder("nas"), 0, 0);
        // a song on the NAS, with the byte ranges the NAS answers
        mNas.addHandler("/song/", this::serveSong);
        mSongUrl = "https://127.0.0.1:" + mNas.getHttpsPort() + "/song/a.mp3";
        mRelay = new TransferHttpServer(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        mRelay.stopHttpServer();
        mNas.stop();
    }

    @Test
    public void byteRangeIsRelayedOnlyOnceTheCertificateIsAccepted() throws Exception {
        // The relay starts before any certificate has been accepted for nas-1.
        assertTrue(mRelay.startHttpServer("nas-1"));
        String local = mRelay.getTransferUrl(mSongUrl);
        // The relay speaks plain HTTP on loopback, although the NAS URL is https.
        assertTrue(local.startsWith("http://127.0.0.1:"));

        // The relay answers 502 while the NAS certificate is not accepted for this ID, instead of
        // serving the range.
        assertEquals(502, get(local, "bytes=100-199").getResponseCode());

        acceptCertificate("nas-1");
        HttpURLConnection connection = get(local, "bytes=100-199");
        assertEquals(206, connection.getResponseCode());
        assertEquals("bytes 100-199/1000", connection.getHeaderField("Content-Range"));
        // The range 100-199 is inclusive, so 100 bytes come back, indexes 100 through 199 of SONG.
        assertArrayEquals(Arrays.copyOfRange(SONG, 100, 200), read(connection));
    }

    @Test
    public void wholeSongFillsTheCacheWhichThenServesRanges() throws Exception {
        // Here the certificate is accepted before the relay starts, the opposite order from the
        // first test.
        acceptCertificate("nas-2");
        assertTrue(mRelay.startHttpServer("nas-2"));
        File cache = new File(mFolder.getRoot(), "cache/a.mp3");
        // This form takes a cache file path; the test then finds the whole song written there.
        String local = mRelay.getTransferUrl(mSongUrl, cache.getPath(), true);

        // Without a Range header the whole song is fetched.
        assertArrayEquals(SONG, read(get(local, null)));
        assertArrayEquals(SONG, Files.readAllBytes(cache.toPath()));

        // With the NAS stopped, the range can only be served from the cache file.
        mNas.stop();
        // An open-ended range from 990 gives the last 10 bytes.
        HttpURLConnection connection = get(local, "bytes=990-");
        assertEquals(206, connection.getResponseCode());
        assertArrayEquals(Arrays.copyOfRange(SONG, 990, 1000), read(connection));
    }

    /**
     * Makes one HTTPS request to the NAS with the pass flag and then whitelists the ID, the same
     * two steps the certificate dialog tests use, so later requests for this ID are trusted.
     */
    private void acceptCertificate(String serverId) throws IOException {
        // as the login does after the user accepted the certificate
        HttpsURLConnection login = (HttpsURLConnection) new URL(mSongUrl).openConnection();
        new HttpRequestSSLUtil(RuntimeEnvironment.getApplication(), serverId, true).setConnectionInfo(login);
        assertEquals(200, login.getResponseCode());
        login.disconnect();
        CertificateHelper.addWhiteList(serverId);
    }

    /**
     * Only builds the connection; the request goes out when the caller reads the response code or
     * the body.
     */
    private static HttpURLConnection get(String url, String range) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) {
            connection.setRequestProperty("Range", range);
        }
        return connection;
    }

    private static byte[] read(HttpURLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * Answers like the NAS: 206 with a Content-Range header when a Range header is present,
     * otherwise 200 with the whole song.
     */
    private void serveSong(HttpExchange exchange) throws IOException {
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = SONG.length - 1;
        if (range != null) {
            // Only the forms bytes=a-b and bytes=a- are handled; the limit -1 keeps the empty last
            // part, so bytes=990- splits into 990 and an empty string, and end stays 999.
            String[] bounds = range.substring("bytes=".length()).split("-", -1);
            start = Integer.parseInt(bounds[0]);
            end = bounds[1].isEmpty() ? end : Integer.parseInt(bounds[1]);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + SONG.length);
        }
        exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
        // The length is end - start + 1, for example 100 for bytes=100-199 and 1000 for the whole
        // song.
        exchange.sendResponseHeaders(range != null ? 206 : 200, end - start + 1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(SONG, start, end - start + 1);
        }
    }
}
