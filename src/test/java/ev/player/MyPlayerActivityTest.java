/*
 * Drives MyPlayerActivity under Robolectric against StubServer, which is started once for the
 * class. setUp logs in and prepares the home data. Each test then calls open() to save a category
 * and channel in SharedPrefs before building the activity, so the activity starts on that channel.
 * Tests act through onKeyDown, list item clicks and dialogs, then read the stream path from the
 * shadow of the VideoView. Await.run and Await.until give the asynchronous loading and playback
 * time to land, and tearDown takes down the activity only when a test opened one.
 */
package ev.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.VodPlayerActivity;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.LiveChannelInfo;

import ev.player.util.SharedPrefs;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The full-screen live player against the server stand-in (live.json: News is category 2). */
@RunWith(RobolectricTestRunner.class)
public class MyPlayerActivityTest {

    /**
     * Category positions: open() saves them as the category id, and VIP is also the row clicked in
     * the category list.
     */
    private static final int NEWS = 2;
    private static final int VIP = 5;
    private static final int CATCH_UP = 6;
    private MyApplication app;
    private ActivityController<MyPlayerActivity> controller;
    private MyPlayerActivity activity;

    @BeforeClass
    public static void server() {
        // Started once per class because every test needs the server, including setUp's login.
        StubServer.start();
    }

    @Before
    public void setUp() {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.startTv();
        // The login result is asserted to be code 0, so a failed login fails here rather than
        // later inside the player; prepareHome runs only after it.
        assertEquals(0, app.getVideoApi().login("test", "1234").getRet_code());
        app.prepareHome();
    }

    @After
    public void tearDown() {
        // Null when the test never called open(), since open() sets controller and activity
        // together.
        if (controller != null) {
            activity.finish();
            controller.pause().stop().destroy();
        }
        // The engine's last callbacks reach EventBus's main-thread poster before the looper resets.
        Await.run(500);
    }

