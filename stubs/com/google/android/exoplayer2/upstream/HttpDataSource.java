// Stand-in for ExoPlayer 2's HttpDataSource, its Factory and its bad-response error.
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

public interface HttpDataSource extends DataSource {

    interface Factory extends DataSource.Factory {
        @Override
        HttpDataSource createDataSource();
    }

    final class InvalidResponseCodeException extends IOException {
        public InvalidResponseCodeException(int responseCode, String url) {
            super("Response code: " + responseCode + " for " + url);
        }
    }
}
