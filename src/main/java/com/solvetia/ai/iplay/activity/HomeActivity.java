/*
 * Runs the home screen of a TV-style app: a ViewPager of five fragments driven by focusable tabs,
 * plus header buttons that open history, favorites and search screens. On each start it checks for
 * a current host and hands off to MainActivity when there is none; otherwise it loads home
 * recommendations on a single-thread executor when none are cached, and it fetches an ad/notice
 * config. On each resume it requests account info and VOD totals. EventBus events drive download
 * progress, APK install, state dialogs, re-login and exit, and dialog dismissals come back through
 * DialogDismissListener to either install an APK or finish. Back must be pressed twice within
 * three seconds to leave, and onDestroy ends the whole process unless a re-login is under way.
 */
package com.solvetia.ai.iplay.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.callback.StringCallback;

import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.VodHpRecmdResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.adapter.MainFragmentAdapter;
import com.solvetia.ai.iplay.dialog.InstallDialog;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.dialog.StateDialog;
import com.solvetia.ai.iplay.dialog.DialogHelper;
import com.solvetia.ai.iplay.util.AppManager;
import com.solvetia.ai.iplay.util.FileUtils;
import com.solvetia.ai.iplay.util.AppSettings;
import com.solvetia.ai.iplay.fragment.AboutFragment;
import com.solvetia.ai.iplay.fragment.AnimeFragment;
import com.solvetia.ai.iplay.fragment.AutoNewLiveTVFragment;
import com.solvetia.ai.iplay.fragment.BaseFragment;
import com.solvetia.ai.iplay.fragment.MoviesFragment;
import com.solvetia.ai.iplay.fragment.NewLiveTVFragment;
import com.solvetia.ai.iplay.fragment.NewestFragment;
import com.solvetia.ai.iplay.fragment.RecommendFragment;
import com.solvetia.ai.iplay.fragment.SeriesFragment;
import com.solvetia.ai.iplay.model.AdInfo;
import com.solvetia.ai.iplay.model.AppInfo;
import com.solvetia.ai.iplay.model.DownloadInfo;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.FirstPageAdInfo;
import com.solvetia.ai.iplay.model.PPVEpgInfo;
import com.solvetia.ai.iplay.model.ReLoginEvent;
import com.solvetia.ai.iplay.model.StateEvent;
import com.solvetia.ai.iplay.model.VodTotalBean;
import com.solvetia.ai.iplay.playback.HomePlayBackFragment;
import com.solvetia.ai.iplay.playback.RequestManager;
import com.solvetia.ai.iplay.service.HomeWatcherReceiver;
import com.solvetia.ai.iplay.view.FocusLayout;
import com.solvetia.ai.iplay.view.StatusBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ev.player.model.ExitEvent;
import ev.player.model.LatestVersionEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements both focus and click listeners so that tabs and header buttons share one dispatch
 * path, handleNavigation.
 */
@SuppressLint("NewApi")
public class HomeActivity extends FragmentActivity implements View.OnFocusChangeListener, View.OnClickListener {
	private AppSettings logger = AppSettings.getInstance();
	private ViewPager viewPager;
	private TextView firstTab;
	private TextView secondaryTab;
	private TextView tertiaryTab;
    private TextView searchButton;
    private TextView favoriteButton;
    private TextView historyButton;
	private TextView seriesTab;
	private TextView newestTab;
	private TextView playbackTab;
	private TextView liveTvTab;
	/**
	 * List order sets the pager positions: 0 auto live TV, 1 playback, 2 movies, 3 series, 4
	 * about. selectTab and handleNavigation both index pages by these positions.
	 */
	private List<BaseFragment> fragments;
	private MainFragmentAdapter pagerAdapter;
	private Context context;
	private StatusBar statusBar;

