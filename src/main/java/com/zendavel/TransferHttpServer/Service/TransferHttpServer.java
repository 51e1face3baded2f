/*
 * Runs a small HTTP/1.1 server on the loopback address that maps random tokens to remote or cached
 * media. addTransfer stores a Transfer under a fresh token. An accept thread hands each connection
 * to a pooled thread, where serve parses one request and either streams a cached file through
 * sendFile or proxies the remote one through relay. relay and prefetch both open connections
 * through open, which applies the per-server certificate rules. Both also fill the cache through
 * copy, which only publishes a file whose size matches the announced length. startHttpServer must
 * run first, since addTransfer returns null without a bound port.
 */
package com.zendavel.TransferHttpServer.Service;

import android.content.Context;

import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

/**
 * A local HTTP relay for the players, on 127.0.0.1 only. getTransferUrl hands out
 * http://127.0.0.1:port/token for a NAS url; a GET or HEAD of it is answered with what the NAS
 * answers, fetched with the certificate choice of the server given to startHttpServer
 * (HttpRequestSSLUtil), a Range header passed on. A cache path given with the url is served from
 * disk once that file is there; until then a relay of the whole file fills it (written aside and
 * moved in only when complete). preUrl / preCacheTempPath: the next track, fetched into its cache
 * file in the background. Every url handed out stays valid while the server runs on its one port.
 */
public class TransferHttpServer {
    private static final String TAG = "[TransferHttpServer] ";
    /**
     * Used as the read timeout for a client socket and the connect timeout to the NAS, and doubled
     * for reads from the NAS.
     */
    private static final int TIMEOUT = 30 * 1000;
    /**
     * Once a 257th token is stored, the one handed out earliest is dropped, and its url then
     * answers 404.
     */
    private static final int MAX_TRANSFERS = 256;
    /**
     * Matches one byte range in which either number may be missing, as in "bytes=500-" or
     * "bytes=-500".
     */
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");

