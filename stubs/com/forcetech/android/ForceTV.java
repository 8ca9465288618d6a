// Stand-in for ForceTV (com.forcetech.android), the p2p engine, with its obfuscated names. It
// relays no P2P: the channel p2p://host/channel is served by the server stand-in at
// http://127.0.0.1:8080/stream/p2p/host/channel.
// - a(): starts the engine (nothing to start here: the server stand-in serves the streams);
// - a(host, channel): starts the channel and returns its local play URL;
// - b(id): the started channel's info: the engine pulls its stream once and reports the pull as
//   one second's download, in kbit/s; null for a channel not started, "0" when it cannot be read;
// - c(): stops the engine and its channels.
package com.forcetech.android;

import com.solvetia.ai.iplay.model.ForceTVChannelInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ForceTV {
    private static final String STREAM_BASE = "http://127.0.0.1:8080/stream/p2p/";
    private static final Map<String, String> channels = new ConcurrentHashMap<>();

    public void a() {
    }

    public String a(String host, String channel) {
        String url = STREAM_BASE + host + "/" + channel;
        channels.put(channel, url);
        return url;
    }

    public ForceTVChannelInfo b(String id) {
        String url = channels.get(id);
        if (url == null) {
            return null;
        }
        ForceTVChannelInfo info = new ForceTVChannelInfo();
        info.setDownload_flowkbps(String.valueOf(pull(url) * 8 / 1000));
        return info;
    }

    public static void c() {
        channels.clear();
    }

    /** Reads the stream; returns the bytes read, 0 when it cannot be read. */
    private static long pull(String url) {
        HttpURLConnection connection = null;
        long read = 0;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return 0;
            }
            byte[] buffer = new byte[8192];
            int n;
            try (InputStream input = connection.getInputStream()) {
                while ((n = input.read(buffer)) != -1) {
                    read += n;
                }
            }
            return read;
        } catch (IOException e) {
            return 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
