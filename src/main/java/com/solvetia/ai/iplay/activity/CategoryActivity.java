/*
 * Lists the categories of one video type and, for the selected one, a grid of dramas that grows a
 * page at a time as it is scrolled to its end. CateTask gets the categories from the cache or else
 * the video API, fills the list and selects the first. selectCate shows the category's cached
 * dramas and, when there are none, calls loadMore, which starts a DramaTask for the next page.
 * DramaTask appends each page to MyApplication's per-category cache and refreshes the grid only if
 * that category is still current.
 */
package com.solvetia.ai.iplay.activity;

import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvelor.jni.ErrorMessages;
import com.lanvelor.model.DramaInfo;
import com.lanvelor.model.DramaResp;
import com.lanvelor.model.VodCateInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.adapter.DramaGridAdapter;
import com.solvetia.ai.iplay.util.AppConfig;
import com.solvetia.ai.iplay.util.DramaLauncher;

import net.tsz.afinal.annotation.view.ViewInject;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The VOD categories of one videoType and the dramas of the chosen category, a page at a time.
 * Both come from MyApplication's caches when they hold them.
 */
public class CategoryActivity extends BaseActivity {

    @ViewInject(id = R.id.vod_page_title)
    TextView titleView;
    @ViewInject(id = R.id.category_list)
    ListView cateList;
    @ViewInject(id = R.id.category_grid)
    GridView dramaGrid;
    @ViewInject(id = R.id.vod_loading)
    ImageView loadingIcon;

