/*
 * Shows the newest movies in four slots and the newest series in four more inside a horizontal
 * scroller, and plays whichever slot is tapped. showNewestMovies and showNewestSeries each read
 * the passed data, or the homepage recommendation's data when that object exists and its
 * getIsOpenNewest() is 0, then fill their slots in list order. loadData calls both only when the
 * view is created, the fragment is visible and MyApplication holds recommendation data. A
 * VodRecmdDataResp event calls both with its payload, and the EventBus registration made in
 * onCreateView lasts until onDestroy.
 */
package com.solvetia.ai.iplay.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VodHpRecmdResp;
import com.lanvelor.model.VodRecmdDataResp;
import com.lanvelor.model.VodRecmdTypeResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.util.DramaLauncher;
import com.solvetia.ai.iplay.view.BigMainFrameLayout;
import com.solvetia.ai.iplay.view.SmallMainFrameLayout;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewestFragment extends BaseFragment implements View.OnClickListener {

    private BigMainFrameLayout newestFirst;
    private BigMainFrameLayout newestSecond;
    /**
     * viewCreated and dataReady, together with BaseFragment's visible, gate loadData; dataReady is
     * recomputed on every call.
     */
    private boolean viewCreated;
    private boolean dataReady;
    private SmallMainFrameLayout newestThird;
    private SmallMainFrameLayout newestFourth;
    private SmallMainFrameLayout seriesSmallFirst;
    private SmallMainFrameLayout seriesSmallSecond;
    private BigMainFrameLayout seriesBigFirst;
    private BigMainFrameLayout seriesBigSecond;
    private Context context;
    private HorizontalScrollView scrollView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        context = getActivity();
        rootView = LayoutInflater.from(context)
                .inflate(R.layout.fragment_newest, null);
        title = getResources().getString(R.string.newest_title);

        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);

        findViews();
        bindClickListeners();

        // The flag is set before loadData so the first pass can fill the slots if the fragment is
        // already visible and data exist.
        viewCreated = true;
        loadData();

        return rootView;
    }

    /**
     * For example, 6 entries fill the four movie slots and drop the rest, while 2 entries set
     * newestFirst and newestSecond and leave newestThird and newestFourth with their earlier
     * content.
     */
    private void showNewestMovies(VodRecmdDataResp vodRecmdData) {
        VodHpRecmdResp vodHpRecmdResp = MyApplication.getInstance().getVodHpRecmd();
        // The override replaces the argument even if getData() returns null, in which case nothing
        // is drawn. showNewestSeries applies the same flag, so both rows switch source together.
        if (vodHpRecmdResp != null && vodHpRecmdResp.getIsOpenNewest() == 0) {
            vodRecmdData = vodHpRecmdResp.getData();
        }

        if (vodRecmdData == null) {
            return;
        }

        // getMovies() is used without a null check, so the chosen data must carry a movies
        // section.
        VodRecmdTypeResp recmdType = vodRecmdData.getMovies();
        List<DramaInfo> newest = recmdType.getNewest();
        if (newest != null) {
            System.out.println("数量" + newest.size());
            if (newest.size() > 3) {
                newestFirst.setDramaInfo(newest.get(0));
                newestSecond.setDramaInfo(newest.get(1));
                newestThird.setDramaInfo(newest.get(2));
                newestFourth.setDramaInfo(newest.get(3));

            } else if (newest.size() > 2) {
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
    }

    private void showNewestSeries(VodRecmdDataResp vodRecmdData) {
        VodHpRecmdResp vodHpRecmdResp = MyApplication.getInstance().getVodHpRecmd();
        if (vodHpRecmdResp != null && vodHpRecmdResp.getIsOpenNewest() == 0) {
            vodRecmdData = vodHpRecmdResp.getData();
        }

        if (vodRecmdData == null) {
            return;
        }

        // Uses the same source rule and null expectations as showNewestMovies, applied to the
        // series section.
        VodRecmdTypeResp recmdType = vodRecmdData.getSeries();
        List<DramaInfo> newest = recmdType.getNewest();
        if (newest != null) {
            System.out.println("数量" + newest.size());
            // Slots follow list order 0 to 3 as seriesBigFirst, seriesSmallSecond,
            // seriesSmallFirst, seriesBigSecond, not field order. For example, 3 entries leave
            // seriesBigSecond untouched.
            if (newest.size() > 3) {
                seriesBigFirst.setDramaInfo(newest.get(0));
                seriesSmallSecond.setDramaInfo(newest.get(1));
                seriesSmallFirst.setDramaInfo(newest.get(2));
                seriesBigSecond.setDramaInfo(newest.get(3));

            } else if (newest.size() > 2) {
                seriesBigFirst.setDramaInfo(newest.get(0));
                seriesSmallSecond.setDramaInfo(newest.get(1));
                seriesSmallFirst.setDramaInfo(newest.get(2));

            } else if (newest.size() > 1) {
                seriesBigFirst.setDramaInfo(newest.get(0));
                seriesSmallSecond.setDramaInfo(newest.get(1));

            } else if (newest.size() > 0) {
                seriesBigFirst.setDramaInfo(newest.get(0));

            }
        }
    }

    private void showAnimeNewest() {
        List<DramaInfo> newest = MyApplication.getInstance()
                .getVodRecmdData().getAnimes().getNewest();
        if (newest != null) {

            if (newest.size() > 1) {
                seriesSmallFirst.setDramaInfo(newest.get(0));
                seriesBigFirst.setDramaInfo(newest.get(1));

            } else if (newest.size() > 0) {
                seriesSmallFirst.setDramaInfo(newest.get(0));
            }
        }
    }

    private void findViews() {
        // movieNewestFragment
        newestFirst = rootView.findViewById(R.id.home_page_fourth_left_one);
        newestSecond = rootView.findViewById(R.id.home_page_fourth_right_one);
        newestThird = rootView.findViewById(R.id.home_page_fourth_right_two);
        newestFourth = rootView.findViewById(R.id.home_page_fourth_right_three);

        // seriesNewestFragment
        seriesSmallFirst = rootView.findViewById(R.id.home_page_fourth_right_five);
        // seriesSmallFirst sits on right_five and seriesSmallSecond on right_four; onClick maps
        // these ids back the same way.
        seriesSmallSecond = rootView.findViewById(R.id.home_page_fourth_right_four);
        seriesBigFirst = rootView.findViewById(R.id.home_page_fourth_left_two);
        seriesBigSecond = rootView.findViewById(R.id.home_page_fourth_right_six);

        scrollView = rootView.findViewById(R.id.home_page_fourth_scroller);
    }

    @Override
    protected void loadData() {
        // dataReady looks only at MyApplication's data, although the show methods may draw from
        // the homepage data instead. If the shared data is null, nothing is shown here even when
        // the override is open.
        dataReady = MyApplication.getInstance().getVodRecmdData() != null;
        if (viewCreated && visible && dataReady) {
            showNewestMovies(MyApplication.getInstance().getVodRecmdData());
            showNewestSeries(MyApplication.getInstance().getVodRecmdData());
        }

    }

    private void bindClickListeners() {
        // movieNewestFragment
        newestFirst.setOnClickListener(this);
        newestSecond.setOnClickListener(this);
        newestThird.setOnClickListener(this);
        newestFourth.setOnClickListener(this);

        // seriesNewestFragment
        seriesSmallFirst.setOnClickListener(this);
        seriesSmallSecond.setOnClickListener(this);
        seriesBigFirst.setOnClickListener(this);
        seriesBigSecond.setOnClickListener(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VodRecmdDataResp recmdData) {
        // Runs regardless of visibility and uses the posted data, subject to the same homepage
        // override.
        showNewestMovies(recmdData);
        showNewestSeries(recmdData);
    }

    @Override
    public void scrollToEnd() {
        super.scrollToEnd();
        // scrollView is null until findViews runs, so early scroll requests are ignored;
        // FOCUS_RIGHT jumps to the right end.
        if (scrollView != null) {
            scrollView.fullScroll(View.FOCUS_RIGHT);
        }
    }

    @Override
    public void scrollToStart() {
        super.scrollToStart();
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        DramaInfo dramaInfo = null;
        // Each of the eight slot ids picks its own field's DramaInfo; unknown ids return without
        // playback.
        switch (v.getId()) {
            case R.id.home_page_fourth_left_one:
                dramaInfo = newestFirst.getDramaInfo();
                break;

            case R.id.home_page_fourth_right_one:
                dramaInfo = newestSecond.getDramaInfo();
                break;

            case R.id.home_page_fourth_right_two:
                dramaInfo = newestThird.getDramaInfo();
                break;

            case R.id.home_page_fourth_right_three:
                dramaInfo = newestFourth.getDramaInfo();
                break;

            case R.id.home_page_fourth_right_five:
                dramaInfo = seriesSmallFirst.getDramaInfo();
                break;

            case R.id.home_page_fourth_right_four:
                dramaInfo = seriesSmallSecond.getDramaInfo();
                break;

            case R.id.home_page_fourth_left_two:
                dramaInfo = seriesBigFirst.getDramaInfo();
                break;

            case R.id.home_page_fourth_right_six:
                dramaInfo = seriesBigSecond.getDramaInfo();
                break;

            default:
                return;
        }
        playDrama(dramaInfo);
    }

    private void playDrama(DramaInfo dramaInfo) {
        // Taps on a slot whose getDramaInfo() returns null do nothing. Unlike MoviesFragment, no
        // getDid() check is made.
        if (dramaInfo == null) {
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
