/*
 * Serializable master-brand record holding an ID, names, a logo, the city it came from and an
 * array of the brand IDs under it. Its two getBrandRelevanceMasterBrand overloads expand that
 * array into one BrandRelevanceMasterBrandBean per brand ID. They differ in where the master brand
 * ID comes from and in whether they return an array or a list.
 */
package com.talnezo.consultant.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 主品牌 
 */
public class MasterBean implements Serializable{
	private static final long serialVersionUID = -5208646347406457066L;
	private String MBrandId;
    private String MBrandName;
    private String Logo;
    private String MBrandEname;
    private String CityID;//用于标识该品牌来自哪个城市
    /**
     * The array is stored and returned by reference, so if a caller edits its array after calling
     * setBrandIds, the expansion methods produce different records.
     */
    private String[] BrandIds;
    public String getMBrandName() {
        return MBrandName;
    }
    public void setMBrandName(String mBrandName) {
        MBrandName = mBrandName;
    }
    public String getMBrandId() {
        return MBrandId;
    }
    public void setMBrandId(String mBrandId) {
        MBrandId = mBrandId;
    }
    public String getMBrandEname() {
        return MBrandEname;
    }
    public void setMBrandEname(String mBrandEname) {
        MBrandEname = mBrandEname;
    }
    public String getLogo() {
        return Logo;
    }
    public void setLogo(String logo) {
        Logo = logo;
    }
    public String getCityID(){
        return CityID;
    }

    public void setCityID(String cityID){
        CityID = cityID;
    }
    public void setBrandIds( String[] brandIds){
        BrandIds=brandIds;
    }
    public  String[] getBrandIds(){
        return BrandIds;
    }
    /**
     * 根据数据同步后 新建的 主品牌和服务品牌的 关联表
     * @param MasterBrandID
     * @param CITYID
     * @return
     */
    public BrandRelevanceMasterBrandBean[] getBrandRelevanceMasterBrand(String MasterBrandID ,String CITYID){
        // Uses the MasterBrandID argument rather than this object's MBrandId, so the records can
        // name a different master brand. Returns an empty array, never null, when BrandIds is null
        // or empty. For example, BrandIds {"5","7"} gives two records, with BrandID 5 and BrandID
        // 7.
        BrandRelevanceMasterBrandBean[] list;
        List<BrandRelevanceMasterBrandBean> items=new ArrayList<BrandRelevanceMasterBrandBean>();
        if(BrandIds!=null&&BrandIds.length!=0){
            for(int i=0;i<BrandIds.length;i++){
                BrandRelevanceMasterBrandBean item=new BrandRelevanceMasterBrandBean();
                item.setMasterBrandID(MasterBrandID);
                item.setCITYID(CITYID);
                item.setBrandID(BrandIds[i]);
                items.add(item);
            }
        }
        list=items.toArray(new BrandRelevanceMasterBrandBean[0]);
        return list;
    }
    public List<BrandRelevanceMasterBrandBean> getBrandRelevanceMasterBrand(String CITYID){
        List<BrandRelevanceMasterBrandBean> list=new ArrayList<BrandRelevanceMasterBrandBean>();
        if(BrandIds!=null&&BrandIds.length!=0){
            for(int i=0;i<BrandIds.length;i++){
                BrandRelevanceMasterBrandBean item=new BrandRelevanceMasterBrandBean();
                // This overload takes the master brand ID from the object itself and returns a
                // modifiable list, which is empty when there are no brand IDs.
                item.setMasterBrandID(MBrandId);
                item.setCITYID(CITYID);
                item.setBrandID(BrandIds[i]);
                list.add(item);
            }
        }
        return list;
    }
    
}
