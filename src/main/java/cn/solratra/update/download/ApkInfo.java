/*
 * Plain holder for facts about an APK file that ApkParser.parseApkFile fills in: package name,
 * label, version, icon, file, path and size. Fields start as empty strings, 0 or null, so anything
 * the parser could not determine keeps that default; only the package name and version code have
 * getters.
 */
package cn.solratra.update.download;

import android.graphics.drawable.Drawable;

import java.io.File;

public final class ApkInfo {
    private String fileName = "";
    private String label = "";
    private String packageName = "";
    private String versionName = "";
    /**
     * Stays 0 when getPackageArchiveInfo returned null in the parser.
     */
    private int versionCode = 0;
    /**
     * Stays null when the APK's application declares no icon resource.
     */
    private Drawable icon = null;
    private String path = "";
    private long size = 0L;
    private File file = null;
    private String description = "";

    public final String getPackageName() {
        return this.packageName;
    }

    public final void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public final void setSize(long size) {
        this.size = size;
    }

    public final void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public final void setFile(File file) {
        this.file = file;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final void setPackageName(String apkPackageName) {
        this.packageName = apkPackageName;
    }

    public final void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
