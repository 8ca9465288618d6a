package com.solvetia.ai.iplay.playback;

/**
 * Hosts and paths of the catch-up service. The hosts change to an address after a JSON-DNS lookup.
 */
public class UrlConfig {

    public static String apiDomain = "playback.example";
    public static String epgDomain = "epg.example";
    public static String apiHost = "http://" + apiDomain;
    public static String epgHost = "http://" + epgDomain;

    /** The catch-up channel list. */
    public static String playbackListPath = "/catchup/channels";
    /** A recording; the stream id, start and duration follow. */
    public static String playbackPath = "/catchup/play?id=";

    public static String buildUrl(String path) {
        return apiHost + path;
    }

    public static String getEpgBaseUrl() {
        return epgHost;
    }
}
