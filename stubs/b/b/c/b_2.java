// Stand-in for the obfuscated OkGo-style HTTP library's entry point (b.b.c.b_2, OkGo): the global
// settings (client, cache mode, cache time, retry count, common headers), the request factory b(url)
// and the in-memory response cache behind IF_NONE_CACHE_REQUEST.
package b.b.c;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

public class b_2 {
    private static final b_2 instance = new b_2();

    private Application context;
    private OkHttpClient okHttpClient = new OkHttpClient();
    private b.b.c.d.b_2 cacheMode = b.b.c.d.b_2.NO_CACHE;
    private long cacheTime = -1;
    private int retryCount = 3;
    private b.b.c.l.a_2 commonHeaders = new b.b.c.l.a_2();
    private final Map<String, Object[]> cache = new HashMap<>();

    public static b_2 k() {
        return instance;
    }

    public static <T> b.b.c.m.b_2<T> b(String url) {
        return new b.b.c.m.b_2<>(url);
    }

    /** init: the cache belongs to the application, so a new application starts with none. */
    public b_2 a(Application app) {
        if (context != app) {
            synchronized (cache) {
                cache.clear();
            }
        }
        context = app;
        return this;
    }

    public b_2 a(OkHttpClient client) {
        okHttpClient = client;
        return this;
    }

    public b_2 a(b.b.c.d.b_2 mode) {
        cacheMode = mode;
        return this;
    }

    /** The cache time in ms; -1 never expires. */
    public b_2 a(long time) {
        cacheTime = time;
        return this;
    }

    public b_2 a(int count) {
        retryCount = count;
        return this;
    }

    public b_2 a(b.b.c.l.a_2 headers) {
        commonHeaders.headersMap.putAll(headers.headersMap);
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public b.b.c.d.b_2 getCacheMode() {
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
