/*
 * Holds one row of a city dictionary: a province ID with Chinese and romanized names, and a city
 * ID with Chinese and English names, all Strings behind plain accessors. The upper-case constants
 * give, according to their comments, the table name and one column name for each of the six
 * fields.
 */
package com.talnezo.consultant.bean;

/**
 * 城市id,省,市 拼音对照表
 */
public class CityDictBean {

    public static final String TABLE_NAME = "CITYDICT";        // 表名
    public static final String PID        = "PID";             // 省id
    public static final String PNAME      = "PNAME";           // 省中文名
    public static final String PENAME     = "PENAME";          // 省英文名
    public static final String CITYID     = "CITYID";          // 城市id
    public static final String CITYNAME   = "CITYNAME";        // 市中文名
    public static final String CITYENAME  = "CITYENAME";       // 市英文名

    /**
     * Each field's comment matches a constant above, for example PId with PID and PEName with
     * PENAME. No code ties a field to its constant, so they must be kept in step by hand.
     */
    private String             PId;                            // 省id
    private String             PName;                          // 省
    private String             PEName;                         // 省拼音
    private String             CityId;                         // 城市id
    private String             CityName;                       // 市中文名
    private String             CityEName;                      // 市 英文名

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

    public String getCityEName() {
        return CityEName;
    }

    public void setCityEName(String cityEName) {
        this.CityEName = cityEName;
    }

    public String getPName() {
        return PName;
    }

    /**
     * These setters use "this." even though the parameter and the field differ in case (pName
     * versus PName), so the qualifier is optional here.
     */
    public void setPName(String pName) {
        this.PName = pName;
    }

    public String getPId() {
        return PId;
    }

    public void setPId(String pId) {
        this.PId = pId;
    }

    public String getPEName() {
        return PEName;
    }

    public void setPEName(String pEName) {
        this.PEName = pEName;
    }

}
