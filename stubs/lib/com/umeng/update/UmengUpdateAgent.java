/*
 * Stand-in for Umeng update (UmengUpdateAgent): no update service is reached, so a check always
 * reports "no update" to the listener set, if any.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    /** Status passed to onUpdateReturned when there is no newer version. */
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener listener;

    private UmengUpdateAgent() {
    }

    public static void setUpdateCheckConfig(boolean check) {
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
    }

    public static void setUpdateListener(UmengUpdateListener updateListener) {
        listener = updateListener;
    }

    /**
     * Calls the listener at once, inside update(); Umeng's agent answers later, after a network
     * check.
     */
    public static void update(Context context) {
        if (listener != null) {
            listener.onUpdateReturned(STATUS_NO_UPDATE, null);
        }
    }

    public static void showUpdateDialog(Context context, UpdateResponse response) {
    }
}
