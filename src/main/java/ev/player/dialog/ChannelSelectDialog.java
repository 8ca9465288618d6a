package ev.player.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.BaseRequestDialog;
import com.solvetia.ai.iplay.model.LiveChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every live channel by number and name; the one picked is read with getSelectedChannel
 * after the dialog closes (null when it is closed without a pick).
 */
public class ChannelSelectDialog extends BaseRequestDialog {

    private List<LiveChannelInfo> channels = new ArrayList<>();
    private LiveChannelInfo selectedChannel;

    public ChannelSelectDialog(Context context, int requestId) {
        super(context, requestId);
        if (MyApplication.liveChannelsByCate.get(0) != null) {
            channels = MyApplication.liveChannelsByCate.get(0);
        }
        List<String> names = new ArrayList<>();
        for (LiveChannelInfo info : channels) {
            names.add(info.getSeq() + "  " + info.getDname());
        }
        setList(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, names), 0,
                (parent, view, position, id) -> {
                    view.setTag(channels.get(position));
                    handleClick(view);
                });
    }

    /**
     * A view tagged with a channel picks it; its index becomes its place in its own category.
     */
    public void handleClick(View v) {
        if (v.getTag() instanceof LiveChannelInfo) {
            selectedChannel = (LiveChannelInfo) v.getTag();
            List<LiveChannelInfo> cate = MyApplication.liveChannelsByCate.get(selectedChannel.getClassifyId());
            selectedChannel.setIndex(cate == null ? 0 : Math.max(0, cate.indexOf(selectedChannel)));
            dismiss();
        }
    }

    public LiveChannelInfo getSelectedChannel() {
        return selectedChannel;
    }
}
