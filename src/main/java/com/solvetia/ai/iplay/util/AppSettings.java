/*
 * A single shared logger that writes to the Android log under one tag. log and info both use the
 * info level, and debug output is dropped while debugEnabled is false.
 */
package com.solvetia.ai.iplay.util;

import android.util.Log;

/**
 * The app's logger.
 */
public class AppSettings {

    private static final String TAG = "TVPlayer";
    private static AppSettings instance;
    /**
     * Package-private so LogManager.init can set it from the build's debuggable flag; it stays
     * true until then.
     */
    boolean debugEnabled = true;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    public void debug(String msg) {
        if (debugEnabled) {
            Log.d(TAG, msg);
        }
    }

    public void info(String msg) {
        Log.i(TAG, msg);
    }

    public void error(String msg) {
        Log.e(TAG, msg);
    }
}
