package com.solvetia.ai.iplay.playback;

import android.content.Context;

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

    public void get(Context context, String url, b.b.c.e.e callback) {
        b.b.c.b_2.b(url).a(context).a(callback);
    }
}
