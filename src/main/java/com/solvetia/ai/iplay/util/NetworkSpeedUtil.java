package com.solvetia.ai.iplay.util;

import android.net.TrafficStats;

/**
 * Receive speed of the app (by uid) since the previous call, in KB/s.
 */
public class NetworkSpeedUtil {

    private static long lastBytes = -1;
    private static long lastTime;

    public static synchronized int getSpeed(int uid) {
        long bytes = TrafficStats.getUidRxBytes(uid);
        long now = System.currentTimeMillis();
        int speed = 0;
        if (bytes != TrafficStats.UNSUPPORTED && lastBytes >= 0 && now > lastTime) {
            speed = (int) ((bytes - lastBytes) * 1000 / (now - lastTime) / 1024);
        }
        lastBytes = bytes;
        lastTime = now;
        return Math.max(speed, 0);
    }

    public static String getNetSpeed(int uid) {
        return getSpeed(uid) + " KB/s";
    }

    /** Characters outside ASCII, which take two columns on screen. */
    public static int countWideChars(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7f) {
                count++;
            }
        }
        return count;
    }
}
