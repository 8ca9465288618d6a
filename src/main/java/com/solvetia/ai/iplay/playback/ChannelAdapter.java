/*
 * Feeds the catch-up channel list to an AdapterView, one row per PlaybackChannel showing its name.
 * setSelected stores a flag and a position, then asks the list to redraw. getView marks only the
 * row at that position as activated, and only while the flag is true.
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
 * The catch-up channel list; the selected channel's row stays highlighted.
 */
public class ChannelAdapter extends BaseAdapter {
    private Context context;
    private List<PlaybackChannel> channels;
    private boolean selected;
    /**
     * -1 matches no row, so nothing is highlighted until setSelected is called.
     */
    private int selectedPosition = -1;

    public ChannelAdapter(Context context, List<PlaybackChannel> channels) {
        this.context = context;
        this.channels = channels;
    }

    /**
     * Passing false keeps the position but clears the highlight. notifyDataSetChanged makes the
     * visible rows rebind.
     */
    public void setSelected(boolean selected, int position) {
        this.selected = selected;
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused when the list hands one back, so every value is set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playback_channel, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_playback_channel)).setText(channels.get(position).getName());
        // Set both ways because a reused row may still be activated from its old position.
        convertView.setActivated(selected && position == selectedPosition);
        return convertView;
    }
}
