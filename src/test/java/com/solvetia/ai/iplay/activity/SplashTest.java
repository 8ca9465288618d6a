/*
 * Launches MainActivity from the launcher intent against StubServer and follows it through host
 * choice, login, live-data loading and the hand-off to HomeActivity. The device's identity comes
 * from Settings.Secure.ANDROID_ID: loginDialog sets an id with no account bound, so the auto-login
 * is refused and the login dialog appears, while bindDevice clears it so the next login is made as
 * the bound device. Tests that overwrite the static host tables in ErrorMessages restore them in
 * finally blocks, because those tables outlive each test. tearDown dereferences splash, so every
 * test reaches launch, directly or through loginDialog.
 */
package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelor.jni.ErrorMessages;
import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.model.NetworkEvent;
import com.solvetia.ai.iplay.service.IPlayService;

import ev.player.model.LatestVersionEvent;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The splash from the launcher: hosts, login, live data, home. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private MyApplication app;
    /**
     * Set by launch; tearDown uses it to destroy the splash.
     */
    private ActivityController<MainActivity> splash;

    @BeforeClass
    public static void server() {
        // The server is started once for the whole class.
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Granting these permissions up front lets the splash's permission checks pass without any
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CHANGE_WIFI_STATE);
    }

    @After
    public void tearDown() {
        // One test has already destroyed the splash itself, so it is destroyed here only if it is
        // still alive.
        if (!splash.get().isDestroyed()) {
            splash.destroy();
        }
    }

    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the launcher resolves to MainActivity, so each test starts where a device
        // launcher would.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        splash = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return splash.get();
    }

    /** A device with no account bound: the auto-login answers 208 and the login dialog asks. */
    private MainActivity loginDialog() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "unbound0001");
        MainActivity activity = launch();
        // The 30 s limit covers host selection and the refused auto-login that happen before the
        // dialog appears.
        Await.until("login dialog", () -> ShadowDialog.getLatestDialog() != null, 30000);
        return activity;
    }

    private void logIn(String passwd) {
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.login_name)).setText("test");
        ((EditText) login.findViewById(R.id.login_passwd)).setText(passwd);
        login.findViewById(R.id.login_ok).performClick();
    }

    /** Without ANDROID_ID the device id is its MAC, the one the test account is bound to. */
    private void bindDevice() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);
    }

    @Test
    public void theBoundDeviceLogsInAndOpensTheHomeWithItsLiveData() {
        MainActivity activity = launch();
        // the home's onCreate runs on the main thread after the login's UserInfo delivery
        Await.until("home started", () -> shadowOf(app).peekNextStartedActivity() != null && app.getUserInfo() != null, 30000);
        // Taking the intent here clears it, so the null check at the end shows the home itself
        // started nothing further.
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertEquals("test", app.getUserInfo().getUsername());
        assertFalse(MyApplication.liveCates.isEmpty());
        // Index 1 of the categories is 1001, and liveChannelsByCate has an entry for that id; key
        // 0 holds the full channel list.
        assertEquals(1001, MyApplication.liveCates.get(1).getCateid());
        assertFalse(MyApplication.liveChannelsByCate.get(0).isEmpty());
        assertNotNull(MyApplication.liveChannelsByCate.get(1001));
        // Building the home from the captured intent checks that it stays open with the login data
        // already in place.
        HomeActivity homeActivity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        assertFalse(homeActivity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void unreachableHostsFailOverToTheNextUntilOneAnswers() {
        // The first two host names are replaced with names under .invalid, which cannot resolve,
        // so the splash has to move on; the saved clone is copied back in finally even if the wait
        // times out.
        String[] names = ErrorMessages.hostNames.clone();
        ErrorMessages.hostNames[0] = "down-a.invalid";
        ErrorMessages.hostNames[1] = "down-b.invalid";
        try {
            launch();
            Await.until("home started", () -> shadowOf(app).peekNextStartedActivity() != null && app.getUserInfo() != null, 30000);
        } finally {
            System.arraycopy(names, 0, ErrorMessages.hostNames, 0, names.length);
        }
        // After both names fail, the host in use ends up as the first entry of the IP address
        // table.
        assertEquals(ErrorMessages.ipAddresses[0], ErrorMessages.currentHost);
        assertEquals("test", app.getUserInfo().getUsername());
    }

    @Test
    public void startedOfflineItWaitsUntilTheNetworkComesBack() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The active network is replaced with a disconnected WiFi one before launch, so the splash
        // shows its status hint and starts the watcher service.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.status_hint).getVisibility());
        Intent watcher = shadowOf(app).getNextStartedService();
        assertEquals(IPlayService.class.getName(), watcher.getComponent().getClassName());
        // Robolectric only records started services, so the watcher is built and started by hand.
        Robolectric.buildService(IPlayService.class, watcher).create().startCommand(0, 1);
        Await.run(500);
        // peek leaves any intent in the queue; none must appear while the network is down.
        assertNull(shadowOf(app).peekNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network and broadcasting CONNECTIVITY_ACTION is what lets the start-up
        // continue.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Await.until("home started", () -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.status_hint).getVisibility());
    }

    @Test
    public void aWrongPasswordStaysOnTheSplashWithItsTextAndCheckVersionChecksByHand() {
        MainActivity activity = loginDialog();
        // 4321 is not the test account's password, so the server answers code 206 and its message
        // becomes the status text.
        logIn("4321");
        TextView status = activity.findViewById(R.id.status_text);
        String refused = ErrorMessages.getErrorMessage(activity, 206);
        Await.until("refusal shown", () -> refused.equals(status.getText().toString()), 30000);
        // The extra 300 ms checks that nothing is started after the refusal has been shown.
        Await.run(300);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(app.getUserInfo());

        // Registering this test lets onEvent capture the LatestVersionEvent from the manual check;
        // unregistering keeps the default bus from holding the test object.
        EventBus.getDefault().register(this);
        activity.findViewById(R.id.check_version).performClick();
        Await.until("manual version check", () -> latest != null);
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aManualLoginOpensTheHomeAndStartsTheAccountStateCheck() {
        loginDialog();
        // The device is bound before the manual login, so the login is made as the device the test
        // account is bound to.
        bindDevice();
        logIn("1234");
        Await.until("home started", () -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        // The application's timer field becomes non-null once the account state check is running.
        Await.until("state check started", () -> ReflectionHelpers.getField(app, "timer") != null, 3000);
    }

    @Test
    public void anAutoLoginAfterTheCheckVersionErrorOpensTheHome() {
        MainActivity activity = loginDialog();
        // the client's 224 (version too low) shows the check-version button
        ((Handler) ReflectionHelpers.getField(activity, "uiHandler")).sendEmptyMessage(224);
        // Gives the main looper time to handle message 224.
        Await.run(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.check_version).getVisibility());
        bindDevice();
        // With the device now bound, a NetworkEvent makes the splash retry the auto-login, which
        // succeeds and hides the check-version button again.
        EventBus.getDefault().post(new NetworkEvent());
        Await.until("home started", () -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        assertEquals(View.GONE, activity.findViewById(R.id.check_version).getVisibility());
    }

    @Test
    public void aRestartedSplashListensForWifiOnce() {
        loginDialog();
        // Stopping and starting again runs onStart a second time; the WiFi receiver count must
        // still be 1.
        splash.stop().start();
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).size());
    }

    @Test
    public void finishingTheOtherActivitiesKeepsTheSplashTracked() {
        MainActivity activity = launch();
        // Finishing every activity except MainActivity must leave the splash as the tracked
        // current activity.
        AppManager.getInstance().finishOtherActivities(MainActivity.class);
        assertSame(activity, AppManager.getInstance().getCurrentActivity());
    }

    @Test
    public void aSplashClosedWhileTheClientStartsLeavesItsWorkerWhole() throws Exception {
        String[] names = ErrorMessages.hostNames.clone();
        String current = ErrorMessages.currentHost;
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        Throwable[] crash = new Throwable[1];
        // a host that answers the client's init only once the splash is closed
        try (ServerSocket host = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = host.accept()) {
                    asked.countDown();
                    answer.await();
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }).start();
            // Every host name points at this local socket, so the client's init can only reach it.
            Arrays.fill(ErrorMessages.hostNames, "127.0.0.1:" + host.getLocalPort());
            Thread worker = ReflectionHelpers.getField(launch(), "videoThread");
            // Any exception thrown on the splash's videoThread is recorded here instead of being
            // lost.
            worker.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
            Await.until("client init asked", () -> asked.getCount() == 0);
            // The splash is closed while the init request is still waiting, and only then is the
            // reply released.
            splash.pause().stop().destroy();
            answer.countDown();
            // The worker gets up to 10 s to finish; it must have ended without an uncaught
            // exception.
            worker.join(10000);
        } finally {
            System.arraycopy(names, 0, ErrorMessages.hostNames, 0, names.length);
            // currentHost is also restored, because a start-up run sets it.
            ErrorMessages.currentHost = current;
        }
        assertNull(crash[0]);
    }

    /**
     * Null until a LatestVersionEvent is delivered while the test is registered.
     */
    private LatestVersionEvent latest;

    @Subscribe
    public void onEvent(LatestVersionEvent event) {
        latest = event;
    }
}
