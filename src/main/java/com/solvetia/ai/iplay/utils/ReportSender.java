/*
 * POSTs a plain-text UTF-8 body with a new OkHttpClient for each call. It turns any non-2xx reply
 * into an IOException, so callers see one exception type for both network and server failures.
 */
package com.solvetia.ai.iplay.utils;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * POSTs a report text; blocking, so call it off the main thread.
 */
public class ReportSender {

    public void send(String url, String body) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body))
                .build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("report failed: HTTP " + response.code());
            }
        }
    }
}
