package ev.player.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvetia.ai.iplay.R;

/**
 * A small dialog with a message, shown while the app loads or when it stops on an error.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    /** themeResId -1 (or 0) takes the default dialog theme. */
    public LoadingDialog(Context context, int themeResId) {
        super(context, Math.max(themeResId, 0));
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        int pad = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        messageView = new TextView(context);
        messageView.setTextColor(context.getResources().getColor(R.color.text));
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }
}
