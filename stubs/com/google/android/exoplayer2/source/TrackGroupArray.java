// Stand-in for ExoPlayer 2's TrackGroupArray (only a callback's parameter type here: the stand-in
// player decodes nothing, so it reports no tracks).
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
