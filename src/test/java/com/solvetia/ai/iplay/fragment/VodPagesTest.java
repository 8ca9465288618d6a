/*
 * Tests the films, series, newest, anime and recommend pages by hosting each in a bare
 * FragmentActivity under Robolectric, then posting the home recommendation on the default EventBus
 * and checking the tiles it fills and the intents that clicks start. setUp logs in through the
 * application's video API and fetches the recommendation, so assertions compare against the same
 * object the pages receive. started() takes each launched intent from the application's shadow
 * queue, and open() builds it into an activity when a test needs to drive it further. Await polls
 * for work that finishes after the call returns.
 */
package com.solvetia.ai.iplay.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.lanvelor.model.VodRecmdDataResp;
import com.solvetia.ai.iplay.Await;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.CategoryActivity;
import com.solvetia.ai.iplay.activity.FavoriteActivity;
import com.solvetia.ai.iplay.activity.HistoryActivity;
import com.solvetia.ai.iplay.activity.VodPlayerActivity;
import com.solvetia.ai.iplay.db.HistoryRepository;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.DramaLauncher;
import com.solvetia.ai.iplay.util.FavoriteManager;
import com.solvetia.ai.iplay.view.HorMainFrameLayout;

import ev.player.MyPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The films and series pages hosted as the home hosts them, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodPagesTest {

    private MyApplication app;
    /**
     * Fetched in setUp. Tests read expected dramas from it, and postRecommendation hands this same
     * object to the pages, so trimming its lists in a test changes what the pages show.
     */
    private VodRecmdDataResp recommend;

    /**
     * The server is started once for the whole class, not per test.
     */
    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void setUp() {
        // Calling tearDown here as well gives a fresh default bus even when an earlier class left
        // one behind.
        tearDown();
        // Drops the static HistoryRepository instance held from an earlier test, so history that
        // watch() recorded there is not read through the old singleton.
        ReflectionHelpers.setStaticField(HistoryRepository.class, "instance", null);
        app = (MyApplication) RuntimeEnvironment.getApplication();
        app.startTv();
        // A return code of 0 means the login succeeded. A failed login stops the test here, not in
        // a later assertion about missing data.
        assertEquals(0, app.getVideoApi().login("test", "1234").getRet_code());
        app.prepareHome();
        recommend = app.getVideoApi().requestHomeRecommend().getData();
    }

    @After
    public void tearDown() {
        // The hosted pages stay registered, and a MAIN post left queued marks the bus busy: each test
        // starts and leaves with a new default EventBus.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** A page in an activity, shown as the home's pager shows its current page. */
    private static <T extends BaseFragment> T host(T page) {
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The visible hint is set before the commit, as for the pager's current page. commitNow
        // runs the transaction synchronously, so rootView exists when this returns.
        page.setUserVisibleHint(true);
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        return page;
    }

    /** The home's recommendation: cached, then posted (HomeActivity's RecommendLoadTask). */
    private void postRecommendation() {
        // Caching comes first because a page hosted after the post reads the cached value, as the
        // series page does in the first test.
        app.setVodRecmdData(recommend);
        EventBus.getDefault().post(recommend);
    }

    private <T extends View> T view(BaseFragment page, int id) {
        // The generic return lets callers assign to any View subtype without a cast; a wrong type
        // fails with ClassCastException at the assignment.
        return page.rootView.findViewById(id);
    }

    private Intent started(Class<?> type) {
        // Peeking waits without consuming. getNextStartedActivity then removes the intent, so each
        // call takes exactly one started activity and a later expected start needs another call.
        Await.until(type.getSimpleName() + " started", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Intent click(BaseFragment page, int id, Class<?> type) {
        view(page, id).performClick();
        return started(type);
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pick(AdapterView<?> list, int position) {
        // getChildAt counts from the first visible row, so positions are only valid while the list
        // is scrolled to its top.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void aTileOpensThePlayerAtItsDramasFirstEpisodeWithEverySeason() {
        MoviesFragment movies = host(new MoviesFragment());
        postRecommendation();
        // the series page comes after the post: it fills from the cached recommendation
        SeriesFragment series = host(new SeriesFragment());

        HorMainFrameLayout tile = view(movies, R.id.home_page_second_pory_one);
        DramaInfo film = recommend.getMovies().getNewest().get(0);
        assertEquals(film.getDid(), tile.getDramaInfo().getDid());
        assertEquals(film.getDname(), ((TextView) tile.findViewById(R.id.txt_itemDramaName)).getText().toString());
        Intent intent = click(movies, R.id.home_page_second_pory_one, VodPlayerActivity.class);
        assertEquals(film.getDid(), ((DramaInfo) intent.getParcelableExtra("dramaInfo")).getDid());
        VideoInfo first = intent.getParcelableExtra("videoInfo");
        assertEquals(1, first.getSeason());
        assertEquals(1, first.getEpisode());
        // The index is zero-based: episode 1 is at position 0.
        assertEquals(0, intent.getIntExtra("episodeListPrePostion", -1));

        DramaInfo show = recommend.getSeries().getRecommend().get(0);
        assertEquals(show.getDid(), ((HorMainFrameLayout) view(series, R.id.series_recommend_big1)).getDramaInfo().getDid());
        intent = click(series, R.id.series_recommend_big1, VodPlayerActivity.class);
        @SuppressWarnings("unchecked")
        Map<Integer, List<VideoInfo>> seasons = (Map<Integer, List<VideoInfo>>) intent.getSerializableExtra("seasonMap");
        List<VideoInfo> all = app.getVideoApi().requestVideos(show.getDid());
        List<VideoInfo> walked = new ArrayList<>();
        for (int s = 1; s <= seasons.size(); s++) {
            for (VideoInfo video : seasons.get(s)) {
                assertEquals(s, video.getSeason());
                walked.add(video);
            }
        }
        assertEquals(all.size(), walked.size());
        assertTrue(seasons.size() > 1);
        assertEquals(1, ((VideoInfo) intent.getParcelableExtra("videoInfo")).getEpisode());

        // a drama the server does not know: a toast, no player
        DramaInfo unknown = new DramaInfo();
        unknown.setDid(999);
        ((HorMainFrameLayout) view(movies, R.id.home_page_second_pop_one)).setDramaInfo(unknown);
        view(movies, R.id.home_page_second_pop_one).performClick();
        Await.until("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.vod_load_failed), ShadowToast.getTextOfLatestToast());
        // Null means nothing was queued; the two earlier starts were already consumed by
        // started().
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void aPageWhoseViewIsMadeAgainStillFillsTopsUpShortRecommendationsAndScrollsToItsEnd() {
        List<DramaInfo> films = recommend.getMovies().getRecommend();
        List<DramaInfo> shows = recommend.getSeries().getRecommend();
        // Films are cut to 3 and shows to 2, so the recommend page must top them up. With 3 films
        // left, the slot checked as fourth gets movies newest.get(0). With 2 shows left, the third
        // slot gets series newest.get(0).
        films.subList(3, films.size()).clear();
        shows.subList(2, shows.size()).clear();
        BaseFragment[] pages = {new AnimeFragment(), new MoviesFragment(), new NewestFragment(),
                new SeriesFragment(), new RecommendFragment()};
        for (BaseFragment page : pages) {
            // Detach then attach destroys and rebuilds each page's view, so the post below must
            // reach pages whose views were made again.
            host(page).getFragmentManager().beginTransaction().detach(page).commitNow();
            page.getFragmentManager().beginTransaction().attach(page).commitNow();
        }
        postRecommendation();
        // Lets the main-thread posts from the bus run before the slots are read.
        Await.run(100);
        HorMainFrameLayout fourth = view(pages[4], R.id.recommend_big_movie2);
        assertEquals(recommend.getMovies().getNewest().get(0).getDid(), fourth.getDramaInfo().getDid());
        HorMainFrameLayout third = view(pages[4], R.id.recommend_small_anime1);
        assertEquals(recommend.getSeries().getNewest().get(0).getDid(), third.getDramaInfo().getDid());

        // the newest page scrolls to its end (computeScroll: the frame a screen would draw)
        pages[2].scrollToEnd();
        Await.run(400);
        View scroller = view(pages[2], R.id.home_page_fourth_scroller);
        scroller.computeScroll();
        // A direction of 1 means rightward. False means there is no more content to the right, so
        // the scroll reached the end.
        assertFalse(scroller.canScrollHorizontally(1));
    }

    @Test
    public void theFilmsCategoryButtonListsFilmCategoriesAndTheChosenOnesDramas() {
        MoviesFragment movies = host(new MoviesFragment());
        Intent intent = click(movies, R.id.categoryButton, CategoryActivity.class);
        // Type 1 is films; the history test uses 2 for series.
        assertEquals(1, intent.getIntExtra("videoType", 0));
        CategoryActivity activity = open(CategoryActivity.class, intent);
        AdapterView<?> cates = activity.findViewById(R.id.category_list);
        AdapterView<?> grid = activity.findViewById(R.id.category_grid);
        // The categories load asynchronously. There are 3; the first, Action, is shown first and
        // lists 5 films. Picking index 2, Drama, reloads the grid with 4.
        Await.until("categories", () -> cates.getAdapter() != null && cates.getAdapter().getCount() == 3);
        assertEquals("Action", cates.getAdapter().getItem(0));
        Await.until("Action films", () -> grid.getAdapter().getCount() == 5);

        pick(cates, 2);
        assertEquals("Drama", cates.getAdapter().getItem(2));
        Await.until("Drama films", () -> grid.getAdapter().getCount() == 4);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            names.add(((DramaInfo) grid.getAdapter().getItem(i)).getDname());
        }
        // names.toString() is the failure message, so a mismatch shows the actual titles.
        assertTrue(names.toString(), names.contains("Harbor Lights") && names.contains("Winter Garden"));

        pick(grid, 1);
        Intent play = started(VodPlayerActivity.class);
        assertEquals(((DramaInfo) grid.getAdapter().getItem(1)).getDid(), ((DramaInfo) play.getParcelableExtra("dramaInfo")).getDid());
    }

    /** Plays the intent's video a while, then leaves it (its position is saved). */
    private static void watch(Intent intent) {
        ActivityController<VodPlayerActivity> player = Robolectric.buildActivity(VodPlayerActivity.class, intent).setup();
        // The player field is read by reflection and is null until the activity creates it, so
        // both the null check and the ready state are polled.
        Await.until("playing", () -> ReflectionHelpers.getField(player.get(), "exoPlayer") != null
                && ReflectionHelpers.<SimpleExoPlayer>getField(player.get(), "exoPlayer").getPlaybackState() == Player.STATE_READY);
        // Plays for a while so the saved position is past the start.
        Await.run(2200);
        player.pause().stop().destroy();
    }

    /** Picks the only history entry and opens the player it starts, which asks to resume. */
    private Intent reopen(HistoryActivity history, String label) {
        AdapterView<?> grid = history.findViewById(R.id.vod_list);
        Await.until("history", () -> grid.getAdapter().getCount() == 1);
        // The empty-list view must be hidden once an entry exists.
        assertEquals(View.GONE, history.findViewById(R.id.vod_empty).getVisibility());
        String text = ((TextView) grid.getChildAt(0).findViewById(R.id.txt_itemDramaName)).getText().toString();
        assertTrue(text, text.startsWith(label));
        // Clears earlier dialogs, so the one found below comes from this player.
        ShadowAlertDialog.reset();
        pick(grid, 0);
        Intent intent = started(VodPlayerActivity.class);
        VodPlayerActivity again = open(VodPlayerActivity.class, intent);
        Await.until("resume question", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(again.getString(R.string.history_title),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return intent;
    }

    @Test
    public void aWatchedFilmOrEpisodeIsInTheHistoryAndReopensThereWithTheResumeQuestion() {
        MoviesFragment movies = host(new MoviesFragment());
        postRecommendation();
        DramaInfo film = recommend.getMovies().getNewest().get(0);
        watch(click(movies, R.id.home_page_second_pory_one, VodPlayerActivity.class));
        Intent intent = click(movies, R.id.historyButton, HistoryActivity.class);
        // History labels read as the drama name, then season and episode: film episode 1 of season
        // 1 shows "· S1 E1".
        reopen(open(HistoryActivity.class, intent), film.getDname() + " · S1 E1");

        // a series episode (S2 E2): in the series history, reopened at that episode
        DramaInfo show = recommend.getSeries().getRecommend().get(0);
        DramaLauncher.launch(app, show, show.getDname(), 2, 2, 2);
        watch(started(VodPlayerActivity.class));
        // Reuses the history intent with type 2, which opens the series history instead of the
        // films history.
        intent.putExtra("videoType", 2);
        Intent episode = reopen(open(HistoryActivity.class, intent), show.getDname() + " · S2 E2");
        VideoInfo video = episode.getParcelableExtra("videoInfo");
        assertEquals(2, video.getSeason());
        assertEquals(2, video.getEpisode());
        // Episode 2 is at zero-based position 1 in the episode list.
        assertEquals(1, episode.getIntExtra("episodeListPrePostion", -1));
    }

    @Test
    public void aFavouriteChannelIsListedAndPlaysInTheFullScreenPlayer() {
        // Category 0's channel list; each channel whose name matches is added to the favourites.
        List<LiveChannelInfo> all = MyApplication.liveChannelsByCate.get(0);
        for (String name : new String[]{"Goal TV", "Metro 24"}) {
            for (LiveChannelInfo channel : all) {
                if (channel.getDname().equals(name)) {
                    FavoriteManager.addFavorite(channel);
                }
            }
        }
        MoviesFragment movies = host(new MoviesFragment());
        FavoriteActivity favorites = open(FavoriteActivity.class, click(movies, R.id.favoriteButton, FavoriteActivity.class));
        AdapterView<?> list = favorites.findViewById(R.id.vod_list);
        // Two were added, Goal TV then Metro 24, and the assertion expects Metro 24 at index 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Metro 24", ((LiveChannelInfo) list.getAdapter().getItem(1)).getDname());

        pick(list, 1);
        ActivityController<MyPlayerActivity> player = Robolectric.buildActivity(MyPlayerActivity.class,
                started(MyPlayerActivity.class)).setup();
        VideoView video = player.get().findViewById(R.id.mp_system_video_view);
        // Polls the system VideoView's path until it is Metro 24's stream URL.
        Await.until("Metro 24 playing", () -> "http://live.example/stream/hls/metro24".equals(shadowOf(video).getVideoPath()));
        assertEquals("Metro 24", ((TextView) player.get().findViewById(R.id.mp_channel_name)).getText().toString());
        player.get().finish();
        player.pause().stop().destroy();
        // The short run lets work queued during teardown finish before the next test.
        Await.run(500);
    }
}
