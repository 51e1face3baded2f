/*
 * A Glide model loader that fetches a NAS image over HttpURLConnection. buildLoadData keys the
 * request by the wrapper's cache key and gives Glide a Fetcher. Glide calls loadData on a worker
 * thread and cleanup once it has finished with the stream. An https connection first gets its
 * server's certificate settings, then timeouts and headers, and only a 2xx response reaches
 * onDataReady.
 */
package com.lanmetro.glidelib.ssl;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.util.HttpRequestSSLUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Loads a ServerUrlWrapper with HttpURLConnection: an https url with the certificate choice of its
 * server (HttpRequestSSLUtil).
 */
public class ServerUrlLoader implements ModelLoader<ServerUrlWrapper, InputStream> {
    /**
     * 30 seconds, used both for connecting and for each read.
     */
    private static final int TIMEOUT = 30 * 1000;

    private final Context mContext;

    ServerUrlLoader(Context context) {
        mContext = context;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull ServerUrlWrapper model, int width, int height, @NonNull Options options) {
        // The key is the server id plus the image id, so the same image requested with a new
        // session url is served from the cache.
        return new LoadData<>(new ObjectKey(model.getCacheKey()), new Fetcher(mContext, model));
    }

    @Override
    public boolean handles(@NonNull ServerUrlWrapper model) {
        // Urls that do not start with "http", including null, are left to other loaders; "https"
        // also matches this prefix.
        return model.getUrl() != null && model.getUrl().startsWith("http");
    }

    private static class Fetcher implements DataFetcher<InputStream> {
        private final Context mContext;
        private final ServerUrlWrapper mModel;
        /**
         * Set in loadData and released in cleanup; each Fetcher serves one load.
         */
        private HttpURLConnection mConnection;
        private InputStream mStream;

        Fetcher(Context context, ServerUrlWrapper model) {
            mContext = context;
            mModel = model;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            try {
                mConnection = (HttpURLConnection) new URL(mModel.getUrl()).openConnection();
                if (mConnection instanceof HttpsURLConnection) {
                    // The certificate settings, timeouts and headers must all be in place before
                    // getResponseCode below sends the request.
                    new HttpRequestSSLUtil(mContext, mModel.getServerUniqueId()).setConnectionInfo((HttpsURLConnection) mConnection);
                }
                mConnection.setConnectTimeout(TIMEOUT);
                mConnection.setReadTimeout(TIMEOUT);
                for (Map.Entry<String, String> header : mModel.getHeaderMap().entrySet()) {
                    // Headers with a null or empty value are skipped rather than sent empty.
                    if (header.getValue() != null && !header.getValue().isEmpty()) {
                        mConnection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                int code = mConnection.getResponseCode();
                // Example: 200 and 206 pass, while 304, 401 and 500 fail with an HttpException
                // that carries the code.
                if (code / 100 != 2) {
                    callback.onLoadFailed(new HttpException(mConnection.getResponseMessage(), code));
                    return;
                }
                // The stream stays open after onDataReady, because Glide reads it afterwards, and
                // is closed in cleanup.
                mStream = mConnection.getInputStream();
                callback.onDataReady(mStream);
            } catch (IOException e) {
                // A malformed url throws MalformedURLException, which is an IOException, so it
                // also ends up here as a failed load.
                DebugLog.log(e);
                callback.onLoadFailed(e);
            }
        }

        @Override
        public void cleanup() {
            try {
                if (mStream != null) {
                    mStream.close();
                }
            } catch (IOException e) {
                // nothing left to read
            }
            if (mConnection != null) {
                // cleanup runs whether or not the load succeeded, so mStream may still be null;
                // disconnecting after the close releases the connection.
                mConnection.disconnect();
            }
        }

        @Override
        public void cancel() {
            // a started request runs to its end; Glide drops its result
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // REMOTE marks the data as coming from the network, so Glide's default disk cache
            // strategy keeps the original bytes.
            return DataSource.REMOTE;
        }
    }

    public static class Factory implements ModelLoaderFactory<ServerUrlWrapper, InputStream> {
        private final Context mContext;

        public Factory(Context context) {
            mContext = context;
        }

        @NonNull
        @Override
        public ModelLoader<ServerUrlWrapper, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Each loader gets the factory's context; multiFactory is not used, since no other
            // loader is called.
            return new ServerUrlLoader(mContext);
        }

        @Override
        public void teardown() {
        }
    }
}
