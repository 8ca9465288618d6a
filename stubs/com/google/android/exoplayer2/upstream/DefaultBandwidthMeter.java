// Stand-in for ExoPlayer 2's DefaultBandwidthMeter (the app makes one and never uses it).
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter {
}
