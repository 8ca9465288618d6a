// Stand-in for OkGo's utilities (com.lzy.okgo.utils.HttpUtils): runOnUiThread(Runnable) runs it
// on the main thread (posted to the main looper).
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public class HttpUtils {
    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
