/*
 * Builds plain TextView rows for a list of day strings and keeps two separate indices, the chosen
 * day and the focused day. Each setter redraws the whole list, and getView colours every row from
 * both indices.
 */
package ev.player.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The guide's date strip: one day of month per row. The chosen day is drawn in the accent colour,
 * the focused one on a dark background.
 */
public class DateAdapter extends BaseAdapter {

    private Context context;
    private List<String> days;
    /**
     * -1 matches no row, so nothing is highlighted until a setter is called.
     */
    private int selectedPosition = -1;
    private int focusedPosition = -1;

    public DateAdapter(Context context, List<String> days) {
        this.context = context;
        this.days = days;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setFocusedPosition(int position) {
        focusedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return days == null ? 0 : days.size();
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
        // Rows are made in code with no layout, so a recycled view is taken to be one of these
        // TextViews.
        TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
        view.setPadding(24, 12, 24, 12);
        view.setTextSize(22);
        view.setText(days.get(position));
        // Both colour and background are set in every case, so a reused row never keeps another
        // day's highlight. With selected 2 and focused 3, row 2 is accent on transparent and row 3
        // white on the dark translucent background.
        view.setTextColor(position == selectedPosition ? 0xFF4FC3F7 : Color.WHITE);
        view.setBackgroundColor(position == focusedPosition ? 0x80303030 : Color.TRANSPARENT);
        return view;
    }
}
