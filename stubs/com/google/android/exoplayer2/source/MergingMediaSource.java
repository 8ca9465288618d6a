// Stand-in for ExoPlayer 2's MergingMediaSource: plays its sources together. The stand-in player
// reads the first (the main media); the others (side-loaded subtitles) are not read.
package com.google.android.exoplayer2.source;

public final class MergingMediaSource extends BaseMediaSource {

    public MergingMediaSource(MediaSource... sources) {
        super(((BaseMediaSource) sources[0]).uri, ((BaseMediaSource) sources[0]).dataSourceFactory);
    }
}
