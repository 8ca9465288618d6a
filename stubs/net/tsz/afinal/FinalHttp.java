// Stand-in for afinal's net.tsz.afinal.FinalHttp: GET and form POST over OkHttp with a timeout and
// a retry count for failed connections; the AjaxCallBack runs on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FinalHttp {
    private static final OkHttpClient baseClient = new OkHttpClient();

    private int timeout = 10 * 1000;
    private int retryCount = 5;

    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public void get(String url, AjaxCallBack<String> callBack) {
        send(new Request.Builder().url(url).get().build(), callBack);
    }

    public void post(String url, AjaxCallBack<String> callBack) {
        post(url, null, callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
        RequestBody body = params != null ? params.getEntity() : RequestBody.create(null, new byte[0]);
        send(new Request.Builder().url(url).post(body).build(), callBack);
    }

    private void send(Request request, final AjaxCallBack<String> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        OkHttpClient client = baseClient.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();
        handler.post(callBack::onStart);
        client.newCall(request).enqueue(new Callback() {
            private int retries;

            @Override
            public void onFailure(Call call, final IOException e) {
                if (retries++ < retryCount) {
                    call.clone().enqueue(this);
                    return;
                }
                handler.post(() -> callBack.onFailure(e, -1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                final String message = response.message();
                final String text;
                try {
                    text = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                if (response.isSuccessful()) {
                    handler.post(() -> callBack.onSuccess(text));
                } else {
                    final IOException e = new IOException("HTTP " + code + " " + message);
                    handler.post(() -> callBack.onFailure(e, code, e.getMessage()));
                }
            }
        });
    }
}
