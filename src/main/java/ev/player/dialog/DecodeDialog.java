package ev.player.dialog;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.solvetia.ai.iplay.R;
import com.solvetia.ai.iplay.dialog.BaseRequestDialog;

/**
 * Lets the user choose the decoder: 0 the system player, 1 and 2 the ijk player with hardware or
 * software decoding. getSelectedDecode gives -1 when nothing was chosen.
 */
public class DecodeDialog extends BaseRequestDialog {

    private int selectedDecode = -1;

    public DecodeDialog(Context context, int requestId) {
        super(context, requestId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(R.array.player_decoders));
        setList(adapter, 0, (parent, view, position, id) -> selectedDecode = position);
    }

    public int getSelectedDecode() {
        return selectedDecode;
    }
}
