// Stand-in for ExoPlayer 2's PlayerView: a FrameLayout (usable in a layout) holding a subtitle
// view and a controller; getController() is the patched UI library's member the app calls.
// Keys: a D-pad key shows the controller and goes on to normal dispatch; the media play/pause,
// fast-forward and rewind keys are handled by the controller.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

/**
 * Unlike ExoPlayer's view, no video surface or artwork view is added, so no picture is drawn; the
 * subtitle view and controller are its only children.
 */
public class PlayerView extends FrameLayout {
    private final SubtitleView subtitleView;
    private final PlayerControlView controller;
    private Player player;

    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        subtitleView = new SubtitleView(context);
        addView(subtitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new PlayerControlView(context);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * ExoPlayer also attaches its video surface and text output to the player here; this stub only
     * hands the player to the controller.
     */
    public void setPlayer(Player player) {
        this.player = player;
        controller.setPlayer(player);
    }

    public Player getPlayer() {
        return player;
    }

    public void setPlaybackPreparer(PlaybackPreparer playbackPreparer) {
        controller.setPlaybackPreparer(playbackPreparer);
    }

    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public SubtitleView getSubtitleView() {
        return subtitleView;
    }

    public PlayerControlView getController() {
        return controller;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                if (down) {
                    controller.show();
                    if (keyCode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        controller.fastForward();
                    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        controller.rewind();
                    } else {
                        controller.togglePlayPause();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (down) {
                    controller.show();
                }
                break;
        }
        return super.dispatchKeyEvent(event);
    }
}
