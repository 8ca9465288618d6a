package com.solvetia.ai.iplay.playback;

import android.content.Context;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

/**
 * GET requests through the app's HTTP library, with its global cache settings.
 */
public class RequestManager {
    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    public void get(Context context, String url, StringCallback callback) {
        OkGo.get(url).tag(context).execute(callback);
    }
}
