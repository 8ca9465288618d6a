/*
 * Shows a series page with three newest tiles, five recommended tiles and category, favorite and
 * history buttons. Data comes from two routes that both call bindSeries. loadData pulls the
 * application-wide recommendation data once the view exists, the inherited visible flag is set and
 * data is present. An EventBus VodRecmdDataResp event pushes data on the main thread. bindSeries
 * fills the newest tiles from the newest list and the recommended tiles from the recommend list,
 * each on its own with no top-up. A tile tap reads back its stored DramaInfo and passes it to
 * DramaLauncher.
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

/**
 * One listener serves all eleven views wired in setClickListeners, and onClick tells them apart by
 * id.
 */
public class SeriesFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView; it starts every intent and every DramaLauncher call.
     */
    private Context context;
    /**
     * True once onCreateView has found the views, so loadData never binds into null tile fields.
     */
    private boolean created;
    /**
     * Recomputed by each loadData call and read only within it.
     */
    private boolean ready;

    private RelativeLayout categoryButton;
    private RelativeLayout favoriteButton;
    private RelativeLayout historyButton;

    private BigMainFrameLayout newestBig1;
    private BigMainFrameLayout newestBig2;
    private BigMainFrameLayout newestBig3;

    private BigMainFrameLayout recommendBig1;
    private BigMainFrameLayout recommendBig2;
    private BigMainFrameLayout recommendBig3;
    private BigMainFrameLayout recommendBig4;
    private BigMainFrameLayout recommendBig5;

    @Override
    protected void loadData() {

        ready = MyApplication.getInstance().getVodRecmdData() != null;
        // Before onCreateView the tile fields are null. Data that arrives later is bound through
        // onEventMainThread instead.
        if (created && visible && ready){
            bindSeries(MyApplication.getInstance().getVodRecmdData());
        }

    }

    @Override
    public void onClick(View v) {

        // Built on every click but started only in the three button cases; tile clicks go on to
        // playDrama instead.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Remains null for the button cases and for unknown ids, so playDrama returns early for
        // them.
        DramaInfo dramaInfo = null;

        switch (v.getId()){

            // All three buttons pass videoType 2 and, unlike the recommendation page, no title.
            case R.id.series_category_button:
                intent.putExtra("videoType", 2);
                intent.setClass(context, CategoryActivity.class);
                context.startActivity(intent);
                break;
            case R.id.series_favorite_button:
                intent.putExtra("videoType", 2);
                intent.setClass(context, FavoriteActivity.class);
                context.startActivity(intent);
                break;
            case R.id.series_history_button:
                intent.putExtra("videoType", 2);
                intent.setClass(context, HistoryActivity.class);
                context.startActivity(intent);
                break;
            // Tile cases read back the DramaInfo last stored by bindSeries.
            case R.id.series_newest_big1:
                dramaInfo = newestBig1.getDramaInfo();
                break;
            case R.id.series_newest_big2:
                dramaInfo = newestBig2.getDramaInfo();
                break;
            case R.id.series_newest_big3:
                dramaInfo = newestBig3.getDramaInfo();
                break;
            case R.id.series_recommend_big1:
                dramaInfo = recommendBig1.getDramaInfo();
                break;
            case R.id.series_recommend_big2:
                dramaInfo = recommendBig2.getDramaInfo();
                break;
            case R.id.series_recommend_big3:
                dramaInfo = recommendBig3.getDramaInfo();
                break;
            case R.id.series_recommend_big4:
                dramaInfo = recommendBig4.getDramaInfo();
                break;
            case R.id.series_recommend_big5:
                dramaInfo = recommendBig5.getDramaInfo();
                break;

        }

        playDrama(dramaInfo);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        context = getActivity();

        // Inflated without a parent; the fragment framework attaches the returned view.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_series, null);

        // Set before any click, because DramaLauncher receives it with each launch.
        title = getResources().getString(R.string.title_series);

        // Registered here and unregistered only in onDestroy. EventBus rejects a second register,
        // so a view created again before onDestroy does not register.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        // findViews must run first, since setClickListeners dereferences every field it fills.
        findViews();
        setClickListeners();

        // Set once the views exist, then loadData binds any data the application already holds.
        created = true;

        loadData();

        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the register in onCreateView and ends event delivery to this fragment.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Each posted VodRecmdDataResp arrives on the main thread, so bindSeries can change views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp vodRecmdDataResp){

        bindSeries(vodRecmdDataResp);

    }

    private void playDrama(DramaInfo dramaInfo) {

        // A button click or an empty tile lands here with null.
        if (dramaInfo == null){
            return;
        }

        // The item's mtype is passed with the page title as the launch type.
        DramaLauncher.launch(context, dramaInfo, title, dramaInfo.getMtype());

    }

    private void findViews() {

        categoryButton = rootView.findViewById(R.id.series_category_button);
        favoriteButton = rootView.findViewById(R.id.series_favorite_button);
        historyButton = rootView.findViewById(R.id.series_history_button);

        newestBig1 = rootView.findViewById(R.id.series_newest_big1);
        newestBig2 = rootView.findViewById(R.id.series_newest_big2);
        newestBig3 = rootView.findViewById(R.id.series_newest_big3);

        recommendBig1 = rootView.findViewById(R.id.series_recommend_big1);
        recommendBig2 = rootView.findViewById(R.id.series_recommend_big2);
        recommendBig3 = rootView.findViewById(R.id.series_recommend_big3);
        recommendBig4 = rootView.findViewById(R.id.series_recommend_big4);
        recommendBig5 = rootView.findViewById(R.id.series_recommend_big5);

    }

    private void setClickListeners() {

        categoryButton.setOnClickListener(this);
        favoriteButton.setOnClickListener(this);
        historyButton.setOnClickListener(this);

        newestBig1.setOnClickListener(this);
        newestBig2.setOnClickListener(this);
        newestBig3.setOnClickListener(this);

        recommendBig1.setOnClickListener(this);
        recommendBig2.setOnClickListener(this);
        recommendBig3.setOnClickListener(this);
        recommendBig4.setOnClickListener(this);
        recommendBig5.setOnClickListener(this);

    }

    /**
     * Fills the newest and recommended groups independently: a short newest list never borrows
     * from the recommend list, nor the reverse.
     */
    private void bindSeries(VodRecmdDataResp vodRecmdDataResp) {

        VodHpRecmdResp vodHpRecmdResp = MyApplication.getInstance().getVodHpRecmd();
        // Checks the newest-open flag, the same one RecommendFragment.bindMovies uses. With the
        // flag at 0 the homepage data replaces the argument, and a null result from getData ends
        // the method below.
        if (vodHpRecmdResp != null && vodHpRecmdResp.getIsOpenNewest() == 0) {
            vodRecmdDataResp = vodHpRecmdResp.getData();
        }
        if (vodRecmdDataResp == null) {
            return;
        }

        VodRecmdTypeResp vodRecmdTypeResp = vodRecmdDataResp.getSeries();

        // Either list may be null, and each is checked before use.
        List<DramaInfo> newestDramaInfoList = vodRecmdTypeResp.getNewest();
        List<DramaInfo> recommendDramaInfoList = vodRecmdTypeResp.getRecommend();
        if (newestDramaInfoList != null) {
            // At most three newest items are shown and extra items are ignored. Example: 2 items
            // fill newestBig1 and newestBig2, and newestBig3 keeps any item from an earlier bind.
            if (newestDramaInfoList.size() > 2) {
                newestBig1.setDramaInfo(newestDramaInfoList.get(0));
                newestBig2.setDramaInfo(newestDramaInfoList.get(1));
                newestBig3.setDramaInfo(newestDramaInfoList.get(2));
            } else if (newestDramaInfoList.size() > 1) {
                newestBig1.setDramaInfo(newestDramaInfoList.get(0));
                newestBig2.setDramaInfo(newestDramaInfoList.get(1));
            } else if (newestDramaInfoList.size() > 0) {
                newestBig1.setDramaInfo(newestDramaInfoList.get(0));
            }
        }

        if (recommendDramaInfoList != null) {
            // Same pattern over five tiles. Example: 7 items fill all five and items 5 and 6 are
            // dropped; 4 items leave recommendBig5 as it was.
            if (recommendDramaInfoList.size() > 4) {
                recommendBig1.setDramaInfo(recommendDramaInfoList.get(0));
                recommendBig2.setDramaInfo(recommendDramaInfoList.get(1));
                recommendBig3.setDramaInfo(recommendDramaInfoList.get(2));
                recommendBig4.setDramaInfo(recommendDramaInfoList.get(3));
                recommendBig5.setDramaInfo(recommendDramaInfoList.get(4));
            } else if (recommendDramaInfoList.size() > 3) {
                recommendBig1.setDramaInfo(recommendDramaInfoList.get(0));
                recommendBig2.setDramaInfo(recommendDramaInfoList.get(1));
                recommendBig3.setDramaInfo(recommendDramaInfoList.get(2));
                recommendBig4.setDramaInfo(recommendDramaInfoList.get(3));
            } else if (recommendDramaInfoList.size() > 2) {
                recommendBig1.setDramaInfo(recommendDramaInfoList.get(0));
                recommendBig2.setDramaInfo(recommendDramaInfoList.get(1));
                recommendBig3.setDramaInfo(recommendDramaInfoList.get(2));
            } else if (recommendDramaInfoList.size() > 1) {
                recommendBig1.setDramaInfo(recommendDramaInfoList.get(0));
                recommendBig2.setDramaInfo(recommendDramaInfoList.get(1));
            } else if (recommendDramaInfoList.size() > 0) {
                recommendBig1.setDramaInfo(recommendDramaInfoList.get(0));
            }
        }

    }

}
