/*
 * Gson fills all three fields; versionCode and versionName are read directly, and apkUrl through
 * its getter.
 */
package com.calbetor.sunhome.vendor.entity;

/**
 * The update server's description of the newest APK.
 */
public class VersionInfo {
    public int versionCode;
    public String versionName;
    private String apkUrl;

    public String getApkUrl() {
        return apkUrl;
    }
}
