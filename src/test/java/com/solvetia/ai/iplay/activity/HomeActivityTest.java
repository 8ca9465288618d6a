/*
 * Tests the home screen after a real start: each test clears the default EventBus, starts the TV
 * part, inits the video API, logs in as test/1234, prepares the home data and sets up
 * HomeActivity. tearDown destroys the activity if it is still alive and clears the bus again.
 * Tests drive it by clicks, focus, back presses, broadcasts and posted events, and check dialogs,
 * toasts, pages and started intents.
 */
package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanvelor.jni.ErrorMessages;
import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.dialog.InstallDialog;
import com.solvetia.ai.iplay.dialog.StateDialog;
import com.solvetia.ai.iplay.model.DownloadInfo;
import com.solvetia.ai.iplay.model.StateEvent;
import com.solvetia.ai.iplay.util.UpdateManager;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;

import ev.player.model.LatestVersionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The home screen against the server stand-in, logged in as the test account. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private MyApplication app;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Clearing the static field makes EventBus.getDefault() build a new bus, so subscribers
        // left from an earlier test are not called.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.startTv();
        // init must return 0 before login is tried.
        assertEquals(0, app.getVideoApi().init("", ""));
        app.setUserInfo(app.getVideoApi().login("test", "1234").getData());
        app.prepareHome();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @After
    public void tearDown() {
        if (home != null && !home.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /**
     * The last dialog of the type that is still showing, in shown order, or null.
     */
    private <T extends Dialog> T shown(Class<T> type) {
        T found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) {
                found = type.cast(d);
            }
        }
        return found;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BigMainFrameLayout tile(int id) {
        return (BigMainFrameLayout) home.findViewById(id);
    }

    @Test
    public void theRecommendationFillsTheFilmsAndSeriesPagesAndTheAdShowsItsNotice() {
        // The pages are checked only after the recommendation data has arrived.
        Await.until("recommendation", () -> app.getVodRecmdData() != null);
        home.findViewById(R.id.series_tab).performClick();
        assertNotNull(tile(R.id.home_page_second_pory_one).getDramaInfo());
        home.findViewById(R.id.newest_tab).performClick();
        assertNotNull(tile(R.id.series_newest_big1).getDramaInfo());
        Await.until("ad notice", () -> shown(AlertDialog.class) != null);
        assertEquals("Welcome to TV Player. New films and series every week.",
                shadowOf(shown(AlertDialog.class)).getMessage().toString());
    }

    @Test
    public void tabsSwitchPagesAndShowTheCurrentOne() {
        ViewPager pager = (ViewPager) home.findViewById(R.id.view_pager);
        View films = home.findViewById(R.id.series_tab);
        films.performClick();
        // The series tab is page 2, and the app's currentIndex follows the pager.
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, app.currentIndex);
        assertTrue(films.isSelected());
        assertFalse(home.findViewById(R.id.first_tab).isSelected());

        // Focus alone changes the page, as when moving along the tabs with a remote: playback is
        // page 4, newest page 3.
        assertTrue(home.findViewById(R.id.playback_tab).requestFocus());
        assertEquals(4, pager.getCurrentItem());
        assertTrue(home.findViewById(R.id.newest_tab).requestFocus());
        assertEquals(3, pager.getCurrentItem());

        home.findViewById(R.id.search_button).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // Search started here gets videoType 0.
        assertEquals(0, search.getIntExtra("videoType", -1));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() {
        // The first press only toasts; after 3.1 s the second press is a first press again and
        // toasts; the third, within the window, finishes.
        home.onBackPressed();
        assertEquals(home.getString(R.string.press_again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLatestVersionToastsAndTheHomeKeyLeaves() {
        EventBus.getDefault().post(new LatestVersionEvent());
        assertEquals("Already the latest App", ShadowToast.getTextOfLatestToast());
        // The same broadcast that the HOME step sends in Launcher; idling delivers it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aStateEventShowsItsTextAndDismissingLeaves() {
        // deviceDisabled: confirming finishes home without starting another activity and keeps the
        // user logged in.
        EventBus.getDefault().post(new StateEvent(-1, ErrorMessages.ErrorCodes.deviceDisabled));
        StateDialog dialog = shown(StateDialog.class);
        assertEquals(ErrorMessages.getErrorMessage(home, ErrorMessages.ErrorCodes.deviceDisabled),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(app.getUserInfo());
    }

    @Test
    public void aStateCodeThatAsksForALoginReturnsToTheSplash() {
        // accountExpired: confirming finishes home, starts MainActivity and clears the user info.
        EventBus.getDefault().post(new StateEvent(-1, ErrorMessages.ErrorCodes.accountExpired));
        shown(StateDialog.class).findViewById(R.id.dialog_positive).performClick();
        idle();
        assertTrue(home.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getUserInfo());
    }

    @Test
    public void aDownloadWithTheRightMd5AsksAndInstallsThroughTheFileProvider() throws Exception {
        // With version 2 installed, a status 2 DownloadInfo at 37 shows "37%" as a TextView added
        // to the window manager.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        EventBus.getDefault().post(new DownloadInfo("com.livtv.livetv", 2, 37, null));
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        boolean tipShown = false;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            tipShown |= v instanceof TextView && "37%".equals(((TextView) v).getText().toString());
        }
        assertTrue(tipShown);

        // The check with 0 leads to the install dialog; its negative button starts nothing.
        app.requestAppVersion(0);
        Await.until("install dialog", () -> shown(InstallDialog.class) != null, 30000);
        InstallDialog dialog = shown(InstallDialog.class);
        dialog.findViewById(R.id.dialog_negative).performClick();
        idle();
        assertNull(shadowOf(home).getNextStartedActivity());

        String path = dialog.getDownloadInfo().getFilePath();
        // Posting status 1 with the file path asks again; the positive button starts ACTION_VIEW
        // for an apk through a content URI of the provider, with read permission granted.
        EventBus.getDefault().post(new DownloadInfo("com.livtv.livetv", 1, 100, path));
        shown(InstallDialog.class).findViewById(R.id.dialog_positive).performClick();
        idle();
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.livtv.livetv.provider", uri.getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // Overwriting the file breaks its md5, so the same post shows no install dialog and the
        // apk file is gone.
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("not the apk".getBytes());
        }
        EventBus.getDefault().post(new DownloadInfo("com.livtv.livetv", 1, 100, path));
        assertNull(shown(InstallDialog.class));
        assertFalse(new File(UpdateManager.getInstance().getApkPath("com.livtv.livetv")).exists());
    }
}
