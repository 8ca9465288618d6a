// Stand-in for ExoPlayer 2's PlaybackParameters (only a callback's parameter type here: the
// stand-in player always plays at normal speed and never reports a change).
package com.google.android.exoplayer2;

public final class PlaybackParameters {
}
