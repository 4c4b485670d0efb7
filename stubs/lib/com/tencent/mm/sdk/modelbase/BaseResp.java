/*
 * Stand-in for the WeChat SDK: a response from WeChat (errCode 0 = success).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;

    public String errStr;

    public abstract int getType();
}
