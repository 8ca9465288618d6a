/*
 * Shows live TV inside a fragment: a category list, the channel list of the chosen category, a
 * program guide for the current channel and an embedded player. Picking a channel runs
 * playCurrentChannel, which routes the channel's first URL one of three ways. Addresses starting
 * with tvbus or vvtvbus are started on TVCore or VSCore and played once the engine reports an http
 * address through TVBusEvent. Addresses starting with force or p2p go to resolveP2p on a worker
 * thread, and any other address is played directly. The playUrl field, isTvbus and decodeMode are
 * shared by these routes and by playVideo, while category and channel positions are read from
 * SharedPrefs on create and resume and written back on stop or when the full-screen player opens.
 */
package com.solvetia.ai.iplay.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.adapter.ChannelAdapter;
import com.solvetia.ai.iplay.util.NetworkSpeedUtil;
import com.solvetia.ai.iplay.util.UrlUtils;
import com.solvetia.ai.iplay.util.AppConfig;
import com.solvetia.ai.iplay.util.FavoriteManager;
import com.solvetia.ai.iplay.util.JsonCallback;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.model.TVBusEvent;
import com.forcetech.android.ForceTV;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.VSCore;
import com.upyun.upplayer.widget.UpVideoView;

import ev.player.MyPlayerActivity;
import ev.player.adapter.EpgAdapter;
import ev.player.adapter.CategoryAdapter;
import ev.player.model.EpgResponse;
import ev.player.util.CircleProgressView;
import ev.player.util.EpgLoader;
import ev.player.util.SharedPrefs;
import ev.player.util.tips.ToastTips;
import ev.player.view.MyViedeoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class NewLiveTVFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {

    private ListView cateList, epgList, channelList;
    private RelativeLayout loadingLayout, errorLayout, overlayLayout;
    private ImageView posterView;
    private UpVideoView upVideoView;
    private MyViedeoView videoView;
    private TextView speedText, initText;
    private CategoryAdapter cateAdapter;
    private CircleProgressView progressView;
    /**
     * Rows of the channel list. The same list object is handed to channelAdapter, so it is cleared
     * and refilled in place and never replaced.
     */
    private List<LiveChannelInfo> channels = new ArrayList<>();
    /**
     * 分类位置
     */
    private int cateIndex = 0;
    /**
     * 频道位置
     */
    private int channelIndex = 0;

    /**
     * Category index that saveHistory writes. It only changes when a channel is clicked, so
     * browsing categories without picking a channel keeps the previously saved category.
     */
    private int savedCateIndex = 0;
    /**
     * Set from prefs in restoreSavedState; saveHistory writes channelIndex, not this field.
     */
    private int savedChannelIndex = 0;

    private final int spareCode = 103;
    private final int reinitMsg = 10011; // tvcore初始化错误
    private EpgAdapter epgAdapter;

    private LiveChannelInfo currentChannel = null;//当前播放频道信息
    private List<DramaInfo> dramas = new ArrayList<>();
    private ChannelAdapter channelAdapter;
    /**
     * Copy of MyApplication.liveCates made in initView; positions in cateList index into this
     * list.
     */
    private List<LiveCateInfo> cates = new ArrayList<LiveCateInfo>();
    /**
     * Prefs keys. Their values are stored as decimal strings and read back with Integer.parseInt
     * in restoreSavedState.
     */
    private final String cateKey = "channel_classifyid";
    private final String indexKey = "channel_index";
    private final String decodeKey = "channel_decodepos";
    private boolean ready = true;
    private boolean isTvbus = true; // 默认走bus引擎
    /**
     * Both engines come from MyApplication in onCreateView. The start paths stop the other engine
     * before starting one, so at most one of them is meant to run a stream.
     */
    private TVCore tvCore = null;
    private VSCore vsCore = null;
    private ForceTV forceTv = null;

    private int pendingMode = 0;

    private int decodeMode = 1; // 0 使用系统播放器，其他值传给 UpVideoView.setHardware
    /**
     * Set to System.nanoTime on render start, completion and error, and to Long.MAX_VALUE when
     * playUrl starts an engine stream.
     */
    private long lastEventTime = 0;
    /**
     * Engine restarts made by handleSpeedInfo for the current stream; playUrl resets it to 0.
     */
    private int retryCount = 0;
    private Context context;
    private List<EpgItem> epgItems = new ArrayList<EpgItem>();
    private boolean paused = false;
    private final long timeout = 10000000000L; // 10秒超时
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<LiveChannelInfo>> channelsByCate = new HashMap<Integer, List<LiveChannelInfo>>();

    /**
     * Used both for the EPG request time and for the slot bounds, so all parsed values fall on the
     * same epoch day and can be compared as plain millisecond values.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    /**
     * Non-null only while the speed timer runs; startProgressTimer and stopProgressTimer use the
     * null check to keep at most one timer.
     */
    private Timer progressTimer = null;
    private final int tickMsg = 10001;
    private final int hideMsg = 10002;
    /**
     * Ticks counted while the loading layer is visible. It is reset only when a restart happens,
     * so visible ticks from separate stalls add up.
     */
    private int lowSpeedCount = 0;
    /**
     * Created in initToastHandler and also handed to EpgLoader; maps message codes to toast texts.
     */
    private Handler toastHandler;

    /**
     * Runs the speed tick and the engine reinit loop; both messages are posted to it from timers
     * or from itself.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted every 1.5 s by ProgressTask, which only runs while the loading layer is
                // up for non-bus playback. Nothing happens when getPlayType is non-zero.
                case tickMsg:
                    if (MyApplication.getInstance().getPlayType() != 0)
                        return;
                    int speed = NetworkSpeedUtil.getSpeed(context.getApplicationInfo().uid);
                    // Restart rule: once at least 11 visible ticks have been counted (about 16.5 s
                    // at 1.5 s per tick), a tick that reads a speed below 30 stops and restarts
                    // the player and clears the counter.
                    if (speed < 30 && lowSpeedCount > 10) {
                        pauseVideo();
                        lowSpeedCount = 0;
                        playVideo();
                    }
                    if (loadingLayout.getVisibility() == View.VISIBLE) // 如果提示层是显示状态，更新当前视频的网速
                    {
                        speedText.setText(speed + "kbs");
                        // The counter is only incremented here, so time spent with the loading
                        // layer hidden does not count toward a restart.
                        lowSpeedCount++;
                    } else {
                        speedText.setText("");
                    }
                    break;
                case hideMsg:

                    break;
                // The loop runs only while tvInited is true; once it is false the message is not
                // reposted and the chain ends.
                case reinitMsg:
                    if (MyApplication.getInstance().tvInited) {
                        initText
                                .setText("Initialization failed,reinitializing...(You can try exiting the app and re-entering it)");
                        settings.info("TVBUS重新初始化...");
                        MyApplication.getInstance().initTvCore();
                        // Reposts itself every 5 s until tvInited is cleared. onEventMainThread
                        // clears it on onInited.
                        uiHandler.sendEmptyMessageDelayed(reinitMsg, 5000); // 5秒重新初始化一次
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Routes a selection change in a list to selectCate, which loads that category's channels
     * without changing playback.
     */
    private AdapterView.OnItemSelectedListener cateSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {
            selectCate(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            settings.debug("onNothingSelected");
        }
    };

    /**
     * Long-press on a channel row toggles it as a favorite, after moving focus back to the
     * category list and reselecting the current category.
     */
    private class FavoriteLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                       long id) {
            // Reselecting cateIndex keeps the category highlight in step with the channel rows
            // being changed.
            cateList.requestFocus();
            cateList.setSelection(cateIndex);

            //增加对于喜欢操作的密码限制
            LiveCateInfo cate = MyApplication.liveCates.get(cateIndex);
            System.out.println("密码" + (cate.getPwd()));
            // Guards the position against the current channel rows so get(position) cannot go out
            // of range.
            if (channels != null && !channels.isEmpty() && position >= 0
                    && position < channels.size()) {
                // Only categories whose password is empty or "0" allow the toggle; others only
                // log.
                if (TextUtils.isEmpty(cate.getPwd()) || "0".equals(cate.getPwd())) {
                    toggleFavorite(channels.get(position));
                } else {
                    System.out.println("vip不允许收藏");
                }
            }
            // Returning true consumes the long press, so the normal click (which would start
            // playback) does not also fire.
            return true;
        }
    }

    /**
     * Adds the channel to favorites when its name is not yet in FavoriteManager.favoriteNames, and
     * removes it otherwise; the match is by getDname, not by object.
     */
    private void toggleFavorite(LiveChannelInfo channel) {
        // Channels whose classify id is 21 or 1 are left untouched.
        if (channel.getClassifyId() != 21
                && channel.getClassifyId() != 1) {
            boolean containFavorite = false; // 是否收藏喜欢
            // Linear scan; stops at the first name equal to the channel's display name.
            for (String fav : FavoriteManager.favoriteNames) { // 需要判断是否已经添加了
                if (fav.equals(channel.getDname())) {
                    containFavorite = true;
                    break;
                }
            }
            settings.debug("isContain FavoriteChannel=" + containFavorite);
            if (!containFavorite) {
                FavoriteManager.addFavorite(channel);
            } else {
                FavoriteManager.removeFavorite(channel);
            }
            // Refreshes the count on the category at index 1 from the size of the list stored
            // under key 1001, then redraws both lists so counts and favorite marks change at once.
            MyApplication.liveCates.get(1).setNum(
                    MyApplication.liveChannelsByCate.get(1001).size());
            cateAdapter.notifyDataSetChanged();
            channelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on the Timer's own thread, so it only posts tickMsg and lets uiHandler do the view
     * work.
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            if (null != uiHandler)
                uiHandler.sendEmptyMessage(tickMsg);
        }
    }

    /**
     * Handles an onInfo payload after handleCallback has stored hlsLastConn and bufferSize. It can
     * restart the player, or restart the engine stream, depending on those values and the download
     * rate.
     */
    private void handleSpeedInfo(String params) {
        if (MyApplication.getInstance().getPlayType() != 0)
            return;
        JSONObject result = null;
        try {
            result = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == null)
            return;
        // Converts the reported rate with integer math, e.g. 125000 gives 125000*8/1000 = 1000,
        // while any rate below 125 gives 0 and counts as stalled in the check below.
        int speed = result.optInt("download_rate", 0) * 8 / 1000;
        // Player restart: when hls_last_conn is above 20 and the buffer above 50, the view is
        // stopped and reopened on playUrl. Both checks run on the UI thread and read the fields at
        // that moment.
        HttpUtils.runOnUiThread(() -> {
            if (hlsLastConn > 20 && bufferSize > 50) {
                pauseVideo();
                playVideo();
            }
        });
        // Engine restart: when hls_last_conn is above 15 and the computed speed is 0, both engines
        // are stopped and the channel's first stored path is started again.
        HttpUtils.runOnUiThread(() -> {
            if (hlsLastConn > 15 && speed == 0) {
                // retryCount runs 0, 1, 2, 3 through four restarts; at 4 further stalls are
                // ignored until playUrl resets it.
                if (retryCount > 3)
                    return;
                retryCount++;
                tvCore.stop();
                vsCore.stop();
                // The path is taken from the channel as stored, without the cache resolve that
                // playCurrentChannel applies.
                List<ChannelUrlItem> urls = currentChannel.getUrl();
                if (null != urls && urls.size() > 0) {
                    String playUrl = urls.get(0).getPath();
                    // Same rewrite as in playUrl: "vvtvbus" addresses become "tvbus" and go to
                    // VSCore, the rest to TVCore.
                    if (playUrl.contains("vvtvbus")) {
                        playUrl = playUrl.replace("vvtvbus", "tvbus");
                        settings.debug("playbackUrl:567" + playUrl + "--");
                        vsCore.start(playUrl);
                    } else {
                        tvCore.start(playUrl);
                    }
                }
            }
        });
    }

    /**
     * Latest buffer and hls_last_conn values from onInfo; playUrl and playCurrentChannel zero them
     * so values from a previous stream do not trigger restarts.
     */
    private int bufferSize;
    private int hlsLastConn;

    /**
     * Updates the speed text and progress ring on the UI thread; progress is drawn out of 100.
     */
    private void showSpeed(final String speed, final int progress) {
        HttpUtils.runOnUiThread(new Runnable() {
            public void run() {
                // Text and ring are only shown while the loading layer is visible; otherwise both
                // are cleared.
                if (speedText != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    if (isTvbus) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setProgress(progress, 100);
                    } else {
                        progressView.setVisibility(View.GONE);
                    }
                    speedText.setText(speed + getString(R.string.speed_suf));
                } else {
                    if (isTvbus) {
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setCurrent(0);
                    } else {
                        progressView.setVisibility(View.GONE);
                    }
                    speedText.setText("");
                    // This final call hides the ring in the else branch, whatever the isTvbus
                    // check just before set.
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setLoading(boolean isLoading) {
        // For non-bus playback showing the layer starts the speed timer and hiding it stops it.
        progressView.setVisibility(View.GONE);
        speedText.setText("");
        settings.debug("vodLoadAnimView" + isLoading + "isTvbus" + isTvbus);
        // The visibility checks make repeated calls with the same value no-ops, so the timer is
        // started or stopped only once per change.
        if (isLoading) {
            if (loadingLayout.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.VISIBLE);
                if (!isTvbus)
                    startProgressTimer();
            }
        } else {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
                if (!isTvbus)
                    stopProgressTimer();
            }
        }
    }

    /**
     * 解析引擎回调信息
     */
    private boolean handleCallback(String event, String params) {
        // Parses an engine event's JSON and updates state or the speed text. It returns false only
        // when params are not valid JSON or an onPrepared payload has no http field;
        // onEventMainThread uses that to decide whether to call playVideo.
        settings.debug("parseCallbackInfo event=" + event + ",result=" + params);
        JSONObject result = null;
        String speed = null;
        try {
            result = new JSONObject(params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (result == null)
            return false;
        if (event.equals("onInited")) {
            // Auth codes -203 and -204 send toast codes 13 and 14 (account expired, connection
            // limit tips).
            int authErr = result.optInt("auth");
            if (authErr == -203)
                toastHandler.sendEmptyMessage(13);
            else if (authErr == -204)
                toastHandler.sendEmptyMessage(14);
            // A missing tvcore field defaults to 1, which is treated as an init failure with toast
            // code 12.
            int inited = result.optInt("tvcore", 1);
            if (inited == 0) {

                speed = "Ready to go!";
            } else {
                toastHandler.sendEmptyMessage(12);
                speed = "Init error!";
            }
        }
        // onPrepared carries the local http address for the engine stream; it is stored in playUrl
        // for playVideo.
        if (event.equals("onPrepared")) {
            if (result.optString("http", null) == null)
                return false;
            playUrl = result.optString("http", null);
        }
        if (event.equals("onInfo")) {
            hlsLastConn = result.optInt("hls_last_conn", 0);
            bufferSize = result.optInt("buffer", 0);
            int downRate = result.optInt("download_rate", 0);
            // Integer math: a download_rate of 250000 gives 250000*8 = 2000000, /1000 = 2000, /8 =
            // 250.
            speed = downRate * 8 / 1000 / 8 + "";
        }
        if (event.equals("onStop")) {
            // A missing errno defaults to 1, so only a negative errno shows the error layer.
            if (result.optInt("errno", 1) < 0) {
                errorLayout.setVisibility(View.VISIBLE);
                // Shown text is errno plus 50 then "\n0", e.g. -104 gives "-54\n0". The same text
                // is shown again by the call after this block.
                speed = (result.optInt("errno", 1) + 50) + "\n0";
                showSpeed(speed, bufferSize);

                // errno -104 also reopens the player on the current playUrl.
                if (result.optInt("errno", 1) == -104)
                    playVideo();
            }
        }
        if (event.equals("onQut")) {

        }
        // 半透明框显示播放网速，
        if (speed != null)
            showSpeed(speed, bufferSize);
        // Reached for every parsed event other than onPrepared without http.
        return true;
    }

    /**
     * Creates the toast handler; onCreateView calls this before building EpgLoader so the loader
     * receives a non-null handler.
     */
    @SuppressLint("HandlerLeak")
    private void initToastHandler() {
        toastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 11:
                        Toast.makeText(context, ToastTips.connectFailTip, Toast.LENGTH_SHORT).show();
                        break;
                    case 12:
                        Toast.makeText(context, ToastTips.initFailTip, Toast.LENGTH_SHORT).show();
                        break;
                    case 15:
                        Toast.makeText(context, ToastTips.parserFailTip, Toast.LENGTH_SHORT).show();
                        break;
                    case 13:
                        Toast.makeText(context,
                                ToastTips.accountExpireTip,
                                Toast.LENGTH_LONG).show();
                        break;
                    case 14:
                        Toast.makeText(context,
                                ToastTips.accountConnsTip,
                                Toast.LENGTH_LONG).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 播放对应回调链接
     */
    private String playUrl;

    /**
     * 分类选中事件
     */
    private void selectCate(int position) {
        // -1 means keep the current category.
        if (position == -1) {
            position = cateIndex;
        }
        // Replaces the channel rows with the chosen category's list, then moves focus to the first
        // row. Playback and channelIndex are left as they are until a channel is clicked.
        cateIndex = position;
        LiveCateInfo info = cates.get(position);
        channels.clear();
        channels.addAll(channelsByCate.get(info.getCateid()));
        cateAdapter.setSelectedPosition(cateIndex);
        channelAdapter.setCurrentSeq(currentChannel.getSeq());

        channelList.requestFocus();
        channelList.setSelection(0);
    }

    /**
     * Starts an engine stream for a tvbus-style address. Nothing happens unless cateName is null,
     * which is what playCurrentChannel passes.
     */
    private void playUrl(String playUrl, String cateName) {
        settings.debug("playbackUrl:123" + playUrl + "--");
        // Counters are reset before the start so handleSpeedInfo judges only the new stream.
        lastEventTime = Long.MAX_VALUE;
        bufferSize = 0;
        hlsLastConn = 0;
        if (cateName == null) {
            if (playUrl.contains("vvtvbus")) {
                playUrl = playUrl.replace("vvtvbus", "tvbus");
                tvCore.stop();
                vsCore.start(playUrl);
            } else {
                vsCore.stop();
                tvCore.start(playUrl);
            }
            // A fresh start clears the retry budget used by handleSpeedInfo.
            retryCount = 0;
        }
    }

    /**
     * Plays currentChannel from its first URL; the prefix of that URL picks the route.
     */
    private void playCurrentChannel() {
        bufferSize = 0;
        // loadEpg reads currentChannel, so it must already be non-null here; the fallback below
        // comes after this call.
        loadEpg();
        pauseVideo();
        // This runs before isTvbus is set below, so whether the speed timer starts follows the
        // mode of the previous stream.
        setLoading(true);
        // With no current channel, the first channel of the first category is used.
        if (currentChannel == null) {
            currentChannel = channelsByCate.get(cates.get(0).getCateid()).get(0);
        }
        if (currentChannel == null)
            return;
        List<ChannelUrlItem> urls = currentChannel.getUrl();
        if (urls == null || urls.size() <= 0)
            return;
        String videoUrl = urls.get(0).getPath();
        settings.debug("nVideo_UrlW" + videoUrl);
        if (TextUtils.isEmpty(videoUrl))
            return;
        if (videoUrl.indexOf("force") == 0
                || videoUrl.indexOf("p2p") == 0) {
            isTvbus = false;
            tvCore.stop();
            vsCore.stop();
            new Thread(new Runnable() {
                public void run() {
                    resolveP2p();
                }
            }).start();
            return;
        }
        // Engine route; isTvbus is set so later speed and progress updates use the engine's
        // values.
        if (videoUrl.indexOf("tvbus") == 0
                || videoUrl.indexOf("vvtvbus") == 0) {// 云解析线路
            //这里检查并修改调取url
            String resolved;
            // The URL is swapped for the cached result only when isEmpty returns false for
            // resolveServer and the cache returns a non-empty string. Otherwise the original URL
            // is kept.
            if (!UrlUtils.isEmpty(AppConfig.Api.resolveServer) && !TextUtils.isEmpty(resolved = MyApplication.getInstance().getUrlCache().resolve(videoUrl, AppConfig.Api.resolveServer))) {
                videoUrl = resolved;
                settings.info("打印地址新" + videoUrl);
            }
            // ForceTV.c is called on a worker thread, away from the UI thread.
            isTvbus = true;
            new Thread(new Runnable() {
                public void run() {
                    ForceTV.c();
                }
            }).start();
            playUrl(videoUrl, null);
            return;
        }
        // Direct route for any other address: both engines stop and the URL is handed straight to
        // playVideo through playUrl.
        new Thread(new Runnable() {
            public void run() {
                ForceTV.c();
            }
        }).start();
        isTvbus = false;
        tvCore.stop();
        vsCore.stop();
        playUrl = videoUrl;
        playVideo();
        return;

    }

    /**
     * Each of the four clickable surfaces opens the full-screen player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_view:
                openFullPlayer();
                break;
            case R.id.video_view_uv:
                openFullPlayer();
                break;
            case R.id.error_layout:
                openFullPlayer();
                break;
            case R.id.overlay_layout:
                openFullPlayer();
                break;
        }
    }

    /**
     * Reads decode mode, category and channel positions from prefs. An empty or missing value for
     * decode mode gives 1 and for the saved indices gives 0, while cateIndex and channelIndex keep
     * their current values in that case.
     */
    private void restoreSavedState() {
        try {
            String codePos = new SharedPrefs(context).get(decodeKey);
            if (codePos != null && !codePos.equals("")) {
                decodeMode = Integer.parseInt(codePos);
            } else {
                decodeMode = 1;
            }
            String classify = new SharedPrefs(context).get(cateKey);
            if (classify != null && !classify.equals("")) {
                savedCateIndex = Integer.parseInt(classify);
                // Only a stored value moves the live indices; they are not range-checked against
                // the lists.
                cateIndex = savedCateIndex;
            } else {
                savedCateIndex = 0;
            }
            String indexPos = new SharedPrefs(context).get(indexKey);
            if (indexPos != null && !indexPos.equals("")) {
                savedChannelIndex = Integer.parseInt(indexPos);
                channelIndex = savedChannelIndex;
            } else {
                savedChannelIndex = 0;
            }
            settings.debug("currentChannelPos" + channelIndex + "+"
                    + cateIndex);

        } catch (Exception e) {
            // A non-numeric value stops reading at that key; values parsed before it keep their
            // new settings.
            e.printStackTrace();
            settings.debug("fetchSharedData....exec.");
        }
    }

    private String[] parseP2pUrl() {
        List<ChannelUrlItem> urls = currentChannel.getUrl();
        if (null == urls || urls.size() == 0)
            return null;
        String url = urls.get(0).getPath();
        if (TextUtils.isEmpty(url))
            return null;
        if (!url.contains("p2p://"))
            return null;
        String realUrl = url.substring(url.indexOf("//") + 2);
        String[] vals = realUrl.split("/");
        return vals.length != 2 ? null : vals;
    }

    /**
     * Runs on a worker thread started by playCurrentChannel.
     */
    private void resolveP2p() {
        String[] vals = parseP2pUrl();
        if (null == vals)
            return;
        // The value returned by forceTv.a becomes playUrl, and playVideo is posted to the UI
        // thread only when it is non-empty.
        playUrl = forceTv.a(vals[0], vals[1]);
        if (!TextUtils.isEmpty(playUrl))
            HttpUtils.runOnUiThread(this::playVideo);
    }

    /**
     * Reloads the saved category and channel from prefs and plays it, but only when channel data
     * exists and initView has built the adapters.
     */
    private void onResumeLoad() {
        //数据回显获取全局数据
        if (channelsByCate != null && channelsByCate.size() > 0) {// 恢复上次播放
            // Prefs are reread on each resume, so indices stored by saveHistory on stop are
            // restored here.
            restoreSavedState();
            channels.clear();
            channels.addAll(MyApplication.liveChannelsByCate
                    .get(cates.get(cateIndex).getCateid()));
            if (channels != null && channels.size() > 0)
                currentChannel = channels.get(channelIndex);
            // cateAdapter is null until initView runs, so list selection and playback wait for the
            // view.
            if (cateAdapter != null) {
                cateAdapter.setSelectedPosition(cateIndex);
                channelAdapter.setCurrentSeq(currentChannel.getSeq());
                cateList.setSelection(cateIndex);
                channelList.setSelection(channelIndex);
                playCurrentChannel();
            }
        }
    }

    /**
     * Binds views, builds the category and channel adapters and wires the listeners.
     * restoreSavedState has already run, so cateIndex and channelIndex hold saved values.
     */
    private void initView() {
        settings.debug("LiveTVFragment  initView ");
        cateList = rootView.findViewById(R.id.cate_list);
        epgList = rootView.findViewById(R.id.epg_list);
        channelList = rootView.findViewById(R.id.channel_list);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        posterView = rootView.findViewById(R.id.poster_view);
        upVideoView = rootView.findViewById(R.id.video_view_uv);
        videoView = rootView.findViewById(R.id.video_view);
        errorLayout = rootView.findViewById(R.id.error_layout);
        overlayLayout = rootView.findViewById(R.id.overlay_layout);
        speedText = rootView.findViewById(R.id.speed_text);
        progressView = rootView.findViewById(R.id.circle_progress_bar);
        initText = rootView.findViewById(R.id.init_text);


        // Assigns the shared map, then copies the category list so cateList has its own list
        // object.
        channelsByCate = MyApplication.liveChannelsByCate;
        cates.clear();
        cates.addAll(MyApplication.liveCates);
        channels.clear();
        if (channelsByCate != null) {
            // If a channel is already set, the rows of the saved category are loaded and the saved
            // channel chosen; otherwise the first channel of the first category becomes current.
            if (currentChannel != null) {
                channels.addAll(MyApplication.liveChannelsByCate.get(
                        cates.get(cateIndex).getCateid()));
                if (channels != null && channels.size() > 0)
                    currentChannel = channels.get(channelIndex);
            } else {// 如果没有看,取第一个分类的频道
                currentChannel = channelsByCate
                        .get(cates.get(0).getCateid())
                        .get(0);
            }
        }
        cateAdapter = new CategoryAdapter(context, cates);
        cateList.setAdapter(cateAdapter);

        // The adapter highlights the row whose seq matches currentChannel, so currentChannel must
        // be set before this line.
        channelAdapter = new ChannelAdapter(context, channels,
                currentChannel.getSeq());

        channelList.setAdapter(channelAdapter);

        cateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position,
                                    long id) {
                cateIndex = position;
                selectCate(position);
            }
        });
        channelList.setOnItemClickListener(new ChannelClickListener());

        channelList.setOnItemLongClickListener(new FavoriteLongClickListener());
        overlayLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);
        videoView.setOnClickListener(this);
        upVideoView.setOnClickListener(this);

        epgAdapter = new EpgAdapter(context, epgItems);
        epgList.setAdapter(epgAdapter);
    }

    /**
     * Plays the clicked channel and records its category as the one to save.
     */
    private class ChannelClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            channelIndex = position;
            // Saving the category only here keeps the stored category and channel index referring
            // to the same list.
            savedCateIndex = cateIndex;
            currentChannel = channels.get(position);
            channelAdapter.setCurrentSeq(currentChannel.getSeq());
            playCurrentChannel();

        }
    }

    /**
     * Fills the EPG list and marks the program airing at request time, for both network and cached
     * responses.
     */
    private class EpgCallback extends JsonCallback<EpgResponse> {
        private Date date;
        private String time;

        @Override
        public void onError(Response<EpgResponse> response) {
            System.out.println("节目失败");
            epgItems.clear();
            epgAdapter.setData(epgItems);
        }

        @Override
        public void onStart(Request<EpgResponse, ? extends Request> request) {
            // The request time is captured once, as HH:mm, when the request starts; both success
            // paths compare against it.
            date = new Date(System.currentTimeMillis());
            time = sdf.format(date);
            super.onStart(request);
        }

        @Override
        public void onSuccess(Response<EpgResponse> response) {

            // The list is cleared before filling, so a missing body leaves an empty guide.
            EpgResponse resp = response.body();
            epgItems.clear();
            try {
                if (resp != null && resp.getList() != null) {

                    epgItems.addAll(resp.getList());
                    epgAdapter.setData(epgItems);

                    for (int i = 0; i < resp.getList().size(); i++) {
                        if (!resp.getList().get(i).getTime().isEmpty()) {
                            // Each item time is expected as "HH:mm -- HH:mm". All parsed times
                            // fall on the same epoch day, so an end not after the start (for
                            // example 23:30 -- 00:30) means the program crosses midnight.
                            String[] times = resp.getList().get(i).getTime().split(" -- ");
                            // Example: request time 20:15 and item "20:00 -- 21:00": start 20:00
                            // is not after 20:15 and end 21:00 is after it, so that item is marked
                            // and scrolled to.
                            long requestTime = sdf.parse(time).getTime();
                            long slotStart = sdf.parse(times[0]).getTime();
                            long slotEnd = sdf.parse(times[1]).getTime();

                            // A program starting exactly now is marked. If several items match,
                            // the last one stays selected.
                            if (slotStart <= requestTime && (slotEnd > requestTime || slotEnd <= slotStart)) {
                                System.out.println("dayi==" + requestTime + "==" + slotStart + "==" + slotEnd);
                                epgAdapter.setData(epgItems, i);
                                epgList.setSelection(i);
                            }
                        }
                    }
                } else {
                    epgAdapter.setData(epgItems);
                }
            } catch (Exception e) {
                // Any parse error, such as a time without " -- ", lands here and the list is set
                // again without an index.
                epgAdapter.setData(epgItems);
            }
        }

        @Override
        public void onCacheSuccess(Response<EpgResponse> response) {
            // Same handling as onSuccess for a response served from OkGo's cache.
            EpgResponse resp = response.body();
            epgItems.clear();
            try {
                if (resp != null && resp.getList() != null) {
                    epgItems.addAll(resp.getList());
                    epgAdapter.setData(epgItems);


                    for (int i = 0; i < resp.getList().size(); i++) {
                        if (!resp.getList().get(i).getTime().isEmpty()) {
                            String[] times = resp.getList().get(i).getTime().split(" -- ");
                            long requestTime = sdf.parse(time).getTime();
                            long slotStart = sdf.parse(times[0]).getTime();
                            long slotEnd = sdf.parse(times[1]).getTime();

                            if (slotStart <= requestTime && (slotEnd > requestTime || slotEnd <= slotStart)) {
                                System.out.println("dayi==" + requestTime + "==" + slotStart + "==" + slotEnd);
                                epgAdapter.setData(epgItems, i);
                                epgList.setSelection(i);
                            }
                        }
                    }
                } else {
                    epgAdapter.setData(epgItems);
                }
            } catch (Exception e) {
                epgAdapter.setData(epgItems);
            }
        }
    }

    /**
     * Requests today's guide for the current channel, keyed by timezone, channel alias and date.
     */
    public void loadEpg() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
        String date = formatter.format(curDate);
        String channel = currentChannel.getAlias();
        System.out.println("epg日期" + date);

        // Path is lowercase default timezone id, alias and yyyyMMdd date, e.g. timezone "UTC"
        // gives "utc/<alias>/<yyyyMMdd>.json".
        String epgPath = TimeZone.getDefault().getID().toLowerCase() + "/"
                + channel + "/" + date + ".json";
        String epgUrl = AppConfig.Api.epgBase + epgPath;

        settings.debug("getOrder=" + currentChannel.getSeq());
        settings.debug("epgUrl=" + epgUrl);

        GetRequest<EpgResponse> info = OkGo.get(epgUrl);
        // With IF_NONE_CACHE_REQUEST OkGo serves a cached entry when one exists under this key and
        // only goes to the network otherwise; entries are kept for 1800000 ms, i.e. 30 minutes.
        info.tag(this).cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheKey(epgPath).cacheTime(1800000L).execute(
                new EpgCallback());
    }

    /**
     * Writes the category of the last clicked channel and the current channel index;
     * restoreSavedState reads them back.
     */
    private void saveHistory() {
        settings.debug("LiveTVFragment saveHistory...." + channelIndex
                + "+" + cateIndex);
        new SharedPrefs(context).put(cateKey, savedCateIndex
                + "");
        new SharedPrefs(context).put(indexKey,
                channelIndex + "");
    }

    /**
     * First tick runs at once, then every 1500 ms.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
            progressTimer.schedule(new ProgressTask(), 0L, 1500L);
        }
    }

    /**
     * Saves the current position before leaving so the next resume restores it.
     */
    public void openFullPlayer() {
        saveHistory();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("videoType", 0);
        intent.setClass(context, MyPlayerActivity.class);
        context.startActivity(intent);

    }

    /**
     * Opens playUrl in one of the two views: decodeMode 0 uses the system-based videoView, any
     * other value uses UpVideoView with that value passed to setHardware. An empty playUrl sets
     * listeners but opens nothing.
     */
    private void playVideo() {
        errorLayout.setVisibility(View.GONE);

        // The view for the other mode is hidden so only one surface shows.
        if (decodeMode == 0) {
            videoView.setZOrderOnTop(true);
            videoView.setZOrderMediaOverlay(true);
            videoView.setVisibility(View.VISIBLE);
            upVideoView.setVisibility(View.GONE);
            // Listener setup and start are posted to the UI thread so the method can be called
            // from worker threads as well.
            HttpUtils.runOnUiThread(() -> {
                        videoView.setOnPreparedListener(mediaPlayer -> {
                            mediaPlayer.start();
                            setLoading(false);
                        });
                        videoView.setOnErrorListener((mp, what, extra) -> {
                            errorLayout.setVisibility(View.VISIBLE);
                            settings.debug("网络服务错误");
                            // The player is reset on error; the error layer stays visible until a
                            // render start or buffering end hides it.
                            mp.reset();
                            lastEventTime = System.nanoTime();
                            return false;
                        });
                        videoView.setOnInfoListener((mediaPlayer, what, extra) -> {
                            settings.debug("MyPlayerActivity mediaPlayer onInfo =" + what);
                            // Outside play type 0 the view is stopped as soon as any info event
                            // arrives.
                            if (MyApplication.getInstance().getPlayType() != 0)
                                pauseVideo();
                            switch (what) {
                                case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                    lastEventTime = System.nanoTime();
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                    setLoading(true);
                                    break;
                                case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                    setLoading(false);
                                    break;
                            }
                            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                                    || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)
                                errorLayout.setVisibility(View.GONE);
                            return false;
                        });
                        videoView.setOnCompletionListener(mp -> lastEventTime = System.nanoTime());

                        try {
                            // setVideoPath and start are wrapped so a failing path only logs.
                            if (!TextUtils.isEmpty(playUrl)) {
                                videoView.setVideoPath(playUrl);
                                videoView.start();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            );

        } else {
            // 使用 UpVideoView 播放
            videoView.setVisibility(View.GONE);
            upVideoView.setVisibility(View.VISIBLE);
            // Only an IO error shows the error layer on this view; every error resets the player.
            upVideoView.setHardware(decodeMode);
            upVideoView.setOnPreparedListener(mediaPlayer -> {
                        mediaPlayer.start();
                        setLoading(false);
                    }
            );
            upVideoView.setOnErrorListener((mp, what, extra) -> {
                        if (what == IMediaPlayer.MEDIA_ERROR_IO)
                            errorLayout.setVisibility(View.VISIBLE);
                        mp.reset();
                        lastEventTime = System.nanoTime();
                        settings.debug("网络服务错误");
                        return true;
                    });

            // setOnInfoListener is only registered on API 17 and above; below that buffering
            // events do not change the loading layer for this view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                upVideoView.setOnInfoListener((mp, what, extra) -> {
                    settings.debug("ijk onInfo =" + mp);
                    if (MyApplication.getInstance().getPlayType() != 0)
                        pauseVideo();
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            lastEventTime = System.nanoTime();
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            setLoading(true);
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            setLoading(false);
                            break;
                    }

                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                            || what == IMediaPlayer.MEDIA_INFO_BUFFERING_END)
                        errorLayout.setVisibility(View.GONE);
                    return false;
                });
            }
            upVideoView.setOnCompletionListener(mp -> lastEventTime = System.nanoTime());

            try {
                // Same guard as the system view: nothing is opened for an empty playUrl.
                if (!TextUtils.isEmpty(playUrl)) {
                    upVideoView.setVideoPath(playUrl);
                    upVideoView.start();
                    settings.debug("playbackUrl" + playUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Stops whichever view matches decodeMode, and only when it is playing; the work is posted to
     * the UI thread.
     */
    private void pauseVideo() {
        // Before initView both views are null and the call does nothing.
        if (videoView == null || upVideoView == null)
            return;
        HttpUtils.runOnUiThread(new Runnable() {
            public void run() {
                System.out.println("调了暂停");
                if (decodeMode == 0) {
                    if (videoView.isPlaying())
                        videoView.stopPlayback();
                } else {
                    if (upVideoView.isPlaying())
                        upVideoView.e();
                }
            }
        });

    }

    /**
     * Nulling the field lets startProgressTimer create a new timer on the next stall.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
            uiHandler.sendEmptyMessage(hideMsg);
        }
    }

    /**
     * Order matters: the position is saved before the player stops.
     */
    private void saveAndPause() {
        saveHistory();
        pauseVideo();
    }

    @Override
    protected void loadData() {

    }

    /**
     * Setup order: engines and EventBus registration come before restoreSavedState and initView,
     * and the toast handler is built before EpgLoader receives it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        settings.debug("LiveTVFragment  onCreateView ");
        context = this.getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.a_layout_hot, null);
        forceTv = new ForceTV();
        tvCore = MyApplication.getInstance().getTVCore();
        vsCore = MyApplication.getInstance().getVSCore();
        // The check avoids registering twice when the view is recreated for the same fragment.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        restoreSavedState();
        initView();
        initToastHandler();

        new EpgLoader(context, toastHandler).load();

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Setting paused makes onEventMainThread drop any events that still arrive.
        paused = true;
        uiHandler.removeMessages(reinitMsg);
        EventBus.getDefault().unregister(this);
        tvCore.stop();
        vsCore.stop();
        new Thread(new Runnable() {
            public void run() {
                ForceTV.c();
            }
        }).start();

    }

    /**
     * Receives engine events on the main thread, so handleCallback can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        if (paused)
            return;
        // Names not in the switch keep -1 and match no case below.
        int observeCode = -1;
        switch (event.event) {
            case "onInited":
                observeCode = 0;
                break;
            case "onPrepared":
                observeCode = 1;
                break;
            case "onStart":
                observeCode = 2;
                break;
            case "onStop":
                observeCode = 4;
                break;
            case "onInfo":
                observeCode = 3;
                break;
            case "onQuit":
                observeCode = 5;
                break;
        }
        switch (observeCode) {
            // onInited clears the init text and the tvInited flag, which ends the reinit loop,
            // then falls through to handleCallback like onStop, onStart and onQuit.
            case 0:
                initText.setText("");
                MyApplication.getInstance().tvInited = false;
            case 4:
            case 2:// onStart 2
            case 5:// onQuit 5
                handleCallback(event.event, event.result);
                break;
            case 1:// onPrepared 1
                // onPrepared plays only when handleCallback found and stored an http address.
                if (handleCallback(event.event, event.result))
                    playVideo();
                break;
            case 3:// onInfo 3
                handleCallback(event.event, event.result);
                // onInfo first stores buffer and connection values in handleCallback, then
                // handleSpeedInfo uses them.
                handleSpeedInfo(event.result);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the reinit check 100 ms after resume, replacing a pending one. It repeats only
        // while tvInited stays true.
        uiHandler.removeMessages(reinitMsg);
        uiHandler.sendEmptyMessageDelayed(reinitMsg, 100);
        // Cleared before loading so engine events are handled again.
        paused = false;
        settings.debug("onResume..onResume" + MyApplication.getInstance().getPlayType());
        // A non-zero play type stops the embedded player and both engines; play type 0 reloads and
        // plays the saved channel.
        if (MyApplication.getInstance().getPlayType() != 0) {
            pauseVideo();
            tvCore.stop();
            vsCore.stop();
            new Thread(new Runnable() {
                public void run() {
                    ForceTV.c();
                }
            }).start();
        } else {
            onResumeLoad();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        settings.debug("onStop..onStop");
        // Set first so events arriving during shutdown are ignored.
        paused = true;
        saveAndPause();
        setLoading(false);
        stopProgressTimer();
        if (progressView != null)
            progressView.stop();
    }

    /**
     * Opens the full-screen player on touch of any of the four surfaces; returning false leaves
     * the touch unconsumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.overlay_layout:
                openFullPlayer();
                return false;
            case R.id.video_view_uv:
                openFullPlayer();
                return false;
            case R.id.video_view:
                openFullPlayer();
                return false;
            case R.id.error_layout:
                openFullPlayer();
                return false;
        }
        // Touches on other views are also left unconsumed.
        return false;

    }

    /**
     * Resumes or pauses playback as the fragment becomes visible or hidden to the user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser){
            // errorLayout is null until initView runs, so visibility changes before the view
            // exists are ignored.
            if (cates == null||errorLayout == null)
                return;
            paused = false;
            // Reopens the current playUrl in the view chosen by decodeMode.
            playVideo();
            System.out.println("===开始");
        }else
            {
            System.out.println("===暂停");
            paused = true;
            pauseVideo();

        }
    }
}
