package com.solvetia.ai.iplay.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import common.util.date.MonthNameUtil;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.utils.HttpUtils;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.adapter.ChannelAdapter;
import com.solvetia.ai.iplay.activity.VodPlayerActivity;
import com.solvetia.ai.iplay.dialog.BaseRequestDialog;
import com.solvetia.ai.iplay.util.AppSettings;
import com.solvetia.ai.iplay.util.DeviceInfo;
import com.solvetia.ai.iplay.util.FavoriteManager;
import com.solvetia.ai.iplay.util.JsonCallback;
import com.solvetia.ai.iplay.util.NetworkSpeedUtil;
import com.solvetia.ai.iplay.util.ServerConfig;
import com.solvetia.ai.iplay.model.AdInfo;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.FeedbackInfo;
import com.solvetia.ai.iplay.model.FirstPageAdInfo;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.model.TVBusEvent;
import com.solvetia.ai.iplay.view.MarqueeTextView;
import com.forcetech.android.ForceTV;
import com.google.gson.Gson;
import com.tvbus.engine.TVCore;
import com.upyun.upplayer.widget.UpVideoView;

import ev.player.broadcast.MsgBroadcastReceiver;
import ev.player.adapter.PlayerUrlAdapter;
import ev.player.adapter.CategoryAdapter;
import ev.player.adapter.EpgAdapter;
import ev.player.adapter.DateAdapter;
import ev.player.dialog.VipDialog;
import ev.player.dialog.UrlSelectDialog;
import ev.player.dialog.ChannelSelectDialog;
import ev.player.dialog.DecodeDialog;
import ev.player.model.EpgResponse;
import ev.player.model.PlayBackResp;
import ev.player.util.AppConfig;
import ev.player.util.CircleProgressView;
import ev.player.util.CryptoUtil;
import ev.player.util.DisplayUtil;
import ev.player.util.HttpClient;
import ev.player.util.SharedPrefs;
import ev.player.util.SpeedMonitor;
import ev.player.util.tips.ToastTips;
import ev.player.view.MyViedeoView;

