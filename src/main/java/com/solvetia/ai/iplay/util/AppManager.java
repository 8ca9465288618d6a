/*
 * Process-wide registry of update entries: UpdateManager.downloadUpdate stores each entry before
 * it downloads, and FileUtils.getMd5 walks a snapshot of them to match a file path to its expected
 * MD5.
 */
package com.solvetia.ai.iplay.util;

import com.solvetia.ai.iplay.model.AppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The apk.json entries of the updates started, by package name.
 */
public class AppManager {

    private static AppManager instance;
    private final Map<String, AppInfo> appInfos = new HashMap<>();

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void putAppInfo(AppInfo appInfo) {
        // A second entry with the same package name replaces the first.
        appInfos.put(appInfo.getPkgname(), appInfo);
    }

    public synchronized AppInfo getAppInfo(String pkgName) {
        return appInfos.get(pkgName);
    }

    synchronized Iterable<AppInfo> getAppInfos() {
        // Returns a copy of the values, so iterating it is not disturbed by a concurrent
        // putAppInfo.
        return new java.util.ArrayList<>(appInfos.values());
    }
}
