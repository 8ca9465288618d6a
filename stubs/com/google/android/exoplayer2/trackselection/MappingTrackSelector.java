// Stand-in for ExoPlayer 2's MappingTrackSelector. The stand-in player decodes nothing and maps no
// tracks to renderers, so getCurrentMappedTrackInfo() stays null (as a real selector's is before
// any tracks are known) and onTracksChanged is never reported.
package com.google.android.exoplayer2.trackselection;

public abstract class MappingTrackSelector extends TrackSelector {
    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return null;
    }

    public abstract static class MappedTrackInfo {
        public static final int RENDERER_SUPPORT_UNSUPPORTED_TRACKS = 1;

        public abstract int getTypeSupport(int trackType);
    }
}
