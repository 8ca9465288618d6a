// Stand-in for ExoPlayer 2's TrackSelector: the type the player factory takes.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
