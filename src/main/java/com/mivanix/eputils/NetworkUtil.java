/*
 * Holds a shared network-type code and checks connectivity live. isNetworkConnected asks
 * ConnectivityManager for the active network on each call and returns false when there is none or
 * it is not connected.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtil {

    /**
     * 网络类型：-1=未获取 0=无网络或其他类型 1=移动网络 2=WIFI（由 HttpUAUtil 写入）
     */
    public static int netWorkConnectedType = -1;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
