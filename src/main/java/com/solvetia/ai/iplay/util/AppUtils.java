/*
 * Reads the app's own package info to build a version code string and a User-Agent, going through
 * the application context that init stores.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class AppUtils {

    /** 1 and 5 keep the VOD categories in MyApplication. */
    public static int appType = 1;
    private static Context context;

    public static void init(Context ctx) {
        // Keeps the application context, so the static field does not hold the Activity or other
        // short-lived context passed in.
        context = ctx.getApplicationContext();
    }

    private static PackageInfo packageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            // Any failure gives null, including a call before init while context is still null,
            // and both callers turn null into a fallback.
            return null;
        }
    }

    public static String getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? "0" : String.valueOf(info.versionCode);
    }

    public static String getUserAgent() {
        PackageInfo info = packageInfo();
        // The result has the form "TVPlayer/<versionName> (Linux; Android <release>; <model>)";
        // with no package info the version part is empty.
        return "TVPlayer/" + (info == null ? "" : info.versionName)
                + " (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
