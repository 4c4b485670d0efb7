/*
 * Serializable value object for one car series. It holds names and spellings, the owning brand's
 * ID and name, a photo, a state flag, a minimum price, a link, virtues and defects, a level code
 * and name, timestamps and a city ID, all as Strings behind plain getters and setters. The fields
 * are declared in two groups, with CreateTime, UpdateTime and cityID placed after the first
 * accessors, but where a field is declared does not change how it behaves.
 */
package com.talnezo.consultant.bean;

import java.io.Serializable;

/**
 * 车系表
 */
public class CarSeriesBean implements Serializable {

    /**
     * A fixed serialization version; while it stays unchanged, older serialized series objects can
     * still be loaded after new fields are added.
     */
    private static final long serialVersionUID = -5705124963637487775L;
    private String SerialName;
    /**
     * allSpell and cityID start with a lower-case letter, unlike the other fields. Their setters
     * use "this." because the parameter has exactly the field's name; without it, the assignment
     * would only reassign the parameter.
     */
    private String allSpell;
    private String BrandName;
    private String SerialSpell;
    private String SerialPhoto;
    private String BrandID;
    private String SerialID;
    private String SerialShowName;
    /**
     * IsState and MinPrice are Strings, and nothing here checks that they hold a flag or a number,
     * so callers must parse them and handle bad text themselves.
     */
    private String IsState;
    private String MinPrice;
    private String SerialOtherName;
    private String SerialEName;
    private String SerialURL;
    private String SerialVirtues;
    private String SerialDefect;
    private String CarLevel;
    /**
     * CarLevel and CarLevelName are set independently, so nothing keeps the name in step with the
     * code.
     */
    private String CarLevelName;
    public String getSerialOtherName() {
        return SerialOtherName;
    }

    public void setSerialOtherName(String serialOtherName) {
        SerialOtherName = serialOtherName;
    }

    public String getSerialEName() {
        return SerialEName;
    }

    public void setSerialEName(String serialEName) {
        SerialEName = serialEName;
    }

    public String getSerialURL() {
        return SerialURL;
    }

    public void setSerialURL(String serialURL) {
        SerialURL = serialURL;
    }

    public String getSerialVirtues() {
        return SerialVirtues;
    }

    public void setSerialVirtues(String serialVirtues) {
        SerialVirtues = serialVirtues;
    }

    public String getSerialDefect() {
        return SerialDefect;
    }

    public void setSerialDefect(String serialDefect) {
        SerialDefect = serialDefect;
    }

    


    public String getCarLevel() {
        return CarLevel;
    }

    public void setCarLevel(String carLevel) {
        CarLevel = carLevel;
    }

    public String getCarLevelName() {
        return CarLevelName;
    }

    public void setCarLevelName(String carLevelName) {
        CarLevelName = carLevelName;
    }

    public String getIsState() {
        return IsState;
    }

    public void setIsState(String isState) {
        IsState = isState;
    }

    public String getSerialID() {
        return SerialID;
    }

    public void setSerialID(String serialID) {
        SerialID = serialID;
    }

    public String getBrandID() {
        return BrandID;
    }

    public void setBrandID(String brandID) {
        BrandID = brandID;
    }

    public String getSerialName() {
        return SerialName;
    }

    public void setSerialName(String serialName) {
        SerialName = serialName;
    }

    public String getSerialPhoto() {
        return SerialPhoto;
    }

    public void setSerialPhoto(String serialPhoto) {
        SerialPhoto = serialPhoto;
    }

    public String getSerialSpell() {
        return SerialSpell;
    }

    public void setSerialSpell(String serialSpell) {
        SerialSpell = serialSpell;
    }

    public String getAllSpell() {
        return allSpell;
    }

    public void setAllSpell(String allSpell) {
        this.allSpell = allSpell;
    }

    /**
     * These three fields belong to the serialized form just like the fields above, even though
     * they are declared here between methods.
     */
    private String CreateTime;
    private String UpdateTime;
    private String cityID;
    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

    public String getCityID() {
        return cityID;
    }

    public void setCityID(String cityID) {
        this.cityID = cityID;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public void setSerialShowName(String serialShowName) {
        SerialShowName = serialShowName;
    }

    /**
     * Returns the value exactly as stored, which is null if it was never set.
     */
    public String getMinPrice() {
        return MinPrice;
    }

    public void setMinPrice(String minPrice) {
        MinPrice = minPrice;
    }
}
