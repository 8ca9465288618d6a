package com.solvetia.ai.iplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.solvetia.ai.iplay.R;

/**
 * A dialog that carries the request id its opener gave it, so one dismiss listener can tell the
 * dialogs apart.
 */
public class BaseRequestDialog extends Dialog {

    private int requestId;

    public BaseRequestDialog(Context context, int requestId) {
        super(context);
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    /**
     * Sets a list as the dialog's content; a click hands the position on and closes the dialog.
     */
    protected ListView setList(ListAdapter adapter, int selection, AdapterView.OnItemClickListener listener) {
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(0xE0101010);
        listView.setSelector(R.drawable.player_item_bg);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            listener.onItemClick(parent, view, position, id);
            dismiss();
        });
        setContentView(listView);
        listView.setSelection(selection);
        return listView;
    }
}