    /**
     * Read from the "videoType" extra, 1 when missing; it picks which categories and dramas are
     * requested.
     */
    private int videoType;
    private String title;
    private List<VodCateInfo> cates = new ArrayList<>();
    /**
     * Id of the shown category, not its list position. It stays -1 until the first category is
     * selected, and loadMore does nothing while it is.
     */
    private int currentCate = -1;
    /**
     * Shared by both tasks. It is true from a task's onPreExecute to its onPostExecute and is set
     * on the UI thread, so the next onScroll already sees it and starts no second request.
     */
    private boolean loading;
    private DramaGridAdapter dramaAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        videoType = getIntent().getIntExtra("videoType", 1);
        title = getIntent().getStringExtra("title");
        if (title == null) {
            title = getString(R.string.vod_category);
        }
        titleView.setText(title);
        pageTitle = title;
        dramaAdapter = new DramaGridAdapter(this, new ArrayList<DramaInfo>());
        dramaGrid.setAdapter(dramaAdapter);
        initListeners();
        new CateTask().execute();
    }

    private void initListeners() {
        AdapterView.OnItemSelectedListener selected = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectCate(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        cateList.setOnItemSelectedListener(selected);
        cateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectCate(position);
            }
        });
        dramaGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DramaInfo drama = MyApplication.getInstance().getDramas(currentCate).get(position);
                DramaLauncher.launch(context, drama, pageTitle, drama.getMtype());
            }
        });
        dramaGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Fires when the last item is visible. totalItemCount > 0 keeps an empty grid from
                // triggering it, since selectCate already loads an empty category itself.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadMore();
                }
            }
        });
    }

    private void selectCate(int position) {
        // A position past the loaded categories, or re-selecting the shown category, does nothing.
        // Selection and click both land here without resetting the grid.
        if (position >= cates.size() || cates.get(position).getCateid() == currentCate) {
            return;
        }
        currentCate = cates.get(position).getCateid();
        pageTitle = title + " --> " + cates.get(position).getCatename();
        List<DramaInfo> cached = MyApplication.getInstance().getDramas(currentCate);
        // The adapter gets its own copy, so it changes only when setData is called again.
        dramaAdapter.setData(new ArrayList<>(cached));
        dramaGrid.setSelection(0);
        // An uncached category loads its first page at once; a cached one waits for scrolling.
        if (cached.isEmpty()) {
            loadMore();
        }
    }

    /** The next page of the current category, unless it is loading or its last page is in. */
    private void loadMore() {
        MyApplication app = MyApplication.getInstance();
        int count = app.getCateCount(currentCate);
        // Skips while a task runs, before any category is chosen, or once the cache holds the
        // count recorded for the category. A count of 0 means the size is not known yet.
        if (loading || currentCate < 0 || (count > 0 && app.getDramas(currentCate).size() >= count)) {
            return;
        }
        // Page numbers start at 1: with a page size of 20, 40 cached dramas request page 3.
        new DramaTask(currentCate, app.getDramas(currentCate).size() / AppConfig.pageSize + 1).execute();
    }

    private void setLoading(boolean on) {
        loading = on;
        loadingIcon.setVisibility(on ? View.VISIBLE : View.GONE);
        AnimationDrawable anim = (AnimationDrawable) loadingIcon.getBackground();
        if (on) {
            anim.start();
        } else {
            anim.stop();
        }
    }

    class CateTask extends AsyncTask<Void, Void, List<VodCateInfo>> {

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }

        @Override
        protected List<VodCateInfo> doInBackground(Void... params) {
            // A non-empty cache for this video type skips the network request.
            List<VodCateInfo> cached = MyApplication.getInstance().getVodCates(videoType);
            if (!cached.isEmpty()) {
                return cached;
            }
            List<VodCateInfo> list = MyApplication.getInstance().getVideoApi().requestVodCates(videoType);
            if (list == null) {
                // Posted from the background thread; BaseActivity's MAIN-mode subscriber toasts it
                // on the UI thread.
                EventBus.getDefault().post(ErrorMessages.ErrorCodes.illegalInstruction);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<VodCateInfo> list) {
            setLoading(false);
            if (list == null) {
                return;
            }
            // Stored only when the cache is still empty, so a list that came from the cache is not
            // added a second time.
            if (MyApplication.getInstance().getVodCates(videoType).isEmpty()) {
                MyApplication.getInstance().addVodCates(videoType, list);
            }
            cates = list;
            List<String> names = new ArrayList<>();
            for (VodCateInfo cate : list) {
                names.add(cate.getCatename());
            }
            cateList.setAdapter(new ArrayAdapter<>(context, R.layout.item_vod_cate, names));
            // Focus goes to the category list so keys move through categories; selectCate(0) then
            // shows the first one.
            cateList.requestFocus();
            selectCate(0);
        }
    }

    class DramaTask extends AsyncTask<Void, Void, DramaResp> {

        private final int cateid;
        private final int pageNo;

        DramaTask(int cateid, int pageNo) {
            this.cateid = cateid;
            this.pageNo = pageNo;
        }

        @Override
        protected void onPreExecute() {
            setLoading(true);
        }

        @Override
        protected DramaResp doInBackground(Void... params) {
            return MyApplication.getInstance().getVideoApi().requestDramas(videoType, cateid, AppConfig.pageSize, pageNo);
        }

        @Override
        protected void onPostExecute(DramaResp resp) {
            setLoading(false);
            if (resp == null || resp.getRet_code() != 0) {
                // A null answer is reported as illegalInstruction; otherwise the server's ret_code
                // is posted for BaseActivity to toast. Nothing is cached either way.
                EventBus.getDefault().post(resp == null ? ErrorMessages.ErrorCodes.illegalInstruction : resp.getRet_code());
                return;
            }
            MyApplication app = MyApplication.getInstance();
            List<DramaInfo> page = resp.getData() == null || resp.getData().getDrama_list() == null
                    ? new ArrayList<DramaInfo>() : resp.getData().getDrama_list();
            app.addDramas(cateid, page);
            // A page shorter than pageSize is the last one: the count marks the category complete.
            if (page.size() < AppConfig.pageSize) {
                // With a page size of 20, a third page of 7 sets the count to 47. loadMore then
                // finds 47 cached dramas and stops.
                app.setCateCount(cateid, app.getDramas(cateid).size());
            }
            // A page for a category no longer shown is still cached, but it is not displayed.
            if (cateid == currentCate) {
                dramaAdapter.setData(new ArrayList<>(app.getDramas(cateid)));
            }
        }
    }
}
