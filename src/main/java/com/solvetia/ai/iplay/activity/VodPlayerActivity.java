/*
 * Plays one movie or series episode full-screen with ExoPlayer, adding a sideloaded SRT subtitle
 * track, resume-from-history and an issue report dialog. onCreate binds the views and reads the
 * intent, which also starts a background HandlerThread. onResume calls startLoading, which shows
 * the loading overlay and asks the worker (ForceTvHandler) for a play URL. A non-empty result is
 * posted to the main-thread messageHandler, which runs startPlayback, and while the overlay is
 * visible the worker polls channel info once a second to update the speed text. Once the player is
 * ready, history is saved every 60 seconds; onPause, onStop and onNewIntent all go through
 * stopPlayback, and the shared finished flag makes both handlers drop queued work apart from the
 * worker's stop.
 */
package com.solvetia.ai.iplay.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.db.HistoryRepository;
import com.solvetia.ai.iplay.dialog.DialogHelper;
import com.solvetia.ai.iplay.dialog.PlayerIssue;
import com.solvetia.ai.iplay.util.DateUtils;
import com.solvetia.ai.iplay.util.DeviceInfo;
import com.solvetia.ai.iplay.util.NetworkSpeedUtil;
import com.solvetia.ai.iplay.util.ServerConfig;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.forcetech.android.ForceTV;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 点播播放页面
 */
public class VodPlayerActivity extends BaseActivity implements PlaybackPreparer, PlayerControlView.VisibilityListener {


    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    /**
     * Accepts cookies only from the server that set them. bindViews installs it as the
     * process-wide default CookieHandler, so it applies to java.net connections opened anywhere in
     * the process once this screen has been created.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Message codes: msgLoadUrl, msgStopForceTv and msgHideLoading are sent to the worker handler,
     * while msgShowChannelInfo, msgStartPlayback and msgSaveHistory are sent to messageHandler on
     * the main thread. The two handlers have separate queues, so removeMessages on one never
     * touches the other.
     */
    private final int msgLoadUrl = 0x2712;
    private final int msgStopForceTv = 0x2713;
    private final int msgHideLoading = 0x2714;
    private final int msgShowChannelInfo = 0x2715;
    private final int msgStartPlayback = 0x2716;
    private final int msgSaveHistory = 0x2719;
    /**
     * Caption visibility state. toggleSubtitles flips it and startPlayback applies it to each
     * newly built player, so the choice survives player release and re-creation.
     */
    boolean subtitlesOn = true;

    private PlayerView playerView;
    private TextView subtitleToggle;
    private ForceTV forceTv = null;
    private ForceTvHandler workHandler;
    private RelativeLayout loadingLayout;
    private ImageView loadingImage;
    private TextView speedText;

    /**
     * Set in onStop and onDestroy and cleared in onResume. While it is true, messageHandler
     * ignores every message and the worker ignores all but msgStopForceTv.
     */
    private boolean finished = false;
    private DramaInfo drama;
    private VideoInfo video;
    private List<VideoInfo> episodeList = new ArrayList<>();
    private TextView titleText;
    /**
     * Dialog type code handed to PlayerIssue in showReportDialog.
     */
    private static final int dialogType = 0x68;
    /**
     * Index into seasonMap's list for the current season, not the episode number. playNextEpisode
     * advances it and resets it to 0 at a season change.
     */
    private int episodeIndex = 0;
    /**
     * Episode lists keyed by season number, replaced wholesale by the intent extra in
     * initFromIntent.
     */
    private Map<Integer, List<VideoInfo>> seasonMap = new HashMap<>();
    private SimpleExoPlayer exoPlayer;
    private String playUrl;
    private DefaultTrackSelector trackSelector;
    /**
     * Reset to null for each new player so that onTracksChanged checks the first track set it
     * reports. It is compared by reference, so the same array is never checked twice.
     */
    private TrackGroupArray lastTrackGroups;
    /**
     * Assigned in startPlayback before createMediaSource reads it; both the main source and the
     * subtitle source use it.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Carried across player re-creation: releasePlayer copies the player's current value here and
     * startPlayback passes it to the next player, so a video paused before onPause comes back
     * paused after onResume. onNewIntent forces it back to true.
     */
    private boolean playWhenReady;
    /**
     * Cooldown flag for reports: cleared when a report is sent and set back to true by reportTimer
     * after five minutes.
     */
    private boolean reportAllowed = true;
    private Timer reportTimer = new Timer();


