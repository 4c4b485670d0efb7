/*
 * Stand-in for Baidu auto-update (BDAutoUpdateSDK): there is never a new version, so a check ends
 * at once with no dialog.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    private BDAutoUpdateSDK() {
    }

    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        if (callback != null) {
            callback.onCheckComplete();
        }
    }
}
