/*
 * Runs the app's startup screen: it shows the device ID and MAC, checks connectivity and
 * permissions, picks a server host, initialises the video client, logs in and then opens
 * HomeActivity. Control runs from onStart through requestStorageAndStart or
 * onRequestPermissionsResult to startPlayback, then tryNextHost, which sets the static
 * ErrorMessages.currentHost and sends message 0 to VideoHandler. VideoHandler makes blocking
 * client calls and reports each outcome to uiHandler as a message code; a code of msgNoServer
 * sends control back to tryNextHost for the next host. The used and spare host sets, the flags and
 * the three handlers are shared across these threads. videoHandler must exist before tryNextHost
 * runs.
 */
package com.solvetia.ai.iplay.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.UserInfo;
import com.lanvelor.model.UserResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.dialog.LoginDialog;
import com.solvetia.ai.iplay.dialog.MessageDialog;
import com.solvetia.ai.iplay.util.AppConfig;
import com.solvetia.ai.iplay.util.DeviceInfo;
import com.solvetia.ai.iplay.util.NetworkUtil;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.NetworkEvent;
import com.solvetia.ai.iplay.model.TVBusEvent;
import com.solvetia.ai.iplay.model.UserEvent;
import com.solvetia.ai.iplay.service.IPlayService;
import com.forcetech.android.ForceTV;

import ev.player.dialog.LoadingDialog;

import java.io.IOException;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that checks the network, fails over across the configured hosts, initialises the
 * TV client, logs in and then opens HomeActivity. It uses three threads: the main thread
 * (uiHandler), the "Video_Handler" thread (videoHandler) for blocking client calls, and the thread
 * behind infoHandler.
 */
