/*
 * Single shared instance whose init sets the shared logger's debug switch from the app's
 * FLAG_DEBUGGABLE bit; until init runs, AppSettings keeps its default of true.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Turns debug logging on only for a debuggable build.
 */
public class LogManager {

    private static LogManager instance;

    public static synchronized LogManager getInstance() {
        if (instance == null) {
            instance = new LogManager();
        }
        return instance;
    }

    public void init(Context context) {
        AppSettings.getInstance().debugEnabled =
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
