package com.solvetia.ai.iplay.playback;

/**
 * One catch-up channel: epgId names its guide, streamId its recordings.
 */
public class PlaybackChannel {

    private String name;
    private String epgId;
    private String streamId;

    public String getName() {
        return name;
    }

    public String getEpgId() {
        return epgId;
    }

    public String getStreamId() {
        return streamId;
    }
}
