/*
 * Shows watch-history entries in a grid and reopens the drama of a chosen entry. Each time the
 * screen is shown, onResume queries HistoryRepository off the UI thread, replaces the histories
 * list and refreshes the grid. A tapped entry becomes a minimal DramaInfo and goes to
 * DramaLauncher with its video type, season and number.
 */
package com.solvetia.ai.iplay.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.db.HistoryRepository;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.util.DramaLauncher;
import com.solvetia.ai.iplay.view.HorMainFrameLayout;

import net.tsz.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The watch history, newest first, of one videoType (all types when none is given). An entry opens
 * its drama again; the player then offers to resume where it stopped.
 */
public class HistoryActivity extends BaseActivity {

    @ViewInject(id = R.id.vod_page_title)
    TextView titleView;
    @ViewInject(id = R.id.vod_list)
    GridView historyGrid;
    @ViewInject(id = R.id.vod_empty)
    TextView emptyView;

    private int videoType;
    private List<DramaHistory> histories = new ArrayList<>();
    private HistoryAdapter adapter = new HistoryAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        // 0 when the extra is missing, which HistoryRepository reads as every type.
        videoType = getIntent().getIntExtra("videoType", 0);
        pageTitle = getIntent().getStringExtra("title");
        if (pageTitle == null) {
            pageTitle = getString(R.string.history_title);
        }
        titleView.setText(pageTitle);
        historyGrid.setAdapter(adapter);
        historyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DramaHistory history = histories.get(position);
                // The type passed comes from the history row, not from this screen's videoType,
                // which may be 0.
                DramaLauncher.launch(context, toDrama(history), pageTitle, history.getVideotype(),
                        history.getSeason(), history.getNum());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded each time, so what was just watched comes first.
        new AsyncTask<Void, Void, List<DramaHistory>>() {
            @Override
            protected List<DramaHistory> doInBackground(Void... params) {
                return HistoryRepository.getInstance().queryHistoryList(videoType);
            }

            @Override
            protected void onPostExecute(List<DramaHistory> list) {
                // Replaces the list rather than filling it; the adapter reads the field, so it
                // sees the new list after notifyDataSetChanged.
                histories = list;
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }.execute();
    }

    /**
     * Sets only the fields a history row keeps: id, name, image and type. rtval stays null.
     */
    private static DramaInfo toDrama(DramaHistory history) {
        DramaInfo drama = new DramaInfo();
        drama.setDid(history.getDramaid());
        drama.setDname(history.getDramaname());
        drama.setImage(history.getImage());
        drama.setMtype(history.getVideotype());
        return drama;
    }

    /**
     * Reads the activity's histories field on every call, so it always uses the latest list
     * assigned.
     */
    class HistoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return histories.size();
        }

        @Override
        public Object getItem(int position) {
            return histories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled tile. The layout's root must be a HorMainFrameLayout for the cast
            // below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_vod_history, parent, false);
            }
            DramaHistory history = histories.get(position);
            HorMainFrameLayout tile = (HorMainFrameLayout) convertView;
            tile.setDramaInfo(toDrama(history));
            // The item string is formatted with name, season, number and date in that order.
            tile.setTitleText(getString(R.string.vod_history_item, history.getDramaname(),
                    history.getSeason(), history.getNum(), history.getDate()));
            return convertView;
        }
    }
}
