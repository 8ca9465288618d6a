package com.solvetia.ai.iplay.model;

/**
 * One source of a live channel, e.g. tvbus://..., p2p://.../... or http://...
 */
public class ChannelUrlItem {

    private String path;

    public String getPath() {
        return path;
    }
}
