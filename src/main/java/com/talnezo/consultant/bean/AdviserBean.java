/*
 * Mutable holder for one adviser's record: string identifiers, contact details, a photo and a URL,
 * plus two int flags. Each value is read and written through its own plain getter and setter, with
 * no checks or conversion.
 */
package com.talnezo.consultant.bean;

public class AdviserBean {
    private String AdviserId;
    private String AdviserName;
    private String Mobile;
    private String WeiXinCode;
    private String Photo;
    private String UserId;
    /**
     * Both int fields start at 0 until they are set, and the code here gives no meaning to any
     * particular value.
     */
    private int status;
    private int isShowMsg;
    private String Url;

    public String getAdviserId() {
        return AdviserId;
    }

    public void setAdviserId(String adviserId) {
        AdviserId = adviserId;
    }

    public String getAdviserName() {
        return AdviserName;
    }

    public void setAdviserName(String adviserName) {
        AdviserName = adviserName;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getWeiXinCode() {
        return WeiXinCode;
    }

    public void setWeiXinCode(String weiXinCode) {
        WeiXinCode = weiXinCode;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        // The parameter has the same name as the field, so "this." is required; a bare assignment
        // would only reassign the parameter and leave the field unchanged.
        this.status = status;
    }

    public int getIsShowMsg() {
        return isShowMsg;
    }

    public void setIsShowMsg(int isShowMsg) {
        this.isShowMsg = isShowMsg;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
