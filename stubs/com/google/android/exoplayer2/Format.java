// Stand-in for ExoPlayer 2's Format: the description of a side-loaded text track. The stand-in
// player reads no side-loaded tracks, so it keeps none of the description.
package com.google.android.exoplayer2;

public final class Format {

    public static Format createTextSampleFormat(String id, String sampleMimeType, int selectionFlags, String language) {
        return new Format();
    }
}
