/*
 * Holds one server reply: the raw JSON text, an error code, message and extra info, and flags for
 * result, encryption and verification code. getJsonOBJ turns the JSON into a typed object through
 * Gson. The parsed object is cached in mObj and reused until setJSON replaces the text, so JSON is
 * the only source and mObj is derived from it.
 */
package com.mivanix.eputils.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.io.StringReader;

/**
 * 类描述：服务器请求应答的基类
 * （请继承该基类后使用，并根据实际返回内容进行封装）
 * 类名称：BaseResponseBean
 */
public class BaseResponseBean implements Serializable {
    private static final long serialVersionUID = 5926220837804596319L;
    private String JSON;// 唯一数据源
    private String ErrorCodeS;//错误码
    private String ErrorExtendInfo;//扩展信息
    private String ErrorMsg; //错误信息
    boolean Result;//执行结果
    private boolean IsEncrypt;//是否加密
    private boolean IsNeedValiCode;//是否需要验证码
    private Object mObj;
    public String getJSON() {
        return JSON;
    }

    /**
     * Clearing mObj first stops getJsonOBJ from returning an object parsed from the previous text;
     * non-empty input is trimmed, while null or empty input is stored unchanged.
     */
    public void setJSON(String jSON) {
        // 每次新设置的JSON必须把原使用的JSON转换成的对象销毁
        mObj = null;
        if (!TextUtils.isEmpty(jSON)) {
            JSON = jSON.trim();
        } else {
            JSON = jSON;
        }
    }

    public String getErrorCodeS() {
        return ErrorCodeS;
    }

    public void setErrorCodeS(String errorCode) {
        this.ErrorCodeS = errorCode;
    }

    public String getErrorExtendInfo() {
        return ErrorExtendInfo;
    }

    public void setErrorExtendInfo(String errorExtendInfo) {
        this.ErrorExtendInfo = errorExtendInfo;
    }

    public String getErrorMsg() {
        return ErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.ErrorMsg = errorMsg;
    }

    public boolean isResult() {
        return Result;
    }

    public void setResult(boolean result) {
        this.Result = result;
    }

    /**
     * True only when the error code exactly equals TOKENISEXPIRE; a null or empty code gives false
     * without calling equals.
     */
    public boolean isTokenExpire() {
        return TextUtils.isEmpty(ErrorCodeS)?false:ErrorCodeS.equals(TOKENISEXPIRE);
    }

    private static final String TOKENISEXPIRE = "103";

    /**
     * Parses once and caches. The cache ignores tyClass, so after a first call with class A, a
     * call with class B returns the A object and the unchecked cast fails where the caller assigns
     * it. With JSON null nothing is parsed and null is returned.
     */
    public <T> T getJsonOBJ(Class<T> tyClass) {
        if (mObj == null && JSON != null) {
            Gson gson = new Gson();
            StringReader reader = new StringReader(JSON);
            mObj = gson.fromJson(reader, tyClass);
            reader.close();
        }
        return (T) mObj;
    }
    public boolean isIsEncrypt() {
        return IsEncrypt;
    }

    public void setIsEncrypt(boolean isEncrypt) {
        IsEncrypt = isEncrypt;
    }

    public boolean isIsNeedValiCode() {
        return IsNeedValiCode;
    }

    public void setIsNeedValiCode(boolean isNeedValiCode) {
        IsNeedValiCode = isNeedValiCode;
    }
}
