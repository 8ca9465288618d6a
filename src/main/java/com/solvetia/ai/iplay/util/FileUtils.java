/*
 * File helpers for downloaded updates. getMd5 finds the expected checksum by comparing a path with
 * the apk path of each registered entry, getFileMd5 hashes a file's contents as lowercase hex, and
 * deleteDownload removes an entry's apk. getMd5 and deleteDownload rely on
 * UpdateManager.getApkPath, so UpdateManager.init must have run.
 */
package com.solvetia.ai.iplay.util;

import com.solvetia.ai.iplay.model.AppInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class FileUtils {

    /** The MD5 that apk.json gives for the download saved at this path, or null. */
    public static String getMd5(String filePath) {
        for (AppInfo appInfo : AppManager.getInstance().getAppInfos()) {
            // The comparison is exact string equality, so filePath must be built the same way as
            // getApkPath: the files directory plus "<pkg>.apk".
            if (UpdateManager.getInstance().getApkPath(appInfo.getPkgname()).equals(filePath)) {
                return appInfo.getMd5();
            }
        }
        return null;
    }

    public static String getFileMd5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // Two lowercase hex digits per byte give a 32-character string for MD5's 16 bytes.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any I/O or digest failure yields an empty string, not null.
            return "";
        }
    }

    public static void deleteDownload(AppInfo appInfo) {
        if (appInfo != null) {
            InstallUtils.deleteFile(UpdateManager.getInstance().getApkPath(appInfo.getPkgname()));
        }
    }
}
