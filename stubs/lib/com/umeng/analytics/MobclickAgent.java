/*
 * Stand-in for Umeng analytics (MobclickAgent): the statistics service is not rebuilt. Every call
 * is a no-op, and no online parameter is known.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debug) {
    }

    /**
     * No online parameters are fetched, so every key reads as empty.
     */
    public static String getConfigParams(Context context, String key) {
        return "";
    }
}
