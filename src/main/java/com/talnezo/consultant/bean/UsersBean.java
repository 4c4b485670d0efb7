/*
 * Holds the signed-in user's profile as plain properties: id, name, mobile number, type, binding
 * state, access token and secret, and two display switches. The getters and setters pass values
 * straight through with no checks, so the bean carries exactly what its caller put in.
 */
package com.talnezo.consultant.bean;

/**
 * 用户类
 *
 */
public class UsersBean {
    /**
     * UserId（用户Id）
     */
    private String UserId;

    /**
     * UserName(用户名称)
     */
    private String UserName;

    /**
     * IsShowCoupon(是否显示优惠券的领取)
     */
    private String IsShowCoupon;

    /**
     * 用户令牌
     */
    private String UserAccessToken;

    /**
     * 用户密钥
     */
    private String UserAccessSecret;

    /**
     * 是否显示信箱
     */
    private String ShowBox;

    /**
     * BindStatus（用户绑定状态）
     */
    private String BindStatus;


    /**
     *  TypeId  1：用户为普通用户  2：顾问
     */
    private int TypeId;

    /**
     * The token and secret are kept as plain Strings in memory, and nothing here clears or masks
     * them.
     */
    public String getUserAccessToken() {
        return UserAccessToken;
    }

    public void setUserAccessToken(String userAccessToken) {
        UserAccessToken = userAccessToken;
    }

    public String getUserAccessSecret() {
        return UserAccessSecret;
    }

    public void setUserAccessSecret(String userAccessSecret) {
        UserAccessSecret = userAccessSecret;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * IsShowCoupon, ShowBox and BindStatus are Strings, not booleans, so callers must compare the
     * text themselves.
     */
    public String getIsShowCoupon() {
        return IsShowCoupon;
    }

    public void setIsShowCoupon(String isShowCoupon) {
        IsShowCoupon = isShowCoupon;
    }

    public String getShowBox() {
        return ShowBox;
    }

    public void setShowBox(String showBox) {
        ShowBox = showBox;
    }

    public String getBindStatus() {
        return BindStatus;
    }

    public void setBindStatus(String bindStatus) {
        BindStatus = bindStatus;
    }

    public int getTypeId() {
        return TypeId;
    }

    /**
     * Any int is accepted, not only the 1 and 2 listed for TypeId.
     */
    public void setTypeId(int typeId) {
        TypeId = typeId;
    }

    /**
     * Declared after the methods but otherwise an ordinary field, with the same pass-through
     * getter and setter.
     */
    private String Mobile;// 手机号

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }


}
