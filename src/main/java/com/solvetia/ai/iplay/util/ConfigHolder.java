/*
 * Holds the app's private "config" SharedPreferences in a single shared instance. init must run
 * before getPrefs, which returns null until then; FavoriteManager stores its favourites through
 * it.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences.
 */
public class ConfigHolder {

    private static ConfigHolder instance;
    private SharedPreferences prefs;

    public static synchronized ConfigHolder getInstance() {
        if (instance == null) {
            instance = new ConfigHolder();
        }
        return instance;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    SharedPreferences getPrefs() {
        return prefs;
    }
}