	private FocusLayout focusLayout;
    private ImageView logoImage;
	private NewLiveTVFragment liveTvFragment;
    private AutoNewLiveTVFragment autoLiveTvFragment;
	private HomePlayBackFragment playbackFragment;
	private RecommendFragment recommendFragment;
	private NewestFragment newestFragment;
	private MoviesFragment moviesFragment;
	private SeriesFragment seriesFragment;
	private AnimeFragment animeFragment;
	private AboutFragment aboutFragment;

	private List<AdInfo> adList = new ArrayList<>();
	/**
	 * Single-thread executor, so repeated RecommendLoadTask runs queue one after another instead
	 * of overlapping; it is shut down in onDestroy.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Next position in pendingAds for rotateAd; it wraps to 0 once it reaches the list size.
	 */
	private int adIndex = 0;
	/**
	 * Working queue for rotateAd, refilled from the type-1 entry of adsByType whenever it is
	 * empty.
	 */
	private List<AdInfo> pendingAds = new ArrayList<>();
	private Map<Integer, List<AdInfo>> adsByType = new HashMap<>();
	private boolean exitPending = false;
	/**
	 * Set in onDestroy so that late focus callbacks stop switching pages or starting activities.
	 */
	private boolean destroyed = false;
	/**
	 * When true, onDestroy skips posting FinishEvent and killing the process, so the MainActivity
	 * started for re-login survives.
	 */
	private boolean reLoginInProgress = false;

	private final int adRotateMsg = 1004;
	private final int exitResetMsg = 1005;// 退出
	/**
	 * Also used as the dialog id of InstallDialog, which DialogDismissListener checks to decide
	 * whether to install.
	 */
	private final int videoErrorMsg = 101;
	/**
	 * Also used as the dialog id of StateDialog, whose dismissal finishes this activity.
	 */
	private final int videoStopMsg = 102;

	private Set<String> nameSet = new HashSet<>();


	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(destroyed){
			return;
		}
		if(hasFocus) {
			handleNavigation(v);
			clearTabSelection();
			fragments.get(viewPager.getCurrentItem()).scrollToStart();
		} else {
			v.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		handleNavigation(v);
		fragments.get(viewPager.getCurrentItem()).scrollToStart();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		reLoginInProgress = false;
		setContentView(R.layout.activity_home);
		EventBus.getDefault().register(this);
		bindViews();
		setupPager();
		registerHomeWatcher(this);

	}

