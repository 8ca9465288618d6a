/*
 * A remote-control search screen. The keyword is built one character at a time from on-screen keys
 * (doClick, via view tags) and hardware keys (onKeyUp), and each change is mirrored into the input
 * field. A button or ZOOM_OUT calls submitSearch, which resets paging and starts a SearchTask. The
 * task fetches page page+1 in the background, then on the main thread appends the results to
 * dramas, advances page, and sets noMore when a page comes back short or empty. Reaching the
 * grid's end calls loadMore for the next page, and the loading and noMore flags gate every
 * request. Rating events update matching items in place.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaListResp;
import com.lanvelor.model.DramaRating;
import com.lanvelor.model.DramaResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.adapter.DramaGridAdapter;
import com.solvetia.ai.iplay.util.AppConfig;
import com.solvetia.ai.iplay.util.DramaLauncher;
import com.solvetia.ai.iplay.view.TitleBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.annotation.view.ViewInject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity {

    /**
     * Items per grid row as GridKeyListener counts them for its last-row check; the number of
     * items requested per page is AppConfig.pageSize, not this.
     */
    public static final int PAGE_SIZE = 4;
    /**
     * With a single thread, SearchTasks run one after another. dramas, page and noMore are written
     * on the main thread in onPostExecute.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * The task most recently started; submitSearch cancels it if it is still loading.
     */
    private SearchTask searchTask;
    /**
     * Results of all pages loaded so far for the current query, in display order;
     * ItemClickListener indexes into it by grid position.
     */
    private List<DramaInfo> dramas = new ArrayList<>();
    private DramaGridAdapter resultAdapter;
    /**
     * Pages loaded so far for the current query. SearchTask requests page + 1, so a fresh query
     * asks for page 1.
     */
    private int page = 0;
    /**
     * True from onPreExecute until onPostExecute. startSearch and loadMore refuse to start a
     * request while it is set.
     */
    private boolean loading = false;
    /**
     * Set once a short or empty page arrives, and cleared only by submitSearch; while it is set,
     * startSearch does nothing.
     */
    private boolean noMore = false;
    private StringBuilder keyword = new StringBuilder();
    /**
     * Read from the "videoType" intent extra, defaulting to 1, and passed as the first argument to
     * searchDramas.
     */
    private int videoType = 1;

    @ViewInject(id = R.id.drama_search_input)
    private EditText searchInput;
    @ViewInject(id = R.id.search_hint)
    private TextView hintView;
    @ViewInject(id = R.id.loading)
    private ImageView loadingIcon;

    @ViewInject(id = R.id.recommendGirdView)
    private GridView resultGrid;

    @ViewInject(id = R.id.title_bar)
    protected TitleBar titleBar;

    /**
     * Replaces the builder with an empty one and updates the field. The loaded results and the
     * paging state stay as they are.
     */
    private void clearKeyword() {
        keyword = new StringBuilder();
        refreshInput();
    }

    private void startSearch(String searchText) {
        // Skips silently. A caller that needs a fresh query must clear loading and noMore first,
        // as submitSearch does.
        if (null == searchText || loading || noMore) {
            return;
        }
        searchTask = new SearchTask();
        searchTask.executeOnExecutor(executor, searchText);
    }

    public void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The three special buttons edit or submit the keyword. Any other view appends its tag through
     * append(Object), so each key view must carry its character as its tag; a null tag adds the
     * text null.
     */
    public void doClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.search_image_clear:
                clearKeyword();
                return;
            case R.id.search_image_del:
                deleteLastChar();
                return;
            case R.id.search_image_submit:
                submitSearch();
                return;
            default:
                Object tag = v.getTag();
                keyword.append(tag);
                refreshInput();
                return;
        }
    }

    private void deleteLastChar() {
        // Does nothing on an empty keyword; for example, "AB9" becomes "AB".
        if (keyword.length() > 0) {
            keyword.deleteCharAt(keyword.length() - 1);
            refreshInput();
        }
    }

    private void initTitle() {
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // An empty or missing title gives just the search title. For example, a title of "Movies"
        // gives "Movies --> " followed by the search title.
        pageTitle = TextUtils.isEmpty(title) ? getResources().getString(R.string.title_search) :
                title + " --> " + getResources().getString(R.string.title_search);
        titleBar.setTitle(pageTitle);
        // Only SearchTask reads videoType, and a task starts only from user input after onCreate,
        // so setting it after initViews is enough.
        videoType = intent.getIntExtra("videoType", 1);
    }

    private void initViews() {
        keyword = new StringBuilder();
        hintView.setVisibility(View.GONE);
        ((AnimationDrawable) loadingIcon.getBackground()).start();
        resultAdapter = new DramaGridAdapter(SearchActivity.this, dramas);
        resultGrid.setAdapter(resultAdapter);
        resultGrid.setOnItemClickListener(new ItemClickListener());
        resultGrid.setOnKeyListener(new GridKeyListener());
        resultGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // onScroll fires many times, so it stops here once the last page is in; otherwise
                // loadMore would show its no-more toast on every event.
                if (noMore) {
                    return;
                }
                // Both listeners trigger when the last item is visible, and loadMore's loading
                // check keeps repeated calls from starting extra tasks. An empty grid also passes,
                // because both sides are -1.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    loadMore();
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Unlike onScroll, this handler does not check noMore, so stopping at the end
                // after the last page shows the no-more toast.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    loadMore();
                }
            }
        });
        setVisible(loadingIcon, false);
    }

    private void loadMore() {
        if (loading) {
            return;
        }
        // The next page is requested for the keyword as it reads now, which may differ from the
        // text that was submitted.
        String searchText = keyword.toString();
        if (TextUtils.isEmpty(searchText)) {
            return;
        }
        if (noMore) {
            Toast.makeText(context, R.string.loading_no_more_data, Toast.LENGTH_SHORT).show();
        } else {
            startSearch(searchText);
        }
    }

    private void submitSearch() {
        String searchText = keyword.toString();
        if (TextUtils.isEmpty(searchText)) {
            Toast.makeText(this, R.string.warn_search_single_keyword, Toast.LENGTH_SHORT).show();
            return;
        }
        // Resets paging before the request. noMore must be false before startSearch, or a finished
        // earlier query would block this one. A page still loading for an earlier query is
        // cancelled, so it neither blocks this one nor lands in its list.
        if (loading) {
            // cancel(false) does not interrupt the running request. A cancelled task skips
            // onPostExecute, so loading would never be reset unless it is cleared here.
            searchTask.cancel(false);
            loading = false;
        }
        resultGrid.setSelection(0);
        resultGrid.scrollTo(0, 0);
        // Old results leave the list here; the first page of the new query also clears the list
        // again before adding to it.
        dramas.clear();
        searchInput.setText(searchText);
        page = 0;
        noMore = false;
        logger.debug("search str:" + searchText);
        startSearch(searchText);
    }

    private void refreshInput() {
        String searchText = keyword.toString();
        searchInput.setText(searchText);
        logger.debug("search str:" + searchText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The inherited context field is used by the toasts in loadMore and SearchTask and by
        // DramaLauncher.
        context = this;
        initViews();
        initTitle();
    }

    @Override
    protected void onDestroy() {
        if (titleBar != null) {
            titleBar.release();
        }
        // shutdown() accepts no new tasks but does not stop a request that is already running.
        executor.shutdown();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DramaRating dramaRating) {
        // A null rating id returns before the loop. Only the first drama whose id matches gets the
        // new value, and the adapter is refreshed once.
        if (dramas == null || dramas.size() == 0 || dramaRating.getDramaid() == null) {
            return;
        }
        for (DramaInfo drama : dramas) {
            if (drama.getDid() == dramaRating.getDramaid()) {
                drama.setRtval(dramaRating.getRatingval());
                resultAdapter.setData(dramas);
                break;
            }
        }
    }

    /**
     * Handled keys return true so they are not passed on.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.info("onKeyDown keycode=" + keyCode);
        // PERIOD clears the keyword here and again on key up. DEL is reported as handled but does
        // nothing here; onKeyUp removes the character.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            case KeyEvent.KEYCODE_PERIOD:
                clearKeyword();
                return true;
            case KeyEvent.KEYCODE_DEL:
                return true;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                submitSearch();
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Runs for every key release, including keys that onKeyDown ignored. Keys not listed leave
        // the keyword unchanged, but the field is still refreshed and the event still goes to
        // super.
        switch (keyCode) {
            // Letters are appended in upper case.
            case KeyEvent.KEYCODE_0:
                keyword.append("0");
                break;
            case KeyEvent.KEYCODE_1:
                keyword.append("1");
                break;
            case KeyEvent.KEYCODE_2:
                keyword.append("2");
                break;
            case KeyEvent.KEYCODE_3:
                keyword.append("3");
                break;
            case KeyEvent.KEYCODE_4:
                keyword.append("4");
                break;
            case KeyEvent.KEYCODE_5:
                keyword.append("5");
                break;
            case KeyEvent.KEYCODE_6:
                keyword.append("6");
                break;
            case KeyEvent.KEYCODE_7:
                keyword.append("7");
                break;
            case KeyEvent.KEYCODE_8:
                keyword.append("8");
                break;
            case KeyEvent.KEYCODE_9:
                keyword.append("9");
                break;
            case KeyEvent.KEYCODE_CLEAR:
                keyword = new StringBuilder();
                break;
            case KeyEvent.KEYCODE_A:
                keyword.append("A");
                break;
            case KeyEvent.KEYCODE_B:
                keyword.append("B");
                break;
            case KeyEvent.KEYCODE_C:
                keyword.append("C");
                break;
            case KeyEvent.KEYCODE_D:
                keyword.append("D");
                break;
            case KeyEvent.KEYCODE_E:
                keyword.append("E");
                break;
            case KeyEvent.KEYCODE_F:
                keyword.append("F");
                break;
            case KeyEvent.KEYCODE_G:
                keyword.append("G");
                break;
            case KeyEvent.KEYCODE_H:
                keyword.append("H");
                break;
            case KeyEvent.KEYCODE_I:
                keyword.append("I");
                break;
            case KeyEvent.KEYCODE_J:
                keyword.append("J");
                break;
            case KeyEvent.KEYCODE_K:
                keyword.append("K");
                break;
            case KeyEvent.KEYCODE_L:
                keyword.append("L");
                break;
            case KeyEvent.KEYCODE_M:
                keyword.append("M");
                break;
            case KeyEvent.KEYCODE_N:
                keyword.append("N");
                break;
            case KeyEvent.KEYCODE_O:
                keyword.append("O");
                break;
            case KeyEvent.KEYCODE_P:
                keyword.append("P");
                break;
            case KeyEvent.KEYCODE_Q:
                keyword.append("Q");
                break;
            case KeyEvent.KEYCODE_R:
                keyword.append("R");
                break;
            case KeyEvent.KEYCODE_S:
                keyword.append("S");
                break;
            case KeyEvent.KEYCODE_T:
                keyword.append("T");
                break;
            case KeyEvent.KEYCODE_U:
                keyword.append("U");
                break;
            case KeyEvent.KEYCODE_V:
                keyword.append("V");
                break;
            case KeyEvent.KEYCODE_W:
                keyword.append("W");
                break;
            case KeyEvent.KEYCODE_X:
                keyword.append("X");
                break;
            case KeyEvent.KEYCODE_Y:
                keyword.append("Y");
                break;
            case KeyEvent.KEYCODE_Z:
                keyword.append("Z");
                break;
            case KeyEvent.KEYCODE_PERIOD:
                keyword = new StringBuilder();
                break;
            case KeyEvent.KEYCODE_DEL:
                if (keyword.length() > 0) {
                    keyword.deleteCharAt(keyword.length() - 1);
                    break;
                }
                break;
        }
        refreshInput();
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Loads one page for the search text it is given. page and videoType are read from the
     * activity fields when doInBackground runs.
     */
    class SearchTask extends AsyncTask<String, Void, List<DramaInfo>> {

        /**
         * Set in doInBackground when the page is the last one; onPostExecute moves it to noMore.
         */
        private boolean last = false;

        @Override
        protected List<DramaInfo> doInBackground(String... params) {
            // Asks for AppConfig.pageSize items of page page + 1; after two pages have loaded,
            // page is 2 and this requests page 3.
            DramaResp resp = MyApplication.getInstance().getVideoApi().searchDramas(videoType, 0, AppConfig.pageSize,
                    page + 1, params[0]);
            if (resp == null) {
                // With no response, illegalInstruction is posted as an Integer event. A nonzero
                // ret_code is posted as-is.
                EventBus.getDefault().post(ErrorMessages.ErrorCodes.illegalInstruction);
                // Returning null while last stays false leaves noMore unset, so a later scroll or
                // submit can retry the same page.
                return null;
            }
            if (resp.getRet_code() != 0) {
                EventBus.getDefault().post(resp.getRet_code());
                return null;
            }
            DramaListResp dramaListResp = resp.getData();
            // A missing or empty list marks the query as finished.
            if (dramaListResp == null || dramaListResp.getDrama_list() == null || dramaListResp.getDrama_list().size() == 0) {
                last = true;
                return null;
            }
            List<DramaInfo> dramalist = resp.getData().getDrama_list();
            // A short page is still returned and shown. For example, with a page size of 20, a
            // page of 7 items is the last page.
            if (dramalist.size() < AppConfig.pageSize) {
                last = true;
            }
            return dramalist;
        }

        @Override
        protected void onPostExecute(List<DramaInfo> result) {
            super.onPostExecute(result);
            // Cleared first so that a loadMore after this point can start the next page.
            loading = false;
            setVisible(loadingIcon, false);
            if (last) {
                noMore = true;
            }
            // A null result, from an error or an empty final page, shows the no-drama toast and
            // leaves page unchanged.
            if (result == null || result.size() == 0) {
                Toast.makeText(context, getResources().getString(R.string.no_drama), Toast.LENGTH_SHORT).show();
            } else {
                // The first page of a query replaces whatever the list holds.
                if (page == 0) {
                    dramas.clear();
                }
                dramas.addAll(result);
                System.out.println("电视" + dramas.size());
                // page advances only when items arrived, so it counts the pages actually added.
                page++;
                resultAdapter.setData(dramas);
            }
        }

        @Override
        protected void onPreExecute() {
            // executeOnExecutor calls onPreExecute synchronously on the calling thread, so loading
            // is already set before a second startSearch in the same pass could run.
            loading = true;
            setVisible(loadingIcon, true);
            super.onPreExecute();
        }
    }

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            logger.info("gridview onItemClick,pos:" + position);
            // Position indexes dramas directly, so the adapter must show dramas in list order.
            DramaInfo drama = dramas.get(position);
            DramaLauncher.launch(context, drama, pageTitle, drama.getMtype());
        }
    }

    private class GridKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Reacts only to DPAD_DOWN presses; every other key returns false so the grid handles
            // it as usual.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                return false;
            }
            String searchText = keyword.toString();
            searchInput.setText(searchText);
            logger.debug("search str:" + searchText);

            // load the next page when the selection is on the last row
            if ((dramas.size() % PAGE_SIZE == 0 && resultGrid.getSelectedItemPosition() >= dramas.size() - PAGE_SIZE) ||
                    (dramas.size() % PAGE_SIZE != 0 && resultGrid.getSelectedItemPosition() >= dramas.size() - (dramas.size() % PAGE_SIZE))) {
                loadMore();
                // Consumes the press so the selection does not move past the last row while the
                // next page loads.
                return true;
            }

            return false;
        }
    }
}
