package com.solvetia.ai.iplay.util;

/**
 * Loads the data the app keeps between runs.
 */
public class DataManager {

    public static void init() {
        FavoriteManager.load();
    }
}
