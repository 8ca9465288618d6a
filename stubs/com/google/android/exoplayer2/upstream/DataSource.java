// Stand-in for ExoPlayer 2's DataSource and its Factory: reads one URI from start to end.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

public interface DataSource {

    interface Factory {
        DataSource createDataSource();
    }

    /** Opens the URI; returns its length in bytes, or -1 when it is not known. */
    long open(Uri uri) throws IOException;

    /** Returns the number of bytes read, or -1 at the end. */
    int read(byte[] buffer, int offset, int length) throws IOException;

    void close();
}
