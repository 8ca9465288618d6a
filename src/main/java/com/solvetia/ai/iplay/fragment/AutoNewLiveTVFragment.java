/*
 * Drives a live-TV page that lists channel categories, the channels of the chosen category and
 * today's program guide, and plays the selected channel in an embedded player. The prefix of a
 * channel URL picks the path: "force" or "p2p" URLs go through ForceTV, "tvbus" or "vvtvbus" URLs
 * start the TVCore engine, and any other URL goes straight to the player. TVCore reports back
 * through EventBus events, and the HTTP address from onPrepared is what the player opens. Shared
 * fields carry state between list listeners, engine events, a timer and several Handlers; slow
 * speed, a buffering start or an engine stop error moves urlIndex to the channel's next URL.
 * Category and channel positions go to SharedPrefs on stop and come back on create and resume.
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

/**
 * Serves as the click listener for both player views and the touch and error layouts, and every
 * such click opens the full-screen player.
 */
public class AutoNewLiveTVFragment extends BaseFragment implements
        View.OnClickListener,View.OnTouchListener{
    /**
     * SharedPrefs keys for the saved category position, channel position and decode mode; values
     * are stored as decimal strings and parsed back in restoreSharedData.
     */
    private final String cateIdKey = "channel_classifyid";
    private final String channelIndexKey = "channel_index";
    private final String decodeModeKey = "channel_decodepos";
    private boolean isFirstRun = true;
    private ListView cateListView;
    private ListView channelListView;
    private ListView epgListView;
    private RelativeLayout loadingLayout;
    private ImageView coverImage;
    private UpVideoView ijkPlayerView;
    private MyViedeoView systemPlayerView;
    private RelativeLayout errorLayout;
    private RelativeLayout touchLayout;
    private TextView speedText;
    private CircleProgressView progressView;
    private CategoryAdapter cateAdapter;
    private EpgAdapter epgAdapter;
    private ChannelAdapter channelAdapter;
    private Context context;
    /**
     * Channel whose URL list is being played; set in initViews, restoreOnResume and on a channel
     * click, and read by fetchEpg, source switching and parseP2pParts.
     */
    private LiveChannelInfo currentChannel = null;
    /**
     * Only cleared and refilled, never reassigned, so it stays the same list object that initViews
     * passed to ChannelAdapter.
     */
    private List<LiveChannelInfo> channels = new ArrayList<>();
    private List<DramaInfo> dramaList = new ArrayList<>();
    private List<LiveCateInfo> cateList = new ArrayList<>();
    /**
     * Position of currentChannel inside channels; saveHistory writes it and restoreSharedData
     * reads it back.
     */
    private int channelIndex = 0;
    /**
     * Set by each playback path according to the URL prefix; it decides whether the loading view
     * shows the buffer circle (TVBus) or runs the refresh timer and plain speed text (other
     * sources).
     */
    private boolean isTvbusSource = true;
    private TVCore tvCore = null;
    private VSCore vsCore = null;
    /**
     * Address the player opens: the direct URL, the "http" value from TVCore's onPrepared event,
     * or the string returned by forceTv.a.
     */
    private String playUrl;
    private ForceTV forceTv = null;
    /**
     * Index into currentChannel.getUrl(); reset to 0 when a channel starts, and advanced with
     * wraparound by switchNextSource.
     */
    private int urlIndex = 0;
    /**
     * 0 selects the system player view; any other value selects UpVideoView and is passed to its
     * setHardware. Defaults to 1 when nothing is saved.
     */
    private int decodeMode = 1;
    /**
     * Set to Long.MAX_VALUE when TVCore starts and to System.nanoTime() on render start, error or
     * completion.
     */
    private long lastFrameTime = 0;
    private int bufferSize; // 缓存百分比
    private int hlsLastConn; // hls 连接缓存
    /**
     * parseSpeedInfo restarts TVCore at most four times (while retryCount is 0 to 3);
     * startPlayback sets it back to 0.
     */
    private int retryCount = 0; // 断开重试次数
    private List<EpgItem> epgItems = new ArrayList<>();
    /**
     * Set on stop, on destroy and when the page is hidden; while true, speedHandler messages and
     * TVBus events are dropped.
     */
    private boolean isPaused = false;
    /**
     * Counts consecutive speed reports under 10; the fourth in a row triggers switchNextSource.
     */
    private int slowSpeedCount = 0;
    private final long timeoutNanos = 10000000000L;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<LiveChannelInfo>> channelsByCate = new HashMap<>();
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Non-null only while scheduled; start and stop use null as the flag, so at most one timer
     * runs.
     */
    private Timer refreshTimer = null;
    private final int bufferCheckMessage = 10001;
    private final int stopTimerMessage = 10002;
    /**
     * Ticks counted while the loading layout is visible; reset to 0 only when the slow-rate
     * restart fires.
     */
    private int loadingTicks = 0;
    /**
     * Built with the no-argument constructor, so it runs on the Looper of the thread that creates
     * the fragment; RefreshTask ticks from the timer thread reach it as bufferCheckMessage.
     */
    private Handler bufferHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == bufferCheckMessage) {
                // Ticks are ignored unless the play type is 0, the same test onResume uses to
                // decide whether to keep playing here.
                if (MyApplication.getInstance().getPlayType() != 0){
                    return;
                }
                int currentRate = NetworkSpeedUtil.getSpeed(context.getApplicationInfo().uid);
                // Each tick is one RefreshTask run, 1500 ms apart, and loadingTicks counts them.
                // A restart needs a rate under 30 after more than 10 ticks, roughly
                // 16 to 18 s of visible loading. The count only grows while the loading layout is
                // visible.
                if (currentRate < 30 && loadingTicks > 10) {
                    pausePlayback();
                    loadingTicks = 0;
                    startVideoPlayback();
                }
                // The speed shown here uses a "kbs" suffix, unlike updateLoadingText, which
                // appends the loading_speed_tip string.
                if (loadingLayout.getVisibility() == View.VISIBLE) {
                    speedText.setText(currentRate + "kbs");
                    loadingTicks++;
                } else {
                    speedText.setText("");
                }

            }
            super.handleMessage(msg);
        }
    };
    /**
     * Passed to EpgLoader in onCreateView, so initHandlers must run before that call. Codes 12, 13
     * and 14 are sent from parseCallbackInfo's onInited handling.
     */
    private Handler toastHandler;
    /**
     * Expects msg.obj to be decimal speed text, since its toString() goes through Double.valueOf.
     */
    private Handler speedHandler;
    private final int requestCode = 103;
    private final int speedMessage = 10010;
    private int cateIndex;
    /**
     * Category of the last clicked channel, which is what saveHistory stores; cateIndex instead
     * follows whatever category is being browsed.
     */
    private int savedCateIndex = 0;
    private int savedChannelIndex = 0;
    /**
     * Sends a keyboard or remote selection of a category to selectCate.
     */
    private AdapterView.OnItemSelectedListener cateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
            selectCate(position);
        }

        @Override
        public void onNothingSelected(final AdapterView<?> parent) {
            settings.debug("onNothingSelected");
        }
    };
    /**
     * True from playCurrentChannel until switchNextSource runs; while true, a TVBus source makes
     * updateLoadingText show the progress circle.
     */
    private boolean isSwitchingSource = false;

    /**
     * Left empty; data is set up in onCreateView through restoreSharedData and initViews.
     */
    @Override
    protected void loadData() {
    }

    /**
     * Binds the views and fills the lists from MyApplication's categories and channel map. It
     * needs liveCates to be non-empty and its first category to have channels, because
     * currentChannel.getSeq() is read for the ChannelAdapter.
     */
    private void initViews() {
        settings.debug("LiveTVFragment  initView ");

        cateListView = rootView.findViewById(R.id.list_select_category);
        epgListView = rootView.findViewById(R.id.list_epg);

        channelListView = rootView.findViewById(R.id.list_result);
        loadingLayout = rootView.findViewById(R.id.layout_loading);
        coverImage = rootView.findViewById(R.id.iv_cover);
        ijkPlayerView = rootView.findViewById(R.id.videoview);
        systemPlayerView = rootView.findViewById(R.id.videoView);
        errorLayout = rootView.findViewById(R.id.layout_error);
        touchLayout = rootView.findViewById(R.id.layout_mouse);
        speedText = rootView.findViewById(R.id.tv_speed);
        progressView = rootView.findViewById(R.id.progress_bar);

        // From here on the fragment shares the application's map rather than its own empty
        // HashMap.
        channelsByCate = MyApplication.liveChannelsByCate;
        cateList.clear();
        cateList.addAll(MyApplication.liveCates);
        channels.clear();
        if (channelsByCate != null) {
            // A non-null currentChannel means the view is being rebuilt, so the channel is picked
            // again from the restored cateIndex and channelIndex.
            if (currentChannel != null) {
                channels.addAll(MyApplication.liveChannelsByCate.get(cateList.get(cateIndex).getCateid()));
                if (channels != null && channels.size() > 0) {
                    currentChannel = channels.get(channelIndex);
                }
            } else {
                // On first creation the first channel of the first category becomes current, while
                // channels stays empty until a category is selected or restoreOnResume refills it.
                currentChannel = channelsByCate.get(cateList.get(0).getCateid()).get(0);
            }
        }
        cateAdapter = new CategoryAdapter(context, cateList);
        cateListView.setAdapter(cateAdapter);
        // The adapter marks the current channel by its seq number, not by list position.
        channelAdapter = new ChannelAdapter(context, channels, currentChannel.getSeq());
        channelListView.setAdapter(channelAdapter);
        // A click stores cateIndex before selectCate runs, although selectCate also sets it.
        cateListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                cateIndex = position;
                selectCate(position);
            }
        });
        channelListView.setOnItemClickListener(new ChannelClickListener());
        channelListView.setOnItemLongClickListener(new ChannelLongClickListener());
        // Both player views and both overlays route clicks to onClick, which opens the full-screen
        // player.
        touchLayout.setOnClickListener(this);
        errorLayout.setOnClickListener(this);

        systemPlayerView.setOnClickListener(this);
        ijkPlayerView.setOnClickListener(this);
        epgAdapter = new EpgAdapter(context, epgItems);
        epgListView.setAdapter(epgAdapter);
    }

    /**
     * Order matters: restoreSharedData sets cateIndex, channelIndex and decodeMode before
     * initViews reads them, and initHandlers creates toastHandler before EpgLoader receives it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        settings.debug("LiveTVFragment  onCreateView ");
        context = getActivity();
        rootView = LayoutInflater.from(context).inflate(R.layout.activity_firstfragmentpage, null);
        // 初始化 forceTv
        forceTv = new ForceTV();
        // TVCore comes from the application, so stop() calls here act on that shared engine
        // instance.
        tvCore = MyApplication.getInstance().getTVCore();
        // The check keeps a rebuilt view from registering the same subscriber twice, which
        // EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // 恢复保存的数据
        restoreSharedData();
        initViews();
        initHandlers();
        new EpgLoader(context, toastHandler).load();
        // updateLoadingText only writes text while the loading layout is visible; otherwise it
        // clears the speed text.
        updateLoadingText("initing....", 0);
        return rootView;
    }

    /**
     * Both handlers use the no-argument Handler constructor and so run on the Looper of the thread
     * calling initHandlers.
     */
    @SuppressLint("HandlerLeak")
    private void initHandlers() {
        toastHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 13 and 14 map to auth results -203 and -204, and 12 to a failed tvcore init; the
                // long toasts are the account ones.
                switch (msg.what) {
                    case 11:
                        Toast.makeText(context, ToastTips.connectFailTip, Toast.LENGTH_SHORT).show();
                        break;
                    case 12:
                        Toast.makeText(context, ToastTips.initFailTip, Toast.LENGTH_SHORT).show();
                        break;
                    case 13:
                        Toast.makeText(context, ToastTips.accountExpireTip, Toast.LENGTH_LONG).show();
                        break;
                    case 14:
                        Toast.makeText(context, ToastTips.accountConnsTip, Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        Toast.makeText(context, ToastTips.parserFailTip, Toast.LENGTH_SHORT).show();
                        break;
                }
                super.handleMessage(msg);
            }
        };
        speedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Reports that arrive while paused are dropped without touching slowSpeedCount.
                if (isPaused) {
                    return;
                }
                if (msg.what == speedMessage) {
                    System.out.println("当前网速： " + msg.obj.toString());
                    // For TVBus sources the speed text comes from onInfo events instead; here
                    // "12.000" is shown as "12.0".
                    if (!isTvbusSource)
                        updateLoadingText(msg.obj.toString().replace(".000", ".0"), 0);
                    // Readings 5, 8, 3 and 2 raise the count to 4 on the fourth report, which
                    // switches source and resets the count; any reading of 10 or more resets it to
                    // 0.
                    if (Double.valueOf(msg.obj.toString()) < 10) {
                        slowSpeedCount++;
                        if (slowSpeedCount > 3) {
                            slowSpeedCount = 0;
                            switchNextSource();
                        }
                    } else {
                        slowSpeedCount = 0;
                    }
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * A non-zero play type means playback is happening elsewhere, so this page stops its player
     * and engines instead of resuming.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // 获取playerapp是否运行，以恢复 videoplayer
        settings.debug("onResume..onResume" + MyApplication.getInstance().getPlayType());
        if (MyApplication.getInstance().getPlayType() != 0) {
            pausePlayback();
            tvCore.stop();
            // ForceTV.c() runs on a new thread here, as it does at every call site in this file.
            new Thread(new Runnable() {
                public void run() {
                    ForceTV.c();
                }
            }).start();
        } else {
            restoreOnResume();
        }
    }

    /**
     * Re-reads the saved positions, rebuilds channels for cateIndex and replays from the first
     * URL. It requires channelIndex to lie inside the restored category's list.
     */
    private void restoreOnResume() {
        if (channelsByCate != null && channelsByCate.size() > 0) {
            restoreSharedData();
            // 重置数据
            channels.clear();
            // Assumes the saved category id has an entry in the application map; addAll on a
            // missing entry would throw.
            channels.addAll(MyApplication.liveChannelsByCate.get(cateList.get(cateIndex).getCateid()));
            if (channels != null && channels.size() > 0)
                currentChannel = channels.get(channelIndex);
            urlIndex = 0;
            // The adapters exist only after initViews, so before the first view is built nothing
            // is played.
            if (cateAdapter != null) {
                cateAdapter.setSelectedPosition(cateIndex);
                channelAdapter.setCurrentSeq(currentChannel.getSeq());
                cateListView.setSelection(cateIndex);
                channelListView.setSelection(channelIndex);
                //设置播放器

                playCurrentChannel();
            }
        }
    }

    /**
     * Asks for today's guide of the current channel at epgBase + "<zone>/<alias>/<yyyyMMdd>.json",
     * with the zone being the lower-cased default time zone id; for example zone "UTC" and alias
     * "news" give "utc/news/" followed by the day.
     */
    public void fetchEpg() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");// 设置日期格式
        String time = df.format(new Date());
        String alias = currentChannel.getAlias();
        System.out.println("epg日期" + time);
        // The same relative path is the OkGo cache key, so each channel, zone and day is cached
        // separately.
        String path = TimeZone.getDefault().getID().toLowerCase() + "/" + alias + "/" + time + ".json";
        String url = AppConfig.Api.epgBase + path;
        settings.debug("getOrder=" + currentChannel.getSeq());
        settings.debug("epgUrl=" + url);
        // IF_NONE_CACHE_REQUEST returns a cached copy when one exists, and goes to the network
        // only when it doesn't; cacheTime 1800000 ms keeps an entry for 30 minutes.
        OkGo.get(url)
                .tag(this)
                .cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheKey(path)
                .cacheTime(1800000L)
                .execute(new EpgCallback());
    }

    /**
     * Fills the guide list and marks the slot that covers the moment the request started;
     * onSuccess and onCacheSuccess apply the same logic to network and cached responses.
     */
    private class EpgCallback extends JsonCallback<EpgResponse> {
        private Date startDate;
        private String startTimeText;

        /**
         * The start time is kept as "HH:mm" text so it can be parsed onto the same day as the slot
         * times. For example, at 23:30 the slot "23:00 -- 00:30" matches because it starts before
         * 23:30 and its end is not after its start.
         */
        @Override
        public void onStart(Request<EpgResponse, ? extends Request> request) {
            startDate = new Date(System.currentTimeMillis());
            startTimeText = timeFormat.format(startDate);
            super.onStart(request);
        }

        /**
         * On failure the list is emptied rather than left showing the previous channel's guide.
         */
        @Override
        public void onError(Response<EpgResponse> response) {
            System.out.println("节目失败");
            epgItems.clear();
            epgAdapter.setData(epgItems);
        }

        /**
         * Same handling as onCacheSuccess, applied to a network response.
         */
        @Override
        public void onSuccess(Response<EpgResponse> response) {
            EpgResponse epgResponse = response.body();
            epgItems.clear();

            try {
                // A missing body or list shows an empty guide.
                if (epgResponse == null || epgResponse.getList() == null) {
                    epgAdapter.setData(epgItems);
                } else {
                    epgItems.addAll(epgResponse.getList());
                    epgAdapter.setData(epgItems);
                    // Entries look like "08:00 -- 09:30". All three values are parsed with HH:mm
                    // onto the same day, so only the time of day is compared; an end not after the
                    // start means the slot crosses midnight. The loop doesn't stop at a match, so
                    // the last matching slot is the one marked.
                    for (int i = 0; i < epgResponse.getList().size(); i++) {
                        if (!epgResponse.getList().get(i).getTime().isEmpty()) {
                            String[] times = epgResponse.getList().get(i).getTime().split(" -- ");
                            long requestTime = timeFormat.parse(startTimeText).getTime();
                            long slotStart = timeFormat.parse(times[0]).getTime();
                            long slotEnd = timeFormat.parse(times[1]).getTime();
                            if (slotStart<=requestTime && (slotEnd>requestTime || slotEnd<=slotStart)) {
                                System.out.println("dayi==" +requestTime+"=="+ slotStart+"=="+slotEnd);
                                epgAdapter.setData(epgItems, i);
                                epgListView.setSelection(i);
                            }
                        }
                    }

                }

            } catch (Exception e) {
                // Any parse failure, or an entry with no " -- " separator, falls back to setting
                // the data without a marked index.
                epgAdapter.setData(epgItems);
            }

        }

        /**
         * Served from the OkGo cache; it marks the current slot with the same HH:mm comparison as
         * onSuccess.
         */
        @Override
        public void onCacheSuccess(Response<EpgResponse> response) {
            EpgResponse epgResponse = response.body();
            epgItems.clear();

            try {
                if (epgResponse == null || epgResponse.getList() == null) {
                    epgAdapter.setData(epgItems);
                } else {
                    epgItems.addAll(epgResponse.getList());
                    epgAdapter.setData(epgItems);
                    for (int i = 0; i < epgResponse.getList().size(); i++) {
                        if (!epgResponse.getList().get(i).getTime().isEmpty()) {
                            String[] times = epgResponse.getList().get(i).getTime().split(" -- ");
                            long requestTime = timeFormat.parse(startTimeText).getTime();
                            long slotStart = timeFormat.parse(times[0]).getTime();
                            long slotEnd = timeFormat.parse(times[1]).getTime();
                            if (slotStart<=requestTime && (slotEnd>requestTime || slotEnd<=slotStart)) {
                                System.out.println("dayi==" +requestTime+"=="+ slotStart+"=="+slotEnd);
                                epgAdapter.setData(epgItems, i);
                                epgListView.setSelection(i);
                            }
                        }
                    }

                }

            } catch (Exception e) {
                epgAdapter.setData(epgItems);
            }

        }
    }

    /**
     * Posts to the UI thread, so engine and handler callbacks may call it from any thread.
     * bufferSize is drawn as a fraction of 100.
     */
    private void updateLoadingText(final String currentRate, final int bufferSize) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // speedText is null before initViews; the visibility test keeps a hidden loading
                // view free of speed text.
                if (speedText != null && loadingLayout.getVisibility() == View.VISIBLE) {
                    if (isTvbusSource) {
                        if (isSwitchingSource) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                        // For TVBus sources the circle shows the engine's buffer percentage
                        // reported in onInfo.
                        progressView.setProgress(bufferSize, 100);
                    } else {
                        progressView.setVisibility(View.GONE);
                    }
                    speedText.setText(currentRate + getString(R.string.loading_speed_tip));
                } else {
                    if (isTvbusSource) {
                        if (isSwitchingSource) {
                            progressView.setVisibility(View.VISIBLE);
                        }
                        progressView.setCurrent(0);
                    } else {
                        progressView.setVisibility(View.GONE);
                    }
                    speedText.setText("");
                    // This last call hides the circle whatever the branch above did.
                    progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setLoadingVisible(boolean visible) {
        // Showing makes the layout visible and, for non-TVBus sources, starts the refresh timer;
        // hiding stops it.
        progressView.setVisibility(View.GONE);
        speedText.setText("");
        settings.debug("vodLoadAnimView" + visible + "isTvbus" + isTvbusSource);
        if (visible) {
            // Acting only on a real change of visibility keeps repeated calls from starting or
            // stopping the timer again.
            if (loadingLayout.getVisibility() == View.GONE) {
                loadingLayout.setVisibility(View.VISIBLE);
                if (!isTvbusSource)
                    startRefreshTimer();
            }

        } else {
            if (loadingLayout.getVisibility() == View.VISIBLE) {
                loadingLayout.setVisibility(View.GONE);
                if (!isTvbusSource)
                    stopRefreshTimer();
            }
        }

    }

    /**
     * Runs after parseCallbackInfo for every onInfo event, so hlsLastConn and bufferSize already
     * hold this event's values.
     */
    private void parseSpeedInfo(final String speedInfo) {
        if (MyApplication.getInstance().getPlayType() != 0){
            return;
        }
        JSONObject speedJson = null;
        try {
            speedJson = new JSONObject(speedInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (speedJson == null)
            return;
        //获取网速
        final int rate = speedJson.optInt("download_rate", 0) * 8 / 1000;
        // rate is in kilobits per second by integer division; a download_rate of 250000 gives
        // 250000 * 8 / 1000 = 2000.
        HttpUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A stale HLS connection count above 20 with more than half the buffer filled
                // reopens the player on the same playUrl.
                if (hlsLastConn > 20 && bufferSize > 50) {
                    pausePlayback();
                    startVideoPlayback();
                }
            }
        });
        HttpUtils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // A stale count above 15 with zero download restarts TVCore on the current URL,
                // decoded and with "vvtvbus" rewritten as startPlayback does.
                if (hlsLastConn > 15 && rate == 0) {
                    if (retryCount > 3) {
                        return;
                    }
                    retryCount++;
                    // tvCore.start is called directly rather than through startPlayback, so
                    // retryCount is not reset and the four-restart cap holds.
                    tvCore.stop();
                    List<ChannelUrlItem> urlList = currentChannel.getUrl();
                    if (urlList != null && urlList.size() > 0) {
                        String playbackUrl = urlList.get(urlIndex).getPath();
                        if (!UrlUtils.isEmpty(AppConfig.config.decodeKey))
                            playbackUrl = MyApplication.getInstance().getUrlCodec().decode(playbackUrl, AppConfig.config.decodeKey);
                        if (playbackUrl.contains("vvtvbus")) {
                            playbackUrl = playbackUrl.replace("vvtvbus", "tvbus");
                            settings.debug("playbackUrl:567" + playbackUrl + "--");
                        }
                        tvCore.start(playbackUrl);
                    }
                }
            }
        });
    }

    /**
     * Returns false when param is not JSON or when onPrepared carries no "http" value, and true
     * otherwise; onEventMainThread starts the player only on true.
     */
    private boolean parseCallbackInfo(String event, String param) {
        settings.debug("parseCallbackInfo event=" + event + ",result=" + param);
        JSONObject speedJson = null;
        try {
            speedJson = new JSONObject(param);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String rate = null;
        if (speedJson == null) {
            return false;
        }

        // auth -203 and -204 each queue a toast; a tvcore value other than 0 (default 1 when
        // absent) counts as an init failure.
        if (event.equals("onInited")) {
            int authResult = speedJson.optInt("auth");
            if (authResult == -203) {
                toastHandler.sendEmptyMessage(13);
            } else if (authResult == -204) {
                toastHandler.sendEmptyMessage(14);
            }
            int initResult = speedJson.optInt("tvcore", 1);
            if (initResult == 0) {
                rate = "Ready to go!";
            } else {
                toastHandler.sendEmptyMessage(12);
                rate = "Init error!";
            }
        }

        // The engine's HTTP address becomes playUrl for the next startVideoPlayback.
        if (event.equals("onPrepared")) {
            if (speedJson.optString("http", null) == null)
                return false;
            playUrl = speedJson.optString("http", null);
        }

        // These two values feed parseSpeedInfo's restart checks and the progress circle.
        if (event.equals("onInfo")) {
            hlsLastConn = speedJson.optInt("hls_last_conn", 0);
            //获取显示网速相关
            bufferSize = speedJson.optInt("buffer", 0);
            // Divides by 8 a second time, so a download_rate of 250000 shows as 250.
            rate = speedJson.optInt("download_rate", 0) * 8 / 1000 / 8 + "";

        }

        // A missing errno defaults to 1, which is not treated as an error.
        if (event.equals("onStop")) {
            System.out.println("getRefresh" + speedJson.optInt("errno"));
            if (speedJson.optInt("errno", 1) < 0) {
                // Integer addition happens before concatenation: errno -210 gives "-160", then a
                // newline and "0".
                rate = speedJson.optInt("errno", 1) + 50 + "\n" + "0";
                updateLoadingText(rate, bufferSize);
                // Every negative errno except -210 and -208 moves on to the next URL.
                if (speedJson.optInt("errno", 1) != -210 && speedJson.optInt("errno", 1) != -208){
                    switchNextSource();
                }
            }
        }

        if (event.equals("onQut")) {

        }


        // Events that set no rate (onPrepared, onStart, onQuit, a non-negative onStop) leave the
        // loading text unchanged.
        if (rate != null) {
            updateLoadingText(rate, bufferSize);
        }
        return true;
    }

    /**
     * Plays one URL of the current channel, as chosen by switchNextSource, branching on prefix
     * like playCurrentChannel. The player is paused first, even when the URL turns out empty.
     */
    private void playSourceUrl(String sourceUrl) {
        pausePlayback();
        if (TextUtils.isEmpty(sourceUrl))
            return;
        settings.info("打印地址" + sourceUrl);
        if (!UrlUtils.isEmpty(AppConfig.config.decodeKey)) {
            sourceUrl = MyApplication.getInstance().getUrlCodec().decode(sourceUrl, AppConfig.config.decodeKey);
            settings.info("打印地址新" + sourceUrl);
        }
        // indexOf(...) == 0 is a prefix test, so "p2p" must start the decoded string.
        if (sourceUrl.indexOf("force") == 0 || sourceUrl.indexOf("p2p") == 0) {
            isTvbusSource = false;
            tvCore.stop();
            // startForceStream rereads the path at urlIndex from currentChannel instead of using
            // sourceUrl.
            new Thread(new Runnable() {
                public void run() {
                    startForceStream();
                }
            }).start();
        } else if (sourceUrl.indexOf("tvbus") == 0 || sourceUrl.indexOf("vvtvbus") == 0) {
            isTvbusSource = true;
            new Thread(new Runnable() {
                public void run() {
                    ForceTV.c();
                }
            }).start();
            startPlayback(sourceUrl, null);
        } else {
            isTvbusSource = false;
            new Thread(new Runnable() {
                public void run() {
                    ForceTV.c();
                }
            }).start();
            tvCore.stop();
            playUrl = sourceUrl;
            startVideoPlayback();
        }
    }

    /**
     * Only called with a null type here, so the TVCore branch always runs.
     */
    private void startPlayback(String playUrl, String type) {
        settings.debug("playbackUrl:123" + playUrl + "--");
        // 设置连接超时
        lastFrameTime = Long.MAX_VALUE;
        // Clearing the buffer and connection stats keeps values from the previous stream from
        // triggering parseSpeedInfo's restarts on the new one.
        bufferSize = 0;
        hlsLastConn = 0;
        if (type == null) {
            if (playUrl.contains("vvtvbus")) {
                playUrl = playUrl.replace("vvtvbus", "tvbus");
            }
            tvCore.stop();
            tvCore.start(playUrl);
            retryCount = 0;
        }
    }

    /**
     * 播放当前选中的频道
     */
    private void playCurrentChannel() {

        // Always plays urlList.get(0); callers set urlIndex to 0 first so that switchNextSource
        // continues from 1.
        bufferSize = 0;
        isSwitchingSource = true;
        fetchEpg();
        pausePlayback();
        // isTvbusSource still holds the previous source's kind at this point, so that value
        // decides whether the refresh timer starts.
        setLoadingVisible(true);
        if (currentChannel == null) {
            currentChannel = channelsByCate.get(cateList.get(0).getCateid()).get(0);
        }
        String playbackUrl = "";
        if (currentChannel == null)
            return;
        // A channel with a null or empty URL list returns here with the loading view left visible.
        List<ChannelUrlItem> urlList = currentChannel.getUrl();
        if (urlList != null && urlList.size() > 0) {
            playbackUrl = urlList.get(0).getPath();
            settings.info("打印地址" + playbackUrl);
            if (!UrlUtils.isEmpty(AppConfig.config.decodeKey)) {
                playbackUrl = MyApplication.getInstance().getUrlCodec().decode(playbackUrl, AppConfig.config.decodeKey);
                settings.info("打印地址新" + playbackUrl);
            }
            settings.debug("nVideo_UrlW" + playbackUrl);
            if (TextUtils.isEmpty(playbackUrl))
                return;

            // Same prefix routing as playSourceUrl: force/p2p through ForceTV on a worker thread,
            // tvbus through TVCore, anything else straight to the player.
            if (playbackUrl.indexOf("force") == 0 || playbackUrl.indexOf("p2p") == 0) {
                isTvbusSource = false;
                tvCore.stop();
                new Thread(new Runnable() {
                    public void run() {
                        startForceStream();
                    }
                }).start();
            } else if (playbackUrl.indexOf("tvbus") == 0 || playbackUrl.indexOf("vvtvbus") == 0) {
                isTvbusSource = true;
                new Thread(new Runnable() {
                    public void run() {
                        ForceTV.c();
                    }
                }).start();
                startPlayback(playbackUrl, null);
            } else {
                isTvbusSource = false;
                new Thread(new Runnable() {
                    public void run() {
                        ForceTV.c();
                    }
                }).start();
                tvCore.stop();
                playUrl = playbackUrl;
                startVideoPlayback();
            }
        }
    }

    /**
     * Needs a non-empty URL list on currentChannel; with three URLs the index goes 0, 1, 2, 0.
     * Loading is hidden and isSwitchingSource cleared, so the retried source shows no progress
     * circle until a new channel starts.
     */
    private void switchNextSource() {
        isSwitchingSource = false;
        setLoadingVisible(false);
        // Wraps to 0 after the last URL, so a channel cycles through its sources indefinitely.
        if (urlIndex < currentChannel.getUrl().size() - 1)
            urlIndex++;
        else
            urlIndex = 0;
        System.out.println("自动切换源" + urlIndex);
        bufferSize = 0;
        if (urlIndex > currentChannel.getUrl().size()) {
            urlIndex = 0;
            return;
        }
        System.out.println("自动切换源qwe" + urlIndex);
        // 播放下一个url
        playSourceUrl(currentChannel.getUrl().get(urlIndex).getPath());
    }

    /**
     * 恢复缓存信息
     */
    private void restoreSharedData() {
        // A non-numeric saved value makes parseInt throw; fields read before it keep their new
        // values and later ones stay as they were.
        try {
            // An empty or missing decode mode falls back to 1, the UpVideoView path.
            String decodePos = new SharedPrefs(context).get(decodeModeKey);
            if (decodePos == null || decodePos.equals("")) {
                decodeMode = 1;
            } else {
                decodeMode = Integer.parseInt(decodePos);
            }
            String catePos = new SharedPrefs(context).get(cateIdKey);
            if (catePos == null || catePos.equals("")) {
                savedCateIndex = 0;
            } else {
                savedCateIndex = Integer.parseInt(catePos);
                cateIndex = savedCateIndex;
            }
            String channelPos = new SharedPrefs(context).get(channelIndexKey);
            if (channelPos != null && !channelPos.equals("")) {
                savedChannelIndex = Integer.parseInt(channelPos);
                channelIndex = savedChannelIndex;
            } else {
                savedChannelIndex = 0;
            }
            settings.debug("currentChannelPos" + channelIndex + "+" + cateIndex);
        } catch (Exception e) {
            // Errors are only logged, and the fragment continues with whatever indices it already
            // had.
            e.printStackTrace();
            settings.debug("fetchSharedData....exec.");
        }
    }

    /**
     * 保存历史播放信息
     */
    private void saveHistory() {
        // Stores savedCateIndex, the category of the channel last played, so a category only
        // browsed is not saved; decodeMode is read elsewhere but not written here.
        settings.debug("LiveTVFragment saveHistory...." + channelIndex + "+" + cateIndex);
        new SharedPrefs(context)
                .put(cateIdKey, "" + savedCateIndex);
        new SharedPrefs(context)
                .put(channelIndexKey, "" + channelIndex);

    }

    /**
     * 打开全屏
     */
    public void openFullPlayer() {
        // Positions are saved before MyPlayerActivity starts, with the title and videoType 0 as
        // extras.
        saveHistory();
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", title);
        intent.putExtra("videoType", 0);
        intent.setClass(context, MyPlayerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Runs on the Timer's own thread and only posts a message, leaving the view work to
     * bufferHandler.
     */
    class RefreshTask extends TimerTask {
        @Override
        public void run() {
            if (bufferHandler != null)
                bufferHandler.sendEmptyMessage(bufferCheckMessage);
        }
    }

    /**
     * The null check prevents a second timer while one is running.
     */
    private void startRefreshTimer() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // The first tick fires immediately, then every 1500 ms.
            refreshTimer.schedule(new RefreshTask(), 0, 1500);
        }
    }

    /**
     * Safe to call repeatedly; it does nothing once refreshTimer is null.
     */
    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            // A cancelled Timer cannot be scheduled again, hence the reset to null so
            // startRefreshTimer builds a new one.
            refreshTimer.cancel();
            refreshTimer = null;
            bufferHandler.sendEmptyMessage(stopTimerMessage);
        }
    }

    /**
     * 开始播放
     */
    private void startVideoPlayback() {
        // Opens playUrl in the player chosen by decodeMode and wires its listeners; an empty
        // playUrl only switches which view is visible.
        errorLayout.setVisibility(View.GONE);
        // For the system view, the z-order calls put its surface above the other layers, and all
        // wiring runs on the UI thread.
        if (decodeMode == 0) {
            systemPlayerView.setZOrderOnTop(true);
            systemPlayerView.setZOrderMediaOverlay(true);
            systemPlayerView.setVisibility(View.VISIBLE);
            ijkPlayerView.setVisibility(View.GONE);
            HttpUtils.runOnUiThread(() -> {
                // Loading hides once the stream is prepared and started.
                systemPlayerView.setOnPreparedListener(mp -> {
                    mp.start();
                    setLoadingVisible(false);
                });
                systemPlayerView.setOnErrorListener((mp, what, extra) -> {
                    errorLayout.setVisibility(View.VISIBLE);
                    settings.debug("网络服务错误");
                    mp.reset();
                    lastFrameTime = System.nanoTime();
                    return false;
                });

                // A non-zero play type pauses playback here on any info event.
                systemPlayerView.setOnInfoListener((mediaPlayer, what, extra) -> {
                    settings.debug("MyPlayerActivity mediaPlayer onInfo =" + what);
                    if (MyApplication.getInstance().getPlayType() != 0){
                        pausePlayback();
                    }
                    // Buffering end and render start hide the loading and error views; render
                    // start also records lastFrameTime.
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            setLoadingVisible(false);
                            errorLayout.setVisibility(View.GONE);
                            break;
                        // Any buffering start switches to the next URL at once instead of waiting.
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            switchNextSource();
                            break;
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            lastFrameTime = System.nanoTime();
                            errorLayout.setVisibility(View.GONE);
                            setLoadingVisible(false);
                            break;
                    }

                    return false;
                });

                systemPlayerView.setOnCompletionListener(mp -> lastFrameTime = System.nanoTime());

                try {
                    // Exceptions from opening the path are only logged, leaving loading visible.
                    if (!TextUtils.isEmpty(playUrl)) {
                        systemPlayerView.setVideoPath(playUrl);
                        systemPlayerView.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } else {
            // Unlike the system-player branch, this wiring runs on the calling thread rather than
            // being posted.
            systemPlayerView.setVisibility(View.GONE);
            ijkPlayerView.setVisibility(View.VISIBLE);
            //硬件解码模式
            ijkPlayerView.setHardware(decodeMode);
            // Same prepared, error and completion handling as the system view; this error listener
            // returns true.
            ijkPlayerView.setOnPreparedListener(mp -> {
                mp.start();
                setLoadingVisible(false);

            });
            ijkPlayerView.setOnErrorListener((mp, what, extra) -> {
                errorLayout.setVisibility(View.VISIBLE);
                mp.reset();
                lastFrameTime = System.nanoTime();
                settings.debug("网络服务错误");
                return true;
            });
            // Below API 17 (JELLY_BEAN_MR1) no info listener is attached, so buffering and
            // render-start events neither hide loading nor switch sources there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                ijkPlayerView.setOnInfoListener((mediaPlayer, what, extra) -> {
                    settings.debug("ijk onInfo =" + mediaPlayer);
                    if (MyApplication.getInstance().getPlayType() !=0){
                        pausePlayback();
                    }
                    switch (what) {
                        // As with the system player, a buffering start moves to the next URL
                        // immediately.
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            switchNextSource();
                            break;
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            setLoadingVisible(false);
                            errorLayout.setVisibility(View.GONE);
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            lastFrameTime = System.nanoTime();
                            errorLayout.setVisibility(View.GONE);
                            setLoadingVisible(false);
                            break;
                    }

                    return false;
                });
            }

            // Completion only records the time; nothing restarts the stream here.
            ijkPlayerView.setOnCompletionListener(mp -> lastFrameTime = System.nanoTime());

            try {
                if (!TextUtils.isEmpty(playUrl)) {
                    ijkPlayerView.setVideoPath(playUrl);
                    ijkPlayerView.start();
                    settings.debug("playbackUrl" + playUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*********************************
     * 订阅事件
     ***************************************/

    /*
     * 接收TVEvents消息.设置UI
     *
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent evt) {
        // Events are delivered on the main thread (ThreadMode.MAIN) and dropped while paused.
        if (isPaused) {
            return;
        }

        // Engine events are routed by name; only onInfo also runs the restart checks, and only
        // onPrepared starts the player.
        switch (evt.event) {
            case "onInited":
                parseCallbackInfo(evt.event, evt.result);
                break;
            // parseCallbackInfo runs first so parseSpeedInfo sees this event's hls_last_conn and
            // buffer.
            case "onInfo":
                parseCallbackInfo(evt.event, evt.result);
                parseSpeedInfo(evt.result);
                break;
            case "onStop":
            case "onQuit":
            case "onStart":
                parseCallbackInfo(evt.event, evt.result);
                break;
            // playUrl was just set from the event's "http" field, and startVideoPlayback opens it.
            case "onPrepared":
                if (parseCallbackInfo(evt.event, evt.result)) {
                    startVideoPlayback();
                }
                break;
        }
    }

    /**
     * 暂停
     */
    private void saveAndPause() {
        // Saving history before pausing keeps the positions stored even when no player view exists
        // yet.
        saveHistory();
        pausePlayback();
    }

    /**
     * 停止回放
     */
    private void pausePlayback() {
        // Before initViews the views are null, and this returns without doing anything.
        if (systemPlayerView == null || ijkPlayerView == null)
            return;
        // Posted to the UI thread so handlers and worker threads can call it.
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("调了暂停");
                // Acts only on the player matching decodeMode, and only if it reports isPlaying,
                // so a player that is not playing is left untouched.
                if (decodeMode == 0) {
                    if (systemPlayerView.isPlaying()) {
                        systemPlayerView.stopPlayback();
                    }
                } else if (ijkPlayerView.isPlaying()) {
                    ijkPlayerView.e();
                }
            }
        });
    }

    /**
     * Marks paused so late callbacks are ignored, unregisters from EventBus, stops the shared
     * TVCore and runs ForceTV.c() on a worker thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isPaused = true;
        EventBus.getDefault().unregister(this);
        tvCore.stop();
        new Thread(new Runnable() {
            public void run() {
                ForceTV.c();
            }
        }).start();
    }

    /**
     * Saves positions and pauses, then hides loading, stops the refresh timer and halts the
     * circle; progressView is null if the view was never built.
     */
    @Override
    public void onStop() {
        super.onStop();
        settings.debug("onStop..onStop");
        isPaused = true;
        saveAndPause();
        setLoadingVisible(false);
        stopRefreshTimer();
        if (progressView != null)
            progressView.stop();
    }


    /**
     * The system view (R.id.videoView) and the ijk view (R.id.videoview) differ only in case and
     * both open the full player.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.videoView:
            case R.id.videoview:
            case R.id.layout_mouse:
            case R.id.layout_error:
                //点击进入全屏
                openFullPlayer();
                break;
        }
    }

    /**
     * Mirrors onClick for the same four views.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.videoView:
            case R.id.videoview:
            case R.id.layout_mouse:
            case R.id.layout_error:
                //点击进入全屏
                openFullPlayer();
                break;
        }
        // Returning false leaves the touch event to the view's other handlers.
        return false;
    }

    /**
     * Can be called before onCreateView, when views are still null; the errorLayout check covers
     * that case.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (cateList != null && errorLayout != null) {
                isPaused = false;
                // Reopens the existing playUrl without reloading the channel or its guide.
                startVideoPlayback();
                System.out.println("===开始");
            }
        } else {
            //播放器暂停操作
            System.out.println("===暂停");
            // Setting isPaused also makes speedHandler and TVBus events be ignored while the page
            // is hidden.
            isPaused = true;
            pausePlayback();
        }
    }

    //频道长按
    private class ChannelLongClickListener implements AdapterView.OnItemLongClickListener {
        /**
         * Returns focus to the category list and toggles the pressed channel as a favourite,
         * unless its category has a password other than "0". Returns true in every case, so the
         * long press is never treated as a click.
         */
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            cateListView.requestFocus();
            cateListView.setSelection(cateIndex);
            LiveCateInfo liveCateInfo = MyApplication.liveCates.get(cateIndex);
            System.out.println("密码" + liveCateInfo.getPwd());
            // liveCates.get(cateIndex) above runs before this check, so cateIndex must already be
            // valid.
            if (channels == null || channels.isEmpty() || position < 0 || position >= channels.size()) {
                return true;
            }
            if (TextUtils.isEmpty(liveCateInfo.getPwd()) || "0".equals(liveCateInfo.getPwd())) {
                toggleFavorite(channels.get(position));
            } else {
                System.out.println("vip不允许收藏");
            }
            return true;
        }
    }

    /**
     * Channels with classify id 21 or 1 are never toggled; membership is decided by matching the
     * display name against FavoriteManager.favoriteNames.
     */
    private void toggleFavorite(LiveChannelInfo channel) {
        if (channel.getClassifyId() == 21 || channel.getClassifyId() == 1) {
            return;
        }
        boolean isContain = false;
        for (String channelName : FavoriteManager.favoriteNames) {
            if (channelName.equals(channel.getDname())) {
                isContain = true;
                break;
            }
        }
        settings.debug("isContain FavoriteChannel=" + isContain);
        if (isContain) {
            FavoriteManager.removeFavorite(channel);
        } else {
            FavoriteManager.addFavorite(channel);
        }
        // After the change, the count of the category at index 1 is set from the size of the
        // channel list keyed 1001, and both lists redraw.
        MyApplication.liveCates.get(1).setNum(MyApplication.liveChannelsByCate.get(1001).size());
        cateAdapter.notifyDataSetChanged();
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Starts the clicked channel from its first URL.
     */
    private class ChannelClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            channelIndex = position;
            // Copying cateIndex here makes saveHistory store the category of the played channel
            // rather than one only browsed.
            savedCateIndex = cateIndex;
            currentChannel = channels.get(channelIndex);
            channelAdapter.setCurrentSeq(currentChannel.getSeq());
            urlIndex = 0;
            playCurrentChannel();
        }
    }

    /**
     * 选择分类
     */
    private void selectCate(int position) {
        // A position of -1 falls back to the current category.
        if (position == -1) {
            position = cateIndex;
        }
        cateIndex = position;
        LiveCateInfo cate = cateList.get(position);
        // 更新当前频道列表
        channels.clear();
        // Every category id must have a list in channelsByCate; a missing one makes addAll throw.
        channels.addAll(channelsByCate.get(cate.getCateid()));

        // 刷新
        cateAdapter.setSelectedPosition(cateIndex);
        // The highlight follows the current channel's seq, so it shows only if that channel is in
        // the new list.
        channelAdapter.setCurrentSeq(currentChannel.getSeq());
        // 设置focus.
        channelListView.requestFocus();
        // Focus moves to the channel list at its first row so keys can move down the channels
        // right away.
        channelListView.setSelection(0);
    }

    private String[] parseP2pParts() {
        List<ChannelUrlItem> urlList = currentChannel.getUrl();
        String playbackUrl;
        if (urlList != null && urlList.size() != 0) {
            playbackUrl = urlList.get(urlIndex).getPath();
            if (TextUtils.isEmpty(playbackUrl))
                return null;
            if (playbackUrl.contains("p2p://")) {
                int schemaIndex = playbackUrl.indexOf("//");
                String p2pPath = playbackUrl.substring(schemaIndex + 2);
                String[] playParts = p2pPath.split("/");
                // A trailing slash or extra segment changes the length and rejects the URL.
                if (playParts.length == 2)
                    return playParts;
            }
        }
        return null;

    }

    /**
     * Runs on a worker thread started by the playback paths and hands the result to the UI thread
     * only when it is non-empty.
     */
    private void startForceStream() {
        // A null result means the URL had no usable p2p form, and playback silently stops.
        String[] p2pParts = parseP2pParts();
        if (p2pParts == null)
            return;
        // The two path segments go to forceTv.a, and its returned text becomes playUrl.
        playUrl = forceTv.a(p2pParts[0], p2pParts[1]);
        if (!TextUtils.isEmpty(playUrl))
            HttpUtils.runOnUiThread(this::startVideoPlayback);

    }

}
