/*
 * Fills three banner views with the first entries of the shared anime "hottest" list and turns
 * taps into playback or a category screen. onCreateView inflates the layout, registers with
 * EventBus, looks up the views and binds this fragment as their click listener, then marks the
 * view as created and calls loadData. loadData, which BaseFragment also calls when the fragment
 * becomes visible, fills the banners only when the view exists, the fragment is visible and
 * MyApplication holds recommendation data. A posted VodRecmdDataResp refills them on the main
 * thread, and onDestroy ends the EventBus registration.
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
import com.lanvelor.model.VodRecmdDataResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.CategoryActivity;
import com.solvetia.ai.iplay.util.DramaLauncher;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnimeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set once the views are looked up; together with visible and dataReady it gates loadData so
     * the banners are not touched before findViews has run.
     */
    private boolean viewCreated;
    /**
     * Recomputed on every loadData call: true only when MyApplication currently holds
     * recommendation data.
     */
    private boolean dataReady;

    private BigMainFrameLayout firstBanner;
    private BigMainFrameLayout secondBanner;
    private BigMainFrameLayout thirdBanner;
    private FrameLayout categoryEntry;
    private Context context;
    private HorizontalScrollView bannerScroll;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_anime, null);
        title = getResources().getString(R.string.anime_title);

        // The isRegistered check avoids a second registration if onCreateView runs again on this
        // instance, since the registration lasts until onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        findViews();
        bindClickListeners();

        // The flag is set before loadData so that, if the fragment is already visible and data has
        // arrived, the banners are filled on this first pass.
        viewCreated = true;
        loadData();

        return rootView;
    }

    /**
     * Fills banners in list order and expects getVodRecmdData() and getAnimes() to be non-null. Banners
     * beyond the list size keep their earlier content. For example, 2 items set the first and
     * second banners and leave the third untouched.
     */
    private void showHottest() {
        List<DramaInfo> recommends = MyApplication.getInstance()
                .getVodRecmdData().getAnimes().getHottest();
        if (recommends != null) {

            if (recommends.size() > 2) {
                firstBanner.setDramaInfo(recommends.get(0));
                secondBanner.setDramaInfo(recommends.get(1));
                thirdBanner.setDramaInfo(recommends.get(2));

            } else if (recommends.size() > 1) {
                firstBanner.setDramaInfo(recommends.get(0));
                secondBanner.setDramaInfo(recommends.get(1));

            } else if (recommends.size() > 0) {
                firstBanner.setDramaInfo(recommends.get(0));

            }
        }
    }

    private void findViews() {
        categoryEntry = rootView.findViewById(R.id.FavoriteName);
        firstBanner = rootView.findViewById(R.id.hottestFirst);
        secondBanner = rootView.findViewById(R.id.hottestSecond);
        thirdBanner = rootView.findViewById(R.id.hottestThird);
        bannerScroll = rootView.findViewById(R.id.animeBanner);
    }

    @Override
    protected void loadData() {
        dataReady = MyApplication.getInstance().getVodRecmdData() != null;
        // All three conditions must hold. For example, a visible fragment with no data yet leaves
        // the banners as they are until a later loadData call or a VodRecmdDataResp event.
        if (viewCreated && visible && dataReady) {
            showHottest();
        }

    }

    private void bindClickListeners() {
        categoryEntry.setOnClickListener(this);
        firstBanner.setOnClickListener(this);
        secondBanner.setOnClickListener(this);
        thirdBanner.setOnClickListener(this);
    }

    /**
     * The event's payload is not read, because showHottest rereads MyApplication's data. Unlike
     * loadData, this path does not check viewCreated, visible or dataReady.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp recmdData) {
        showHottest();
    }

    @Override
    public void scrollToEnd() {
        super.scrollToEnd();
        // The scroller is null until onCreateView has found the views, so scroll requests that
        // arrive earlier are ignored.
        if (bannerScroll != null) {
            // FOCUS_RIGHT scrolls the banner row to its right edge; scrollToStart resets it to x =
            // 0.
            bannerScroll.fullScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    public void scrollToStart() {
        super.scrollToStart();
        if (bannerScroll != null) {
            bannerScroll.scrollTo(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        //跳转对应的播放页面
        BigMainFrameLayout frameItem = null;
        switch (v.getId()) {
            case R.id.FavoriteName:
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("title", title);
                // The category screen gets this fragment's title and videoType 4, while
                // MoviesFragment passes 1 for its screens.
                intent.putExtra("videoType", 4);
                intent.setClass(context, CategoryActivity.class);
                context.startActivity(intent);
                return;
            case R.id.hottestFirst:
                frameItem = firstBanner;
                break;
            case R.id.hottestSecond:
                frameItem = secondBanner;
                break;
            case R.id.hottestThird:
                frameItem = thirdBanner;
                break;
            default:
                return;
        }
        // Only the three banner cases reach here, and each of them assigned frameItem, so it is
        // non-null; every other id returned above.
        playDrama(frameItem.getDramaInfo());
    }

    private void playDrama(DramaInfo dramaInfo) {
        // Taps on a banner whose getDramaInfo() returns null do nothing.
        if (dramaInfo == null) {
            return;
        }
        DramaLauncher.launch(context, dramaInfo, title, dramaInfo.getMtype());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView, so VodRecmdDataResp events stop reaching
        // this fragment.
        EventBus.getDefault().unregister(this);
    }
}
