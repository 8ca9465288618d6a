/*
 * Device identification and player settings kept as static fields. The id prefers the secure
 * Android id and falls back to the Wi-Fi MAC with its colons removed, and both reach the system
 * through the MyApplication instance; CredentialStore uses this id as the account.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.solvetia.ai.iplay.MyApplication;

public class DeviceInfo {

    /** 18 forces the ijk player view. */
    public static int playerType = 0;
    /** Video type sent with catch-up requests. */
    public static int mtype = 5;
    /** 17 opens VOD from the live player in VodPlayerActivity. */
    public static int vodPlayer = 17;

    public static String getDeviceId() {
        String id = Settings.Secure.getString(MyApplication.getInstance().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null or empty Android id falls back to the MAC; if the MAC cannot be read either, the
        // id is "".
        if (TextUtils.isEmpty(id)) {
            id = getMac().replace(":", "");
        }
        return id;
    }

    /** The Wi-Fi MAC; "" when it cannot be read. */
    public static String getMac() {
        WifiManager wifi = (WifiManager) MyApplication.getInstance().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String mac = info == null ? null : info.getMacAddress();
        // Upper-cased, so an id derived from it has one form however the system reports the
        // letters.
        return mac == null ? "" : mac.toUpperCase();
    }

    @SuppressWarnings("deprecation")
    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getVersion() {
        // The version reported for the device is the app's versionCode, which is "0" when the
        // package info is unavailable.
        return AppUtils.getVersionCode();
    }
}
