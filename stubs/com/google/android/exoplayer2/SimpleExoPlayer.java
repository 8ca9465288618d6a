// Stand-in for ExoPlayer 2's SimpleExoPlayer. It decodes nothing: prepare() reads the main media
// of the source over HTTP on a background thread (side-loaded subtitle sources are not read), then
// reports BUFFERING and READY on the main thread, or an ExoPlaybackException (TYPE_SOURCE) and IDLE
// when the media cannot be read. Duration rule: the media plays at 8 kbit/s, so one byte lasts one
// millisecond (its Content-Length, or the bytes read when the server gives none). The position
// runs on SystemClock.elapsedRealtime() while READY with play-when-ready set; reaching the
// duration reports ENDED.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final Runnable endCheck = this::checkEnded;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = C.TIME_UNSET;
    private long basePositionMs;
    private long baseTimeMs;
    // Each prepare and the release start a new generation, so a late load of an older one is dropped.
    private int generation;

    SimpleExoPlayer(TrackSelector trackSelector) {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        final int gen = ++generation;
        rebase();
        if (resetPosition) {
            basePositionMs = 0;
        }
        durationMs = C.TIME_UNSET;
        setState(STATE_BUFFERING);
        final BaseMediaSource media = (BaseMediaSource) mediaSource;
        Thread loader = new Thread(() -> load(gen, media), "ExoPlayerLoader");
        loader.setDaemon(true);
        loader.start();
    }

    private void load(int gen, BaseMediaSource media) {
        DataSource dataSource = media.dataSourceFactory.createDataSource();
        try {
            long length = dataSource.open(media.uri);
            long read = 0;
            byte[] buffer = new byte[8192];
            int n;
            while ((n = dataSource.read(buffer, 0, buffer.length)) != -1) {
                read += n;
            }
            final long duration = length > 0 ? length : read;
            handler.post(() -> {
                if (gen == generation) {
                    rebase();
                    durationMs = duration;
                    setState(STATE_READY);
                }
            });
        } catch (IOException e) {
            handler.post(() -> {
                if (gen == generation) {
                    ExoPlaybackException error = ExoPlaybackException.createForSource(e);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(error);
                    }
                    rebase();
                    setState(STATE_IDLE);
                }
            });
        } finally {
            dataSource.close();
        }
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        rebase();
        this.playWhenReady = playWhenReady;
        scheduleEndCheck();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        rebase();
        basePositionMs = Math.max(0, durationMs == C.TIME_UNSET ? positionMs : Math.min(positionMs, durationMs));
        if (state == STATE_IDLE) {
            return;
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity(DISCONTINUITY_REASON_SEEK);
        }
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            scheduleEndCheck();
        }
        for (EventListener listener : listeners) {
            listener.onSeekProcessed();
        }
    }

    @Override
    public long getCurrentPosition() {
        long position = basePositionMs;
        if (isRunning()) {
            position += SystemClock.elapsedRealtime() - baseTimeMs;
        }
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    public void release() {
        generation++;
        handler.removeCallbacks(endCheck);
        listeners.clear();
        state = STATE_IDLE;
    }

    private boolean isRunning() {
        return state == STATE_READY && playWhenReady;
    }

    // Fixes the position at the current time, before the state or play-when-ready changes.
    private void rebase() {
        basePositionMs = getCurrentPosition();
        baseTimeMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        state = newState;
        scheduleEndCheck();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, newState);
        }
    }

    private void scheduleEndCheck() {
        handler.removeCallbacks(endCheck);
        if (isRunning() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endCheck, Math.max(0, durationMs - getCurrentPosition()));
        }
    }

    private void checkEnded() {
        if (isRunning() && getCurrentPosition() >= durationMs) {
            rebase();
            setState(STATE_ENDED);
        } else {
            scheduleEndCheck();
        }
    }
}
