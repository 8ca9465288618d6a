/*
 * Shows a catch-up TV screen made of three linked views: channels on the left, the past seven days
 * in a grid, and the chosen channel's programme guide on the right. Each time the fragment becomes
 * visible it fetches the channel list, and a successful parse binds all three adapters and loads
 * the guide for the first channel and yesterday. Choosing a channel or a day updates
 * selectedChannel or selectedDate and requests the guide JSON for that pair. Clicking a programme
 * builds a playback URL with a start time and a duration in minutes, then opens the player. If the
 * first channel-list or guide request fails, the host is looked up through a service whose JSON
 * Answer array supplies a replacement, and the request is repeated once with that host.
 */
package com.solvetia.ai.iplay.playback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.VideoInfo;
import com.lanvelor.model.VodCateInfo;
import com.lanvelor.model.VodFilterDataResp;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.activity.SearchActivity;
import com.solvetia.ai.iplay.util.AppConfig;
import com.solvetia.ai.iplay.util.DramaLauncher;
import com.solvetia.ai.iplay.util.JsonCallback;
import com.solvetia.ai.iplay.fragment.BaseFragment;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.FilterEvent;
import com.solvetia.ai.iplay.view.dialog.ProgressDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ev.player.adapter.EpgAdapter;
import ev.player.model.EpgResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"NewApi"})
public class HomePlayBackFragment extends BaseFragment {
    private static final int MSG_LOAD_EPG = 1002;
    private static final int MSG_RESET_LIST = 1004;
    private static final int MSG_RETRY = 1003;
    // The number of rows per page. KeyHandler uses it to decide when DPAD_DOWN is on the last page
    // of dramas.
    private static final int PAGE_SIZE = 5;
    // Static, so every instance shares it. setViewVisible sets it while the loading image is
    // shown, and KeyHandler consumes every key while it is true.
    public static boolean keyBlocked;
    private Context context;
    private List<DramaInfo> dramas = new ArrayList<DramaInfo>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private GridView dayGridView;  //月星期
    private List<DayItem> dayItems = new ArrayList<DayItem>();
    private FilterEvent filterEvent = new FilterEvent();
    private VodFilterDataResp filterResp;
    private VodCateInfo cateInfo;
    private List<PlaybackChannel> playbackChannels = new ArrayList<>();
    private ListView channelListView;  //左侧频道列表
    private ImageView iconLoad;   //加载动画的图片
    private ImageView iconMoveDown;   //下一页
    private EpgAdapter epgAdapter;
    private ChannelAdapter channelAdapter;
    private DayAdapter dayAdapter;
    private ProgressDialog progressDialog;  //进度
    private ListView rightEpgView; //右侧节目列表
    private int pageIndex = 0;  //当前页
    private String positionChannel = "0";  //频道position
    private String positionDay = "0";
    private boolean rlay = false;
    private int type = 1;
    private List<PlaybackChannel> channelData = new ArrayList<>();  //频道列表：数据对象
    // Starts at 2 and is set to 0 as soon as any channel-list response arrives, before parsing is
    // attempted.
    private int loadState = 2;  //数据状态：0加载成功，
    private List<EpgItem> epgItems = new ArrayList<>();
    private EpgResponse epgResponse = new EpgResponse();
    private Map<String, String> dataMap = new HashMap<>();
    // Set to yesterday in bindViews, then replaced by the date of each chosen day item. loadEpg
    // removes its dashes to build the guide file name.
    private String selectedDate = "";  //选定的日期：yyyy-MM-dd
    // An empty placeholder until setupLists replaces it with channelData.get(0). After that it is
    // replaced by each chosen channel.
    private PlaybackChannel selectedChannel = new PlaybackChannel();
    // Used only to parse a clicked programme's start and end times after each is joined to
    // selectedDate.
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private boolean viewReady;
    // True until the first guide response. The first guide error while it is true starts one host
    // lookup, and any success or cache hit also clears it.
    private boolean isMainDomain = true;
    private boolean pendingPlay = true;
    /**
     * 消息处理结果
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(final Message message){
            settings.info("handle msg:"+message.what);
            // MSG_LOAD_EPG passes arg1 as the page index to onPageLoaded, and MSG_RESET_LIST
            // returns the guide list to its top. Other codes are only logged.
            switch (message.what){
                case MSG_LOAD_EPG:
                    onPageLoaded(message.arg1);
                    break;
                case MSG_RESET_LIST:
                    resetEpgScroll();
                    break;
            }
        }
    };

    // Maps a two-digit month from "01" to "12" onto its English three-letter abbreviation, and
    // returns an empty string for anything else. The first switch matches on String.hashCode,
    // where each case value is the hash of one month string: "01" hashes to 48*31+49 = 1537. The
    // equals check rejects other strings that share that hash. The char c then holds the
    // zero-based month index, with 65535 marking no match.
    private String getMonthAbbr(String s) {
        char c;
        switch (s.hashCode()) {
            case 1537:
                if (s.equals("01")) {
                    c = 0;
                    break;
                }
                c = (char) 65535;
                break;
            case 1538:
                if (s.equals("02")) {
                    c = 1;
                    break;
                }
                c = (char) 65535;
                break;
            case 1539:
                if (s.equals("03")) {
                    c = 2;
                    break;
                }
                c = (char) 65535;
                break;
            case 1540:
                if (s.equals("04")) {
                    c = 3;
                    break;
                }
                c = (char) 65535;
                break;
            case 1541:
                if (s.equals("05")) {
                    c = 4;
                    break;
                }
                c = (char) 65535;
                break;
            case 1542:
                if (s.equals("06")) {
                    c = 5;
                    break;
                }
                c = (char) 65535;
                break;
            case 1543:
                if (s.equals("07")) {
                    c = 6;
                    break;
                }
                c = (char) 65535;
                break;
            case 1544:
                if (s.equals("08")) {
                    c = 7;
                    break;
                }
                c = (char) 65535;
                break;
            case 1545:
                if (s.equals("09")) {
                    c = 8;
                    break;
                }
                c = (char) 65535;
                break;
            case 1567:
                if (s.equals("10")) {
                    c = 9;
                    break;
                }
                c = (char) 65535;
                break;
            case 1568:
                if (s.equals("11")) {
                    c = 10;
                    break;
                }
                c = (char) 65535;
                break;
            case 1569:
                if (s.equals("12")) {
                    c = 11;
                    break;
                }
                c = (char) 65535;
                break;
            default:
                c = (char) 65535;
                break;
        }
        // Index 0 is January, so "03" reaches index 2 and returns "Mar". The 65535 marker falls to
        // default and yields an empty string.
        switch (c) {
            case 0:
                return "Jan";
            case 1:
                return "Feb";
            case 2:
                return "Mar";
            case 3:
                return "Apr";
            case 4:
                return "May";
            case 5:
                return "Jun";
            case 6:
                return "Jul";
            case 7:
                return "Aug";
            case 8:
                return "Sep";
            case 9:
                return "Oct";
            case 10:
                return "Nov";
            case 11:
                return "Dec";
            default:
                return "";
        }
    }
    // Builds the launch label from the fragment title and the category name joined by " --> ".
    // cateInfo must be set before this runs, because getCatename is called on it.
    private void playDrama(DramaInfo dramaInfo) {
        String classifyname = this.title + " --> " + this.cateInfo.getCatename();
        DramaLauncher.launch(this.context, dramaInfo, classifyname, dramaInfo.getMtype());
    }

    private void loadEpg(PlaybackChannel channel, String date) {

        // The guide file is named by the channel's EPG id and the date with its dashes removed, so
        // a date in yyyy-MM-dd form becomes yyyyMMdd.json.
        String path = "/epg0/america/playback/" + channel.getEpgId() + "/" + date.replaceAll("-", "") + ".json";  //通道ID，和日期
        String epgUrl = UrlConfig.getEpgBaseUrl() + path;
        settings.debug("epg地址"+ epgUrl);
        // The relative path doubles as the cache key. With IF_NONE_CACHE_REQUEST and a cache time
        // of 1800000 ms (30 minutes), a channel and day fetched within that window come from
        // OkGo's cache, and the network is used only when no valid cached copy exists. Results go
        // to EpgCallback.
        OkGo.get(epgUrl).tag(this).cacheMode(CacheMode.IF_NONE_CACHE_REQUEST).cacheKey(path).cacheTime(1800000L).execute(new EpgCallback());

    }

    // Asks the lookup service at serverUrl plus the domain for a host, reading the data field of
    // the first Answer entry. Step 1 installs that host as the API host and reloads the channel
    // list. Step 2 installs it as the guide host and reloads the guide for the current channel and
    // date. An empty body, malformed JSON, or an empty or missing Answer array leaves both hosts
    // unchanged and reloads nothing.
    private void resolveDomain(String domain, final int step) {
        String requestUrl= AppConfig.settings.serverUrl +domain;
        settings.debug("GDNSURL"+requestUrl);
        FinalHttp fh=new FinalHttp();
        // FinalHttp waits up to 15000 ms and retries the request twice before reporting failure.
        fh.configTimeout(15000);
        fh.configRequestExecutionRetryCount(2);
        fh.get(requestUrl, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String s) {
                super.onSuccess(s);
                settings.debug("GDNS"+s);
                if(!TextUtils.isEmpty(s)){
                    try {
                        JSONObject json=new JSONObject(s);
                        JSONArray  answers=json.getJSONArray("Answer");
                        String host=answers.getJSONObject(0).getString("data");
                        switch (step) {
                            case 1:
                                UrlConfig.apiHost= "http://" + host;
                                loadChannelList();
                                break;
                            case 2:
                                UrlConfig.epgHost = "http://" + host;
                                settings.debug("GDNS"+UrlConfig.getEpgBaseUrl());
                                loadEpg(selectedChannel,selectedDate);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                settings.debug("GDNSstrMsg"+strMsg);
            }
        });
    }


    // Uses INVISIBLE rather than GONE, so hiding the arrow keeps its space in the layout.
    private void setArrowVisible(boolean visible) {
        if (visible) {
            this.iconMoveDown.setVisibility(View.VISIBLE);
        } else {
            this.iconMoveDown.setVisibility(View.INVISIBLE);
        }
    }

    private void onPageLoaded(int pageIndex) {
    }

    // Subtracts from DAY_OF_YEAR and relies on the lenient Calendar to roll over. On the first day
    // of a year, one day ago becomes the last day of the previous year. The result is formatted as
    // yyyy-MM-dd in the default time zone.
    public static String formatDateDaysAgo(int daysAgo) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - daysAgo);
        Date date = calendar.getTime();
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    // Binds the channel list, day grid and guide list to new adapters and listeners, then selects
    // the first channel and loads its guide for selectedDate. channelData must hold at least one
    // channel, because channelData.get(0) throws on an empty list. This method runs after every
    // successful channel-list parse, so all adapters and listeners are rebuilt each time.
    private void setupLists() {
        this.channelAdapter = new ChannelAdapter(this.context, this.channelData);
        //EPG左侧频道列表
        this.channelListView.setAdapter(this.channelAdapter);
        this.channelListView.setSelection(0);
        //选中频道时加载EPG
        this.channelListView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Hides the down arrow at or past the last channel and shows it otherwise.
                if (position >= channelData.size() - 1) {
                    setArrowVisible(false);
                } else {
                    setArrowVisible(true);
                }
                positionChannel = position + "";
                channelAdapter.setSelected(true, position);
                // Selection and click run the same steps: update positionChannel, the highlight and
                // selectedChannel, then reload the EPG for the current date.
                selectedChannel = channelData.get(position);  //选定的频道item
                loadEpg(selectedChannel, selectedDate);  //EPG数据加载
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Highlights and loads the first channel at once, so the guide is filled before the user
        // picks anything.
        this.channelAdapter.setSelected(true, 0);
        this.selectedChannel = this.channelData.get(0);
        loadEpg(selectedChannel, selectedDate);
        this.channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (position >= channelData.size() - 1) {
                    setArrowVisible(false);
                } else {
                    setArrowVisible(true);
                }
                positionChannel = position + "";
                channelAdapter.setSelected(true, position);
                selectedChannel = channelData.get(position);  //选定的频道item
                loadEpg(selectedChannel, selectedDate);  //EPG数据加载
            }
        });
        //-----------------------------------------------本周
        this.dayAdapter = new DayAdapter(this.context, this.dayItems);
        this.dayGridView.setAdapter(this.dayAdapter);
        this.dayGridView.setSelection(0);
        this.dayGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Index 0 of dayItems is yesterday, so position 3 picks the day four days ago. The
                // guide reloads for the channel already chosen.
                positionDay = position + "";
                selectedDate = dayItems.get(position).getDate();  //选定日期
                dayAdapter.setSelected(true, position);
                loadEpg(selectedChannel, selectedDate);  //EPG数据加载
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        this.dayGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                positionDay = position + "";
                selectedDate = dayItems.get(position).getDate();  //选定日期
                dayAdapter.setSelected(true, position);
                loadEpg(selectedChannel, selectedDate);  //EPG数据加载
            }
        });
        //-----------------------------------------------右侧节目列表：填充适配器，点击播放
        this.epgAdapter = new EpgAdapter(this.context, this.epgItems);
        this.rightEpgView.setAdapter(this.epgAdapter);
        // One Intent is shared by every programme click. Each click overwrites its target class
        // and both extras before the player starts.
        final Intent intent = new Intent();
        this.rightEpgView.setOnItemClickListener(new AdapterView.OnItemClickListener() {  //播放
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                EpgItem cur = epgItems.get(position);
                // Joins selectedDate and the programme's hour and minute with a colon, so a time
                // beginning 20:30:00 becomes yyyy-MM-dd:20-30.
                String start = selectedDate +
                        ":" + cur.getTime().replaceAll(":", "-").substring(0, 5);
                // The duration in minutes stays at 120 if either time fails to parse.
                long dur = 120;
                try {
                    // getTime() is read as a start time in characters 0-7 and an end time in
                    // characters 12-19, so it must be at least 20 characters long. A shorter
                    // string throws StringIndexOutOfBoundsException, which the ParseException
                    // catch does not handle.
                    Date endtime = simpleDateFormat.parse(selectedDate + " " + cur.getTime().substring(12,20));
                    Date starttime=simpleDateFormat.parse(selectedDate + " " + cur.getTime().substring(0,8));
                    dur = (endtime.getTime()-starttime.getTime())/ 1000 / 60;
                    // A programme that crosses midnight gives a negative difference. For example,
                    // 23:30:00 to 00:30:00 gives -1380 minutes, and adding 1440 yields 60.
                    if (dur < 0) dur += 24 * 60;
                }catch (ParseException e){
                    e.printStackTrace();
                }
                // Appends the stream id directly after the playback path, then adds start and
                // duration as query parameters. The player receives the URL through setP2purl on a
                // VideoInfo, with media type 1 on the DramaInfo.
                String playUrl = UrlConfig.buildUrl(UrlConfig.playbackPath) + selectedChannel.getStreamId() + "&start=" + start + "&duration=" + dur;
                intent.setClass(context, IjkPlayBackPlayerActivity.class);
                DramaInfo dramaInfo = new DramaInfo();
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setP2purl(playUrl);
                dramaInfo.setMtype(1);
                intent.putExtra("dramaInfo", dramaInfo);
                intent.putExtra("videoInfo", videoInfo);
                startActivity(intent);
            }
        });
        //-----------------------------------------------item自动滚动，指示方向图标
        this.channelListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Hides the arrow once the last channel is on screen and shows it otherwise,
                // whatever channel is selected.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    setArrowVisible(false);
                } else {
                    setArrowVisible(true);
                }
            }
        });
    }

    // Ensures only the first channel-list failure starts a host lookup, so a failure after the
    // lookup does not start another one.
    private boolean firstLoad=true;
    // Fetches the channel list from the API host through RequestManager. The first error starts a
    // host lookup that calls this method again with the new host. A successful response is parsed
    // by Gson into PlaybackChannel objects, which replace channelData before setupLists binds
    // them.
    private void loadChannelList() {
        String requestUrl= UrlConfig.buildUrl(UrlConfig.playbackListPath);
        settings.debug("回放列表url="+requestUrl);
        RequestManager.getInstance().get(this.context, requestUrl, new StringCallback(){
            @Override
            public void onError(Response<String> result) {
                super.onError(result);
                if(firstLoad) {
                    resolveDomain(UrlConfig.apiDomain, 1);
                    firstLoad=false;
                }
            }

            @Override
            public void onSuccess(Response<String> result) {
                String jsonString=result.body().toString();

                /**
                 *
                 * 获取数据成功，解析数据
                 * */
                try {
                    loadState =0;
                    Gson gson=new Gson();
                    // Gson returns null for an empty body, and the null check below skips that
                    // case. Any exception, including one thrown inside setupLists, is caught here
                    // and only logged.
                    channelData=gson.fromJson(jsonString, new TypeToken<List<PlaybackChannel>>(){}.getType());
                    if (channelData !=null){
                        settings.debug("获取成功"+new Gson().toJson(channelData));
                        setupLists();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    settings.debug("获取失败");
                }
            }});
    }

    // Starts the search screen in a new task, passing the fragment title and the video type, which
    // starts at 1.
    private void openSearch() {
        Intent intent = new Intent();
        intent.setClass(this.context, SearchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("title", this.title);
        intent.putExtra("videoType", this.type);
        this.context.startActivity(intent);
    }

    // Makes both calls: setSelection moves the selected row back to the first item, and scrollTo
    // clears the view's own scroll offset.
    private void resetEpgScroll() {
        this.rightEpgView.setSelection(0);
        this.rightEpgView.scrollTo(0, 0);
    }

    private void resetFilter() {
        this.filterEvent.cateid = 0;
        this.filterEvent.regionid =0;
        this.filterEvent.rdateid = 0;
        this.filterEvent.pageNo =0;
    }
    private void readTitleExtra() {
        // title comes from the hosting activity's intent and is null when that extra is absent.
        // playDrama and openSearch both read it.
        Intent intent = getActivity().getIntent();
        title = intent.getStringExtra("title");
    }


    // Looks up views in rootView, so it must run after the layout is inflated. It starts the
    // loading animation and then hides the image at once, which also clears keyBlocked. Finally it
    // sets selectedDate to yesterday and builds the day items.
    private void bindViews() {
        this.channelListView = this.rootView.findViewById(R.id.playback_catetory_listview_tv);  //左侧频道列表
        this.rightEpgView = this.rootView.findViewById(R.id.playback_pblist_listview_tv); //右侧节目列表
        this.dayGridView = this.rootView.findViewById(R.id.playback_day_gridview_tv);
        this.iconLoad = this.rootView.findViewById(R.id.playback_loading_imageview_tv);
        this.iconMoveDown = this.rootView.findViewById(R.id.iv_movedown);
        this.iconMoveDown.setVisibility(View.INVISIBLE);
        ((AnimationDrawable) this.iconLoad.getBackground()).start();
        setViewVisible(iconLoad, false);
        this.selectedDate = formatDateDaysAgo(1);
        // Appending for i from 1 to 7 puts one day ago at index 0 and seven days ago at index 6.
        // Index 0 therefore matches the initial selectedDate.
        for (int i = 1; i < 8; i++) {
            DayItem dayItem = buildDayItem(i);
            this.dayItems.add(dayItem);
        }
    }

    /**
     * 生成daysAgo天前的日期项
     */
    public DayItem buildDayItem(int daysAgo) {
        // Moves the date back with the same lenient DAY_OF_YEAR arithmetic as formatDateDaysAgo.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - daysAgo);
        Date date = calendar.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        SimpleDateFormat monthFormat = new SimpleDateFormat("MM");
        SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE");
        // dayMonth is the two-digit day, a space, and the English month abbreviation from
        // getMonthAbbr.
        String dayMonth = dayFormat.format(date) + " " + getMonthAbbr(monthFormat.format(date));
        DayItem dayItem = new DayItem();
        dayItem.setDayMonth(dayMonth);
        dayItem.setDate(dateFormat.format(date));
        // Keeps the first three letters of the full weekday name in the default locale, such as
        // Tue from Tuesday.
        dayItem.setWeekday(weekdayFormat.format(date).substring(0,3));
        return dayItem;
    }




    // Showing any view blocks keys through the static keyBlocked flag, and hiding one uses GONE
    // and unblocks them. The flag therefore follows the most recent call, whichever view it was
    // made on.
    public void setViewVisible(View view, boolean visible) {
        if (visible) {
            keyBlocked = true;
            view.setVisibility(View.VISIBLE);
        } else {
            keyBlocked = false;
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadData() {
        if (viewReady && !visible) {
        }

    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // context must be set before any channel list arrives, because setupLists builds its
        // adapters and the player intent from it.
        context = getActivity();
        rootView=LayoutInflater.from(context).inflate(R.layout.fragment_home_playback, null);
        // bindViews runs before viewReady is set. The channel list is not requested here; it loads
        // when setUserVisibleHint reports the fragment visible.
        bindViews();
        readTitleExtra();
        viewReady =true;
        loadData();
        return rootView;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //惰性
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment becomes visible, the channel list is fetched again. A successful
        // fetch rebuilds all adapters and reloads the first channel's guide.
        if (isVisibleToUser){
            loadChannelList();
        }
    }

    /**
     * 按键拦截
     */
    private class KeyHandler implements View.OnKeyListener {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // While a loading view is shown, every key is consumed so it goes no further.
            if (HomePlayBackFragment.keyBlocked) {
                return true;
            }
            // Only ACTION_DOWN is handled; every other action passes through unconsumed.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            boolean needIntercept = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // DPAD_DOWN is consumed once the selected guide row is on the last page of
                    // dramas. With 12 dramas the remainder is 2, so rows 10 and up are
                    // intercepted. With 10 dramas the remainder is 0, so rows 5 and up are
                    // intercepted. With no dramas, any position from -5 up is intercepted,
                    // including no selection (-1). DPAD_UP never passes the keyCode test, so it
                    // returns false.
                    if (((dramas.size() % PAGE_SIZE == 0 && rightEpgView.getSelectedItemPosition() >= dramas.size() - PAGE_SIZE) || (dramas.size() % PAGE_SIZE != 0 && rightEpgView.getSelectedItemPosition() >= dramas.size() - (dramas.size() % PAGE_SIZE))) && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        needIntercept = true;
                    }
                    return needIntercept;
                case KeyEvent.KEYCODE_ZOOM_OUT:
                    // The zoom-out key opens search and is always consumed.
                    openSearch();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     *  EPG数据装载
     */
    private class EpgCallback extends JsonCallback<EpgResponse> {
        @Override
        public void onError(Response<EpgResponse> result) {
            System.out.println("数据出错");
            // On the first error while the main domain is still in use, a host lookup starts and
            // later reloads the guide with the new host. Every error also empties the displayed
            // guide.
            if (isMainDomain) {
                resolveDomain(UrlConfig.epgDomain, 2);
                isMainDomain =false;
            }
            epgItems.clear();
            epgAdapter.setData(epgItems);
        }

        @Override
        public void onStart(Request<EpgResponse, ? extends Request> request) {
            super.onStart(request);
        }

        @Override
        public void onSuccess(Response<EpgResponse> result) {
            EpgResponse epgResponse= result.body();
            // Clearing the flag on success means later errors for other channels or days no longer
            // start a lookup.
            isMainDomain =false;
            epgItems.clear();
            // A null body leaves epgItems cleared without calling setData.
            if (epgResponse!=null){
                for (EpgItem epgItem : epgResponse.getList()){
                    epgItems.add(epgItem);
                }
                epgAdapter.setData(epgItems);
            }

        }

        @Override
        public void onCacheSuccess(Response<EpgResponse> result) {
            // A cached guide is handled the same way as a network one, so a cache hit also ends
            // the chance of a host lookup.
            isMainDomain =false;
            EpgResponse epgResponse= result.body();
            epgItems.clear();
            if (epgResponse!=null){
                for (EpgItem epgItem : epgResponse.getList()){
                    epgItems.add(epgItem);
                }
                epgAdapter.setData(epgItems);
            }
        }
    }
}
