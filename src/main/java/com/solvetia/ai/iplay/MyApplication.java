/*
 * Process-wide Android application object that holds state shared by the app's screens and starts
 * its networking and streaming engines. onCreate only records the singleton, the context and the
 * app label, and sets up logging. The heavy work waits for startTv, which runs initData to build
 * the video client, engine singletons, managers, image loader, OkGo and a version check. startTv
 * then configures the TV and VS engines with one shared listener that reposts every callback on
 * EventBus, and starts their services. prepareHome depends on the client from initData and fills
 * the static live category and channel maps, while integer-keyed VOD caches are emptied by
 * clearData.
 */
package com.solvetia.ai.iplay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.lanvelor.jni.VideoApi;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.lanvelor.model.VodCateInfo;
import com.lanvelor.model.VodFilterDataResp;
import com.lanvelor.model.VodHpRecmdResp;
import com.lanvelor.model.VodRecmdDataResp;
import com.solvetia.ai.iplay.util.AppUtils;
import com.solvetia.ai.iplay.util.ConfigHolder;
import com.solvetia.ai.iplay.util.CredentialStore;
import com.solvetia.ai.iplay.util.DataManager;
import com.solvetia.ai.iplay.util.InstallUtils;
import com.solvetia.ai.iplay.util.LogManager;
import com.solvetia.ai.iplay.util.LoginManager;
import com.solvetia.ai.iplay.util.AppSettings;
import com.solvetia.ai.iplay.util.FavoriteManager;
import com.solvetia.ai.iplay.util.UpdateManager;
import com.solvetia.ai.iplay.model.AppInfo;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.model.PPVEpgInfo;
import com.solvetia.ai.iplay.model.PlayOrgInfo;
import com.solvetia.ai.iplay.model.StateEvent;
import com.solvetia.ai.iplay.model.TVBusEvent;
import com.solvetia.ai.iplay.model.VodTotalBean;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;
import com.tvbus.engine.VSCore;
import com.tvbus.engine.VSService;

import ev.player.model.LatestVersionEvent;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

/**
 * 应用程序入口
 */
@SuppressLint("UseSparseArrays")
public class MyApplication extends MultiDexApplication {

    /**
     * Set in onCreate, so getInstance returns null before the framework creates the application.
     */
    private static MyApplication instance;
    public static PlayOrgInfo playOrgInfo = new PlayOrgInfo();
    public static VodTotalBean vodTotal = null;
    /**
     * Filled by prepareHome: key 0 holds all channels, FavoriteManager.FAVORITE_CATE the rebuilt
     * favourites, and every other key one category.
     */
    public static Map<Integer, List<LiveChannelInfo>> liveChannelsByCate = new HashMap<Integer, List<LiveChannelInfo>>();
    /**
     * Channel seq to display name, rebuilt by prepareHome from every category's channels; a seq
     * listed in several categories keeps the name put last.
     */
    public static Map<String, String> liveMap = new HashMap<String, String>();
    public static List<LiveCateInfo> liveCates = new ArrayList<>();
    public static LiveCateInfo selectedLiveCate = null;
    public static boolean appReady = false;
    private Context context;
    private List<VodCateInfo> vodCates;
    public int currentIndex = 0;
    private int playType = 0;
    public List<PPVEpgInfo.PpvBean> ppvList = new ArrayList<>();
    public List<String> keywords = new ArrayList<>();
    /**
     * Guard for startTv, so the client, engines and services are set up once per process.
     */
    public boolean inited = false;
    public boolean updating = false;
    public String appName = "";
    private boolean updateEnabled = true;
    private boolean serviceReady = false;
    /**
     * Starts true and is set false by the shared listener's onInited, which either engine can
     * trigger.
     */
    public boolean tvInited = true;
    public int pageIndex = 1;
    public String brand = Build.BRAND;
    public int pongState = 0;
    public List<String> ppvChannelNames = new ArrayList<>();
    /** The VIP category, whose password the VIP dialog asks for. */
    public static LiveCateInfo vipInfo = null;
    /** Channels by seq that the player does not remember as the last one watched. */
    public static Map<String, LiveChannelInfo> seqChannelMap = new HashMap<>();
    private UrlCodec urlCodec = new UrlCodec();
    private UrlCache urlCache = new UrlCache();
    private TextView tipView;
    private WindowManager windowManager;

