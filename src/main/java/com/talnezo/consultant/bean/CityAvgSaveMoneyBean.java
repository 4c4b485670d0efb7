/*
 * Pairs a city id and a name, both strings, with an int average saving that defaults to 0 when
 * never set; unlike the string AvgSaveMoney in AdvisersBean, this one is numeric.
 */
package com.talnezo.consultant.bean;

/**
 * 城市平均节省金额
 */
public class CityAvgSaveMoneyBean {
    private String CityId; // 城市ID
    private String CityName; // 城市名称
    private int AvgSaveMoney; // 平均节省金额

    public String getCityId() {
        return CityId;
    }

    public void setCityId(String cityId) {
        CityId = cityId;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String cityName) {
        CityName = cityName;
    }

    public int getAvgSaveMoney() {
        return AvgSaveMoney;
    }

    public void setAvgSaveMoney(int avgSaveMoney) {
        AvgSaveMoney = avgSaveMoney;
    }
}
