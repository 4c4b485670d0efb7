/*
 * Builds a semicolon-separated user-agent string that describes the device, the app and its
 * environment. Screen size, two app-install flags and the channel name are cached in static fields
 * after the first lookup, so later calls reuse them. Network type lives in
 * NetworkUtil.netWorkConnectedType and is only probed here while it is -1. getUserAgent is
 * synchronized, so the first lookups of different callers do not interleave.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.mivanix.eputils.http.RESTHttpConfig;

public class HttpUAUtil {
    /**
     * -1 means not yet checked, then 1 or 0. Nothing here resets it, so an app installed later
     * goes unseen while the class stays loaded.
     */
    private static int isInstalledWX = -1;
    private static int isInstallZFB = -1;
    /**
     * -1 means not yet measured; the screen is measured once and reused afterwards.
     */
    private static int screentHeight = -1;
    private static int screentWidth = -1;
    /**
     * Stays null until a lookup finds a non-empty value, so a missing value is looked up again on
     * every call.
     */
    private static String umChannelName;
    public synchronized static String getUserAgent(Context context, RESTHttpConfig restHttpConfig){
        StringBuffer userAgentStringBuffer=new StringBuffer();

        //UA各字段以";"分隔：
        //手机品牌	Build.BRAND
        //手机型号	Build.MODEL
        //Android版本	Build.VERSION.RELEASE
        //手机分辨率	screenHeight x screenWidth
        //应用版本号	VersionCode
        //手机IMEI
        //市场渠道	未取到时为"unkonw"
        //是否安装微信客户端	1 已安装 0 未安装
        //是否安装支付宝客户端	1 已安装 0 未安装
        //网络类型	NetworkUtil.netWorkConnectedType
        //应用来源	RESTHttpConfig.getAppSource
        //平台	RESTHttpConfig.getPlatform

        userAgentStringBuffer.append(Build.BRAND);
        userAgentStringBuffer.append(";");
        userAgentStringBuffer.append(Build.MODEL);
        userAgentStringBuffer.append(";");
        userAgentStringBuffer.append(Build.VERSION.RELEASE);
        userAgentStringBuffer.append(";");
        // Measured on the first call only; later calls reuse these numbers even if the screen
        // values change.
        if(screentHeight==-1)
            screentHeight= DeviceUtil.getScreenHeight(context);
        userAgentStringBuffer.append(screentHeight + "");
        userAgentStringBuffer.append("x");
        if(screentWidth==-1)
            screentWidth= DeviceUtil.getScreenWidth(context);
        userAgentStringBuffer.append(screentWidth + "");
        userAgentStringBuffer.append(";");
        userAgentStringBuffer.append(AppUtils.getVersionCode(context));
        userAgentStringBuffer.append(";");
        userAgentStringBuffer.append(DeviceUtil.getPhoneImei(context));
        userAgentStringBuffer.append(";");
        // A missing or empty channel is written literally as unkonw.
        String umengChannelName = getUmengChannel(context);
        if (!TextUtils.isEmpty(umengChannelName)) {
            userAgentStringBuffer.append(umengChannelName);
        } else {
            userAgentStringBuffer.append("unkonw");
        }
        userAgentStringBuffer.append(";");
        if (isInstalledWX == -1) {
            // Checked by package name; the result is cached as 1 or 0.
            boolean isWX = isAppInstalled(context, "com.tencent.mm");
            if (isWX) {
                isInstalledWX = 1;
            } else {
                isInstalledWX = 0;
            }
        }
        userAgentStringBuffer.append(isInstalledWX);
        userAgentStringBuffer.append(";");
        if (isInstallZFB == -1) {
            boolean isZFB = isAppInstalled(context, "com.eg.android.AlipayGphone");
            if (isZFB) {
                isInstallZFB = 1;
            } else {
                isInstallZFB = 0;
            }
        }
        userAgentStringBuffer.append(isInstallZFB);
        userAgentStringBuffer.append(";");
        // Probed only while the value is still unknown; this class never refreshes it after that.
        if (NetworkUtil.netWorkConnectedType == -1) {
            getNetWorkConnectedType(context);
        }
        userAgentStringBuffer.append(NetworkUtil.netWorkConnectedType);
        userAgentStringBuffer.append(";");
        // The last two fields come from the caller's RESTHttpConfig, so each config object can
        // supply its own values.
        userAgentStringBuffer.append(restHttpConfig.getAppSource(context));
        userAgentStringBuffer.append(";");
        userAgentStringBuffer.append(restHttpConfig.getPlatform(context));
        return userAgentStringBuffer.toString();
    }
    /**
     * 友盟渠道号(meta-data中的UMENG_CHANNEL)
     *
     * @return
     */
    public static String getUmengChannel(Context mContext) {
        // If the app has no meta-data bundle, getString throws a NullPointerException that is
        // caught and logged, and null is returned.
        if (TextUtils.isEmpty(umChannelName)) {
            try {
                PackageManager packageManager = mContext.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        mContext.getPackageName(), PackageManager.GET_META_DATA);
                umChannelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
            } catch (Exception e) {
                Logger.e("getUmengChannel", e.toString());
            }

        }
        return umChannelName;

    }
    /**
     * 判断是否安装相应应用
     *
     * @param context
     * @param packagename 应用包名
     * @return
     */
    private static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo;
        try {
            // Flags set to 0 because only the package's existence matters here.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }
    /**
     * 获取网络连接类型
     *
     * @param paramContext
     * @return 0=无网络或其他类型 1=移动网络 2=WIFI
     */
    private static int getNetWorkConnectedType(Context paramContext) {
        // getActiveNetworkInfo returns null when there is no active network. A connected mobile
        // network maps to 1, a connected wifi network to 2, and everything else to 0.
        NetworkInfo localNetworkInfo = ((ConnectivityManager) paramContext
                .getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (localNetworkInfo != null) {
            if (localNetworkInfo.isConnected()) {
                if (localNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    NetworkUtil.netWorkConnectedType = 1;
                } else {
                    if (localNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        NetworkUtil.netWorkConnectedType = 2;
                    } else {
                        NetworkUtil.netWorkConnectedType = 0;
                    }

                }
            } else {
                NetworkUtil.netWorkConnectedType = 0;
            }
        } else {
            NetworkUtil.netWorkConnectedType = 0;
        }
        // The result is written to the shared NetworkUtil field; getUserAgent reads that field
        // rather than this return value.
        return NetworkUtil.netWorkConnectedType;
    }
}
