/*
 * Shows a recommendation page with four movie tiles, three series tiles and search, favorite and
 * history buttons, and opens the chosen screen or item on a tap. Tile data reaches the page by two
 * routes. loadData pulls the application-wide recommendation data once the view exists, the
 * inherited visible flag is set and data is present. An EventBus VodRecmdDataResp event pushes
 * data on the main thread. Both routes call bindMovies and bindSeries, which build an item list
 * per section and hand items to tiles in order. A tile tap reads back the DramaInfo stored in that
 * tile and passes it to DramaLauncher.
 */
package com.solvetia.ai.iplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodHpRecmdResp;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.model.VodRecmdTypeResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.FavoriteActivity;
import com.solvetia.ai.iplay.activity.HistoryActivity;
import com.solvetia.ai.iplay.activity.SearchActivity;
import com.solvetia.ai.iplay.util.DramaLauncher;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;
import com.solvetia.ai.iplay.view.SmallMainFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One listener serves every button and tile wired in setClickListeners, so onClick tells them
 * apart only by view id.
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set from getActivity in onCreateView and used as the starting context for every intent and
     * every DramaLauncher call.
     */
    private Context context;
    /**
     * Becomes true once onCreateView has found the views and attached listeners; loadData checks
     * it so binding never touches tile fields that are still null.
     */
    private boolean created;
    /**
     * Each loadData call overwrites this with whether the application holds recommendation data,
     * and only that same call reads it.
     */
    private boolean ready;

    private FrameLayout searchButton;
    private FrameLayout favoriteButton;
    private FrameLayout historyButton;

    private BigMainFrameLayout bigMovie1;
    private SmallMainFrameLayout smallMovie1;
    private SmallMainFrameLayout smallMovie2;

    private SmallMainFrameLayout smallSeries1;
    private SmallMainFrameLayout smallAnime1;

    /**
     * Null until findViews runs; the two scroll overrides below check for that.
     */
    private HorizontalScrollView recommendScroll;

    private BigMainFrameLayout bigSeries1;
    private BigMainFrameLayout bigMovie2;

    @Override
    protected void loadData() {

        ready = MyApplication.getInstance().getVodRecmdData() != null;
        // Binding waits for all three conditions. When the gate fails here, data can still arrive
        // later through onEventMainThread.
        if (created && visible && ready){
            // Both binders get the same application data, and each may replace it with homepage
            // data according to its own flag.
            bindMovies(MyApplication.getInstance().getVodRecmdData());
            bindSeries(MyApplication.getInstance().getVodRecmdData());
        }

    }

    @Override
    public void scrollToEnd() {
        super.scrollToEnd();

        // The scroll view is null until onCreateView has run, so earlier calls do only the base
        // class work.
        if (recommendScroll != null){
            // fullScroll with FOCUS_RIGHT moves the content to its right edge.
            recommendScroll.fullScroll(View.FOCUS_RIGHT);
        }

    }

    @Override
    public void scrollToStart() {
        super.scrollToStart();

        if (recommendScroll != null){
            // Sets both offsets to zero, which brings the row back to its left edge.
            recommendScroll.scrollTo(0, 0);
        }

    }

    @Override
    public void onClick(View v) {

        // Stays null for the three button cases and for any unmatched id, so the playDrama call
        // after the switch returns without effect for them.
        DramaInfo dramaInfo = null;

        switch (v.getId()){

            // Search gets videoType 0 and this page's title; favorite and history get only the
            // title.
            case R.id.recommend_search_button:
                Intent searchIntent = new Intent();
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                searchIntent.putExtra("videoType", 0);
                searchIntent.putExtra("title", title);
                searchIntent.setClass(context, SearchActivity.class);
                context.startActivity(searchIntent);
                break;
            case R.id.recommend_favorite_button:
                Intent favoriteIntent = new Intent();
                favoriteIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                favoriteIntent.putExtra("title", title);
                favoriteIntent.setClass(context, FavoriteActivity.class);
                context.startActivity(favoriteIntent);
                break;
            case R.id.recommend_history_button:
                Intent historyIntent = new Intent();
                historyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                historyIntent.putExtra("title", title);
                historyIntent.setClass(context, HistoryActivity.class);
                context.startActivity(historyIntent);
                break;
            // Tile cases only read back the DramaInfo last stored by bindMovies or bindSeries; the
            // launch happens after the switch.
            case R.id.recommend_big_movie1:
                dramaInfo = bigMovie1.getDramaInfo();
                break;
            case R.id.recommend_small_movie1:
                dramaInfo = smallMovie1.getDramaInfo();
                break;
            case R.id.recommend_small_movie2:
                dramaInfo = smallMovie2.getDramaInfo();
                break;
            case R.id.recommend_small_series1:
                dramaInfo = smallSeries1.getDramaInfo();
                break;
            case R.id.recommend_small_anime1:
                dramaInfo = smallAnime1.getDramaInfo();
                break;
            case R.id.recommend_big_series1:
                dramaInfo = bigSeries1.getDramaInfo();
                break;
            case R.id.recommend_big_movie2:
                dramaInfo = bigMovie2.getDramaInfo();
                break;

        }

        playDrama(dramaInfo);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The activity supplies the context for inflation, intents and DramaLauncher.
        context = getActivity();

        // With no parent given, layout parameters on the layout's root are not resolved against
        // the container; the returned view is attached by the fragment framework.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_recommend, null);

        // The title has to be set before any click can happen, because every launched screen and
        // DramaLauncher receive it.
        title = getResources().getString(R.string.title_recommend);

        // Registered here and unregistered only in onDestroy. EventBus rejects a second register
        // of the same subscriber, so a view created again before onDestroy does not register.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // findViews must come first, since setClickListeners dereferences every field it fills.
        findViews();
        setClickListeners();

        // Set only after the views and listeners exist, so the loadData call that follows can bind
        // data already held by the application.
        created = true;

        loadData();

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register in onCreateView; after this call no more data events reach the
        // fragment.
        EventBus.getDefault().unregister(this);

    }

    /**
     * ThreadMode.MAIN delivers each posted VodRecmdDataResp on the main thread, which lets the
     * binders change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp vodRecmdDataResp){

        bindMovies(vodRecmdDataResp);
        bindSeries(vodRecmdDataResp);

    }

    private void playDrama(DramaInfo dramaInfo) {

        // Null comes from a button click or from a tile that holds no item.
        if (dramaInfo == null){
            return;
        }

        // The item's own mtype goes along with the page title as the launch type.
        DramaLauncher.launch(context, dramaInfo, title, dramaInfo.getMtype());

    }

    /**
     * setClickListeners and the binders use these fields without null checks, so each id must
     * resolve in fragment_recommend.
     */
    private void findViews() {

        searchButton = rootView.findViewById(R.id.recommend_search_button);
        favoriteButton = rootView.findViewById(R.id.recommend_favorite_button);
        historyButton = rootView.findViewById(R.id.recommend_history_button);

        bigMovie1 = rootView.findViewById(R.id.recommend_big_movie1);
        smallMovie1 = rootView.findViewById(R.id.recommend_small_movie1);
        smallMovie2 = rootView.findViewById(R.id.recommend_small_movie2);

        smallSeries1 = rootView.findViewById(R.id.recommend_small_series1);
        smallAnime1 = rootView.findViewById(R.id.recommend_small_anime1);

        bigSeries1 = rootView.findViewById(R.id.recommend_big_series1);

        recommendScroll = rootView.findViewById(R.id.recommend_scroll);

        bigMovie2 = rootView.findViewById(R.id.recommend_big_movie2);

    }

    private void setClickListeners() {

        searchButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        bigMovie1.setOnClickListener(this);
        bigMovie2.setOnClickListener(this);

        smallMovie1.setOnClickListener(this);
        smallMovie2.setOnClickListener(this);

        smallSeries1.setOnClickListener(this);
        smallAnime1.setOnClickListener(this);

        bigSeries1.setOnClickListener(this);

    }

    /**
     * Fills at most the four movie tiles, in the order bigMovie1, smallMovie1, smallMovie2,
     * bigMovie2.
     */
    private void bindMovies(VodRecmdDataResp vodRecmdDataResp) {

        VodHpRecmdResp vodHpRecmdResp = MyApplication.getInstance().getVodHpRecmd();
        // When homepage data exists and its newest-open flag is 0, that data replaces the
        // argument, so the event or application payload is not used for movies. Any other flag
        // value keeps the argument.
        if (vodHpRecmdResp != null && vodHpRecmdResp.getIsOpenNewest() == 0) {
            vodRecmdDataResp = vodHpRecmdResp.getData();
        }
        // Covers both a null argument and homepage data whose getData returned null.
        if (vodRecmdDataResp == null) {
            return;
        }

        VodRecmdTypeResp vodRecmdTypeResp = vodRecmdDataResp.getMovies();

        // Top up with newest and hottest items when recommendations are too few
        List<DramaInfo> dramaInfoList = new ArrayList<>();
        List<DramaInfo> recommendDramaInfoList = vodRecmdTypeResp.getRecommend();
        if (recommendDramaInfoList != null) dramaInfoList.addAll(recommendDramaInfoList);
        // Whole lists are appended, not just the shortfall, and nothing is de-duplicated. The
        // threshold is 4, one per tile. Example: 2 recommended plus 5 newest gives 7 items,
        // hottest is skipped, and the tiles show rec[0], rec[1], newest[0], newest[1].
        if (dramaInfoList.size() < 4 && vodRecmdTypeResp.getNewest() != null) {
            dramaInfoList.addAll(vodRecmdTypeResp.getNewest());
        }
        if (dramaInfoList.size() < 4 && vodRecmdTypeResp.getHottest() != null) {
            dramaInfoList.addAll(vodRecmdTypeResp.getHottest());
        }
        // The cascade assigns as many leading items as there are tiles, and tiles past the list
        // length are not touched. Example: 3 items fill bigMovie1, smallMovie1 and smallMovie2,
        // and bigMovie2 keeps whatever item an earlier bind gave it. An empty list changes
        // nothing.
        if (dramaInfoList.size() > 3) {
            bigMovie1.setDramaInfo(dramaInfoList.get(0));
            smallMovie1.setDramaInfo(dramaInfoList.get(1));
            smallMovie2.setDramaInfo(dramaInfoList.get(2));
            bigMovie2.setDramaInfo(dramaInfoList.get(3));
        } else if (dramaInfoList.size() > 2) {
            bigMovie1.setDramaInfo(dramaInfoList.get(0));
            smallMovie1.setDramaInfo(dramaInfoList.get(1));
            smallMovie2.setDramaInfo(dramaInfoList.get(2));
        } else if (dramaInfoList.size() > 1) {
            bigMovie1.setDramaInfo(dramaInfoList.get(0));
            smallMovie1.setDramaInfo(dramaInfoList.get(1));
        } else if (dramaInfoList.size() > 0) {
            bigMovie1.setDramaInfo(dramaInfoList.get(0));
        }

    }

    /**
     * Same top-up as bindMovies, but the threshold is 3 and the third item goes to the smallAnime1
     * tile. Example: 1 recommended plus 4 newest gives 5 items, and the tiles show rec[0],
     * newest[0], newest[1].
     */
    private void bindSeries(VodRecmdDataResp vodRecmdDataResp) {

        VodHpRecmdResp vodHpRecmdResp = MyApplication.getInstance().getVodHpRecmd();
        // Unlike bindMovies, this switch depends on getIsOpen, so movies and series can come from
        // different sources in one refresh. Example: getIsOpenNewest 1 and getIsOpen 0 take movies
        // from the argument and series from the homepage data.
        if (vodHpRecmdResp != null && vodHpRecmdResp.getIsOpen() == 0) {
            vodRecmdDataResp = vodHpRecmdResp.getData();
        }
        if (vodRecmdDataResp == null) {
            return;
        }

        VodRecmdTypeResp vodRecmdTypeResp = vodRecmdDataResp.getSeries();

        List<DramaInfo> dramaInfoList = new ArrayList<>();
        List<DramaInfo> recommendDramaInfoList = vodRecmdTypeResp.getRecommend();
        if (recommendDramaInfoList != null) dramaInfoList.addAll(recommendDramaInfoList);
        if (dramaInfoList.size() < 3 && vodRecmdTypeResp.getNewest() != null) {
            dramaInfoList.addAll(vodRecmdTypeResp.getNewest());
        }
        if (dramaInfoList.size() < 3 && vodRecmdTypeResp.getHottest() != null) {
            dramaInfoList.addAll(vodRecmdTypeResp.getHottest());
        }
        // Tiles past the list length keep their earlier item, as in bindMovies.
        if (dramaInfoList.size() > 2) {
            bigSeries1.setDramaInfo(dramaInfoList.get(0));
            smallSeries1.setDramaInfo(dramaInfoList.get(1));
            smallAnime1.setDramaInfo(dramaInfoList.get(2));
        } else if (dramaInfoList.size() > 1) {
            bigSeries1.setDramaInfo(dramaInfoList.get(0));
            smallSeries1.setDramaInfo(dramaInfoList.get(1));
        } else if (dramaInfoList.size() > 0) {
            bigSeries1.setDramaInfo(dramaInfoList.get(0));
        }

    }

    private void bindAnimes() {

        VodRecmdTypeResp vodRecmdTypeResp = MyApplication.getInstance().getVodRecmdData().getAnimes();

        List<DramaInfo> dramaInfoList = new ArrayList<>();
        List<DramaInfo> recommendDramaInfoList = vodRecmdTypeResp.getRecommend();
        if (recommendDramaInfoList != null) dramaInfoList.addAll(recommendDramaInfoList);
        if (dramaInfoList.size() < 1 && vodRecmdTypeResp.getNewest() != null) {
            dramaInfoList.addAll(vodRecmdTypeResp.getNewest());
        }
        if (dramaInfoList.size() < 1 && vodRecmdTypeResp.getHottest() != null) {
            dramaInfoList.addAll(vodRecmdTypeResp.getHottest());
        }
        if (dramaInfoList.size() > 0) {
            smallAnime1.setDramaInfo(dramaInfoList.get(0));
        }

    }

}
