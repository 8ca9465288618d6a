/*
 * Shows a day's programme list, one inflated row each with time and title, and marks the running
 * programme through the activated state. setData swaps the list and the mark together and redraws;
 * the one-argument form clears the mark.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.model.EpgItem;

import java.util.List;

/**
 * A day's programme guide; the running programme (current, -1 for none) is marked.
 */
public class EpgAdapter extends BaseAdapter {
    private final Context context;
    private List<EpgItem> items;
    /**
     * -1 marks no row; it is also what the one-argument setData passes.
     */
    private int current = -1;

    public EpgAdapter(Context context, List<EpgItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setData(List<EpgItem> items) {
        // Replacing the list drops any earlier mark, because an old index could point at a
        // different programme in the new list.
        setData(items, -1);
    }

    public void setData(List<EpgItem> items, int current) {
        this.items = items;
        this.current = current;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_epg, parent, false);
        }
        EpgItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_epg_time)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.tv_epg_title)).setText(item.getTitle());
        // Set on every bind so reused rows lose a stale mark.
        convertView.setActivated(position == current);
        return convertView;
    }
}
