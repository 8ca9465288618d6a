/*
 * Tests the catch-up page, page 1 of the home pager, and its playback player under Robolectric.
 * The tests cover the listing of channels, the seven previous days and one day's programmes, the
 * catch-up URL built from a clicked programme, recovery when the API and EPG hosts cannot be
 * reached, and the message for a recording that cannot be read. start() logs in and prepares the
 * home. stop() tears the home down and restores the static hosts and ErrorMessages.currentHost
 * that tests change, so no static state carries into the next test.
 */
package com.solvetia.ai.iplay.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.VideoInfo;
import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.HomeActivity;
import com.solvetia.ai.iplay.adapter.MainFragmentAdapter;
import com.solvetia.ai.iplay.model.EpgItem;
import com.upyun.upplayer.widget.UpVideoView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private ActivityController<HomeActivity> home;
    /**
     * Holds ErrorMessages.currentHost from before the test, so stop() can put it back.
     */
    private String host;

    // A MAIN-thread post left queued when a test's looper is reset leaves the default bus's poster
    // marked busy for good (README); each test starts and leaves with a new default bus.
    @Before
    public void start() throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        StubServer.start();
        MyApplication app = MyApplication.getInstance();
        app.startTv();
        app.setUserInfo(app.getVideoApi().login("test", "1234").getData());
        app.prepareHome();
        host = ErrorMessages.currentHost;
        ErrorMessages.currentHost = "host-a.example";
    }

    @After
    public void stop() throws Exception {
        if (home != null) {
            // home stays null in tests that never open the home page, such as the
            // unreadable-recording test.
            home.pause().stop().destroy();
        }
        ErrorMessages.currentHost = host;
        // Rebuilds both hosts from their domains, undoing both the test's unreachable host and the
        // address the resolver wrote in its place.
        UrlConfig.apiHost = "http://" + UrlConfig.apiDomain;
        UrlConfig.epgHost = "http://" + UrlConfig.epgDomain;
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The home, then OK on the tab of page 1. */
    private View page1() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Clicking the live TV tab moves the pager to item 1, which the assertion checks before
        // the page's view is taken.
        home.get().findViewById(R.id.live_tv_tab).performClick();
        ViewPager pager = home.get().findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        return ((MainFragmentAdapter) pager.getAdapter()).getItem(1).getView();
    }

    private static ListAdapter adapter(View page, int id) {
        // AbsListView covers both the ListViews and the day GridView looked up here.
        return ((android.widget.AbsListView) page.findViewById(id)).getAdapter();
    }

    private static void awaitLists(View page) {
        Await.until("channels", () -> adapter(page, R.id.playback_catetory_listview_tv) != null);
        // The programmes adapter is waited on for rows, not just for being set, since it can exist
        // while still empty.
        Await.until("programmes", () -> adapter(page, R.id.playback_pblist_listview_tv).getCount() > 0);
    }

    private static IjkPlayBackPlayerActivity player(Intent intent) {
        return Robolectric.buildActivity(IjkPlayBackPlayerActivity.class, intent).setup().get();
    }

    @Test
    public void listsChannelsDaysAndProgrammesAndPlaysTheClickedOne() {
        View page = page1();
        awaitLists(page);
        ListAdapter channels = adapter(page, R.id.playback_catetory_listview_tv);
        assertEquals(3, channels.getCount());
        assertEquals("Replay One", ((PlaybackChannel) channels.getItem(0)).getName());
        ListAdapter days = adapter(page, R.id.playback_day_gridview_tv);
        assertEquals(7, days.getCount());
        for (int i = 0; i < 7; i++) {
            // Position i is i + 1 days ago, so today is never listed and position 0 is yesterday.
            assertEquals(LocalDate.now().minusDays(i + 1).toString(), ((DayItem) days.getItem(i)).getDate());
        }
        String yesterday = LocalDate.now().minusDays(1).toString();
        ListView programmes = page.findViewById(R.id.playback_pblist_listview_tv);
        EpgItem item = (EpgItem) programmes.getAdapter().getItem(3);
        assertTrue(item.getDesc(), item.getDesc().startsWith("Replay One, "
                + LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))));

        programmes.performItemClick(programmes.getAdapter().getView(3, null, programmes), 3, 3);
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        assertEquals(IjkPlayBackPlayerActivity.class.getName(), intent.getComponent().getClassName());
        // Time reads "HH:mm:ss -- HH:mm:ss": characters 0 to 8 are the start and 12 to 20 the end.
        // For "20:00:00 -- 21:30:00" that is a 90-minute duration. LocalTime.toString drops zero
        // seconds, giving "20:00", which becomes "20-00" in the URL.
        LocalTime from = LocalTime.parse(item.getTime().substring(0, 8));
        long minutes = Duration.between(from, LocalTime.parse(item.getTime().substring(12, 20))).toMinutes();
        String url = "http://playback.example/catchup/play?id=replayone&start=" + yesterday + ":"
                + from.toString().replace(':', '-') + "&duration=" + minutes;
        assertEquals(url, ((VideoInfo) intent.getParcelableExtra("videoInfo")).getP2purl());
        // a programme past midnight plays for its two hours
        ReflectionHelpers.setField(item, "time", "23:00:00 -- 01:00:00");
        programmes.performItemClick(null, 3, 3);
        String late = ((VideoInfo) shadowOf(home.get()).getNextStartedActivity().getParcelableExtra("videoInfo")).getP2purl();
        assertTrue(late, late.endsWith(":23-00&duration=120"));

        IjkPlayBackPlayerActivity activity = player(intent);
        UpVideoView video = activity.findViewById(R.id.playback_video_view);
        // The loading image must be gone once playback starts, and Back must finish the player.
        Await.until("playing", video::isPlaying);
        assertEquals(View.GONE, activity.findViewById(R.id.playback_loading_image).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unreachableCatchupHostsAreResolvedByJsonDnsAndRetried() {
        // The .invalid domain never resolves, so the first requests fail and the page must resolve
        // the hosts by JSON DNS and retry.
        UrlConfig.apiHost = "http://down.invalid";
        UrlConfig.epgHost = "http://down.invalid";
        View page = page1();
        awaitLists(page);
        assertEquals(3, adapter(page, R.id.playback_catetory_listview_tv).getCount());
        // After recovery the static hosts hold the resolved address.
        assertEquals("http://127.0.0.1", UrlConfig.apiHost);
        assertEquals("http://127.0.0.1", UrlConfig.epgHost);
    }

    @Test
    public void aRecordingThatCannotBeReadHidesLoadingAndSaysSo() {
        VideoInfo videoInfo = new VideoInfo();
        // The URL follows the catch-up form, with a fixed start time and a 60-minute duration;
        // this test expects playback of it to fail.
        videoInfo.setP2purl(UrlConfig.buildUrl(UrlConfig.playbackPath) + "replayone&start=2000-01-01:20-00&duration=60");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IjkPlayBackPlayerActivity.class);
        IjkPlayBackPlayerActivity activity = player(intent.putExtra("videoInfo", videoInfo));
        Await.until("error shown", () -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.playback_play_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.playback_loading_image).getVisibility());
        // After the failure, loading is hidden and the video view is not playing.
        assertFalse(((UpVideoView) activity.findViewById(R.id.playback_video_view)).isPlaying());
    }
}