    private List<LiveCateInfo> liveCateCache = new ArrayList<>();
    /**
     * Normalised VOD category name to id; getCateIdMap adds to it on each call and clearData
     * empties it.
     */
    private Map<String, Integer> cateIdMap = new HashMap<>();

    private Set<String> pkgNameSet = new HashSet<>();

    private VideoApi videoApi;
    /**
     * Passed by reference to every HTTP data source factory, so entries present at playback time
     * go out as request headers.
     */
    private Map<String, String> httpHeaders = new HashMap<>();
    private Map<Integer, List<VodCateInfo>> vodCateMap = new HashMap<>();
    private Map<Integer, List<DramaInfo>> dramaMap = new HashMap<>();
    private Map<Integer, Integer> cateCountMap = new HashMap<>();
    private Map<Integer, VodFilterDataResp> filterDataMap = new HashMap<>();

    private TVCore tvCore;

    /**
     * Set on both the TV and the VS engine; each callback becomes a TVBusEvent named after the
     * callback, so subscribers cannot tell which engine sent it.
     */
    private TVListener tvListener = new TVListener() {
        @Override
        public void onInfo(String result) {
            // onInfo is the only callback that is reposted without being logged.
            EventBus.getDefault().post(new TVBusEvent("onInfo", result));
        }

        @Override
        public void onInited(String result) {
            logger.log("Application TVCore onInited... " + result);
            // Reached through the singleton, which is this same object once onCreate has run.
            MyApplication.getInstance().tvInited = false;
            EventBus.getDefault().post(new TVBusEvent("onInited", result));
        }

        @Override
        public void onPrepared(String result) {
            logger.log("Application TVCore onPrepared... " + result);
            EventBus.getDefault().post(new TVBusEvent("onPrepared", result));
        }

        @Override
        public void onQuit(String result) {
            logger.log("Application TVCore onQuit... " + result);
            EventBus.getDefault().post(new TVBusEvent("onQuit", result));
        }

        @Override
        public void onStart(String result) {
            logger.log("Application TVCore onStart... " + result);
            EventBus.getDefault().post(new TVBusEvent("onStart", result));
        }

        @Override
        public void onStop(String result) {
            logger.log("Application TVCore onStop... " + result);
            EventBus.getDefault().post(new TVBusEvent("onStop", result));
        }
    };

    private VSCore vsCore;

    private VodRecmdDataResp vodRecmdData;
    private VodHpRecmdResp vodHpRecmd;
    private UserInfo userInfo;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * 1000 × 60 × 60 = 3,600,000 ms, one hour, used as both the first delay and the period of the
     * state check.
     */
    private long checkIntervalMs = 1000 * 60 * 60;
    /**
     * Consecutive failed state checks; the check posts a StateEvent when this equals 2.
     */
    private int stateErrorCount = 0;

    /**
     * True until the primary update URL fails once; after that the fallback URL is kept for every
     * later request.
     */
    private boolean fallbackPending = true;
    private String appUrl = "";
    private AppSettings logger = AppSettings.getInstance();
    /**
     * Return codes the state timer treats as fatal at once; the boxed result is unboxed where it
     * is tested.
     */
    private Boolean isErrorState(int state) {
        return state == 201 || state == 202 || state == 203 ||
                state == 204 || state == 205 || state == 206 ||
                state == 212 || state == 216;
    }

    /**
     * Compares the installed version with the server's. Installed 12 against server 12 counts as
     * current: any downloaded APK for that package is deleted, and LatestVersionEvent is posted
     * only for type 1. Against server 13, a toast is shown and the download starts.
     */
    private void checkAppVersion(AppInfo appInfo, int apkType) {
        // parseInt throws NumberFormatException if the version code string is not a plain integer.
        int versionCode = Integer.parseInt(AppUtils.getVersionCode());
        // 当前版本已是最新
        if (versionCode >= appInfo.getVersioncode()) {
            if (apkType == 1) {
                EventBus.getDefault().post(new LatestVersionEvent());
            }

            InstallUtils.deleteFile(UpdateManager.getInstance().getApkPath(appInfo.getPkgname()));
        } else {
            Toast.makeText(context, appName + " " + context.getResources().getString(R.string.update_apk), Toast.LENGTH_LONG).show();
            UpdateManager.getInstance().downloadUpdate(appInfo);

        }

    }

