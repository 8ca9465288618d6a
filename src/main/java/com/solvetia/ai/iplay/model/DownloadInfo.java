package com.solvetia.ai.iplay.model;

/**
 * An update download's state, posted as an event: downloadStatus 0 = failed (hide), 1 = done,
 * 2 = in progress (progress in percent).
 */
public class DownloadInfo {

    private String pkgName;
    private int downloadStatus;
    private float progress;
    private String filePath;

    public DownloadInfo(String pkgName, int downloadStatus, float progress, String filePath) {
        this.pkgName = pkgName;
        this.downloadStatus = downloadStatus;
        this.progress = progress;
        this.filePath = filePath;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public float getProgress() {
        return progress;
    }

    public String getFilePath() {
        return filePath;
    }
}
