// Stand-in for the tvbus engine's TVService (com.tvbus.engine): starting it initialises the TVCore
// stand-in, which answers onInited {"tvcore":0}.
package com.tvbus.engine;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TVService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TVCore.getInstance().init();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
