// Stand-in for ExoPlayer 2's DefaultHttpDataSource: a GET over HttpURLConnection with the given
// request headers, following redirects; a response other than 2xx is an InvalidResponseCodeException.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Takes a bare Uri and always reads from byte 0, unlike ExoPlayer's DefaultHttpDataSource, whose
 * open takes a DataSpec and can request a byte range.
 */
public class DefaultHttpDataSource implements HttpDataSource {
    private static final int TIMEOUT_MS = 8000;
    private final Map<String, String> requestHeaders;
    private HttpURLConnection connection;
    private InputStream input;

    public DefaultHttpDataSource(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    @Override
    public long open(Uri uri) throws IOException {
        connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setInstanceFollowRedirects(true);
        for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        int code = connection.getResponseCode();
        if (code < 200 || code > 299) {
            throw new InvalidResponseCodeException(code, uri.toString());
        }
        input = connection.getInputStream();
        return connection.getContentLengthLong();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return input.read(buffer, offset, length);
    }

    @Override
    public void close() {
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
