// Stand-in for OkGo's entry point (com.lzy.okgo.OkGo): the global settings (client, cache mode,
// cache time, retry count, common headers), the request factory get(url) and the in-memory
// response cache behind IF_NONE_CACHE_REQUEST.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo instance = new OkGo();

    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private CacheMode cacheMode = CacheMode.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount = 3;
    private HttpHeaders commonHeaders = new HttpHeaders();
    private final Map<String, Object[]> cache = new HashMap<>();

    public static OkGo getInstance() {
        return instance;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    /** The cache belongs to the application, so a new application starts with none. */
    public OkGo init(Application app) {
        if (context != app) {
            synchronized (cache) {
                cache.clear();
            }
        }
        context = app;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public OkGo setCacheMode(CacheMode mode) {
        cacheMode = mode;
        return this;
    }

    /** The cache time in ms; -1 never expires. */
    public OkGo setCacheTime(long time) {
        cacheTime = time;
        return this;
    }

    public OkGo setRetryCount(int count) {
        retryCount = count;
        return this;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public CacheMode getCacheMode() {
        return cacheMode;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public Map<String, String> getCommonHeaders() {
        return commonHeaders.headersMap;
    }

    /** The cached body under key if it is younger than cacheTime (-1: no limit), else null. */
    public String getCache(String key, long cacheTime) {
        synchronized (cache) {
            Object[] entry = cache.get(key);
            if (entry == null || (cacheTime >= 0 && System.currentTimeMillis() - (Long) entry[0] >= cacheTime)) {
                return null;
            }
            return (String) entry[1];
        }
    }

    public void putCache(String key, String body) {
        synchronized (cache) {
            cache.put(key, new Object[]{System.currentTimeMillis(), body});
        }
    }
}
