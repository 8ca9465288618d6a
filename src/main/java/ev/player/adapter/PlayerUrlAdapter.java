/*
 * Lists a channel's play sources as plain TextView rows, each labelled from a format string by its
 * 1-based position rather than by the source's contents. setData replaces the list and the playing
 * index together and redraws.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.model.ChannelUrlItem;

import java.util.List;

/**
 * A channel's play sources, "Source 1", "Source 2"...; the one playing is drawn in the accent
 * colour.
 */
public class PlayerUrlAdapter extends BaseAdapter {

    private Context context;
    private List<ChannelUrlItem> urls;
    /**
     * Defaults to 0, so before setData is called the first source shows as playing.
     */
    private int selectedIdx;

    public PlayerUrlAdapter(Context context, List<ChannelUrlItem> urls) {
        this.context = context;
        this.urls = urls;
    }

    public void setData(List<ChannelUrlItem> urls, int selectedIdx) {
        this.urls = urls;
        this.selectedIdx = selectedIdx;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return urls == null ? 0 : urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        view.setPadding(24, 12, 24, 12);
        view.setTextSize(22);
        // position + 1 fills the string's argument, so row 0 reads as source 1 and row 1 as source
        // 2.
        view.setText(context.getString(R.string.player_source_item, position + 1));
        // Colour is set in both branches so a recycled row does not keep the accent.
        view.setTextColor(position == selectedIdx ? 0xFF4FC3F7 : Color.WHITE);
        return view;
    }
}
