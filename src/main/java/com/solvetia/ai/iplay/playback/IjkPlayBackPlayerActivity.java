/*
 * Plays one catch-up recording full screen. onCreate wires the player callbacks, shows the loading
 * animation, then sets the path from the videoInfo extra. Once prepared, playback starts. The
 * first rendered frame or an error hides the loading image, and an error also shows a toast.
 * Reaching the end finishes the activity.
 */
package com.solvetia.ai.iplay.playback;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.BaseActivity;
import com.upyun.upplayer.widget.UpVideoView;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Full-screen catch-up player: plays the recording URL handed in as videoInfo's p2purl.
 */
public class IjkPlayBackPlayerActivity extends BaseActivity {
    private UpVideoView videoView;
    private ImageView loadingImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_player);
        videoView = findViewById(R.id.playback_video_view);
        loadingImage = findViewById(R.id.playback_loading_image);
        // Listeners are set before setVideoPath, so callbacks from the first preparation reach
        // them.
        videoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    showLoading(false);
                }
                // Returns true for every info code, not only rendering start.
                return true;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                showLoading(false);
                Toast.makeText(context, R.string.playback_play_failed, Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled. The activity stays open with the
                // loading image hidden.
                return true;
            }
        });
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                finish();
            }
        });
        // The extra must be present. If videoInfo is missing, getParcelableExtra returns null and
        // the next line throws.
        VideoInfo videoInfo = getIntent().getParcelableExtra("videoInfo");
        logger.debug("playback url=" + videoInfo.getP2purl());
        // Loading shows before the path is set, so the animation runs while the stream prepares.
        showLoading(true);
        videoView.setVideoPath(videoInfo.getP2purl());
    }

    private void showLoading(boolean show) {
        // The image's background must be an AnimationDrawable, or this cast throws.
        AnimationDrawable animation = (AnimationDrawable) loadingImage.getBackground();
        if (show) {
            loadingImage.setVisibility(View.VISIBLE);
            animation.start();
        } else {
            loadingImage.setVisibility(View.GONE);
            animation.stop();
        }
    }

    @Override
    protected void onDestroy() {
        videoView.e();
        super.onDestroy();
    }
}
