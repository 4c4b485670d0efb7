/*
 * Reads the running app's own version data and hands an APK file to the system installer. Both
 * version getters go through one private lookup of the caller's own package. That lookup logs a
 * failure and returns null, and each getter turns the null into "" instead of throwing.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * 应用信息与安装
 */
public class AppUtils {

    /**
     * 版本号 versionCode（字符串）；取不到时返回 ""
     */
    public static String getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    /**
     * 版本名 versionName，如 1.1.0；取不到时返回 ""
     */
    public static String getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getpackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 调用系统安装程序安装APK
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK lets the install screen be started from a context that is not an Activity, such
        // as a Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests only the basic PackageInfo, which already holds the version fields
            // read above.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e("AppUtils.getPackageInfo", e.toString());
            return null;
        }
    }
}
