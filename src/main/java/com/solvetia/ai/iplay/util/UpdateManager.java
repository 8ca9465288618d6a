/*
 * Downloads an update apk on its own thread into the app's files directory, naming the file after
 * the package, and reports progress through EventBus. downloadUpdate first registers the entry
 * with AppManager, so FileUtils.getMd5 can later match the saved path. init must be called before
 * any download, because getApkPath needs the stored context.
 */
package com.solvetia.ai.iplay.util;

import android.content.Context;

import com.solvetia.ai.iplay.model.AppInfo;
import com.solvetia.ai.iplay.model.DownloadInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * Downloads an update from its apk.json entry, posting DownloadInfo: 2 progress, 1 done, 0 failed.
 */
public class UpdateManager {

    private static UpdateManager instance;
    private Context context;
    /**
     * Captured at construction; it is the same shared AppSettings instance used elsewhere.
     */
    private AppSettings logger = AppSettings.getInstance();

    public static synchronized UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public String getApkPath(String pkgName) {
        // For example, package "pkg.name" maps to <filesDir>/pkg.name.apk; a later download for
        // the same package overwrites that file.
        return new File(context.getFilesDir(), pkgName + ".apk").getPath();
    }

    public void downloadUpdate(final AppInfo appInfo) {
        AppManager.getInstance().putAppInfo(appInfo);
        // A new thread for each call, so downloadUpdate returns at once.
        new Thread("UpdateManager") {
            @Override
            public void run() {
                String path = getApkPath(appInfo.getPkgname());
                Request request = new Request.Builder().url(appInfo.getUrl()).build();
                // try-with-resources closes the response on both success and failure.
                try (Response response = new OkHttpClient().newCall(request).execute()) {
                    if (!response.isSuccessful()) {
                        // A non-2xx status takes the same failure path as a network error: the
                        // file is deleted and status 0 is posted.
                        throw new java.io.IOException("HTTP " + response.code());
                    }
                    // The length is -1 when the server sends none; then no progress events are
                    // posted, only the final one.
                    long total = response.body().contentLength();
                    long done = 0;
                    // Starting at -1 makes the first chunk post even at 0%.
                    int percent = -1;
                    byte[] buf = new byte[8192];
                    try (InputStream in = response.body().byteStream();
                         OutputStream out = new FileOutputStream(path)) {
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                            done += n;
                            // Posts only when the whole percent changes. For example, a
                            // 10,000,000-byte body arrives in about 1,221 reads of 8192 bytes but
                            // yields at most 101 progress events, 0 to 100.
                            if (total > 0 && done * 100 / total != percent) {
                                percent = (int) (done * 100 / total);
                                post(appInfo, 2, percent, null);
                            }
                        }
                    }
                    // Posted after the inner streams are closed, so the file is complete on disk
                    // when listeners see status 1.
                    post(appInfo, 1, 100, path);
                } catch (Exception e) {
                    logger.error("downloadUpdate failed: " + e);
                    // path may be a partial file or may never have been created; deleteFile
                    // handles both.
                    InstallUtils.deleteFile(path);
                    post(appInfo, 0, 0, null);
                }
            }
        }.start();
    }

    private void post(AppInfo appInfo, int status, int progress, String path) {
        // Listeners identify the download by package name; path is non-null only on success.
        DownloadInfo info = new DownloadInfo(appInfo.getPkgname(), status, progress, path);
        EventBus.getDefault().post(info);
    }
}
