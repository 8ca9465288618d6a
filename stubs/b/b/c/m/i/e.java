// Stand-in for the obfuscated OkGo-style HTTP library's request base (b.b.c.m.i.e<T, R>, OkGo's
// Request): tag, cache mode, cache key (default: the URL), cache time, and a(callback) = execute.
// execute takes any callback, so a chain whose T was inferred as Object still reaches it.
package b.b.c.m.i;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class e<T, R extends e> {
    protected final String url;
    private Object tag;
    private b.b.c.d.b_2 cacheMode;
    private String cacheKey;
    private long cacheTime;

    protected e(String url) {
        this.url = url;
        cacheMode = b.b.c.b_2.k().getCacheMode();
        cacheTime = b.b.c.b_2.k().getCacheTime();
    }

    protected abstract Request.Builder newRequest();

    @SuppressWarnings("unchecked")
    public R a(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R a(b.b.c.d.b_2 cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R c(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /** The cache time in ms; -1 never expires. */
    @SuppressWarnings("unchecked")
    public R a(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public void a(b.b.c.e.a<?> callback) {
        final b.b.c.e.a<Object> cb = (b.b.c.e.a<Object>) callback;
        final Handler handler = new Handler(Looper.getMainLooper());
        final String key = cacheKey != null ? cacheKey : url;
        final e<Object, ?> request = (e<Object, ?>) this;
        handler.post(() -> {
            cb.a(request);
            if (cacheMode == b.b.c.d.b_2.IF_NONE_CACHE_REQUEST) {
                String cached = b.b.c.b_2.k().getCache(key, cacheTime);
                if (cached != null) {
                    try {
                        cb.c(new b.b.c.l.f<>(cb.d(cached), null));
                    } catch (Exception ex) {
                        cb.a(new b.b.c.l.f<>(null, String.valueOf(ex)));
                    }
                    return;
                }
            }
            send(cb, key, handler);
        });
    }

    private void send(final b.b.c.e.a<Object> cb, final String key, final Handler handler) {
        Request.Builder builder = newRequest().url(url).tag(tag);
        for (Map.Entry<String, String> header : b.b.c.b_2.k().getCommonHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final int retryCount = b.b.c.b_2.k().getRetryCount();
        b.b.c.b_2.k().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, IOException ex) {
                if (retries++ < retryCount) {
                    call.clone().enqueue(this);
                    return;
                }
                error(String.valueOf(ex));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        error("HTTP " + response.code() + " " + response.message());
                        return;
                    }
                    String text = response.body().string();
                    Object body = cb.d(text);
                    if (cacheMode != b.b.c.d.b_2.NO_CACHE) {
                        b.b.c.b_2.k().putCache(key, text);
                    }
                    handler.post(() -> cb.b(new b.b.c.l.f<>(body, response.message())));
                } catch (Exception ex) {
                    error(String.valueOf(ex));
                } finally {
                    response.close();
                }
            }

            private void error(String message) {
                handler.post(() -> cb.a(new b.b.c.l.f<>(null, message)));
            }
        });
    }
}
