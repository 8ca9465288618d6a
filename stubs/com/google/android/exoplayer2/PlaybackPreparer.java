// Stand-in for ExoPlayer 2's PlaybackPreparer: asked by the controller to prepare an idle player.
package com.google.android.exoplayer2;

public interface PlaybackPreparer {
    void preparePlayback();
}
