/*
 * Mutable holder for one remote configuration entry: a name, its value and an update time. All
 * three are plain strings with no parsing or checks, and each is null until set.
 */
package com.mivanix.eputils.bean;

/**
 * 远程配置项，对应表 CONFIG(PNAME, PVALUE, UTIME)
 */
public class ConfigBean {
    /** 配置名 */
    private String pName;
    /** 配置值 */
    private String pValue;
    /** 更新时间 */
    private String uTime;

    public String getpName() {
        return pName;
    }

    public void setpName(String pName) {
        this.pName = pName;
    }

    public String getpValue() {
        return pValue;
    }

    public void setpValue(String pValue) {
        this.pValue = pValue;
    }

    public String getuTime() {
        return uTime;
    }

    public void setuTime(String uTime) {
        this.uTime = uTime;
    }
}
