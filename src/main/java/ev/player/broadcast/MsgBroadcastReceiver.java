/*
 * Turns a broadcast's "msg" extra into a long toast on the given activity, skipping empty text and
 * activities already finishing.
 */
package ev.player.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows the text of an "etv.live.update" broadcast (extra "msg") over the player.
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

    private Activity activity;

    public MsgBroadcastReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        // Null and empty messages are dropped, and so is any broadcast that arrives once the
        // activity is finishing.
        if (!TextUtils.isEmpty(msg) && !activity.isFinishing()) {
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        }
    }
}
