/*
 * Holds shared constant key names for stored settings, login data and configuration entries. It
 * also has stateless lookups that turn sale-type and planned-purchase-time codes into Chinese
 * display labels. WX_PAY_RESULT is the only mutable field.
 */
package com.talnezo.consultant.utils;

import android.text.TextUtils;

public class Making {
    /**
     * Mutable static value shared by all callers; it starts at -1.
     */
    public static int WX_PAY_RESULT = -1;
    public static final String IS_FIRST_USING="isFirstUsing";
    public static final String EVALUTION_FORMATSTRING = "Evalution_FormatString";
    public static final String FORMATSTRING = "FormatString";
    public static final String TIME_DIFFERENCE = "Time_Difference";
    public static final String UMSocialServiceName_Login = "com.mivanix.maiche.consultant.login";


    //QQ分享AppId
    public static final String Share_QQ_AppId = "YOUR_QQ_APP_ID";
    public static final String Share_QQ_AppKey = "YOUR_QQ_APP_KEY";

    public static final String Share_WeiXin_AppSecret = "YOUR_WEIXIN_APP_SECRET";


    public static final String ISFIRST_INSTALL = "isFirst";
    //更新配置
    public static final String LAST_GET_CITY_TIME = "LAST_GET_CITY_TIME";
    public static final String LAST_UPDATECONFIG = "lastupdateconfigtime";
    public static final String LAST_GETSERVERTIME = "lastgetservertime";
    public static final String LAST_LOADBUYINGCOUNTTIME = "lastloadbuyingcounttime";
    //  存放记录成交-数量。
    public static final String BUYING_COUNT = "buying_count";
    //    菜单控制 Menu_Coupon_141later 、 WhiteList
    public static final String ConfigName_Menu_Coupon = "Menu_Coupon_141later";
    public static final String ConfigName_WhiteList = "WhiteList";
    
    public final static String GETCITYDICT_LASTGETTIME="GETCITYDICT_LASTGETTIME";
    
    public final static String CITY_NAME="CITY_NAME";
    public final static String CITY_ID = "CITY_ID";
    public final static String CITY_PINYIN="CITY_PINYIN";
    //保存月平均节省金额的key
    public static final  String CityAvgSaveMoneyKey  = "CityAvgSaveMoney";

    /**-------------------------------------------登录信息保留*/
    public final static String LOGIN_TOKENVALUE="TokenValue";
    public final static String LOGIN_TOKENKEY="TokenKey";
    public final static String LOGIN_USERNAME = "UserName";
    public final static String LOGIN_USERPWD = "UserPwd";
    public final static String LOGIN_USERID = "UserId";
    public final static String LOGIN_PHONE="UserPhone";
    public final static String ACCOUNT_ID = "AccountId";

    public static final String IS_LOGIN="isLogin";
    public static final String IS_AUTO_LOGIN = "isAutoLogin";
    /**
     * Unlike the surrounding key names, this constant holds the value "true" itself.
     */
    public static final String TOKENISEXPIRE = "true";
    public final static String PHONEGUID="PhoneGuid";

    /**
     * 显示返回按钮
     */
    public static final String IS_SHOW_BACK = "IS_SHOW_BACK";

    /**login type**/
    public static final  int LoginType_HmcOrYc = 0;
    /**
     * Login types count up from 0, giving HmcOrYc=0, QQ=1, WEIXIN=2 and SINA=3. Reordering the
     * chain renumbers every later type.
     */
    public static final  int LoginType_QQ = LoginType_HmcOrYc +1;
    public static final  int LoginType_WEIXIN = LoginType_QQ+1;
    public static final  int LoginType_SINA = LoginType_WEIXIN+1;


    /**
     * 获取车辆成交类型
     */
    public static String[] getSellTypeValues() {
        // Each call returns a new array holding the four codes getSellType understands, in order.
        String[] types = {"0", "1", "2", "3"};
        return types;
    }

    /**
     * 获取车辆成交类型
     */
    public static String getSellType(String sellTypeValue) {
        // Null, empty or unknown codes map to an empty label. "0" to "3" map to the full-payment
        // and loan labels for new-car and trade-in sales.
        if (TextUtils.isEmpty(sellTypeValue)) {
            return "";
        } else if (sellTypeValue.equals("0")) {
            return "新车全款";
        } else if (sellTypeValue.equals("1")) {
            return "新车贷款";
        } else if (sellTypeValue.equals("2")) {
            return "置换全款";
        } else if (sellTypeValue.equals("3")) {
            return "置换贷款";
        } else {
            return "";
        }
    }

    /**
     * Null or empty input gives "". "31" means more than 30 days and "0" means no near-term plan.
     * Any other code is shown as that many days, so "10" becomes "10天内".
     */
    public static String getPlanSellTimeTypeDesc(String planSellTimeType) {
        if (!TextUtils.isEmpty(planSellTimeType)) {
            if (planSellTimeType.equals("7")) {
                return "7天内";
            } else if (planSellTimeType.equals("14")) {
                return "14天内";
            } else if (planSellTimeType.equals("30")) {
                return "30天内";
            } else if (planSellTimeType.equals("31")) {
                return "30天后";
            } else if (planSellTimeType.equals("0")) {
                return "短期内暂无买车计划";
            } else {
                //其它的就认为是 7 14 30 落下的
                return planSellTimeType + "天内";
            }
        } else {
            return "";
        }
    }

    /**
     * Same mapping without the empty check, so the caller must pass non-null: null throws
     * NullPointerException, and "" yields "天内".
     */
    public static String getPlanSellTimeTypeDesc2(String planSellTimeType) {
        //其它的就认为是 7 14 30 落下的
        if (planSellTimeType.equals("7")) {
            return "7天内";
        } else if (planSellTimeType.equals("14")) {
            return "14天内";
        } else if (planSellTimeType.equals("30")) {
            return "30天内";
        } else if (planSellTimeType.equals("31")) {
            return "30天后";
        } else if (planSellTimeType.equals("0")) {
            return "短期内暂无买车计划";
        } else {
            return planSellTimeType + "天内";
        }
    }

    /**
     * Order matters, because index 0 is the default returned by getDefalutPlanSellTimeTypes.
     */
    public static String[] getPlanSellTimeTypes() {
        //"7", "14", "30", "31", "短期内暂无买车计划",
        return new String[]{"7", "14", "30", "31", "0"};
    }

    /**
     * Returns "7", the first entry of a freshly built array.
     */
    public static String getDefalutPlanSellTimeTypes() {
        //7
        return getPlanSellTimeTypes()[0];
    }
}
