/*
 * Plain mutable holder for one adviser entry. Display values that look numeric, such as score,
 * helped-customer count and average saving, are kept as strings, so any formatting stays as it was
 * stored. Only Id and AdviserId are ints, and they default to 0 when never set. Every getter and
 * setter touches exactly one field with no conversion or checks.
 */
package com.talnezo.consultant.bean;

/**
 * 顾问列表项：字段名与GetAdvisers返回的Advisers数组中的键、Advisers表的列名一致
 */
public class AdvisersBean {
    private int Id; // 本地表的行ID
    private int AdviserId; // 顾问ID
    private String AdviserName; // 顾问名称
    private String Photo; // 头像
    private String Score; // 评分
    private String MasterBrandsText; // 主营品牌
    private String CustomerTotalCount; // 帮助买车人数
    /**
     * As a String no arithmetic is possible here; any unit or decimal handling belongs to whoever
     * fills or displays it.
     */
    private String AvgSaveMoney; // 平均节省（万）
    private String Url; // 顾问详情页
    private String CityID; // 城市ID

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public int getAdviserId() {
        return AdviserId;
    }

    public void setAdviserId(int adviserId) {
        AdviserId = adviserId;
    }

    public String getAdviserName() {
        return AdviserName;
    }

    public void setAdviserName(String adviserName) {
        AdviserName = adviserName;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        Score = score;
    }

    public String getMasterBrandsText() {
        return MasterBrandsText;
    }

    public void setMasterBrandsText(String masterBrandsText) {
        MasterBrandsText = masterBrandsText;
    }

    public String getCustomerTotalCount() {
        return CustomerTotalCount;
    }

    public void setCustomerTotalCount(String customerTotalCount) {
        CustomerTotalCount = customerTotalCount;
    }

    public String getAvgSaveMoney() {
        return AvgSaveMoney;
    }

    public void setAvgSaveMoney(String avgSaveMoney) {
        AvgSaveMoney = avgSaveMoney;
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getCityID() {
        return CityID;
    }

    public void setCityID(String cityID) {
        CityID = cityID;
    }
}
