// Stand-in for ExoPlayer 2's PlayerControlView, with the members the app's patched UI library
// has public: rewind() (5 s back) and fastForward() (15 s on). It shows "position / duration"
// while visible; show() hides it again after 5 s.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

import java.util.Locale;

/**
 * Unlike ExoPlayer's controller, which has play, pause, seek and time-bar buttons, this stub adds
 * only the position text, so it takes no touch input and acts only through calls such as those
 * from PlayerView's key handling.
 */
public class PlayerControlView extends FrameLayout {
    private static final int REWIND_MS = 5000;
    private static final int FAST_FORWARD_MS = 15000;
    private static final int SHOW_TIMEOUT_MS = 5000;

    public interface VisibilityListener {
        void onVisibilityChange(int visibility);
    }

    private final TextView positionText;
    private final Runnable hideAction = () -> setVisibility(GONE);
    private final Runnable updateAction = this::updateProgress;
    private Player player;
    private PlaybackPreparer playbackPreparer;
    private VisibilityListener visibilityListener;

    public PlayerControlView(Context context) {
        super(context);
        positionText = new TextView(context);
        positionText.setTextColor(Color.WHITE);
        addView(positionText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setVisibility(GONE);
    }

    void setPlayer(Player player) {
        this.player = player;
        updateProgress();
    }

    void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        this.playbackPreparer = playbackPreparer;
    }

    public void setVisibilityListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        boolean changed = getVisibility() != visibility;
        super.setVisibility(visibility);
        if (changed) {
            updateProgress();
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChange(visibility);
            }
        }
    }

    public void show() {
        setVisibility(VISIBLE);
        removeCallbacks(hideAction);
        postDelayed(hideAction, SHOW_TIMEOUT_MS);
    }

    public void rewind() {
        if (player != null) {
            player.seekTo(Math.max(player.getCurrentPosition() - REWIND_MS, 0));
        }
    }

    public void fastForward() {
        if (player != null) {
            // Unlike ExoPlayer, which caps the target at the duration when that is known, this
            // stub seeks past the end whenever the position plus 15 s exceeds it.
            player.seekTo(player.getCurrentPosition() + FAST_FORWARD_MS);
        }
    }

    /** Play/pause: an idle player is handed to the preparer first. */
    void togglePlayPause() {
        if (player == null) {
            return;
        }
        if (player.getPlaybackState() == Player.STATE_IDLE && playbackPreparer != null) {
            playbackPreparer.preparePlayback();
        }
        player.setPlayWhenReady(!player.getPlayWhenReady());
    }

    private void updateProgress() {
        removeCallbacks(updateAction);
        if (player == null || getVisibility() != VISIBLE) {
            return;
        }
        long duration = player.getDuration();
        positionText.setText(format(player.getCurrentPosition()) + " / "
                + (duration == C.TIME_UNSET ? "--:--" : format(duration)));
        postDelayed(updateAction, 1000);
    }

    private static String format(long ms) {
        long s = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
