/*
 * An immutable model that carries a NAS image request to ServerUrlLoader. A null id becomes "" and
 * null headers become an empty map. equals and hashCode both follow getCacheKey, so two wrappers
 * for the same server and image are equal even when their urls differ.
 */
package com.lanmetro.glidelib.ssl;

import java.util.Collections;
import java.util.Map;

/**
 * An image on a NAS: fetched with the HTTPS settings of the server with this unique id and with
 * these request headers, cached under cacheKey (the image's id, which stays the same when the
 * sid in the url changes; the url when there is none).
 */
public class ServerUrlWrapper {
    private final String mServerUniqueId;
    private final String mUrl;
    private final String mCacheKey;
    private final Map<String, String> mHeaderMap;

    public ServerUrlWrapper(String serverUniqueId, String url, String cacheKey, Map<String, String> headerMap) {
        // With a null id the cache key starts with "/", and HttpRequestSSLUtil receives "".
        mServerUniqueId = serverUniqueId == null ? "" : serverUniqueId;
        mUrl = url;
        mCacheKey = (cacheKey == null || cacheKey.isEmpty()) ? url : cacheKey;
        mHeaderMap = headerMap == null ? Collections.<String, String>emptyMap() : headerMap;
    }

    String getServerUniqueId() {
        return mServerUniqueId;
    }

    String getUrl() {
        return mUrl;
    }

    Map<String, String> getHeaderMap() {
        return mHeaderMap;
    }

    String getCacheKey() {
        // Example: id "abc" with cache key "img42" gives "abc/img42"; without a cache key, the url
        // takes its place.
        return mServerUniqueId + "/" + mCacheKey;
    }

    // Glide's memory cache matches requests by their model.
    @Override
    public boolean equals(Object o) {
        return o instanceof ServerUrlWrapper && getCacheKey().equals(((ServerUrlWrapper) o).getCacheKey());
    }

    @Override
    public int hashCode() {
        return getCacheKey().hashCode();
    }
}
