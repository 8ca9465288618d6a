package ev.player.dialog;

import android.content.Context;

import com.solvetia.ai.iplay.dialog.BaseRequestDialog;
import com.solvetia.ai.iplay.model.ChannelUrlItem;

import java.util.List;

import ev.player.adapter.PlayerUrlAdapter;

/**
 * Lists the playing channel's sources; the one picked is read with getSelectedIndex after the
 * dialog closes (unchanged when it is closed without a pick).
 */
public class UrlSelectDialog extends BaseRequestDialog {

    private int selectedIndex;

    public UrlSelectDialog(Context context, int requestId) {
        super(context, requestId);
    }

    public void show(List<ChannelUrlItem> urls, int selectedIdx) {
        selectedIndex = selectedIdx;
        PlayerUrlAdapter adapter = new PlayerUrlAdapter(getContext(), urls);
        adapter.setData(urls, selectedIdx);
        setList(adapter, selectedIdx, (parent, view, position, id) -> selectedIndex = position);
        show();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