@SuppressLint("NewApi")
public class MainActivity extends BaseActivity {
    @ViewInject(id = R.id.status_text)
    private TextView statusText;
    @ViewInject(id = R.id.status_hint)
    private TextView statusHint;
    @ViewInject(id = R.id.content_layout)
    private RelativeLayout contentLayout;
    /**
     * afinal injects these views by id, and the click attribute binds this button to the public
     * checkVersion(View) method by name.
     */
    @ViewInject(click = "checkVersion", id = R.id.check_version)
    private Button checkVersionButton;
    @ViewInject(id = R.id.loading_img)
    private ImageView loadingImage;
    @ViewInject(id = R.id.device_id_txt)
    private TextView deviceIdText;
    @ViewInject(id = R.id.mac_txt)
    private TextView macText;
    @ViewInject(id = R.id.logo_view)
    private ImageView logoImage;
    @ViewInject(id = R.id.status_icon)
    private ImageView netStatusIcon;
    /**
     * Set in onCreate and used as the Context for dialogs, ErrorMessages lookups and the
     * WifiManager.
     */
    private Activity activity;
    /**
     * Written only by checkNetwork; startPlayback reads it straight afterwards to decide whether
     * to start host failover.
     */
    private boolean netConnected = false;
    /**
     * Set after a successful auto or manual login; exitApp calls quit on the video client only
     * when it is true.
     */
    private boolean loggedIn = false;
    /**
     * Read only by the msgLoginDone branch, where it decides whether the application's state timer
     * is started.
     */
    private boolean bootDone = false;
    /**
     * Set by onBackPressed. Both handlers drop every message once it is true, and gotoHome returns
     * without navigating.
     */
    private boolean exiting = false;
    /**
     * Set by openWifi; onStop turns Wi-Fi back off only when this is true.
     */
    private boolean wifiOpenedByApp = false;
    /**
     * Domains from ErrorMessages.hostNames already tried directly in the first failover stage.
     */
    private Set<String> usedDomains = new HashSet<String>();
    /**
     * Domains from the same hostNames array already sent for DNS lookup in the second stage; they
     * are tracked apart from usedDomains.
     */
    private Set<String> usedDomainIps = new HashSet<String>();
    /**
     * Addresses already tried, either returned by a DNS lookup in fetchHostList or taken from the
     * spare list.
     */
    private Set<String> usedIps = new HashSet<String>();
    /**
     * Entries of ErrorMessages.ipAddresses already considered in the third stage, whether or not
     * they were tried.
     */
    private Set<String> spareIps = new HashSet<String>();
    /**
     * -1 until a UserInfo event supplies the account's day count; after that it is only logged.
     */
    private int remainderDays = -1;
    /**
     * Runs on the "MyHandlerThread" looper created in onCreate. Message 0 shows the device info
     * and message 1 starts the state timer.
     */
    private Handler infoHandler;
    private VideoHandler videoHandler;
    private HandlerThread videoThread;
    /**
     * Kept so that the Wi-Fi receiver can repost the last manual login once Wi-Fi comes up.
     */
    private UserEvent lastUserEvent;
    private WifiStateReceiver wifiReceiver;
    /**
     * Registered only for WIFI_STATE_CHANGED_ACTION. It acts only on WIFI_STATE_ENABLED, reposting
     * lastUserEvent so that onEventMainThread(UserEvent) retries the login. This completes the
     * path started when an unrecognized Wi-Fi MAC code makes uiHandler call openWifi.
     */
    class WifiStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra counts as disabled, which does nothing.
                    int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                    logger.debug("onReceive...wifiState=" + state);
                    switch (state) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            if (lastUserEvent != null) {
                                EventBus.getDefault().post(lastUserEvent);
                            }
                            break;
                        case WifiManager.WIFI_STATE_DISABLED:
                            break;
                        case WifiManager.WIFI_STATE_DISABLING:
                            break;
                        case WifiManager.WIFI_STATE_ENABLING:
                            break;
                        default:
                            break;
                    }
                    break;
                case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * uiHandler reads msg.what either as one of these constants or as a raw return code from init
     * or login. A client code equal to one of these values takes that constant's branch, and one
     * equal to msgNoServer starts the next failover step.
     */
    private final int msgNoServer = 101;
    private final int msgPrepareData = 1000;
    private final int msgDataFetched = 1001;
    private final int msgStartPlayer = 1002;
    private final int msgRemainderDays = 1004;
    private final int msgLoading = 1005;
    private final int msgLoginDone = 1006;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.debug("videoResultHandler what=" + msg.what);
            // Drops messages once back was pressed, once onDestroy has cleared videoHandler, or
            // while finishing, so no view work runs after teardown.
            if (exiting || uiHandler == null || videoHandler == null || isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Failure codes: the spinner is hidden and the code's text goes to the status line
                // and to the loading dialog, which is shown if hidden.
                case 10:
                case 50:
                    loadingImage.setVisibility(View.INVISIBLE);
                    loadingDialog.setMessage(ErrorMessages.getErrorMessage(activity, msg.what));
                    statusText.setText(ErrorMessages.getErrorMessage(activity, msg.what));
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(activity, -1);
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                // Sent when init returns this code, meaning the current host could not be used;
                // failover moves to the next candidate.
                case msgNoServer:
                    tryNextHost();
                    break;
                // Turns Wi-Fi on; when the broadcast reports it enabled, WifiStateReceiver reposts
                // the last manual login.
                case ErrorMessages.ErrorCodes.unrecognizedDeviceWifiMac:
                    openWifi();
                    break;
                // Shows the manual update button; the spinner keeps running.
                case ErrorMessages.ErrorCodes.versionLowToUpgrade:
                    checkVersionButton.setVisibility(View.VISIBLE);
                    loadingDialog.setMessage(ErrorMessages.getErrorMessage(activity, msg.what));
                    statusText.setText(ErrorMessages.getErrorMessage(activity, msg.what));
                    break;
                case 231:
                    loadingImage.setVisibility(View.INVISIBLE);
                    loadingDialog.setMessage(ErrorMessages.getErrorMessage(activity, msg.what));
                    statusText.setText(ErrorMessages.getErrorMessage(activity, msg.what));
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(activity, -1);
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;
                // The reply from message 4 arrives in msg.obj and is not read here.
                case msgDataFetched:
                    break;
                // This device has no account: the login dialog asks for one and posts UserEvent.
                case 208:
                    statusText.setText(ErrorMessages.getErrorMessage(activity, msg.what));
                    new LoginDialog(activity).show();
                    break;

                case 105:
                case 106:
                case 202:
                case 203:
                case 204:
                case 205:
                case 206:
                case 207:
                case 209:
                case 211:
                case 212:
                case 213:
                case 215:
                case 216:
                case 217:

                    loadingImage.setVisibility(View.INVISIBLE);
                    loadingDialog.setMessage(ErrorMessages.getErrorMessage(activity, msg.what));
                    statusText.setText(ErrorMessages.getErrorMessage(activity, msg.what));
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(activity, -1);
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    break;

                // The application-wide serviceReady flag makes this body run at most once per
                // process, although both init success and manual login send this message.
                case msgStartPlayer:
                    if (!MyApplication.getInstance().isServiceReady()) {
                        MyApplication.getInstance().setServiceReady(true);
                        new ForceTV().a();
                    }
                    break;
                // Leaves the splash screen; gotoHome also finishes this activity, so the UI guard
                // drops later messages.
                case msgRemainderDays:
                    logger.debug("remainderDays =" + remainderDays);
                    gotoHome();
                    break;
                case msgLoading:
                    loadingDialog.setMessage(getResources().getString(R.string.txt_loading));
                    statusText.setText(getResources().getString(R.string.txt_loading));
                    break;
                case msgLoginDone:
                    // startStateTimer runs on infoHandler's thread, not the UI thread, and only while
                    // bootDone is false.
                    if (!bootDone) {
                        infoHandler.sendEmptyMessage(1);
                    }
                    break;
                // Any other code, msgPrepareData included, only updates the texts and leaves the
                // spinner and dialog as they are.
                default:
                    loadingDialog.setMessage(ErrorMessages.getErrorMessage(activity, msg.what));
                    statusText.setText(ErrorMessages.getErrorMessage(activity, msg.what));
                    break;
            }
        }
    };

    /**
     * Blocks the calling thread (the video looper or an EventBus background thread). It tries each
     * comma-separated entry of brHost in order with GET /ping. The first that answers 2xx with a
     * trimmed body of exactly "pong" becomes AppConfig.settings.brHost. Example: with "a:80,b:80",
     * if a throws IOException and b returns "pong\n", brHost becomes "b:80". If none answer,
     * brHost keeps its old value.
     */
    private void pingHosts(UserResp userResp) {
        if (userResp.getData().getLive_data() == null) {
            return;
        }
        // Each host can hold the thread for up to the 10-second connect timeout plus the 10-second
        // read timeout.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        String[] hostArray = userResp.getData().getLive_data().getBrHost().split(",");
        boolean succeeded = false;
        for (int i = 0; i < hostArray.length && !succeeded; i++) {
            String hostAddress = hostArray[i];
            String targetUrl = "http://" + hostAddress + "/ping";
            Request request = new Request.Builder()
                    .url(targetUrl)
                    .build();
            Response response = null;
            try {
                response = client.newCall(request).execute();
                if (response.body() != null) {
                    // The body is read before the status check; the finally block closes the
                    // response on every path.
                    String result = response.body().string();
                    logger.info("pongTVbus打印response=" + result);
                    if (response.isSuccessful()) {
                        // 判断返回内容是否为 'pong'
                        if ("pong".equals(result.trim())) {
                            AppConfig.settings.brHost = hostAddress;
                            logger.info("pongTVbus Success打印=" + targetUrl + "--" + result);
                            succeeded = true; // 标记为已成功，退出循环
                        }
                    }
                }
            } catch (IOException e) {
                logger.info("pongTVbus请求失败: " + targetUrl);
            } finally {
                if (response != null) {
                    response.close(); // 确保资源被释放
                }
            }
        }
        if (!succeeded) {
            logger.info("pongTVbus所有尝试都失败了");
        }
    }

    /**
     * On Marshmallow and later it asks the Context directly; earlier releases go through the
     * support PermissionChecker. Both compare the result with PERMISSION_GRANTED.
     */
    private boolean hasPermission(Context context, String permission) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                context.checkSelfPermission(permission) ==
                        PackageManager.PERMISSION_GRANTED :
                PermissionChecker.checkSelfPermission(context, permission) ==
                        PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Called only from onStop, and only when openWifi set wifiOpenedByApp.
     */
    private void closeWifi() {
        logger.debug("closeWifi....");
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }


    /**
     * Sets netConnected and toggles the visible text, hint, spinner and Wi-Fi icon. startPlayback
     * reads netConnected right after this call, so this must run first.
     */
    private void checkNetwork() {
        logger.debug("doCheckNet...");
        statusText.setTextColor(getResources().getColor(R.color.colorPrimary));
        deviceIdText.setTextColor(getResources().getColor(R.color.colorPrimary));
        if (NetworkUtil.isConnected(activity)) {
            netConnected = true;
            statusText.setVisibility(View.VISIBLE);
            statusHint.setVisibility(View.INVISIBLE);
            loadingImage.setVisibility(View.VISIBLE);
            netStatusIcon.setBackground(activity.getResources().getDrawable(R.drawable.wifi));

        } else {
            netConnected = false;
            statusText.setVisibility(View.INVISIBLE);
            statusHint.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.INVISIBLE);
            netStatusIcon.setBackground(activity.getResources().getDrawable(R.drawable.wifi_disconnected));
        }
    }

    private void fetchHostList() {
        String url = AppConfig.settings.serverUrl + ErrorMessages.currentHost;
        FinalHttp finalHttp = new FinalHttp();
        // 15-second timeout with two retries, so one lookup can take several timeouts before a
        // callback runs.
        finalHttp.configTimeout(15 * 1000);
        finalHttp.configRequestExecutionRetryCount(2);
        finalHttp.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!TextUtils.isEmpty(t)) {
                    try {
                        JSONObject json = new JSONObject(t);
                        JSONArray answerArray = json.getJSONArray("Answer");
                        JSONObject answer = answerArray.getJSONObject(0);
                        String host = answer.getString("data");
                        ErrorMessages.currentHost = host;
                        usedIps.add(host);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Creates the video worker if it is missing, so the init message always has a
                // handler.
                if (videoHandler == null) {
                    videoThread = new HandlerThread("Video_Handler");    //初始化一个subThread，可以实现异步处理
                    videoThread.start();
                    videoHandler = new VideoHandler(videoThread.getLooper());
                }
                // Removing pending 0 messages first keeps at most one init queued.
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (videoHandler == null) {
                    videoThread = new HandlerThread("Video_Handler");    //初始化一个subThread，可以实现异步处理
                    videoThread.start();
                    videoHandler = new VideoHandler(videoThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Runs on the main thread from onBackPressed. It quits the client session only when a login
     * succeeded, waits 500 ms, posts FinishEvent to other subscribers, then kills the process.
     */
    private void exitApp() {
        if (this.loggedIn) {
            MyApplication.getInstance().getVideoApi().quit();
        }
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new FinishEvent());
        Process.killProcess(Process.myPid());
    }


    /**
     * Sets the application's pongState to 0 when the body contains "pong" and to 1 for any other
     * non-empty body. An empty body or a failure leaves pongState unchanged.
     */
    private void checkServerPong() {
        String url = AppConfig.settings.pingUrl;
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(15 * 1000);
        finalHttp.configRequestExecutionRetryCount(2);
        finalHttp.get(url, new AjaxCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (!TextUtils.isEmpty(t)) {
                    logger.info("pong打印=" + t);

                    if (t.contains("pong")) {
                        MyApplication.getInstance().pongState = 0;
                    } else {
                        MyApplication.getInstance().pongState = 1;
                    }
                }

            }


            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                logger.info("pong打印=" + strMsg);
            }
        });
    }


    /**
     * Does nothing once back was pressed. Otherwise it prepares the home data, starts HomeActivity
     * in a new task and finishes this splash screen.
     */
    private void gotoHome() {
        logger.debug("gotoHome...");
        if (exiting) return;
        MyApplication.getInstance().prepareHome();
        Intent i = new Intent();
        i.setClass(activity, HomeActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    // 依次尝试域名、域名解析出的IP和备用IP，全部失败时提示无可用服务器
    private void tryNextHost() {
        // First stage: a random index is drawn, and a domain already used makes the method call
        // itself until an unused one comes up. Each of these stages, like the spare stage, sends
        // one init (or lookup) and waits for a msgNoServer reply before the next call. Example:
        // with 3 host names and 2 spare addresses, there are at most 3 direct attempts, 3 lookups
        // and 2 spare attempts.
        logger.debug("domainSet.size()=" + usedDomains.size());
        logger.debug("domainIpSet.size()=" + usedDomainIps.size());
        logger.debug("spareDomain.size()=" + spareIps.size());
        if (usedDomains.size() != ErrorMessages.hostNames.length) {
            int index = new Random().nextInt(ErrorMessages.hostNames.length);
            String domain = ErrorMessages.hostNames[index];
            logger.debug("domain=" + domain);
            if (usedDomains.contains(domain)) {
                tryNextHost();
            } else {
                ErrorMessages.currentHost = domain;
                usedDomains.add(domain);
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }
        } else if (usedDomainIps.size() != ErrorMessages.hostNames.length) {
            // Second stage: the same hostNames array is drawn from again, tracked in
            // usedDomainIps, and resolved through fetchHostList rather than used directly.
            int index = new Random().nextInt(ErrorMessages.hostNames.length);
            String domainIp = ErrorMessages.hostNames[index];
            logger.debug("domainIp=" + domainIp);
            if (usedDomainIps.contains(domainIp)) {
                tryNextHost();
            } else {
                ErrorMessages.currentHost = domainIp;
                usedDomainIps.add(domainIp);
                fetchHostList();
            }
        } else {
            // An address goes into spareIps even when usedIps already holds it, so each
            // address is considered once. Those already tried via DNS are skipped.
            if (spareIps.size() != ErrorMessages.ipAddresses.length) {
                for (int i = 0; i < ErrorMessages.ipAddresses.length; i++) {
                    String ip = ErrorMessages.ipAddresses[i];
                    logger.debug("Ip=" + ip);
                    if (!spareIps.contains(ip)) {
                        spareIps.add(ip);
                        if (!usedIps.contains(ip)) {
                            usedIps.add(ip);
                            ErrorMessages.currentHost = ip;
                            videoHandler.sendEmptyMessage(0);
                            return;
                        }
                    }
                }
            }
            // Reached when every stage is used up. Nothing is sent to the worker, so failover
            // stops here; the sets are never cleared, so a later call lands here again.
            statusText.setText(ErrorMessages.getErrorMessage(activity, msgNoServer));
            loadingDialog.setMessage(ErrorMessages.getErrorMessage(activity, msgNoServer));
        }
    }

    /**
     * Runs on the "Video_Handler" thread, so the blocking video client calls stay off the main
     * thread. Every result reaches the UI only through uiHandler messages.
     */
    class VideoHandler extends Handler {

        VideoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.debug("videoHandler what=" + msg.what);
            if (exiting || uiHandler == null || videoHandler == null || isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // init receives the full domain and address lists as
                    // {"s_dm":[...],"s_ip":[...]}, not just currentHost.
                    JSONObject hostJson = new JSONObject();
                    try {
                        JSONArray hostNameArray = new JSONArray();
                        for (String h : ErrorMessages.hostNames) {
                            hostNameArray.put(h);
                        }
                        hostJson.put("s_dm", hostNameArray);

                        JSONArray hostIpArray = new JSONArray();
                        for (String h : ErrorMessages.ipAddresses) {
                            hostIpArray.put(h);
                        }
                        hostJson.put("s_ip", hostIpArray);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    logger.debug("hostJson =" + hostJson.toString());
                    logger.debug("appname =" + MyApplication.getInstance().appName);
                    int initResult = MyApplication.getInstance().getVideoApi().init(hostJson.toString(), "YOUR_APP_ID");
                    logger.debug("initResult=" + initResult);
                    // 0 means success: auto-login is queued on this same thread, and the player is
                    // started on the UI thread. Any other result goes to uiHandler as a message
                    // code.
                    if (initResult == 0) {
                        sendEmptyMessage(1);
                        uiHandler.sendEmptyMessage(msgStartPlayer);
                    } else {
                        uiHandler.sendEmptyMessage(initResult);
                    }
                    break;
                case 1:
                    uiHandler.sendEmptyMessage(msgLoading);
                    // A return code of 0 marks the session as logged in. msgLoginDone is queued
                    // before msgRemainderDays so that the state timer is requested before gotoHome
                    // finishes the activity. pingHosts runs after both are queued, so HomeActivity
                    // may open before brHost is chosen.
                    UserResp result = MyApplication.getInstance().getVideoApi().autoLogin();
                    if (result.getRet_code() == 0) {
                        loggedIn = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                checkVersionButton.setVisibility(View.GONE);
                            }
                        });
                        uiHandler.sendEmptyMessage(msgLoginDone);
                        uiHandler.sendEmptyMessage(msgRemainderDays);
                        pingHosts(result);

                        logger.debug("LoginResult=" + result.getRet_code());
                    } else {
                        uiHandler.sendEmptyMessage(result.getRet_code());
                    }
                    break;
                case 2:

                    break;
                case 3:
                    // Ends the client session; the result is only logged.
                    int quitResult = MyApplication.getInstance().getVideoApi().quit();
                    logger.debug("videoHandler what=" + msg.what + ", quitResult=" + quitResult);
                    break;
                case 4:
                    // uiHandler has no case for msgPrepareData, so it takes the default branch.
                    // The fetched reply then arrives with msgDataFetched.
                    uiHandler.sendEmptyMessage(msgPrepareData);
                    String reply = MyApplication.getInstance().getVideoApi().fetchData();
                    Message subMessage = new Message();
                    subMessage.what = msgDataFetched;
                    subMessage.obj = reply;
                    uiHandler.sendMessage(subMessage);
                    break;
                default:
                    break;

            }
        }
    }

    /** The check-version button: a manual update check. */
    public void checkVersion(View v) {
        MyApplication.getInstance().requestAppVersion(1);
    }

    @Override
    public void onBackPressed() {
        // exiting is set before exitApp so that both handlers and gotoHome ignore anything still
        // queued.
        logger.debug("onBackPressed... ");
        exiting = true;
        exitApp();
    }

    /**
     * 显示Mac地址和设备ID
     */
    private void showDeviceInfo() {
        /** 设备信息*/
        String deviceId = DeviceInfo.getDeviceId();
        // append adds to the label's layout text rather than replacing it; a null or empty MAC
        // shows the failure string.
        deviceIdText.append(deviceId);
        String mac = DeviceInfo.getMac();
        System.out.println("mac:"+DeviceInfo.getMac());
        if (mac == null || mac.equals("")) {
            macText.append(getString(R.string.get_mac_fail));
        } else {
            macText.append(mac);
        }
    }

    private void startLoadingAnimation() {
        // The cast requires the loading image's background in the layout to be an
        // AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage.getBackground();
        animationDrawable.start();
        checkVersionButton.setVisibility(View.GONE);
    }

    private void openWifi() {
        logger.debug("openWifi....");
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The flag makes onStop turn Wi-Fi back off when the screen stops.
        wifiManager.setWifiEnabled(true);
        wifiOpenedByApp = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The loading dialog is created here, before any handler message can update it.
        activity = this;

        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, -1);
        }
        System.out.println("型号" + Build.MANUFACTURER);
        startLoadingAnimation();

        // This thread hosts infoHandler. onStart later points videoThread at a new "Video_Handler"
        // thread, and onDestroy reaches this one only through infoHandler.getLooper().
        videoThread = new HandlerThread("MyHandlerThread");    //初始化一个subThread，可以实现异步处理
        videoThread.start();

        infoHandler = new Handler(videoThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // The texts belong to the UI thread; updating them here fails once the window is attached.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showDeviceInfo();
                            }
                        });
                        break;
                    case 1:
                        MyApplication.getInstance().startStateTimer();
                        break;
                }
            }
        };
        infoHandler.sendEmptyMessage(0);


    }

    /**
     * Requests only when CHANGE_WIFI_STATE is missing and no rationale is due. It shares request
     * code 1 with the storage request, so either result runs startPlayback.
     */
    private void requestWifiPermissions() {
        if (!hasPermission(activity, Manifest.permission.CHANGE_WIFI_STATE) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CHANGE_WIFI_STATE)) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.CHANGE_WIFI_STATE,
                    Manifest.permission.ACCESS_WIFI_STATE,
                    Manifest.permission.SET_TIME_ZONE
            }, 1);
        }
    }

    /**
     * Unregisters any earlier receiver first, because onStart can run many times and each run
     * registers a new one.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if (wifiReceiver != null) {
            unregisterReceiver(wifiReceiver);
        }
        wifiReceiver = new WifiStateReceiver();
        registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * The video looper quits at once and drops pending init or login messages. Clearing
     * videoHandler makes both handler guards and the UserEvent handler return. infoHandler quits
     * safely, so messages already due still run, and uiHandler's queue is cleared.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(wifiReceiver);
        videoHandler.getLooper().quit();
        videoHandler = null;
        infoHandler.getLooper().quitSafely();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * Dismissing the dialog leads to gotoHome.
     */
    private void showMessageDialog() {
        MessageDialog messageDialog = new MessageDialog(activityContext);
        messageDialog.setMessage(getResources().getString(R.string.txt_login_message));
        messageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                gotoHome();
            }
        });
    }

    /**
     * Stores the account's day count and hands the user info to the application.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfo event) {
        if (event != null) {
            remainderDays = event.getVdays();
            logger.debug("onEventMainThread remainderDays =" + remainderDays);
            MyApplication.getInstance().setUserInfo(event);
        }
    }

    /**
     * Delivered on the main thread; it reruns startPlayback, which re-checks the network before
     * any failover.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkEvent event) {
        startPlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        if (uiHandler == null || videoHandler == null || isFinishing()) {
            return;
        }
        event.event.equals("onInited");
    }

    /**
     * BACKGROUND mode keeps the blocking login off the main thread. The event is stored before the
     * guard so that the Wi-Fi receiver can repost it even if this attempt returns early.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(UserEvent event) {
        this.lastUserEvent = event;
        if (uiHandler == null || videoHandler == null) {
            return;
        }
        UserResp userResp;
        uiHandler.sendEmptyMessage(msgLoading);
        userResp = MyApplication.getInstance().getVideoApi().login(event.name, event.passwd);
        // msgLoginDone goes first, as in the auto-login: msgRemainderDays finishes this activity.
        if (userResp.getRet_code() == 0) {
            loggedIn = true;
            uiHandler.sendEmptyMessage(msgLoginDone);
            uiHandler.sendEmptyMessage(msgRemainderDays);
            pingHosts(userResp);
            logger.debug("LoginResult=" + userResp.getRet_code());
            // Unlike auto-login, manual login starts the player here; the serviceReady flag keeps
            // that to once per process.
            uiHandler.sendEmptyMessage(msgStartPlayer);
        } else {
            uiHandler.sendEmptyMessage(userResp.getRet_code());
        }
    }

    /**
     * Continues with startPlayback for request code 1 whether or not the permissions were granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                logger.debug("申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
            }
            startPlayback();
        }
    }

    /**
     * While offline it only starts IPlayService, whose NetworkEvent (or a permission result) calls
     * this again and restarts failover from tryNextHost.
     */
    private void startPlayback() {
        // Starts IPlayService even when offline, so that its NetworkEvent can call this method
        // again.
        checkNetwork();
        Intent service = new Intent(activityContext, IPlayService.class);
        activityContext.startService(service);
        if (!netConnected) return;
        statusText.setText(getResources().getString(R.string.txt_loading));
        loadingDialog.setMessage(getResources().getString(R.string.txt_loading));
        logger.debug("startTv");
        // The TV client is started before tryNextHost sends the first init.
        MyApplication.getInstance().startTv();
        tryNextHost();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The first start creates the worker thread and handler; later starts keep them, and
        // onDestroy quits them.
        if (videoHandler == null) {
            videoThread = new HandlerThread("Video_Handler");    //初始化一个subThread，可以实现异步处理
            videoThread.start();
            videoHandler = new VideoHandler(videoThread.getLooper());
        }
        requestWifiPermissions();
        registerWifiReceiver();
        requestStorageAndStart();
    }

    /**
     * From Lollipop MR1 upward, a missing storage permission is requested first, and startPlayback
     * then runs from onRequestPermissionsResult. Otherwise playback starts at once.
     */
    public void requestStorageAndStart() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this, AppConfig.storagePermissions, 1);

            } else {
                startPlayback();
            }
        } else {
            startPlayback();
        }
    }

    @Override
    protected void onStop() {
        // Wi-Fi is turned off only if this activity turned it on.
        if (wifiOpenedByApp) {
            closeWifi();
        }
        super.onStop();
    }
}
