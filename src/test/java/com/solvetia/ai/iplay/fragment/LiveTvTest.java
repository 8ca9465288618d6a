/*
 * Exercises the live TV screens, the home's live tab, the full-screen MyPlayerFragment and the
 * separate NewLiveTVFragment, against StubServer's channels and guide. setUp logs in synchronously
 * and calls prepareHome, so the static category and channel tables are filled before any view is
 * built; tearDown destroys whatever activity the test made and resets the default EventBus.
 * Playback is checked through the path given to the system video view, through
 * UpVideoView.isPlaying, or through private fields read by reflection. SharedPrefs keys choose the
 * decoder, category and channel index before a screen is created, and several tests run both
 * versions through the LISTS table, calling tearDown between them.
 */
package com.solvetia.ai.iplay.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.HomeActivity;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.tvbus.engine.VSCore;
import com.upyun.upplayer.widget.UpVideoView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ev.player.MyPlayerActivity;
import ev.player.util.SharedPrefs;
import ev.player.view.MyViedeoView;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {
    private static final String LOCAL = "http://127.0.0.1:8080/stream/";
    private ActivityController<? extends FragmentActivity> controller;
    private View root;

    // A MAIN-thread post left queued when a test's looper is reset leaves the default bus's poster
    // marked busy for good; each test starts and leaves with a new default bus.
    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        StubServer.start();
        MyApplication app = MyApplication.getInstance();
        app.startTv();
        // The login's data is set as the user info directly, before prepareHome loads the live
        // tables.
        app.setUserInfo(app.getVideoApi().login("test", "1234").getData());
        app.prepareHome();
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The home screen, its live tab (page 0) playing through the system video view. */
    private void home() {
        controller = Robolectric.buildActivity(HomeActivity.class);
        // channel_decodepos "0" is written before setup so the first create already uses the
        // system video view; the live tab's view then becomes root.
        new SharedPrefs(controller.get()).put("channel_decodepos", "0");
        controller.setup();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AutoNewLiveTVFragment) {
                root = fragment.getView();
            }
        }
    }

    private ListView list(int id) {
        // The list is measured and laid out at 800 by 4000 so its rows exist as child views, which
        // click, longPress and the activated checks read through getChildAt.
        ListView list = root.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 4000);
        return list;
    }

    private String systemPath() {
        // The shadow keeps the path last given to the video view.
        return shadowOf((MyViedeoView) root.findViewById(R.id.videoView)).getVideoPath();
    }

    private void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private void longPress(ListView list, int position) {
        // The long-click listener is called directly with the row's child view.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
    }

    @Test
    public void playsTheFirstChannelWithTodaysGuide() throws Exception {
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // The current time is cut to HH:mm and parsed, so before and after are on the same day as
        // the parsed guide times and can be compared with them.
        long before = hm.parse(hm.format(new Date())).getTime();
        home();
        Await.until("first channel playing", () -> (LOCAL + "tvbus/citynews").equals(systemPath()));
        Await.until("guide listed", () -> list(R.id.list_epg).getCount() > 0);
        long after = hm.parse(hm.format(new Date())).getTime();
        ListView epg = list(R.id.list_epg);
        int marked = -1;
        for (int i = 0; i < epg.getChildCount(); i++) {
            if (epg.getChildAt(i).isActivated()) {
                marked = i;
            }
        }
        String[] times = ((EpgItem) epg.getItemAtPosition(marked)).getTime().split(" -- ");
        long start = hm.parse(times[0]).getTime();
        long end = hm.parse(times[1]).getTime();
        // The activated entry must have started by after and end after before; end <= start covers
        // a programme running past midnight, such as 23:30 -- 00:30.
        assertTrue(start <= after && (before < end || end <= start));
    }

    @Test
    public void eachSchemeTakesItsRouteAndTheLastChannelIsReplayed() throws Exception {
        home();
        Await.until("list filled", () -> list(R.id.list_result).getCount() > 0);
        // Key 0 holds every channel in list order, so a channel's index here is its row in the
        // list; each route's name must be in it.
        List<LiveChannelInfo> all = MyApplication.liveChannelsByCate.get(0);
        // Harbor TV's first source answers 404, so it plays from its second, vvtvbus one.
        String[][] routes = {{"Sports One", LOCAL + "tvbus/sportsone"}, {"World Report", LOCAL + "p2p/live/worldreport"},
                {"Harbor TV", LOCAL + "tvbus/harbortv"}, {"Metro 24", "http://live.example/stream/hls/metro24"}};
        for (String[] route : routes) {
            int position = 0;
            while (!all.get(position).getDname().equals(route[0])) {
                position++;
            }
            click(list(R.id.list_result), position);
            Await.until(route[0], () -> route[1].equals(systemPath()));
        }
        // This view opens the full-screen MyPlayerActivity.
        root.findViewById(R.id.layout_mouse).performClick();
        assertEquals(MyPlayerActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // The activity is torn down and the home built again; it must replay Metro 24, the channel
        // clicked last.
        tearDown();
        home();
        Await.until("last channel replayed", () -> routes[3][1].equals(systemPath()));
    }

    @Test
    public void longPressTogglesAFavouriteOutsideTheVipCategory() {
        home();
        Await.until("list filled", () -> list(R.id.list_result).getCount() > 0);
        ListView channels = list(R.id.list_result);
        // Category 1001's list fills as favourites are toggled; index 1 of the categories carries
        // its count.
        List<LiveChannelInfo> favourites = MyApplication.liveChannelsByCate.get(1001);
        longPress(channels, 0);
        assertEquals("City News", favourites.get(0).getDname());
        assertEquals(1, MyApplication.liveCates.get(1).getNum());
        longPress(channels, 0);
        assertTrue(favourites.isEmpty());
        assertEquals(0, MyApplication.liveCates.get(1).getNum());

        // In the VIP category a long press must add nothing to the favourites.
        int vip = MyApplication.liveCates.indexOf(MyApplication.vipInfo);
        click(list(R.id.list_select_category), vip);
        longPress(list(R.id.list_result), 0);
        assertTrue(favourites.isEmpty());
    }

    /** The full-screen player on City News (News, category 2), once its guide for today is in. */
    private MyPlayerFragment player() {
        // Category 2 and index 0 select City News; the player is taken as the activity's first
        // fragment.
        new SharedPrefs(MyApplication.getInstance()).put("channel_classifyid", "2");
        new SharedPrefs(MyApplication.getInstance()).put("channel_index", "0");
        controller = Robolectric.buildActivity(MyPlayerActivity.class).setup();
        MyPlayerFragment player = (MyPlayerFragment) controller.get().getSupportFragmentManager().getFragments().get(0);
        root = player.getView();
        Await.until("today's guide", () -> guide(player, "programInfoList").startsWith("City News, " + day(0)));
        return player;
    }

    /** The description of the first entry of the player's guide list field, "" when it is empty. */
    private static String guide(MyPlayerFragment player, String field) {
        List<EpgItem> list = ReflectionHelpers.getField(player, field);
        return list.isEmpty() ? "" : list.get(0).getDesc();
    }

    private static String day(int daysAgo) {
        // 86400000 ms is one day, so day(1) is yesterday's date in dd/MM/yyyy, the form the guide
        // descriptions begin with.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
    }

    /** What the player does while today's first programme has not begun: it looks up the day before. */
    private static void lookUpTheDayBefore(MyPlayerFragment player) {
        // With epgRequestFlag set, loadEpg is given yesterday as yyyyMMdd, and its result is read
        // from currentChannelEpg.
        ReflectionHelpers.setField(player, "epgRequestFlag", true);
        player.loadEpg(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));
        Await.until("the day before", () -> guide(player, "currentChannelEpg").startsWith("City News, " + day(1)));
    }

    @Test
    public void thePreviousDayLookupLeavesTodaysGuide() {
        MyPlayerFragment player = player();
        lookUpTheDayBefore(player);
        // Today's list must still hold today's City News guide after the lookup.
        assertTrue(guide(player, "programInfoList").startsWith("City News, " + day(0)));
    }

    @Test
    public void aChannelPickedAfterThePreviousDayLookupShowsItsOwnGuide() {
        MyPlayerFragment player = player();
        lookUpTheDayBefore(player);
        // Row 1 is World Report, whose own guide for today must replace City News's.
        click(list(R.id.mp_channel_list), 1);
        Await.until("World Report's guide", () -> guide(player, "programInfoList").startsWith("World Report, " + day(0)));
    }

    @Test
    public void theGuideOpensEmptyOnTheLockedVipCategory() {
        MyPlayerFragment player = player();
        ListView categories = list(R.id.mp_category_list);
        int vip = MyApplication.liveCates.indexOf(MyApplication.vipInfo);
        // The selection listener is called with the VIP position, and the guide opened from there
        // must be empty.
        categories.getOnItemSelectedListener().onItemSelected(categories, null, vip, vip);
        root.findViewById(R.id.mp_show_epg_button).performClick();
        assertEquals("", guide(player, "programInfoList"));
    }

    @Test
    public void theOtherVersionPlaysItsFirstChannel() {
        NewLiveTVFragment fragment = new NewLiveTVFragment();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        // The fragment is marked visible after it is committed, and it plays through its
        // UpVideoView.
        fragment.setUserVisibleHint(true);
        root = fragment.getView();
        UpVideoView player = root.findViewById(R.id.video_view_uv);
        Await.until("first channel playing", player::isPlaying);
        assertEquals(View.GONE, root.findViewById(R.id.loading_layout).getVisibility());
        assertTrue(list(R.id.channel_list).getChildAt(0).isActivated());
    }

    /** The other version alone in an activity; root is its view. */
    private NewLiveTVFragment other() {
        NewLiveTVFragment fragment = new NewLiveTVFragment();
        controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        return fragment;
    }

    // {category list, channel list} of the tab (home()) and of the other version (other()).
    private static final int[][] LISTS = {{R.id.list_select_category, R.id.list_result}, {R.id.cate_list, R.id.channel_list}};

    private Fragment open(int[] lists) {
        // Only the exact LISTS[1] array picks the other version; for the tab, the fragment
        // returned is the one whose view is root.
        if (lists == LISTS[1]) {
            return other();
        }
        home();
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.getView() == root) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void aViewMadeAgainShowsEachCategoryOnce() throws Exception {
        for (int[] lists : LISTS) {
            Fragment fragment = open(lists);
            FragmentManager manager = controller.get().getSupportFragmentManager();
            // Detaching and attaching again makes the fragment create its view anew; the category
            // list must then hold each category once, matching liveCates.
            manager.beginTransaction().detach(fragment).commitNow();
            manager.beginTransaction().attach(fragment).commitNow();
            root = fragment.getView();
            assertEquals(MyApplication.liveCates.size(), list(lists[0]).getCount());
            tearDown();
        }
    }

    @Test
    public void aCategoryOnlyBrowsedIsNotTakenForThePlayingChannelsOnReturn() throws Exception {
        int all = MyApplication.liveChannelsByCate.get(0).size();
        for (int[] lists : LISTS) {
            open(lists);
            Await.until("list filled", () -> list(lists[1]).getCount() == all);
            // Channel row 6 is played, category 4 is only browsed, and after the restart the
            // channel list must again hold all channels.
            click(list(lists[1]), 6);
            click(list(lists[0]), 4);
            controller.pause().stop().restart().start().resume();
            assertEquals(all, list(lists[1]).getCount());
            tearDown();
        }
    }

    @Test
    public void aPlainStreamShownEndsItsStallTimer() throws Exception {
        // For each version: its loading view and video view, and the name of its stall timer
        // field.
        int[][] views = {{R.id.layout_loading, R.id.videoview}, {R.id.loading_layout, R.id.video_view_uv}};
        String[] timers = {"refreshTimer", "progressTimer"};
        for (int v = 0; v < 2; v++) {
            Fragment fragment = open(LISTS[v]);
            // decodepos "1" is written after opening, and the restart that follows runs the
            // activity's start and resume again with it in place.
            new SharedPrefs(controller.get()).put("channel_decodepos", "1");
            controller.pause().stop().restart().start().resume();
            View loading = root.findViewById(views[v][0]);
            UpVideoView player = root.findViewById(views[v][1]);
            String timer = timers[v];
            Await.until("first channel playing", player::isPlaying);
            // Metro 24, then Cinema Plus: plain URLs, the second starting the stall timer as it loads.
            for (int position : new int[]{2, 7}) {
                click(list(LISTS[v][1]), position);
                // Each click must end with the loading view hidden and the version's timer field
                // cleared.
                Await.until("shown, timer ended", () -> loading.getVisibility() == View.GONE
                        && ReflectionHelpers.getField(fragment, timer) == null);
            }
            tearDown();
        }
    }

    @Test
    public void theOtherVersionStopsItsVsCoreStreamWhenDestroyed() throws Exception {
        other();
        Await.until("list filled", () -> list(R.id.channel_list).getCount() > 0);
        click(list(R.id.channel_list), 4);
        // Sports One's vvtvbus source plays on vsCore, which pulls its stream each second.
        Await.until("vsCore pulling", () -> ReflectionHelpers.getField(VSCore.getInstance(), "infoTask") != null);
        tearDown();
        // Destroying the activity must make vsCore drop its infoTask.
        Await.until("vsCore stopped", () -> ReflectionHelpers.getField(VSCore.getInstance(), "infoTask") == null);
    }
}
