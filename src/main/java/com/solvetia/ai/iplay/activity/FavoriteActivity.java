/*
 * Shows the favourite channels and starts the full-screen player on the chosen one. onResume
 * refills the list from MyApplication's per-category channel map each time the screen returns, so
 * changes made elsewhere appear. play stores the favourite category's position and the chosen row
 * in SharedPrefs before starting MyPlayerActivity.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.adapter.ChannelAdapter;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.FavoriteManager;

import net.tsz.afinal.annotation.view.ViewInject;

import java.util.ArrayList;
import java.util.List;

import ev.player.MyPlayerActivity;
import ev.player.util.SharedPrefs;

/**
 * The favourite channels (category 1001, kept by FavoriteManager). Selecting one plays it in the
 * full-screen player, which starts at the category and channel positions saved in SharedPrefs.
 */
public class FavoriteActivity extends BaseActivity {

    @ViewInject(id = R.id.vod_page_title)
    TextView titleView;
    @ViewInject(id = R.id.vod_list)
    ListView channelList;
    @ViewInject(id = R.id.vod_empty)
    TextView emptyView;

    private List<LiveChannelInfo> channels = new ArrayList<>();
    private ChannelAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        pageTitle = getIntent().getStringExtra("title");
        if (pageTitle == null) {
            pageTitle = getString(R.string.favorite_title);
        }
        titleView.setText(pageTitle);
        // The adapter keeps this same list object, so onResume refills it in place with clear and
        // addAll instead of replacing it.
        adapter = new ChannelAdapter(this, channels, "");
        channelList.setAdapter(adapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play(position);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        channels.clear();
        // A missing favourites entry leaves the list empty and shows the empty text.
        if (MyApplication.liveChannelsByCate.get(FavoriteManager.FAVORITE_CATE) != null) {
            channels.addAll(MyApplication.liveChannelsByCate.get(FavoriteManager.FAVORITE_CATE));
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(channels.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void play(int position) {
        int catePos = 0;
        // Finds the favourite category's index in liveCates; if it is absent, catePos stays 0, the
        // first category.
        for (int i = 0; i < MyApplication.liveCates.size(); i++) {
            if (MyApplication.liveCates.get(i).getCateid() == FavoriteManager.FAVORITE_CATE) {
                catePos = i;
            }
        }
        // The keys MyPlayerFragment reads its start position from.
        SharedPrefs prefs = new SharedPrefs(this);
        // Both values are stored as strings. The index is the row position in the favourites list
        // read from liveChannelsByCate.
        prefs.put("channel_classifyid", "" + catePos);
        prefs.put("channel_index", "" + position);
        startActivity(new Intent(this, MyPlayerActivity.class));
    }
}
