/*
 * Holds the confirm-code type values sent to the server and the status codes that the register and
 * order interfaces return.
 */
package com.talnezo.consultant.utils;

public class Constants {

    public static final String SENDCONFIRMCODE_TYPE_REG = "1";// 发送注册验证码
    public static final String SENDCONFIRMCODE_TYPE_PAY = "2";// 发送支付验证码
    public static final String SENDCONFIRMCODE_TYPE_Login = "3";// 登录


    // 注册接口状态值
    public static final int RegInfo_PhoneNumberError = 213;// 手机号码错误
    public static final int RegInfo_ConfirmCodeError = 214;// 验证码错误
    public static final int RegInfo_PhoneNumberExist = 215;// 手机号码已被占用

    // 提交订单接口错误状态值
    public static final int CarOrder_RepeatCreate = 219;// 已提交过委托需求

}
