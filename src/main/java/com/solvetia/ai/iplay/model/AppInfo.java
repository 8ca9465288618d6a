package com.solvetia.ai.iplay.model;

/**
 * One app in the version list. Also posted, empty, when a download fails its md5 check.
 */
public class AppInfo {

    private String pkgname;
    private int versioncode;
    private String url;
    private String md5;

    public String getPkgname() {
        return pkgname;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }
}
