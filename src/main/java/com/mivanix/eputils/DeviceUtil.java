/*
 * Produces a per-install device identifier and reads or converts screen metrics. After the first
 * call the identifier is held in a static field and in private SharedPreferences, so later calls
 * and later launches return the same value. The metric methods read the current DisplayMetrics on
 * every call.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设备信息
 */
public class DeviceUtil {

    /** 机器码只生成一次，存在本应用自己的 SharedPreferences 里 */
    private static final String PREF_NAME = "deviceutil";
    private static String phoneGuid;

    /**
     * 机器码：IMEI 在 Android 10 以上无法读取，所以每次安装生成一个 GUID（32位，无 "-"）并保存，之后一直返回它
     */
    public static synchronized String getPhoneImei(Context context) {
        // Together with synchronized, this null check stops two concurrent first calls from each
        // generating and storing a different GUID.
        if (phoneGuid == null) {
            SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            String guid = pref.getString(Making.PHONEGUID, null);
            if (StringUtil.strIsNull(guid)) {
                guid = StringUtil.getNewGuid().replace("-", "");
                pref.edit().putString(Making.PHONEGUID, guid).commit();
            }
            phoneGuid = guid;
        }
        return phoneGuid;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // which becomes 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }

    public static float px2sp(Context context, float pxValue) {
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
    }
}
