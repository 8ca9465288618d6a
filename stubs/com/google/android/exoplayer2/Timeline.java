// Stand-in for ExoPlayer 2's Timeline (only a callback's parameter type here: the stand-in player
// reports no timeline changes).
package com.google.android.exoplayer2;

public abstract class Timeline {
}