    private MediaSource createMediaSource(Uri uri) {
        return createMediaSource(uri, null);
    }

    /**
     * Chooses the ExoPlayer source type from the URI, using overrideExtension instead of the path
     * when one is given. For example, a path ending in .m3u8 infers HLS and .mpd infers DASH,
     * while anything not recognised as DASH, SmoothStreaming or HLS counts as TYPE_OTHER and goes
     * to the progressive extractor source. Any other type value throws.
     */
    private MediaSource createMediaSource(Uri uri, @Nullable String overrideExtension) {
        int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

            case C.TYPE_OTHER:
                return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }

    }

    /**
     * 显示一个短暂的提示信息
     *
     * @param resId
     */
    private void showToast(int resId) {
        showToast(getString(resId));
    }

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {

            logger.debug("mHandler.....msg.what=" + msg.what);

            if (finished) {
                return;
            }

            switch (msg.what) {
                case msgStartPlayback:
                    startPlayback();
                    break;

                case msgShowChannelInfo:
                    updateChannelInfo((ForceTVChannelInfo) msg.obj);
                    break;

                case msgSaveHistory:
                    saveHistory();
                    // Clearing before re-posting keeps a single pending save. Each STATE_READY
                    // posts another delayed msgSaveHistory, so without the removal every readiness
                    // change would start a parallel 60-second chain.
                    messageHandler.removeMessages(msgSaveHistory);
                    messageHandler.sendEmptyMessageDelayed(msgSaveHistory, 60000);
                    break;
            }
        }
    };

    /**
     * 显示恢复播放的对话框
     *
     * @param history 播放历史记录
     * @param source
     */
    private void showResumeDialog(DramaHistory history, MediaSource source) {
        // The stored seek is in whole seconds (see saveHistory), so it is multiplied by 1000 for
        // milliseconds; for example, 125 becomes 125000. The player is not prepared until one of
        // the buttons is chosen.
        logger.debug("Restore seekto =" + history.getSeek() * 1000);
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
        builder.setMessage(getString(R.string.history_title));
        builder.setPositiveButton(getString(R.string.history_resume), (dialog, which) -> {
            long seekto = history.getSeek() * 1000;
            // Seeking first and then preparing with resetPosition false keeps that position. The
            // cancel branch prepares with resetPosition true, which starts from the beginning.
            exoPlayer.seekTo(seekto);
            // 恢复播放
            exoPlayer.prepare(source, false, false);
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            exoPlayer.prepare(source, true, false);
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * 更新频道信息，用于设置速度
     *
     * @param channelInfo
     */
    private void updateChannelInfo(ForceTVChannelInfo channelInfo) {
        // An empty rate is treated as "0", and nothing is shown when the organisation is in
        // ForceTv mode. For a direct .mkv, .mp4 or .avi file the rate comes from NetworkSpeedUtil
        // for this app's uid. Otherwise the reported kbps is divided by 8 (for example, "800"
        // gives 100) and shown with the connect_speed suffix.
        String downloadFlowkbps = channelInfo.getDownload_flowkbps();
        logger.debug("forceTvShowInfo.....downloadFlowkbps=" + downloadFlowkbps);
        if (TextUtils.isEmpty(downloadFlowkbps)) {
            downloadFlowkbps = "0";
        }
        if (!MyApplication.playOrgInfo.getIsForceTv()) {
            if (video.getVideoname().contains(".mkv") ||
                    video.getVideoname().contains(".mp4") ||
                    video.getVideoname().contains(".avi")) {
                String netSpeedString = NetworkSpeedUtil.getNetSpeed(appContext.getApplicationInfo().uid);
                speedText.setText(netSpeedString);
            } else {
                long speedKBytes = Long.parseLong(downloadFlowkbps) / 8;
                speedText.setText((int) speedKBytes + getString(R.string.connect_speed));
            }
        }
    }


    private void showToast(String text) {
        // Uses a custom toast layout, centred vertically, stretched to full width and offset 140
        // pixels from centre.
        Toast toast = new Toast(this);
        View toastLayoutView = View.inflate(this, R.layout.toast_info, null);
        TextView textView = toastLayoutView.findViewById(R.id.toastMessage);
        textView.setText(text);
        toast.setView(toastLayoutView);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.FILL_HORIZONTAL, 0, 140);
        toast.show();
    }

    private void setLoadingVisible(boolean show) {
        // Showing the overlay starts the worker's one-second msgHideLoading poll, which keeps
        // requesting channel info until the overlay is hidden; hiding it removes the pending tick.
        // The loading image's background must be an AnimationDrawable, or the cast fails.
        if (show) {
            // 显示读条
            workHandler.sendEmptyMessageDelayed(msgHideLoading, 1000);
            loadingLayout.setVisibility(View.VISIBLE);
            AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
            frameAnimation.start();
        } else {
            // 隐藏读条
            workHandler.removeMessages(msgHideLoading);
            loadingLayout.setVisibility(View.GONE);
            AnimationDrawable frameAnimation = (AnimationDrawable) loadingImage.getBackground();
            frameAnimation.stop();
        }
    }

    private void cancelReportTimer() {
        // 停止倒计时任务
        if (reportTimer != null) {
            reportTimer.cancel();
        }
    }


    /**
     * 请求频道的连接状态信息
     */
    private void requestChannelInfo() {
        logger.debug("forceTvChannelInfo.....");
        ForceTVChannelInfo channelInfo;

        // Runs on the worker thread. It returns without posting anything when the p2p URL does not
        // split into two parts.
        String[] p2pSources = parseP2pUrl();
        if (p2pSources == null) {
            return;
        }

        // A null result is replaced by an info object with rate "0", so every poll still posts an
        // update to the main thread, where the views may be touched.
        channelInfo = forceTv.b(p2pSources[1]);
        if (channelInfo == null) {
            channelInfo = new ForceTVChannelInfo();
            channelInfo.setDownload_flowkbps("0");
        }
        Message msg = new Message();
        msg.what = msgShowChannelInfo;
        msg.obj = channelInfo;
        messageHandler.sendMessage(msg);
    }


    /**
     * 请求播放URL
     */
    private void requestPlayUrl() {
        // Runs on the worker thread. startPlayback is reached only through this method, so even
        // direct-file playback needs a parsable p2p URL and a non-empty result from forceTv.a; on
        // failure nothing is posted and the overlay stays up.
        String[] p2pSources = parseP2pUrl();
        if (p2pSources == null) {
            return;
        }
        playUrl = forceTv.a(p2pSources[0], p2pSources[1]);
        if (!TextUtils.isEmpty(playUrl)) {
            messageHandler.sendEmptyMessage(msgStartPlayback);
            workHandler.sendEmptyMessageDelayed(msgHideLoading, 1000);
        }
    }

    /**
     * 分析P2P URL
     *
     * @return String[] p2p:// 之后按 "/" 分成的两段，格式不符时返回 null
     */
    private String[] parseP2pUrl() {

        String p2pUrl = video.getP2purl();
        if (TextUtils.isEmpty(p2pUrl) || (!p2pUrl.contains("p2p://")))
            return null;

        String tempP2pUrl = p2pUrl.substring(p2pUrl.indexOf("//") + 2);
        String[] parts = tempP2pUrl.split("/");

        if (parts.length != 2) {
            return null;
        }
        return parts;
    }

    /**
     * 检索Intent数据
     */
    private void initFromIntent() {
        // Requires the videoInfo extra, since its name is read right away. bindViews must have run
        // first because the speed and title views are used here. episodeIndex defaults to 0 when
        // its extra is missing.
        speedText.setText("");
        drama = getIntent().getParcelableExtra("dramaInfo");
        video = getIntent().getParcelableExtra("videoInfo");
        episodeIndex = getIntent().getIntExtra("episodeListPrePostion", 0);
        this.seasonMap = (Map<Integer, List<VideoInfo>>) getIntent().getSerializableExtra("seasonMap");
        titleText.setText(video.getVideoname() + "/Season" + video.getSeason() + "Episode" + video.getEpisode());
        // 创建工作线程 (once: a new intent keeps it)
        if (workHandler == null) {
            // The worker's looper lives until onDestroy quits it. The ForceTV calls and the
            // channel-info poll run on this thread, off the main thread.
            HandlerThread handlerThread = new HandlerThread("ForceTV_Handler");
            handlerThread.start();
            workHandler = new ForceTvHandler(handlerThread.getLooper());
        }
    }

    private void disableTouch() {
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * 绑定控件状态
     */
    private void bindViews() {
        loadingLayout = findViewById(R.id.loading_layout_vod_player);
        loadingLayout.setVisibility(View.GONE);
        loadingImage = findViewById(R.id.loading_image_vod_player);
        speedText = findViewById(R.id.speed_vod_player);
        titleText = findViewById(R.id.text_title);
        subtitleToggle = findViewById(R.id.subtitle_toggle);
        playWhenReady = true;

        // The manager is set only when it is not already the default, so recreating the activity
        // does not replace it again.
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }
        //init exoPlayerView
        playerView = findViewById(R.id.exo_player_view_vod_player);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        subtitleToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSubtitles();
            }
        });

        // Makes the subtitle button and the title appear and disappear together with the playback
        // controls.
        playerView.getController().setVisibilityListener(new PlayerControlView.VisibilityListener() {
            @Override
            public void onVisibilityChange(int visibility) {
                subtitleToggle.setVisibility(visibility);
                titleText.setVisibility(visibility);

            }
        });

    }

    private void toggleSubtitles() {

        logger.debug("isOpen =" + subtitlesOn);

        // Subtitles are hidden by painting the text and edges transparent rather than deselecting
        // the track, so the SRT source stays part of playback while hidden.
        if (subtitlesOn) {
            CaptionStyleCompat captionStyle = new CaptionStyleCompat(
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT, null);
            playerView.getSubtitleView().setStyle(captionStyle);
            subtitleToggle.setText("Subtitles OFF");
            subtitlesOn = false;
        } else {
            CaptionStyleCompat captionStyleVisible = new CaptionStyleCompat(
                    Color.WHITE,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    Color.WHITE, null);
            playerView.getSubtitleView().setStyle(captionStyleVisible);
            subtitleToggle.setText("Subtitles ON");
            subtitlesOn = true;
        }
    }

    /**
     * 释放播放器
     */
    private void releasePlayer() {
        // Posted to the UI thread, where the player was created. When called from onPause or
        // onStop it already runs on that thread, so runOnUiThread executes it at once and
        // exoPlayer is null on return.
        runOnUiThread(() -> {
            if (exoPlayer != null) {
                playWhenReady = exoPlayer.getPlayWhenReady();
                exoPlayer.release();
                exoPlayer = null;
                trackSelector = null;
            }
        });
    }

    private void saveHistory() {
        logger.debug("saveHistory.... " + (exoPlayer == null));
        if (exoPlayer != null) {
            // Both id and dramaid receive the drama id, while cateid receives the video id.
            // Nothing is saved when there is no player.
            DramaHistory history = new DramaHistory();
            history.setId(drama.getDid());
            history.setDramaname(drama.getDname());
            history.setDramaid(drama.getDid());
            history.setVideotype(drama.getMtype());
            history.setImage(drama.getImage());
            history.setSeason(video.getSeason());
            history.setNum(video.getEpisode());
            history.setCateid(video.getVideoid());
            history.setDate(DateUtils.format(new Date(), "yyyy-MM-dd HH:mm"));
            long position = exoPlayer.getCurrentPosition();
            logger.debug("saveHistory duration =...." + position);
            // The position is truncated to whole seconds; for example, 95870 ms is saved as 95.
            history.setSeek((int) (position / 1000));
            HistoryRepository.getInstance().saveHistory(history);
        }
    }

    @Override
    public void preparePlayback() {

    }

    // 播放器事件监听器类
    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onLoadingChanged(boolean isLoading) {

        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {

            switch (error.type) {
                // Errors are only logged. The overlay and player state are left as they are, with
                // no retry.
                case ExoPlaybackException.TYPE_SOURCE:
                    logger.debug("ExoPlaybackException TYPE_SOURCE=" + error.getSourceException());
                    break;

                case ExoPlaybackException.TYPE_RENDERER:
                    logger.debug("ExoPlaybackException TYPE_RENDERER=" + error.getRendererException());
                    break;

                case ExoPlaybackException.TYPE_UNEXPECTED:
                    logger.debug("ExoPlaybackException TYPE_UNEXPECTED=" + error.getUnexpectedException());
                    break;
            }
        }

        private void playNextEpisode() {

            // Moves to the next index in the current season while episodeIndex is below the last
            // index. Otherwise it moves to index 0 of season curSeason+1 while curSeason is below
            // the number of seasons, which relies on season keys running consecutively up to the
            // map size. Example: with 3 seasons, finishing the last episode of season 2 goes to
            // season 3, index 0; after the last episode of season 3 only the toast is shown.
            int curSeason = video.getSeason();
            List<VideoInfo> currentSeasonList = seasonMap.get(video.getSeason());

            int seasonMax = seasonMap.size();
            int episodeMax = currentSeasonList.size();
            logger.debug("播放完了" + episodeIndex + "--" + curSeason);
            logger.debug("播放完了" + episodeMax + "--" + seasonMax);
            if (episodeIndex < (episodeMax - 1)) {

                episodeIndex++;
                video = seasonMap.get(curSeason).get(episodeIndex);

            } else {

                if (curSeason < seasonMax) {
                    curSeason++;
                    episodeIndex = 0;
                    video = seasonMap.get(curSeason).get(episodeIndex);

                } else {
                    // 所有的剧集已经播放完毕：季和集是本季最后一集了
                    showToast("No latest episodes");
                    return;
                }
            }
            titleText.setText(video.getVideoname() + "/Season" + video.getSeason() + "Episode" + video.getEpisode());
            // The existing player is kept, so startPlayback reuses it and prepares the next
            // episode's source on it.
            startLoading();

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            logger.debug("playbackState =" + playbackState);
            // IDLE and BUFFERING reshow the overlay, which restarts the worker's speed poll. READY
            // hides it and schedules a history save 60 seconds later. On ENDED, a drama of type 1
            // seeks to 1000 ms and type 2 plays the next episode; other types do nothing.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                case Player.STATE_IDLE:
                    setLoadingVisible(true);
                    break;

                case Player.STATE_READY:
                    setLoadingVisible(false);
                    messageHandler.sendEmptyMessageDelayed(msgSaveHistory, 60000);
                    break;

                case Player.STATE_ENDED:
                    logger.debug("播放完了");
                    if (drama.getMtype() == 1) {
                        exoPlayer.seekTo(1000);
                    } else if (drama.getMtype() == 2) {
                        playNextEpisode();
                    }
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {

        }

        @Override
        public void onPositionDiscontinuity(int reason) {

        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

        }

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            // The check runs once per new track group array. A toast appears only when the content
            // has video or audio tracks that the renderers report as unsupported.
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                lastTrackGroups = trackGroups;
            }
        }

        @Override
        public void onSeekProcessed() {

        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * The player view sees keys first. A key it consumes never reaches super.dispatchKeyEvent and
     * therefore never reaches onKeyDown.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The ForceTV object is created before the views, and bindViews must precede
        // initFromIntent because the latter writes to views the former looks up. FLAG_SECURE keeps
        // the window out of screenshots and non-secure displays.
        super.onCreate(savedInstanceState);
        // 播放器对象
        forceTv = new ForceTV();
        setContentView(R.layout.activity_vod_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 防止锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        bindViews();
        initFromIntent();
    }

    @Override
    protected void onDestroy() {
        // Set before the worker's looper stops, so any late message on either handler is ignored.
        finished = true;
        // 停止掉工作线程
        workHandler.getLooper().quit();
        // Clearing the main handler also ends the repeating 60-second history save.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        cancelReportTimer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            // D-pad left and right reveal the controls and step back or forward by the
            // controller's increments. Back asks before leaving, and Menu opens the issue report.
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                playerView.getController().setVisibility(View.VISIBLE);
                playerView.getController().rewind();
                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:
                playerView.getController().setVisibility(View.VISIBLE);
                playerView.getController().fastForward();
                break;

            case KeyEvent.KEYCODE_MENU:
                showReportDialog();
                break;


        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // onResume follows this method, and it restarts loading with the new extras.
        stopPlayback();
        playWhenReady = true;
        setIntent(intent);
        initFromIntent();
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause and onStop both stop playback. The second call finds no player, so it only
        // resends the worker stop and clears poll ticks.
        stopPlayback();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        // Cleared before startLoading because the worker drops msgLoadUrl while finished is true.
        finished = false;
        startLoading();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.debug("onStop");
        // Setting finished makes both handlers drop pending work; the msgStopForceTv sent by
        // stopPlayback still runs on the worker.
        finished = true;
        stopPlayback();
    }

    /**
     * 启动Loading等待画面
     */
    private void startLoading() {

        // Starts the pipeline: the overlay and poll begin now, then the worker resolves the play
        // URL and posts msgStartPlayback.
        setLoadingVisible(true);
        workHandler.sendEmptyMessage(msgLoadUrl);
    }

    private void startPlayback() {
        // For direct .mkv, .mp4 or .avi files outside ForceTv mode, the URL from the worker is
        // replaced by one built from the organisation base plus the video name. Type 1 uses the
        // movie path; every other type uses the series path.
        if (!MyApplication.playOrgInfo.getIsForceTv() && (video.getVideoname().contains(".mkv")
                || video.getVideoname().contains(".mp4")
                || video.getVideoname().contains(".avi"))) {

            if (drama.getMtype() == 0x01) {
                playUrl = MyApplication.playOrgInfo.getOrg() + "/movie/test/test/" + video.getVideoname();
            } else {
                playUrl = MyApplication.playOrgInfo.getOrg() + "/series/test/test/" + video.getVideoname();
            }
        }

        // A player is built only when none exists. A new episode after STATE_ENDED therefore
        // reuses the current player, while after releasePlayer a fresh one is made with the saved
        // playWhenReady.
        if (exoPlayer == null) {
            // 1. 创建一个默认的 TrackSelector
            TrackSelection.Factory videoTrackSelectionFactory =
                    new AdaptiveTrackSelection.Factory();

            trackSelector =
                    new DefaultTrackSelector(videoTrackSelectionFactory);
            lastTrackGroups = null;
            // 2. 创建ExoPlayer的实例
            exoPlayer = ExoPlayerFactory.newSimpleInstance(appContext, trackSelector);
            exoPlayer.addListener(new PlayerEventListener());
            exoPlayer.setPlayWhenReady(playWhenReady);

            // The new player's captions follow the subtitle toggle.
            CaptionStyleCompat captionStyle = new CaptionStyleCompat(
                    subtitlesOn ? Color.WHITE : Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    Color.TRANSPARENT,
                    subtitlesOn ? Color.WHITE : Color.TRANSPARENT, null);
            playerView.getSubtitleView().setStyle(captionStyle);

            // 3. 设置exoPlayer到播放器视图
            playerView.setPlayer(exoPlayer);
            playerView.setPlaybackPreparer(this);

        }
        Uri videoUri = Uri.parse(playUrl);
        // Assigned before createMediaSource, which reads this field.
        dataSourceFactory = MyApplication.getInstance().createDataSourceFactory();
        MediaSource mediaSource = createMediaSource(videoUri);

        String subtitleFile = "";

        // The subtitle file depends on drama type: movies are keyed by drama id, series by drama
        // id, season and episode. It is merged with the video as a separate SubRip text track with
        // no language and unknown duration.
        if (drama.getMtype() == 0x01) {
            subtitleFile = "http://subs.example/mov/" + drama.getDid() + ".srt";
        } else if (drama.getMtype() == 0x02) {
            subtitleFile = "http://subs.example/tv/" + drama.getDid() + "/" + video.getSeason() + "/" + video.getEpisode() + ".srt";
        }
        logger.info("字幕=" + subtitleFile);
        Uri subtitleUri = Uri.parse(subtitleFile);

        Format subtitleFormat = Format.createTextSampleFormat(
                null, MimeTypes.APPLICATION_SUBRIP,
                C.SELECTION_FLAG_DEFAULT, null); // No subtitle language

        SingleSampleMediaSource subtitleSource =
                new SingleSampleMediaSource.Factory(dataSourceFactory).
                        createMediaSource(subtitleUri, subtitleFormat, C.TIME_UNSET);
        MergingMediaSource mergedSource =
                new MergingMediaSource(mediaSource, subtitleSource);
        // A saved history entry for this video defers preparation to the resume dialog; otherwise
        // playback is prepared from the beginning.
        DramaHistory history = HistoryRepository.getInstance().queryHistory(video.getVideoid());

        logger.debug("saveHistoryyyy.... " + new Gson().toJson(history));
        if (history != null) {
            showResumeDialog(history, mergedSource);
        } else {
            // 4. 绑定url准备播放
            exoPlayer.prepare(mergedSource, true, false);
        }
    }

    /**
     * 中断播放，释放播放器资源
     */
    private void stopPlayback() {
        // History is saved before release because saveHistory reads the position from the live
        // player and skips when it is null. The worker then handles msgStopForceTv, and any
        // pending poll tick is removed.
        saveHistory();
        releasePlayer();
        workHandler.sendEmptyMessage(msgStopForceTv);
        workHandler.removeMessages(msgHideLoading);
    }

    /**
     * A cancelled Timer cannot schedule again, so a new one is created. The task fires once after
     * 5 * 60 * 1000 = 300000 ms and re-enables reporting from the timer thread.
     */
    private void startReportTimer() {
        // 停止倒计时任务
        if (reportTimer != null) {
            reportTimer.cancel();
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                reportAllowed = true;
            }
        };
        reportTimer = new Timer();
        reportTimer.schedule(timerTask, 5 * 60 * 1000);
    }

    private void showReportDialog() {
        // All handling happens when the dialog closes. Closing without a selected issue does
        // nothing, and during the cooldown only a refusal toast is shown.
        PlayerIssue playerIssue = new PlayerIssue(this, dialogType);
        playerIssue.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (drama == null)
                    return;
                if (!reportAllowed) {
                    showToast(getResources().getString(R.string.report_cant));
                    return;
                }
                if (playerIssue.getSelectedIssue() != null) {
                    reportAllowed = false;
                    // Type 1 is labelled as a film; any other type is labelled as a TV series.
                    String dramaType = "电视剧";
                    if (drama.getMtype() == 1) {
                        dramaType = "电影";
                    }

                    // The report is plain text with one bracketed field per line: title, season,
                    // episode, app name and build, device MAC, serial, model, build id, display
                    // and the lower-cased time zone id.
                    String allContent = "[" + dramaType + "名称=" + drama.getDname()
                            + "]\n[季=" + video.getSeason()
                            + "]\n[集=" + video.getEpisode()
                            + "]\n[APP名称=" + MyApplication.getInstance().appName
                            + "]\n[APP版本=202505051800"
                            + "]\n[MAC=" + DeviceInfo.getMac()
                            + "]\n[SN=" + DeviceInfo.getSerial()
                            + "]\n[MODEL=" + Build.MODEL
                            + "]\n[ID=" + Build.ID
                            + "]\n[DISPLAY=" + Build.DISPLAY
                            + "]\n[ZONE=" + TimeZone.getDefault().getID().toLowerCase()
                            + "]\n";
                    // Sent on its own thread. The success toast and the cooldown follow right
                    // away, without waiting for the result.
                    Thread thread = new VodPlayerReportThread(VodPlayerActivity.this, ServerConfig.urls.feedbackUrl, allContent, playerIssue.getSelectedIssue());
                    thread.start();
                    showToast(drama.getDname() + "(" + drama.getDid() + ")," + getResources().getString(R.string.report_title_success));
                    startReportTimer();
                }
            }
        });
        playerIssue.show(-1);
    }

    public void showExitDialog() {
        DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(VodPlayerActivity.this);
        builder.setMessage(getString(R.string.should_i_exit));
        // Only the OK button leaves the screen. finish leads through onPause and onStop, which
        // save history and release the player.
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }


    /**
     * 工作线程
     * 通过handler发送和处理消息
     */
    class ForceTvHandler extends Handler {
        /**
         * Bound to the HandlerThread looper created in initFromIntent, so its work runs off the
         * main thread.
         */
        ForceTvHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // While finished is true, everything except msgStopForceTv is dropped, so the stop
            // still runs after onStop.
            super.handleMessage(msg);
            // 已经结束: only the stop still runs
            if (finished && msg.what != msgStopForceTv) {
                return;
            }
            switch (msg.what) {
                case msgStopForceTv:
                    // Pending poll ticks are removed before ForceTV.c() runs.
                    workHandler.removeMessages(msgHideLoading);

                    ForceTV.c();
                    break;
                case msgLoadUrl:

                    requestPlayUrl();

                    break;
                case msgHideLoading:
                    // The poll continues only while the overlay is visible: each tick posts
                    // channel info and schedules the next tick a second later. Once the overlay is
                    // hidden, the chain ends.
                    if (loadingLayout.getVisibility() == View.VISIBLE) {

                        requestChannelInfo();
                        workHandler.sendEmptyMessageDelayed(msgHideLoading, 1000);
                    } else {
                        // 隐藏loading就停止通讯
                        workHandler.removeMessages(msgHideLoading);
                    }
                    break;
                default:
                    break;
            }
        }
    }

}
