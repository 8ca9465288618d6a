/*
 * Fills three "newest" and five "recommend" movie slots and handles taps that play an entry or
 * open the category, favorite or history screen. Data come from MyApplication's recommendation
 * data or an event's payload, but showRecommendations switches to the homepage recommendation's
 * data whenever that object exists and its getIsOpen() is 0. onCreateView inflates the layout,
 * registers with EventBus, looks up and wires the views, then calls loadData. BaseFragment calls
 * loadData again whenever the fragment becomes visible, and onDestroy ends the EventBus
 * registration.
 */
package com.solvetia.ai.iplay.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodHpRecmdResp;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.model.VodRecmdTypeResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.CategoryActivity;
import com.solvetia.ai.iplay.activity.FavoriteActivity;
import com.solvetia.ai.iplay.activity.HistoryActivity;
import com.solvetia.ai.iplay.util.DramaLauncher;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MoviesFragment extends BaseFragment implements View.OnClickListener {

    private BigMainFrameLayout newestFirst;
    private BigMainFrameLayout newestSecond;
    /**
     * Set at the end of view setup in onCreateView; loadData reads it together with visible.
     */
    private boolean viewCreated;
    private BigMainFrameLayout newestThird;
    private Context context;
    private RelativeLayout categoryButton;
    private RelativeLayout favoriteButton;
    private RelativeLayout historyButton;
    private BigMainFrameLayout recommendFirst;
    private BigMainFrameLayout recommendSecond;
    private BigMainFrameLayout recommendThird;
    private BigMainFrameLayout recommendFourth;
    private BigMainFrameLayout recommendFifth;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_movies, null);
        title = getResources().getString(R.string.movies_title);

        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        findViews();
        bindClickListeners();

        viewCreated = true;
        loadData();

        return rootView;
    }

    /**
     * Slots are filled in list order up to their count, and slots beyond a list's size keep their
     * earlier content. For example, 7 recommendations fill all five recommend slots and drop the
     * last two, while 2 newest entries set only the first two newest slots.
     */
    private void showRecommendations(VodRecmdDataResp vodRecmdData) {
        VodHpRecmdResp vodHpRecmdResp = MyApplication.getInstance().getVodHpRecmd();
        // When this override applies, its data replace the argument even if getData() is null, in
        // which case the method returns below without drawing anything.
        if (vodHpRecmdResp != null && vodHpRecmdResp.getIsOpen() == 0) {
            vodRecmdData = vodHpRecmdResp.getData();
        }

        if (vodRecmdData == null) {
            return;
        }

        // getMovies() is dereferenced directly, so the chosen data object must carry a movies
        // section. Either list inside it may be null, which leaves that row unchanged.
        VodRecmdTypeResp recmdType = vodRecmdData.getMovies();
        List<DramaInfo> newest = recmdType.getNewest();
        List<DramaInfo> recommends = recmdType.getRecommend();

        if (newest != null) {
            if (newest.size() > 2) {
                newestFirst.setDramaInfo(newest.get(0));
                newestSecond.setDramaInfo(newest.get(1));
                newestThird.setDramaInfo(newest.get(2));

            } else if (newest.size() > 1) {
                newestFirst.setDramaInfo(newest.get(0));
                newestSecond.setDramaInfo(newest.get(1));

            } else if (newest.size() > 0) {
                newestFirst.setDramaInfo(newest.get(0));

            }
        }

        if (recommends != null) {
            if (recommends.size() > 4) {
                recommendFirst.setDramaInfo(recommends.get(0));
                recommendSecond.setDramaInfo(recommends.get(1));
                recommendThird.setDramaInfo(recommends.get(2));
                recommendFourth.setDramaInfo(recommends.get(3));
                recommendFifth.setDramaInfo(recommends.get(4));

            } else if (recommends.size() > 3) {
                recommendFirst.setDramaInfo(recommends.get(0));
                recommendSecond.setDramaInfo(recommends.get(1));
                recommendThird.setDramaInfo(recommends.get(2));
                recommendFourth.setDramaInfo(recommends.get(3));

            } else if (recommends.size() > 2) {
                recommendFirst.setDramaInfo(recommends.get(0));
                recommendSecond.setDramaInfo(recommends.get(1));
                recommendThird.setDramaInfo(recommends.get(2));

            } else if (recommends.size() > 1) {
                recommendFirst.setDramaInfo(recommends.get(0));
                recommendSecond.setDramaInfo(recommends.get(1));

            } else if (recommends.size() > 0) {
                recommendFirst.setDramaInfo(recommends.get(0));

            }
        }
    }

    private void findViews() {
        categoryButton = rootView.findViewById(R.id.categoryButton);
        favoriteButton = rootView.findViewById(R.id.favoriteButton);
        historyButton = rootView.findViewById(R.id.historyButton);

        // The pory ids back the newest row and the pop ids back the recommend row; onClick maps
        // the same ids back to these fields.
        newestFirst = rootView.findViewById(R.id.home_page_second_pory_one);
        newestSecond = rootView.findViewById(R.id.home_page_second_pory_two);
        newestThird = rootView.findViewById(R.id.home_page_second_pory_three);

        recommendFirst = rootView.findViewById(R.id.home_page_second_pop_one);
        recommendSecond = rootView.findViewById(R.id.home_page_second_pop_two);
        recommendThird = rootView.findViewById(R.id.home_page_second_pop_three);
        recommendFourth = rootView.findViewById(R.id.home_page_second_pop_four);
        recommendFifth = rootView.findViewById(R.id.home_page_second_pop_five);
    }

    @Override
    protected void loadData() {
        // Skips only when the view exists and the fragment is hidden. A missing data object is
        // handled by the null check in showRecommendations, so no dataReady flag is kept here.
        if (viewCreated && !visible) {
            return;
        }
        showRecommendations(MyApplication.getInstance().getVodRecmdData());
    }

    private void bindClickListeners() {
        categoryButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        newestFirst.setOnClickListener(this);
        newestSecond.setOnClickListener(this);
        newestThird.setOnClickListener(this);

        recommendFirst.setOnClickListener(this);
        recommendSecond.setOnClickListener(this);
        recommendThird.setOnClickListener(this);
        recommendFourth.setOnClickListener(this);
        recommendFifth.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp recmdData) {
        // Unlike loadData, this runs whether or not the fragment is visible, and the homepage
        // override can still replace the posted data.
        showRecommendations(recmdData);
    }

    @Override
    public void onClick(View v) {
        // 跳转对应的播放页面
        Intent intent = new Intent();
        // The intent is only used by the three button cases, which break out to startActivity.
        // Slot cases return after playDrama, and unknown ids return without starting anything.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        switch (v.getId()) {
            case R.id.home_page_second_pop_one:
                playDrama(recommendFirst.getDramaInfo());
                return;
            case R.id.home_page_second_pop_two:
                playDrama(recommendSecond.getDramaInfo());
                return;
            case R.id.home_page_second_pop_three:
                playDrama(recommendThird.getDramaInfo());
                return;
            case R.id.home_page_second_pop_four:
                playDrama(recommendFourth.getDramaInfo());
                return;
            case R.id.home_page_second_pop_five:
                playDrama(recommendFifth.getDramaInfo());
                return;
            case R.id.home_page_second_pory_one:
                playDrama(newestFirst.getDramaInfo());
                return;
            case R.id.home_page_second_pory_two:
                playDrama(newestSecond.getDramaInfo());
                return;
            case R.id.home_page_second_pory_three:
                playDrama(newestThird.getDramaInfo());
                return;

            case R.id.categoryButton:
                // All three screens receive videoType 1; unlike AnimeFragment, no title extra is
                // added.
                intent.putExtra("videoType", 1);
                intent.setClass(context, CategoryActivity.class);
                break;
            case R.id.favoriteButton:
                intent.putExtra("videoType", 1);
                intent.setClass(context, FavoriteActivity.class);
                break;
            case R.id.historyButton:
                intent.putExtra("videoType", 1);
                intent.setClass(context, HistoryActivity.class);
                break;

            default:
                return;
        }
        context.startActivity(intent);
    }

    private void playDrama(DramaInfo dramaInfo) {
        // Besides a null DramaInfo, entries whose getDid() is 0 or negative are ignored, so a tap
        // on such an entry does nothing.
        if (dramaInfo == null || dramaInfo.getDid() <= 0) {
            return;
        }
        DramaLauncher.launch(context, dramaInfo, title, dramaInfo.getMtype());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

}
