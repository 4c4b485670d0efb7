/*
 * Carries three strings from a third-party sign-in: a user id, an access token and a nickname,
 * each null until set, with no checks in the setters.
 */
package com.talnezo.consultant.bean;

/**
 * 第三方账号授权结果
 */
public class AuthBean {
    private String uid;
    private String access_token;
    private String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
