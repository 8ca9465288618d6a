// Stand-in for ExoPlayer 2's AdaptiveTrackSelection; only its Factory is made here.
package com.google.android.exoplayer2.trackselection;

public final class AdaptiveTrackSelection implements TrackSelection {

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
