/*
 * Reacts only to CLOSE_SYSTEM_DIALOGS broadcasts whose reason extra is "homekey", posting an
 * ExitEvent on the default EventBus. Any other action or reason is ignored.
 */
package com.solvetia.ai.iplay.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ev.player.model.ExitEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The HOME key (CLOSE_SYSTEM_DIALOGS with reason "homekey") posts ExitEvent.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // equals is called on the constants, so a null action or a missing reason just fails the
        // test.
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            EventBus.getDefault().post(new ExitEvent());
        }
    }
}
