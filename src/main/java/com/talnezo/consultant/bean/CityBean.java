/*
 * Holds one city's ID, its Chinese and English names and an int order. Alongside these are String
 * constants that, according to their comments, name the citylocation table and its columns.
 */
package com.talnezo.consultant.bean;

/**
 * 市表
 */
public class CityBean {

    public static final String TABLE_NAME    = "citylocation";        // 表名
    public static final String CITYID        = "cityID";              // 市ID
    public static final String CITYNAME_CN   = "cityName_cn";         // 市名称(中文)
    public static final String CITYNAME_EN   = "cityName_en";         // 市名称(英文)
    public static final String ORDER         = "ordernum";

    private String             CityId;                                // 市ID
    private String             CityName;                              // 市名称(中文)
    private String             Ename;                                 // 市名称 (英文)
    /**
     * Order is an int that starts at 0, so an order that was never set cannot be told apart from
     * an explicit 0.
     */
    private int             Order;

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    /**
     * The accessors are named getEName and setEName while the field is Ename, so a JavaBeans
     * property lookup sees the property as "EName".
     */
    public String getEName() {
        return Ename;
    }

    public void setEName(String cityEName) {
        this.Ename = cityEName;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int order) {
        Order = order;
    }

}
