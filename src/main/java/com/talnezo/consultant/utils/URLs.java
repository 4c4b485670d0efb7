/*
 * Collects the client's server and web-page addresses as string constants. Most API addresses are
 * built by joining the server root, an "Adviser/" segment and an action name, and some of those
 * add a further "Users/" segment. Web pages are written out as whole literal addresses on a
 * separate host. Every field is a static final String built only from literals, so Java treats
 * each one as a compile-time constant and copies its value into the classes that read it. Those
 * classes must be recompiled after a value changes here.
 */
package com.talnezo.consultant.utils;

/**
 * Holds only public static final String fields and no methods, so it is never instantiated for its
 * state and each address is read directly by name.
 */
public class URLs {

    /**
     * The root ends in a slash because every address derived from it appends a segment with no
     * leading slash. Dropping the slash would run the host into the path.
     */
    public static final String SERVER_URL = "https://api.autoadvisor.example/";//正式地址
    /**
     * Also ends in a slash, so action names can be appended bare, as in the constants below.
     */
    public static final String SERVER_ADVISER_URL = SERVER_URL + "Adviser/";

    /**
     * Resolves to the root followed by "Adviser/CreateOrderV2". The other action constants follow
     * the same pattern with a different action name.
     */
    public static final String CREATEORDER_URL = SERVER_ADVISER_URL
            + "CreateOrderV2";
    public static final String GETCITYLIST_URL = SERVER_ADVISER_URL
            + "GetCities";
    public static final String GETBASECONFIG_URL = SERVER_ADVISER_URL
            + "GetBaseConfig";
    public static final String GETVERSIONINFO_URL = SERVER_ADVISER_URL
            + "GetVersionInfo";

    /**
     * The query value is itself a percent-encoded address. The escapes %3a, %2f, %3f and %3d stand
     * for ':', '/', '?' and '='. They keep the inner address's separators from being read as part
     * of the outer query, so any edit to the inner target must stay encoded.
     */
    public static final String MYCOUPON_URL = "http://h5.autoadvisor.example/redirect.aspx?url=http%3a%2f%2fi.m.autoadvisor.example%2fcoupon%2fcouponlist.aspx%3fsource%3dapp";

    /**
     * 用户中心—顾问中心h5  顾问故事
     */
    public static final String AdviserStories_URL = "http://h5.autoadvisor.example/Adviser/AdviserStories.aspx";

    /**
     * 用户中心—顾问中心h5  顾问帮助
     */
    public static final String AdviserHelps_URL = "http://h5.autoadvisor.example/Adviser/AdviserHelps.aspx";

    /**
     * 用户中心—顾问中心h5 获取主页版块数据
     */
    public static final String GetHomePageConfig_URL = SERVER_URL + "Adviser/GetHomePageConfig";
    /**
     * 用户中心—顾问中心h5  活动
     */
    public static final String ActivityList_URL = "http://h5.autoadvisor.example/adviser/Activity.aspx";

    /**
     * 礼券—简单展示与上传
     */
    public static final String MYGIFT_UPLOADPICSERVICE_URL = "https://h5.autoadvisor.example/gift/UploadPicService.ashx";

    //******************* 我的合作精英  **************************************//

    //用户信息
    public static final String GetUserInfo_URL = SERVER_ADVISER_URL
            + "Users/GetUserInfo";
    //用户登录
    public static final String LoginByConfirmCode_URL = SERVER_ADVISER_URL
            + "Users/LoginByConfirmCode";
    //发送验证码
    public static final String SNENDCONFIRMCODE_URL = SERVER_ADVISER_URL
            + "Users/SendConfirmCode";

    /**
     * Unlike the user-account addresses around it, this action has no "Users/" segment and sits
     * directly under the adviser path.
     */
    public static final String GETMASTERLIST_URL = SERVER_ADVISER_URL
            + "GetMasterList";

    /*****************************************************************/

    /**
     * 发送验证码
     */
    public static final String SENDVALIDATECODE_URL = SERVER_ADVISER_URL + "Users/SendValidateCode";
    /**
     * 用户注册
     */
    public static final String REGPOST_URL = SERVER_ADVISER_URL + "Users/RegPost";
    /**
     * 退出登陆
     */
    public static final String LOGOUT_URL = SERVER_ADVISER_URL + "Users/Logout";
    /**
     * 用户登陆
     */
    public static final String LOGINPOST_URL = SERVER_ADVISER_URL + "Users/LoginPost";

    /**
     * 修改密码
     */
    public static final String CHANGEPWDPOST_URL = SERVER_ADVISER_URL + "Users/ChangePwdPost";

    /**
     * 品牌文化
     */
    public static final String ABOUT_URL = "http://h5.autoadvisor.example/html/hmc.htm";

    /**
     * 服务条款
     */
    public static final String AGREEMENT_URL = "http://h5.autoadvisor.example/adviser/Agreement.aspx";

    /**
     * 公司服务协议
     */
    public static final String Agreement_URL = "http://h5.autoadvisor.example/adviser/Agreement.aspx";

    /**
     * 订单列表
     */
    public static final String OrderList_URL = "http://h5.autoadvisor.example/adviser/OrderList.aspx";

    /**
     * Written as a whole literal on its own host and not derived from SERVER_URL, so changing the
     * root does not move it.
     */
    public static final String OTHERCITY_URL = "http://m.autoadvisor.example/cityinterh5";

    /**
     * Derived from the adviser path, so it follows any change to SERVER_URL.
     */
    public static final String MYORDERS_URL = SERVER_ADVISER_URL + "MyOrders";

    /**
     * Also built from SERVER_ADVISER_URL. Literal h5 page addresses do not follow a change to the
     * root in the same way.
     */
    public static final String GETSERVERTIME_URL = SERVER_ADVISER_URL + "GetServerTime";

    /**
     * 意见反馈
     */
    public static final String SendFeedBack_URL = SERVER_ADVISER_URL + "SendFeedBack";

    /**
     * 顾问列表
     */
    public static final String GetAdvisers_URL = SERVER_ADVISER_URL + "GetAdvisers";
    /**
     * 顾问信息
     */
    public static final String GETADVISER_URL = SERVER_ADVISER_URL + "GetAdviser";
    /**
     * 获取车系列表
     */
    public static final String GETSERIALLIST_URL = SERVER_ADVISER_URL + "GetSerialList";
    /**
     * 研车导航获取车型列表
     */
    public static final String GETCARLLIST_URL = SERVER_ADVISER_URL + "GetCarlList";

    /**
     * 绑定易车用户
     */
    public static final String BindYiCheUser_URL = SERVER_ADVISER_URL + "Users/BindYiCheUser";


    //////////////////////评论

    //获取评论基本信息
    public static final String GET_ADVISER_EVALUATION_DETAIL_URL = SERVER_URL + "Adviser/GetAdviserEvaluationDetail";
    //获取顾问评论选项
    public static final String GET_ADVISER_EVALUATION_OPTIONS_URL = SERVER_URL + "Adviser/GetAdviserEvaluationOptions";
    //提交评论结果
    public static final String EVALUATE_ADVISER_URL = SERVER_URL + "Adviser/EvaluateAdviser";

    ///////////////////////////////////////
}
