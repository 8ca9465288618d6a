// Stand-in for OkGo's request base (com.lzy.okgo.request.base.Request<T, R>): tag, cache mode,
// cache key (default: the URL), cache time, and execute(callback).
// execute takes any callback, so a chain whose T was inferred as Object still reaches it.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request> {
    protected final String url;
    private Object tag;
    private CacheMode cacheMode;
    private String cacheKey;
    private long cacheTime;

    protected Request(String url) {
        this.url = url;
        cacheMode = OkGo.getInstance().getCacheMode();
        cacheTime = OkGo.getInstance().getCacheTime();
    }

    protected abstract okhttp3.Request.Builder newRequest();

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /** The cache time in ms; -1 never expires. */
    @SuppressWarnings("unchecked")
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public void execute(AbsCallback<?> callback) {
        final AbsCallback<Object> cb = (AbsCallback<Object>) callback;
        final Handler handler = new Handler(Looper.getMainLooper());
        final String key = cacheKey != null ? cacheKey : url;
        final Request<Object, ?> request = (Request<Object, ?>) this;
        handler.post(() -> {
            cb.onStart(request);
            // Only IF_NONE_CACHE_REQUEST reads the cache in this stub. OkGo also reads it under
            // FIRST_CACHE_THEN_REQUEST (cache first, then the network) and
            // REQUEST_FAILED_READ_CACHE (cache after a failed request), but here those modes go
            // straight to the network.
            if (cacheMode == CacheMode.IF_NONE_CACHE_REQUEST) {
                String cached = OkGo.getInstance().getCache(key, cacheTime);
                if (cached != null) {
                    try {
                        cb.onCacheSuccess(new Response<>(cb.convertResponse(cached), null));
                    } catch (Exception ex) {
                        cb.onError(new Response<>(null, String.valueOf(ex)));
                    }
                    return;
                }
            }
            send(cb, key, handler);
        });
    }

    private void send(final AbsCallback<Object> cb, final String key, final Handler handler) {
        okhttp3.Request.Builder builder = newRequest().url(url).tag(tag);
        for (Map.Entry<String, String> header : OkGo.getInstance().getCommonHeaders().entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        final int retryCount = OkGo.getInstance().getRetryCount();
        OkGo.getInstance().getOkHttpClient().newCall(builder.build()).enqueue(new Callback() {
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
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        error("HTTP " + response.code() + " " + response.message());
                        return;
                    }
                    String text = response.body().string();
                    Object body = cb.convertResponse(text);
                    if (cacheMode != CacheMode.NO_CACHE) {
                        OkGo.getInstance().putCache(key, text);
                    }
                    // No onFinish follows onSuccess, onCacheSuccess or onError in this stub,
                    // whereas OkGo calls onFinish after each of them.
                    handler.post(() -> cb.onSuccess(new Response<>(body, response.message())));
                } catch (Exception ex) {
                    error(String.valueOf(ex));
                } finally {
                    response.close();
                }
            }

            private void error(String message) {
                handler.post(() -> cb.onError(new Response<>(null, message)));
            }
        });
    }
}
