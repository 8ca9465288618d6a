/*
 * Feeds a list view with the live categories, one inflated row each showing the category's name
 * and channel count. The row at selectedPosition is marked through the view's activated state, so
 * the row layout decides how a marked row looks. setSelectedPosition redraws the whole list so the
 * old mark is cleared.
 */
package ev.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.model.LiveCateInfo;

import java.util.List;

/**
 * The live categories with their channel counts; the chosen category is marked.
 */
public class CategoryAdapter extends BaseAdapter {
    private final Context context;
    private final List<LiveCateInfo> cates;
    /**
     * Starts at 0, so the first category is marked before any choice is made; the value is not
     * range-checked.
     */
    private int selectedPosition = 0;

    public CategoryAdapter(Context context, List<LiveCateInfo> cates) {
        this.context = context;
        this.cates = cates;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getItem or getView for a row.
        return cates == null ? 0 : cates.size();
    }

    @Override
    public Object getItem(int position) {
        return cates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_live_cate, parent, false);
        }
        LiveCateInfo cate = cates.get(position);
        ((TextView) convertView.findViewById(R.id.tv_cate_name)).setText(cate.getClassify());
        ((TextView) convertView.findViewById(R.id.tv_cate_num)).setText(String.valueOf(cate.getNum()));
        // Set on every bind, both true and false, so a recycled row loses a mark it had for
        // another position.
        convertView.setActivated(position == selectedPosition);
        return convertView;
    }
}
