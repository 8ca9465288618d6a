// Stand-in for ExoPlayer 2's TrackSelectionArray (only a callback's parameter type here).
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