    public static void initImageLoader(Context context) {
        // Disk cache names files by MD5 and holds 50 × 1024 × 1024 = 52,428,800 bytes; memory
        // keeps one size per image, and LIFO runs the newest queued load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024).tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Reflection into framework internals; each block catches its own exceptions, so a failure in
     * the first does not skip the second.
     */
    private void disableHiddenApiWarning() {
        try {
            Class clz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> constructor = clz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            // Setting this ActivityThread field to true makes the platform treat the hidden-API
            // warning as already shown.
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Only reads the field; instance is written once, in onCreate.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }



    /**
     * Global OkGo setup, run from initData. Every request carries the User-Agent header, uses 60 s
     * timeouts, keeps cookies only in memory so they are lost on restart, and is never retried. A
     * cache time of -1 is OkGo's never-expire value.
     */
    private void initOkGo(){
        //------------------------------------------网络配置-------------------------------------------
        HttpHeaders headers = new HttpHeaders();
        headers.put("User-Agent", AppUtils.getUserAgent());
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //log打印级别，决定了log显示的详细程度
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
        // BODY logs full request and response bodies under the OkGo tag.
        loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
        loggingInterceptor.setColorLevel(Level.INFO);
        //全局的读取超时时间
        builder.readTimeout(60000, TimeUnit.MILLISECONDS);
        //全局的写入超时时间
        builder.writeTimeout(60000, TimeUnit.MILLISECONDS);
        //全局的连接超时时间
        builder.connectTimeout(60000, TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        //构建OkGo
        OkGo.getInstance().init(this)//必须调用初始化
                .setOkHttpClient(builder.build())//必须设置OkHttpClient
                .setCacheMode(CacheMode.IF_NONE_CACHE_REQUEST)
                .setCacheTime(-1L)
                .setRetryCount(0)
                .addCommonHeaders(headers);

    }


    @Override
    public void onCreate() {
        super.onCreate();
        logger.log("onCreate...");
        // Assigned before the rest of onCreate so code reached from here can already use
        // getInstance.
        instance = this;
        context = this;
        serviceReady = false;
        disableHiddenApiWarning();
        // Feeds the update URL and the update toast text.
        appName = getAppLabel(context);
        LogManager.getInstance().init(getApplicationContext());
    }

    /**
     * Returns null for a null context or if the label lookup throws anything.
     */
    public String getAppLabel(Context context) {
        if (context == null) {
            return null;
        } else {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo = context.getApplicationInfo();
                return String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            } catch (Throwable ignored) {
                return null;
            }
        }
    }

    /**
     * Downloads a JSON list of AppInfo over FinalHttp, with a 30 s timeout and no retries. Only
     * the first entry whose package name matches the one checked below is handed to
     * checkAppVersion. When updateEnabled is false, nothing is requested.
     */
    public void requestAppVersion(int type) {
        if (!updateEnabled) {
            return;
        }

        // 备用地址已启用时不再覆盖
        if (fallbackPending) {
            // The path is appName with every "+" removed, so "My+TV" becomes "MyTV".
            appUrl = "http://www.updates.example/" + appName.replace("+", "") + "/apk.json";
        }
        logger.log(" getAppVersion--->url=" + appUrl);
        FinalHttp http = new FinalHttp();
        http.configTimeout(30000);
        http.configRequestExecutionRetryCount(0);
        http.get(appUrl, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                logger.log(" respone:" + result);
                pkgNameSet.clear();
                Gson gson = new Gson();
                // Gson yields null for an empty body, which the size check below handles; a
                // malformed body throws from inside the callback.
                List<AppInfo> appInfos = gson.fromJson(result, new TypeToken<List<AppInfo>>() {
                }.getType());
                if (appInfos != null && appInfos.size() > 0) {
                    for (AppInfo appInfo : appInfos) {
                        // Only the first matching entry is checked.
                        if (appInfo.getPkgname().equals("com.livtv.livetv")) {
                            checkAppVersion(appInfo, type);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                logger.log(" jdoe, strMsg=" + strMsg);

                if (fallbackPending) {
                    // The host comes from the iplay.ip system property, or the built-in default
                    // when it is unset.
                    appUrl = "http://" + System.getProperty("iplay.ip", "203.0.113.10") + "/" + appName.replace("+", "") + "/apk.json";
                    // Cleared before the retry, so a second failure stops here and the recursion
                    // runs at most once.
                    fallbackPending = false;
                    requestAppVersion(type);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }
        });
    }

    /**
     * Null until initData has run.
     */
    public synchronized VideoApi getVideoApi() {

        return videoApi;
    }

    public void setFilterData(int cateId, VodFilterDataResp data) {
        filterDataMap.put(cateId, data);
    }


    public void setCateCount(int cateId, Integer count) {
        cateCountMap.put(cateId, count);
    }


    /**
     * The first list for a key is stored as given, so later pages are appended into the caller's
     * own list object.
     */
    public void addVodCates(int key, List<VodCateInfo> cates) {
        if (vodCateMap.get(key) == null) {
            vodCateMap.put(key, cates);
        } else {
            vodCateMap.get(key).addAll(cates);
        }
    }

    /**
     * Adds a text overlay to the application's WindowManager only once, placed from the first
     * activity's display width. With a width of 1920 px and player_buff of 200 px, x is 1720.
     * Later calls only replace the text and never move the window. clearTip blanks the text but
     * leaves the view attached.
     */
    public void showTip(final Activity activity, final String tip) {
        if (tipView == null) {
            tipView = new TextView(this);
            tipView.setTextColor(getResources().getColor(R.color.text));
            tipView.setTextSize(30);
            tipView.setText("");
        }

        if (windowManager == null) {
            Point size = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(size);

            windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            // TYPE_TOAST on API 23 and above, TYPE_SYSTEM_ALERT below.
            layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? WindowManager.LayoutParams.TYPE_TOAST : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            layoutParams.format = PixelFormat.RGBA_8888;
            // Not focusable and not touch-modal, so keys and touches reach the activity beneath
            // the tip.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            layoutParams.x = size.x - (int) activity.getResources().getDimension(R.dimen.player_buff);
            layoutParams.y = (int) activity.getResources().getDimension(R.dimen.player_info_y);

            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            windowManager.addView(tipView, layoutParams);
        }

        if (tipView != null) {
            tipView.setText(tip);
        }
    }

    public void clearTip() {
        if (tipView != null) {
            tipView.setText("");
        }
    }

    public void setServiceReady(boolean ready) {
        serviceReady = ready;
    }

    public void setUserInfo(UserInfo info) {
        userInfo = info;
    }

    public void setVodRecmdData(VodRecmdDataResp data) {
        vodRecmdData = data;
    }

    public void setVodHpRecmd(VodHpRecmdResp data) {
        vodHpRecmd = data;
    }

    /**
     * Kept only for app types 1 and 5, the same types getCateIdMap serves.
     */
    public void setVodCates(List<VodCateInfo> cates) {
        if (AppUtils.appType == 1 || AppUtils.appType == 5) {
            vodCates = cates;
        }
    }

    /**
     * Each call builds new factories; every factory shares the same httpHeaders map.
     */
    public DataSource.Factory createDataSourceFactory() {
        return new DefaultDataSourceFactory(this, createHttpDataSourceFactory());
    }


    public HttpDataSource.Factory createHttpDataSourceFactory() {
        return new DefaultHttpDataSourceFactory(httpHeaders);
    }

    /**
     * Returns the cached list itself, so callers that modify it change the cache. A missing key
     * gets a fresh empty list that is not stored.
     */
    public List<VodCateInfo> getVodCates(int key) {
        if (vodCateMap.get(key) == null) {
            return new ArrayList<VodCateInfo>();
        }
        return vodCateMap.get(key);
    }


    public void addDramas(int key, List<DramaInfo> dramas) {
        if (dramaMap.get(key) == null) {
            dramaMap.put(key, dramas);
        } else {
            dramaMap.get(key).addAll(dramas);
        }
    }

    public void setPpvList(List<PPVEpgInfo.PpvBean> ppv) {
        ppvList = ppv;
    }

    public List<DramaInfo> getDramas(int key) {
        if (dramaMap.get(key) == null) {
            return new ArrayList<DramaInfo>();
        }
        return dramaMap.get(key);
    }

    /**
     * Needs initData first, because the task calls the video client. The Timer is reused but each
     * call schedules a new task, so two calls run two checks per hour that share stateErrorCount.
     */
    public void startStateTimer() {

        if (timer == null) {
            timer = new Timer();
            logger.log("new Timer()......");
        }
        logger.log("new TimerTask()......");
        timerTask = new TimerTask() {

            @Override
            public void run() {
                logger.log("TimerTask run......");
                // Blocking client call on the Timer's background thread.
                UserResp getRespData = MyApplication.this.getVideoApi().a();
                if (getRespData.getRet_code() == 0) {
                    stateErrorCount = 0;
                } else {
                    // Nonzero codes below 201 count up, so two in a row reach 2, and a success
                    // resets the count. Fatal codes jump straight to 2, and other codes leave the
                    // count unchanged. With an exact test, a third soft failure (count 3) posts
                    // nothing.
                    if (getRespData.getRet_code() < 201) {
                        stateErrorCount++;
                    } else if (isErrorState(getRespData.getRet_code())) {
                        stateErrorCount = 2;
                    }
                    logger.log("TimerTask stateErrorCount......" + stateErrorCount);
                    if (stateErrorCount == 2) {
                        EventBus.getDefault().post(new StateEvent(-1, getRespData.getRet_code()));
                    }
                }
            }
        };
        timer.schedule(timerTask, checkIntervalMs, checkIntervalMs);
    }

    /**
     * Returns null for an unknown id, unlike getCateCount.
     */
    public VodFilterDataResp getFilterData(int cateId) {
        return filterDataMap.get(cateId);
    }


    /**
     * 0 for an id never set.
     */
    public Integer getCateCount(int cateId) {
        if (cateCountMap.get(cateId) == null) {
            return 0;
        } else {
            return cateCountMap.get(cateId);
        }
    }

    /**
     * Names have "_", "UHD" and "FHD" removed, then are trimmed and lowercased, so "Movies_FHD"
     * becomes "movies". Entries accumulate across calls, and names that normalise alike keep the
     * later id. Returns null for app types other than 1 and 5.
     */
    public Map<String, Integer> getCateIdMap() {
        if (AppUtils.appType == 1 || AppUtils.appType == 5) {
            if (vodCates != null) {
                for (VodCateInfo vodCate : vodCates) {
                    int cateid = vodCate.getCateid();
                    String catename = vodCate.getCatename().replaceAll("_", "").replaceAll("UHD", "").replaceAll("FHD", "").trim().toLowerCase();
                    cateIdMap.put(catename, cateid);
                }
            }
            return cateIdMap;
        }
        return null;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public Context getContext() {
        return context;
    }

    public List<PPVEpgInfo.PpvBean> getPpvList() {
        return ppvList;
    }


    /**
     * Engine singleton fetched lazily and then kept.
     */
    public TVCore getTVCore() {
        if (tvCore == null) {
            tvCore = TVCore.getInstance();
        }
        return tvCore;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public int getPlayType() {
        return playType;
    }

    public VodHpRecmdResp getVodHpRecmd() {
        return vodHpRecmd;
    }

    public VodRecmdDataResp getVodRecmdData() {
        return vodRecmdData;
    }


    public VSCore getVSCore() {
        if (vsCore == null) {
            vsCore = VSCore.getInstance();
        }
        return vsCore;
    }

    /**
     * Run once through startTv. It builds the client and engine references that initTvCore,
     * initVsBus, prepareHome and the state timer rely on. It ends with a type-0 version check,
     * which posts no LatestVersionEvent.
     */
    public void initData() {
        logger.log("initData...");
        videoApi = new VideoApi();
        tvCore = MyApplication.getInstance().getTVCore();
        vsCore = MyApplication.getInstance().getVSCore();
        ConfigHolder.getInstance().init(context);
        LoginManager.getInstance().init(context);
        UpdateManager.getInstance().init(context);
        MyApplication.initImageLoader(context);
        initOkGo();
        logger.log("TVCore.getInstance...");
        AppUtils.init(context);
        DataManager.init();
        requestAppVersion(0);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * tvCore must already be set by initData; the listener is attached before the service starts
     * so early callbacks reach EventBus.
     */
    public void initTvCore() {
        logger.log("initTvbus....");
        tvCore.setDomainSuffix(".relay.example");
        tvCore.setAuthUrl("https://tvauth.login.example/v1/auth");
        tvCore.setTVListener(tvListener);
        Intent serviceIntent = new Intent(this, TVService.class);
        startService(serviceIntent);
    }

    /**
     * Drops user and content caches but keeps playOrgInfo, vodTotal, vodHpRecmd, ppvList,
     * selectedLiveCate, vipInfo and seqChannelMap.
     */
    public void clearData() {
        userInfo = null;
        vodRecmdData = null;
        liveChannelsByCate.clear();
        liveMap.clear();
        liveCates.clear();
        vodCates = null;
        cateIdMap.clear();
        pkgNameSet.clear();
        vodCateMap.clear();
        dramaMap.clear();
        cateCountMap.clear();
        filterDataMap.clear();
    }

    /**
     * Uses the same listener as the TV engine, and passes the CredentialStore value as both
     * username and password.
     */
    public void initVsBus() {
        logger.log("initVSBus....");
        vsCore.setDomainSuffix(".media.example");
        vsCore.setAuthUrl("https://sauth.relay.example/v2/auth");
        vsCore.setTVListener(tvListener);
        vsCore.setUsername(CredentialStore.getCredential());
        vsCore.setPassword(CredentialStore.getCredential());
        Intent serviceIntent = new Intent(this, VSService.class);
        // Start a service
        startService(serviceIntent);
    }

    public boolean isServiceReady() {
        return serviceReady;
    }

    /** Creates the client and starts the engines and their services, once per process. */
    public void startTv() {
        if (inited) {
            return;
        }
        inited = true;
        initData();
        initTvCore();
        initVsBus();
    }

    /**
     * Fills the live categories and channels from the client before the home opens: key 0 holds
     * all channels, 1001 (the category at index 1) the favourites, every other key a category.
     */
    public void prepareHome() {
        // Runs fetchData on the calling thread and needs startTv first. The maps are cleared
        // before the null check, so missing or incomplete data leaves them empty.
        LiveData data = new Gson().fromJson(getVideoApi().fetchData(), LiveData.class);
        liveCates.clear();
        liveChannelsByCate.clear();
        liveMap.clear();
        vipInfo = null;
        if (data == null || data.cates == null || data.channels == null) {
            return;
        }
        liveCates.addAll(data.cates);
        liveChannelsByCate.putAll(data.channels);
        for (List<LiveChannelInfo> channels : data.channels.values()) {
            for (LiveChannelInfo channel : channels) {
                liveMap.put(channel.getSeq(), channel.getDname());
            }
        }
        List<LiveChannelInfo> favorites = new ArrayList<>();
        List<LiveChannelInfo> all = liveChannelsByCate.get(0);
        // Favourites come from key 0 in its order, matched by display name. When key 0 is absent,
        // the loop walks the still-empty favourites list, so no favourites result.
        for (LiveChannelInfo channel : all != null ? all : favorites) {
            if (FavoriteManager.favoriteNames.contains(channel.getDname())) {
                favorites.add(channel);
            }
        }
        // Replaces any favourites list the client sent under that key.
        liveChannelsByCate.put(FavoriteManager.FAVORITE_CATE, favorites);
        for (LiveCateInfo cate : liveCates) {
            if (cate.getCateid() == FavoriteManager.FAVORITE_CATE) {
                // Keeps the favourites count in step with the rebuilt list; if several categories
                // are VIP, the last one wins.
                cate.setNum(favorites.size());
            } else if ("VIP".equals(cate.getClassify())) {
                vipInfo = cate;
            }
        }
    }

    /** The client's live data: the categories, and the channels by category id. */
    static class LiveData {
        /**
         * Gson fills both fields by name from the client's JSON.
         */
        List<LiveCateInfo> cates;
        Map<Integer, List<LiveChannelInfo>> channels;
    }

    public UrlCodec getUrlCodec() {
        return urlCodec;
    }

    public UrlCache getUrlCache() {
        return urlCache;
    }

    /** Channel URLs come plain here (AppConfig.config.decodeKey is empty), so none is decoded. */
    public static class UrlCodec {
        public String decode(String url, String key) {
            return url;
        }
    }

    /** Bus URLs resolved by AppConfig.Api.resolveServer (off while it is empty), kept per URL. */
    public static class UrlCache {
        private final Map<String, String> resolved = new HashMap<>();

        /**
         * Synchronized, so lookups run one at a time, and each miss makes a blocking GET with a
         * new OkHttpClient. The request URL is server and url concatenated with no separator
         * added. The trimmed body of a successful reply is cached for good. A failed status or any
         * exception returns an empty string that is not stored, so the next call tries again.
         */
        public synchronized String resolve(String url, String server) {
            String result = resolved.get(url);
            if (result == null) {
                try (okhttp3.Response response = new OkHttpClient().newCall(
                        new okhttp3.Request.Builder().url(server + url).build()).execute()) {
                    result = response.isSuccessful() ? response.body().string().trim() : "";
                } catch (Exception e) {
                    result = "";
                }
                if (!result.isEmpty()) {
                    resolved.put(url, result);
                }
            }
            return result;
        }
    }
}
