/*
 * Reads version data for the running app and metadata for an APK file on disk. The two version
 * methods ask the PackageManager supplied by AppInfoProvider about the provider context's own
 * package. parseApkFile uses reflection on hidden platform classes to parse the archive and to
 * build a Resources object over the APK's own assets, so icon and label ids resolve against that
 * APK, and then fills an ApkInfo. In parseApkFile a null provider or blank path throws, and every
 * other failure returns null.
 */
package cn.solratra.update.download;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import cn.solratra.update.common.AppInfoProvider;

public final class ApkParser {
    private static Set cache = new HashSet();

    /**
     * Returns the versionName of the installed package named after the provider context's package,
     * or the empty string if the package manager cannot find it; a null provider throws
     * IllegalArgumentException.
     */
    public static String getAppVersionName(AppInfoProvider ai) {
        if (ai == null) {
            throw new IllegalArgumentException();
        }

        String versionName = "";

        try {
            PackageInfo pi = ai.getPackageManager().getPackageInfo(ai.getContext().getPackageName(),
                    0);
            versionName = pi.versionName;
        } catch (NameNotFoundException ignored) {
        }

        return versionName;
    }

    public static int getAppVersionCode(AppInfoProvider ai) {
        if (ai == null) {
            throw new IllegalArgumentException();
        }

        // -1 is what the caller gets when the package lookup fails.
        int versionCode = -1;

        try {
            PackageInfo pi = ai.getPackageManager().getPackageInfo(ai.getContext().getPackageName(),
                    0);
            versionCode = pi.versionCode;
        } catch (NameNotFoundException ignored) {
        }

        return versionCode;
    }

    public static ApkInfo parseApkFile(AppInfoProvider ai, String apkPath) {
        if ((ai == null) || (StringUtil.isBlank(apkPath))) {
            throw new IllegalArgumentException();
        }

        // A missing file falls through to the final return null, and an existing file whose path
        // does not end in .apk, compared case-insensitively, also yields null.
        File apkFile = new File(apkPath);
        if (apkFile.exists()) {
            if (!(apkPath.toLowerCase().endsWith(".apk"))) {
                return null;
            }
            try {
                // The outer catch handles a missing PackageParser class, and the inner one handles
                // everything after it, so any reflective or resource failure prints its stack
                // trace and yields null.
                Class packageParserClass = Class.forName("android.content.pm.PackageParser");
                try {
                    Constructor packageParserConstructor = packageParserClass
                            .getConstructor(new Class[] { String.class });
                    // Needs the PackageParser constructor that takes the archive path and the
                    // four-argument parsePackage(File, String, DisplayMetrics, int), called with
                    // flags 0; if either signature is absent, the lookup throws and the method
                    // returns null.
                    Object packageParser = packageParserConstructor.newInstance(new Object[] { apkPath });

                    DisplayMetrics metrics = new DisplayMetrics();
                    metrics.setToDefaults();

                    Method packageParser_parsePackageMethod = packageParserClass.getDeclaredMethod(
                            "parsePackage", new Class[] { File.class, String.class,
                                    DisplayMetrics.class, Integer.TYPE });
                    Object pkg = packageParser_parsePackageMethod.invoke(packageParser, new Object[] {
                            new File(apkPath), apkPath, metrics, Integer.valueOf(0) });
                    if (pkg == null)
                        return null;

                    // applicationInfo is read from the parsed package object by reflection, and a
                    // null value ends with null because there is no application entry to describe.
                    Field appInfoField = pkg.getClass().getDeclaredField("applicationInfo");
                    if (appInfoField.get(pkg) == null) {
                        return null;
                    }

                    ApplicationInfo info = (ApplicationInfo) appInfoField.get(pkg);
                    Resources res = ai.getContext().getResources();
                    // A fresh AssetManager pointed at the APK through addAssetPath, wrapped in
                    // Resources with the host's display metrics and configuration, resolves the
                    // APK's own resource ids; the host's Resources would map those ids to the
                    // host's resources instead.
                    Class assetMagCls = Class.forName("android.content.res.AssetManager");
                    Constructor assetMagCt = assetMagCls.getConstructor(new Class[0]);
                    Object assetMag = assetMagCt.newInstance(new Object[0]);
                    Method assetMag_addAssetPathMethod = assetMagCls.getDeclaredMethod("addAssetPath",
                            new Class[] { String.class });
                    assetMag_addAssetPathMethod.invoke(assetMag, new Object[] { apkPath });

                    Resources pluginRes = Resources.class.getConstructor(
                            new Class[] { assetMag.getClass(), res.getDisplayMetrics().getClass(),
                            res.getConfiguration().getClass() }).newInstance(
                                    new Object[] { assetMag, res.getDisplayMetrics(),
                                            res.getConfiguration() });
                    ApkInfo item = new ApkInfo();
                    if (info != null) {
                        // An icon id of 0 means none is declared, so the icon stays null.
                        if (info.icon != 0) {
                            Drawable icon = pluginRes.getDrawable(info.icon);
                            item.setIcon(icon);
                        }

                        String apkPackageName = info.packageName;
                        item.setPackageName(apkPackageName);
                        item.setFile(apkFile);
                        item.setFileName(apkFile.getName());
                        item.setSize(apkFile.length());

                        item.setPath(apkPath);

                        // Without a label resource the package name serves as the label, so an APK
                        // with labelRes 0 and package com.example.app gets the label
                        // com.example.app.
                        if (info.labelRes != 0) {
                            String label = (String) pluginRes.getText(info.labelRes);
                            item.setLabel(label);
                        } else {
                            item.setLabel(apkPackageName);
                        }

                        PackageManager pm = ai.getPackageManager();
                        // Version name and code come from a separate getPackageArchiveInfo parse
                        // of the same file; if it returns null, they keep ApkInfo's defaults of
                        // empty string and 0.
                        PackageInfo packageInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_ACTIVITIES);
                        if (packageInfo != null) {
                            item.setVersionName(packageInfo.versionName);
                            item.setVersionCode(packageInfo.versionCode);
                        }
                    } else {
                        return null;
                    }

                    return item;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }
}
