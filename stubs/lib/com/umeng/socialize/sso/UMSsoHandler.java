/*
 * Stand-in for Umeng social: single sign-on through a platform's client. No client is reachable,
 * so it reports the client missing and ignores SSO results.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public boolean isClientInstalled() {
        return false;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
