/*
 * Shared constants: string names used as preference keys (ServerTimeUtil stores its time offset
 * and last sync time under TIME_DIFFERENCE and LAST_GETSERVERTIME) and two int flags, 0 and 1,
 * marking whether a newer version exists.
 */
package com.mivanix.eputils;

public class Making {
    public static final String PHONEGUID = "PhoneGuid";
    public static final String LASTUPDATECONFIGSUCESSTIME = "lastUpdateConfigSucessTime"; //上次更新config成功时间
    /**上次更新时间 **/
    public static final String LAST_UPDATECONFIG = "lastupdateconfigtime";
    public static final String TIME_DIFFERENCE = "Time_Difference";
    public static final String LAST_GETSERVERTIME = "lastgetservertime";
    public static final String NEWVERSION_CODE = "newVersion_code";
    public static final String NEWVERSION_INFO = "newVersion_info";
    public static final int VERSIONCODE_ISNEW = 0;//没有新版本
    public static final int VERSIONCODE_HASNEW = 1;//有新版本
    public static final String PUSHSWITCH = "pushSwitch";//推送开关
}