    private final Context mContext;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final SecureRandom mRandom = new SecureRandom();
    /**
     * Holds every socket being served, so stopHttpServer can cut them off.
     */
    private final Set<Socket> mClients = ConcurrentHashMap.newKeySet();
    /**
     * Holds the cache paths with a prefetch running, so two downloads never write into the same
     * file.
     */
    private final Set<String> mPrefetching = ConcurrentHashMap.newKeySet();
    // token -> transfer; the oldest are forgotten first
    private final Map<String, Transfer> mTransfers = Collections.synchronizedMap(new LinkedHashMap<String, Transfer>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Transfer> eldest) {
            // The map is built without the access-order flag, so entries stay in insertion order
            // and using a url does not keep it from being evicted.
            return size() > MAX_TRANSFERS;
        }
    });
    private ServerSocket mServerSocket;
    /**
     * Read without the lock by addTransfer and prefetch, hence volatile.
     */
    private volatile String mServerUniqueId = "";

    private static class Transfer {
        final String url;
        final String cachePath;
        final String serverUniqueId;

        Transfer(String url, String cachePath, String serverUniqueId) {
            this.url = url;
            this.cachePath = cachePath;
            this.serverUniqueId = serverUniqueId;
        }
    }

    public TransferHttpServer(Context context) {
        mContext = context;
    }

    /**
     * Binds a free port on 127.0.0.1 unless already running; urls handed out from now on are
     * fetched for this server.
     */
    public synchronized boolean startHttpServer(String serverUniqueId) {
        // Updated even when the server is already running, so a new id applies to later urls,
        // while earlier ones keep the id stored in their Transfer.
        mServerUniqueId = serverUniqueId == null ? "" : serverUniqueId;
        if (mServerSocket != null && !mServerSocket.isClosed()) {
            return true;
        }
        try {
            // Port 0 lets the system pick any free port; the backlog is 50, and binding to
            // loopback keeps other devices out.
            final ServerSocket serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            mServerSocket = serverSocket;
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    accept(serverSocket);
                }
            });
            DebugLog.log(TAG + "listening on port " + serverSocket.getLocalPort());
            return true;
        } catch (IOException e) {
            DebugLog.log(e);
            return false;
        }
    }

    /**
     * Closes the port and every connection being served.
     */
    public synchronized void stopHttpServer() {
        try {
            if (mServerSocket != null) {
                // Closing makes the blocking accept throw, which ends the accept loop.
                mServerSocket.close();
            }
        } catch (IOException e) {
            DebugLog.log(e);
        }
        mServerSocket = null;
        // Closing each client socket makes its serve thread fail on its next read or write; that
        // thread's finally then removes the socket from the set.
        for (Socket client : mClients) {
            closeQuietly(client);
        }
    }

    public String getTransferUrl(String url) {
        return addTransfer(url, null);
    }

    public String getTransferUrl(String url, String cacheTempPath, boolean isKeepPort) {
        return addTransfer(url, cacheTempPath);
    }

    public String getTransferUrl(String url, String cacheTempPath, String preUrl, String preCacheTempPath) {
        prefetch(preUrl, preCacheTempPath);
        return addTransfer(url, cacheTempPath);
    }

    /**
     * Serves the local file cacheTempPath.
     */
    public String getTransferUrl(String cacheTempPath, String preUrl, String preCacheTempPath) {
        prefetch(preUrl, preCacheTempPath);
        return addTransfer(null, cacheTempPath);
    }

    private String addTransfer(String url, String cachePath) {
        ServerSocket serverSocket = mServerSocket;
        // Without a running server there is no port to put in the url; a Transfer needs a url, a
        // cache path or both.
        if (serverSocket == null || (url == null && cachePath == null)) {
            return null;
        }
        // Twelve random bytes become a 24-character lowercase hex token; %02x prints a negative
        // byte as its unsigned two-digit form, for example -1 as ff.
        byte[] bytes = new byte[12];
        mRandom.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        // The current server id is stored with the Transfer, so a later startHttpServer with
        // another id does not change how this url is fetched.
        mTransfers.put(token.toString(), new Transfer(url, cachePath, mServerUniqueId));
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + token;
    }

    private void accept(ServerSocket serverSocket) {
        // The loop ends only when the port is closed; a failed accept on an open port just
        // retries.
        while (!serverSocket.isClosed()) {
            try {
                final Socket client = serverSocket.accept();
                mClients.add(client);
                mExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            serve(client);
                        } catch (IOException e) {
                            DebugLog.log(TAG + e);
                        } finally {
                            mClients.remove(client);
                            closeQuietly(client);
                        }
                    }
                });
            } catch (IOException e) {
                // the port was closed
            }
        }
    }

    private void serve(Socket client) throws IOException {
        // A client that sends nothing for 30 s makes readLine throw, which ends this connection.
        client.setSoTimeout(TIMEOUT);
        InputStream in = new BufferedInputStream(client.getInputStream());
        // A connection closed before sending any byte is dropped without a response.
        String requestLine = readLine(in);
        if (requestLine == null) {
            return;
        }
        Map<String, String> headers = new HashMap<>();
        String line;
        // Headers end at the first empty line or at end of stream. Names are lower-cased, so
        // "Range" and "range" are found alike, and a repeated header keeps its last value.
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
        }
        OutputStream out = new BufferedOutputStream(client.getOutputStream());
        // For example, "GET /abc?t=1 HTTP/1.1" splits into method, target and version.
        String[] parts = requestLine.split(" ");
        boolean isHead = parts[0].equals("HEAD");
        Transfer transfer = null;
        if (parts.length > 1 && parts[1].startsWith("/")) {
            String token = parts[1].substring(1);
            // A query string is dropped, so "/abc?t=1" looks up the token "abc".
            int query = token.indexOf('?');
            transfer = mTransfers.get(query < 0 ? token : token.substring(0, query));
        }
        // The method is checked first, so a POST gets 405 even for an unknown token.
        if (!isHead && !parts[0].equals("GET")) {
            writeHead(out, 405, "Method Not Allowed", Collections.<String, String>emptyMap(), 0);
        } else if (transfer == null) {
            writeHead(out, 404, "Not Found", Collections.<String, String>emptyMap(), 0);
        } else if (transfer.cachePath != null && new File(transfer.cachePath).isFile()) {
            // A finished cache file wins over the remote url; while the file is still missing, the
            // request is relayed instead.
            sendFile(out, new File(transfer.cachePath), headers.get("range"), isHead);
        } else if (transfer.url != null) {
            relay(out, transfer, headers.get("range"), isHead);
        } else {
            // A local-only Transfer whose file is not there yet gets 404.
            writeHead(out, 404, "Not Found", Collections.<String, String>emptyMap(), 0);
        }
        out.flush();
    }

    private void relay(OutputStream out, Transfer transfer, String range, boolean isHead) throws IOException {
        HttpURLConnection connection = null;
        try {
            try {
                connection = open(transfer.url, transfer.serverUniqueId);
                connection.setRequestMethod(isHead ? "HEAD" : "GET");
                if (range != null) {
                    connection.setRequestProperty("Range", range);
                }
                // The request is sent and the status read inside this try, so an unreachable NAS
                // or a failed TLS handshake becomes a 502 for the player.
                connection.getResponseCode();
            } catch (IOException e) {
                DebugLog.log(TAG + "cannot reach " + e);
                writeHead(out, 502, "Bad Gateway", Collections.<String, String>emptyMap(), 0);
                return;
            }
            // The status is already known from the call above, so the response is not fetched
            // twice.
            int code = connection.getResponseCode();
            Map<String, String> responseHeaders = new LinkedHashMap<>();
            // Only these headers are copied; Content-Length is written from the connection's
            // length below.
            for (String name : new String[]{"Content-Type", "Content-Range", "Accept-Ranges"}) {
                if (connection.getHeaderField(name) != null) {
                    responseHeaders.put(name, connection.getHeaderField(name));
                }
            }
            // The value is -1 when the NAS sends no length; writeHead then leaves out
            // Content-Length, and the body simply ends when the connection closes.
            long length = connection.getContentLengthLong();
            writeHead(out, code, connection.getResponseMessage(), responseHeaders, length);
            // For error codes the NAS's error body is passed on; that stream may be null.
            InputStream body = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (isHead || body == null) {
                return;
            }
            // Only a whole file goes to the cache.
            boolean toCache = transfer.cachePath != null && range == null && code == 200 && length >= 0;
            // For example, a 206 answer to "bytes=0-" or a 200 without a known length is streamed
            // but not cached.
            copy(body, out, toCache ? new File(transfer.cachePath) : null, length);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void sendFile(OutputStream out, File file, String range, boolean isHead) throws IOException {
        long total = file.length();
        long start = 0;
        long end = total - 1;
        Map<String, String> headers = new LinkedHashMap<>();
        String type = URLConnection.guessContentTypeFromName(file.getName());
        headers.put("Content-Type", type != null ? type : "application/octet-stream");
        headers.put("Accept-Ranges", "bytes");
        // The header is trimmed before matching. A malformed range, several ranges, or "bytes=-"
        // fall back to the whole file with 200.
        Matcher matcher = range != null ? RANGE.matcher(range.trim()) : null;
        if (matcher != null && matcher.matches() && !(matcher.group(1).isEmpty() && matcher.group(2).isEmpty())) {
            if (matcher.group(1).isEmpty()) {
                // In suffix form, "bytes=-500" of a 1000-byte file gives 500-999; a suffix longer
                // than the file starts at 0.
                start = Math.max(0, total - Long.parseLong(matcher.group(2)));
            } else {
                start = Long.parseLong(matcher.group(1));
                if (!matcher.group(2).isEmpty()) {
                    // An end beyond the file is cut to the last byte, so "bytes=100-5000" of 1000
                    // bytes gives 100-999.
                    end = Math.min(end, Long.parseLong(matcher.group(2)));
                }
            }
            // This catches a start at or past the end, such as "bytes=1000-" of 1000 bytes, and
            // any range of an empty file, whose end is -1.
            if (start > end) {
                headers.put("Content-Range", "bytes */" + total);
                writeHead(out, 416, "Range Not Satisfiable", headers, 0);
                return;
            }
            headers.put("Content-Range", "bytes " + start + "-" + end + "/" + total);
            // The length counts both ends, so 100-999 is 900 bytes.
            writeHead(out, 206, "Partial Content", headers, end - start + 1);
        } else {
            writeHead(out, 200, "OK", headers, total);
        }
        if (isHead) {
            return;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            raf.seek(start);
            byte[] buffer = new byte[64 * 1024];
            long left = end - start + 1;
            while (left > 0) {
                // The read asks for at most what is left of the range; the int cast loses nothing
                // because the value never exceeds 64 KiB.
                int count = raf.read(buffer, 0, (int) Math.min(buffer.length, left));
                // A file that shrank after its length was read ends the body early.
                if (count < 0) {
                    break;
                }
                out.write(buffer, 0, count);
                left -= count;
            }
        }
    }

    private void prefetch(final String url, final String cachePath) {
        // The prefetch is skipped when there is nothing to fetch, when the cache file already
        // exists, or when a prefetch into the same path is running; the add both checks and claims
        // the path.
        if (url == null || url.isEmpty() || cachePath == null || new File(cachePath).exists() || !mPrefetching.add(cachePath)) {
            return;
        }
        // The id is taken now, so the prefetch uses the server that was current when it was asked
        // for.
        final String serverUniqueId = mServerUniqueId;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = open(url, serverUniqueId);
                    // Only a whole file with a known length is fetched; anything else leaves no
                    // cache file.
                    if (connection.getResponseCode() == 200 && connection.getContentLengthLong() >= 0) {
                        copy(connection.getInputStream(), null, new File(cachePath), connection.getContentLengthLong());
                    }
                } catch (IOException e) {
                    DebugLog.log(TAG + "prefetch " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // The path is released in every case, so a failed prefetch can be tried again
                    // on a later call.
                    mPrefetching.remove(cachePath);
                }
            }
        });
    }

    private HttpURLConnection open(String url, String serverUniqueId) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Plain http connections get no certificate handling; https ones get the rules of the
        // given server, built fresh for each connection.
        if (connection instanceof HttpsURLConnection) {
            new HttpRequestSSLUtil(mContext, serverUniqueId).setConnectionInfo((HttpsURLConnection) connection);
        }
        connection.setConnectTimeout(TIMEOUT);
        // A read from the NAS may stall for 60 s before it fails.
        connection.setReadTimeout(TIMEOUT * 2);
        // the bytes as stored, so lengths and ranges stay those of the file
        connection.setRequestProperty("Accept-Encoding", "identity");
        return connection;
    }

    /**
     * Copies body to out (when given) and to a file beside cacheFile (when given) that becomes
     * cacheFile once length bytes have arrived.
     */
    private static void copy(InputStream body, OutputStream out, File cacheFile, long length) throws IOException {
        File tmpFile = null;
        OutputStream cacheOut = null;
        try {
            if (cacheFile != null) {
                // The temp file is made in the cache file's own folder, so the final rename stays
                // within one directory.
                File folder = cacheFile.getAbsoluteFile().getParentFile();
                folder.mkdirs();
                // Each temp file gets a unique name, so a relay and a prefetch of the same path
                // write to different files.
                tmpFile = File.createTempFile(cacheFile.getName(), ".tmp", folder);
                cacheOut = new FileOutputStream(tmpFile);
            }
            byte[] buffer = new byte[64 * 1024];
            long copied = 0;
            int count;
            // read returns -1 at end of stream; it cannot return 0 with a non-empty buffer.
            while ((count = body.read(buffer)) > 0) {
                if (out != null) {
                    out.write(buffer, 0, count);
                }
                if (cacheOut != null) {
                    cacheOut.write(buffer, 0, count);
                }
                copied += count;
            }
            if (cacheOut != null) {
                cacheOut.close();
                cacheOut = null;
                // The file is moved in only when exactly the announced length arrived and no other
                // copy finished first. For example, 999 of 1000 bytes, or an existing cache file,
                // leaves the temp file to be deleted below.
                if (copied == length && !cacheFile.exists()) {
                    tmpFile.renameTo(cacheFile);
                }
            }
        } finally {
            // The body is closed on every path. A client that hung up mid-copy makes the write
            // throw, leaving only the temp file, which is removed here.
            body.close();
            if (cacheOut != null) {
                cacheOut.close();
            }
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    private static void writeHead(OutputStream out, int code, String message, Map<String, String> headers, long length) throws IOException {
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(code).append(' ').append(message == null ? "" : message).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        // A negative length means unknown, and then no Content-Length is sent.
        if (length >= 0) {
            head.append("Content-Length: ").append(length).append("\r\n");
        }
        // Every response closes the connection, so a body without a length ends when the socket
        // closes, and no keep-alive requests follow.
        head.append("Connection: close\r\n\r\n");
        // The header text is sent as ISO-8859-1, one byte per character.
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Bytes are read one at a time up to \n, and every \r is dropped, so both CRLF and bare LF
        // line ends work; each byte becomes one char.
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        // The result is null only when the stream ended before any byte; an empty line gives "",
        // which ends the header loop.
        return (c == -1 && line.length() == 0) ? null : line.toString();
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
