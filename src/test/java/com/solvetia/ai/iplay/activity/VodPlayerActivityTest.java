/*
 * Plays dramas in VodPlayerActivity against StubServer and checks the playback URL, saved history,
 * episode advance, issue reports and the exit prompt. Helpers build the VideoInfo and DramaInfo
 * objects and the intent extras the activity reads, then read private fields such as exoPlayer,
 * playUrl and workHandler by reflection. HistoryRepository's static instance is cleared before
 * each test so that it is reopened against that test's application. Most checks wait for a player
 * state instead of relying on timing alone.
 */
package com.solvetia.ai.iplay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.db.HistoryRepository;
import com.solvetia.ai.iplay.dialog.PlayerIssue;
import com.solvetia.ai.iplay.model.DramaHistory;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VodPlayerActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void freshHistory() {
        // The repository is a process singleton; each test has a new application and data dir.
        ReflectionHelpers.setStaticField(HistoryRepository.class, "instance", null);
    }

    private static VideoInfo video(int did, String name, int season, int episode) {
        VideoInfo video = new VideoInfo();
        video.setVideoid(did * 1000 + season * 100 + episode);
        video.setVideoname(name);
        video.setSeason(season);
        video.setEpisode(episode);
        video.setP2purl("p2p://vod/" + did + "-" + season + "-" + episode);
        return video;
    }

    /**
     * seasons is null for a film; index is the episode's position in its season's list and is
     * passed under the extra name as it stands.
     */
    private static Intent intent(int did, String name, int mtype, VideoInfo video, int index, HashMap<Integer, List<VideoInfo>> seasons) {
        DramaInfo drama = new DramaInfo();
        drama.setDid(did);
        drama.setDname(name);
        drama.setMtype(mtype);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VodPlayerActivity.class);
        intent.putExtra("dramaInfo", drama);
        intent.putExtra("videoInfo", video);
        intent.putExtra("episodeListPrePostion", index);
        intent.putExtra("seasonMap", seasons);
        return intent;
    }

    private static ActivityController<VodPlayerActivity> open(Intent intent) {
        return Robolectric.buildActivity(VodPlayerActivity.class, intent).setup();
    }

    /**
     * Null until the activity has created its player, which awaitState checks before reading the
     * state.
     */
    private static SimpleExoPlayer player(VodPlayerActivity activity) {
        return ReflectionHelpers.getField(activity, "exoPlayer");
    }

    private static void awaitState(VodPlayerActivity activity, int state) {
        Await.until("player state " + state, () -> player(activity) != null && player(activity).getPlaybackState() == state);
    }

    private static void press(VodPlayerActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static String latestToast() {
        // The toast carries a custom view, so its text is read from the toastMessage view rather
        // than through ShadowToast's text.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toastMessage)).getText().toString();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void filmPlaysThroughForceTvAndStoppingSavesWhereOpeningAgainResumes() {
        // mtype 1 is the film case used here; the series test passes 2.
        Intent intent = intent(101, "Harbor Lights", 1, video(101, "Harbor Lights", 1, 1), 0, null);
        ActivityController<VodPlayerActivity> first = open(intent);
        awaitState(first.get(), Player.STATE_READY);
        assertEquals("http://127.0.0.1:8080/stream/p2p/vod/101-1-1", ReflectionHelpers.getField(first.get(), "playUrl"));
        assertEquals(View.GONE, first.get().findViewById(R.id.loading_layout_vod_player).getVisibility());

        // About 2.2 s of playback is saved as a seek of 2, so the position is kept in whole
        // seconds; resuming must then land between 2000 and 3000 ms.
        Await.run(2200);
        first.pause().stop().destroy();
        DramaHistory saved = HistoryRepository.getInstance().queryHistory(101101);
        assertEquals(2, saved.getSeek());
        assertEquals(101, saved.getDramaid());
        // The saved entry is listed under type 1 only; the type 2 list stays empty.
        assertEquals(1, HistoryRepository.getInstance().queryHistoryList(1).size());
        assertTrue(HistoryRepository.getInstance().queryHistoryList(2).isEmpty());

        VodPlayerActivity second = open(intent).get();
        Await.until("resume dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(second.getString(R.string.history_title), message(dialog));
        // While the resume dialog is open the player stays idle; it plays only after the positive
        // button.
        assertEquals(Player.STATE_IDLE, player(second).getPlaybackState());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitState(second, Player.STATE_READY);
        long position = player(second).getCurrentPosition();
        assertTrue("resumed at " + position, position >= 2000 && position < 3000);
    }

    @Test
    public void leavingAndComingBackLoadsOnceAndANewIntentPlaysItsVideo() {
        ActivityController<VodPlayerActivity> controller = open(intent(103, "Harbor Lights", 1, video(103, "Harbor Lights", 1, 1), 0, null));
        VodPlayerActivity activity = controller.get();
        awaitState(activity, Player.STATE_READY);
        Await.run(1200);
        // the worker thread is held, as when busy, until the activity is back
        CountDownLatch held = new CountDownLatch(1);
        // Work posted to workHandler queues behind this blocking task, so anything the restart
        // queues waits until the activity is resumed.
        ReflectionHelpers.<Handler>getField(activity, "workHandler").post(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        controller.pause().stop().restart().start().resume();
        held.countDown();
        Await.run(1500);
        // After the restart exactly one dialog is showing, so coming back does not load and prompt
        // a second time.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        awaitState(activity, Player.STATE_READY);

        // The new intent, sent while paused, switches playback to drama 104, seen in playUrl.
        controller.pause().newIntent(intent(104, "Silent Orbit", 1, video(104, "Silent Orbit", 1, 1), 0, null)).resume();
        awaitState(activity, Player.STATE_READY);
        assertEquals("http://127.0.0.1:8080/stream/p2p/vod/104-1-1", ReflectionHelpers.getField(activity, "playUrl"));
    }

    @Test
    public void seriesEpisodeEndStartsTheNextUpToTheLastOne() {
        String name = "River Station";
        HashMap<Integer, List<VideoInfo>> seasons = new HashMap<>();
        // Season 1 has 3 episodes and season 2 has 2; starting at season 1 episode 3 (index 2),
        // each episode end must move on to 201-2-1 and then 201-2-2.
        int[] episodes = {3, 2};
        for (int s = 1; s <= 2; s++) {
            List<VideoInfo> list = new ArrayList<>();
            for (int e = 1; e <= episodes[s - 1]; e++) {
                list.add(video(201, name, s, e));
            }
            seasons.put(s, list);
        }
        VodPlayerActivity activity = open(intent(201, name, 2, seasons.get(1).get(2), 2, seasons)).get();
        String[] next = {"201-2-1", "201-2-2"};
        for (String id : next) {
            awaitState(activity, Player.STATE_READY);
            // the remote's fast-forward runs the episode to its end
            press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
            Await.until("next episode " + id, () -> ReflectionHelpers.<String>getField(activity, "playUrl").endsWith(id));
        }
        awaitState(activity, Player.STATE_READY);
        // The title reads as the name followed by "/Season2Episode2" for the last episode.
        assertEquals(name + "/Season2Episode2", ((TextView) activity.findViewById(R.id.text_title)).getText().toString());

        // after the last episode the player stays at its end
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        awaitState(activity, Player.STATE_ENDED);
        // After a further 1.5 s the player is still ended and the toast says there are no later
        // episodes.
        Await.run(1500);
        assertEquals(Player.STATE_ENDED, player(activity).getPlaybackState());
        assertEquals("No latest episodes", latestToast());
    }

    /**
     * MENU opens the PlayerIssue dialog; clicking a row by position picks that issue, and the
     * dialog must close afterwards.
     */
    private static void report(VodPlayerActivity activity, int issue) {
        press(activity, KeyEvent.KEYCODE_MENU);
        PlayerIssue dialog = (PlayerIssue) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = (ListView) dialog.findViewById(R.id.player_issue_list);
        list.performItemClick(null, issue, issue);
        Await.run(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void menuReportsAnIssueOnceInFiveMinutesAndBackAsksBeforeExit() {
        VodPlayerActivity activity = open(intent(102, "Silent Orbit", 1, video(102, "Silent Orbit", 1, 1), 0, null)).get();
        awaitState(activity, Player.STATE_READY);
        String issue = activity.getResources().getStringArray(R.array.player_issues)[1];
        // Requests StubServer records at "/" are counted first, so the report is the entry at that
        // index.
        int before = StubServer.received("/").size();

        report(activity, 1);
        Await.until("report", () -> StubServer.received("/").size() > before);
        String body = StubServer.received("/").get(before);
        // The body must carry the drama's name field and end with the chosen issue's text.
        assertTrue(body, body.contains("名称=Silent Orbit]") && body.endsWith("问题=" + issue));

        // A second report within five minutes shows the report_cant toast, and after 1 s no
        // further request has arrived.
        report(activity, 2);
        assertEquals(activity.getString(R.string.report_cant), latestToast());
        Await.run(1000);
        assertEquals(before + 1, StubServer.received("/").size());

        // BACK asks before leaving; the negative button keeps the activity open, and the next BACK
        // builds a new dialog whose positive button finishes it.
        press(activity, KeyEvent.KEYCODE_BACK);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.should_i_exit), message(exit));
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Await.run(100);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != exit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.run(100);
        assertTrue(activity.isFinishing());
    }
}
