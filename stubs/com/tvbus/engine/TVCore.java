// Stand-in for the tvbus P2P engine's TVCore (com.tvbus.engine). It relays no P2P: a channel URL
// scheme://rest is served by the server stand-in at http://127.0.0.1:8080/stream/scheme/rest.
// The auth URL, domain suffix and account are taken but no auth server is asked. All callbacks run
// in order on the engine's own thread:
// - TVService's start: onInited {"tvcore":0};
// - start(url): the engine pulls the stream once; readable: onPrepared {"http": local URL}, then
//   every second it pulls it again and reports onInfo {"download_rate": bytes pulled in that
//   second, "buffer": percent of the stream's Content-Length pulled, "hls_last_conn": seconds
//   since the last good pull}; unreadable (e.g. HTTP 404): onStop {"errno":-101};
// - stop(): ends the pulls and answers onStop {"errno":0}.
package com.tvbus.engine;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;

public class TVCore {
    private static final String STREAM_BASE = "http://127.0.0.1:8080/stream/";
    private static final int ERRNO_UNREADABLE = -101;
    private static TVCore instance;

    private final ScheduledExecutorService engine;
    private volatile TVListener listener;
    private ScheduledFuture<?> infoTask;
    private int idleSeconds;

    TVCore(String threadName) {
        engine = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread thread = new Thread(r, threadName);
            thread.setDaemon(true);
            return thread;
        });
    }

    public static synchronized TVCore getInstance() {
        if (instance == null) {
            instance = new TVCore("TVCore");
        }
        return instance;
    }

    public void setDomainSuffix(String domainSuffix) {
    }

    public void setAuthUrl(String authUrl) {
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    /** Called by the engine's service when it starts. */
    void init() {
        engine.execute(() -> report(TVListener::onInited, Collections.singletonMap("tvcore", 0)));
    }

    public void start(String url) {
        engine.execute(() -> open(url));
    }

    public void stop() {
        engine.execute(() -> {
            cancelPulls();
            report(TVListener::onStop, Collections.singletonMap("errno", 0));
        });
    }

    private void open(String url) {
        cancelPulls();
        int split = url == null ? -1 : url.indexOf("://");
        String local = split < 0 ? null : STREAM_BASE + url.substring(0, split) + "/" + url.substring(split + 3);
        if (local == null || pull(local) == null) {
            report(TVListener::onStop, Collections.singletonMap("errno", ERRNO_UNREADABLE));
            return;
        }
        report(TVListener::onPrepared, Collections.singletonMap("http", local));
        idleSeconds = 0;
        infoTask = engine.scheduleWithFixedDelay(() -> info(local), 1, 1, TimeUnit.SECONDS);
    }

    private void info(String local) {
        long[] pulled = pull(local);
        idleSeconds = pulled == null ? idleSeconds + 1 : 0;
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("download_rate", pulled == null ? 0 : pulled[0]);
        info.put("buffer", pulled == null ? 0 : pulled[1] > 0 ? (int) (100 * pulled[0] / pulled[1]) : 100);
        info.put("hls_last_conn", idleSeconds);
        report(TVListener::onInfo, info);
    }

    private void cancelPulls() {
        if (infoTask != null) {
            infoTask.cancel(false);
            infoTask = null;
        }
    }

    /** Reads the stream; returns {bytes read, Content-Length or -1}, or null when it cannot be read. */
    private static long[] pull(String local) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(local).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            long read = 0;
            byte[] buffer = new byte[8192];
            int n;
            try (InputStream input = connection.getInputStream()) {
                while ((n = input.read(buffer)) != -1) {
                    read += n;
                }
            }
            return new long[]{read, connection.getContentLengthLong()};
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(BiConsumer<TVListener, String> callback, Map<String, ?> values) {
        TVListener l = listener;
        if (l != null) {
            callback.accept(l, new JSONObject(values).toString());
        }
    }
}
