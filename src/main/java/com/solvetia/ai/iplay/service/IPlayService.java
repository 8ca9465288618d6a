/*
 * Keeps a connectivity receiver registered for the service's lifetime: registered in onCreate and
 * removed in onDestroy. It remembers the last known state and posts NetworkEvent only when the
 * state goes from disconnected to connected. onBind returns null, so binding is not offered.
 */
package com.solvetia.ai.iplay.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.solvetia.ai.iplay.model.NetworkEvent;
import com.solvetia.ai.iplay.util.NetworkUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Watches connectivity and posts NetworkEvent when the network comes back.
 */
public class IPlayService extends Service {

    /**
     * Seeded in onCreate, so starting while already connected posts nothing.
     */
    private boolean connected;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = NetworkUtil.isConnected(context);
            // Going offline, or a repeat broadcast while online, posts nothing. For example, the
            // states false, true, true post once.
            if (now && !connected) {
                EventBus.getDefault().post(new NetworkEvent());
            }
            // Updated after every broadcast, so the next change is compared with the latest state.
            connected = now;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        connected = NetworkUtil.isConnected(this);
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
