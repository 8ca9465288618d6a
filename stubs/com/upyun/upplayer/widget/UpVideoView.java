// Stand-in for UPYUN's UpVideoView (com.upyun.upplayer.widget), an ijkplayer video view: a
// FrameLayout usable in layouts. It decodes nothing: setVideoPath() reads the URL over HTTP on a
// background thread, then on the main thread reports prepared, or an error (what MEDIA_ERROR_IO,
// extra the HTTP status or 0) when the URL cannot be read. start() plays: info 3 (first frame),
// then completion once the media's duration has run on SystemClock.elapsedRealtime(). Duration
// rule (as the ExoPlayer stand-in): 1 byte of media per ms. e() stops and releases.
package com.upyun.upplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class UpVideoView extends FrameLayout {
    private final IMediaPlayer player = new IMediaPlayer() {
        @Override
        public void start() {
            UpVideoView.this.start();
        }

        @Override
        public void reset() {
            e();
        }
    };
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable completion = this::complete;
    private IMediaPlayer.OnPreparedListener onPreparedListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnErrorListener onErrorListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    // Each setVideoPath and each stop start a new generation, so a late load of an older one is dropped.
    private int generation;
    private boolean prepared;
    private boolean playing;
    private boolean firstFrameShown;
    private long durationMs;
    private long positionMs;
    private long startedAtMs;

    public UpVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The decoder choice (0 software, otherwise hardware); the stand-in decodes with neither. */
    public void setHardware(int hardware) {
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setVideoPath(String path) {
        e();
        final int gen = generation;
        Thread loader = new Thread(() -> load(gen, path), "UpVideoViewLoader");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(int gen, String path) {
        HttpURLConnection connection = null;
        int status = 0;
        long read = 0;
        try {
            connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            status = connection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                byte[] buffer = new byte[8192];
                int n;
                try (InputStream input = connection.getInputStream()) {
                    while ((n = input.read(buffer)) != -1) {
                        read += n;
                    }
                }
            }
        } catch (IOException ignored) {
            status = 0;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final boolean readable = status == HttpURLConnection.HTTP_OK;
        final int extra = status;
        final long duration = read;
        handler.post(() -> {
            if (gen != generation) {
                return;
            }
            if (!readable) {
                if (onErrorListener != null) {
                    onErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_IO, extra);
                }
                return;
            }
            prepared = true;
            durationMs = duration;
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared(player);
            }
        });
    }

    public void start() {
        if (!prepared || playing) {
            return;
        }
        playing = true;
        startedAtMs = SystemClock.elapsedRealtime();
        handler.postDelayed(completion, Math.max(0, durationMs - positionMs));
        if (!firstFrameShown) {
            firstFrameShown = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(player, IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Stops playback and releases the media. */
    public void e() {
        generation++;
        handler.removeCallbacks(completion);
        prepared = false;
        playing = false;
        firstFrameShown = false;
        positionMs = 0;
    }

    private void complete() {
        positionMs = Math.min(durationMs, positionMs + SystemClock.elapsedRealtime() - startedAtMs);
        if (positionMs < durationMs) {
            handler.postDelayed(completion, durationMs - positionMs);
            return;
        }
        playing = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(player);
        }
    }
}
