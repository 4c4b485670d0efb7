/*
 * Stand-in for Umeng social: the Sina Weibo sign-on handler (no client reachable).
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {
}
