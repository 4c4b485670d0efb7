/*
 * Stand-in for Umeng social: the QQ sign-on handler (no client reachable).
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }

    /**
     * Registers nothing, whereas Umeng's handler adds itself to the SDK's platforms here.
     */
    public void addToSocialSDK() {
    }
}
