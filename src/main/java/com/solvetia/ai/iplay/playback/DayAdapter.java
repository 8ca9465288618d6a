/*
 * Feeds the catch-up day grid, one cell per DayItem showing its day-month and weekday text.
 * setSelected stores a flag and a position, then asks the grid to redraw. getView activates only
 * the cell at that position, and only while the flag is true.
 */
package com.solvetia.ai.iplay.playback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;

import java.util.List;

/**
 * The day grid of the catch-up tab; the selected day stays highlighted.
 */
public class DayAdapter extends BaseAdapter {
    private Context context;
    private List<DayItem> days;
    private boolean selected;
    /**
     * -1 matches no cell, so nothing is highlighted until setSelected is called.
     */
    private int selectedPosition = -1;

    public DayAdapter(Context context, List<DayItem> days) {
        this.context = context;
        this.days = days;
    }

    /**
     * Passing false keeps the position but clears the highlight. notifyDataSetChanged rebinds the
     * visible cells.
     */
    public void setSelected(boolean selected, int position) {
        this.selected = selected;
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Cells are reused when handed back, so both texts and the activated state are set again
        // on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playback_day, parent, false);
        }
        DayItem day = days.get(position);
        ((TextView) convertView.findViewById(R.id.tv_day_month)).setText(day.getDayMonth());
        ((TextView) convertView.findViewById(R.id.tv_day_week)).setText(day.getWeekday());
        // Set both ways because a reused cell may still be activated from another day.
        convertView.setActivated(selected && position == selectedPosition);
        return convertView;
    }
}
