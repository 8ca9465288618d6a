/*
 * Shows one poster tile per drama in a grid. setData swaps in a new list and redraws, which is how
 * CategoryActivity shows each new page.
 */
package com.solvetia.ai.iplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanvelor.model.DramaInfo;
import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.view.SmallMainFrameLayout;

import java.util.List;

/**
 * The search results: a poster tile with the drama's name for each drama.
 */
public class DramaGridAdapter extends BaseAdapter {
    private final Context context;
    private List<DramaInfo> dramas;

    public DramaGridAdapter(Context context, List<DramaInfo> dramas) {
        this.context = context;
        this.dramas = dramas;
    }

    public void setData(List<DramaInfo> dramas) {
        // Keeps the given reference from then on rather than copying it; CategoryActivity hands it
        // a fresh copy each time.
        this.dramas = dramas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dramas.size();
    }

    @Override
    public DramaInfo getItem(int position) {
        return dramas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled view when there is one. The item layout's root must be a
        // SmallMainFrameLayout for the cast.
        SmallMainFrameLayout tile = (SmallMainFrameLayout) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_drama_grid, parent, false));
        tile.setDramaInfo(dramas.get(position));
        return tile;
    }
}
