/*
 * Builds the device code used for push: the uppercase MD5 of the IMEI followed by the package
 * name.
 */
package com.mivanix.eputils;

import android.content.Context;

/**
 * 与推送相关公共类
 */
public class PushUtil {

    /**
     * 获取推送需要用到的设备号：手机IMEI号字符串+包名字符串的MD5值(32)
     * @param ctx
     * @return
     */
    public static String getPushCode(Context ctx){
        String imei = DeviceUtil.getPhoneImei(ctx);
        String packageName = AppUtils.getpackageName(ctx);
        String pushCode = imei + packageName;
        try {
            // If hashing throws, the unhashed concatenation assigned above is returned instead.
            pushCode = SecurityUtil.md5(imei + packageName).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return pushCode;
    }
}
