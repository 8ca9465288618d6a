/*
 * Lists channels from a list it shares with its caller, numbering rows from 1. The row whose seq
 * equals currentSeq is set activated, and setCurrentSeq moves that mark and redraws.
 */
package com.solvetia.ai.iplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.model.LiveChannelInfo;

import java.util.List;

/**
 * The channels of one category; the row whose seq is the playing channel's is marked.
 */
public class ChannelAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied: changes the caller makes show after notifyDataSetChanged.
     */
    private final List<LiveChannelInfo> channels;
    private String currentSeq;

    public ChannelAdapter(Context context, List<LiveChannelInfo> channels, String currentSeq) {
        this.context = context;
        this.channels = channels;
        this.currentSeq = currentSeq;
    }

    public void setCurrentSeq(String currentSeq) {
        this.currentSeq = currentSeq;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return channels == null ? 0 : channels.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_channel, parent, false);
        }
        // The number shown is the row position plus one, not a value from the channel: the third
        // row reads 3.
        LiveChannelInfo channel = channels.get(position);
        ((TextView) convertView.findViewById(R.id.tv_channel_num)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.tv_channel_name)).setText(channel.getDname());
        // Only a row whose seq equals currentSeq is marked. With the empty seq FavoriteActivity
        // passes, only a channel whose seq is also empty would match.
        convertView.setActivated(channel.getSeq().equals(currentSeq));
        return convertView;
    }
}
