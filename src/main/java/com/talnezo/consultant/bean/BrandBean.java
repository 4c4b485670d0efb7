/*
 * Serializable value object for one brand. Every field is a String: IDs, display, English and
 * alternate names, logo, spellings, SEO name, timestamps, phone, site link, and links to a
 * producer and a master brand. Each has a plain getter and setter, and nothing is validated or
 * parsed, so IDs and times stay in whatever text form the caller supplies. MasterBrandID and
 * CITYID hold the same kinds of keys that BrandRelevanceMasterBrandBean pairs with BrandID.
 */
package com.talnezo.consultant.bean;

import java.io.Serializable;

/**
 * 品牌
 */
public class BrandBean implements Serializable {
    /**
     * A fixed serialVersionUID lets earlier serialized instances still be read after fields are
     * added, as long as this value stays the same. Changing it makes Java deserialization reject
     * older streams with an InvalidClassException.
     */
    private static final long serialVersionUID = 5930580491349189308L;
    private String BrandID;
    private String CountryID;
    private String BrandName;
    private String BrandEName;
    private String BrandLogo;
    private String Spell;
    private String SerialShowName;
    private String SeoName;
    /**
     * CreateTime and UpdateTime are plain Strings, and no date format is enforced here.
     */
    private String CreateTime;
    private String UpdateTime;
    private String AllSpell;
    /**
     * The field keeps its all-caps name in getCITYID and setCITYID. Because the setter's parameter
     * cITYID differs from the field in case, the assignment needs no "this.".
     */
    private String CITYID;
    private String BrandOtherName;
    private String BrandPhone;
    private String BrandSiteUrl;
    private String ProducerID;
    /**
     * Only the master brand's ID is kept here, not a MasterBean reference.
     */
    private String MasterBrandID;


    public String getProducerID() {
        return ProducerID;
    }

    public void setProducerID(String producerID) {
        ProducerID = producerID;
    }

    public String getBrandOtherName() {
        return BrandOtherName;
    }

    public void setBrandOtherName(String brandOtherName) {
        BrandOtherName = brandOtherName;
    }

    public String getBrandPhone() {
        return BrandPhone;
    }

    public void setBrandPhone(String brandPhone) {
        BrandPhone = brandPhone;
    }

    public String getBrandSiteUrl() {
        return BrandSiteUrl;
    }

    public void setBrandSiteUrl(String brandSiteUrl) {
        BrandSiteUrl = brandSiteUrl;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getSerialShowName() {
        return SerialShowName;
    }

    public void setSerialShowName(String serialShowName) {
        SerialShowName = serialShowName;
    }

    public String getSeoName() {
        return SeoName;
    }

    public void setSeoName(String seoName) {
        SeoName = seoName;
    }

    public String getBrandID() {
        return BrandID;
    }

    public void setBrandID(String brandID) {
        BrandID = brandID;
    }

    public String getMasterBrandID() {
        return MasterBrandID;
    }

    public void setMasterBrandID(String masterBrandID) {
        MasterBrandID = masterBrandID;
    }

    public String getBrandName() {
        return BrandName;
    }

    public void setBrandName(String brandName) {
        BrandName = brandName;
    }

    public String getBrandEName() {
        return BrandEName;
    }

    public void setBrandEName(String brandEName) {
        BrandEName = brandEName;
    }

    public String getBrandLogo() {
        return BrandLogo;
    }

    public void setBrandLogo(String brandLogo) {
        BrandLogo = brandLogo;
    }

    public String getSpell() {
        return Spell;
    }

    public void setSpell(String spell) {
        Spell = spell;
    }

    public String getUpdateTime() {
        return UpdateTime;
    }

    public void setUpdateTime(String updateTime) {
        UpdateTime = updateTime;
    }

   

	public String getAllSpell() {
        return AllSpell;
    }
    
    public void setAllSpell(String allSpell) {
        AllSpell = allSpell;
    }

    public String getCITYID() {
        return CITYID;
    }

    public void setCITYID(String cITYID) {
        CITYID = cITYID;
    }

    public String getCountryID() {
        return CountryID;
    }

    public void setCountryID(String countryID) {
        CountryID = countryID;
    }

}
