// Stand-in for ExoPlayer 2's DefaultHttpDataSourceFactory, with the constructor the app calls: the
// request headers as a map (stock 2.x takes a user agent instead).
package com.google.android.exoplayer2.upstream;

import java.util.Map;

public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {
    private final Map<String, String> requestHeaders;

    public DefaultHttpDataSourceFactory(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new DefaultHttpDataSource(requestHeaders);
    }
}
