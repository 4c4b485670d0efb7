/*
 * Wraps two system actions in static helpers that print and swallow any exception: playing the
 * default notification sound and passing a cleaned-up phone number to the dialer or to a direct
 * call.
 */
package com.mivanix.eputils;

import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 系统服务工具
 */

public class SystemServiceUtil {
    /**
     * 播放收到消息音
     */
    public static synchronized void playRing(Context context) {
        try {

            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context.getApplicationContext(), notification);
            r.play();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 拨打电话
     */
    public static void postCall(Context context, String phone, boolean isDial) {
        try {
            // Keeps only the first number: " 010-1234 转 56" is trimmed and loses its hyphens, then
            // is cut at 转 and trimmed again to give "0101234"; anything after a later space is
            // dropped too.
            String pu = phone.trim().replace("-", "");
            if (pu.contains("转"))
                pu = pu.substring(0, pu.indexOf("转")).trim();
            if (pu.contains(" "))
                pu = pu.substring(0, pu.indexOf(" "));

            Intent it = new Intent();
            String url = "tel:" + pu;
            Uri uri = Uri.parse(url);
            // ACTION_DIAL only fills in the dialer, while ACTION_CALL places the call at once and
            // needs the CALL_PHONE permission.
            if (isDial) {
                it.setAction(Intent.ACTION_DIAL);
            } else {
                it.setAction(Intent.ACTION_CALL);
            }
            it.setData(uri);
            // The context may not be an Activity, and starting an activity from any other context
            // requires a new task.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
