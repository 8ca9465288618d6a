package ev.player.util;

import android.app.Activity;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

/**
 * Measures the download speed once a second (KB/s) and posts it to the handler as message 10010.
 * It ends when its activity finishes or is destroyed; where the device cannot count bytes it posts nothing.
 */
public class SpeedMonitor extends Thread {

    private static final int MSG_NET_SPEED = 10010;
    private Context context;
    private Handler handler;

    public SpeedMonitor(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        setDaemon(true);
    }

    @Override
    public void run() {
        long last = TrafficStats.getTotalRxBytes();
        Activity activity = context instanceof Activity ? (Activity) context : null;
        while (activity == null || !(activity.isFinishing() || activity.isDestroyed())) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException e) {
                return;
            }
            long now = TrafficStats.getTotalRxBytes();
            if (now == TrafficStats.UNSUPPORTED || last == TrafficStats.UNSUPPORTED) {
                continue;
            }
            Message msg = handler.obtainMessage(MSG_NET_SPEED, (now - last) / 1024.0);
            handler.sendMessage(msg);
            last = now;
        }
    }
}