import evpad.common.model.PlayBackInfo;
import evpad.liveplus.activity.EntryActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The class-wide suppression covers the many SimpleDateFormat objects built without a Locale, so
 * every time and date string here is parsed and formatted in the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class MyPlayerFragment extends BaseFragment {
    /**
     * Set as a side effect of computePopupOffset: true when the space below the anchor is smaller
     * than the measured height of the root view. It is static, so every instance of the fragment
     * shares the last value.
     */
    static boolean popupAbove;

    /**
     * The dialog request ids come back through BaseRequestDialog.getRequestId() in
     * DialogDismissListener. MSG_START_PLAYBACK shares the value 101 but is a mHandler message.
     */
    private static final int URL_SELECT_DIALOG = 101;
    private static final int CHANNEL_SELECT_DIALOG = 102;
    private static final int VIP_DIALOG = 103;
    private static final int DECODE_DIALOG = 104;
    private static final String CLASSIFY_ID = "channel_classifyid";
    private static final String CHANNEL_INDEX = "channel_index";
    private static final String ACTION_PAUSE = "com.android.music.musicservicecommand.pause";
    private static final String CMDNAME = "command";
    private static final String CMDPAUSE = "stop";
    /**
     * On mHandler this code builds the lists, binds the listeners and plays the first channel, in
     * that order. loadChannelData posts it 300 ms after the data is in place.
     */
    private static final int START_CODE = 1;
    /**
     * TIMEOUT and TIMEOUT_RETRY both lead to startPlayback in mHandler. startForceTv sends TIMEOUT
     * once ForceTV has handed back a playable URL.
     */
    private static final int TIMEOUT = 1000;
    private static final int TIMEOUT_RETRY = 1001;
    private static final int MSG_START_PLAYBACK = 101;
    private static final int MSG_PLAY_CURRENT_URL = 110;
    private static final int MSG_HIDE_INFO_PANEL = 200;
    private static final int MSG_LOOKUP_CHANNEL = 301;
    private static final int MSG_CLEAR_ERROR_CODE = 300;
    private static final int MSG_HIDE_OVERLAY = 400;
    /**
     * Ten billion nanoseconds, which is 10 seconds. startPlayback sets retryTime to
     * System.nanoTime() plus this, and checkPlayback restarts a stopped player only after that
     * deadline has passed.
     */
    private static final long RETRY_INTERVAL = 10000000000L;
    /**
     * Codes from 10001 up are reused across handlers. For example, 10001 is MSG_START_FORCETV on
     * mActionHandler and MSG_AUTO_NEXT on stallHandler. Each handler's switch reads only its own
     * names, so a code means whatever the receiving handler makes of it.
     */
    private static final int MSG_START_FORCETV = 10001;
    private static final int MSG_STOP_FORCETV = 10002;
    private static final int MSG_CHECK_BUFFER = 10003;
    private static final int MSG_FORCETV_INFO = 10004;
    private static final int MSG_PLAY_BACK = 10005;
    private static final int MSG_PLAY_BACK_RESULT = 10006;
    private static final int MSG_CODE_HIDE_EMPTY_TIP = 10007;
    private static final int MSG_CODE_UPDATE_PROGRESS = 10008;
    private static final int MSG_RESET_CHANNEL = 10009;
    private static final int MSG_NET_SPEED = 10010;
    /**
     * Stores iDecodePos as a string. 0 selects the MediaPlayer-driven view; any other value
     * selects the UpVideoView and is passed to its setHardware.
     */
    private static final String DECODE_POS_KEY = "channel_decodepos";
    private static final String HSV_EPG_KEY = "hsv_epg";
    /**
     * These two codes go only to callbackHandler, which shows or hides the buffering layout; their
     * values overlap codes of other handlers without effect.
     */
    private static final int MSG_SHOW_LOADING = 1;
    private static final int MSG_HIDE_LOADING = 2;
    private static final int MSG_AUTO_NEXT = 10001;
    private static final int MSG_CANCEL_RECONNECT = 10002;
    private static final int MSG_STALL_STOP = 10003;
    private static final int MSG_CODE_HIDE_EPG = 10004;
    private static final int MSG_CODE_SHOW_PROGRAM_INFO = 10005;
    private static final int MSG_CODE_SHOW_EMPTY_TIP = 10006;
    /**
     * Posted to mActionHandler with the ad's duration as the delay; when it arrives, the marquee
     * is cleared on the UI thread.
     */
    private static final int MSG_CLEAR_MARQUEE = 18888;

    /**
     * 保存日志
     **/
    private AppSettings logger = AppSettings.getInstance();
    /**
     * Taken from getContext in onCreateView and used for dialogs, toasts, shared preferences,
     * adapters and the broadcast receiver.
     */
    private Context context;
    private List<AdInfo> adList = new ArrayList<>();
    /**
     * Each fragment builds its own ForceTV, while mTvCore is the single TVCore held by the
     * application object.
     */
    private ForceTV mForceTV = null;
    private TVCore mTvCore = null;
    private TextView loadingText;
    private CircleProgressView loadingProgress;
    /**
     * 目录列表
     */
    private List<LiveCateInfo> categoryInfoList = new ArrayList<>();
    /**
     * 节目列表
     */
    private List<LiveChannelInfo> channelInfoList = null;
    /**
     * Replaced in selectCurrentChannel by MyApplication.liveChannelsByCate and keyed by category
     * id (cateid). Key 0 is the fallback list whenever no current channel is set.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, List<LiveChannelInfo>> channelMap = new HashMap<>();
    private RelativeLayout overlayLayout;
    private RelativeLayout infoPanel;
    private ListView categoryList;
    private ListView channelList;
    private ListView programListView;
    private ListView dateListView;
    private CategoryAdapter categoryAdapter;
    private ChannelAdapter channelAdapter;
    private EpgAdapter programAdapter;
    private DateAdapter dateAdapter;
    /**
     * programInfoList is the guide shown for the selected date and is reassigned by EpgCallback.
     * filteredProgramList is scratch space for filterEpg. currentChannelEpg holds the previous
     * day's guide fetched while epgRequestFlag is set.
     */
    private List<EpgItem> programInfoList = new ArrayList<>();
    private List<EpgItem> filteredProgramList = new ArrayList<>();
    private List<EpgItem> currentChannelEpg = new ArrayList<>();
    /**
     * Positions read from shared preferences by loadSharedData; selectCurrentChannel uses them to
     * pick the channel that plays at startup.
     */
    private int savedClassifyPos = 0;
    private int savedChannelPos = 0;
    private LiveChannelInfo currentChannel = null;
    private Handler mHandler;
    private Handler toastHandler;
    private Handler callbackHandler;
    private HandlerThread mThread;
    private PlaybackHandler mActionHandler;
    private ImageView imageLogo;
    private TextView titleText;
    private TextView subtitleText;
    private RelativeLayout bufferLayout;
    private RelativeLayout errorLayout;
    private TextView channelInput;
    private TextView error_code;
    private LinearLayout channelInfoBar;
    private TextView channelSeqText;
    private TextView channelNameText;
    private TextView tv_time;
    private TextView startText;
    private TextView endText;
    private TextView tv_programname;
    private TextView tv_songname;
    private MarqueeTextView marqueeText;
    private ProgressBar programProgress;
    private TextView categoryText;
    private TextView hintText;
    /**
     * Channels of the category currently listed in channelList. It is handed to ChannelAdapter in
     * setupLists and is only ever refilled in place with clear and addAll, never reassigned.
     */
    private List<LiveChannelInfo> rightProgramInfoList = new ArrayList<>();
    /**
     * currentClassifyPos indexes categoryInfoList and currentChannelPos indexes
     * rightProgramInfoList. selectCurrentChannelPos follows the channel list's selection and tells
     * loadEpgForPosition which channel a replay request is for.
     */
    private int currentClassifyPos = 0;
    private int currentChannelPos = 0;
    private int selectCurrentChannelPos = 0;
    private String categoryName = "";
    /**
     * startTimer decrements initialCountdown once a second while countdownRunning is true. When it
     * reaches zero, the task posts to countdownHandler, which switches to currentChannel.
     */
    private int countdownStart = 1;
    private int initialCountdown = countdownStart;
    private boolean countdownRunning = false;
    private String mac = "";
    private String appName = "";
    private String appVersion = "";
    private MsgBroadcastReceiver updateInfo;
    private LinearLayout menuBar;
    private LinearLayout extraButton;
    private LinearLayout optionsButton;
    private LinearLayout channelSelectButton;
    private LinearLayout sourceButton;
    /**
     * Index into currentChannel.getUrl(). Channel switches reset it to 0, tryNextUrl advances it,
     * and the URL dialog sets it.
     */
    private int urlIndex = 0;
    private int iDecodePos = 0;
    private int epgFlag = 1;
    private int m_nframeoldindex = -1;
    /**
     * Filled by prepareChannelMap with keys 1 through n, each mapped to null.
     */
    private Map<Integer, LiveChannelInfo> channelMapById;
    private TextView programEmptyTip;
    private TextView programLoadingTip;
    private TextView gridview_time;
    private TextView desc;
    private TextView timeSettingButton;
    private TextView duration;
    private TextView name;
    private RelativeLayout epgPanel1;
    private RelativeLayout epgPanel2;
    private RelativeLayout showEpgButton;
    private RelativeLayout hideEpgButton;
    private AlertDialog alertDialog;
    private PlayerUrlAdapter urlAdapter;
    private List<ChannelUrlItem> channelUrls = new ArrayList<>();
    /**
     * Both figures come from TVCore "onInfo" JSON ("buffer" and "hls_last_conn"). checkPlayback
     * compares them with fixed limits to decide on stops and restarts.
     */
    private int bufferSize;
    private int hlsLastConn;
    private Timer secondTimer;
    private TimerTask secondTask;
    /**
     * Deadline in System.nanoTime() terms for checkPlayback's restart. startTvBus sets it to
     * Long.MAX_VALUE so that nothing restarts before TVCore reports onPrepared. The player
     * listeners set it back to the present on render start, error or completion.
     */
    private long retryTime = 0L;
    /**
     * Counts TVCore restarts made by checkPlayback; startTvBus resets it to 0 for each new tvbus
     * stream.
     */
    private int restartCount = 0;
    private int zeroBufferCount;
    /**
     * The URL that startPlayback opens. It is set directly for ordinary paths, from the "http"
     * field of TVCore's onPrepared, or from ForceTV's result in startForceTv.
     */
    private String playbackUrl;
    private UpVideoView mVideoView;
    private MyViedeoView mediaPlayer;
    private DialogDismissListener dismissListener;
    private ChannelSelectDialog channelSelectDialog;
    private VipDialog vipDialog;
    /**
     * One-shot 15-second timer from scheduleReconnect; null means none is pending.
     */
    private Timer reconnectTimer = null;
    /**
     * delayHandler runs showErrorRunnable 20 s after each startPlayback and shows the error
     * layout. A render-start event from either player removes the callback first.
     */
    private Handler delayHandler;
    private Runnable showErrorRunnable;
    /**
     * Set in onStop and onDestroy and cleared in onResume; mHandler, stallHandler, PlaybackHandler
     * and the EventBus subscriber check it before acting.
     */
    private boolean destroyed = false;
    private boolean refreshFlag = true;
    /**
     * tryNextUrl advances only while this is true. It is cleared when the index runs past the last
     * URL or when the user picks a URL, and prepareCurrentChannel sets it again.
     */
    private boolean autoNextUrl = true;
    private int slowSpeedCount = 0;
    /**
     * Day-of-month strings built by initEpgDateAdapter. Index 0 is six days ago, index 6 is today,
     * and indexes 7 to 11 are the next five days when they are added.
     */
    private List<String> dateList = new ArrayList<>();
    private PopupWindow pop;
    private TextView popview;
    private TextView popview2;
    private TextView popview3;
    /**
     * Index in programInfoList of the program airing now, as found by updateEpgDisplay. It marks
     * the highlighted row and the last replayable program of today.
     */
    private int currentProgramInfoPos;
    /**
     * True until either video view is touched; setInfoPanelVisible shows the EPG and options
     * buttons only once it is false.
     */
    private boolean hideMenuButtons = true;
    private int reconnectCount = 0;
    /**
     * Set once a VipDialog passes, which unlocks the "VIP" category for this fragment instance.
     */
    private boolean vipFlag = false;
    private String[] timeZonePermissions = new String[]{"android.permission.SET_TIME_ZONE"};
    /**
     * Set when the date settings screen is opened, so that onResume redraws the guide against the
     * clock the user may have changed.
     */
    private boolean timeSettingOpened = false;
    private String[] timeParts = new String[0];
    /**
     * Each of these is replaced by a new Timer whenever its task is rescheduled, because a
     * java.util.Timer cannot schedule again after cancel.
     */
    private Timer hideTimer = new Timer();
    private Timer channelLookupTimer = new Timer();
    private Timer errorTextTimer = new Timer();
    private Timer overlayTimer = new Timer();
    /**
     * Parsing with "HH:mm" yields that time on 1 January 1970 in the default zone, so comparisons
     * of parsed values compare only the time of day. Parse also reads just the leading "HH:mm" of
     * an "HH:mm:ss" string.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private EpgItem lastProgram = null;
    private EpgItem currentEpg = new EpgItem();
    /**
     * True while the previous day's guide is being fetched to cover a program that began before
     * midnight; EpgCallback then sends the result to currentChannelEpg instead of programInfoList.
     */
    private Boolean epgRequestFlag = false;
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private Date nowTime = null;
    /**
     * These fields are shared scratch values for updateEpgDisplay and uiHandler's updateProgress,
     * which both write start, end, now and progress figures into them.
     */
    String startTime;
    Date startDate;
    String endTime = "";
    Date endDate = null;
    long startMilliSeconds;
    long nowMilliSeconds;
    long endMilliSeconds;
    long lengthMilliSeconds;
    long deltaMilliSeconds;
    long lastEndMilliSeconds = 0L;
    int mProgress = 0;
    String programLabel;
    String currentProgramName;
    boolean is24Hour;
    /**
     * Allows one error report per window: reportError clears it, and scheduleReport sets it again
     * after five minutes.
     */
    private boolean report = true;
    private Timer reportTimer = new Timer();
    /**
     * Today's date as yyyyMMdd, set by refreshEpgDate; loadEpgForPosition compares the selected
     * date against it.
     */
    private String todayStr = "";
    /**
     * One Calendar shared by the date listeners and initEpgDateAdapter, which reset it to the
     * present with setTime(new Date()).
     */
    Calendar calendar = Calendar.getInstance();
    private int currentMonth;
    /**
     * The selected guide date as yyyyMMdd, built by the date listeners. loadEpgForPosition
     * defaults it to todayStr, and sendPlayback sends it as "date".
     */
    private String date_temp;

    /**
     * Created on the thread that builds the fragment, so the channel switch runs there whenever
     * the countdown task posts any message.
     */
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switchToCurrentChannel();
        }
    };

    /**
     * When the channel list gains focus, the category title shows the category being browsed
     * again.
     */
    private View.OnFocusChangeListener channelItemOnFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            setCategoryText(categoryName);
        }
    };

    // 点开频道列表事件
    private AdapterView.OnItemClickListener categoryItemClickListener = (parent, view, position, id) -> {
        currentClassifyPos = position;
        // A "VIP" category stays locked until vipFlag is set: the click opens a VipDialog instead,
        // and DialogDismissListener reselects currentClassifyPos once the dialog passes, which is
        // why the position is stored first.
        if (categoryInfoList.get(position).getClassify().equals("VIP") && !vipFlag) {
            vipDialog = new VipDialog(context, VIP_DIALOG);
            vipDialog.setOnDismissListener(dismissListener);
            vipDialog.show(MyApplication.vipInfo);
        } else {
            selectCategory(position);
            initEpgDateAdapter();
        }
    };

    /**
     * Moving the selection through the category list with the D-pad already refills the channel
     * list and rebuilds the date list, without a click.
     */
    private AdapterView.OnItemSelectedListener categoryItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            currentClassifyPos = position;
            selectCategory(position);
            initEpgDateAdapter();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logger.debug("onNothingSelected");
        }
    };

    /**
     * A long press moves focus back to the category list, hides the guide panels and toggles the
     * pressed channel as a favourite.
     */
    private AdapterView.OnItemLongClickListener channelItemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            categoryList.requestFocus();
            categoryList.setSelection(currentClassifyPos);
            LiveCateInfo category = categoryInfoList.get(currentClassifyPos);
            uiHandler.sendEmptyMessage(MSG_CODE_HIDE_EPG);
            if (rightProgramInfoList != null && !rightProgramInfoList.isEmpty() && position >= 0
                    && position < rightProgramInfoList.size()) {
                // Channels in a category with a password other than empty or "0" cannot be made
                // favourites.
                if (!TextUtils.isEmpty(category.getPwd()) && !"0".equals(category.getPwd())) {
                    System.out.println("vip不允许收藏");
                } else {
                    toggleFavorite(rightProgramInfoList.get(position));
                }
            }
            return true;
        }
    };

    // 按OK键事件
    private AdapterView.OnItemClickListener channelItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            setInfoPanelVisible(false);
            // The panel closes first in every case; a channel is switched only when a current
            // channel exists.
            if (currentChannel != null && rightProgramInfoList != null) {
                currentChannelPos = selectCurrentChannelPos = position;
                // The category is taken from the adapter's selected position, because the user may
                // have browsed to another category before pressing OK.
                currentClassifyPos = categoryAdapter.getSelectedPosition();
                logger.debug("now_video.getId() = " + currentChannel.getId());
                logger.debug("rightProList.get(pos).getId() = " + rightProgramInfoList.get(position).getId());
                // Pressing OK on the channel already playing does not restart it.
                if (!currentChannel.getId().equals(rightProgramInfoList.get(position).getId())) {
                    currentChannel = rightProgramInfoList.get(position);
                    prepareCurrentChannel();
                    switchToCurrentChannel();
                }
            }
        }
    };

    private AdapterView.OnItemSelectedListener channelItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Focus moves to the channel list only when neither the date list nor the category
            // list is shown.
            if (dateListView.getVisibility() == View.GONE && categoryList.getVisibility() == View.GONE) {
                channelList.setFocusable(true);
                channelList.setFocusableInTouchMode(true);
                channelList.requestFocus();
            }
            currentChannelPos = selectCurrentChannelPos = position;
            if (!dateListView.isFocused()) {
                uiHandler.sendEmptyMessage(MSG_CODE_HIDE_EPG);
            }
            // Each selection keeps the panel open and restarts its 60-second hide timer through
            // scheduleHide.
            setInfoPanelVisible(true);
            setCategoryText(categoryName);
            uiHandler.sendEmptyMessage(MSG_CODE_HIDE_EPG);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Runs on the main looper and changes guide visibility; updateProgress fills the now-playing
     * bar from the previous day's guide.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        // 用最后一条节目单刷新进度
        private void updateProgress() {
            // The last entry of the previous day's guide is the one that can still be running
            // after midnight, so it alone is used.
            if (currentChannelEpg == null || currentChannelEpg.size() <= 0) {
                return;
            }
            int position = currentChannelEpg.size() - 1;
            try {
                lastProgram = currentChannelEpg.get(position);
                // Guide times look like "23:30:00 -- 00:30:00". Splitting on "-" gives ["23:30:00
                // ", "", " 00:30:00"], so index 0 is the start and index 2 the end, and cutting at
                // the last colon drops the seconds to give "23:30" and "00:30".
                String[] split = lastProgram.getTime().split("-");
                if (split != null && split.length > 2) {
                    String stime = split[0].trim();
                    startTime = stime.substring(0, stime.lastIndexOf(":"));
                    String ltime = split[2].trim();
                    endTime = ltime.substring(0, ltime.lastIndexOf(":"));
                    startMilliSeconds = timeFormat.parse(startTime).getTime();
                    lastEndMilliSeconds = timeFormat.parse(endTime).getTime();
                }
                // If the present time is past that program's end, the labels set by
                // updateEpgDisplay are left as they are.
                if (nowMilliSeconds > lastEndMilliSeconds) {
                    return;
                }
                tv_programname.setText(lastProgram.getTitle());
                startText.setText(is24Hour ? startTime : formatTime12(startTime));
                endText.setText(is24Hour ? endTime : formatTime12(endTime));
                tv_songname.setText("");
                lengthMilliSeconds = lastEndMilliSeconds - startMilliSeconds;
                deltaMilliSeconds = nowMilliSeconds - startMilliSeconds;
                float per = (float) deltaMilliSeconds / lengthMilliSeconds;
                // Adding 0.5 before the int cast rounds to the nearest percent, for example 0.254
                // becomes 25 and 0.256 becomes 26.
                mProgress = (int) (per * 100.0F + 0.5);
                programProgress.setProgress(mProgress);
                programAdapter.setData(currentChannelEpg, position);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Both panels are first made visible and the popup is dismissed for every message; the
            // case then hides them again where needed, so MSG_CODE_HIDE_EPG still ends with them
            // hidden.
            epgPanel1.setVisibility(View.VISIBLE);
            epgPanel2.setVisibility(View.VISIBLE);
            if (pop.isShowing()) {
                pop.dismiss();
            }
            switch (msg.what) {
                case MSG_CODE_HIDE_EPG:
                    epgPanel1.setVisibility(View.GONE);
                    epgPanel2.setVisibility(View.GONE);
                    programListView.setVisibility(View.GONE);
                    dateListView.setVisibility(View.GONE);
                    break;
                case MSG_CODE_SHOW_PROGRAM_INFO:
                    programAdapter.setData(programInfoList);
                    programEmptyTip.setVisibility(View.GONE);
                    programLoadingTip.setVisibility(View.GONE);
                    programListView.setVisibility(View.VISIBLE);
                    // Position 6 in the date list is today. The airing program is highlighted only
                    // when both the list and its adapter report 6; other days scroll to the top
                    // with no highlight (-1).
                    if (dateListView.getSelectedItemPosition() != 6 || dateAdapter.getSelectedPosition() != 6) {
                        programListView.setSelection(0);
                        programAdapter.setData(programInfoList, -1);
                    } else {
                        programListView.setSelection(currentProgramInfoPos);
                        programAdapter.setData(programInfoList, currentProgramInfoPos);
                    }
                    break;
                case MSG_CODE_SHOW_EMPTY_TIP:
                    programEmptyTip.setVisibility(View.VISIBLE);
                    programLoadingTip.setVisibility(View.GONE);
                    programListView.setVisibility(View.GONE);
                    break;
                case MSG_CODE_HIDE_EMPTY_TIP:
                    programEmptyTip.setVisibility(View.GONE);
                    programLoadingTip.setVisibility(View.VISIBLE);
                    programListView.setVisibility(View.GONE);
                    break;
                case MSG_CODE_UPDATE_PROGRESS:
                    // A progress update happens with the panel closed, so the panels opened at the
                    // top of handleMessage are hidden again.
                    epgPanel1.setVisibility(View.GONE);
                    epgPanel2.setVisibility(View.GONE);
                    updateProgress();
                    break;
                default:
                    epgPanel1.setVisibility(View.GONE);
                    epgPanel2.setVisibility(View.GONE);
                    programListView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * Both codes move playback to the next URL: MSG_AUTO_NEXT comes from ReconnectTask and
     * MSG_STALL_STOP from a TVCore stop error. Nothing runs once destroyed is set.
     */
    @SuppressLint("HandlerLeak")
    private Handler stallHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (destroyed) {
                return;
            }
            switch (msg.what) {
                case MSG_AUTO_NEXT:
                case MSG_STALL_STOP:
                    tryNextUrl();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private AdapterView.OnItemSelectedListener dateItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            channelList.setFocusable(true);
            channelList.setFocusableInTouchMode(true);
            gridview_time.setText(MonthNameUtil.getMonthName(currentMonth));
            // Turns the selected day-of-month into a yyyyMMdd guide date.
            String dateTemp = dateList.get(position);
            // Padding keeps the day two digits wide, so the date string always has eight
            // characters.
            if (dateTemp.length() < 2) {
                dateTemp = "0" + dateTemp;
            }

            // Year and month start from the present and are then moved by one month when the
            // selected day lies in another month.
            calendar.setTime(new Date());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;

            // 前七天中date大于当前时间，往前推月
            if (position < 6 && Integer.parseInt(dateTemp) > Integer.parseInt(dateList.get(6))) {
                // An earlier entry whose day number is larger than today's must lie in the
                // previous month. For example, on 3 March the list holds 25 to 28, 01, 02 and 03,
                // and "25" gives month 2. January rolls back to December of the previous year.
                month -= 1;
                if (month == 0) {
                    month = 12;
                    year--;
                }

                gridview_time.setText(MonthNameUtil.getMonthName(month));
            }

            // A later entry whose day number is smaller than today's lies in the next month, and
            // December rolls over to January of the next year.
            if (position > 6 && Integer.parseInt(dateTemp) < Integer.parseInt(dateList.get(6))) {
                month += 1;

                if (month == 13) {
                    year++;
                    month = 1;
                }

                gridview_time.setText(MonthNameUtil.getMonthName(month));
            }

            // The month is zero-padded, so the date reads as year, two-digit month and two-digit
            // day.
            String month_str = month < 10 ? ("0" + month) : ("" + month);

            date_temp = year + month_str + dateTemp;

            loadEpg(date_temp);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            channelList.setFocusable(true);
            channelList.setFocusableInTouchMode(true);
            logger.debug("onNothingSelected");
        }
    };

    /**
     * A click on a guide entry asks for a replay only when the channel at currentChannelPos
     * belongs to classify id 1002.
     */
    private AdapterView.OnItemClickListener programItemClickListener = (parent, view, position, id) -> {
        logger.debug("EpgInfo currentChannelPos =" + currentChannelPos);

        if (rightProgramInfoList != null && !rightProgramInfoList.isEmpty()
                && currentChannelPos < rightProgramInfoList.size() && currentChannelPos >= 0) {

            int classifyId = rightProgramInfoList.get(currentChannelPos).getClassifyId();
            logger.debug("EpgInfo classifyId =" + classifyId);
            if (classifyId == 1002) {
                loadEpgForPosition(position);
            }
        }
    };

    /**
     * While the program list has focus, the channel list is not focusable, so D-pad moves stay
     * inside the guide.
     */
    private View.OnFocusChangeListener programItemOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            channelList.setFocusable(false);
            channelList.setFocusableInTouchMode(false);
        }
    };

    /**
     * Focusing the date list makes the channel and program lists focusable again, so the user can
     * move left or right out of it.
     */
    private View.OnFocusChangeListener dateItemOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            channelList.setFocusable(true);
            channelList.setFocusableInTouchMode(true);
            programListView.setFocusable(true);
            programListView.setFocusableInTouchMode(true);
        }
    };

    /**
     * Fills the detail pane for the highlighted guide entry; position indexes programInfoList,
     * which the program adapter shows.
     */
    private AdapterView.OnItemSelectedListener programItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            EpgItem item = programInfoList.get(position);
            if (item != null) {
                String timeStr;
                if (is24Hour) {
                    timeStr = item.getTime();
                } else {
                    // In 12-hour mode each side of " -- " is reformatted separately, so "13:05:00
                    // -- 14:00:00" shows as "01:05 PM - 02:00 PM" in an English locale.
                    timeParts = item.getTime().split(" -- ");
                    timeStr = formatTimeWithSeconds(timeParts[0]) + " - " + formatTimeWithSeconds(timeParts[1]);
                }
                desc.setText(item.getDesc());
                name.setText("Program: " + item.getTitle());
                duration.setText("Duration: " + timeStr);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logger.debug("onNothingSelected");
        }
    };

    private AdapterView.OnItemClickListener dateItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A click also records the position in the adapter so that the clicked day stays
            // marked; the rest repeats the selection listener's date arithmetic.
            dateAdapter.setSelectedPosition(position);
            channelList.setFocusable(true);
            channelList.setFocusableInTouchMode(true);

            gridview_time.setText(MonthNameUtil.getMonthName(currentMonth));
            String dateTemp = dateList.get(position);
            if (dateTemp.length() < 2) {
                dateTemp = "0" + dateTemp;
            }

            calendar.setTime(new Date());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;

            // 前七天中date大于当前时间，往前推月
            if (position < 6 && Integer.valueOf(dateTemp) > Integer.valueOf(dateList.get(6))) {
                month -= 1;
                if (month == 0) {
                    month = 12;
                    year--;
                }

                gridview_time.setText(MonthNameUtil.getMonthName(month));
            }

            if (position > 6 && Integer.valueOf(dateTemp) < Integer.valueOf(dateList.get(6))) {
                month += 1;

                if (month == 13) {
                    year++;
                    month = 1;
                }

                gridview_time.setText(MonthNameUtil.getMonthName(month));
            }

            String month_str = month < 10 ? ("0" + month) : ("" + month);

            date_temp = year + month_str + dateTemp;
            loadEpg(date_temp);
        }
    };

    /**
     * Recomputes the now-playing bar from programInfoList and the clock. It finds the entry airing
     * now, shows the next entry as the following program, and sets the progress percent. When
     * today's guide starts after the present time, it fetches yesterday's guide to cover a program
     * running across midnight.
     */
    private void updateEpgDisplay() {
        // Read on every call, so a change in the system's 12/24-hour setting shows on the next
        // refresh.
        is24Hour = DateFormat.is24HourFormat(context);
        try {
            String dateTime12;
            // The 12-hour string is built only when it will be shown; otherwise it stays empty.
            if (!is24Hour) {
                dateTime12 = new SimpleDateFormat("MM-dd-yyyy hh:mm a").format(new Date(System.currentTimeMillis()));
            } else {
                dateTime12 = "";
            }
            String dateTime24 = new SimpleDateFormat("MM-dd-yyyy HH:mm").format(new Date(System.currentTimeMillis()));
            boolean found = false;
            // Only the "HH:mm" part of the clock is parsed, which matches the 1970-based
            // time-of-day values of the guide entries.
            nowTime = timeFormat.parse(dateTime24.split(" ")[1]);

            // With no guide, the bar shows only the clock and, for names holding "||", the text
            // after it.
            if (programInfoList == null || programInfoList.size() <= 0) {
                startText.setText("");
                endText.setText("");
                // A display name such as "News||Live" shows "Live" from stripBarSuffix in place of
                // a program title.
                if (currentChannel.getDname().contains("||")) {
                    tv_programname.setText(stripBarSuffix(currentChannel.getDname()));
                } else {
                    tv_programname.setText("");
                }
                tv_songname.setText("");
                tv_time.setText(is24Hour ? dateTime24 : dateTime12);
                return;
            }

            // All later comparisons in this method use this time-of-day value.
            nowMilliSeconds = nowTime.getTime();

            String programTimeStr = programInfoList.get(0).getTime();
            currentProgramName = programInfoList.get(0).getTitle();
            // Entries are split on "-" as in updateProgress: index 0 is the start and index 2 the
            // end.
            String[] split = programTimeStr.split("-");
            if (split != null && split.length > 2) {
                String stime = split[0].trim();
                startTime = stime.substring(0, stime.lastIndexOf(":"));
                String ltime = split[2].trim();
                endTime = ltime.substring(0, ltime.lastIndexOf(":"));
                startMilliSeconds = timeFormat.parse(startTime).getTime();
                endMilliSeconds = timeFormat.parse(endTime).getTime();

                // 第一条节目还未开始时，改为加载前一天的节目单
                if (startMilliSeconds >= nowMilliSeconds && infoPanel.getVisibility() == View.GONE
                        && !dateListView.isFocused()) {
                    // The guide date sent next, formatDate(1, 0), is yesterday as yyyyMMdd.
                    tv_time.setText(is24Hour ? dateTime24 : dateTime12);

                    // If yesterday's last program, recorded in lastEndMilliSeconds by
                    // updateProgress, has already ended, the gap before today's first program is
                    // shown with that first program as next and the bar at 0. lastEndMilliSeconds
                    // is reset so the next refresh looks again.
                    if (lastEndMilliSeconds != 0L && nowMilliSeconds >= lastEndMilliSeconds) {
                        lastEndMilliSeconds = 0L;
                        startText.setText(is24Hour ? startTime : formatTime12(startTime));
                        endText.setText(is24Hour ? endTime : formatTime12(endTime));
                        if (currentChannel.getDname().contains("||")) {
                            tv_programname.setText(stripBarSuffix(currentChannel.getDname()));
                        } else {
                            tv_programname.setText("");
                        }
                        tv_songname.setText(currentProgramName);
                        currentProgramInfoPos = 0;
                        lengthMilliSeconds = Math.abs(endMilliSeconds - startMilliSeconds);
                        deltaMilliSeconds = Math.abs(nowMilliSeconds - startMilliSeconds);
                        float per = (float) deltaMilliSeconds / lengthMilliSeconds;
                        mProgress = (int) (per * 100.0F + 0.5);
                        programProgress.setProgress(0);
                        epgRequestFlag = false;
                        return;
                    }
                    // Marks the request as the previous-day lookup, so EpgCallback sends its
                    // result to currentChannelEpg and uiHandler's progress update instead of the
                    // program list.
                    epgRequestFlag = true;
                    loadEpg(formatDate(1, 0));
                    return;
                }
            }

            // 节目预告
            for (int i = 0; i < programInfoList.size(); i++) {
                // After a match, the loop runs one more time only to show the entry that follows
                // as the next program.
                currentEpg = programInfoList.get(i);
                if (found) {
                    tv_songname.setText(currentEpg.getTitle());
                    break;
                }

                // Entries whose time does not split into at least three parts are skipped.
                String[] strArr = currentEpg.getTime().split("-");
                if (strArr == null || strArr.length <= 2) {
                    continue;
                }
                String stime = strArr[0].trim();
                startTime = stime.substring(0, stime.lastIndexOf(":"));
                String ltime = strArr[2].trim();
                endTime = ltime.substring(0, ltime.lastIndexOf(":"));
                startMilliSeconds = timeFormat.parse(startTime).getTime();
                endMilliSeconds = timeFormat.parse(endTime).getTime();

                // 跨零点的节目
                if (endMilliSeconds - startMilliSeconds < 0L) {
                    // An entry whose end is earlier than its start crosses midnight. It is taken
                    // as current without a range check, and the loop goes on, so a later entry
                    // that contains the present time replaces it.
                    startText.setText(is24Hour ? startTime : formatTime12(startTime));
                    endText.setText(is24Hour ? endTime : formatTime12(endTime));
                    String title = currentEpg.getTitle();
                    if (currentChannel.getDname().contains("||")) {
                        tv_programname.setText(stripBarSuffix(currentChannel.getDname()));
                    } else {
                        tv_programname.setText(title);
                    }
                    found = true;
                    currentProgramInfoPos = i;
                    lengthMilliSeconds = Math.abs(endMilliSeconds - startMilliSeconds);
                    deltaMilliSeconds = Math.abs(nowMilliSeconds - startMilliSeconds);
                    float per = (float) deltaMilliSeconds / lengthMilliSeconds;
                    mProgress = (int) (per * 100.0F + 0.5);
                    programProgress.setProgress(mProgress);
                    // Absolute values keep the length and elapsed time positive for the
                    // midnight-crossing entry.
                    continue;
                }

                // Only an entry with start < now < end counts; an entry starting exactly now is
                // not yet current.
                if (startMilliSeconds >= nowMilliSeconds || endMilliSeconds <= nowMilliSeconds) {
                    continue;
                }
                startText.setText(is24Hour ? startTime : formatTime12(startTime));
                endText.setText(is24Hour ? endTime : formatTime12(endTime));
                String title = currentEpg.getTitle();
                if (currentChannel.getDname().contains("||")) {
                    tv_programname.setText(stripBarSuffix(currentChannel.getDname()));
                } else {
                    tv_programname.setText(title);
                }
                found = true;
                currentProgramInfoPos = i;
                // For example, start 10:00, end 11:00 and now 10:15 give 15 of 60 minutes, a ratio
                // of 0.25, and progress 25.
                lengthMilliSeconds = endMilliSeconds - startMilliSeconds;
                deltaMilliSeconds = nowMilliSeconds - startMilliSeconds;
                float per = (float) deltaMilliSeconds / lengthMilliSeconds;
                mProgress = (int) (per * 100.0F + 0.5);
                programProgress.setProgress(mProgress);
            }
            // The clock text is refreshed at the end of every pass that gets past the empty-guide
            // and previous-day cases.
            tv_time.setText(is24Hour ? dateTime24 : dateTime12);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入应用时隐藏加载文字及进度
     */
    private void clearLoadingText() {
        // Called after each playback dispatch, so that buffering text from the last stream is not
        // left on screen.
        loadingText.setText("");
    }

    /*
     * 加载数据
     */
    private void loadChannelData() {
        // The dismiss listener is created before any dialog can open; every dialog in this class
        // reports its result through it.
        dismissListener = new DialogDismissListener();
        try {
            categoryInfoList.clear();
            categoryInfoList.addAll(MyApplication.liveCates);
            // channelInfoList is the list under key 0, which is the list findChannelBySeq searches
            // by channel number.
            channelInfoList = MyApplication.liveChannelsByCate.get(0);

            mac = DeviceInfo.getMac();
            appName = getResources().getString(com.livtv.livetv.R.string.app_name);
            appVersion = DeviceInfo.getVersion();
            // A non-empty id from EntryActivity is copied into AppConfig.tvbusId.
            String tvbusId = EntryActivity.tvbusId;
            if (tvbusId != null && !tvbusId.equals("")) {
                AppConfig.tvbusId = tvbusId;
            }

            // With no categories or no channels, the method returns before posting START_CODE, so
            // no lists, listeners or playback are set up. The return inside try also skips loadAd.
            if (categoryInfoList == null || categoryInfoList.size() <= 0
                    || channelInfoList == null || channelInfoList.size() <= 0) {
                return;
            }
            selectCurrentChannel();
            // The 300 ms delay lets the view hierarchy finish before START_CODE builds adapters
            // and starts playback on mHandler.
            mHandler.sendEmptyMessageDelayed(START_CODE, 300L);
            bindClickListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loadAd runs after a caught exception as well as after normal setup.
        loadAd();
    }

    /**
     * Picks the starting channel from the saved positions. savedClassifyPos must index
     * categoryInfoList and its cateid must be a key in the channel map; otherwise the exception is
     * caught in loadChannelData and START_CODE is never posted.
     */
    private void selectCurrentChannel() {
        channelMap = MyApplication.liveChannelsByCate;

        // A saved channel index beyond the category's size falls back to the first channel.
        if (savedChannelPos >= channelMap.get(categoryInfoList.get(savedClassifyPos).getCateid()).size()) {
            savedChannelPos = 0;
            currentChannelPos = 0;
        }

        currentChannel = channelMap.get(categoryInfoList.get(savedClassifyPos).getCateid()).get(savedChannelPos);
        // A null entry falls back to the first channel under key 0 and resets both positions.
        if (currentChannel == null) {
            currentChannel = channelMap.get(0).get(0);
            currentClassifyPos = 0;
            currentChannelPos = 0;
        }
    }

    private void initEpgDateAdapter() {
        // currentMonth is read from the shared calendar as it stands before the calendar is reset
        // to the present.
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        calendar.setTime(new Date());
        gridview_time.setText(MonthNameUtil.getMonthName(currentMonth));
        dateList.clear();

        // Counting down from 6 to 0 days ago puts the oldest day at index 0 and today at index 6.
        // For example, on the 15th the list starts 09, 10, …, 15.
        for (int i = 6; i >= 0; i--) {
            String date = formatDate(i, 1);
            dateList.add(date);
        }

        if (rightProgramInfoList != null && !rightProgramInfoList.isEmpty()
                && currentChannelPos < rightProgramInfoList.size() && currentChannelPos >= 0) {

            int classifyId = rightProgramInfoList.get(currentChannelPos).getClassifyId();
            logger.debug("initEpgDateAdapter classifyId =" + classifyId);

            // 非1002分类再加上之后五天
            if (classifyId != 1002) {
                // formatDate with a negative day count moves forward, so this adds the next five
                // days at indexes 7 to 11; classify id 1002 gets past days only.
                for (int i = 1; i < 6; i++) {
                    String date = formatDate(-i, 1);
                    dateList.add(date);
                }
            }
        }
        // A new adapter is built on each call, because dateList changes with the selected
        // channel's category.
        dateAdapter = new DateAdapter(context, dateList);
        dateListView.setAdapter(dateAdapter);
    }

    /**
     * Bound once from START_CODE, after setupLists has created the adapters that these listeners
     * use.
     */
    private void bindListeners() {
        categoryList.setOnItemClickListener(categoryItemClickListener);
        categoryList.setOnItemSelectedListener(categoryItemSelectedListener);
        channelList.setOnItemClickListener(channelItemClickListener);
        channelList.setOnItemSelectedListener(channelItemSelectedListener);
        channelList.setOnFocusChangeListener(channelItemOnFocusChangeListener);
        channelList.setOnItemLongClickListener(channelItemLongClickListener);
        dateListView.setOnItemSelectedListener(dateItemSelectedListener);
        dateListView.setOnFocusChangeListener(dateItemOnFocusChangeListener);
        dateListView.setOnItemClickListener(dateItemClickListener);
        programListView.setOnItemClickListener(programItemClickListener);
        programListView.setOnItemSelectedListener(programItemSelectedListener);
        programListView.setOnFocusChangeListener(programItemOnFocusChangeListener);
        // The first touch on either video view clears hideMenuButtons, so the panel then also
        // shows the EPG and options buttons. A touch opens the panel at the playing channel or
        // closes it if open.
        mVideoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMenuButtons = false;
                if (infoPanel.getVisibility() == View.GONE) {
                    setOverlayVisible(false);
                    hideEpgList();
                    setInfoPanelVisible(true);
                } else if (infoPanel.getVisibility() == View.VISIBLE) {
                    setInfoPanelVisible(false);
                }
                // Returning false leaves the touch unconsumed, so the view still receives the
                // event.
                return false;
            }
        });

        mediaPlayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideMenuButtons = false;
                if (infoPanel.getVisibility() == View.GONE) {
                    setOverlayVisible(false);
                    hideEpgList();
                    setInfoPanelVisible(true);
                } else if (infoPanel.getVisibility() == View.VISIBLE) {
                    setInfoPanelVisible(false);
                }
                return false;
            }
        });
    }

    /**
     * Creates the three main-thread handlers; they must exist before loadChannelData posts
     * START_CODE.
     */
    @SuppressLint("HandlerLeak")
    private void createHandlers() {
        // Codes 13 and 14 come from TVCore auth results and 12 from a TVCore init failure, all in
        // parseCallbackInfo; 11 and 15 map to the connect and parser failure tips.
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
                    case 13:
                        Toast.makeText(context, ToastTips.accountExpireTip, Toast.LENGTH_LONG).show();
                        break;
                    case 14:
                        Toast.makeText(context, ToastTips.accountConnsTip, Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        Toast.makeText(context, ToastTips.parserFailTip, Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Main dispatcher for playback control; after destroyed is set, every message is dropped.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (destroyed) {
                    return;
                }
                switch (msg.what) {
                    // Order matters here: setupLists fills rightProgramInfoList and the adapters
                    // that the listeners and playCurrentChannel's guide refresh read.
                    case START_CODE:
                        setupLists();
                        bindListeners();
                        playCurrentChannel();
                        break;
                    // Literal code 22 puts the selection back on the first category.
                    case 22:
                        categoryList.setSelection(0);
                        break;
                    case MSG_START_PLAYBACK:
                    case TIMEOUT:
                    case TIMEOUT_RETRY:
                        startPlayback();
                        break;
                    // Plays the path at urlIndex: a path that starts with "http" is played
                    // directly, and any other goes to ForceTV on the worker thread.
                    case MSG_PLAY_CURRENT_URL:
                        List<ChannelUrlItem> chanUrls = currentChannel.getUrl();
                        if (chanUrls == null || chanUrls.size() <= 0) {
                            return;
                        }
                        String url = chanUrls.get(urlIndex).getPath();
                        if (url.indexOf("http") == 0) {
                            playbackUrl = url;
                            Message message = new Message();
                            message.what = MSG_START_PLAYBACK;
                            message.obj = url;
                            mHandler.sendMessage(message);
                        } else {
                            mActionHandler.sendEmptyMessage(MSG_START_FORCETV);
                        }
                        break;
                    case MSG_HIDE_INFO_PANEL:
                        setInfoPanelVisible(false);
                        break;
                    case MSG_HIDE_OVERLAY:
                        setOverlayVisible(false);
                        break;
                    case MSG_FORCETV_INFO:
                        handleForceTvInfo((ForceTVChannelInfo) msg.obj);
                        break;
                    case MSG_CLEAR_ERROR_CODE:
                        error_code.setText("");
                        break;
                    // Runs three seconds after the last scheduleChannelLookup, reads the digits
                    // typed so far, and clears the input before searching.
                    case MSG_LOOKUP_CHANNEL:
                        try {
                            String chNum = channelInput.getText().toString();
                            channelInput.setText("");
                            LiveChannelInfo channel = findChannelBySeq(chNum);
                            if (channel == null) {
                                logger.debug("no mContext video");
                                // An unknown number shows an error text, which scheduleErrorToast
                                // clears after two seconds.
                                error_code.setText(2131493066);
                                scheduleErrorToast();
                            } else {
                                currentChannel = channel;
                                prepareCurrentChannel();
                                switchToCurrentChannel();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case MSG_RESET_CHANNEL:
                        prepareCurrentChannel();
                        switchToCurrentChannel();
                        break;
                    // Speeds arrive as text in msg.obj. Each reading below 10 adds to
                    // slowSpeedCount, and any reading of 10 or more resets it. The eleventh slow
                    // reading in a row restarts the player unless a VIP dialog is showing.
                    case MSG_NET_SPEED:
                        double speed = Double.valueOf(msg.obj.toString());
                        if (speed < 10.0) {//连续多次小于
                            slowSpeedCount++;
                            boolean isPlay = false;
                            if (null != vipDialog) {
                                if (slowSpeedCount > 10 && !vipDialog.isShowing()) {
                                    isPlay = true;
                                }
                            } else {
                                if (slowSpeedCount > 10) {
                                    isPlay = true;
                                }
                            }
                            if (isPlay) {
                                slowSpeedCount = 0;
                                restartPlayer();
                            }
                        } else {
                            slowSpeedCount = 0;
                        }
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        // Runs replay results and loading visibility on the main thread, for work started on the
        // PlaybackHandler thread.
        callbackHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SHOW_LOADING://显示
                        setLoadingVisible(true);
                        break;
                    case MSG_HIDE_LOADING://隐藏
                        setLoadingVisible(false);
                        break;
                    case MSG_PLAY_BACK_RESULT://播放回调
                        onPlaybackResponse((String) msg.obj);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Source opens the URL list, channel select opens the channel dialog, show/hide EPG swaps the
     * category list for the date list, and time setting opens the system date settings.
     */
    private void bindClickListeners() {
        sourceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPanelVisible(false);
                setOverlayVisible(false);
                showDecodeDialog();
            }
        });
        channelSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPanelVisible(false);
                setOverlayVisible(false);
                showPlayerDialog();
            }
        });
        showEpgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateListView.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.GONE);
                hideEpgButton.setVisibility(View.VISIBLE);
                showEpgButton.setVisibility(View.GONE);
                // Opening the guide selects today (index 6) in both the list and its adapter, and
                // clears the previous-day flag before reloading today's guide.
                dateListView.setSelection(6);
                dateAdapter.setSelectedPosition(6);
                dateAdapter.setFocusedPosition(6);
                epgRequestFlag = false;
                refreshEpgDate();
            }
        });
        hideEpgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                categoryList.setVisibility(View.VISIBLE);
                hideEpgButton.setVisibility(View.GONE);
                showEpgButton.setVisibility(View.VISIBLE);
                uiHandler.sendEmptyMessage(MSG_CODE_HIDE_EPG);
            }
        });
        optionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setInfoPanelVisible(false);
                setOverlayVisible(false);
                onEmptyAction();
            }
        });
        timeSettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the trip to system settings so that onResume redraws the guide when the
                // user returns.
                timeSettingOpened = true;
                Intent intent = new Intent("android.settings.DATE_SETTINGS");
                startActivity(intent);
            }
        });
    }

    /**
     * The popup is not focusable, so D-pad focus stays in the lists while it is shown.
     */
    private void initPopup() {
        View view = LayoutInflater.from(context).inflate(2131427402, null);
        popview = view.findViewById(2131296825);
        popview2 = view.findViewById(2131296823);
        popview3 = view.findViewById(2131296824);
        pop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
        pop.setBackgroundDrawable(drawable);
        pop.setFocusable(false);
    }

    /**
     * Must run after rootView is inflated; each view is looked up by its numeric resource id.
     */
    private void initViews() {
        mVideoView = rootView.findViewById(2131296876);
        mediaPlayer = rootView.findViewById(2131296896);
        epgPanel1 = rootView.findViewById(2131296418);
        menuBar = rootView.findViewById(2131296549);
        channelSelectButton = rootView.findViewById(2131296558);
        sourceButton = rootView.findViewById(2131296556);
        extraButton = rootView.findViewById(2131296530);
        optionsButton = rootView.findViewById(2131296531);
        showEpgButton = rootView.findViewById(2131296693);
        hideEpgButton = rootView.findViewById(2131296689);
        errorLayout = rootView.findViewById(2131296882);
        bufferLayout = rootView.findViewById(2131296899);
        channelInput = rootView.findViewById(2131296633);
        error_code = rootView.findViewById(2131296626);
        channelInfoBar = rootView.findViewById(2131296377);
        channelSeqText = rootView.findViewById(2131296376);
        channelNameText = rootView.findViewById(2131296375);
        tv_time = rootView.findViewById(2131296421);
        startText = rootView.findViewById(2131296424);
        endText = rootView.findViewById(2131296423);
        tv_programname = rootView.findViewById(2131296422);
        tv_songname = rootView.findViewById(2131296425);
        programProgress = rootView.findViewById(2131296652);
        overlayLayout = rootView.findViewById(2131296671);
        categoryList = rootView.findViewById(2131296574);
        channelList = rootView.findViewById(2131296581);
        programListView = rootView.findViewById(2131296573);
        programEmptyTip = rootView.findViewById(2131296851);
        programLoadingTip = rootView.findViewById(2131296852);
        infoPanel = rootView.findViewById(2131296529);
        loadingText = rootView.findViewById(2131296357);
        loadingProgress = rootView.findViewById(2131296381);
        categoryText = rootView.findViewById(2131296843);
        hintText = rootView.findViewById(2131296835);
        marqueeText = rootView.findViewById(2131296860);
        epgPanel2 = rootView.findViewById(2131296417);
        dateListView = rootView.findViewById(2131296572);
        gridview_time = rootView.findViewById(2131296853);
        timeSettingButton = rootView.findViewById(2131296870);
        duration = rootView.findViewById(2131296855);
        name = rootView.findViewById(2131296856);
        desc = rootView.findViewById(2131296854);
        // The popup is built here so that uiHandler and showAnchoredPopup can call pop.isShowing()
        // at any time.
        initPopup();
        imageLogo = rootView.findViewById(2131296569);
        imageLogo.setVisibility(View.GONE);
        // The URL adapter starts with the empty channelUrls list; loadChannelUrls fills it for
        // each channel.
        urlAdapter = new PlayerUrlAdapter(context, channelUrls);
    }

    // 定位到当前播放的频道
    private void hideEpgList() {
        // Returns the lists to the playing channel. An out-of-range or -1 category index falls
        // back to 0, and a locked "VIP" category shows the first category's channels instead.
        if (currentChannel != null && !TextUtils.isEmpty(currentChannel.getSeq()) && channelAdapter != null) {
            rightProgramInfoList.clear();
            if (currentClassifyPos >= categoryInfoList.size() || currentClassifyPos == -1) {
                currentClassifyPos = 0;
            }
            logger.debug("programLocation currentClassifyPos =" + currentClassifyPos);
            categoryName = categoryInfoList.get(currentClassifyPos).getClassify();
            setCategoryText(categoryName);
            if (categoryInfoList.get(currentClassifyPos).getClassify().equals("VIP") && !vipFlag) {
                categoryList.setSelection(0);
                categoryAdapter.setSelectedPosition(0);
                rightProgramInfoList.addAll(channelMap.get(categoryInfoList.get(0).getCateid()));
            } else {
                categoryList.setSelection(currentClassifyPos);
                categoryAdapter.setSelectedPosition(currentClassifyPos);
                rightProgramInfoList.addAll(channelMap.get(categoryInfoList.get(currentClassifyPos).getCateid()));
            }
            channelAdapter.setCurrentSeq(currentChannel.getSeq());
            channelList.setFocusable(true);
            channelList.setFocusableInTouchMode(true);
            channelList.requestFocus();
            channelList.setSelection(currentChannelPos);
        }
    }

    /**
     * Replaces channelUrls with the current channel's list and gives the adapter the active index;
     * every playback start calls this first.
     */
    private void loadChannelUrls() {
        channelUrls = currentChannel.getUrl();
        urlAdapter.setData(channelUrls, urlIndex);
    }

    /**
     * "etv.live.update" broadcasts go to MsgBroadcastReceiver; onDestroy unregisters it.
     */
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("etv.live.update");
        updateInfo = new MsgBroadcastReceiver(getActivity());
        context.registerReceiver(updateInfo, filter);
    }

    private void saveHistory() {
        logger.debug("saveHistory....");
        // Positions are saved only for channels whose number is not in seqChannelMap, whose
        // classify id is not -1 and whose category is not "VIP".
        if (currentChannel != null && !MyApplication.seqChannelMap.containsKey(currentChannel.getSeq())
                && currentChannel.getClassifyId() != -1
                && !MyApplication.liveCates.get(currentClassifyPos).getClassify().equals("VIP")) {
            // Saved as strings, which loadSharedData parses back with Integer.parseInt.
            new SharedPrefs(context).put(CLASSIFY_ID, "" + currentClassifyPos);
            new SharedPrefs(context).put(CHANNEL_INDEX, "" + currentChannelPos);
        }
    }

    /**
     * Re-enables error reporting 300000 ms (five minutes) after the last report; a new call
     * cancels the previous wait.
     */
    private void scheduleReport() {
        if (reportTimer != null) {
            reportTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                report = true;
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 300000L);
        reportTimer = timer;
    }

    /**
     * Timer tasks run on the timer's own thread, so the overlay is hidden by posting to mHandler
     * six seconds after the last call.
     */
    private void scheduleOverlayHide() {
        if (overlayTimer != null) {
            overlayTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_HIDE_OVERLAY);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 6000L);
        overlayTimer = timer;
    }

    /**
     * Clears the channel-number error text two seconds after it was set.
     */
    private void scheduleErrorToast() {
        if (errorTextTimer != null) {
            errorTextTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_CLEAR_ERROR_CODE);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 2000L);
        errorTextTimer = timer;
    }

    /**
     * Each call cancels the pending lookup and waits three seconds again, so every digit typed
     * extends the wait, and the lookup runs three seconds after the last digit.
     */
    public void scheduleChannelLookup() {
        if (channelLookupTimer != null) {
            channelLookupTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_LOOKUP_CHANNEL);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 3000L);
        channelLookupTimer = timer;
    }

    /**
     * Closes the info panel after 60 seconds without a new scheduleHide, which
     * setInfoPanelVisible(true) calls on each show.
     */
    private void scheduleHide() {
        if (hideTimer != null) {
            hideTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(MSG_HIDE_INFO_PANEL);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 60000L);
        hideTimer = timer;
    }

    private void onEmptyAction() {
    }

    /**
     * Shows the URL list dialog with the current index; DialogDismissListener applies the choice
     * under URL_SELECT_DIALOG.
     */
    private void showDecodeDialog() {
        UrlSelectDialog urlSelectDialog = new UrlSelectDialog(context, URL_SELECT_DIALOG);
        urlSelectDialog.setOnDismissListener(dismissListener);
        urlSelectDialog.show(currentChannel.getUrl(), urlIndex);
    }

    /**
     * The dialog is kept in a field so that showPopup can forward clicks to it.
     */
    private void showPlayerDialog() {
        channelSelectDialog = new ChannelSelectDialog(context, CHANNEL_SELECT_DIALOG);
        channelSelectDialog.setOnDismissListener(dismissListener);
        channelSelectDialog.show();
    }

    /**
     * Only one reconnect is pending at a time; ReconnectTask posts MSG_AUTO_NEXT to stallHandler
     * after 15 seconds.
     */
    private void scheduleReconnect() {
        if (reconnectTimer == null) {
            reconnectTimer = new Timer();
            reconnectTimer.schedule(new ReconnectTask(), 15000L);
        }
    }

    /**
     * Arms the 20-second error display, then on the UI thread installs fresh listeners on the view
     * chosen by iDecodePos and opens playbackUrl. An empty playbackUrl sets the listeners but
     * opens nothing.
     */
    private void startPlayback() {
        delayHandler.postDelayed(showErrorRunnable, 20000L);
        reconnectCount = 0;
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logger.debug("startPlayback  decodPos =" + iDecodePos);
                logger.debug("startPlayback   DeviceUtil.playerType =" + DeviceInfo.playerType);
                // Gives the new stream ten seconds before checkPlayback may restart it.
                retryTime = System.nanoTime() + RETRY_INTERVAL;
                int decodePos = iDecodePos;
                // Decoder 0 uses the MediaPlayer-driven view; any other value goes to the
                // UpVideoView with that value as its hardware mode.
                if (decodePos == 0) {
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                            setLoadingVisible(false);
                        }
                    });

                    // An I/O error shows the error layout. The player is reset and retryTime set
                    // to the present, so the next TVCore onInfo check may start it again at once.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer player, int what, int extra) {
                            if (what == MediaPlayer.MEDIA_ERROR_IO) {
                                errorLayout.setVisibility(View.VISIBLE);
                            }

                            player.reset();
                            retryTime = System.nanoTime();
                            logger.debug("网络服务错误");
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // then call the completion listener.
                            return true;
                        }
                    });

                    // The info listener is installed only on API 17 and later, where
                    // MEDIA_INFO_VIDEO_RENDERING_START exists.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer player, int what, int extra) {
                                logger.debug("MyPlayerActivity mediaPlayer onInfo =" + what);
                                // The first rendered frame cancels the pending error display and
                                // lets checkPlayback act immediately.
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    retryTime = System.nanoTime();
                                    delayHandler.removeCallbacks(showErrorRunnable);
                                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                    setLoadingVisible(true);
                                    // Buffering starts a ForceTV buffer poll on the worker thread
                                    // after 1.5 seconds and keeps the error layout as it is.
                                    mActionHandler.sendEmptyMessageDelayed(MSG_CHECK_BUFFER, 1500L);
                                    return false;
                                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                    setLoadingVisible(false);
                                } else {
                                    return false;
                                }

                                errorLayout.setVisibility(View.GONE);
                                return false;
                            }
                        });
                    }

                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {
                            retryTime = System.nanoTime();
                        }
                    });

                    try {
                        if (!TextUtils.isEmpty(playbackUrl)) {
                            mediaPlayer.setVideoPath(playbackUrl);
                            mediaPlayer.start();
                            logger.debug("playbackUrl" + playbackUrl);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // setHardware receives the decoder choice before the listeners and path are
                    // set.
                    mVideoView.setHardware(decodePos);

                    mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(IMediaPlayer iMediaPlayer) {
                            iMediaPlayer.start();
                            setLoadingVisible(false);
                        }
                    });

                    mVideoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                            if (what == IMediaPlayer.MEDIA_ERROR_IO) {
                                errorLayout.setVisibility(View.VISIBLE);
                            }

                            iMediaPlayer.reset();
                            retryTime = System.nanoTime();
                            // As in the MediaPlayer branch, the player is reset and retryTime is
                            // set to the present.
                            return false;
                        }
                    });

                    mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                        @Override
                        public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                            logger.debug("ijk onInfo =" + what);
                            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                retryTime = System.nanoTime();
                                delayHandler.removeCallbacks(showErrorRunnable);
                            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                                setLoadingVisible(true);
                                mActionHandler.sendEmptyMessageDelayed(MSG_CHECK_BUFFER, 1500L);
                                return false;
                            } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                                setLoadingVisible(false);
                            } else {
                                return false;
                            }
                            errorLayout.setVisibility(View.GONE);
                            return false;
                        }
                    });
                    mVideoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(IMediaPlayer iMediaPlayer) {
                            retryTime = System.nanoTime();
                        }
                    });
                    try {
                        if (!TextUtils.isEmpty(playbackUrl)) {
                            mVideoView.setVideoPath(playbackUrl);
                            mVideoView.start();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stops whichever view iDecodePos selects, so a decoder change must stop playback before
     * iDecodePos changes, as DialogDismissListener does.
     */
    private void stopPlayback() {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (iDecodePos == 0) {
                    mediaPlayer.stopPlayback();
                } else {
                    mVideoView.e();
                }
            }
        });
    }

    /**
     * Cancels a pending reconnect and sets the field to null so that scheduleReconnect can arm a
     * new one.
     */
    private void cancelReconnect() {
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer = null;
            stallHandler.sendEmptyMessage(MSG_CANCEL_RECONNECT);
        }
    }

    /**
     * days counts back from today, and a negative value counts forward. flag 1 gives "dd" and any
     * other value "yyyyMMdd". Calendar is lenient by default, so a day of year of 0 rolls back to
     * the last day of the previous year.
     */
    public static String formatDate(int days, int flag) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.DAY_OF_YEAR, now.get(Calendar.DAY_OF_YEAR) - days);
        Date date = now.getTime();
        SimpleDateFormat sdf;
        if (flag == 1) {
            sdf = new SimpleDateFormat("dd");
        } else {
            sdf = new SimpleDateFormat("yyyyMMdd");
        }
        return sdf.format(date);
    }

    /**
     * Keeps only the trailing run of entries whose start times strictly increase; a start time
     * that is not later than the one before it drops everything collected so far. For example,
     * starts 22:00, 23:00, 00:30, 01:00 give back only [00:30, 01:00]. The list returned is a
     * copy of the filteredProgramList field, which is cleared on every call, so today's guide and
     * the previous day's never share one list.
     */
    private List<EpgItem> filterEpg(List<EpgItem> epgList) {
        filteredProgramList.clear();
        try {
            for (int i = 0; i < epgList.size(); i++) {
                // Entries with an empty time are skipped and do not reset the run.
                if (!epgList.get(i).getTime().isEmpty()) {
                    String[] timeLiteral = epgList.get(i).getTime().split(" -- ");
                    // Parsing with "HH:mm" reads only the hours and minutes of "22:00:00", which
                    // is enough for ordering.
                    long start = timeFormat.parse(timeLiteral[0]).getTime();

                    filteredProgramList.add(epgList.get(i));

                    if (i + 1 < epgList.size()) {
                        String[] timeLiteralNext = epgList.get(i + 1).getTime().split(" -- ");
                        // 开始时间没有递增时丢弃之前的数据
                        if (start >= timeFormat.parse(timeLiteralNext[0]).getTime()) {
                            filteredProgramList.clear();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // 解析失败时返回已筛选的部分
        }
        return new ArrayList<>(filteredProgramList);
    }

    /**
     * Called on the PlaybackHandler thread. The API call returns the reply string as its result,
     * which callbackHandler then parses on the main thread.
     */
    private void sendPlayback(int cateId, String programTime) {
        JSONObject params = new JSONObject();
        logger.debug("playback cateId =" + cateId);
        logger.debug("DeviceUtil.playerType =" + DeviceInfo.playerType);
        try {
            params.put("mtype", DeviceInfo.mtype);
            params.put("cateid", cateId);
            // The date is the guide day the user selected, kept in date_temp by the date
            // listeners.
            params.put("date", date_temp);
            params.put("time", programTime);

            String json = MyApplication.getInstance().getVideoApi().request(params);
            Message msg = new Message();
            msg.what = MSG_PLAY_BACK_RESULT;
            msg.obj = json;
            callbackHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* 设置PopupWindow显示的位置 */
    @SuppressLint("NewApi")
    private void showAnchoredPopup(View parent, int width, int height, int mode) {
        // Any popup already shown is closed first, so at most one is on screen.
        if (pop.isShowing()) {
            pop.dismiss();
        }
        if (parent == null) {
            return;
        }
        // Only the vertical offset from computePopupOffset is used; the popup is dropped below the
        // anchor and aligned right.
        int[] location = computePopupOffset(parent, getActivity().getWindow().getDecorView());
        pop.showAsDropDown(parent, 0, location[1], Gravity.RIGHT);
    }

    private void handleForceTvInfo(ForceTVChannelInfo ftv) {
    }

    /**
     * Channels with classify id 21 or 1 cannot be favourites. Membership is tested by display name
     * against FavoriteManager.favoriteNames, and the channel is then added or removed.
     */
    private void toggleFavorite(LiveChannelInfo info) {
        if (info.getClassifyId() != 21 && info.getClassifyId() != 1) {
            boolean isContain = false;
            for (String favoriteName : FavoriteManager.favoriteNames) {
                if (favoriteName.equals(info.getDname())) {
                    isContain = true;
                    break;
                }
            }
            logger.debug("isContain FavoriteChannel=" + isContain);
            if (isContain) {
                FavoriteManager.removeFavorite(info);
            } else {
                FavoriteManager.addFavorite(info);
            }
            // The count on the category at index 1 is set to the size of the channel list under
            // key 1001, and both adapters redraw.
            MyApplication.liveCates.get(1).setNum(MyApplication.liveChannelsByCate.get(1001).size());
            channelAdapter.notifyDataSetChanged();
            categoryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens a replay in VodPlayerActivity as season 1, episode 1 with mtype 5 when
     * DeviceInfo.vodPlayer is 17 or 20. Any exception is logged, and the loading view is hidden
     * only after startActivity returns.
     */
    private void openPlayback(PlayBackInfo playBackInfo) {
        try {
            String url = playBackInfo.getUrl();
            String name = playBackInfo.getName();
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent();
            if (DeviceInfo.vodPlayer == 17) {
                intent.setClass(context, VodPlayerActivity.class);
                // 视频详细信息
                DramaInfo dramaInfo = new DramaInfo();
                dramaInfo.setDid(playBackInfo.getId());
                dramaInfo.setDname(playBackInfo.getName());
                dramaInfo.setMtype(5);
                intent.putExtra("dramaInfo", dramaInfo);
                VideoInfo videoInfo = new VideoInfo();
                //设置为第一集
                videoInfo.setSeason(1);
                videoInfo.setEpisode(1);
                videoInfo.setVideoname(playBackInfo.getName());
                videoInfo.setSubtitle("");
                videoInfo.setP2purl(playBackInfo.getUrl());
                videoInfo.setVideoid(playBackInfo.getId());
                intent.putExtra("videoInfo", videoInfo);
            } else if (DeviceInfo.vodPlayer == 20) {
                intent.setClass(context, VodPlayerActivity.class);
                // 视频详细信息
                DramaInfo dramaInfo = new DramaInfo();
                dramaInfo.setDid(playBackInfo.getId());
                dramaInfo.setDname(playBackInfo.getName());
                dramaInfo.setMtype(5);
                intent.putExtra("dramaInfo", dramaInfo);
                VideoInfo videoInfo = new VideoInfo();
                //设置为第一集
                videoInfo.setSeason(1);
                videoInfo.setEpisode(1);
                videoInfo.setVideoname(playBackInfo.getName());
                videoInfo.setSubtitle("");
                videoInfo.setP2purl(playBackInfo.getUrl());
                videoInfo.setVideoid(playBackInfo.getId());
                intent.putExtra("videoInfo", videoInfo);
            }

            startActivity(intent);
            callbackHandler.sendEmptyMessage(MSG_HIDE_LOADING);
        } catch (Exception e) {
            logger.error(e.toString());
        }
    }

    /**
     * Runs on the UI thread. The text is shown only while the buffering layout is visible;
     * otherwise the text and progress are cleared.
     */
    private void showLoadingProgress(final String loadingProgressText, final int bufferThreshold) {
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingText != null && bufferLayout.getVisibility() == View.VISIBLE) {
                    loadingText.setText(loadingProgressText + getString(2131493025));
                    loadingProgress.setProgress(bufferThreshold, 100);
                } else {
                    loadingText.setText("");
                    loadingProgress.setCurrent(0);
                }
            }
        });
    }

    /**
     * Showing picks the button set from hideMenuButtons, darkens the overlay and restarts the
     * 60-second hide timer. Hiding removes every panel, hides the guide through uiHandler and
     * closes an open VIP dialog.
     */
    private void setInfoPanelVisible(boolean visible) {
        if (visible) {
            // After a touch, the panel shows the EPG and options buttons; before one, the category
            // list is hidden unless it holds focus.
            if (!hideMenuButtons) {
                menuBar.setVisibility(View.GONE);
                showEpgButton.setVisibility(View.VISIBLE);
                hideEpgButton.setVisibility(View.GONE);
                optionsButton.setVisibility(View.VISIBLE);
                categoryList.setVisibility(View.VISIBLE);
            } else {
                menuBar.setVisibility(View.GONE);
                showEpgButton.setVisibility(View.GONE);
                hideEpgButton.setVisibility(View.GONE);
                optionsButton.setVisibility(View.GONE);
                if (!categoryList.hasFocus()) {
                    categoryList.setVisibility(View.GONE);
                }
            }

            infoPanel.setVisibility(View.VISIBLE);
            // "#50111111" is a translucent dark tint in ARGB form; "#00000000" clears it when
            // hiding.
            overlayLayout.setBackgroundColor(Color.parseColor("#50111111"));
            scheduleHide();
        } else {
            menuBar.setVisibility(View.GONE);
            showEpgButton.setVisibility(View.GONE);
            hideEpgButton.setVisibility(View.GONE);
            optionsButton.setVisibility(View.GONE);
            categoryList.setVisibility(View.GONE);
            infoPanel.setVisibility(View.GONE);
            overlayLayout.setBackgroundColor(Color.parseColor("#00000000"));
            // The guide panels are hidden by message, so the change runs after the current event
            // on the main looper.
            uiHandler.sendEmptyMessage(MSG_CODE_HIDE_EPG);
            if (vipDialog != null && vipDialog.isShowing()) {
                vipDialog.dismiss();
            }
        }
    }

    /**
     * Updates state from one TVCore event. It returns false when the JSON cannot be parsed or
     * onPrepared has no "http" URL, and true otherwise; callers start playback only on true.
     */
    private boolean parseCallbackInfo(String event, String json) {
        logger.debug("parseCallbackInfo event=" + event + ",result=" + json);
        JSONObject result;
        try {
            result = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }

        if (result == null) {
            return false;
        }

        String progress = null;
        // "auth" -203 and -204 show the expiry and connection-limit toasts. A "tvcore" value other
        // than 0, including a missing one, which defaults to 1, shows the init-failure toast.
        if (event.equals("onInited")) {
            int auth = result.optInt("auth");
            if (auth == -203) {
                toastHandler.sendEmptyMessage(13);
            } else if (auth == -204) {
                toastHandler.sendEmptyMessage(14);
            }
            int tvcore = result.optInt("tvcore", 1);
            if (tvcore == 0) {
                progress = "Ready to go!";
            } else {
                toastHandler.sendEmptyMessage(12);
                progress = "Init error!";
            }
        }

        // The "http" URL from onPrepared becomes playbackUrl, which the EventBus subscriber then
        // opens with startPlayback.
        if (event.equals("onPrepared")) {
            String url = result.optString("http", null);
            if (url == null) {
                return false;
            }
            playbackUrl = result.optString("http", null);
        }

        // Buffer and connection figures are stored for checkPlayback, which the subscriber calls
        // right after this.
        if (event.equals("onInfo")) {
            hlsLastConn = result.optInt("hls_last_conn", 0);
            bufferSize = result.optInt("buffer", 0);
            int download_rate = result.optInt("download_rate", 0);
            // Integer arithmetic: a "download_rate" of 250000 gives 2000000 / 1000 = 2000, then
            // 2000 / 8 = 250, shown as "250".
            int traffic = download_rate * 8 / 1000 / 8;
            progress = "" + traffic;
        }

        // Only a negative "errno" counts; a missing one defaults to 1 and is ignored.
        if (event.equals("onStop") && result.optInt("errno", 1) < 0) {
            int errno = result.optInt("errno", 1);
            // The text shows 50 plus the error number, so errno -104 shows "-54" above a 0.
            progress = (50 + errno) + "\n" + 0;
            showLoadingProgress(progress, bufferSize);
            // Every stop error except -210 and -208 moves to the next URL through stallHandler.
            if (result.optInt("errno", 1) != -210 && result.optInt("errno", 1) != -208) {
                stallHandler.sendEmptyMessage(MSG_STALL_STOP);
            }

            // Error -104 also replays the channel after four seconds.
            if (result.optInt("errno", 1) == -104) {
                mHandler.sendEmptyMessageDelayed(MSG_RESET_CHANNEL, 4000L);
            }
        }

        // Events that set no text leave the loading display as it is.
        if (progress != null) {
            showLoadingProgress(progress, bufferSize);
        }
        return true;
    }

    /**
     * Returns {x, y}: x lines the popup's right edge up with the screen's, and y is -500 when the
     * popup must open above the anchor and -120 otherwise. For example, a 1080-pixel screen with
     * an anchor at 900 that is 100 tall leaves 80 pixels, so a root of 300 goes above.
     */
    private static int[] computePopupOffset(View anchor, View root) {
        int[] popupPos = new int[2];
        int[] anchorPos = new int[2];
        anchor.getLocationOnScreen(anchorPos);
        final int anchorHeight = anchor.getHeight();
        final int screenHeight = DisplayUtil.getScreenHeight(anchor.getContext());
        final int screenWidth = DisplayUtil.getScreenWidth(anchor.getContext());
        // measure(0, 0) passes UNSPECIFIED specs, so the root reports the size it wants without
        // limits.
        root.measure(0, 0);
        int rootHeight = root.getMeasuredHeight();
        int rootWidth = root.getMeasuredWidth();

        popupAbove = screenHeight - anchorPos[1] - anchorHeight < rootHeight;

        if (popupAbove) {
            popupPos[0] = screenWidth - rootWidth;
            popupPos[1] = -500;
        } else {
            popupPos[0] = screenWidth - rootWidth;
            popupPos[1] = -120;
        }

        return popupPos;
    }

    /**
     * Saves the position, stops the video view, and queues the ForceTV stop, which PlaybackHandler
     * runs even after destroyed is set.
     */
    private void onStopCleanup() {
        saveHistory();
        stopPlayback();
        // Pending buffer polls are removed so that none of them runs after the stop.
        mActionHandler.sendEmptyMessage(MSG_STOP_FORCETV);
        mActionHandler.removeMessages(MSG_CHECK_BUFFER);
    }

    //更新正在播放
    private void selectCategory(int categoryPosition) {
        // -1 means the category at currentClassifyPos.
        if (categoryPosition == -1) {
            categoryPosition = currentClassifyPos;
        }
        categoryAdapter.setSelectedPosition(categoryPosition);
        LiveCateInfo item = categoryInfoList.get(categoryPosition);

        setInfoPanelVisible(true);
        try {
            categoryName = item.getClassify();
            setCategoryText(categoryName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        rightProgramInfoList.clear();
        // A locked "VIP" category shows an empty channel list.
        if (categoryInfoList.get(categoryPosition).getClassify().equals("VIP") && !vipFlag) {
            ArrayList<LiveChannelInfo> vipChannelInfo = new ArrayList<>();
            rightProgramInfoList.addAll(vipChannelInfo);
        } else {
            rightProgramInfoList.addAll(channelMap.get(item.getCateid()));
        }

        channelAdapter.setCurrentSeq(currentChannel.getSeq());
        // The list returns to the top for a category other than the one at currentClassifyPos, and
        // to currentChannelPos for that one.
        if (item.getCateid() != categoryInfoList.get(currentClassifyPos).getCateid()) {
            channelList.setSelection(0);
        } else {
            channelList.setSelection(currentChannelPos);
        }
    }

    /**
     * Resets the stall figures and holds off checkPlayback's restart until TVCore reports
     * onPrepared. Every caller in this class passes a null uri, which starts the stream and clears
     * restartCount.
     */
    private void startTvBus(String url, String uri) {
        retryTime = Long.MAX_VALUE;
        bufferSize = 0;
        hlsLastConn = 0;

        if (uri == null) {
            mTvCore.start(url);
            restartCount = 0;
        }
    }

    /**
     * Hiding the buffering layout also resets reconnectCount.
     */
    private void setLoadingVisible(boolean visible) {
        if (visible) {
            if (bufferLayout.getVisibility() == View.GONE) {
                bufferLayout.setVisibility(View.VISIBLE);
            }
        } else {
            reconnectCount = 0;
            if (bufferLayout.getVisibility() == View.VISIBLE) {
                bufferLayout.setVisibility(View.GONE);
            }
        }
    }

    //停掉后台音频服务
    private void pauseMusicService() {
        // Broadcasts the music-service command to pause, with the "command" extra set to "stop",
        // so background audio does not play over the stream.
        try {
            Intent intent = new Intent();
            intent.setAction(ACTION_PAUSE);
            intent.putExtra(CMDNAME, CMDPAUSE);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an error report for the current channel. Error code 0 or no channel does nothing, and
     * a second report inside five minutes only shows a notice.
     */
    private void reportError(int errorCode) {
        String encodeParams = "";
        if (errorCode == 0 || currentChannel == null) {
            return;
        }

        setInfoPanelVisible(false);
        setOverlayVisible(false);

        // report is cleared before sending, and scheduleReport sets it again after five minutes.
        if (!report) {
            showToast(getResources().getString(2131492914));
            return;
        }
        report = false;

        AjaxParams params = new AjaxParams();
        JSONObject object = new JSONObject();
        try {
            object.put("exceptionId", "" + errorCode);
            object.put("programId", currentChannel.getSeq());
            object.put("programType", "1");
            object.put("programName", currentChannel.getDname());
            object.put("appName", appName);
            object.put("appVersion", appVersion);
            object.put("boxModel", Build.MODEL);
            object.put("mac", mac);
            object.put("pathPos", urlIndex);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonText = object.toString();

        try {
            // The JSON payload is encrypted by CryptoUtil and posted as the form field
            // "JSONObject"; failures are logged and the post still goes out.
            encodeParams = CryptoUtil.getInstance().encrypt(jsonText, "REPORT_ENCRYPTION_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            params.put("JSONObject", encodeParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        showToast(currentChannel.getDname() + "(" + currentChannel.getSeq() + ")" + ","
                + getResources().getString(2131492913));

        scheduleReport();
        // AdCallback receives the reply and does nothing with it.
        new HttpClient().post(ServerConfig.urls.feedbackUrl, params, new AdCallback());
    }

    /**
     * Showing refreshes today's guide, fills the channel number and the part of the name before
     * "||", and hides itself after six seconds. Hiding cancels that timer.
     */
    private void setOverlayVisible(boolean visible) {
        if (currentChannel == null) {
            return;
        }
        if (visible) {
            refreshEpgDate();
            overlayLayout.setBackgroundDrawable(getResources().getDrawable(2131230855));
            channelSeqText.setText(currentChannel.getSeq());
            // For "News||Live", the bar shows "News".
            if (currentChannel.getDname().contains("||")) {
                int barIndex = currentChannel.getDname().indexOf("||");
                if (-1 != barIndex) {
                    channelNameText.setText(currentChannel.getDname().substring(0, barIndex));
                }
            } else {
                channelNameText.setText(currentChannel.getDname());
            }
            System.out.println("频道信息" + new Gson().toJson(currentChannel));
            channelInfoBar.setVisibility(View.VISIBLE);
            scheduleOverlayHide();
        } else {
            overlayLayout.setBackgroundDrawable(null);
            channelInfoBar.setVisibility(View.GONE);
            if (overlayTimer != null) {
                overlayTimer.cancel();
            }
        }
    }

    // 回放所选节目
    private void loadEpgForPosition(int position) {
        // Loading shows at once; every refusal hides it one second later with a toast.
        callbackHandler.sendEmptyMessage(MSG_SHOW_LOADING);

        EpgItem epg = programInfoList.get(position);

        String startTimeStr = "";
        String seltime;
        long startTime;
        long endTime;
        long nowTime;

        if (epg != null) {
            seltime = epg.getTime();
            String[] timeArr = seltime.split("-");
            String endTimeStr;
            // Splitting on "-" gives start and end at indexes 0 and 2, with seconds dropped; a
            // malformed time leaves both strings empty and the parse fails into the catch.
            if (timeArr != null && timeArr.length > 2) {
                String stime = timeArr[0].trim();
                String ltime = timeArr[2].trim();
                startTimeStr = stime.substring(0, stime.lastIndexOf(":"));
                endTimeStr = ltime.substring(0, ltime.lastIndexOf(":"));
            } else {
                endTimeStr = "";
            }

            startTime = 0L;
            endTime = 0L;
            nowTime = 0L;
            // The three times are parsed as time of day, so they compare within a single day.
            try {
                Date start = timeFormat.parse(startTimeStr);
                Date end = timeFormat.parse(endTimeStr);
                String nowTimeStr = timeFormat.format(new Date());
                Date nowDate = timeFormat.parse(nowTimeStr);
                startTime = start.getTime();
                endTime = end.getTime();
                nowTime = nowDate.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            seltime = "";
            startTime = 0L;
            endTime = 0L;
            nowTime = 0L;
        }

        // Without a selected date, today is assumed.
        if (date_temp == null) {
            date_temp = todayStr;
        }
        // yyyyMMdd strings read as integers keep calendar order, so a later day is always a larger
        // number, and only today or earlier can be replayed.
        if (Integer.parseInt(todayStr) >= Integer.parseInt(date_temp)) {
            //加载今天时，早于当前时间或明天的播放列表
            if (Integer.valueOf(todayStr).equals(Integer.valueOf(date_temp))) {
                // For today, the program still airing and any program after currentProgramInfoPos
                // are refused.
                if (endTime - startTime > 0L && nowTime >= startTime && nowTime <= endTime) {
                    logger.debug("playBack today");
                    callbackHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 1000L);
                    showToast("The Playback has not been recorded yet.");
                    return;
                }
                if (position > currentProgramInfoPos) {
                    logger.debug("playBack position");
                    callbackHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 1000L);
                    showToast("The Playback has not been recorded yet.");
                    return;
                }
            }

            logger.debug("playBack selectCurrentChannelPos =" + selectCurrentChannelPos);
            // The channel is the one selected in the channel list, not necessarily the one
            // playing.
            LiveChannelInfo liveChannelInfo = rightProgramInfoList.get(selectCurrentChannelPos);
            logger.debug("playBack liveChannelInfo =" + liveChannelInfo.getDname());

            // A positive pbid sends the replay request with the full selected time string to the
            // worker thread; any other non-zero pbid returns without a request.
            if (liveChannelInfo.getPbid() != 0) {
                if (liveChannelInfo.getPbid() > 0) {
                    Message message = new Message();
                    message.what = MSG_PLAY_BACK;
                    message.arg1 = liveChannelInfo.getPbid();
                    message.obj = seltime;
                    mActionHandler.sendMessage(message);
                }
                return;
            }
            logger.debug("playBack pbid =" + liveChannelInfo.getPbid());
        } else {
            logger.debug("playBack date");
        }
        callbackHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 1000L);
        showToast("The Playback has not been recorded yet.");
    }

    /**
     * "13:05" gives "01:05 PM" in an English locale.
     */
    private String formatTime12(String timeStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        Date date;
        try {
            date = sdf.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    /**
     * Adds the keys 1 to countOfChannelMap, each with a null value; a count of zero or less
     * changes nothing.
     */
    @SuppressLint("UseSparseArrays")
    private void prepareChannelMap(int countOfChannelMap) {
        if (countOfChannelMap <= 0) {
            return;
        }
        if (channelMapById == null) {
            channelMapById = new HashMap<>();
        }
        for (int i = 1; i <= countOfChannelMap; i++) {
            channelMapById.put(i, null);
        }
    }

    // 根据tvbus的下载信息判断是否需要重新播放
    private void checkPlayback(String json) {
        JSONObject result;
        try {
            result = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        if (result == null) {
            return;
        }
        // Integer division turns a "download_rate" below 125 into 0; 125 gives 1000 / 1000 = 1.
        final int downloadRate = result.optInt("download_rate", 0) * 8 / 1000;
        // With more than 20 for "hls_last_conn" and more than 50 for "buffer", the video view is
        // stopped. Once retryTime has passed and the active view is not playing, it is started
        // again.
        HttpUtils.runOnUiThread(() -> {
            if (hlsLastConn > 20 && bufferSize > 50) {
                stopPlayback();
            }
            if (System.nanoTime() > retryTime
                    && (iDecodePos == 1 && !mVideoView.isPlaying() || iDecodePos == 0 && !mediaPlayer.isPlaying())) {
                startPlayback();
            }
        });
        // With more than 15 for "hls_last_conn" and no download, TVCore is restarted on the
        // channel's first URL. The count allows four restarts (0 to 3) before it stops trying,
        // until startTvBus resets it.
        HttpUtils.runOnUiThread(() -> {
            if (hlsLastConn > 15 && downloadRate == 0) {
                int count = restartCount;
                if (count > 3) {
                    return;
                }
                count++;
                restartCount = count;
                mTvCore.stop();
                List<ChannelUrlItem> chanUrls = currentChannel.getUrl();
                if (chanUrls != null && chanUrls.size() > 0) {
                    mTvCore.start(chanUrls.get(0).getPath());
                }
            }
        });
    }

    /**
     * Stops the current stream and shows loading before dispatching by URL prefix. "force" and
     * "p2p" go to ForceTV, "tvbus" goes to TVCore, and anything else is played directly through
     * MSG_START_PLAYBACK. Whichever engine is not used is stopped.
     */
    private void playUrl(String url) {
        stopPlayback();
        setLoadingVisible(true);
        // The URL list is refreshed before the empty check, so the dialog always shows the current
        // channel's URLs.
        loadChannelUrls();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.indexOf("force") == 0 || url.indexOf("p2p") == 0) {
            mTvCore.stop();
            mActionHandler.sendEmptyMessage(MSG_START_FORCETV);
        } else if (url.indexOf("tvbus") == 0) {
            mActionHandler.sendEmptyMessage(MSG_STOP_FORCETV);
            startTvBus(url, null);
        } else {
            mTvCore.stop();
            mActionHandler.sendEmptyMessage(MSG_STOP_FORCETV);
            playbackUrl = url;
            Message msg = new Message();
            msg.what = MSG_START_PLAYBACK;
            msg.obj = url;
            mHandler.sendMessage(msg);
        }
        clearLoadingText();
    }

    /**
     * "13:05:00" gives "01:05 PM" in an English locale.
     */
    private String formatTimeWithSeconds(String timeStr) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(timeStr);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return new SimpleDateFormat("hh:mm a").format(date);
    }

    /**
     * Matches the typed number against channelInfoList, the key-0 list. A match also sets
     * currentChannelPos and switches the channel list to the first category; no match returns null
     * and changes nothing.
     */
    private LiveChannelInfo findChannelBySeq(String seq) {
        LiveChannelInfo liveCh = null;
        if (channelInfoList != null && channelInfoList.size() > 0) {
            for (int i = 0; i < channelInfoList.size(); i++) {
                if (channelInfoList.get(i).getSeq().equals(seq)) {
                    liveCh = channelInfoList.get(i);
                    currentChannelPos = i;
                    // The list is refilled only when another category was shown, so that
                    // currentChannelPos indexes the list on screen.
                    if (currentClassifyPos != 0) {
                        currentClassifyPos = 0;
                        rightProgramInfoList.clear();
                        rightProgramInfoList.addAll(channelMap.get(categoryInfoList.get(currentClassifyPos).getCateid()));
                    }
                    return liveCh;
                }
            }
        }
        return liveCh;
    }

    /**
     * Null-safe, because a listener can fire before the views are bound.
     */
    private void setCategoryText(String text) {
        if (categoryText != null) {
            categoryText.setText(text);
        }
    }

    private void startTimer() {
        //1秒执行一次
        secondTimer = new Timer();
        // The task runs on the timer thread every second after a one-second delay, and it posts to
        // countdownHandler to switch channels on the fragment's thread.
        secondTask = new TimerTask() {
            @Override
            public void run() {
                if (countdownRunning) {
                    initialCountdown--;
                    if (initialCountdown <= 0) {
                        countdownHandler.sendEmptyMessage(0);
                        countdownRunning = false;
                    }
                }
            }
        };
        secondTimer.schedule(secondTask, 1000L, 1000L);
    }

    /**
     * Shows the message in an inflated custom layout, 140 pixels from the gravity edge.
     */
    private void showToast(String msg) {
        Toast toast = new Toast(context);
        View toastView = View.inflate(context, 2131427474, null);
        ((TextView) toastView.findViewById(2131296744)).setText(msg);
        toast.setView(toastView);
        toast.setGravity(23, 0, 140);
        toast.show();
    }

    /**
     * Like switchToCurrentChannel, but it does not refresh the guide. It is used for the first
     * start and for onShow.
     */
    private void playCurrentChannel() {
        bufferSize = 0;
        urlIndex = 0;
        stopPlayback();
        setLoadingVisible(true);
        setOverlayVisible(true);
        loadChannelUrls();
        // A null channel falls back to the first channel under key 0.
        if (currentChannel == null) {
            currentChannel = channelMap.get(0).get(0);
        }
        if (currentChannel == null) {
            return;
        }
        List<ChannelUrlItem> chanUrls = currentChannel.getUrl();
        if (chanUrls != null && chanUrls.size() > 0) {
            String videoUrl = chanUrls.get(urlIndex).getPath();
            logger.debug("nVideo_Url:" + videoUrl + "--");
            if (TextUtils.isEmpty(videoUrl)) {
                return;
            }

            if (videoUrl.indexOf("force") == 0 || videoUrl.indexOf("p2p") == 0) {
                mTvCore.stop();
                mActionHandler.sendEmptyMessage(MSG_START_FORCETV);
            } else if (videoUrl.indexOf("tvbus") == 0) {
                mActionHandler.sendEmptyMessage(MSG_STOP_FORCETV);
                startTvBus(videoUrl, null);
            } else {
                mTvCore.stop();
                mActionHandler.sendEmptyMessage(MSG_STOP_FORCETV);
                playbackUrl = videoUrl;
                Message msg = new Message();
                msg.what = MSG_START_PLAYBACK;
                msg.obj = videoUrl;
                mHandler.sendMessage(msg);
            }
            clearLoadingText();
        }
    }

    private void onPlaybackResponse(String json) {
        Gson gson = new Gson();
        PlayBackResp resp = gson.fromJson(json, PlayBackResp.class);
        logger.debug("playback cateResp = " + json);
        // Only code 0 with data opens the replay; anything else hides loading after a second and
        // shows the not-recorded toast.
        if (resp.getCode() == 0) {
            PlayBackInfo plays = resp.getData();
            if (plays != null) {
                openPlayback(plays);
                return;
            }
            logger.debug("playback plays == null");
        }

        callbackHandler.sendEmptyMessageDelayed(MSG_HIDE_LOADING, 1000L);
        showToast("The Playback has not been recorded yet.");
    }

    /**
     * Enables automatic URL advance for the new channel and shows its overlay; the caller starts
     * playback with switchToCurrentChannel.
     */
    private void prepareCurrentChannel() {
        autoNextUrl = true;
        if (currentChannel == null) {
            currentChannel = channelMap.get(0).get(0);
        }
        if (currentChannel == null) {
            return;
        }
        setOverlayVisible(true);
    }

    // 切换并播放当前频道
    private void switchToCurrentChannel() {
        refreshEpgDate();
        bufferSize = 0;
        // urlIndex goes back to 0 so that a new channel always starts on its first URL; playback
        // is stopped and loading shown before dispatch.
        urlIndex = 0;
        stopPlayback();
        setLoadingVisible(true);
        loadChannelUrls();
        setOverlayVisible(true);
        if (currentChannel == null) {
            currentChannel = channelMap.get(0).get(0);
        }
        if (currentChannel == null) {
            return;
        }
        List<ChannelUrlItem> chanUrls = currentChannel.getUrl();
        if (chanUrls != null && chanUrls.size() > 0) {
            if (urlIndex >= chanUrls.size()) {
                urlIndex = 0;
            }
            String path = chanUrls.get(urlIndex).getPath();
            logger.debug("test" + path + "--");
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // The prefix rules match playUrl: ForceTV for "force" and "p2p", TVCore for "tvbus",
            // the video view for anything else, with the unused engine stopped.
            if (path.indexOf("force") == 0 || path.indexOf("p2p") == 0) {
                mTvCore.stop();
                mActionHandler.sendEmptyMessage(MSG_START_FORCETV);
            } else if (path.indexOf("tvbus") == 0) {
                mActionHandler.sendEmptyMessage(MSG_STOP_FORCETV);
                startTvBus(path, null);
            } else {
                mTvCore.stop();
                mActionHandler.sendEmptyMessage(MSG_STOP_FORCETV);
                playbackUrl = path;
                Message msg = new Message();
                msg.what = MSG_START_PLAYBACK;
                msg.obj = path;
                mHandler.sendMessage(msg);
            }
            clearLoadingText();
        }
    }

    private void tryNextUrl() {
        // Channels with a single URL never advance. With three URLs, index 0 moves to 1, then 2,
        // and the third stall makes it 3, which turns autoNextUrl off and plays nothing.
        if (autoNextUrl && currentChannel.getUrl().size() != 1) {
            urlIndex++;
            bufferSize = 0;
            if (urlIndex >= currentChannel.getUrl().size()) {
                autoNextUrl = false;
                return;
            }
            playUrl(currentChannel.getUrl().get(urlIndex).getPath());
        }
    }

    /**
     * Stops the old view, shows the view for the current iDecodePos, and starts playbackUrl on it.
     */
    private void resetPlayer() {
        stopPlayback();
        updatePlayerView();
        startPlayback();
    }

    private void updatePlayerView() {
        // playerType 18 forces decoder 1, the UpVideoView, whatever was saved.
        if (DeviceInfo.playerType == 18) {
            iDecodePos = 1;
        }
        if (iDecodePos == 0) {
            // The MediaPlayer view's surface is placed above the window and other surfaces while
            // the other view is hidden.
            mediaPlayer.setZOrderOnTop(true);
            mediaPlayer.setZOrderMediaOverlay(true);
            mediaPlayer.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.GONE);
        } else {
            mediaPlayer.setVisibility(View.GONE);
            mVideoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts readings with zero buffer in a row; the fifteenth replays the channel after four
     * seconds and starts the count again.
     */
    private void checkZeroBuffer() {
        if (bufferSize == 0) {
            zeroBufferCount++;
        } else {
            zeroBufferCount = 0;
        }
        if (zeroBufferCount >= 15) {
            zeroBufferCount = 0;
            mHandler.sendEmptyMessageDelayed(MSG_RESET_CHANNEL, 4000L);
        }
    }

    private void restartPlayer() {
        HttpUtils.runOnUiThread(() -> {
            stopPlayback();
            // After the stop, the active view is started again only if it reports that it is not
            // playing.
            if (iDecodePos == 1 && !mVideoView.isPlaying() || iDecodePos == 0 && !mediaPlayer.isPlaying()) {
                startPlayback();
            }
        });
    }

    private void releasePlayers() {
        try {
            if (mTvCore != null) {
                mTvCore.stop();
                // When a TVCore exists, it is stopped and the process is ended with killProcess;
                // the timer cancellations follow.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            if (hideTimer != null) {
                hideTimer.cancel();
            }
            if (channelLookupTimer != null) {
                channelLookupTimer.cancel();
            }
            if (errorTextTimer != null) {
                errorTextTimer.cancel();
            }
            if (overlayTimer != null) {
                overlayTimer.cancel();
            }
            if (reportTimer != null) {
                reportTimer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preferences hold strings. Missing values give decoder 0, EPG flag 1 and position 0. A
     * non-numeric value throws, which is logged here, and fields read before it keep their new
     * values.
     */
    private void loadSharedData() {
        try {
            String decodePos = new SharedPrefs(context).get(DECODE_POS_KEY);
            String isHsv = new SharedPrefs(context).get(HSV_EPG_KEY);

            if (decodePos != null && !decodePos.equals("")) {
                iDecodePos = Integer.parseInt(decodePos);
            } else {
                iDecodePos = 0;
            }

            if (isHsv != null && !isHsv.equals("")) {
                epgFlag = Integer.parseInt(isHsv);
            } else {
                epgFlag = 1;
            }
            // Saved positions also become the current ones, so lists and the overlay open where
            // the user left off.
            String classifyId = new SharedPrefs(context).get(CLASSIFY_ID);
            if (classifyId != null && !classifyId.equals("")) {
                savedClassifyPos = Integer.parseInt(classifyId);
                currentClassifyPos = savedClassifyPos;
            } else {
                savedClassifyPos = 0;
            }
            String channelIndex = new SharedPrefs(context).get(CHANNEL_INDEX);
            if (channelIndex != null && !channelIndex.equals("")) {
                savedChannelPos = Integer.parseInt(channelIndex);
                currentChannelPos = savedChannelPos;
            } else {
                savedChannelPos = 0;
            }
            logger.debug("currentChannelPos" + currentChannelPos + "+" + currentClassifyPos);
        } catch (Exception e) {
            e.printStackTrace();
            logger.debug("fetchSharedData....exec.");
        }
    }

    private void sendForceTvInfo() {
        logger.debug("forceTvChannelInfo.....");
        ForceTVChannelInfo forceTVChannelInfo = new ForceTVChannelInfo();
        // The ForceTV info always carries the fixed rate "100" and goes to mHandler.
        forceTVChannelInfo.setDownload_flowkbps("100");
        Message msg = new Message();
        msg.what = MSG_FORCETV_INFO;
        msg.obj = forceTVChannelInfo;
        mHandler.sendMessage(msg);
    }

    /**
     * Splits the current p2p path into two parts and passes them to mForceTV. A non-empty result
     * becomes playbackUrl, starts playback through TIMEOUT, and starts buffer polling after 1.5
     * seconds.
     */
    private void startForceTv() {
        String[] values = parseP2pUrl();
        if (values == null) {
            return;
        }
        playbackUrl = mForceTV.a(values[0], values[1]);
        if (!TextUtils.isEmpty(playbackUrl)) {
            mHandler.sendEmptyMessage(TIMEOUT);
            mActionHandler.sendEmptyMessageDelayed(MSG_CHECK_BUFFER, 1500L);
        }
    }

    /**
     * Posts once for the ad list with a 30-second timeout and no retries. The first entry that
     * names this app and has version code 0 or one above the installed version fills the marquee,
     * and MSG_CLEAR_MARQUEE clears it after that entry's duration in milliseconds.
     */
    private void loadAd() {
        logger.debug("adUrl =" + "http://ads.example/apk/home_ad_customs.json");
        FinalHttp fh = new FinalHttp();
        fh.configTimeout(30000);
        fh.configRequestExecutionRetryCount(0);
        fh.post("http://ads.example/apk/home_ad_customs.json", new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                logger.debug("get ad onSuccess =" + t);
                try {
                    adList.clear();
                    FirstPageAdInfo firstPageAdInfo = new Gson().fromJson(t, FirstPageAdInfo.class);
                    adList = firstPageAdInfo.getList();
                    if (firstPageAdInfo == null) {
                        return;
                    }
                    // An account id of 0 shows no ad.
                    if (firstPageAdInfo.getAccountId() == 0) {
                        return;
                    }
                    for (int i = 0; i < adList.size(); i++) {
                        if (adList.get(i).getName().contains("com.livtv.livetv")
                                && (adList.get(i).getVersioncode() == 0
                                || Integer.parseInt(DeviceInfo.getVersion()) < adList.get(i).getVersioncode())) {
                            setMarqueeText(adList.get(i).getText());
                            mActionHandler.sendEmptyMessageDelayed(MSG_CLEAR_MARQUEE, adList.get(i).getDuration());
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                logger.debug("get ad errorNo =" + errorNo + ",strMsg =" + strMsg);
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    private String[] parseP2pUrl() {
        List<ChannelUrlItem> chanUrls = currentChannel.getUrl();
        if (chanUrls != null && chanUrls.size() != 0) {
            if (urlIndex >= chanUrls.size()) {
                urlIndex = chanUrls.size() - 1;
            }
            String videoUrl = chanUrls.get(urlIndex).getPath();
            if (!TextUtils.isEmpty(videoUrl) && videoUrl.contains("p2p://")) {
                String[] values = videoUrl.substring(videoUrl.indexOf("//") + 2).split("/");
                if (values.length == 2) {
                    return values;
                }
            }
        }
        return null;
    }

    /**
     * Needs a non-null currentChannel, whose number marks the playing row. It fills the channel
     * list for currentClassifyPos, builds the adapters and the date list.
     */
    private void setupLists() {
        rightProgramInfoList.clear();
        rightProgramInfoList.addAll(channelMap.get(categoryInfoList.get(currentClassifyPos).getCateid()));

        categoryAdapter = new CategoryAdapter(context, categoryInfoList);
        categoryList.setAdapter(categoryAdapter);
        // The category title starts as the first category's name, whichever category is selected.
        channelAdapter = new ChannelAdapter(context, rightProgramInfoList, currentChannel.getSeq());
        channelList.setAdapter(channelAdapter);

        try {
            if (categoryInfoList != null) {
                categoryName = categoryInfoList.get(0).getClassify();
            }
            setCategoryText(categoryName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // EpgCallback later reassigns programInfoList, so uiHandler hands the new list to the
        // adapter with setData.
        programAdapter = new EpgAdapter(context, programInfoList);
        programListView.setAdapter(programAdapter);

        initEpgDateAdapter();
    }

    /**
     * Removes ASCII and full-width punctuation and trims, so "Hello, World!" becomes "Hello
     * World"; "-" is not in the set.
     */
    public String stripSymbols(String text) {
        return Pattern.compile("[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]")
                .matcher(text).replaceAll("").trim();
    }

    /**
     * Forwards a click to the channel dialog once one has been created.
     */
    public void showPopup(View v) {
        if (channelSelectDialog != null) {
            channelSelectDialog.handleClick(v);
        }
    }

    /**
     * Returns the text after the first "||". Null or text without it comes back as given, and
     * "News||" stays unchanged because nothing follows the bars.
     */
    public String stripBarSuffix(String text) {
        int length;
        if (text != null) {
            length = text.length();
        } else {
            length = 0;
        }
        if (!TextUtils.isEmpty(text) && text.contains("||")) {
            int barIndex = text.indexOf("||");
            if (-1 != barIndex) {
                int start = barIndex + 2;
                if (start < length) {
                    text = text.substring(start, length);
                }
            }
        }
        return text;
    }

    /**
     * The base class's loadData hook has no work here; data loading starts from onCreateView.
     */
    @Override
    protected void loadData() {
    }

    /**
     * date is yyyyMMdd. A channel with no alias, or no channel at currentChannelPos (the locked VIP
     * category lists none), clears the guide and shows the empty tip.
     */
    public void loadEpg(String date) {
        String channelAlias = currentChannelPos < rightProgramInfoList.size()
                ? rightProgramInfoList.get(currentChannelPos).getAlias() : null;
        if (TextUtils.isEmpty(channelAlias)) {
            programInfoList.clear();
            if (infoPanel.getVisibility() == View.VISIBLE && channelList.isFocused()
                    && epgPanel1.getVisibility() != View.VISIBLE) {
                uiHandler.sendEmptyMessage(MSG_CODE_SHOW_EMPTY_TIP);
            }
            updateEpgDisplay();
            return;
        }

        // The path is the lowercased default time zone id, the alias and the date, for example
        // "europe/london/news/" followed by the date and ".json", relative to the EPG base URL.
        String url = TimeZone.getDefault().getID().toLowerCase() + "/" + channelAlias + "/" + date + ".json";
        String targetUrl = com.solvetia.ai.iplay.util.AppConfig.Api.epgBase + url;
        logger.debug("epgUrl=" + targetUrl);
        // IF_NONE_CACHE_REQUEST answers from a cached copy under this key through onCacheSuccess
        // and requests only when none exists; cached copies last 30 minutes (1800000 ms).
        OkGo.get(targetUrl).tag(context).cacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .cacheKey(url).cacheTime(1800000L).execute(new EpgCallback());
    }

    @Override
    protected void onShow() {
        super.onShow();
        // Playing the current channel again whenever the fragment is shown restarts the stream
        // that onStop stopped.
        playCurrentChannel();
    }

    public void setMarqueeText(String t) {
        marqueeText.stopScroll();
        if (TextUtils.isEmpty(t)) {
            marqueeText.setText("");
            marqueeText.setVisibility(View.INVISIBLE);
        } else {
            // Text shorter than 40 characters is padded with ideographic spaces (U+3000), 40 minus
            // NetworkSpeedUtil.countWideChars(t) of them, before scrolling with a 15-second
            // duration.
            int padCount = 40 - NetworkSpeedUtil.countWideChars(t);
            if (t.length() < 40) {
                for (int i = 0; i < padCount; i++) {
                    t = t + "　";
                }
            }
            marqueeText.setText(t);
            marqueeText.setVisibility(View.VISIBLE);
            marqueeText.setScrollMode(100);
            marqueeText.setRndDuration(15000);
            marqueeText.setScrollFirstDelay(0);
            marqueeText.startScroll();
        }
    }

    /**
     * Keeps todayStr, which loadEpgForPosition compares against, in step with the guide request.
     * It ends any previous-day lookup, so today's guide goes to programInfoList.
     */
    public void refreshEpgDate() {
        epgRequestFlag = false;
        todayStr = new SimpleDateFormat("yyyyMMdd").format(new Date());
        loadEpg(todayStr);
    }

    /**
     * The order matters: the worker thread and handlers must exist before loadChannelData posts
     * START_CODE, and the saved decoder choice must be loaded before updatePlayerView picks which
     * video view to show.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The thread and handler built here are used by every ForceTV, buffer and replay message.
        super.onCreate(savedInstanceState);
        context = getContext();
        mForceTV = new ForceTV();
        mTvCore = MyApplication.getInstance().getTVCore();
        mThread = new HandlerThread("ForceTV_Handler");
        mThread.start();
        // PlaybackHandler runs on the "ForceTV_Handler" thread, off the main thread.
        mActionHandler = new PlaybackHandler(mThread.getLooper());
        delayHandler = new Handler();
        // Posted by startPlayback on delayHandler and removed when a frame is rendered.
        showErrorRunnable = new Runnable() {
            @Override
            public void run() {
                errorLayout.setVisibility(View.VISIBLE);
            }
        };
        // Background music is paused before the player starts.
        pauseMusicService();
        rootView = LayoutInflater.from(context).inflate(2131427439, null);
        // The screen stays on while this activity's window shows the player.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        loadSharedData();
        initViews();
        updatePlayerView();
        createHandlers();
        showLoadingProgress("initing....", 0);
        // Posts START_CODE 300 ms later, and that message builds the lists and starts playback.
        loadChannelData();
        startTimer();
        registerReceiver();
        // SpeedMonitor is handed mHandler, whose MSG_NET_SPEED case restarts slow playback.
        new SpeedMonitor(context, mHandler).start();
        // Registers the subscribers below; onDestroy unregisters them.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Set first, so that messages still queued are dropped during teardown.
        destroyed = true;
        EventBus.getDefault().unregister(this);
        // Pairs with registerReceiver in onCreateView.
        context.unregisterReceiver(updateInfo);
        releasePlayers();
        super.onDestroy();
    }

    /**
     * TVCore events arrive on the main thread. onPrepared starts playback when it carried a URL,
     * onInfo also checks for stalls, and the other listed events only update the status text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        if (destroyed) {
            return;
        }
        switch (event.event) {
            case "onPrepared":
                if (parseCallbackInfo(event.event, event.result)) {
                    startPlayback();
                }
                return;
            case "onInfo":
                parseCallbackInfo(event.event, event.result);
                checkPlayback(event.result);
                return;
            case "onInited":
            case "onStart":
            case "onStop":
            case "onQuit":
                parseCallbackInfo(event.event, event.result);
                break;
            default:
                break;
        }
    }

    /**
     * Each feedback event carries an error id that becomes a report for the current channel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo info) {
        reportError(info.getId());
    }

    /**
     * A guide-list event only closes the popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<EpgItem> list) {
        new ArrayList<>().addAll(list);
        if (pop.isShowing()) {
            pop.dismiss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        destroyed = false;
        // Back from the date settings, the panel closes and the guide bar is redrawn against the
        // possibly changed clock.
        if (timeSettingOpened) {
            setInfoPanelVisible(false);
            updateEpgDisplay();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug("onStop..onStop");
        setInfoPanelVisible(false);
        // Makes the handlers drop queued messages (but the ForceTV stop) once the fragment stops.
        // onResume clears the flag, but only onShow starts playback again.
        destroyed = true;
        // TVCore is stopped before onStopCleanup saves the position and stops the view and
        // ForceTV.
        mTvCore.stop();
        onStopCleanup();
        if (loadingProgress != null) {
            loadingProgress.stop();
        }
    }

    /**
     * Handles ForceTV, playback and marquee work on the ForceTV_Handler thread. Messages other
     * than the ForceTV stop are dropped once destroyed is set.
     */
    class PlaybackHandler extends Handler {

        public PlaybackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The ForceTV stop still runs after destroyed, so stopping always ends the ForceTV
            // session.
            if (destroyed && msg.what != MSG_STOP_FORCETV) {
                return;
            }
            switch (msg.what) {
                case MSG_PLAY_BACK://播放回放
                    sendPlayback(msg.arg1, (String) msg.obj);
                    break;
                case MSG_CLEAR_MARQUEE://广告
                    HttpUtils.runOnUiThread(() -> setMarqueeText(""));
                    break;
                case MSG_START_FORCETV:
                    startForceTv();
                    break;
                case MSG_STOP_FORCETV://停止
                    // Pending buffer polls are removed first, so none runs after the stop.
                    mActionHandler.removeMessages(MSG_CHECK_BUFFER);
                    ForceTV.c();
                    break;
                case MSG_CHECK_BUFFER:
                    // While the buffering layout is visible, the poll reports ForceTV info to
                    // mHandler and reschedules itself every 1.5 seconds; removing pending polls
                    // first keeps at most one queued.
                    if (bufferLayout.getVisibility() == View.VISIBLE) {
                        mActionHandler.removeMessages(MSG_CHECK_BUFFER);
                        sendForceTvInfo();
                        mActionHandler.sendEmptyMessageDelayed(MSG_CHECK_BUFFER, 1500L);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends guide replies to the right place: with epgRequestFlag set they are the previous-day
     * lookup for the now-playing bar, and otherwise they fill the program list.
     */
    private class EpgCallback extends JsonCallback<EpgResponse> {
        @Override
        public void onError(Response<EpgResponse> httpResp) {
            // Errors during the previous-day lookup are ignored; otherwise the guide is cleared
            // and the empty tip shows if the date list has focus.
            if (!epgRequestFlag) {
                programInfoList.clear();
                programAdapter.notifyDataSetChanged();
                if (infoPanel.getVisibility() == View.VISIBLE && dateListView.isFocused()) {
                    uiHandler.sendEmptyMessage(MSG_CODE_SHOW_EMPTY_TIP);
                }
                updateEpgDisplay();
            }
        }

        @Override
        public void onStart(Request<EpgResponse, ? extends Request> request) {
            // The loading tip appears only for a list request while the panel and date list are
            // visible, and focus moves to the date list.
            if (!epgRequestFlag && infoPanel.getVisibility() == View.VISIBLE
                    && dateListView.getVisibility() == View.VISIBLE) {
                dateListView.requestFocus();
                uiHandler.sendEmptyMessage(MSG_CODE_HIDE_EMPTY_TIP);
            }
            super.onStart(request);
        }

        @Override
        public void onSuccess(Response<EpgResponse> httpResp) {
            EpgResponse epgResp = httpResp.body();
            if (epgResp != null && epgResp.getList() != null) {
                // Both paths store a filtered copy, and updateEpgDisplay then runs in every case.
                if (epgRequestFlag) {
                    currentChannelEpg = filterEpg(epgResp.getList());
                    uiHandler.sendEmptyMessage(MSG_CODE_UPDATE_PROGRESS);
                } else {
                    programInfoList = filterEpg(epgResp.getList());
                    if (infoPanel.getVisibility() == View.VISIBLE && dateListView.isFocused()) {
                        uiHandler.sendEmptyMessage(MSG_CODE_SHOW_PROGRAM_INFO);
                    }
                }
            } else {
                programInfoList.clear();
                programAdapter.notifyDataSetChanged();
            }
            updateEpgDisplay();
        }

        @Override
        public void onCacheSuccess(Response<EpgResponse> httpResp) {
            EpgResponse epgResp = httpResp.body();
            if (epgResp != null && epgResp.getList() != null) {
                // Cached data goes first to a focused date list, then to a previous-day lookup
                // made with the panel closed, and otherwise is stored quietly before the bar is
                // redrawn.
                if (infoPanel.getVisibility() == View.VISIBLE && dateListView.isFocused()) {
                    programInfoList = filterEpg(epgResp.getList());
                    uiHandler.sendEmptyMessage(MSG_CODE_SHOW_PROGRAM_INFO);
                    return;
                }
                if (epgRequestFlag && infoPanel.getVisibility() == View.GONE && !dateListView.isFocused()) {
                    currentChannelEpg = filterEpg(epgResp.getList());
                    uiHandler.sendEmptyMessage(MSG_CODE_UPDATE_PROGRESS);
                    return;
                }
                programInfoList = filterEpg(epgResp.getList());
            } else {
                programInfoList.clear();
                programAdapter.notifyDataSetChanged();
            }
            updateEpgDisplay();
        }
    }

    /**
     * Posts MSG_AUTO_NEXT and cancels its timer. reconnectTimer stays non-null, so
     * scheduleReconnect arms nothing more until cancelReconnect clears it.
     */
    class ReconnectTask extends TimerTask {
        @Override
        public void run() {
            if (stallHandler != null) {
                stallHandler.sendEmptyMessage(MSG_AUTO_NEXT);
            }
            if (reconnectTimer != null) {
                reconnectTimer.cancel();
            }
        }
    }

    /**
     * 对话框关闭后的监听
     */
    private class DialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // Every dialog passed here is a BaseRequestDialog, and its request id picks the case.
            // Cases that break replay the channel at urlIndex; cases that return stop there.
            if (dialog == null) {
                return;
            }
            BaseRequestDialog requestDialog = (BaseRequestDialog) dialog;
            logger.debug("getRequestId" + requestDialog.getRequestId());
            switch (requestDialog.getRequestId()) {
                case URL_SELECT_DIALOG: {
                    UrlSelectDialog urlSelectDialog = (UrlSelectDialog) dialog;
                    // Only a changed URL is applied, and picking one turns automatic advance off.
                    if (urlIndex != urlSelectDialog.getSelectedIndex()) {
                        autoNextUrl = false;
                        urlIndex = urlSelectDialog.getSelectedIndex();
                        break;
                    }
                    return;
                }
                case CHANNEL_SELECT_DIALOG: {
                    ChannelSelectDialog selectDialog = (ChannelSelectDialog) dialog;
                    if (selectDialog.getSelectedChannel() != null) {
                        currentChannel = selectDialog.getSelectedChannel();
                        // The category is the first whose cateid equals the channel's classify id,
                        // and playback starts from URL 0.
                        currentChannelPos = currentChannel.getIndex();
                        for (int i = 0; i < categoryInfoList.size(); i++) {
                            if (currentChannel.getClassifyId() == categoryInfoList.get(i).getCateid()) {
                                currentClassifyPos = i;
                                break;
                            }
                        }
                        urlIndex = 0;
                        break;
                    }
                    return;
                }
                case VIP_DIALOG:
                    // A passed VIP check unlocks the category for this fragment and shows its
                    // channels and dates.
                    if (((VipDialog) dialog).isPassed()) {
                        vipFlag = true;
                        selectCategory(currentClassifyPos);
                        initEpgDateAdapter();
                    }
                    return;
                case DECODE_DIALOG: {
                    DecodeDialog decodeDialog = (DecodeDialog) dialog;
                    // A real, changed decoder choice stops the old view, saves the choice and
                    // restarts on the other view.
                    if (decodeDialog.getSelectedDecode() != -1 && iDecodePos != decodeDialog.getSelectedDecode()) {
                        stopPlayback();
                        iDecodePos = decodeDialog.getSelectedDecode();
                        new SharedPrefs(context).put(DECODE_POS_KEY, "" + iDecodePos);
                        resetPlayer();
                    }
                    return;
                }
                default:
                    return;
            }
            // Replays the current channel at the URL index set above.
            String path = currentChannel.getUrl().get(urlIndex).getPath();
            playUrl(path);
        }
    }

    /**
     * Receives the reply to the error report post; neither callback acts on it.
     */
    class AdCallback implements HttpClient.ResultCallback {
        @Override
        public void onSuccess(String result) {
        }

        @Override
        public void onFailure(String error, int statusCode) {
        }
    }
}
