/*
 * Stand-in for Umeng social: a service's configuration. No platform client is reachable, so every
 * request code gets a handler that reports its client missing and ignores SSO results.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private final UMSsoHandler noClientHandler = new UMSsoHandler();

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return noClientHandler;
    }
}
