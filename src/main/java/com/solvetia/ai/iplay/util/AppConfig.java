package com.solvetia.ai.iplay.util;

import android.Manifest;

/**
 * The app's settings: server addresses and fixed values.
 */
public class AppConfig {

    public static class Settings {
        /** JSON-DNS query; the domain is appended. */
        public String serverUrl = "http://dns.example/resolve?name=";
        public String pingUrl = "http://dns.example/ping";
        /** Relay host chosen after login from the account's brHost list. */
        public String brHost = "";
    }

    public static final Settings settings = new Settings();

    public static class Api {
        public static String epgBase = "http://epg.example/epg0/";
        /** Bus URL resolver; empty turns resolving off. */
        public static String resolveServer = "";
    }

    public static class Config {
        /** Key for encoded channel URLs; empty means the URLs are plain. */
        public String decodeKey = "";
    }

    public static final Config config = new Config();

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    public static final int pageSize = 20;
}
