/*
 * Serializable record that ties one brand ID and one master brand ID to a city and a consultant.
 * ConsultantMainBrandResultBean.getConsultantRelevanceList sets all four fields, while the inner
 * class's expansion leaves ConsultantID unset.
 */
package com.talnezo.consultant.bean;

import java.io.Serializable;

public class ConsultantRelevanceBean implements Serializable{
	/**
	 * Fixed serialization version, kept stable so that stored instances stay readable.
	 */
	private static final long serialVersionUID = 5930580491349189369L;
	private String BrandID;
    private String MasterBrandID;
    private String CITYID;
    private String ConsultantID;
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
    public String getConsultantID() {
        return ConsultantID;
    }
    public void setConsultantID(String consultantID) {
        ConsultantID = consultantID;
    }
  
}
