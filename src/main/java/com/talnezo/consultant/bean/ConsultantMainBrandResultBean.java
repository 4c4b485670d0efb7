/*
 * Serializable result that holds a consultant ID, the master brands the consultant serves, and an
 * array of inner AdviserMasterBrandBean entries that map a master brand ID to its served brand
 * IDs. getConsultantRelevanceList finds one master brand in that array and expands its brand IDs
 * into ConsultantRelevanceBean records, each stamped with the given city and this consultant's ID.
 */
package com.talnezo.consultant.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ConsultantMainBrandResultBean implements Serializable{
	private static final long serialVersionUID = 5930580491349189319L;
	
	private MasterBean[] MasterBrands;
	private AdviserMasterBrandBean[] AdviserMasterBrands;
	/**
	 * Starts as an empty string rather than null, so records built before setConsultantID is
	 * called carry "" as their consultant ID.
	 */
	private String ConsultantID="";
	
	public String getConsultantID() {
        return ConsultantID;
    }
    public void setConsultantID(String consultantID) {
        ConsultantID = consultantID;
    }
    /**
	 * 获取现有服务 品牌组列表 包括品牌
	 * @return
	 */
	public MasterBean[] getMasterBrands() {
        return MasterBrands;
    }
	public void setMasterBrands(MasterBean[] masterBrands) {
        MasterBrands = masterBrands;
    }
	/**
	 * 设置 服务主品牌ID列表和服务品牌列表
	 */
	public void setAdviserMasterBrands(
            AdviserMasterBrandBean[] adviserMasterBrands) {
        AdviserMasterBrands = adviserMasterBrands;
    }
	public AdviserMasterBrandBean[] getAdviserMasterBrands(){
	    return AdviserMasterBrands;
	}
	/**
	 * 获取 指定主品牌下的顾问服务关联列表
	 * @param MBrandId
	 * @param cityid
	 * @return
	 */
	@SuppressWarnings({ "null", "unused" })
    public ConsultantRelevanceBean[] getConsultantRelevanceList(String MBrandId ,String cityid){
	    // bs stays null unless at least one record is built. That means null is returned when
	    // there are no entries, when no master brand matches, or when the match has null or empty
	    // BrandIds, so callers should check for null. For example, the entries [A→{1,2}] with
	    // MBrandId "A" give two records with BrandID 1 and BrandID 2.
	    ConsultantRelevanceBean[] bs=null;
	    List<ConsultantRelevanceBean> list = new ArrayList<ConsultantRelevanceBean>();
        if(AdviserMasterBrands==null||AdviserMasterBrands.length==0){
           return bs;
        }  
        for(int i=0;i<AdviserMasterBrands.length;i++){
            // equals is called on each entry's own MBrandId, so every entry must be non-null and
            // have a non-null ID; a null MBrandId argument simply matches nothing.
            if(AdviserMasterBrands[i].getMBrandId().equals(MBrandId)){
                bs=null;
                String[] temp= AdviserMasterBrands[i].getBrandIds();
                if(temp==null||temp.length==0){
                    return bs;
                };
                for(int k=0;k<temp.length;k++){
                    ConsultantRelevanceBean bean=new ConsultantRelevanceBean();
                    bean.setBrandID(temp[k]);
                    bean.setMasterBrandID(MBrandId);
                    bean.setCITYID(cityid);
                    bean.setConsultantID(ConsultantID);
                    list.add(bean);
                }
                // Only the first entry with a matching ID is expanded, and any later entries with
                // the same ID are ignored.
                break;
            }
        }
        if(list!=null&&list.size()>0){
            bs=list.toArray(new ConsultantRelevanceBean[0]);
        }
        return bs;
    }
	public class AdviserMasterBrandBean implements Serializable{
		private static final long serialVersionUID = 5930580491349189359L;
		private String MBrandId;//主品牌ID
        private String[] BrandIds;//主品牌下对应的服务品牌列表
        public void setMBrandId(String mBrandId) {
            MBrandId = mBrandId;
        }
        public String getMBrandId(){
            return MBrandId;
        }
        public void setBrandIds( String[] brandIds) {
            BrandIds = brandIds;
        }
        public String[] getBrandIds(){
            return BrandIds;
        }
        
        
       
        /**
         * Returns an empty list, never null, when BrandIds is null or empty. Each item carries
         * this entry's MBrandId and the given city, but ConsultantID is not set on it.
         */
        public List<ConsultantRelevanceBean> getConsultantRelevanceBeans(String CITYID){
           List<ConsultantRelevanceBean> list=new ArrayList<ConsultantRelevanceBean>();
            if(BrandIds!=null&&BrandIds.length!=0){
                for(int i=0;i<BrandIds.length;i++){
                    ConsultantRelevanceBean item=new ConsultantRelevanceBean();
                    item.setMasterBrandID(MBrandId);
                    item.setCITYID(CITYID);
                    item.setBrandID(BrandIds[i]);
                    list.add(item);
                }
            }
        return list;
        } 
    }
	
}
