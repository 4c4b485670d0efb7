/*
 * Serializable link record that pairs one brand ID with a master brand ID and a city ID.
 * MasterBean.getBrandRelevanceMasterBrand builds one of these for each entry of its BrandIds
 * array.
 */
package com.talnezo.consultant.bean;

import java.io.Serializable;

public class BrandRelevanceMasterBrandBean implements Serializable{
	/**
	 * Fixed serialization version; changing it would stop previously serialized forms from being
	 * read.
	 */
	private static final long serialVersionUID = 5930580491349189309L;
	private String BrandID;
    private String MasterBrandID;
    private String CITYID;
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
    public String getCITYID() {
        return CITYID;
    }
    public void setCITYID(String cITYID) {
        CITYID = cITYID;
    }
  
}