    private void open(int category, int channel) {
        // Both values are saved as strings before setup(), so the activity starts on them; for
        // example, open(NEWS, 1) saves "2" and "1".
        new SharedPrefs(app).put("channel_classifyid", "" + category);
        new SharedPrefs(app).put("channel_index", "" + channel);
        controller = Robolectric.buildActivity(MyPlayerActivity.class).setup();
        activity = controller.get();
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String playing() {
        // The shadow keeps the last path given to setVideoPath, so this is the stream the player
        // was last sent to.
        return shadowOf((android.widget.VideoView) view(R.id.mp_system_video_view)).getVideoPath();
    }

    private void awaitPlaying(String url) {
        Await.until("playing " + url, () -> url.equals(playing()));
    }

    private void key(int keyCode) {
        // Calls onKeyDown directly, without dispatching through the window, then waits 50 ms so
        // work posted by the key can run.
        activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        Await.run(50);
    }

    /**
     * Depth-first search that checks the root before its children in child order and returns the
     * first match, or null when there is none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void click(ListView list, int position) {
        // Child 0 is passed as the clicked view whatever the position, and the position also
        // serves as the row id.
        list.performItemClick(list.getChildAt(0), position, position);
        Await.run(50);
    }

    @Test
    public void theSavedChannelPlaysThroughTheEngineAndBackLeaves() {
        open(NEWS, 0);
        // The play type is 1 while this channel plays and drops to 0 once the finishing activity
        // is paused.
        assertEquals(1, app.getPlayType());
        awaitPlaying("http://127.0.0.1:8080/stream/tvbus/citynews");
        assertEquals("City News", ((TextView) view(R.id.mp_channel_name)).getText().toString());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        controller.pause();
        assertEquals(0, app.getPlayType());
    }

    @Test
    public void stoppingThePlayerStopsTheP2pEngine() {
        open(NEWS, 1);
        awaitPlaying("http://127.0.0.1:8080/stream/p2p/live/worldreport");
        controller.pause().stop();
        // b() returns null for a channel that is no longer started, so this waits until stopping
        // the activity has released worldreport.
        Await.until("ForceTV stopped", () -> new com.forcetech.android.ForceTV().b("worldreport") == null);
    }

    @Test
    public void aChannelPickedInTheListOrByNumberPlays() {
        open(NEWS, 0);
        awaitPlaying("http://127.0.0.1:8080/stream/tvbus/citynews");
        // The centre key brings up the channel list that is clicked next.
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView channels = view(R.id.mp_channel_list);
        assertEquals("World Report", ((LiveChannelInfo) channels.getAdapter().getItem(1)).getDname());
        click(channels, 1);
        awaitPlaying("http://127.0.0.1:8080/stream/p2p/live/worldreport");
        // Typing the digits 9, 0 and 3 tunes by number to the channel that plays replaythree.
        key(KeyEvent.KEYCODE_9);
        key(KeyEvent.KEYCODE_0);
        key(KeyEvent.KEYCODE_3);
        awaitPlaying("http://live.example/stream/hls/replaythree");
        // A digit with no matching channel shows error text within 6000 ms and leaves replaythree
        // playing.
        key(KeyEvent.KEYCODE_7);
        Await.until("not found text", () -> ((TextView) view(R.id.mp_error_code)).length() > 0, 6000);
        assertEquals("http://live.example/stream/hls/replaythree", playing());
    }

    @Test
    public void aLongPressTogglesAFavouriteAndTheChannelDialogSwitches() {
        open(NEWS, 0);
        awaitPlaying("http://127.0.0.1:8080/stream/tvbus/citynews");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        ListView channels = view(R.id.mp_channel_list);
        // The same long press on row 2 runs twice: the first adds a favourite and the second
        // removes it. The list under key 1001 and the count of liveCates entry 1 go 1 and then 0
        // together.
        for (int count : new int[]{1, 0}) {
            channels.getOnItemLongClickListener().onItemLongClick(channels, channels.getChildAt(0), 2, 2);
            assertEquals(count, MyApplication.liveChannelsByCate.get(1001).size());
            assertEquals(count, MyApplication.liveCates.get(1).getNum());
        }
        view(R.id.mp_channel_select_button).performClick();
        Await.run(100);
        // Row 5 of the channel dialog's list switches playback to arenalive.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 5);
        awaitPlaying("http://127.0.0.1:8080/stream/p2p/live/arenalive");
    }

    @Test
    public void theVipCategoryOpensOnlyWithItsPassword() {
        open(NEWS, 0);
        awaitPlaying("http://127.0.0.1:8080/stream/tvbus/citynews");
        ListView categories = view(R.id.mp_category_list);
        ListView channels = view(R.id.mp_channel_list);
        // The wrong password comes first: the dialog stays open and the channel list still shows
        // City News. After the right one, the list switches to the two VIP channels.
        for (String pwd : new String[]{"0000", "2580"}) {
            click(categories, VIP);
            // Each pass clicks VIP again, so this is a fresh password dialog.
            Dialog dialog = ShadowDialog.getLatestDialog();
            View content = dialog.getWindow().getDecorView();
            find(content, EditText.class).setText(pwd);
            find(content, Button.class).performClick();
            Await.run(100);
            if (pwd.equals("0000")) {
                assertTrue(dialog.isShowing());
                dialog.dismiss();
                Await.run(100);
                assertEquals("City News", ((LiveChannelInfo) channels.getAdapter().getItem(0)).getDname());
            }
        }
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("VIP Cinema", ((LiveChannelInfo) channels.getAdapter().getItem(0)).getDname());
    }

    @Test
    public void aPastProgrammeOfACatchUpChannelOpensTheVodPlayer() {
        open(CATCH_UP, 0);
        awaitPlaying("http://127.0.0.1:8080/stream/tvbus/replayone");
        key(KeyEvent.KEYCODE_DPAD_CENTER);
        // The centre key shows the info panel that holds the guide button.
        assertEquals(View.VISIBLE, view(R.id.mp_info_panel).getVisibility());
        view(R.id.mp_show_epg_button).performClick();
        ListView dates = view(R.id.mp_date_list);
        // The guide offers seven dates.
        assertEquals(7, dates.getAdapter().getCount());
        Await.run(200);
        // Row 5 is expected to be yesterday: the assertion below waits for a first programme whose
        // description holds yesterday's date as dd/MM/yyyy, and 86400000 ms is 24 hours.
        dates.setSelection(5);
        ListView programmes = view(R.id.mp_program_list);
        String day = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - 86400000L));
        Await.until("yesterday's guide", () -> programmes.getAdapter().getCount() > 0
                && ((EpgItem) programmes.getAdapter().getItem(0)).getDesc().contains(day));
        click(programmes, 0);
        Await.until("VOD player", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VodPlayerActivity.class.getName(), intent.getComponent().getClassName());
        String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L));
        VideoInfo video = intent.getParcelableExtra("videoInfo");
        assertEquals("p2p://catchup/replayone-" + yesterday + "-0000", video.getP2purl());
    }

    @Test
    public void aProblemReportIsPostedEncryptedAndASecondOneWithinFiveMinutesRefused() throws Exception {
        open(NEWS, 0);
        awaitPlaying("http://127.0.0.1:8080/stream/tvbus/citynews");
        int before = StubServer.received("/api/feedback").size();
        // Two reports, each made with the menu key and row 0 of the dialog list. Only the first
        // may be posted, and the second is refused with a toast.
        for (int i = 0; i < 2; i++) {
            key(KeyEvent.KEYCODE_MENU);
            click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class), 0);
        }
        Await.until("feedback posted", () -> StubServer.received("/api/feedback").size() > before);
        // The extra 500 ms leaves time for a second POST to arrive, so the count check below can
        // catch one.
        Await.run(500);
        assertEquals(before + 1, StubServer.received("/api/feedback").size());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage);
        assertEquals(activity.getString(R.string.report_cant), toast.getText().toString());

        String body = StubServer.received("/api/feedback").get(before);
        // The value follows "JSONObject=", which is 11 characters long, and is URL-decoded before
        // Base64 decoding.
        String sealed = URLDecoder.decode(body.substring(body.indexOf("JSONObject=") + 11), "UTF-8");
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The MD5 digest of the phrase gives 16 bytes, so the report is decrypted with AES-128 in
        // ECB mode with PKCS5 padding.
        byte[] key = MessageDigest.getInstance("MD5").digest("REPORT_ENCRYPTION_KEY".getBytes("UTF-8"));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
        JSONObject report = new JSONObject(new String(cipher.doFinal(Base64.decode(sealed, Base64.NO_WRAP)), "UTF-8"));
        assertEquals("1", report.getString("exceptionId"));
        assertEquals("City News", report.getString("programName"));
        assertEquals("101", report.getString("programId"));
        assertFalse(report.getString("appName").isEmpty());
    }
}