	@Override
	protected void onDestroy() {

		logger.log("onDestroy.....");
		destroyed = true;
		executor.shutdown();
		unregisterReceiver(homeWatcher);
		EventBus.getDefault().unregister(this);
		if(statusBar!=null){
			statusBar.release();
		}
		if(!reLoginInProgress){
			EventBus.getDefault().post(new FinishEvent());
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAccountInfo();
		loadVodTotal();
	}

	@Override
	protected void onStart() {
		super.onStart();
		onStartSetup();
	}

	/**
	 * Holds the first attribute value of the most recent channel element seen by the EPG parser.
	 */
	private String channelName = "";

	// Name of the XML element currently being parsed
	private String currentElement;

	/**
	 * Sends a GET with the stored username and password URL-encoded into the query, on a new
	 * client per call with 10 s connect/write and 20 s read timeouts that bypasses any proxy. The
	 * reply is only printed.
	 */
	private void loadAccountInfo(){
		String url  = "http://cms.example/bosscms/deviceapi/userinfo?name=" +
				Uri.encode(MyApplication.getInstance().getUserInfo().getUsername()) + "&passward=" + Uri.encode(MyApplication.getInstance().getUserInfo().getPwd());
		// 创建OkHttpClient 客户端对象
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.proxy(Proxy.NO_PROXY)
				.build();

		Request okHttpRequest = new Request.Builder()
				.url(url)
				.get()
				.build();

		// enqueue runs both callbacks on OkHttp's background thread, so they touch no views.
		okHttpClient.newCall(okHttpRequest).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("连接失败" );
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				System.out.println("账号"+ response.body().string());
			}
		});
	}



	private boolean initialized = true;


	/**
	 * Posts an empty form to the PPV schedule endpoint and parses the JSON reply into PPVEpgInfo.
	 * The shared ppvList is replaced only when at least one entry came back, so an empty reply or
	 * a parse error keeps the previous list.
	 */
	private void loadPpvSchedule(){
		OkHttpClient okHttpClient = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(10, TimeUnit.SECONDS)
				.readTimeout(20, TimeUnit.SECONDS)
				.proxy(Proxy.NO_PROXY)
				.build();
		String url = "http://api.example:8080/api/schedules/ppv_today.php";

		FormBody formBody = new FormBody.Builder()

				.build();

		// 将我们的请求形体  整合到我们的Request请求对象中去
		Request okHttpRequest = new Request.Builder().url(url)
				.post(formBody)
				.build();

		okHttpClient.newCall(okHttpRequest).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("连接失败" );
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {

				final String result = response.body().string();
				try {
					PPVEpgInfo info = new Gson().fromJson(result, new TypeToken<PPVEpgInfo>(){}.getType());
					// A null PPV list throws here, and the exception is swallowed by the catch
					// below, leaving ppvList unchanged.
					if(info!=null && info.getPpv().size()>0){
						MyApplication.getInstance().ppvList.clear();
						MyApplication.getInstance().ppvList.addAll(info.getPpv());
					}
				}catch (Exception ex){
                }
			}
		});
	}

	/**
	 * Fetches the VOD type totals through RequestManager. Both a network reply and a cached reply
	 * are parsed into MyApplication.vodTotal, so whichever arrives last wins. A parse failure
	 * keeps the previous value, and an error is only logged.
	 */
	private void loadVodTotal(){
		RequestManager.getInstance().get(context,"http://content.example/apk/vod_type_total.json", new StringCallback(){


			@Override
			public void onError(com.lzy.okgo.model.Response<String> response) {
				super.onError(response);
				logger.log(" jdoe, strMsg=" + response.message());//当请求错误时(如请求地址错误;网络不可用等),返回错误信息
			}

			@Override
			public void onSuccess(com.lzy.okgo.model.Response<String> response) {//请求成功
				logger.log(" vod_total respone:" + response);
				String result = response.body();
				try {
					MyApplication.vodTotal = new Gson().fromJson(result, new TypeToken<VodTotalBean>(){}.getType());
				}catch (Exception ex){

				}
			}
			@Override
			public void onCacheSuccess(com.lzy.okgo.model.Response<String> responseInfo) {
				super.onCacheSuccess(responseInfo);
				logger.log(" vod_total respone:" + responseInfo);
				String result = responseInfo.body();
				try {
					MyApplication.vodTotal = new Gson().fromJson(result, new TypeToken<VodTotalBean>(){}.getType());
				}catch (Exception ex){

				}
			}

		});

	}

	private void onStartSetup() {
		// Clears any half-finished double-back exit on each start.
		exitPending =  false;

        // With no current host, MainActivity is opened on top and this activity stays alive.
        // Otherwise recommendations are requested only when none are cached yet.
        if(TextUtils.isEmpty(ErrorMessages.currentHost)) {
            openMainActivity();
        }else if(MyApplication.getInstance().getVodRecmdData()==null){
            new RecommendLoadTask().executeOnExecutor(executor);
        }

		// The ad/notice config is fetched on every start, whichever branch ran above.
		loadAdConfig();
	}

	private void setupPager() {
		// The live TV and recommend-style fields not listed in fragments are not paged.
		liveTvFragment = new NewLiveTVFragment();
        autoLiveTvFragment = new AutoNewLiveTVFragment();
		playbackFragment = new HomePlayBackFragment();
		moviesFragment = new MoviesFragment();
		seriesFragment = new SeriesFragment();
		aboutFragment = new AboutFragment();

		fragments = new ArrayList<>();
		fragments.clear();
        fragments.add(autoLiveTvFragment);
		fragments.add(playbackFragment);
		fragments.add(moviesFragment);
		fragments.add(seriesFragment);
		fragments.add(aboutFragment);
		pagerAdapter = new MainFragmentAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		pagerAdapter.setFragments(fragments);
		// A limit of 5 covers all four neighbours of any of the five pages, so every fragment
		// stays created while paging.
		viewPager.setOffscreenPageLimit(5);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setCurrentItem(0);

	}

	/**
	 * Looks up every tab and header button and wires seven tabs to both listeners and the three
	 * header buttons to clicks only. It then overlays the focus highlighter and resets the app's
	 * play type to 0.
	 */
	private void bindViews() {
		viewPager = findViewById(R.id.view_pager);
		firstTab = findViewById(R.id.first_tab);
		secondaryTab = findViewById(R.id.secondary_tab);
		tertiaryTab = findViewById(R.id.tertiary_tab);
		seriesTab = findViewById(R.id.series_tab);
		newestTab = findViewById(R.id.newest_tab);
		playbackTab = findViewById(R.id.playback_tab);

		searchButton = findViewById(R.id.search_button);
		favoriteButton = findViewById(R.id.favorite_button);
		historyButton = findViewById(R.id.history_button);

		liveTvTab = findViewById(R.id.live_tv_tab);
        logoImage = findViewById(R.id.topImageView);
        // The logo is shown only for one brand value; it otherwise keeps the visibility set in the
        // layout.
        if(MyApplication.getInstance().brand.equals("STV")){
            logoImage.setVisibility(View.VISIBLE);
        }
		firstTab.setOnFocusChangeListener(this);
		secondaryTab.setOnFocusChangeListener(this);
		tertiaryTab.setOnFocusChangeListener(this);
		seriesTab.setOnFocusChangeListener(this);
		newestTab.setOnFocusChangeListener(this);
		playbackTab.setOnFocusChangeListener(this);
		liveTvTab.setOnFocusChangeListener(this);
		firstTab.setOnClickListener(this);
		secondaryTab.setOnClickListener(this);
		tertiaryTab.setOnClickListener(this);
		seriesTab.setOnClickListener(this);
		newestTab.setOnClickListener(this);
		playbackTab.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		favoriteButton.setOnClickListener(this);
		historyButton.setOnClickListener(this);
		liveTvTab.setOnClickListener(this);

		// FocusLayout is added as a full-window overlay after the content view so it draws above
		// it. As a global focus listener it follows whichever view holds focus, with animation
		// turned off.
		focusLayout = new FocusLayout(this);
		focusLayout.setUseAnime(false);
		registerFocusListener();
		addContentView(focusLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		statusBar = findViewById(R.id.statusbar);
		statusBar.setFocusable(false);
		MyApplication.getInstance().setPlayType(0);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is set on the intent, and this activity is not finished here; callers
	 * that need that call finish themselves.
	 */
	private void openMainActivity() {
		Intent intent = new Intent();
		intent.setClass(context, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			// The focus overlay is hidden while a page moves and is refreshed only once scrolling
			// is idle, so it is not drawn at a stale position.
			if(state == ViewPager.SCROLL_STATE_IDLE) {
				focusLayout.refreshFocus();
				focusLayout.setVisibility(View.VISIBLE);
			} else {
				focusLayout.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pagerNum) {
			// Records the visible page in application-wide state before updating the tab
			// highlight.
			MyApplication.getInstance().currentIndex = pagerNum;
			System.out.println("pagerNum" + MyApplication.getInstance().currentIndex);
			clearTabSelection();
			selectTab(pagerNum);
		}
	};

	/**
	 * Maps pager positions to tabs: 0 first, 1 live TV, 2 series, 3 newest, 4 playback. Any other
	 * position highlights nothing.
	 */
	private void selectTab(int position) {
		switch (position) {
			case 0:
				firstTab.setSelected(true);
				break;
			case 1:
				liveTvTab.setSelected(true);
				break;
			case 2:
				seriesTab.setSelected(true);
				break;
			case 3:
				newestTab.setSelected(true);
				break;
			case 4:
				playbackTab.setSelected(true);
				break;
		}
	}

	/**
	 * Clears only the five tabs that selectTab can set.
	 */
	private void clearTabSelection() {
		firstTab.setSelected(false);
		liveTvTab.setSelected(false);
		seriesTab.setSelected(false);
		newestTab.setSelected(false);
		playbackTab.setSelected(false);
	}

	private void registerFocusListener() {
		getWindow().getDecorView().getViewTreeObserver().addOnGlobalFocusChangeListener(focusLayout);
	}

	@Override
	public void onBackPressed() {
		if(exitPending) {
			MyApplication.getInstance().getVideoApi().quit();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		} else {
			exitPending = true;
			mainHandler.sendEmptyMessageDelayed(exitResetMsg, 3000);
			Toast.makeText(this, getResources().getString(R.string.press_again_exit), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Created on the main thread, so exit-flag resets and ad rotation both run there.
	 */
	private Handler mainHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
				case exitResetMsg:
					exitPending = false;
					break;
				case adRotateMsg:
					rotateAd();
					break;
			}
		}

	};

	/**
	 * Fetches the ad config with a 30 s timeout and up to 3 retries. On success it replaces adList
	 * with the parsed list and stops if the result is null or its account id is 0. Otherwise it
	 * shows the text of the first ad whose name contains a fixed package name in a dialog; later
	 * matches are ignored.
	 */
	private void loadAdConfig() {
		String adUrl = "http://content.example/apk/home_ad_customs.json";
		logger.log("adUrl =" + adUrl);
		FinalHttp fh = new FinalHttp();
		fh.configTimeout(1000*30);
		fh.configRequestExecutionRetryCount(3);
		fh.get(adUrl, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				logger.log("get ad onSuccess =" + t);
				try {
					// Cleared before parsing, so if parsing throws, adList is left empty rather
					// than holding the old list.
					adList.clear();
					Gson gson = new Gson();
					FirstPageAdInfo firstPageAdInfo = gson.fromJson(t,FirstPageAdInfo.class);
					if(firstPageAdInfo ==null){
						return;
					}
					adList = firstPageAdInfo.getList();
					if(firstPageAdInfo.getAccountId() == 0){
						return;
					}

					for(int i =0; i < adList.size();i++){
						if(!adList.get(i).getName().contains("com.livtv.livetv")){
							continue;
						}
						final String info = adList.get(i).getText();
						showUpdateDialog(info);
						break;
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				logger.log("get ad errorNo =" + errorNo + ",strMsg =" + strMsg);
			}

			@Override
			public void onStart() {
				super.onStart();
			}
		});
	}

	/**
	 * Turns result codes sent from RecommendLoadTask's background thread into toasts on the main
	 * thread. An unrecognized-device code shows nothing; any other code shows ErrorMessages' text
	 * for that code.
	 */
	private Handler videoResultHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			logger.log("videoResultHandler what=" + msg.what);
			if(videoResultHandler==null){
				return;
			}
			Toast toast = null;
			switch (msg.what){
				case ErrorMessages.ErrorCodes.unrecognizedDeviceWifiMac:
					break;
				case videoErrorMsg:
					toast = Toast.makeText(context, ErrorMessages.getErrorMessage(context, videoErrorMsg), Toast.LENGTH_LONG);
					break;
				default:
					toast = Toast.makeText(context, ErrorMessages.getErrorMessage(context, msg.what), Toast.LENGTH_LONG);
			}
			if(toast!=null){
				toast.show();
			}

		}
	};


	/**
	 * Downloads an XML EPG with a 5 s connect timeout and SAX-parses it only when the reply is
	 * HTTP 200. Each display-name text containing one of the listed keywords is added to the
	 * app-wide ppvChannelNames. Any failure is only printed.
	 */
	class EpgParseTask extends AsyncTask {

		@Override
		protected Object doInBackground(Object[] objects) {
			//联网解析
			try {
				String url = "http://content.example/epg0/down.xml";
				URL epgUrl = new URL(url);
				HttpURLConnection connection = (HttpURLConnection) epgUrl.openConnection();
				connection.setRequestMethod("GET");
				connection.setConnectTimeout(5000);
				int code = connection.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream inputStream = connection.getInputStream();
					//把流交给SAX 解析
					SAXParserFactory factory = SAXParserFactory.newInstance();
					// External general and parameter entity loading is turned off when the parser
					// accepts those features; a parser that rejects them still parses.
					try {
						factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
						factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (Exception ignored) {
						// The parser does not support these features
					}
					SAXParser sp = factory.newSAXParser();
					sp.parse(inputStream, new DefaultHandler() {

						@Override
						public void characters(char[] ch, int start, int length) throws SAXException {
							super.characters(ch, start, length);
							if ("display-name".equals(currentElement)) {
								String name = new String(ch, start, length);
								// The keyword match is case-sensitive: "NBA Live" matches, "nba
								// live" does not.
								if (name.contains("NBA") || name.contains("PPV") || name.contains("NFL") || name.contains("MLB") || name.contains("NHL") || name.contains("NCAA")) {
									MyApplication.getInstance().ppvChannelNames.add(name);
									Log.i("display-name","     "+ name);
								}
							}
						}

						/**
						 * 当一个节点的解析结束的时候会调用这个方法
						 *
						 * @param uri
						 * @param localName
						 * @param qName
						 * @throws SAXException
						 */
						@Override
						public void endElement(String uri, String localName, String qName) throws SAXException {
							super.endElement(uri, localName, qName);
							currentElement = null;
						}

						/**
						 * 当开始解析xml文件时调用
						 *
						 * @throws SAXException
						 */
						@Override
						public void startDocument() throws SAXException {
							super.startDocument();
						}



						/**
						 * 当xml文件结束以后调用
						 *
						 * @throws SAXException
						 */
						@Override
						public void endDocument() throws SAXException {
							super.endDocument();
						}

						/**
						 * 当xml解析到一个节点的时候回调这个方法
						 *
						 * @param uri
						 * @param localName
						 * @param qName
						 * @param attributes
						 * @throws SAXException
						 */
						@Override
						public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
							super.startElement(uri, localName, qName, attributes);
							// Remembers the element so characters() knows whether its text is a
							// display name.
							currentElement = localName;
							if ("channel".equals(localName)) {
								// Takes the first attribute by position, not by name; an element
								// with no attributes gives null.
								channelName = attributes.getValue(0);
								Log.i("channel",channelName);
							}

						}
					});

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Object o) {
			super.onPostExecute(o);

		}
	}


	/**
	 * Shows the given text with Cancel and Update buttons, both of which only dismiss the dialog.
	 */
	private void showUpdateDialog(final String info) {
		DialogHelper.DialogBuilder builder = new DialogHelper.DialogBuilder(this);
		builder.setMessage(info);
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
			}
		});
		builder.setPositiveButton(getString(R.string.update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Pending rotate messages are removed first, so only one timer chain runs. When the queue is
	 * empty it is refilled from the type-1 ads, and if it is still empty a retry is scheduled
	 * after 10 s.
	 */
	private void rotateAd(){
		mainHandler.removeMessages(adRotateMsg);

		if(pendingAds.size()==0){
			if(adsByType!=null){
				if(adsByType.get(1)!=null){
					pendingAds.clear();
					pendingAds.addAll(adsByType.get(1));
				}
			}
			if(pendingAds.size()==0){
				mainHandler.sendEmptyMessageDelayed(adRotateMsg, 10000);
				return;
			}
		}
		if(adIndex>=pendingAds.size()){
			adIndex = 0;
		}
		try {
			AdInfo adInfo = pendingAds.get(adIndex);
			TextUtils.isEmpty(adInfo.getText());
			int display = adInfo.getDuration();
			// Sets the delay before the next rotation: durations under 10000 become 12000, and
			// longer ones get 2000 added, so 8000 gives 12000 and 15000 gives 17000.
			if (display < 10000) {
				display = 12000;
			} else {
				display += 2000;
			}

			mainHandler.sendEmptyMessageDelayed(adRotateMsg, display);
		}catch (Exception e){
			e.printStackTrace();
		}
		adIndex++;
	}

	/**
	 * Calls the video API synchronously off the main thread. A null reply sends the
	 * illegal-instruction code, and a non-zero ret_code sends that code, to videoResultHandler.
	 * Both cases return null, so onPostExecute shows the load-failed toast.
	 */
	class RecommendLoadTask extends AsyncTask<Void, Void, VodHpRecmdResp>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected VodHpRecmdResp doInBackground(Void... voids) {
			VodHpRecmdResp resp = MyApplication.getInstance().getVideoApi().requestHomeRecommend();
			if(resp==null) {
				videoResultHandler.sendEmptyMessage(ErrorMessages.ErrorCodes.illegalInstruction);
				return null;
			}else if(resp.getRet_code()!=0){
				videoResultHandler.sendEmptyMessage(resp.getRet_code());
				return null;
			}
			return resp;
		}

		@Override
		protected void onPostExecute(VodHpRecmdResp resp) {
			if(resp==null){
				Toast.makeText(context, context.getResources().getString(R.string.load_recmd_failed), Toast.LENGTH_LONG).show();
			}else {
				// On success the data is cached in the application and posted on EventBus, then
				// the pager returns to page 0 with focus on the first tab.
				MyApplication.getInstance().setVodRecmdData(resp.getData());
				EventBus.getDefault().post(resp.getData());
                viewPager.setCurrentItem(0);
                firstTab.requestFocus();
			}
			super.onPostExecute(resp);
		}
	}
	/**
	 * Receives the system's CLOSE_SYSTEM_DIALOGS broadcast. It is registered in onCreate and
	 * unregistered in onDestroy, so each registration is paired with one removal.
	 */
	private HomeWatcherReceiver homeWatcher = null;

	private void registerHomeWatcher(Context context){
		homeWatcher = new HomeWatcherReceiver();
		IntentFilter intentFilter = new IntentFilter("android.intent.action.CLOSE_SYSTEM_DIALOGS");
		context.registerReceiver(homeWatcher, intentFilter);
	}

	/**
	 * Tabs switch the pager to their fixed position. Header buttons start history, favorites or
	 * search in a new task with a title extra, and search also passes videoType 0. Unknown view
	 * ids do nothing.
	 */
	private void handleNavigation(View v) {

		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (destroyed){
			return;
		}
		switch(v.getId()) {
			case R.id.series_tab:
				viewPager.setCurrentItem(2);
				break;
			case R.id.newest_tab:
				viewPager.setCurrentItem(3);
				break;
			case R.id.first_tab:
				viewPager.setCurrentItem(0);
				break;
			case R.id.live_tv_tab:
				viewPager.setCurrentItem(1);
				break;
			case R.id.playback_tab:
				viewPager.setCurrentItem(4);
				break;
			case R.id.history_button:
				System.out.println("history");
				intent.putExtra("title", getResources().getString(R.string.history_title));
				intent.setClass(context, HistoryActivity.class);
				this.startActivity(intent);
				break;
			case R.id.favorite_button:
				System.out.println("favorite");
				intent.putExtra("title", getResources().getString(R.string.favorite_title));
				intent.setClass(context, FavoriteActivity.class);
				this.startActivity(intent);
				break;
			case R.id.search_button:
				System.out.println("search");
				intent.putExtra("title", getResources().getString(R.string.search_title));
				intent.putExtra("videoType", 0);
				intent.setClass(context, SearchActivity.class);
				this.startActivity(intent);
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DownloadInfo downloadInfo) {
		logger.log("onEvent...downloadInfo DownloadStatus=" + downloadInfo.getDownloadStatus() + ", progress=" + downloadInfo.getProgress());
		logger.log("onEvent...downloadInfo pkgname=" + downloadInfo.getPkgName());
		if(downloadInfo.getDownloadStatus() == 0){
			MyApplication.getInstance().clearTip();
		}else if(downloadInfo.getDownloadStatus() == 1){
			MyApplication.getInstance().showTip(this, "100%");
			MyApplication.getInstance().clearTip();
			if(TextUtils.isEmpty(downloadInfo.getFilePath())){
				logger.log("onEvent...downloadInfo downloadInfo.getFilePath() isEmpty!");
				return;
			}
			File file = new File(downloadInfo.getFilePath());
			// A missing path, a missing file or a zero-length file stops here without a dialog.
			if(!file.exists() || file.length() == 0){
				logger.log("onEvent...downloadInfo file.length() == 0!");
				return;
			}
			// The MD5 check runs only when FileUtils.getMd5 gives a non-empty value for the path.
			// On a mismatch the download is deleted and an empty AppInfo is posted instead of
			// installing.
			String md5 = FileUtils.getMd5(downloadInfo.getFilePath());
			if(!TextUtils.isEmpty(md5)) {
				String newMd5 = FileUtils.getFileMd5(file);
				logger.log("md5=" + md5 + ", newMd5=" + newMd5);
				if (!newMd5.equals(md5)) {
					AppInfo appInfo = AppManager.getInstance().getAppInfo(downloadInfo.getPkgName());
					FileUtils.deleteDownload(appInfo);
					EventBus.getDefault().post(new AppInfo());
					return;
				}
			}
			MyApplication.getInstance().showTip(this, "");
			// The InstallDialog gets id videoErrorMsg, so its dismissal leads
			// DialogDismissListener to install when confirmed.
			InstallDialog dialog = new InstallDialog(this, videoErrorMsg);
			dialog.setOnDismissListener(new DialogDismissListener());
			dialog.showFor(downloadInfo);
		}else if(downloadInfo.getDownloadStatus() == 2){
			MyApplication.getInstance().showTip(this, (int)downloadInfo.getProgress() + "%");
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(StateEvent stateEvent) {
		StateDialog dialog = new StateDialog(this, videoStopMsg, stateEvent);
		dialog.setOnDismissListener(new DialogDismissListener());
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.showDialog();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(LatestVersionEvent event) {
		Toast.makeText(context, "Already the latest App", Toast.LENGTH_SHORT).show();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ExitEvent event) {
		finish();
	}


	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ReLoginEvent reLoginEvent){
		// The flag must be set before finish so that onDestroy keeps the process alive for the
		// MainActivity started here.
		reLoginInProgress = true;
        MyApplication.getInstance().clearData();
		openMainActivity();
		finish();

	}

	/**
	 * Attached only to InstallDialog and StateDialog in this activity. The dialog id decides the
	 * cast to InstallDialog, so a new dialog that reuses videoErrorMsg must also be an
	 * InstallDialog.
	 */
	class DialogDismissListener implements DialogInterface.OnDismissListener{

		@Override
		public void onDismiss(DialogInterface dialog) {
			if(dialog == null){
				return;
			}
			BaseDialog baseDialog = (BaseDialog)dialog;
			if(baseDialog.getDialogId()==videoErrorMsg){
				InstallDialog installDialog = (InstallDialog)dialog;
				if(installDialog.isConfirmed()){
					String filePath = installDialog.getDownloadInfo().getFilePath();
					installApk(filePath);
				}
			}else if(baseDialog.getDialogId()==videoStopMsg){
                finish();
			}
		}
	}

	public void installApk(String filePath) {
		Intent installIntent = new Intent();
		installIntent.setAction(Intent.ACTION_VIEW);
		installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File file = new File(filePath);
		Uri data = null;
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				data = FileProvider.getUriForFile(this,
						"com.livtv.livetv.provider", file);
				installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				data = Uri.fromFile(file);
			}
			installIntent.setDataAndType(data, "application/vnd.android.package-archive");

			startActivity(installIntent);
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String path) {
		installApk(path);
    }

}
