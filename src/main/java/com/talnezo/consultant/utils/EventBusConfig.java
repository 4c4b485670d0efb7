/*
 * Holds the string tags that EventBus senders and subscribers use to match events. A sender and a
 * receiver match only when they use the same string value.
 */
package com.talnezo.consultant.utils;

public class EventBusConfig {
    public static final String RefreshStart_EventTag="refreshStart_EventTag";//刷新开始
    public static final String RefreshComplete_EventTag="refreshComplete_EventTag";//刷新完成

    public static final String CircleSaleViewSetPause_EventTag="CircleSaleViewSetPause";//通知CircleSaleView停止播放

    public static final String Logout_EventTag = "logou_Event";//注销

    public static final String Login_EventTag = "login_Event";//登录

    public static final String Quotation_TimeOut_NB = "Quotation_TimeOut_NB";//竞价超时

    /**
     * ConfigDataUtil posts this tag after saving CityList, and posts cityChange_EventTag after
     * saving CityDictList.
     */
    public static final String HMC_CityDataChange_Event = "hmc_cityDataChange_Event";//城市数据发生变化(talnezo)

    public static final String cityChange_EventTag = "cityChange_Event";//城市变更

    public static final  String reLoadAdviserInfo_EventTag= "reloadAdviserInfo";//重新获取顾问信息

    public static final  String Auth_WX_EventTag= "Auth_WX";//第三方账号验证(微信)

    public static final String FinishAll_EventTag = "finish";//退出应用

    public static final  String EvaluateConsultantFinished_Event= "evaluate_consultant_finished_event";//我的买车顾问评估完成

    public static final String MyConsultantStatusChanged_Event = "my_consultant_status_changed_event";//我的买车顾问状态改变
}
